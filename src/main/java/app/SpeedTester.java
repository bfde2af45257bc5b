package app;

import unnamed.SocketTransport;

/**
 * Singleton that manages connection retry attempts with a progress
 * gauge.
 *
 * Runs on a background thread and cycles through server addresses,
 * incrementing a progress gauge between attempts.  Depending on the
 * configured net mode, the manager creates either a SocketTransport
 * or an HttpTransport request.
 */
public final class SpeedTester implements Runnable {

    private static SpeedTester instance = null;

    private String timeoutMessage      = "\u8d85\u65f6";
    private long startTime             = 0L;
    private unnamed.Transport request  = null;
    private unnamed.ServerSelector listener    = null;
    private long retryDelay            = 500L;
    private int attempt                = -1;
    private int state                  = 0;
    private boolean aborted            = false;
    private boolean running            = false;
    private Thread worker              = null;

    private SpeedTester() {
        retryDelay = unnamed.ServerList.getInstance().getRetryDelay();
    }

    public static SpeedTester getInstance() {
        if (instance == null) {
            instance = new SpeedTester();
        }
        return instance;
    }

    // ----------------------------------------------------------------
    // Core lifecycle
    // ----------------------------------------------------------------

    public final void setListener(unnamed.ServerSelector listener) {
        this.listener = listener;
    }

    public final unnamed.Transport getRequest() { return request; }

    /**
     * Begin a new retry cycle.
     *
     * Creates the appropriate connection object based on the net mode,
     * makes the first attempt and then starts the background thread.
     */
    public final void start() {
        state = 0;
        if (AppConfig.getBlockSocket() == 0) {
            request = new SocketTransport();
        } else {
            request = new unnamed.HttpTransport();
        }
        request.setRunning(true);
        attempt = -1;
        connectNext();
        running = true;
        worker = new Thread(this);
        worker.start();
    }

    // ----------------------------------------------------------------
    // Connection management
    // ----------------------------------------------------------------

    /** Advance to the next server and begin a connection attempt. */
    private synchronized void connectNext() {
        if (request != null) {
            request.close();
            request = null;
        }
        if (AppConfig.getBlockSocket() == 0) {
            PacketBuffer stream = null;
            try {
                stream = HexinMidlet.GetMidlet().GetRequestStream(983040);
            } catch (Exception e) {
                e.printStackTrace();
            }
            request = new SocketTransport(HexinMidlet.netManager, stream);
        } else {
            request = new unnamed.HttpTransport();
        }
        request.setListener(HexinMidlet.netManager);
        request.setRunning(true);
        attempt++;

        if (attempt < unnamed.ServerList.getInstance().getServerCount()) {
            if (request != null) {
                request.setCallback(unnamed.ServerList.getInstance().getServer(attempt));
            }
            if (attempt - 1 >= 0 && listener != null) {
                listener.setProgress(attempt - 1);
            }
            try {
                Thread.sleep(500L);
            } catch (Exception e) {
                // ignore
            }
            if (listener != null) {
                listener.startItemTest(attempt);
            }
            if (request != null) {
                unnamed.ServerList.getInstance().setCurrentServer(attempt);
                try {
                    request.connect();
                    startTime = System.currentTimeMillis();
                    PacketBuffer stream = HexinMidlet.GetMidlet().GetRequestStream(983040);
                    stream.setTransport(this.request);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // No more servers to try -- end retries.
            if (listener != null && attempt > 0) {
                listener.setProgress(attempt - 1);
            }
            stop();
        }
    }

    /** Stop the current connection attempt and clean up. */
    public final void stop() {
        if (request != null) {
            request.setRunning(false);
            request.close();
            request = null;
            if (listener != null && attempt > 0) {
                listener.setProgress(attempt - 1);
                listener.removeGauge();
            }
        }
        running = false;
    }

    // ----------------------------------------------------------------
    // State
    // ----------------------------------------------------------------

    public final int getState() { return state; }

    public final void setStatus(boolean success, int statusCode) {
        if (state < 13) {
            aborted = success;
            state = 15;
        }
        switch (statusCode) {
            case 0:
                break;
            case 1:
                timeoutMessage = "\u8d85\u65f6";      // timeout
                break;
            case 2:
                timeoutMessage = "\u8fde\u63a5\u5931\u8d25";  // connection failed
                break;
            case 3:
                timeoutMessage = "\u6682\u65f6\u65e0\u6cd5\u8fde\u63a5"; // temporarily unable
                break;
            case 4:
                timeoutMessage = "\u7cfb\u7edf\u4e0d\u5141\u8bb8\u8fde\u63a5"; // not allowed
                break;
            default:
                timeoutMessage = "\u8d85\u65f6";
                break;
        }
    }

    // ----------------------------------------------------------------
    // Background processing loop
    // ----------------------------------------------------------------

    public final void run() {
        try {
            while (running) {
                long t0 = System.currentTimeMillis();
                state++;
                if (state >= 15) {
                    if (aborted) {
                        long elapsed = System.currentTimeMillis() - startTime;
                        if (listener.isSelectable(attempt)) {
                            elapsed -= retryDelay;
                        }
                        long display = Math.max(elapsed, 100L);
                        String str = TextUtil.formatFixed(display, 3, 1);
                        listener.updateItemLabel("(" + str + "\u79d2)", attempt);
                    } else {
                        listener.updateItemLabel("(" + timeoutMessage + ")", attempt);
                    }
                    aborted = false;
                    timeoutMessage = "\u8d85\u65f6";
                    state = 0;
                    connectNext();
                } else {
                    listener.advanceProgress(1);
                }

                long remaining = System.currentTimeMillis() - t0;
                if (1000L > remaining) {
                    try {
                        Thread.sleep(1000L - remaining);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
