package app;

/**
 * Runnable task that starts the underlying connection.
 *
 * This is a trivial one-liner wrapper that simply invokes
 * {@code open()} on the connection returned by the owning
 * {@link ConnectionManager}.
 */
final class RequestStarter implements Runnable {

    /** Connection manager whose connection will be started. */
    private final ConnectionManager owner;

    RequestStarter(ConnectionManager owner) {
        this.owner = owner;
    }

    public final void run() {
        // This calls connect() on the manager's current connection, on whichever thread runs this.
        owner.getConnection().connect();
    }
}
