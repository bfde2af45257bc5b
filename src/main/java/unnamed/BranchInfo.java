/*
 * Builds a BranchInfo from a UTF-8 text response. It first cuts out the block wrapped in the tag
 * named hdid followed by the requested id. It then reads the left, mid and right ids and names
 * from tagged pieces inside that block.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class BranchInfo {
	public int hdId;
	public int leftId;
	public String leftName;
	public int rightId;
	public String rightName;
	public String midName;

	private static final String extractTag(String text, String tag) {
		String openTag = "<" + tag + ">";
		String closeTag = "</" + tag + ">";
		int start = text.indexOf(openTag) + openTag.length();
		int end = text.indexOf(closeTag);
		// The tag is found only when start is at least the open tag's length, because a missing
		// tag gives indexOf -1. Only the first open and close tags are used, and null comes back
		// when the close tag is missing or does not come after the content.
		if ((start >= openTag.length()) && (end >= 0) && (end > start)) {
			return text.substring(start, end);
		}
		return null;
	}

	public static final BranchInfo parse(byte[] response, int hdId) throws UnsupportedEncodingException {
		String text = new String(response, "UTF-8");
		// If the hdid block is absent, block is null and the first extractTag call below throws
		// NullPointerException.
		String block = extractTag(text, "hdid" + hdId);
		BranchInfo info = new BranchInfo();
		info.hdId = hdId;
		// A missing id tag gives null, and Integer.parseInt then throws NumberFormatException.
		info.leftId = Integer.parseInt(extractTag(block, "leftid"));
		Integer.parseInt(extractTag(block, "midid"));
		info.rightId = Integer.parseInt(extractTag(block, "rightid"));
		info.leftName = extractTag(block, "leftname");
		info.midName = extractTag(block, "midname");
		info.rightName = extractTag(block, "rightname");
		return info;
	}
}
