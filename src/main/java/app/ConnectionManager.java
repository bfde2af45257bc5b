/*
 * Picks and drives the network connection to the current server in the shared AppContext server
 * list, using a socket transport, a plain HTTP transport or an HTTP transport that goes through a
 * proxy host. dispatch reads the configured mode. Mode 1 uses one transport at a time; on failure
 * events in onStateChanged, connectNext switches to another transport and then moves to the next
 * server. Modes 2 and 3 start RequestThread workers in parallel, and the workers report back
 * through the static recordAttemptFor, recordFailure and finishConnection. The first finished
 * connection sets the static closing flag, so later reports are ignored until the next dispatch.
 */
package app;

import java.util.Vector;

import unnamed.HttpTransport;
import unnamed.SocketTransport;

public final class ConnectionManager implements unnamed.ConnectionContext {
   
    public static boolean wapConnect = true;
    public static boolean selectNetEnable = true;
    /**
     * Transports are created lazily and kept in static fields, so every manager and every retry
     * reuses the same three objects.
     */
    private static SocketTransport socketCache = null;
    private static HttpTransport httpCache = null;
    private static HttpTransport proxyCache = null;
    /**
     * Step in the mode 1 fallback sequence: a failure at 1 or 2 moves to another transport, and a
     * failure at 3 counts a retry and moves to the next server.
     */
    private int phase = 0;
    private HexinMidlet midlet;
    private unnamed.AppContext serverList;
    // 请求连接
    private unnamed.TimedTask currentConn;
    /**
     * Copy of AppConfig.connectThreadCount taken in dispatch: 1 runs one transport at a time, 2
     * runs workers in two batches, and 3 runs all workers at once.
     */
    private int mode;
    /**
     * Worker ids passed to RequestThread.setMode for the first batch of mode 2; secondaryIds is
     * the batch started once both of these have reported.
     */
    private static final int[] primaryIds = {2, 3};
    private static final int[] secondaryIds = {0};
    /**
     * True while mode 2 runs the secondaryIds batch; prepare then keeps the first batch's records
     * and takes the server at the list's current index.
     */
    private boolean fallback = false;
    /**
     * Ids for mode 3, and also the count that triedIds plus failedIds must reach before a round
     * counts as finished.
     */
    private static final int[] allIds = {0, 3, 2};
    /**
     * Counts server attempts against serverList.getMaxRetries; dispatch sets it to 1.
     */
    private int retryCount = 0;
    /**
     * Server targeted by the current worker round; prepare moves it to the following server at the
     * start of each later round.
     */
    private unnamed.ItemInfo pendingServer = null;
    /**
     * Built by the first successful prepare, then handed to every worker in every round.
     */
    private static PacketBuffer loginPacket = null;
    /**
     * Set by the first finishConnection call; recordAttempt, recordFailure and finishConnection
     * then do nothing until dispatch clears it.
     */
    public static volatile boolean closing = false;
    private String serverAddress;
    /**
     * Ids are stored as strings built with "" + id, so Vector.contains matches them by equals; an
     * id goes into triedIds only if failedIds does not already hold it.
     */
    private Vector triedIds = new Vector();
    private Vector failedIds = new Vector();
    private Vector workers = new Vector();

    private static SocketTransport getSocketLink() {
        if (socketCache == null) {
            socketCache = new SocketTransport();
        }
        return socketCache;
    }

    private static HttpTransport getHttpLink() {
        if (httpCache == null) {
            httpCache = new HttpTransport();
        }
        return httpCache;
    }

    /**
     * Kept apart from httpCache so that setProxy(true) on this object in connectNext leaves the
     * plain HTTP transport unchanged.
     */
    private static HttpTransport getProxyLink() {
        if (proxyCache == null) {
            proxyCache = new HttpTransport();
        }
        return proxyCache;
    }

    // 设置服务器列表
    public ConnectionManager(HexinMidlet midlet) {
        this.midlet = midlet;
        // The server list is a singleton, so any server index moved here is seen by every other
        // user of AppContext.
        this.serverList = unnamed.AppContext.getInstance();
    }

