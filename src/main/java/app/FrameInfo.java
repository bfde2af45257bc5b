package app;

/**
 * Plain record of values used by {@link StatsCollector}.
 */
final class FrameInfo {
    int count;

    int index;

    int width;

    int height;

    int flags;

    long startTime;

    long endTime;

    /**
     * The collector argument is not stored, and every field starts at zero.
     */
    FrameInfo(StatsCollector collector) {
    }
}
