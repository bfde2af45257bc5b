package unnamed;

/**
 * 连接的监听者：接收连接状态的变化和收到的数据。
 */
public interface ConnectionListener {
	void onStateChanged(Transport task, int state);

	void onReceive(Transport task, byte[] data, int length);
}
