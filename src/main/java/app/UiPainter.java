/*
 * Paints themed widgets on a MIDP Graphics through static helpers: separators, a caption bar with
 * grip and cancel button, a two-arrow option switch, a text edit field, item buttons and scroll
 * bars. Colours come from a ThemeStyle argument or AppConfig.layout, and most areas are filled by
 * fillGradientHalves, which splits a rectangle at a percentage (the value of getHintColor) into
 * two fillGradientRect passes blending in opposite directions through setBlendedColor and
 * interpolateChannel. fillGradientRect and drawToggleSwitch put back the colour they found; the
 * other widget painters do not, and drawEditField also switches to the big font.
 */
package app;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.Button;
import unnamed.CancelBar;
import unnamed.Point;

public final class UiPainter {
	/**
	 * Row of ARGB pixels reused by fillTranslucentRect; it is only replaced when a wider rectangle
	 * is requested, so its length is the widest width requested so far.
	 */
	private static int[] rowBuffer;

	// colorIndex selects which palette of the style is used
	public static void drawSeparator(Graphics graphics, ThemeStyle style,
			int offset, int top, int right, int bottom, int colorIndex) {
		// These defaults equal the case 0 palette, so a colorIndex other than 0, 1 or 2 paints the
		// same as 0.
		int topArea = style.getBgColor(); // default top
		int bottomArea = style.getFillStyle(); // default bottom
		int topLine = style.getTitleLineColor(); // default line above separator
		int stringTopArea = topArea;
		int stringBottomArea = bottomArea;
		int stringTopLine = topLine;
		switch (colorIndex) {
			case 0:
				stringTopArea = style.getBgColor();
				stringBottomArea = style.getFillStyle();
				stringTopLine = style.getTitleLineColor();
				break;
			case 1:
				stringTopArea = style.getBoardFocusColor();
				stringBottomArea = style.getBoardColor();
				stringTopLine = style.getBgFocusColor();
				break;
			case 2:
				stringTopArea = style.getDefaultTitleBgColor();
				stringBottomArea = style.getDefaultTitleFillColor();
				stringTopLine = style.getDefaultTitleLineColor();
				break;
		}
		// Fills the band from the top colour into the bottom colour up to the split set by
		// getHintColor as a percentage, then back again; right and bottom are passed as width and
		// height.
		fillGradientHalves(graphics, stringTopArea, stringBottomArea, offset,
				top, right, bottom, false, style.getHintColor());

		// draw line separator
		graphics.setColor(stringTopLine);
		// The separator line sits one pixel above top, outside the filled band, and spans offset
		// to offset + right.
		graphics.drawLine(offset, top - 1, offset + right, top - 1);
	}

	/**
	 * Paints a dark title band, an optional grip, the bar's text and its cancel button; right and
	 * bottom act as the band's width and height, not as edge coordinates.
	 */
	public static void drawCaptionBar(Graphics graphics, CancelBar cancelBar,
			int xOffset, int top, int right, int bottom, int gripX) {
		Button cancelBtn = cancelBar.getCancelButton();
		int btnWidth = cancelBtn.getWidth();
		// draw caption area
		fillGradientRect(graphics, 0x2c2c2c, 0x101010, xOffset, top, right,
				bottom, false);

		// draw drag icon
		if (gripX > 0 && gripX < right) {
			// The grip is drawn only when gripX lies strictly between 0 and right; it is three
			// 4-pixel bars inset 3 pixels from top and bottom.
			graphics.setColor(0x6a6a6a);
			int h = bottom - 6;
			// Bars start 7 pixels apart: for gripX = 100 they cover x 82-85, 89-92 and 96-99,
			// ending just left of gripX.
			int offset = gripX - 18; // three grip lines, 7 pixels apart
			int y = top + 3;
			for (int i = 0; i < 3; i++, offset += 6 + 1) {
				graphics.fillRect(offset, y, 4, h);
			}
		}

		String caption = cancelBar.getText();
		Font captionFont = AppConfig.getBigFont();
		int textWidth = captionFont.stringWidth(caption);
		graphics.setColor(0xd7d7d7);
		// Centres the text within the width left after the cancel button: right 240, button 40 and
		// text 100 give xOffset + 50; vertically it is centred on AppConfig's font height.
		graphics.drawString(cancelBar.getText(),
				xOffset + (right - btnWidth - textWidth) / 2,
				(top + (bottom - AppConfig.getFontHeight()) / 2),
				Graphics.TOP | Graphics.LEFT);

		// paint clear button
		cancelBar.getCancelButton().paint(graphics);
	}

