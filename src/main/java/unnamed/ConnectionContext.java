/*
 * A pair of callbacks a connection task uses to report state changes and received bytes.
 */
package unnamed;

/**
 * 连接的监听者：接收连接状态的变化和收到的数据。
 */
public interface ConnectionContext {
	void onStateChanged(TimedTask task, int state);

	void onReceive(TimedTask task, byte[] data, int length);
}
