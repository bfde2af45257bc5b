package app;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextUtil {

	// pre-computed powers of 10
	public static final long[] POWERS_OF_TEN = { 
		1, 
		10, 
		100, 
		1000, 
		10000, 
		100000, 
		1000000, 
		10000000, 
		100000000, 
		1000000000, 
		10000000000L, 
		100000000000L, 
		1000000000000L, 
		10000000000000L, 
		100000000000000L, 
		1000000000000000L };

	/**
	 * Bit 27 is the sign of the 27-bit mantissa, not the sign bit of the int.
	 */
	private static boolean isNegative(int fixed) {
		if ((fixed & 0x8000000) != 0)
			return true;
		return false;
	}

	/**
	 * Bits 0-26 hold the mantissa, bit 27 its sign, bits 28-30 the exponent and bit 31 the
	 * exponent sign. The result has 4 implied decimals, and -1 gives 0. E.g. mantissa 25 with
	 * exponent 1 and bit 31 clear gives 25 * 10^5 = 2500000, i.e. 250.0000.
	 */
	public static long unpackValue(int fx, int dollars) {
		if (fx == -1)
			return 0;
		long mantissa = ((fx & 0x8000000) == 0) ? (fx & 0x7FFFFFF) : -(fx & 0x7FFFFFF);
		int exponent = ((fx & 0x80000000) == 0) ? (4 + ((fx & 0x70000000) >> 28))
			: (4 - ((fx & 0x70000000) >> 28));
		return exponent > 0 ? mantissa * POWERS_OF_TEN[exponent] : mantissa
			/ POWERS_OF_TEN[-exponent];
	}

	/**
	 * Formats this fixed point number.
	 * <p>
	 * Formatting is done by converting the fixed point number into a string one
	 * digit at a time and then inserting the decimal point.
	 * </p>
	 * 
	 * @param fixed
	 *            The fixed point number.
	 * @param s
	 *            An existing string buffer to use, or <em>null</em> to create
	 *            a new one.
	 */
	public static StringBuffer formatPacked(int fixed, StringBuffer s) {
		// With bit 31 set the exponent counts decimal places, e.g. mantissa 5 with exponent 2
		// prints "0.05". With it clear, zeros are appended, e.g. 12 with exponent 3 prints
		// "12000". Integer.MIN_VALUE yields an empty buffer.
		if (s == null)
			s = new StringBuffer();
		else
			s.setLength(0);

		if (fixed == Integer.MIN_VALUE) {
			return s;
		}

		int exponent = (fixed & 0x70000000) >> 28;
		int mantissa = fixed & 0x7FFFFFF;
		boolean shift = (fixed & 0x80000000) != 0;

		if (shift) {
			if (isNegative(fixed)) {
				s.append('-');
			}

			// Leading zeros leave room for "0." when the mantissa has fewer digits than the
			// exponent.
			for (int i = exponent; i >= 0 && POWERS_OF_TEN[i] > mantissa; i--)
				s.append('0');

			// The extra trailing digit gives the point a slot; the loop below shifts the last
			// exponent digits right into it.
			s.append(mantissa * 10);

			// insert decimal point
			int decimal = s.length() - 1;
			int count = exponent;
			while (count > 0) {
				s.setCharAt(decimal, s.charAt(decimal - 1));
				decimal--;
				count--;
			}
			s.setCharAt(decimal, '.');
		} else {
			s.append((isNegative(fixed)) ? (-mantissa) : (mantissa));

			for (int i = 0; i < exponent; i++)
				s.append('0');
		}

		return s;
	}

	/**
	 * value has precision implied decimals and is printed with digitCount decimals, rounded half
	 * up. E.g. 123456, 4, 2 gives "12.35", and 19999, 4, 2 carries to "2.00".
	 */
	public static String formatFixed(long value, int precision, int digitCount) {
		String s = "";
		long dollars = value / POWERS_OF_TEN[precision];
		long cents = value % POWERS_OF_TEN[precision];

		if (dollars < 0 || cents < 0) {
			dollars = -dollars;
			cents = -cents;

			s += "-";
		}

		// round the last (non-displayed) digit and truncate
		if (precision > digitCount) {
			cents += 5 * POWERS_OF_TEN[precision - digitCount - 1];
		}

		if (cents >= POWERS_OF_TEN[precision]) {
			dollars++;
			cents -= POWERS_OF_TEN[precision];
		}

		s += (String.valueOf(dollars));
		if (digitCount != 0) {
			s += ".";
		}
		s += padFraction(cents, precision, digitCount);

		return s;
	}

	/**
	 * Parses a string into a fixed point value.
	 * 
	 * @param s
	 *            A string containing the fixed point number to parse. This
	 *            string can contain numbers, the decimal point and a preceding
	 *            negation sign. There must be no spaces or other characters
	 *            except the aforementioned.
	 * @return A fixed point value parsed from the string. Accurate up to 4
	 *         decimal places. If a parse error occurs, 0 will be returned.
	 */
	public static long parseFixed(String s) {
		// The result has 4 implied decimals; extra digits are cut, not rounded. E.g. "1.23456"
		// gives 12345, "-2.5" gives -25000 and ".5" gives 5000.
		if (s != null && s.length() != 0) {
			boolean error = false;

			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (!((c >= '0' && c <= '9') || (c == '.' && !(i == 0 && i == s.length() - 1) && s.indexOf('.') == i)
					|| (c == '-' && i == 0))) {
					error = true;
					break;
				}
			}

			if (error) {
				return 0;
			}
			int signum = 1;
			if (s.charAt(0) == '-') {
				signum = -1;
				s = s.substring(1);
			}

			int index = s.indexOf(".");
			if (index < 0) {
				return signum * parseWhole(s);
			} else {
				long whole = parseWhole(s.substring(0, index));
				long fraction = 0;

				if ((s = s.substring(index + 1, s.length())) != null && s.length() != 0) {
					StringBuffer sb = new StringBuffer(s);
					while (sb.length() < 4) {
						sb.append("0");
					}

					while (4 < sb.length()) {
						sb.deleteCharAt(sb.length() - 1);
					}

					fraction = Integer.parseInt(sb.toString());
				}
				return signum * (whole + fraction);
			}
		}

		return 0;
	}

	/**
	 * The whole part must fit in an int, or Integer.parseInt throws.
	 */
	private static long parseWhole(String s) {
		if (s != null && s.length() != 0)
			return Integer.parseInt(s) * 10000L;
		return 0;
	}

	/**
	 * Left-pads to precision digits, then right-pads and cuts to digitCount, e.g. 5, 4, 2 gives
	 * "0005" and then "00".
	 */
	private static String padFraction(long fraction, int precision, int digitCount) {
		StringBuffer buf = new StringBuffer();
		StringBuffer s = new StringBuffer();
		s.append(fraction);

		for (int i = 0; i < precision - s.length(); i++)
			buf.append("0");

		buf.append(fraction);

		for (int i = buf.length(); i < digitCount; i++)
			buf.append("0");

		return buf.toString().substring(0, digitCount);
	}

	/**
	 * True only when every mask bit is set; a zero mask always matches.
	 */
	public static boolean hasFlags(int flags, int mask) {
		if ((mask & flags) == mask)
			return true;
		else
			return false;
	}

	/**
	 * Searches an array of integers for a specific entry, using a binary search
	 * algorithm.
	 * 
	 * @param value
	 *            The value to look for.
	 * @param precision
	 *            The degree to which the keys and values should match. Use 0 if
	 *            an exact equality check is needed.
	 * @return The array index of the value, or -1 if not found.
	 */
	public static int binarySearchTolerance(int[] keys, int lo, int hi, int value, int precision) {
		// keys[lo..hi], both ends inclusive, must be sorted ascending. It returns the first probed
		// index within precision, which is not always the nearest.
		int mid;

		while (lo <= hi) {
			mid = (lo + hi) / 2;
			if (value == keys[mid] || Math.abs(value - keys[mid]) <= precision)
				return mid;
			if (value > keys[mid])
				lo = mid + 1;
			else
				hi = mid - 1;
		}

		return -1;
	}

	/**
	 * Reads a line from an array of two-byte characters based on the current
	 * offset.
	 * <p>
	 * An LF (0x0a) or a CR/LF pair ends the line. A CR followed by any other
	 * character is kept in the line together with that character.
	 * </p>
	 * 
	 * @param buffer
	 *            The string buffer to read the line into.
	 * @param data
	 *            The byte array to read.
	 * @param offset
	 *            The position of the byte array.
	 * @param length
	 *            The position at which reading stops.
	 * @return The new offset.
	 */
	public static final int readLine(StringBuffer buffer, byte[] data, int offset, int length) {
		char c1, c2;

		// The buffer is reset first. The returned offset points just past the line end, so
		// repeated calls walk the data line by line.
		buffer.setLength(0);

		while (offset < length) {
			c1 = (char) PacketBuffer.readUnsigned(data, offset, 2);
			offset += 2;

			switch (c1) {
				case '\n':
					return offset;
				case '\r':
					c2 = (char) PacketBuffer.readUnsigned(data, offset, 2);
					offset += 2;

					if (c2 == '\n') {
						return offset;
					}
					buffer.append('\r');
					buffer.append(c2);
					break;
				default:
					buffer.append(c1);
					break;
			}
		}

		return offset;
	}

	/**
	 * 用竖线逐列绘制一个三角箭头
	 */
	public static final void drawVerticalArrow(Graphics graphics, boolean down, int x, int y, int size) {
		// Column k from x is 2k+1 pixels tall, e.g. size 3 gives 1, 3, 5; true grows rightward and
		// false leftward.
		if (down) {
			for (int i = x; i < x + size; i++) {
				int z = ((i - x) * 2) + 1;
				graphics.drawLine(i, y - (z / 2), i, y + (z / 2));
			}
		} else {
			for (int i = x; i > x - size; i--) {
				int z = ((i - x) * 2) - 1;
				graphics.drawLine(i, y - (z / 2), i, y + (z / 2));
			}
		}
	}

	/**
	 * 用横线逐行绘制一个三角箭头
	 */
	public static final void drawHorizontalArrow(Graphics graphics, boolean right, int x, int y,
		int size) {
		// Always draws 6 rows of widths 1, 3 up to 11: downward from y when right is true, upward
		// otherwise.
		if (right) {
			for (int i = y; i < y + 6; i++) {
				int z = ((i - y) * 2) + 1;
				graphics.drawLine(x - (z / 2), i, x + (z / 2), i);
			}
		} else {
			for (int i = y; i > y - 6; i--) {
				int z = ((i - y) * 2) - 1;
				graphics.drawLine(x - (z / 2), i, x + (z / 2), i);
			}
		}
	}

	/**
	 * Changes data in place at even indexes only; applying it twice restores the input.
	 */
	public static final byte[] xorEvenBytes(byte[] data) {
		if (data != null) {
			for (int i = 0; i < data.length; i += 2)
				data[i] ^= 0x24;
		}
		return data;
	}

	/**
	 * 截取p_String中从指定位置start到指定的endChar为止的字符串。
	 */
	public static final String substringTo(String p_String, int start, String endChar) {
		// endChar must occur at or after start, or substring gets -1 and throws.
		return p_String.substring(start, p_String.indexOf(endChar, start));
	}

	/**
	 * 获取XML中某一标记的内容
	 */
	public static final String getTagContent(String xmlSrc, String tag) {
		// Uses the first match, with no nesting; empty content such as "<a></a>" returns null.
		String startTag = "<" + tag + ">";
		String endTag = "</" + tag + ">";

		int i = xmlSrc.indexOf(startTag);

		if (i < 0)
			return null;

		i += startTag.length();
		int f = xmlSrc.indexOf(endTag, i);

		return i >= 0 && f >= 0 && f > i ? xmlSrc.substring(i, f) : null;
	}

	/**
	 * 从某一位置开始获取XML中某一标记的内容
	 */
	public static final String getTagContentFrom(String xmlSrc, String tag, int from) {
		String startTag = "<" + tag + ">";
		String endTag = "</" + tag + ">";

		int i = xmlSrc.indexOf(startTag, from);

		if (i < 0)
			return null;

		i += startTag.length();
		int f = xmlSrc.indexOf(endTag, i);

		return (i >= 0) && (f >= 0) && (f > i) ? xmlSrc.substring(i, f) : null;
	}

	/**
	 * When the text is too wide, this keeps just the first 4 characters, with no ellipsis,
	 * whatever the width.
	 */
	public static final String truncateText(String str, int len, Font fontText) {
		int textLen = str == null ? 0 : str.length();
		StringBuffer buf = new StringBuffer();
		if (fontText.stringWidth(str) > len) {
			if (textLen > 4) {
				buf.append(str.substring(0, 4));
			} else {
				buf.append(str);
			}
		} else {
			buf.append(str);
		}

		return buf.toString();
	}

	/**
	 * 截取标题
	 */
	public static final String ellipsize(String str, int titleLen, Font fontText) {
		// Keeps characters while their total width fits titleLen less the width of "...".
		int textLen = str == null ? 0 : str.length();
		StringBuffer buf = new StringBuffer();
		if (fontText.stringWidth(str) > titleLen) {
			String ellipsis = "...";
			int ellipsisLen = fontText.stringWidth(ellipsis);
			int availableLen = titleLen - ellipsisLen;
			int currentLen = 0;
			for (int i = 0; i < textLen; i++) {
				char c = str.charAt(i);
				currentLen += fontText.charWidth(c);
				if (currentLen > availableLen) {
					break;
				}
				buf.append(c);
			}

			buf.append(ellipsis);
		} else {
			buf.append(str);
		}

		return buf.toString();
	}
	
	/**
	 * 使用指定的分隔符，将字符串拆分成字符串数组。
	 */
	public static String[] splitString(String str, String sep) {
		// sep must not be empty. Trailing empty pieces are dropped and an all-empty result is
		// null, e.g. "a,,b,," gives {"a", "", "b"}.
		if (str == null || sep == null)
			return null;

		int previous = 0;
		int i = 0;
		int length = sep.length();

		Vector temp = new Vector();

		do {
			i = str.indexOf(sep, previous);
			if (i >= 0)
				temp.addElement(str.substring(previous, i));
			else if (i < 0) {
				i = str.length();
				break;
			}
			previous = i + length;
		} while (i >= 0);

		if (previous < str.length())
			temp.addElement(str.substring(previous, i));

		int count = temp.size();

		while (count > 0 && "".equals(temp.elementAt(count - 1)))
			count--;

		String[] result = null;

		if (count > 0) {
			result = new String[count];

			for (int j = 0; j < count; j++)
				result[j] = (String) temp.elementAt(j);
		}

		return result;
	}

	/**
	 * 替换字符串
	 */
	public static String replaceAll(String source, String oldString, String newString) {
		// Replaces literal text, not a pattern; oldString must not be empty.
		if (source == null || oldString == null || newString == null)
			return null;

		int i = 0;
		int m = 0;
		int n = oldString.length();

		StringBuffer ret = new StringBuffer();

		do {
			m = source.indexOf(oldString, i);

			if (m >= 0) {
				ret.append(source.substring(i, m));
				ret.append(newString);
			} else if (m < 0) {
				m = source.length();
				break;
			}

			i = m + n;
		} while (m >= 0);

		if (i < source.length())
			ret.append(source.substring(i, m));

		return ret.toString();
	}
	
	/**
	 * 按宽度折行，把各行（不含换行标记）加入 lines
	 */
	public static void getDisplayLines(Font font, int width, String text, Vector lines) {
		String[] wrapped = wrapText(font, text, width);
		for (int i = 0; wrapped != null && i < wrapped.length; i++) {
			if (wrapped[i] != null)
				lines.addElement(wrapped[i]);
		}
	}

	/**
	 * Lines stay narrower than textLength; null text gives {""}.
	 */
	public static String[] wrapText( Font font, String text, int textLength ) {
		String[] lines = null;
		if (text != null) {
			Vector lns = new Vector();
			int start = 0;
			int end = 0;
			char[] src = text.toCharArray();
			int lineWidth = 0;

			font.charWidth( '同' );

			for (int i = 0; i < src.length; i++) {
				boolean isLf = src[i] == '\n';
				boolean isCr = src[i] == '\r';
				boolean isBreak = (isLf || isCr);
				int newLen = 0;
				System.currentTimeMillis();
				if (!isBreak) {
					newLen = font.charWidth(src[i]);
					lineWidth += newLen;
				}

				if (isBreak || lineWidth > textLength) {
					lineWidth = 0;
					if (isBreak) {
						end = i;
					} else if (start < 0) {
						end = 0;
					} else {
						end = i;
						// The overflowing character opens the next line, so its width carries
						// over.
						lineWidth = newLen;
					}
					String st;
					int len;
					// 缩短到宽度小于textLength为止
					while (true) {
						st = text.substring(start, end);
						len = font.stringWidth(st);
						if (len < textLength) {
							break;
						}
						end--;
					}
					lns.addElement(st);

					if (isBreak) {
						start = end + 1;
						if (isLf) {
							// A null entry follows each LF-ended line but not CR-ended ones;
							// getDisplayLines skips it.
							lns.addElement(null);
						}
					} else {
						start = end;
					}
				}
			}
			// The tail is trimmed and, if still too wide, split once at the last fitting position;
			// the remainder is added as is.
			String st = text.substring(start).trim();
			int len = font.stringWidth(st);
			end = src.length;
			while (len >= textLength) {
				end--;
				st = text.substring(start, end);
				len = font.stringWidth(st);
			}
			lns.addElement(st);

			if (end < src.length) {
				st = text.substring(end).trim();
				lns.addElement(st);
			}
			lines = new String[lns.size()];
			for( int i = 0; i < lines.length; i++ ) {
				lines[ i ] = (String) lns.elementAt( i );
			}
		} else {
			lines = new String[] { "" };
		}

		return lines;
	}
}
