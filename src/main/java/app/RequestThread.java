package app;

import unnamed.SocketTransport;

/**
 * Background thread that issues an individual network request and
 * forwards the result code to the owning {@link ConnectionManager}.
 *
 * @see ConnectionManager
 */
final class RequestThread extends Thread implements unnamed.ConnectionContext {

    /** Parent manager orchestrating this request batch. */
    private ConnectionManager owner;

    /** Request data sent over the transport. */
    private PacketBuffer packet;

    /** Request mode: 0 = socket transport, 2 or 3 = HTTP transport. */
    private int mode;

    /** Proxy host handed to the HTTP transport in mode 3. */
    private String proxyHost;

    /** Server entry attached to the transport before it runs. */
    private unnamed.ItemInfo server;

    /** The live connection object. */
    private unnamed.TimedTask connection;

    /**
     * Entry point of the thread.
     * <p>
     * Creates either a SocketTransport or an HttpTransport depending on
     * {@link #mode}.  After the connection is created the thread
     * attaches the server entry and starts the transport.
     */
    public final void run() {
        // Mode 0 uses a socket with the netTime delay. Modes 2 and 3 use HTTP with the wapTime
        // delay, and mode 3 also sets the proxy host.
        switch (mode) {
            case 0: {
                // socket transport
                connection = new SocketTransport(this, packet);
                connection.setDelay(AppConfig.netTime);
                break;
            }
            case 2:
            case 3: {
                // HTTP transport
                unnamed.HttpTransport http = new unnamed.HttpTransport(this);
                if (mode == 3) {
                    http.setProxyHost(proxyHost);
                }
                http.setDelay(AppConfig.wapTime);
                this.connection = http;
                // The HTTP request is sent here, before the server is attached. The socket
                // transport takes the packet in its constructor instead.
                http.send(packet.getBuffer(), packet.size());
                break;
            }
            // Any other mode leaves connection null, so nothing is started.
            default:
                // no-op for unrecognised modes
                break;
        }
        if (this.connection != null) {
            // The server is attached before tryConnect, so the attempt uses it.
            connection.setServer(server);
            connection.tryConnect();
        }
    }

    // ------------------------------------------------------------------
    // ConnectionContext callbacks
    // ------------------------------------------------------------------

    /**
     * Called when raw data arrives on the connection; ignored here.
     */
    public final void onReceive(unnamed.TimedTask connection, byte[] buffer, int length) {
        // intentionally empty
    }

    /**
     * Called when the connection status changes.
     * <p>
     * Maps each status code to the appropriate ConnectionManager
     * lifecycle method (finishConnection / recordFailure).
     */
    public final synchronized void onStateChanged(unnamed.TimedTask connection, int status) {
        // Status -4 counts as a failure, -3 and -1 count as attempts, and 2 hands the connection
        // to the manager; all others are ignored. The method is synchronized, so status callbacks
        // are handled one at a time.
        switch (status) {
            case -4:
                ConnectionManager.recordFailure(owner, mode);
                return;

            case -3:
                ConnectionManager.recordAttemptFor(owner, mode);
                return;

            case -1:
                ConnectionManager.recordAttemptFor(owner, mode);
                return;

            case 1:
                return;

            case 2:
                ConnectionManager.finishConnection(owner, connection);
                break;

            default:
                break;
        }
    }

    /**
     * Construct a request thread; the owner is assigned through
     * {@link #setOwner(ConnectionManager)}.
     */
    RequestThread(ConnectionManager owner) {
    }

    /**
     * Set the manager that receives status callbacks.
     */
    void setOwner(ConnectionManager owner) {
        // Must be set before the thread starts, because the constructor does not keep its argument
        // and every status callback passes this owner on.
        this.owner = owner;
    }

    /**
     * Set the serialized request packet.
     */
    void setPacket(PacketBuffer packet) {
        // Both socket and HTTP modes read the packet, so it must be set before start().
        this.packet = packet;
    }

    /**
     * Set the request mode (0 = socket, 2 or 3 = HTTP).
     */
    void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Set the server entry attached to the transport.
     */
    void setServer(unnamed.ItemInfo server) {
        this.server = server;
    }

    /**
     * Set the proxy host used by the HTTP transport in mode 3.
     */
    void setProxyHost(String proxyHost) {
        // This value is read only in mode 3.
        this.proxyHost = proxyHost;
    }
}