	/**
	 * Paints a switch with a left and right arrow zone and a centred caption: each half gets its
	 * own focus gradient, then the centre between the arrow zones is painted over it.
	 */
	public static void drawToggleSwitch(Graphics graphics, ThemeStyle style,
			int x, int y, int width, int height, String label, int numOptions,
			int currentIndex, boolean disabled, boolean leftFocused,
			boolean rightFocused) {
		int originColor = graphics.getColor();
		int topArea = 0;
		int bottomArea = 0;

		int alpha = style.getHintColor();

		// draw left and right skirt
		if (leftFocused) {
			topArea = style.getButtonBgFocusColor();
			bottomArea = style.getButtonBgFocusEndColor();
		} else {
			topArea = style.getButtonBgColor();
			bottomArea = style.getButtonIdleColor();
		}
		// The right half takes width - width / 2 so odd widths are fully covered: width 101 gives
		// halves of 50 and 51.
		fillGradientHalves(graphics, topArea, bottomArea, x, y, width / 2,
				height, false, alpha);

		if (rightFocused) {
			topArea = style.getButtonBgFocusColor();
			bottomArea = style.getButtonBgFocusEndColor();
		} else {
			topArea = style.getButtonBgColor();
			bottomArea = style.getButtonIdleColor();
		}
		fillGradientHalves(graphics, topArea, bottomArea, x + width / 2, y,
				width - width / 2, height, false, alpha);

		int triangleWidth = style.getComboTriangleWidth();
		// draw center
		if (disabled) {
			topArea = style.getButtonBgFocusColor();
			bottomArea = style.getButtonBgFocusEndColor();
		} else {
			topArea = style.getButtonBgColor();
			bottomArea = style.getButtonIdleColor();
		}
		// The centre starts one pixel right of the left arrow zone and ends at x + width -
		// triangleWidth, so the zone edges stay visible for the edge lines drawn next.
		fillGradientHalves(graphics, topArea, bottomArea, x + triangleWidth + 1,
				y, width - triangleWidth * 2 - 1, height, false,
				style.getHintColor());

		// draw edge line (left/right skirt)
		graphics.setColor(0xb1b1b1);
		// left line
		graphics.drawLine(x + triangleWidth, y + 2, x + triangleWidth, y + height - 4);
		// right line
		graphics.drawLine(x + width - triangleWidth, y + 2, x + width - triangleWidth, y + height - 4);

		// Each dark edge line gets a white line one pixel to its right.
		graphics.setColor(0xffffff);
		// left line
		graphics.drawLine(x + triangleWidth + 1, y + 2, x + triangleWidth + 1, y + height - 4);
		// right line
		graphics.drawLine(x + width - triangleWidth + 1, y + 2, x + width - triangleWidth + 1, y + height - 4);

		// draw triangle
		if (numOptions <= 1) {
			// With one option or none the arrows take the board colour instead of the triangle
			// colour.
			graphics.setColor(AppConfig.layout.getComboBoardColor());
		} else {
			graphics.setColor(AppConfig.layout.getComboTriangleColor());
		}
		TextUtil.drawVerticalArrow(graphics, true,  x + 9, y + height / 2, 7);
		TextUtil.drawVerticalArrow(graphics, false, x + width - 9, y + height / 2, 7);

		// draw text
		// an out-of-range index falls back to the first option
		if (currentIndex < 0 || currentIndex >= numOptions) {
			currentIndex = 0;
		}
		// After clamping, text is drawn only when numOptions is at least 1; currentIndex only
		// gates the drawing, since the caption comes from label.
		if (currentIndex >= 0 && currentIndex < numOptions) {
			int areaWidth = width - triangleWidth * 2;
			String caption = TextUtil.ellipsize(label, areaWidth, graphics.getFont());
			graphics.setColor(style.getComboFtColor());
			if (caption != null && caption.length() > 0) {
				Font f = graphics.getFont();
				int hintHeight = f.getHeight();
				int textCenter = x + width / 2;
				// The caption is ellipsized to the space between the arrow zones and centred
				// vertically using the current font, which this method does not set.
				int topPad = (height - hintHeight) / 2;
				graphics.drawString(caption, textCenter,
						y + topPad, Graphics.TOP | Graphics.HCENTER);
			}
		}
		// Restores the colour found on entry.
		graphics.setColor(originColor);
	}

