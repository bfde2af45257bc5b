/*
 * Plain holder for an image's name, background color and begin and end times, all kept as the
 * given strings.
 */
package app;

/**
 * 图片列表中的一项：图片名、背景色及有效期
 */
final class ImageEntry {
    String name;
    String color;
    String beginTime;
    String endTime;

    public ImageEntry(UpdateManager updateManager, String name, String version, String color, String beginTime, String endTime) {
        this.name = name;
        this.color = color;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }
}