    // 启动线程
    public final void startThread() {
        // Nothing starts until a connection has been chosen; RequestStarter then runs on a new
        // thread so the caller returns at once.
        if(currentConn != null){
            RequestStarter starter = new RequestStarter(this);
            new Thread(starter).start();
        }
    }

    public final unnamed.TimedTask getConnection() {
        return currentConn;
    }

    // 设置连接对象
    private void setConnection(unnamed.TimedTask conn) {
        // A null connection is ignored and the previous one stays current.
        if (conn == null){
            return;
        }
        currentConn = conn;
        // Registers this manager as the listener of the new connection.
        conn.setListener(this);
    }

    public final void disconnect() {
        if (currentConn != null) {
            currentConn.cancel();
        }
    }

    /**
     * Each call clears closing and sets retryCount to 1, so a new dispatch reopens reporting even
     * after a worker has already won.
     */
    public final void dispatch() {
        closing = false;
        retryCount = 1;
        this.mode = AppConfig.connectThreadCount;

        switch(mode) {
        case 1:
            if (this.currentConn != null) {
                this.currentConn.stop();
            }
            // Mode 1 starts at phase 1 with the transport named by the block socket value. 0 gives
            // the socket with the netTime delay, 2 gives plain HTTP and 3 gives proxy HTTP. Any
            // other value leaves conn null, and nothing starts.
            this.phase = 1;
            unnamed.ItemInfo server = this.serverList.getCurrentServer();
            unnamed.TimedTask conn = null;
            int blockSocket = AppConfig.getBlockSocket();
            switch(blockSocket) {
                case 0:
                    conn = getSocketLink();
                    conn.setDelay(AppConfig.netTime);
                    break;
                case 2:
                case 3:
                    conn = blockSocket == 2 ? getHttpLink() : getProxyLink();
                    configure((HttpTransport)conn, AppConfig.getNetType(), blockSocket);
                    break;
                default:
                    break;
            }

            if (conn != null) {
                conn.setServer(server);
                this.setConnection(conn);

                // An HTTP transport logs in before its thread starts, unless it is a speed test.
                // The socket only shows progress here and logs in later, when onStateChanged
                // receives event 1.
                if (conn instanceof HttpTransport) {
                    if (!this.currentConn.isSpeedTest()) {
                        this.midlet.Login();
                    }
                } else {
                    HexinMidlet.GetUI().showProgress("请求数据中...");
                }
                this.startThread();
            }
            break;
        case 2:
            startWorkers();
            break;
        case 3:
            startAllWorkers();
            break;
        default:

        }



    }

 

    public final void onReceive(unnamed.TimedTask connection, byte[] data, int length) {
        // Data is passed on only while the connection reports state 3; the progress display closes
        // when data arrives before the midlet counts as connected.
        if (connection == null || connection.getState() != 3) {
            return;
        }
        if (!this.midlet.isConnected()) {
            HexinMidlet.GetUI().closeProgress();
        }
        this.midlet.OnReceive(data, length);
    }