	/**
	 * Lays out a field left to right as title, text area and suffix; when focused, a rounded focus
	 * fill covers the text area and the background gradient is drawn 2 pixels inside it, leaving a
	 * focus border. Text is trimmed from the front to fit, masked when type has flag 2048, and
	 * replaced by a placeholder when isDrawEmptyInfo is set and emptyInfo is non-empty.
	 */
	public static void drawEditField(Graphics graphics, int x, int y,
										   int width, int height, String title, String suffix,
										   StringBuffer buffer, int type, int align,
										   boolean isFocus, boolean forceDim,
										   boolean cursorVisible, boolean isFloating,
										   boolean isDrawEmptyInfo, String emptyInfo,
										   String iconText, boolean isSelected, boolean isIconPressed) {
		// leftPadding ends up as the cursor's x and the right edge of the selection highlight; it
		// stays x when neither a cursor nor a selection is drawn.
		int leftPadding = x;

		// fill label
		Font font = AppConfig.getBigFont();
		graphics.setFont(font);
		int fontHeight = font.getHeight();
		int labelWidth = 0;
		if (title != null && title.length() > 0) {
			labelWidth = font.stringWidth(title);
			graphics.setColor(AppConfig.layout.getEditBoardColor());
			graphics.drawString(title, x, y + (height - fontHeight) / 2,
					Graphics.TOP | Graphics.LEFT);
		}

		// fill suffix
		int suffixWidth = 0;
		if (suffix != null && suffix.length() > 0) {
			suffixWidth = font.stringWidth(suffix);
			graphics.setColor(AppConfig.layout.getEditUnitColor());
			graphics.drawString(suffix, x + width - suffixWidth,
					y + (height - fontHeight) / 2,
					Graphics.TOP | Graphics.LEFT);
		}

		// fill focus area
		if (isFocus) {
			graphics.setColor(AppConfig.layout.getEditBoardFocusColor());
			graphics.fillRoundRect(x + labelWidth, y, width - labelWidth
					- suffixWidth, height, AppConfig.layout.getBorderWidth(),
					AppConfig.layout.getBorderWidth());
		}

		// draw clear icon
		int iconWidth = 0;
		// Only the presence of iconText matters; the icon drawn is an X, not the text.
		if (iconText != null && iconText.length() > 0 && isFocus) {
			int cellHeight = height - 4;
			// The cell is at least the font width plus 2 or the inner height, capped by the clear
			// button width: height 30, font width 10 and cap 24 give a 24-pixel cell.
			int cellWidth = Math.min(AppConfig.layout.getClearButtonWidth(), Math
					.max(AppConfig.fontWidth + 2, cellHeight));
			iconWidth = cellWidth;

			int posX = x + width - suffixWidth - cellWidth - 2;
			int posY = y + 2;

			// clear button background
			graphics.setColor(isIconPressed ? AppConfig.layout.getButtonBgFocusEndColor() : AppConfig.layout.getEditBgColor());
			graphics.fillRect(posX, posY, cellWidth, cellHeight);

			int numPadding = 5;
			graphics.setColor(AppConfig.layout.getEditHintColor());
			int symbolXEnd = posX + cellWidth - numPadding;
			int symbolYEnd = posY + cellHeight - numPadding;
			posX += numPadding;
			posY += numPadding;
			// Each diagonal is three parallel lines one pixel apart, giving a thicker X inset 5
			// pixels in the cell.
			graphics.drawLine(posX, posY, symbolXEnd, symbolYEnd);
			graphics.drawLine(posX, posY + 1, symbolXEnd - 1, symbolYEnd);
			graphics.drawLine(posX + 1, posY, symbolXEnd, symbolYEnd - 1);

			graphics.drawLine(posX, symbolYEnd, symbolXEnd, posY);
			graphics.drawLine(posX, symbolYEnd - 1, symbolXEnd - 1, posY);
			graphics.drawLine(posX + 1, symbolYEnd, symbolXEnd, posY + 1);
		}


		// draw bg
		int topColor = 0;
		int bottomColor = 0;
		// Without flag 134217728 in type the read-only background colours are used; the same flag
		// later decides the text colour and whether a cursor is drawn.
		if (!TextUtil.hasFlags(type, 134217728)) {
			topColor = isFocus ? AppConfig.layout.getEditReadonlyBgFocusColor() : AppConfig.layout.getEditReadonlyBgColor();
			bottomColor = isFocus ? AppConfig.layout.getEditReadonlyBgFocusColor() :
					AppConfig.layout.getEditReadonlyBgColor();
		} else if (isFocus) {
			if (isFloating) {
				topColor = AppConfig.layout.getEditBgFocusColor();
				bottomColor = AppConfig.layout.getEditFloatBgColor();
			} else {
				topColor = AppConfig.layout.getEditBgColor();
				bottomColor = AppConfig.layout.getEditFocusBgColor();
			}
		} else {
			topColor = AppConfig.layout.getEditBgColor();
			bottomColor = AppConfig.layout.getEditFocusBgColor();
		}
		// The background spans the area between title and suffix minus the clear icon, inset by 2
		// pixels on each side.
		fillGradientHalves(graphics, topColor, bottomColor, x + labelWidth + 2, y + 2, width - labelWidth
				- suffixWidth - iconWidth - 4, height - 4, false, AppConfig.layout.getHintColor());

		// 提示信息
		if (isDrawEmptyInfo && emptyInfo != null && emptyInfo.length() > 0) {
			graphics.setColor(AppConfig.layout.getEditHintColor());
		} else if (!forceDim && (0x200 & type) != 0) {
			graphics.setColor(AppConfig.layout.getEditFloatFtColor());
		} else {
			graphics.setColor(AppConfig.layout.getEditFtColor());
		}
		// This check runs last, so for a type without flag 134217728 the read-only text colour
		// overrides even the placeholder colour.
		if (!TextUtil.hasFlags(type, 134217728)) {
			graphics.setColor(AppConfig.layout.getEditReadonlyFtColor());
		}

		// cursor is shown when focused and editable
		int cursorVisble = 0;
		// This local cursor flag is separate from the cursorVisible parameter, which only decides
		// whether the last masked character is shown.
		if (isFocus && TextUtil.hasFlags(type, 134217728)) {
			cursorVisble = 1;
		}

		int updateX = 0;
		String displayString = "";
		int txtWidth = width - labelWidth - suffixWidth - 4;
		// Room for text excludes the cursor glyph: width 200, title 40, suffix 20, icon 24 and a
		// 3-pixel bar give 200 - 40 - 20 - 4 - 24 - 3 = 109.
		txtWidth = txtWidth - iconWidth - font.stringWidth("|");
		// Draw string
		if (isDrawEmptyInfo && emptyInfo != null && emptyInfo.length() > 0) {
			// In every alignment xPos is the placeholder's left edge, where the cursor is drawn
			// right-anchored so it ends just before the text; for left alignment the text is
			// pushed right by the cursor width to make room.
			int anchor = align | Graphics.TOP;
			int xPos;
			if (align == Graphics.LEFT) {
				updateX = x + labelWidth + 2 + 1 + font.stringWidth("|");
				xPos = updateX;
			} else if (align == Graphics.HCENTER) {
				updateX = x
						+ (width - labelWidth - suffixWidth - iconWidth)
						/ 2;
				int ftWidth = font.stringWidth(emptyInfo);
				xPos = updateX - ftWidth / 2;

				// For odd placeholder widths xPos moves one more pixel left.
				if (ftWidth % 2 != 0) {
					xPos--;
				}
			} else {
				updateX = x + width - suffixWidth - iconWidth;
				int ftWidth = font.stringWidth(emptyInfo);
				xPos = updateX - ftWidth;
			}
			int top = y + (height - fontHeight) / 2;
			graphics.drawString(emptyInfo, updateX, top, anchor);
			if (isFocus) {
				graphics.setColor(AppConfig.layout.getEditFtColor());
				graphics.drawString("|", xPos, top, Graphics.TOP | Graphics.RIGHT);
			}
			// Returning here means the buffer contents are never drawn while the placeholder
			// shows.
			return;
		}

		// Draw String
		if (buffer != null) {
			if (buffer.length() > 0) {
				// Every character but the last becomes '*'; the last stays readable only while
				// focused with cursorVisible false, so "abc" shows as "**c", otherwise "***".
				if (TextUtil.hasFlags(type, 2048)) {
					StringBuffer newBuffer = new StringBuffer();
					int num = buffer.length();
					for (int i = 0; i < num - 1; ++i) {
						newBuffer.append('*');
					}
					if (cursorVisible || !isFocus) {
						newBuffer.append('*');
						displayString = newBuffer.toString();
					} else {
						newBuffer.append(buffer.charAt(num - 1));
						displayString = newBuffer.toString();
					}
					// Drops leading characters until the rest fits, so the end of the text stays
					// visible; if not even the last character fits, the string is left whole.
					if (font.stringWidth(displayString) > txtWidth) {
						for (int i = 1, len = displayString.length(); i < len; ++i) {
							String t = displayString.substring(i, len);
							if (font.stringWidth(t) <= txtWidth) {
								displayString = t;
								break;
							}
						}
					}
				} else {
					displayString = buffer.toString();
					// Unmasked text is trimmed only when type has flag 134217728 or the field is
					// focused; otherwise it is drawn in full.
					if (TextUtil.hasFlags(type, 134217728) || isFocus) {
						if (font.stringWidth(displayString) > txtWidth) {
							for (int i = 1, len = displayString.length(); i < len; ++i) {
								String t = displayString.substring(i, len);

								if (font.stringWidth(t) <= txtWidth) {
									displayString = t;
									break;
								}
							}
						}
					}
				}
			} else {
				displayString = "";
			}
		}

		// draw Text
		int strWidth = font.stringWidth(displayString);
		int anchor = align | Graphics.TOP;

		if (align == Graphics.LEFT) {
			// 左对齐. 从左往右渲染
			updateX = x + labelWidth + 2 + 1;
			if (cursorVisble != 0 || isSelected) {
				// For left alignment the cursor and highlight end follow the text's right edge.
				leftPadding = updateX + strWidth;
			}
		} else if (align == Graphics.HCENTER) {
			updateX = x
					+ (width - labelWidth - suffixWidth - iconWidth)
					/ 2;
			if (cursorVisble != 0 || isSelected) {
				// For centring, leftPadding is the right edge of the centred text, rounded up for
				// odd widths: strWidth 31 gives updateX + 16.
				leftPadding = updateX + strWidth / 2;
				if (strWidth % 2 != 0) {
					leftPadding++;
				}
			}

		} else {
			// 右对齐，从右往左渲染.默认
			updateX = x + width - suffixWidth - iconWidth;
			if (cursorVisble != 0 || isSelected) {
				// For right alignment the text moves left by the cursor width so the cursor, drawn
				// left-anchored at leftPadding, fits right after it.
				updateX = updateX - font.stringWidth("|");
				leftPadding = updateX;
			}
		}

		int updateY = y + (height - fontHeight) / 2;
		if (isSelected) {
			graphics.setColor(AppConfig.layout.getTipBorderColor());
			// The highlight covers exactly strWidth pixels ending at leftPadding, then the text is
			// drawn over it in the tip background colour.
			graphics.fillRect(leftPadding - strWidth, updateY, strWidth, fontHeight);
			graphics.setColor(AppConfig.layout.getTipBgColor());
		}
		graphics.drawString(displayString, updateX, updateY, anchor);

		// draw cursor
		if (cursorVisble != 0) {
			graphics.setColor(AppConfig.layout.getEditFtColor());
			// The cursor goes at leftPadding, which the alignment branches set to the text's right
			// edge.
			graphics.drawString("|", leftPadding, updateY, Graphics.TOP
					| Graphics.LEFT);
		}
	}

