/*
 * Holds the parsed server address list as ItemInfo entries, plus the list index of the current
 * server. init reads the stored "address" record (undoing the even-byte XOR and decoding two bytes
 * per char), or falls back to the configured server text. It then applies the configured chosen
 * index if that index is in range. getServer, setCurrentServer and getServerCount count only
 * enabled entries, while getItem and currentIndex use raw list positions. save writes
 * getServerList back in the same encoded form.
 */
package unnamed;

import java.util.Vector;

import app.AppConfig;
import app.PacketBuffer;
import app.TextUtil;

/**
 * 服务器地址列表（单例）：每项为 标题,socket地址,socket端口,http地址,http端口[,可用[,VIP外可见[,可选]]]，
 * 各项以换行或分号分隔。
 */
public final class AppContext {
	private static AppContext instance = null;
	private Vector items = new Vector();
	private int currentIndex = 0;

	public static AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	/**
	 * 读取地址列表：先读记录"address"，没有时用配置项server_info
	 */
	public final void init() {
		byte[] data = PacketBuffer.loadFromStore("address");
		if (data != null) {
			loadData(TextUtil.xorEvenBytes(data));
		} else {
			parse(AppConfig.getServerInfo());
		}
		// An out-of-range chosen index keeps the current index, which is 0 or the value parse
		// kept.
		if (AppConfig.chosenServerIndex >= 0 && AppConfig.chosenServerIndex < items.size()) {
			currentIndex = AppConfig.chosenServerIndex;
		}
	}

	/**
	 * 由UTF-16LE文本读取地址列表
	 */
	public final void loadData(byte[] data) {
		// data.length >> 1 is the char count, so an odd trailing byte is ignored.
		parse(PacketBuffer.decodeChars(data, 0, data.length >> 1));
	}

	private void parse(String text) {
		items.removeAllElements();
		String[] entries = null;
		if (text != null) {
			// Carriage returns are removed first so that "a\r\nb" becomes two entries, and ';'
			// acts as a line break.
			text = TextUtil.replaceAll(TextUtil.replaceAll(text, "\r", ""), ";", "\n");
			entries = TextUtil.splitString(text, "\n");
		}
		for (int i = 0; entries != null && i < entries.length; i++) {
			String[] fields = TextUtil.splitString(entries[i].trim(), ",");
			if (fields == null) {
				continue;
			}
			ItemInfo item = new ItemInfo(this);
			item.setTitle(field(fields, 0));
			item.setSource(field(fields, 1));
			item.setDescription(field(fields, 2));
			item.setUrl(field(fields, 3));
			item.setAuthor(field(fields, 4));
			// A missing flag field gives null, which is not "0", so absent flags default to true;
			// only an explicit 0 turns a flag off.
			item.setEnabled(!"0".equals(field(fields, 5)));
			item.setVisible(!"0".equals(field(fields, 6)));
			item.setSelected(!"0".equals(field(fields, 7)));
			items.addElement(item);
		}
		// Keeps currentIndex valid when the new list is shorter than the old one.
		if (currentIndex >= items.size()) {
			currentIndex = 0;
		}
	}

	private static String field(String[] fields, int index) {
		return index < fields.length ? fields[index].trim() : null;
	}

	/**
	 * 把地址列表存入记录"address"
	 */
	public final void save() {
		// Each char becomes two bytes at offset 2i, the reverse of loadData's decoding; the even
		// bytes are then XORed as init expects.
		char[] chars = getServerList().toCharArray();
		byte[] data = new byte[chars.length << 1];
		for (int i = 0; i < chars.length; i++) {
			PacketBuffer.writeIntTo(chars[i], data, i << 1, 2);
		}
		PacketBuffer.saveToStore("address", TextUtil.xorEvenBytes(data), 0, data.length);
	}

	public final String getServerList() {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < items.size(); i++) {
			ItemInfo item = getItem(i);
			buffer.append(item.getTitle()).append(',').append(item.getSource()).append(',');
			buffer.append(item.getDescription()).append(',').append(item.getUrl()).append(',');
			buffer.append(item.getAuthor()).append(',').append(item.getEnabled() ? 1 : 0).append(',');
			buffer.append(item.getVisible() ? 1 : 0).append(',').append(item.getSelected() ? 1 : 0).append('\n');
		}
		return buffer.toString();
	}

	public final int getItemCount() {
		return items.size();
	}

	/**
	 * 可用服务器的数目
	 */
	public final int getServerCount() {
		int count = 0;
		for (int i = 0; i < items.size(); i++) {
			if (getItem(i).getEnabled()) {
				count++;
			}
		}
		return count;
	}

	public final ItemInfo getItem(int index) {
		return index >= 0 && index < items.size() ? (ItemInfo) items.elementAt(index) : null;
	}

	/**
	 * 第index个可用服务器
	 */
	public final ItemInfo getServer(int index) {
		for (int i = 0; i < items.size(); i++) {
			// index-- counts down only on enabled entries: with enabled flags [on, off, on],
			// getServer(1) returns item 2.
			if (getItem(i).getEnabled() && index-- == 0) {
				return getItem(i);
			}
		}
		return null;
	}

	public final int indexOf(ItemInfo item) {
		return items.indexOf(item);
	}

	public final ItemInfo getCurrentServer() {
		return getItem(currentIndex);
	}

	public final int getCurrentIndex() {
		return currentIndex;
	}

	public final void setCurrentIndex(int index) {
		// No range check is made here; getCurrentServer returns null for an out-of-range index.
		currentIndex = index;
	}

	/**
	 * 选中第index个可用服务器
	 */
	public final void setCurrentServer(int index) {
		ItemInfo item = getServer(index);
		if (item != null) {
			// Turns an enabled-only index into a raw list index; if no such server exists, the
			// current index is unchanged.
			currentIndex = indexOf(item);
		}
	}

	/**
	 * index之后的下一个可用服务器（循环）
	 */
	public final ItemInfo getNextServer(int index) {
		// Checks every entry once, starting just after index and wrapping round, with index itself
		// checked last, so a sole enabled current server returns itself; an empty list gives null.
		for (int i = 1; i <= items.size(); i++) {
			ItemInfo item = getItem((index + i) % items.size());
			if (item.getEnabled()) {
				return item;
			}
		}
		return null;
	}

	public final int getMaxRetries() {
		return getServerCount();
	}

	/**
	 * 测速时每项开始前的等待时间（毫秒），计时时扣除
	 */
	public final long getTestDelay() {
		return 500L;
	}
}
