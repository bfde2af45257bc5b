/*
 * Runs a speed test over the configured servers, one at a time. start builds a transport, makes
 * the first attempt and starts a worker whose run loop ticks about once a second and raises state
 * on each tick. When state reaches 15, either by ticking or through setStatus, the loop labels the
 * current server with its elapsed time or a failure text and calls connectNext. Past the last
 * server, connectNext calls stop, which clears running and ends the loop.
 */
package app;

import unnamed.SocketTransport;

/**
 * Singleton that runs the server speed test, one connection
 * attempt per server, with a progress gauge.
 *
 * Runs on a background thread and cycles through server addresses,
 * incrementing a progress gauge between attempts.  Depending on the
 * configured net mode, the tester creates either a SocketTransport
 * or an HttpTransport request.
 */
public final class RetryManager implements Runnable {

    private static RetryManager instance = null;

    /**
     * Label for a failed attempt; it is reset to its initial text after each result.
     */
    private String failureText         = "\u8d85\u65f6";
    /**
     * Time the speed request was sent; the elapsed figure is measured from here.
     */
    private long startTime             = 0L;
    private unnamed.TimedTask connection = null;
    private unnamed.ServerSelector listener    = null;
    /**
     * Subtracted from the elapsed time for servers that the listener reports as selectable; read
     * from the app context in the constructor.
     */
    private long testDelay             = 500L;
    /**
     * Index of the server under test; it is -1 before the first connectNext increments it to 0.
     */
    private int attempt                = -1;
    /**
     * Tick counter for the current attempt: 15 or more ends the attempt, and setStatus jumps it
     * straight to 15.
     */
    private int state                  = 0;
    private boolean succeeded          = false;
    private boolean running            = false;
    private Thread worker              = null;

    private RetryManager() {
        testDelay = unnamed.AppContext.getInstance().getTestDelay();
    }

    public static RetryManager getInstance() {
        if (instance == null) {
            instance = new RetryManager();
        }
        return instance;
    }

    // ----------------------------------------------------------------
    // Core lifecycle
    // ----------------------------------------------------------------

    public final void setListener(unnamed.ServerSelector listener) {
        this.listener = listener;
    }

    public final unnamed.TimedTask getConnection() { return connection; }

    /**
     * Begin a new retry cycle.
     *
     * Creates the appropriate connection object based on the net mode,
     * makes the first attempt and then starts the background thread.
     */
    public final void start() {
        state = 0;
        // A block-socket setting of zero selects the socket transport; any other value selects
        // HTTP.
        if (AppConfig.getBlockSocket() == 0) {
            connection = new SocketTransport();
        } else {
            connection = new unnamed.HttpTransport();
        }
        connection.setSpeedTest(true);
        // Reset to -1 so the first attempt, made on the calling thread before the worker starts,
        // lands on server 0.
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
        // Whatever transport exists is closed and replaced, so each server is tested on a fresh
        // one.
        if (connection != null) {
            connection.close();
            connection = null;
        }
        if (AppConfig.getBlockSocket() == 0) {
            PacketBuffer stream = null;
            try {
                // A failure to build the request stream is only printed, and the transport is
                // still created with a null stream.
                stream = HexinMidlet.GetMidlet().GetRequestStream(HexinMidlet.REQUEST_SPEED);
            } catch (Exception e) {
                e.printStackTrace();
            }
            connection = new SocketTransport(HexinMidlet.netManager, stream);
        } else {
            connection = new unnamed.HttpTransport();
        }
        connection.setListener(HexinMidlet.netManager);
        connection.setSpeedTest(true);
        attempt++;

        if (attempt < unnamed.AppContext.getInstance().getServerCount()) {
            if (connection != null) {
                connection.setServer(unnamed.AppContext.getInstance().getServer(attempt));
            }
            // Progress for the previous server is reported when the next one starts; server 0 has
            // no previous server.
            if (attempt - 1 >= 0 && listener != null) {
                listener.setProgress(attempt - 1);
            }
            try {
                // Waits half a second before each attempt while holding this object's lock,
                // because the method is synchronized.
                Thread.sleep(500L);
            } catch (Exception e) {
                // ignore
            }
            if (listener != null) {
                listener.startItemTest(attempt);
            }
            if (connection != null) {
                unnamed.AppContext.getInstance().setCurrentServer(attempt);
                try {
                    // The clock starts after connect returns, just before a fresh speed request is
                    // sent over the transport.
                    connection.connect();
                    startTime = System.currentTimeMillis();
                    PacketBuffer stream = HexinMidlet.GetMidlet().GetRequestStream(HexinMidlet.REQUEST_SPEED);
                    stream.sendTo(this.connection);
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
        // The listener's progress and gauge are touched only while a transport still exists, so a
        // second call to stop leaves the listener alone.
        if (connection != null) {
            connection.setSpeedTest(false);
            connection.close();
            connection = null;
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
        // A result is taken only while state is below 13. It stores success and forces state to
        // 15, so the next tick ends the attempt. A later call, or one made at 13 or 14, leaves
        // succeeded unchanged.
        if (state < 13) {
            succeeded = success;
            state = 15;
        }
        // The failure label is updated whatever the state; code 0 keeps the current text and
        // unknown codes fall back to the initial text.
        switch (statusCode) {
            case 0:
                break;
            case 1:
                failureText = "\u8d85\u65f6";      // timeout
                break;
            case 2:
                failureText = "\u8fde\u63a5\u5931\u8d25";  // connection failed
                break;
            case 3:
                failureText = "\u6682\u65f6\u65e0\u6cd5\u8fde\u63a5"; // temporarily unable
                break;
            case 4:
                failureText = "\u7cfb\u7edf\u4e0d\u5141\u8bb8\u8fde\u63a5"; // not allowed
                break;
            default:
                failureText = "\u8d85\u65f6";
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
                // An attempt that never gets a status ends after 15 ticks.
                state++;
                if (state >= 15) {
                    if (succeeded) {
                        long elapsed = System.currentTimeMillis() - startTime;
                        if (listener.isSelectable(attempt)) {
                            // Example: 2600 ms elapsed with a 500 ms delay on a selectable server
                            // gives 2100 ms. The value is floored at 100 ms before formatting.
                            elapsed -= testDelay;
                        }
                        long display = Math.max(elapsed, 100L);
                        String str = TextUtil.formatFixed(display, 3, 1);
                        listener.updateItemLabel("(" + str + "\u79d2)", attempt);
                    } else {
                        listener.updateItemLabel("(" + failureText + ")", attempt);
                    }
                    succeeded = false;
                    failureText = "\u8d85\u65f6";
                    state = 0;
                    // connectNext runs on the worker here, so its half-second wait is counted
                    // inside this tick.
                    connectNext();
                } else {
                    listener.advanceProgress(1);
                }

                // Holds the time this tick has used; sleeping for the rest keeps ticks about one
                // second apart. For example, 300 ms of work gives a 700 ms sleep.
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