	/**
	 * Paints a button into the given box: rounded fill, inner gradient, bottom line, the palette
	 * renderer, then image and caption centred.
	 */
	public static void drawItemBox(Graphics g, ThemeStyle style,
										 Button button, int posX, int posY, int w, int h) {
		// Nothing is drawn for a null or disabled button or a non-positive height.
		if (button == null || (h <= 0) || (!button.isEnabled())) {
			return;
		}
		int dimRectColor = 0;
		int edge = style.getBorderWidth();
		int bgColorA, bgColorB, bgFocusColorA, bgFocusColorB, ftColor, ftFocusColor, dimRectColorA, dimRectColorB;

		// Buttons that are not focusable take colours from their own palette; focusable ones take
		// them from the theme style, and only these set dimRectColor, which otherwise stays 0.
		if (!button.isFocusable()) {
			bgColorA = button.getPalette().getColors().getBgColor();
			bgColorB = button.getPalette().getColors().getBgEndColor();
			bgFocusColorA = button.getPalette().getColors().getPressedBgColor();
			bgFocusColorB = button.getPalette().getColors().getPressedBgEndColor();
			ftColor = button.getPalette().getTextColor();
			ftFocusColor = button.getPalette().getFocusTextColor();
			dimRectColorA = button.getPalette().getColors().getLineColor();
			dimRectColorB = button.getPalette().getColors().getPressedLineColor();
		} else {
			bgColorA = style.getButtonBgColor();
			bgColorB = style.getButtonIdleColor();
			bgFocusColorA = style.getButtonBgFocusColor();
			bgFocusColorB = style.getButtonBgFocusEndColor();
			ftColor = style.getButtonFtColor();
			ftFocusColor = style.getButtonFtFocusColor();
			dimRectColorA = style.getKeyboardBgColor();
			dimRectColorB = style.getKeyboardFtColor();
			dimRectColor = AppConfig.layout.getEditBoardFocusColor();

		}
		// press box
		if (button.isPressed()) {
			// Pressed and normal states differ only in colours; the gradient box is inset by half
			// the border width vertically and the line sits 2 pixels above the bottom.
			g.setColor(bgFocusColorA);
			g.fillRoundRect(posX + 1, posY + 1, w - 2, h - 2, edge, edge);
			drawGradientRoundBox(g, posX + 1, posY + edge / 2, w - 3, h - edge, true,
					bgFocusColorA, bgFocusColorB, style.getHintColor());
			// draw bottom-line
			int edge2 = edge / 2;
			g.setColor(dimRectColorB);
			g.drawLine(posX + edge2, posY + h - 2, posX + w - edge + 1, posY + h - 2);
		} else {
			g.setColor(bgColorA);
			g.fillRoundRect(posX + 1, posY + 1, w - 2, h - 2, edge, edge);
			drawGradientRoundBox(g, posX + 1, posY + edge / 2, w - 3, h - edge, true, bgColorA,
					bgColorB, style.getHintColor());
			// draw bottom-line
			int edge2 = edge / 2;
			g.setColor(dimRectColorA);
			g.drawLine(posX + edge2, posY + h - 2, posX + w - edge + 1, posY + h - 2);
		}

		// draw dim-rect
		if (button.isPressed()) {
			// This colour is the current one when the palette renderer paints, and the renderer is
			// also told whether the button is focused.
			g.setColor(bgFocusColorA);
		} else if (button.isFocused()) {
			g.setColor(dimRectColor);
		} else {
			g.setColor(bgColorA);
		}
		button.getPalette().getRenderer().paint(g, posX, posY, w, h,
				button.isFocused());
		// draw button
		// 画图片
		if (button.getImage() != null) {
			g.drawImage(button.getImage(), posX + w / 2, posY + h / 2,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		// 画文字
		if (button.getCaption() != null) {
			if (button.isPressed()) {
				g.setColor(ftFocusColor);
			} else {
				g.setColor(ftColor);
			}
			// The caption is centred horizontally and vertically using AppConfig.fontHeight;
			// pressed buttons use the focus text colour.
			g.drawString(button.getCaption(), posX + w / 2, posY
					+ (h - AppConfig.fontHeight) / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Fills a rounded box in baseColor, then draws rows starting at matchColor and fading toward
	 * baseColor upward from a split row at percent of the height, plus a slower fade downward from
	 * there to the bottom.
	 */
	private static void drawGradientRoundBox(Graphics g, int x, int y, int w, int h,
										 boolean flip, int baseColor, int matchColor, int percent) {
		g.setColor(baseColor);
		g.fillRoundRect(x, y, w, h, 5, 5);
		final int bgFocusColorAR = (matchColor >> 16) & 0xff;
		final int bgFocusColorAG = (matchColor >> 8) & 0xff;
		final int bgFocusColorAB = (matchColor) & 0xff;

		final int bgColorAR = (baseColor >> 16) & 0xff;
		final int bgColorAG = (baseColor >> 8) & 0xff;
		final int bgColorAB = (baseColor) & 0xff;

		int gradientHeight = h * percent / 100;
		// A zero split height would divide by zero below, so only the plain fill is kept.
		if (gradientHeight == 0) {
			return;
		}

		// Per-row steps are truncated: match red 255, base red 128 and a split of 10 give a step
		// of 12, so the highest row drawn is 255 - 9 * 12 = 147, not 128.
		final int bgColorChangeR = (bgFocusColorAR - bgColorAR) / gradientHeight;
		final int bgColorChangeG = (bgFocusColorAG - bgColorAG) / gradientHeight;
		final int bgColorChangeB = (bgFocusColorAB - bgColorAB) / gradientHeight;

		int curR, curG, curB;
		Point top = new Point(x, y + gradientHeight),
		    bottom = new Point(x + w, y + gradientHeight);
		curR = bgFocusColorAR;
		curG = bgFocusColorAG;
		curB = bgFocusColorAB;

		// Draw the normal gradient line
		for (int i = 0; i < gradientHeight; i++) {
			// Rows go from y + gradientHeight up to y + 1.
			g.setColor(curR, curG, curB);
			g.drawLine(top.x, top.y, bottom.x, bottom.y);
			top.y--;
			bottom.y--;
			curR -= bgColorChangeR;
			curG -= bgColorChangeG;
			curB -= bgColorChangeB;
		}

		// gradient on bottom
		top = new Point(x, y + gradientHeight);
		bottom = new Point(x + w, y + gradientHeight);
		curR = bgFocusColorAR;
		curG = bgFocusColorAG;
		curB = bgFocusColorAB;

		// The lower band's step is scaled by gradientHeight / bottomBand: with split 10 and h 30,
		// bottomBand is 20 and a step of 12 becomes 6 per row.
		int bottomBand = Math.max(gradientHeight, h - gradientHeight);
		for (int i = gradientHeight; i < h; ++i) {
			// Rows below start at y + gradientHeight + 1 and reach y + h.
			top.y++;
			bottom.y++;
			if (i > h - 1) {
				top.x++;
				bottom.x--;
			}
			curR -= bgColorChangeR * gradientHeight / bottomBand;
			curG -= bgColorChangeG * gradientHeight / bottomBand;
			curB -= bgColorChangeB * gradientHeight / bottomBand;

			g.setColor(curR, curG, curB);
			g.drawLine(top.x, top.y, bottom.x, bottom.y);
		}
	}

	/**
	 * Paints a scroll track in rectVal (x, y, width, height), an arrow at each end and a thumb
	 * whose start along the axis is offsetVal, an absolute coordinate.
	 */
	public static void drawScrollBar(Graphics g, ThemeStyle style,
			int rectVal[], int offsetVal, int scrollerLength, boolean horizontal,
			boolean isFocus) {
		// 画滚动条底纹
		g.setColor(style.getScrollerBorderColor());
		g.fillRect(rectVal[0], rectVal[1], rectVal[2], rectVal[3]);

		// 画滚动箭头
		int padding = style.getScrollerPadding();
		int gap = style.getScrollerGap();
		// Arrow size is half the cross extent minus both paddings: a 12-pixel-wide vertical bar
		// with padding 2 gives 4.
		int width = horizontal ? (rectVal[3] - (padding << 1)) / 2
				: (rectVal[2] - (padding << 1)) / 2;
		g.setColor(style.getScrollerTriangleColor());
		if (horizontal) {
			UiPainter.drawHorizontalArrow(g, true, rectVal[0] + gap, rectVal[1]
					+ rectVal[3] / 2, width);
			UiPainter.drawHorizontalArrow(g, false, rectVal[0] + rectVal[2] - gap, rectVal[1]
					+ rectVal[3] / 2, width);
		} else {
			drawVerticalArrow(g, true, rectVal[0] + rectVal[2] / 2, rectVal[1] + gap,
					width);
			drawVerticalArrow(g, false, rectVal[0] + rectVal[2] / 2, rectVal[1] + rectVal[3]
					- gap, width);
		}

		// The thumb is never shorter than the style's scroller width.
		int scrollerWidth = Math.max(scrollerLength, style.getScrollerWidth());
		int scrollerPosMid;
		// The thumb is inset one pixel on the cross axis; for a horizontal bar the coordinates are
		// swapped so offsetVal becomes x.
		int x = rectVal[0] + 1, // +1 for not clear border
		y = offsetVal, thumbWidth = rectVal[2] - 2, height = scrollerWidth;
		scrollerPosMid = y + height / 2;
		if (horizontal) {
			x = y;
			y = rectVal[1] + 1;
			thumbWidth = scrollerWidth;
			height = rectVal[3] - 2;
			scrollerPosMid = x + thumbWidth / 2;
		}
		// 太短装不下
		if ((thumbWidth == 0) || (height == 0)) {
			// Zero thickness or length leaves only the track and arrows.
			return;
		}

		// 进度条主体
		if (isFocus) {
			// Passing !horizontal makes the gradient run across the thumb's thickness rather than
			// along its length.
			fillGradientHalves(g, style.getScrollerBgPrimary(),
					style.getScrollerBgSecondary(), x, y, thumbWidth, height,
					!horizontal, style.getHintColor());
		} else {
			fillGradientHalves(g, style.getScrollerTbPrimary(),
					style.getScrollerTbSecondary(), x, y, thumbWidth, height,
					!horizontal, style.getHintColor());
		}

		// 边线
		if (isFocus) {
			g.setColor(style.getEditReadonlyColor());
		} else {
			g.setColor(style.getEditLabelColor());
		}

		// The edge line is on the thumb's bottom side when horizontal and on its right side when
		// vertical.
		if (horizontal) {
			g.drawLine(x, y + height - 1, x + thumbWidth, y + height - 1);
		} else {
			g.drawLine(x + thumbWidth - 1, y, x + thumbWidth - 1, y + height);
		}

		// 图标
		int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
		x1 = horizontal ? scrollerPosMid : (x + thumbWidth / 4);
		y1 = horizontal ? ((y + height / 4)) : scrollerPosMid;
		x2 = horizontal ? scrollerPosMid : (x1 + thumbWidth / 2);
		y2 = horizontal ? (y + height / 2) : scrollerPosMid;
		for (int i = -4; i < 4; i++) {
			// Eight grip lines alternate dark for even i and light for odd i around the thumb's
			// middle; on a vertical bar they span the middle half of the width, on a horizontal
			// bar from a quarter to half of the height.
			int val = (i % 2 == 0) ? 0x666666 : 0xcccccc;
			g.setColor(val);
			if (horizontal) {
				g.drawLine(x1 - i, y1, x2 - i, y2);
			} else {
				g.drawLine(x1, y1 - i, x2, y2 - i);
			}
		}
	}

	// 普通中间渐变
	public static void fillGradientBands(Graphics g, int x, int y, int w, int h,
										  boolean vertical, int colorA, int colorB, int percent) {
		// Blends colorA to colorB over the first percent of the rows, then colorB back toward
		// colorA over the rest, one horizontal line per row.
		final int ColorAR = (colorA >> 16) & 0xff;
		final int ColorAG = (colorA >> 8) & 0xff;
		final int ColorAB = (colorA) & 0xff;

		final int ColorBR = (colorB >> 16) & 0xff;
		final int ColorBG = (colorB >> 8) & 0xff;
		final int ColorBB = (colorB) & 0xff;

		// With percent 0 the first branch is never taken, so the zero split is never a divisor.
		int gradientHeight = h * percent / 100;

		for (int i = 0; i < h; ++i) {
			if (i < gradientHeight) {
				g.setColor(ColorAR + (ColorBR - ColorAR) * i / gradientHeight,
						ColorAG + (ColorBG - ColorAG) * i / gradientHeight, ColorAB
								+ (ColorBB - ColorAB) * i / gradientHeight);
			} else {
				// Dividing by the larger band means the return blend only goes part way to colorA
				// when the upper band is the larger; h 20 and percent 25 give split 5 and divisor
				// 15, so row 12 is B + (A - B) * 7 / 15.
				int divisor = Math.max(gradientHeight, h - gradientHeight);
				g.setColor(ColorBR + (ColorAR - ColorBR) * (i - gradientHeight)
						/ divisor, ColorBG + (ColorAG - ColorBG)
						* (i - gradientHeight) / divisor, ColorBB
						+ (ColorAB - ColorBB) * (i - gradientHeight) / divisor);
			}
			g.drawLine(x, y + i, x + w - 1, y + i);
		}
	}

	/**
	 * Sets the colour at pos out of length steps between the start and end channels, masking each
	 * channel to 8 bits.
	 */
	private static void setBlendedColor(Graphics g, int startR, int startG,
			int startB, int endR, int endG, int endB, int length, int pos) {
		int red = interpolateChannel(startR, endR, length, pos);
		int green = interpolateChannel(startG, endG, length, pos);
		int blue = interpolateChannel(startB, endB, length, pos);

		int finalColor = (red << 16) & 0xff0000 | (green << 8) & 0xff00 | (blue) & 0xff;
		g.setColor(finalColor);
	}

	private static int interpolateChannel(int startVal, int endVal, int count,
										  int index) {
		if (startVal == endVal) {
			return startVal;
		}

		// The step truncates toward the start value: start 200, end 100, count 10 and index 3 give
		// 30, so the result is 170.
		int step = Math.abs(startVal - endVal) * index / count;

		if (startVal > endVal) {
			return (startVal - step);
		}

		return (startVal + step);
	}

	/**
	 * Draws one line per row, or per column when bVertical, blending colorA toward colorB;
	 * position i only goes up to length - 1, so colorB itself is never reached: 4 rows from red 0
	 * to 200 give 0, 50, 100 and 150.
	 */
	public static void fillGradientRect(Graphics g, int colorA, int colorB,
										int x, int y, int w, int h, boolean bVertical) {
		final int ColorAR = (colorA >> 16) & 0xff;
		final int ColorAG = (colorA >> 8) & 0xff;
		final int ColorAB = (colorA) & 0xff;

		final int ColorBR = (colorB >> 16) & 0xff;
		final int ColorBG = (colorB >> 8) & 0xff;
		final int ColorBB = (colorB) & 0xff;

		int originColor = g.getColor();
		if (bVertical) {
			for (int i = 0; i < w; ++i) {
				setBlendedColor(g, ColorAR, ColorAG, ColorAB, ColorBR, ColorBG, ColorBB,
						w, i);
				g.drawLine(x + i, y, x + i, y + h);
			}
		} else {
			for (int i = 0; i < h; ++i) {
				setBlendedColor(g, ColorAR, ColorAG, ColorAB, ColorBR, ColorBG, ColorBB,
						h, i);
				g.drawLine(x, y + i, x + w, y + i);
			}
		}
		// Restores the caller's colour.
		g.setColor(originColor);
	}

	/**
	 * Splits the area at percent of its height, or of its width when bVertical: colorA to colorB
	 * in the first part, colorB back to colorA in the second, so colorB sits at the split; h 40
	 * and percent 30 give 12 rows then 28.
	 */
	private static void fillGradientHalves(Graphics g, int colorA, int colorB,
										   int x, int y, int w, int h, boolean bVertical, int percent) {
		if (bVertical) {
			int vertialHeight = w * percent / 100;
			fillGradientRect(g, colorA, colorB,  x, y, vertialHeight, h, bVertical);

			fillGradientRect(g, colorB, colorA, x + vertialHeight, y, w - vertialHeight, h,
					bVertical);
		} else {
			int horizontalHeight = h * percent / 100;
			fillGradientRect(g, colorA, colorB, x, y, w, horizontalHeight,
					bVertical);

			fillGradientRect(g, colorB, colorA, x, y + horizontalHeight, w, h
					- horizontalHeight, bVertical);
		}
	}

	/**
	 * Draws a filled triangle of width columns with its tip at (x, y); pointsLeft widens it to the
	 * right so it points left, otherwise it widens to the left.
	 */
	public final static void drawHorizontalArrow(Graphics g, boolean pointsLeft, int x, int y,
			int width) {
		int i, span;
		if (pointsLeft) {
			for (i = x; i < x + width; i++) {
				span = 2 * (i - x) + 1;
				g.drawLine(i, y - span / 2, i, y + span / 2);
			}
		} else {
			// Here span is negative and span / 2 truncates toward zero: i = x draws one pixel, i =
			// x - 1 gives span -3 and a 3-pixel line from y + 1 to y - 1.
			for (i = x; i > x - width; i--) {
				span = 2 * (i - x) - 1;
				g.drawLine(i, y - span / 2, i, y + span / 2);
			}
		}
	}

	// 画三角
	private static void drawVerticalArrow(Graphics g, boolean pointsUp, int x, int y, int width) {
		int i, span;
		// The same triangle on rows: tip at (x, y), widening downward when pointsUp and upward
		// otherwise.
		if (pointsUp) {
			for (i = y; i < y + width; i++) {
				span = 2 * (i - y) + 1;
				g.drawLine(x - span / 2, i, x + span / 2, i);
			}
		} else {
			for (i = y; i > y - width; i--) {
				span = 2 * (i - y) - 1;
				g.drawLine(x - span / 2, i, x + span / 2, i);
			}
		}
	}

	/**
	 * Fills a rectangle in the current colour with alpha transparent, where 0 draws nothing and
	 * 255 is opaque, using drawRGB with alpha processing.
	 */
	public static void fillTranslucentRect(Graphics g, int x, int y, int width,
			int height, int transparent) {
		if (transparent == 0)// 全透明,直接返回
		{
			return;
		}
		try {
			// The opaque case fills directly and outlines the same area.
			if (transparent == 255) // 全真色,直接填充
			{
				g.fillRect(x, y, width, height);
				g.drawRect(x, y, width - 1, height - 1);
				return;
			}
			// The current colour's RGB gets transparent as its alpha byte: colour 0x336699 with
			// 128 gives 0x80336699.
			int rgb = (g.getColor() & 0x00ffffff) | transparent << 24;
			if (rowBuffer == null || rowBuffer.length < width) {
				rowBuffer = new int[width];
			}
			for (int i = 0; i < width; i++) {
				rowBuffer[i] = rgb;
			}
			int origx = x;

			// A rectangle crossing the left edge is clipped: x -10 and width 50 draw 40 pixels
			// from x 0; one lying wholly left of 0 keeps a negative origx and draws no rows.
			if (x < 0 && (x + width) > 0) {
				width += x;
				origx = 0;
			}
			if (width < 0) {
				return;
			}
			for (int j = 0; j < height; j++) {
				int ybound = y + j;
				// Rows above 0 are skipped one at a time.
				if (origx >= 0 && ybound >= 0) {
					g.drawRGB(rowBuffer, 0, width, origx, ybound, width, 1, true);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Not instantiable; every member is static.
	 */
	private UiPainter() {
	}
}