    /**
     * Synchronized, so concurrent events update phase and retryCount one at a time.
     */
    public final synchronized void onStateChanged(unnamed.TimedTask connection, int event) {
        if (connection == null) {
            return;
        }
        switch(event) {
            // Event -4 exits the midlet; -2 and unknown events are ignored.
            case -4:
                this.midlet.exit();
                break;
            case -3:
                // When a server was chosen, each failure only counts a retry and moves to the next
                // server on the same transport. Example: with getMaxRetries 3 and retryCount 1
                // from dispatch, retries run at counts 2 and 3, and the alert shows at count 4.
                if (AppConfig.selectedServer) {
                    ++this.retryCount;

                    if (this.retryCount <= this.serverList.getMaxRetries()) {
                        HexinMidlet.GetUI().showProgress(AppConfig.changeAddressTip);
                        this.connectNext();
                    } else {
                        HexinMidlet.GetUI().closeProgress();
                        this.currentConn.close();
                        HexinMidlet.GetUI().showAlert("程序异常", AppConfig.netFailTip);
                    }
                    return;
                }
                // Otherwise, failures at phases 1 and 2 each call connectNext to switch transport.
                // A failure at phase 3 counts a retry, resets phase to 1 and points the server
                // list at the next server.
                switch(this.phase) {
                    case 1:
                        this.phase++;
                        this.connectNext();
                        return;
                    case 2:
                        this.phase++;
                        this.connectNext();
                        return;
                    case 3:
                        ++this.retryCount;
                        if (this.retryCount > this.serverList.getMaxRetries()) {
                            HexinMidlet.GetUI().closeProgress();
                            this.currentConn.close();
                            HexinMidlet.GetUI().showAlert("程序异常", AppConfig.netFailTip);
                            return;
                        }
                        this.phase = 1;
                        //相当于重新走了一遍所有的连接
                        int index = this.serverList.getCurrentIndex();
                        unnamed.ItemInfo next = this.serverList.getNextServer(index);
                        // When getNextServer returns null, the handler returns with no further
                        // attempt and no alert.
                        if (next != null) {
                            HexinMidlet.GetUI().showProgress(AppConfig.changeAddressTip);
                            int position = this.serverList.indexOf(next);
                            this.serverList.setCurrentIndex(position);
                            this.connectNext();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case -2:
            default:
                break;
            // Handled like -3, except that the reporting connection is closed first.
            case -1:
                connection.close();
                if (AppConfig.selectedServer) {
                    ++this.retryCount;

                    if (this.retryCount <= this.serverList.getMaxRetries()) {
                        HexinMidlet.GetUI().showProgress(AppConfig.changeAddressTip);
                        this.connectNext();
                    } else {
                        HexinMidlet.GetUI().closeProgress();
                        this.currentConn.close();
                        HexinMidlet.GetUI().showAlert("程序异常", AppConfig.netFailTip);
                    }
                    return;
                }
                switch(this.phase) {
                    case 1:
                        this.phase++;
                        this.connectNext();
                        return;
                    case 2:
                        this.phase++;
                        this.connectNext();
                        return;
                    case 3:
                        ++this.retryCount;
                        if (this.retryCount > this.serverList.getMaxRetries()) {
                            HexinMidlet.GetUI().closeProgress();
                            this.currentConn.close();
                            HexinMidlet.GetUI().showAlert("程序异常", AppConfig.netFailTip);
                            return;
                        }
                        this.phase = 1;
                        //相当于重新走了一遍所有的连接
                        int index = this.serverList.getCurrentIndex();
                        unnamed.ItemInfo next = this.serverList.getNextServer(index);
                        if (next != null) {
                            HexinMidlet.GetUI().showProgress(AppConfig.changeAddressTip);
                            int position = this.serverList.indexOf(next);
                            this.serverList.setCurrentIndex(position);
                            this.connectNext();
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case 0:
                if (connection instanceof HttpTransport) {
                    // The condition reduces to: paused, or an empty queue while the midlet is
                    // connected. In that case login runs unless this is a speed test, and the
                    // pause is cleared.
                    if (connection.isPaused() && !HexinMidlet.GetMidlet().isConnected() || connection.getQueueSize() == 0 && HexinMidlet.GetMidlet().isConnected() || connection.isPaused() && HexinMidlet.GetMidlet().isConnected()) {
                        if (!connection.isSpeedTest()) {
                            this.midlet.Login();
                        }
                        connection.setPaused(false);
                    }
                }
                break;
            case 1:
                // A socket transport logs in on event 1 unless it is a speed test.
                if (connection instanceof SocketTransport) {
                    if (!connection.isSpeedTest()) {
                        this.midlet.Login();
                        return;
                    }
                }
        }

    }

    /**
     * Stops the current connection and starts the next attempt, acting only while the midlet is
     * not connected and either phase is at most 3 or a server was chosen. With a chosen server it
     * advances the server index and keeps the transport; otherwise it rotates the transport and
     * keeps the server.
     */
    private void connectNext() {

        if ((phase <= 3 || AppConfig.selectedServer) && !HexinMidlet.GetMidlet().isConnected()) {
            currentConn.stop();
            int blockSocket = AppConfig.getBlockSocket();
            if (AppConfig.selectedServer) {
                int index = this.serverList.getCurrentIndex();
                unnamed.ItemInfo next = this.serverList.getNextServer(index);
                int position = this.serverList.indexOf(next);
                this.serverList.setCurrentIndex(position);
            } else {
                // Rotation of the block socket value: 0 or 4 goes to 2 (plain HTTP), 2 to 3 (proxy
                // HTTP), and 3 to 0 (socket). Value 1 and unknown values keep the current
                // connection. Example: starting at 2, three failures give 3, then 0, then 2.
                switch(blockSocket) {
                    case 0:
                    case 4:
                        blockSocket = 2;
                        HttpTransport httpLink = getHttpLink();
                        httpLink.setProxy(false);
                        configure(httpLink, AppConfig.getNetType(), 2);
                        setConnection(httpLink);
                    // The 0 and 4 case falls through to here and leaves the switch.
                    case 1:
                    default:
                        break;
                    case 2:
                        blockSocket = 3;
                        HttpTransport proxyLink = getProxyLink();
                        proxyLink.setProxy(true);
                        configure(proxyLink, AppConfig.getNetType(), 3);
                        setConnection(proxyLink);
                        break;
                    case 3:
                        blockSocket = 0;
                        setConnection(getSocketLink());
                }

                // Storing the new value makes the next dispatch start with the transport tried
                // last.
                AppConfig.setBlockSocket(blockSocket);
            }

            unnamed.ItemInfo server = this.serverList.getCurrentServer();
            // With no current server, the stopped connection stays stopped and nothing connects.
            if (server == null) {
                return;
            }

            currentConn.setServer(server);
            // As in dispatch, HTTP logs in before connect, while the socket waits for event 1.
            if (currentConn instanceof HttpTransport) {
                if (!currentConn.isSpeedTest()) {
                    midlet.Login();
                }
            }
            currentConn.connect();
        }

    }

    // 配置连接
    private static void configure(HttpTransport connection, int netType, int proxy) {
        // A null transport is left unconfigured.
        if (connection == null) {
            return;
        }
        String host;
        // Only the proxy transport (3) gets a host. Net types 1, 2 and 3 all take
        // AppConfig.getServerAddress; any other net type returns before the delay is set.
        if (proxy == 3) {
            switch (netType) {
                case 1:
                case 3:
                    host = AppConfig.getServerAddress();
                    break;
                case 2:
                    host = AppConfig.getServerAddress();
                    break;
                default:
                    return;
            }
            connection.setProxyHost(host);
        }

        // HTTP transports use AppConfig.wapTime, while the socket uses netTime in dispatch.
        connection.setDelay(AppConfig.wapTime);

    }

    /**
     * Starts one RequestThread per id in the current batch; all share the login packet, target
     * server and proxy host set by prepare. Example: the first call starts ids 2 and 3; once both
     * report, recordAttempt sets fallback and this method starts id 0.
     */
    private void startWorkers() {
        if (!this.prepare()) {
            return;
        }
        int[] ids = this.fallback ? secondaryIds : primaryIds;

        for(int i = 0; i < ids.length; ++i) {
            RequestThread worker = new RequestThread(this);
            this.workers.addElement(worker);
            worker.setOwner(this);
            worker.setPacket(loginPacket);
            worker.setMode(ids[i]);
            worker.setServer(this.pendingServer);
            worker.setProxyHost(this.serverAddress);
            worker.start();
        }

    }

    private boolean prepare() {
        // Records are kept only for mode 2's second batch, so its report adds to the first batch's
        // count; every other round starts empty.
        if (this.mode != 2 || !this.fallback) {
            if (this.triedIds != null) {
                this.triedIds.removeAllElements();
            }

            if (this.workers != null) {
                this.workers.removeAllElements();
            }
        }

        // Net types 1, 2 and 3 take the proxy host from AppConfig; any other type ends the round
        // by returning false.
        switch(AppConfig.getNetType()) {
            case 1:
            case 3:
                this.serverAddress = AppConfig.getServerAddress();
                break;
            case 2:
                this.serverAddress = AppConfig.getServerAddress();
                break;
            default:
                return false;
        }

        // A later round moves on to the server after pendingServer and counts a retry. The first
        // round and mode 2's second batch take the server at the list's current index.
        if (this.pendingServer != null && !this.fallback) {
            int index = this.serverList.indexOf(this.pendingServer);
            this.pendingServer = this.serverList.getNextServer(index);
            ++this.retryCount;
        } else {
            int index = this.serverList.getCurrentIndex();
            this.pendingServer = this.serverList.getItem(index);
        }

        // Returns true only when there is a server and retryCount is within getMaxRetries; false
        // stops further worker rounds.
        if (this.pendingServer != null && this.retryCount <= this.serverList.getMaxRetries()) {
            if (loginPacket == null) {
                loginPacket = this.midlet.getLoginPacket(false);
                // Finished once and reused, since loginPacket is static.
                loginPacket.finishHeader(true);
            }

            if (this.workers == null) {
                this.workers = new Vector();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Like startWorkers, but starts all three allIds workers together.
     */
    private synchronized void startAllWorkers() {
        if (!this.prepare()) {
            return;
        }

        for(int i = 0; i < allIds.length; ++i) {
            RequestThread worker = new RequestThread(this);
            this.workers.addElement(worker);
            worker.setOwner(this);
            worker.setPacket(loginPacket);
            worker.setMode(allIds[i]);
            worker.setServer(this.pendingServer);
            worker.setProxyHost(this.serverAddress);
            worker.start();
        }

    }

    /**
     * Counts one report from a worker and starts the next batch or round once enough reports have
     * come in; total is the number of distinct ids in triedIds plus failedIds. Example in mode 2:
     * ids 2 and 3 report, total is 2, fallback turns on and id 0 starts. When id 0 reports, total
     * is 3, fallback turns off and startWorkers begins a round on the next server. In mode 3,
     * reaching 3 starts all workers again.
     */
    private synchronized void recordAttempt(int id) {
        if (closing) {
            return;
        }

        if (this.triedIds == null) {
            this.triedIds = new Vector();
        }

        if (!this.triedIds.contains("" + id) && (this.failedIds == null || !this.failedIds.contains("" + id))) {
            this.triedIds.addElement("" + id);
        }

        int total = this.triedIds.size() + (this.failedIds != null ? this.failedIds.size() : 0);
        if (total != allIds.length) {
            if (!this.fallback && total == primaryIds.length && this.mode == 2) {
                this.fallback = true;
                this.startWorkers();
            }
        } else {
            switch(this.mode) {
                case 2:
                    this.fallback = false;
                    this.startWorkers();
                    return;
                case 3:
                    this.startAllWorkers();
                    return;
                default:

            }
        }
    }

    // 记录尝试过的ID
    static void recordAttemptFor(ConnectionManager manager, int id) {
        manager.recordAttempt(id);
    }

    //记录失败，如果失败数量等于所有连接数量，直接退出
    static void recordFailure(ConnectionManager manager, int id) {
        // Records each failed id once. When failedIds holds three ids the midlet exits; otherwise
        // the failure also counts as a report through recordAttempt, which does not add it to
        // triedIds.
        if (!closing) {
            if (manager.failedIds == null) {
                manager.failedIds = new Vector();
            }
            if (!manager.failedIds.contains("" + id)) {
                manager.failedIds.addElement("" + id);
            }
            if (manager.failedIds.size() == allIds.length) {
                manager.midlet.exit();
                return;
            }

            manager.recordAttempt(id);
        }

    }

    /**
     * The first call made with a connection while closing is false wins. It sets closing and
     * empties the worker list. It saves the winner's block socket value: 3 for proxy HTTP, 2 for
     * plain HTTP, 0 otherwise, so later mode 1 dispatches start with that transport. Finally it
     * adopts the connection and calls its startThread.
     */
    static void finishConnection(ConnectionManager manager, unnamed.TimedTask connection) {
        if (!closing) {
            if (connection != null) {
                closing = true;
                manager.workers.removeAllElements();
                if (connection instanceof HttpTransport) {
                    if (((HttpTransport)connection).usesProxy()) {
                        AppConfig.setBlockSocket(3);
                    } else {
                        AppConfig.setBlockSocket(2);
                    }
                } else {
                    AppConfig.setBlockSocket(0);
                }

                manager.setConnection(connection);
                manager.currentConn.startThread();
            }

        }
    }

}
