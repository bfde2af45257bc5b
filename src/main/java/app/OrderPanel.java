/*
 * Builds a scrollable form of input controls from parallel arrays of style flags, bounds and
 * texts, then lays it out again for one of two special modes: an order-entry layout (mode 100) and
 * a detail layout with grid tables (modes 102 and 103). populateItems creates the controls, and
 * updateItems later rewrites their contents in the same index order. Both end in layoutPrimary or
 * layoutSecondary, which reach controls by fixed positions such as 0, 1, 2, 4, 5 and 6. Key and
 * pointer input go to the inner ScrollPanel, and onCommand turns control events into requests,
 * saved settings or focus moves. Text fields are edited through the shared on-screen keypad:
 * activateItem opens it and scrolls the list so the field stays visible, and the scrollOffset
 * field records that scroll so later keypad commands can undo it.
 */
package app;

import javax.microedition.lcdui.Graphics;

import unnamed.ActionHandler;
import unnamed.Button;
import unnamed.CheckBoxItem;
import unnamed.RectListener;
import unnamed.DataModel;
import unnamed.ImageButton;
import unnamed.ItemLayout;
import unnamed.LabeledTextField;
import unnamed.ListCursor;
import unnamed.Component;
import unnamed.NumberSpinner;
import unnamed.OptionSelector;
import unnamed.Rect;
import unnamed.ScrollPanel;
import unnamed.ScrollText;
import unnamed.T9TextField;

/**
 * Serves as listener and action handler for each control that populateItems adds, so bound changes
 * lead to a repaint and control events arrive in onCommand.
 */
public final class OrderPanel extends GestureTracker implements RectListener, ActionHandler
{

	/**
	 * Height given to the two half-width controls at positions 7 and 8 in the order-entry layout.
	 */
	private static final int ITEM_SIZE = AppConfig.layout.getButtonHeight();
	/**
	 * Holds every control. Items are reached by position, so the order of entries in the style
	 * arrays decides which control each layout step and command handler gets.
	 */
	private ScrollPanel itemList = null;
	/* 自动刷新标志 */
	public boolean autoRefresh=true;

	/**
	 * Lower bound for each row height when stacking controls, and the row height given to updated
	 * grid tables.
	 */
	private static final int MIN_ROW_HEIGHT = AppConfig.layout.getTableLineHeight();

	/* 当前控件的纵坐标偏移值, 用于滚动小键盘 */
	private int scrollOffset=0;
	/* 显示状态 */
	private int mode = -1;

	/* 左边距与上下间距 */
	private int padding = 3, spacing = 5;

	/**
	 * The panel is always placed at the origin with the given size. The list starts one spacer
	 * height below the top and fills the content height minus that spacer.
	 */
	public OrderPanel(int x, int y, int width, int height)
	{
		super(0, 0, width, height);

		this.itemList = new ScrollPanel();

		this.itemList.setBounds(this.left, this.top + AppConfig.getSpaceHeight(), this.width(), AppConfig.getContentHeight(false)-AppConfig.getSpaceHeight());
	}

	/**
	 * Mode 100 selects the order-entry layout and account filling, and 102 or 103 selects the
	 * detail layout. A negative mode lets option changes reach the UI directly, and modes 38, 774
	 * and 39 decide whether the first text field is forced to system input.
	 */
	public final void setMode(int mode)
	{
		this.mode = mode;
	}
	public final boolean onKeyPressed(int keyCode)
	{
		return itemList.onKeyPressed(keyCode);
	}

	public final boolean onKeyReleased(int keyCode)
	{
		return itemList.onKeyReleased(keyCode);
	}
	public final void paint(Graphics g)
	{
		// Whether the current node is hidden selects which content height is used for the clip
		// test and for painting the list.
		boolean quote=HexinMidlet.GetUI().getCurrentNode().isHidden();

		// Skips all drawing, including the automatic keypad step below, when the content area lies
		// outside the clip.
		if(!Rect.intersectsClip(g, left, top, width(), AppConfig.getContentHeight(quote))) return;
		// 画背景
		g.setColor(AppConfig.layout.getDialogBgColor());
		// The fill extends past the panel height by the title bar height.
		g.fillRect(left, top, width(), height()+AppConfig.getTitleBarHeight());

		if(isDetailMode())
		{
			// The stroke style is saved and restored around the grid lines, so later drawing keeps
			// the caller's style.
			int lastStrokeStyle = g.getStrokeStyle();
			g.setStrokeStyle(Graphics.SOLID);

			// Row geometry assumes every row is as tall as item 0 plus the spacing. The first
			// divider column sits just after the width of the code label.
			int space=padding,sTop=AppConfig.getSpaceHeight(), listTop=bounds.getWidth(),itemHeight=(itemList.getItem(0).getHeight());
			space+=g.getFont().stringWidth("代码 ");
			g.setColor(0x232323);
			// One vertical divider runs the full height after the label column, and three shorter
			// ones near the horizontal middle separate columns in the first and third rows.
			g.drawLine(space, sTop, space, bounds.getBottom());
			g.drawLine((bounds.getLeft()+bounds.getWidth())/2, sTop+itemHeight*2+2*spacing, (bounds.getLeft()+bounds.getWidth())/2, sTop+itemHeight*3+3*spacing);
			g.drawLine((bounds.getLeft()+bounds.getWidth())/2+space, sTop, (bounds.getLeft()+bounds.getWidth())/2+space, sTop+itemHeight+spacing);
			g.drawLine((bounds.getLeft()+bounds.getWidth())/2+space, sTop+itemHeight*2+2*spacing, (bounds.getLeft()+bounds.getWidth())/2+space, sTop+itemHeight*3+3*spacing);
			// 画列表行分割线, 列表中间一行用浅色
			{
				// Five dividers are always drawn, plus one per column of the grid at position 6
				// when it is a ListCursor; each divider moves down a full row.
				int maxCount=5,count=0;
				Component gridItem;
				if((gridItem=itemList.getItem(6)) instanceof ListCursor)
				{
					count=((ListCursor)gridItem).getModel().getColumnCount();
					maxCount+=count;
				}
				for(int i=1;i<=maxCount;i++)
				{
					sTop+=itemHeight+spacing;
					// The divider at maxCount - count/2 is drawn lighter. With a 4-column grid,
					// maxCount is 9 and the light line is the seventh.
					if(i==maxCount-count/2)
					{
						g.setColor(0x999999);
					}
					else g.setColor(0x232323);
					g.drawLine(0, sTop, listTop, sTop);
				}
			}
			g.setStrokeStyle(lastStrokeStyle);
		}

		// The list is painted after the grid lines, so its controls draw over them.
		itemList.paintComponent(g, HexinMidlet.GetUI(), AppConfig.layout, left, top+AppConfig.getSpaceHeight(), width(), AppConfig.getContentHeight(quote)-AppConfig.getSpaceHeight(), true);

		// 标题
		BaseScreen.drawTitle(g, HexinMidlet.GetUI().pageTitle);

		// While autoRefresh holds, each paint opens the keypad for a selected text field, so the
		// keypad appears without a tap. Pointer presses on a field and keypad commands 4 and 5
		// switch this off.
		if(autoRefresh)
		{
			if(!HexinMidlet.GetUI().overlayActive)
			{
				Component item;
				// A selected text field with no overlay shown is activated, and the repaint then
				// shows the keypad.
				if((item=itemList.getItem(itemList.getSelectedIndex())) instanceof T9TextField)
				{
					activateItem((T9TextField)item);
					HexinMidlet.GetUI().repaint();
				}
			}
			else
			{
				CalcScreen keypad;
				// When the overlay is already up, the keypad is pointed back at this panel so its
				// commands reach onCommand.
				if((keypad=HexinMidlet.GetUI().keyboard)!=null) keypad.setActionHandler(this);
			}
		}
	}

	public final void onGesture(int gesture)
	{
		super.onGesture(gesture);
	}

	/**
	 * Drag points are shifted into list coordinates before being forwarded. The return is true for
	 * every point.
	 */
	public final boolean recordGesture(int x, int y)
	{
		// 转换为列表内坐标
		x = x - this.itemList.getX();
		y = y - this.itemList.getY();
		this.itemList.onPointerDragged(x, y);

		return true;
	}

	public final boolean onPointerPressed(int x, int y)
	{
		// Presses outside the list return false.
		if (this.itemList.contains(x, y))
		{
			// 转换为列表内坐标
			x = x - this.itemList.getX();
			y = y - this.itemList.getY();
			this.itemList.onPointerPressed(x, y);
			Component selected;
			// A press inside the selected text field turns autoRefresh off, so the keypad then
			// opens on release instead of on the next paint.
			if((selected=itemList.getItem(itemList.getSelectedIndex())) instanceof T9TextField)
			{
				T9TextField field;
				if((field=(T9TextField)selected).containsPoint(x, y))
				{
					autoRefresh=false;
				}
			}

			return true;
		}

		return false;
	}

	public final boolean onPointerReleased(int x, int y)
	{
		if (this.itemList.contains(x, y))
		{
			x = x - this.itemList.getX();
			y = y - this.itemList.getY();
			this.itemList.onPointerReleased(x, y);

			Component selected;
			T9TextField field;
			// A release inside the selected text field opens the keypad for it.
			if((selected = itemList.getItem(itemList.getSelectedIndex())) instanceof T9TextField
					&& (field=(T9TextField)selected).containsPoint(x, y))
				activateItem(field);

			return true;
		}

		return false;
	}

	private void activateItem(T9TextField field)
	{
		CalcScreen keypad;
		// Does nothing when there is no keypad.
		if((keypad=HexinMidlet.GetUI().keyboard)==null) return;

		// Fields in input mode 4 fire the keypad's action soft key instead of opening the keypad
		// form.
		if(field.getInputMode()==4)
		{
			keypad.fireActionSoftKey();
			return;
		}
		keypad.openForm(field, this);
		// bottom is the field's bottom edge in panel coordinates: the list top plus the field's
		// bottom within the list.
		int top=itemList.getBounds().getTop(),bottom=top+field.getBounds().getBottom();
		// 小键盘遮住当前控件时向上滚动列表
		Rect display=keypad.getDisplayRect();
		// overlap is the space between the field and the keypad top, less keyboardDiff; a negative
		// value means the field is covered. Example: keypad top 200, keyboardDiff 10 and field
		// bottom 230 give -40, so the list scrolls 40 further, bottom becomes 190 and scrollOffset
		// grows by 40.
		int overlap=display.getTop()-AppConfig.keyboardDiff-bottom;
		if(overlap<0)
		{
			overlap=-overlap;
			itemList.setScrollOffset(itemList.getScrollOffset()+overlap);
			bottom-=overlap;
			// scrollOffset sums each such scroll, so commands 4, 5 and 14 can reset the list to
			// offset 0.
			this.scrollOffset+=overlap;
		}

		// The keypad spans the full display width, from the field's possibly raised bottom edge
		// down to the bottom of its display area.
		keypad.setBounds(0, bottom, display.getWidth(), display.getBottom()-bottom);
	}
	/**
	 * Reads a hex column count line and a hex row count line, then for each cell a text ended by a
	 * newline and a hex colour ended by a tab. Cells fill column by column. Missing or
	 * out-of-range sizes give the placeholder model of four empty white cells.
	 */
	private DataModel parseGrid(String source)
	{
		final String LF = "\n";
		final String TAB = "\t";
		final String nullStr = "null";
		final String emptyStr = " ";
		// 表格数据: 两个十六进制尺寸, 然后每格一个文字和一个颜色
		int rowCount = 0, columnCount = 0, itemColor = 0;
		String[][] items = new String[][]{{"", "", "", ""}};
		int[][] colors = new int[][]{{0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF}};
		DataModel empty=new DataModel(items,colors,null);
		// Null or text of at most two characters cannot hold both size lines, so the placeholder
		// is returned.
		if(source==null||source.length() <= 2) return empty;

		int pos = 0, nextPos, size, count = 0, row = 0, column = 0;
		// The loop body runs at most once, because every path through it returns or breaks.
		for(;;)
		{
			// A size line that fails to parse leaves that count at 0, which the range check then
			// rejects.
			if ((nextPos = source.indexOf(LF, pos)) <= 0)
			{
				break;
			}
			else
			{
				String s = source.substring(pos, nextPos).trim();

				try {
					columnCount = Integer.parseInt(s, 16);
				}
				catch (Exception ignore) {
				}
				pos = nextPos + 1;
			}

			if ((nextPos = source.indexOf(LF, pos)) <= 0)
			{
				break;
			}
			else
			{
				String s = source.substring(pos, nextPos).trim();

				try {
					rowCount = Integer.parseInt(s, 16);
				}
				catch (Exception ignore) {
				}
				pos = nextPos + 1;
			}

			// Both sizes must be in 1..50, so size is at most 2500 cells.
			if(rowCount <= 0 || columnCount <= 0 || rowCount > 50 || columnCount > 50) return empty;

			size = rowCount * columnCount;

			// Both arrays are indexed [column][row].
			items = new String[columnCount][rowCount];
			colors = new int[columnCount][rowCount];

			while (count < size)
			{
				// 对于空白内容使用空格代替
				nextPos = source.indexOf(LF, pos);

				String s;
				// If no newline remains, the cell text stays null and pos does not move, so the
				// colour step below reads from the same position.
				if (nextPos > 0 && (s = source.substring(pos, nextPos).trim()) != null)
				{
					// A cell text of "null" becomes a single space.
					if (nullStr.equals(s)) s = emptyStr;
					items[column][row] = s;
					pos = nextPos + 1;
				}

				nextPos = source.indexOf(TAB, pos);

				// A colour that fails to parse leaves the cell colour at 0, but pos still moves
				// past the tab.
				if (nextPos > 0)
				{
					s = source.substring(pos, nextPos).trim();

					try
					{
						// The parsed colour has its low and high bytes swapped, so 0x112233 is
						// stored as 0x332211.
						itemColor = Integer.parseInt(s, 16);
						// 交换红蓝分量
						colors[column][row] = ((0xff & itemColor) << 16) | (0xff00 & itemColor) | ((0xff0000 & itemColor) >> 16);
					}
					catch (Exception ignore) {}
					pos = nextPos + 1;
				}

				count++;
				// Column-major order: with 3 rows, cell count 4 goes to row 1, column 1.
				row = count % rowCount;
				column = count / rowCount;
			}

			return new DataModel(items, colors, null);
		}
		return empty;
	}


	/**
	 * Builds one control per entry from the top nibble of its style word and stacks the controls
	 * top to bottom. texts and styles may be changed in place: newlines are trimmed and bit 0x400
	 * is added. Entries of type 0x80000000, 0x30000000 or 0x60000000 make no control.
	 */
	final void populateItems(byte itemCount, byte focusIndex, int[] styles, char[][] rects, String[] texts) {
		boolean quote=HexinMidlet.GetUI().getCurrentNode().isHidden();

		Component item;
		// With itemCount 0, only this invalidate happens.
		itemList.invalidate();
		if (itemCount > 0)
		{
			final int type;
			{
				// A current node order of 24 or 303 marks every text field with style bit 0x400.
				int tmpType = 0;
				BaseScreen ui;
				CatalogItem node=null;
				if ((ui = HexinMidlet.GetUI()) != null && (node = ui.getCurrentNode()) != null)
				{
					switch (node.order)
					{
						case 24:
						case 303:
							tmpType = 1;
							break;
					}
				}
				type = tmpType;
			}

			synchronized (itemList)
			{
				// row starts at spacing, and each entry adds the previous row height plus spacing.
				// The first control therefore sits at 2*spacing (10 with the default 5), and an
				// entry without a control still adds one spacing.
				int j, row, col = padding, rowHeight = 0, width = bounds.getWidth()-2*col;
				// 仅对第一个输入框强制使用系统输入
				boolean firstEditor = true;
				for(j = 0, row = spacing; j < itemCount; j++)
				{
					item = null;
					col = padding;
					row += rowHeight + spacing;
					width = bounds.getWidth() - 2 * padding;
					int flags;
					{
						flags = styles[j];
						// 高四位为控件类型
						switch (flags & 0xF0000000)
						{
							case 0x80000000:
								item = null;
								break;

							case 0xB0000000:
							{
								// Button captions use only the text up to the first newline.
								ImageButton imageButton = new ImageButton(new Rect(rects[j][0], rects[j][1], rects[j][2], rects[j][3]), 14);
								imageButton.setCaption(TextUtil.splitString(texts[j], String.valueOf('\n'))[0]);
								item = imageButton;
								break;
							}

							case 0x40000000:
							{
								Button button = new Button(new Rect(rects[j][0], rects[j][1], rects[j][2], rects[j][3]), 14);
								button.setCaption(TextUtil.splitString(texts[j], String.valueOf('\n'))[0]);
								item = button;
								break;
							}

							case 0x70000000:
							{
								ListCursor listCursor = new ListCursor(new Rect(rects[j][0], rects[j][1], rects[j][2], rects[j][3]), "");
								item = listCursor;
								// Grid controls get their model from parseGrid and cannot be
								// selected.
								listCursor.setModel(this.parseGrid(texts[j]));
								item.setSelectable(false);
								break;
							}

							case 0:
							{
								if(texts[j] != null)
								{
									// One leading and one trailing newline are removed from plain
									// text, and the trimmed text is also written back to texts[j].
									if(texts[j].startsWith("\n")) texts[j]=texts[j].substring(1);
									if(texts[j].endsWith("\n")) texts[j]=texts[j].substring(0, texts[j].length()-1);
								}
								ScrollText text=new ScrollText(texts[j]);
								item=text;
								text.setSelectable(false);
								break;
							}

							case 0x50000000:
							{
								CheckBoxItem checkBox = new CheckBoxItem();
								checkBox.setText(texts[j]);
								int kind;
								// Mask 0xFFE picks which saved setting the checkbox mirrors: kind
								// 2 mirrors saveAccount, and kind 4 mirrors saveTxPwd.
								if((kind=flags&0xFFE)==2)
									checkBox.setChecked(AppConfig.saveAccount);
								else if(kind==4)
									checkBox.setChecked(AppConfig.saveTxPwd);

								item = checkBox;
								break;
							}

							case 0x10000000:
							{
								OptionSelector selector = new OptionSelector();
								selector.setText(texts[j]);
								// The low byte of the style word is the initial selection.
								selector.setSelectedIndex(flags&0xff);
								item = selector;
								break;
							}

							case 0x20000000:
							{
								T9TextField view;
								// Bit 0x1000 makes a NumberSpinner whose start value comes from
								// bits 16-19.
								if((flags&0x1000)==0x1000)
								{
									NumberSpinner spinner=new NumberSpinner();
									spinner.setValue((flags&0xf0000)>>16);
									view=spinner;
								}
								else view = new T9TextField();

								view.setText(texts[j]);
								view.setAutoCommit(BaseScreen.hasFlags(flags, 0x0800));
								view.setSelectable(BaseScreen.hasFlags(flags, 0x08000000));
								// The low byte is the maximum length. Input mode 1 is the default,
								// and the branches below may override it.
								view.setMaxLength(flags & 0xff);
								view.setInputMode(1);
								// Checked in priority order: 0x8000 gives input mode 4 with the
								// touch hint and empty pending, 0x200 allows decimals without auto
								// case, 0x100 turns auto case off, and otherwise auto case is on.
								if((flags&0x8000)==0x8000)
								{
									view.setInputMode(4);

									view.setAutoCase(false);
									view.setHint(AppConfig.userNoticeTouch);
									view.setEmptyPending(true);
								}
								else if((flags&0x200)==0x200)
								{
									view.allowDecimal(true);
									view.setAutoCase(false);
									view.setEmptyPending(view.isAutoCase());
								}
								else if((flags&0x100)==0x100)
								{
									view.setAutoCase(false);
									view.setEmptyPending(view.isAutoCase());
								}
								else
								{
									view.setAutoCase(true);
									view.setEmptyPending(view.isAutoCase());
								}

								if (AppConfig.systemInput && firstEditor && (mode == 38 || mode == 774 || mode == 39))
								{
									firstEditor = false;
									view.setInputMode(4);

									view.setAutoCase(false);
									view.setHint(AppConfig.userNoticeTouch);
									view.setEmptyPending(true);
								}
								item = view;
								// Writes 0x400 back into the caller's styles array as well as into
								// the flags the control keeps.
								if(type == 1)
									flags = styles[j] |= 0x400;
								break;
							}

							case 0x30000000:
								item = null;
								break;

							case 0x60000000:
								item = null;
								break;

							default:
								break;
						}
					}

					if (item != null)
					{
						// Each row is as tall as the control's preferred height at full width, but
						// never less than MIN_ROW_HEIGHT.
						item.setBounds(col, row, width, rowHeight=Math.max(item.getPrefContentSize(AppConfig.layout, width, AppConfig.getContentHeight(quote))[1], MIN_ROW_HEIGHT));
						// The full style word is kept as the control's index, and onCommand later
						// reads bits of it back through getIndex.
						item.setIndex(flags);
						item.setListener(this);
						item.setActionHandler(this);
						itemList.addItem(item);
					}
					else rowHeight=0;
				}
				// The mode layouts run inside the same lock, after all rows exist, because they
				// address controls by position.
				if(isSubmitMode()) {
					layoutPrimary();
				}
				else if(isDetailMode()) {
					layoutSecondary();
				}

				itemList.setFocusedIndex(focusIndex);
			}
		}
	}

	/* 更新模式: 更新列表控件的内容 */
	final void updateItems(byte itemCount, byte focusIndex, int[] flags, String[] values, boolean[] changed) {
		// Rewrites the contents of existing controls in place and assumes entry j still matches
		// item j. Entries not marked changed only get their bounds and style index refreshed.
		boolean quote=HexinMidlet.GetUI().getCurrentNode().isHidden();

		Component item;

		// Nothing happens until populateItems has added controls.
		if (itemCount > 0 && this.itemList.getItemCount() > 0)
		{
			synchronized (itemList)
			{
				int j, row, col = padding, rowHeight = 0, width = bounds.getWidth()-2*col;
				for(j = 0, row = spacing; j < itemCount; j++)
				{
					col = padding;
					row += rowHeight + spacing;
					width = bounds.getWidth() - 2*padding;
					item= itemList.getItem(j);
					boolean applyFlags = true;
					if(changed != null && changed[j])
					{
						switch(flags[j]&0xF0000000)
						{
							// These types have no control, so their row collapses to height 0 just
							// as in populateItems.
							case 0x80000000:
								item = null;
								break;
							case 0xB0000000:
								if((item instanceof ImageButton))
								{
									ImageButton button=(ImageButton)item;
									button.setCaption(TextUtil.splitString(values[j], String.valueOf('\n'))[0]);
								}
								break;
							case 0:
								if(item instanceof ScrollText)
								{
									if(values[j]!=null)
									{
										if(values[j].startsWith("\n")) values[j]=values[j].substring(1);
										if(values[j].endsWith("\n")) values[j]=values[j].substring(0, values[j].length()-1);
									}
									((ScrollText)item).setText(values[j]);
								}
								break;
							case 0x10000000:
								if((item instanceof OptionSelector))
								{
									OptionSelector list = (OptionSelector)item;
									list.setText(values[j]);
									list.setSelectedIndex(flags[j]&0xff);
								}
								break;
							case 0x20000000:
								if(item instanceof T9TextField)
								{
									((T9TextField)item).setText(values[j]);
									applyFlags = false;
								}
								break;
							case 0x30000000:
								item = null;
								break;
							case 0x40000000:
								if(item instanceof Button) ((ImageButton)item).setCaption(TextUtil.splitString(values[j], String.valueOf('\n'))[0]);
								break;
							case 0x50000000:
								if(item instanceof CheckBoxItem) ((CheckBoxItem)item).setText(values[j]);
								break;
							case 0x60000000:
								item = null;
								break;
							case 0x70000000:
								if(item instanceof ListCursor)
								{
									ListCursor listCursor=(ListCursor)item;
									listCursor.setModel(this.parseGrid(values[j]));
									// Updated grids get a fixed row height, padding 4, span 1 and
									// scrolling, and are marked unchanged.
									listCursor.setRowHeight(MIN_ROW_HEIGHT);
									listCursor.setPadding(4);
									listCursor.setSpan(1);
									listCursor.setScrollable(true);
									listCursor.setChanged(false);
								}
								break;

							default:
								break;
						}
					}

					if (item != null)
					{
						item.setBounds(col, row, width, rowHeight=Math.max(item.getPrefContentSize(AppConfig.layout, width, AppConfig.getContentHeight(quote))[1], MIN_ROW_HEIGHT));
						if(applyFlags) item.setIndex(flags[j]);
					}
					else rowHeight=0;
				}

				// In order-entry mode, items 2 and 4 are refilled from the cache keyed by the
				// selections at positions 0 and 1. If there is no cached entry, both fields are
				// set to empty text.
				if(isSubmitMode())
				{
					// 按所选账户填入已保存的用户名和密码
					String key=null,subKey=null,userId="",password="";
					Component accountItem;
					if((accountItem=getItem(0))!=null&&accountItem instanceof OptionSelector) key=((OptionSelector)accountItem).getCurrent();
					if((accountItem=getItem(1))!=null&&accountItem instanceof OptionSelector) subKey=((OptionSelector)accountItem).getCurrent();
					UserAccount userInfo=null;

					if((userInfo=UserInfoCache.getInstance().find(key, subKey)) != null)
					{
						userId = userInfo.userId;
						password = userInfo.password;
					}
					accountItem=getItem(2);
					if (accountItem != null && accountItem instanceof T9TextField) ((T9TextField)accountItem).setInputText(userId);
					accountItem=getItem(4);
					if (accountItem != null && accountItem instanceof T9TextField) ((T9TextField)accountItem).setInputText(password);
				}

				if(isSubmitMode()) {
					layoutPrimary();
				}
				else if(isDetailMode()) {
					layoutSecondary();
				}

				itemList.invalidate();
				itemList.setFocusedIndex(focusIndex);
			}
		}
	}

	/* 委托模式 */
	private boolean isSubmitMode() {
		if(mode == 100) return true;
		return false;
	}
	/* 明细模式 */
	private boolean isDetailMode() {
		if(mode == 102 || mode == 103) return true;
		return false;
	}
	/**
	 * Items 0-4 keep their stacked rows, items 5 and 6 share one row, items 7 and 8 share the
	 * next, and item 9 moves up to close the gaps.
	 */
	private void layoutPrimary() {
		int count,wWidth=0;
		count=itemList.getItemCount();
		itemList.setLayout(new ItemLayout());
		Component item;
		Rect rect;
		int sum=0;
		for (int i = 0; i < count; i++) {
			if (i < 5) continue;
			if (i == 5) {
				item = itemList.getItem(i);
				// Item 5 shrinks to its preferred width plus the scroller width, and wWidth is
				// reused to offset item 6.
				wWidth=item.getPrefContentSize(AppConfig.layout, item.getWidth(), item.getHeight())[0]+AppConfig.layout.getScrollerWidth();
				item.bounds.setWidth(wWidth+spacing);
			}
			else if (i == 6) {
				// 与上一控件同行
				item = itemList.getItem(i);
				rect=item.bounds;
				// Item 6 moves right of item 5 and up by its own height plus spacing, which lands
				// it on item 5's row when the rows are equally tall. sum records that lift.
				item.bounds.setWidth(rect.getWidth()-wWidth-spacing);
				item.bounds.setLeft(wWidth+spacing+rect.getLeft());
				item.bounds.setTop(rect.getTop()-rect.getHeight()-spacing);
				sum = rect.getHeight() + spacing;
			}
			else if (i == 7) {
				item = itemList.getItem(i);
				rect=item.bounds;
				// Item 7 takes half its width, rises by sum and gets ITEM_SIZE height.
				item.bounds.setWidth(item.bounds.getWidth()/2);
				item.bounds.setTop(rect.getTop()-sum);
				item.bounds.setHeight(ITEM_SIZE);
			}
			else if (i == 8) {
				// 保持与上一控件同行
				item = itemList.getItem(i);
				rect = item.bounds;
				// rect is the item's own bounds, so halving the width and then adding it to the
				// left edge puts the item in the right half. Example: left 3 and width 200 become
				// width 100 and left 103.
				item.bounds.setWidth(rect.getWidth()/2);
				item.bounds.setLeft(rect.getWidth()+rect.getLeft());
				item.bounds.setTop(rect.getTop()-rect.getHeight()-sum-spacing);
				item.bounds.setHeight(ITEM_SIZE);
				// sum becomes the lift for item 9, based on item 8's height before ITEM_SIZE was
				// applied.
				sum = rect.getHeight() + spacing;
			}
			else if (i == 9) {
				item = itemList.getItem(i);
				rect = item.bounds;
				item.setVerticalAlignment(32);
				item.bounds.setTop(rect.getTop() - sum);
			}
		}
		itemList.invalidate();
	}

	/**
	 * Items 0 and 1 share the top row, items 2 to 5 stack below them, and item 6, the grid, fills
	 * the rest of the content height. Item 4 is wrapped in a LabeledTextField.
	 */
	private void layoutSecondary()
	{
		boolean quote=HexinMidlet.GetUI().getCurrentNode().isHidden();

		int count,y=0,sum=0;
		// spacing is set to 1 here and stays 1 for later layouts and for the grid lines drawn in
		// paint.
		spacing = 1;
		count=itemList.getItemCount();
		itemList.setLayout(new ItemLayout());
		y=spacing;
		Component item;
		Rect rect;
		for(int i = 0; i < count; i++)
		{
			if(i == 0)
			{
				item = itemList.getItem(i);
				item.bounds.setWidth(item.bounds.getWidth()/2);
				item.bounds.setTop(y);
				// sum keeps item 0's height as the row height used later to count how many grid
				// columns fit.
				sum=item.bounds.getHeight();
			}
			else if(i == 1)
			{
				item = itemList.getItem(i);
				rect = item.bounds;
				item.bounds.setWidth(rect.getWidth()/2);
				item.bounds.setLeft(rect.getWidth()+rect.getLeft());
				item.bounds.setTop(y);
				item.setSelectable(false);
				// y is set, not advanced, to the second row's top.
				y = rect.getHeight()+spacing;
			}
			else if(i == 2)
			{
				item=itemList.getItem(i);
				item.setAlignment(Graphics.HCENTER);
				rect=item.bounds;
				rect.setTop(y);
				y+= rect.getHeight()+spacing;
			}
			else if(i == 3)
			{
				item=itemList.getItem(i);
				rect=item.bounds;
				rect.setTop(y);
				item.setSelectable(false);
				y+= rect.getHeight()+spacing;
			}
			else if(i == 4)
			{
				item=itemList.getItem(i);
				rect=item.bounds;
				rect.setTop(y);
				y+= rect.getHeight()+spacing;
				// The instanceof check makes the wrap happen only once, even when layout runs
				// again after updateItems.
				if((item instanceof T9TextField) && !(item instanceof LabeledTextField))
				{
					LabeledTextField labeledField=new LabeledTextField((T9TextField)item);
					labeledField.setListener(this);
					labeledField.setActionHandler(this);
					itemList.setItem(labeledField, i);
				}
			}
			else if(i == 5)
			{
				item=itemList.getItem(i);
				item.setAlignment(Graphics.HCENTER);
				rect=item.bounds;
				rect.setTop(y);
				y+= rect.getHeight()+spacing;
			}
			else if(i == 6)
			{
				item=itemList.getItem(i);
				rect=item.bounds;
				rect.setTop(y);
				// The grid takes whatever content height remains below y, minus the spacer.
				rect.setHeight(AppConfig.getContentHeight(quote)-y-AppConfig.getSpaceHeight());

				if(item instanceof ListCursor)
				{
					ListCursor listCursor=(ListCursor)item;
					{
						// 只保留能显示下的中间偶数列
						DataModel source=listCursor.getModel();
						int height=rect.getHeight();
						DataModel model=source;
						if(source!=null&&source.getColumnCount() > 0)
						{
							final int columnCount=source.getColumnCount();
							final int rowCount=source.getRowCount();
							// visible is made even, and the middle columns are kept. Example:
							// height 120 and sum 20 give 6; with 10 columns, columns 2 through 7
							// are kept.
							int visible=height/sum;
							if(visible % 2 != 0) visible--;
							// If no column fits, or the grid has fewer columns than would fit, an
							// empty model replaces it.
							if(visible > 0 && columnCount >= visible)
							{
								String[][] items=new String[visible][source.getRowCount()];
								int[][] colors=new int[visible][source.getRowCount()];
								int r,row,col;
								for(row=0,col=0;col<columnCount;col++)
								{
									if(col>=columnCount/2-visible/2&&col<columnCount/2+visible/2)
									{
										for(r=0;r<rowCount;r++)
										{
											// Cells are read by (row, column) and stored as [kept
											// column][row].
											items[row][r]=source.getValue(r,col).toString();
											colors[row][r]=source.getColor(r,col);
										}
										row++;
									}
								}
								model = new DataModel(items, colors, null);
							}
							else
							{
								model = new DataModel();
							}
						}
						listCursor.setModel(model);
					}
				}
				// Item 6 is made selectable and is wired again as listener and handler.
				item.setSelectable(true);
				item.setListener(this);
				item.setActionHandler(this);

				y+= rect.getHeight()+spacing;
			}
		}

		itemList.invalidate();
	}

	/**
	 * Returns true only in the branches that consume the event; all other commands fall through to
	 * false.
	 */
	public final boolean onCommand(Component source, int command)
	{
		T9TextField field;

		switch (command) {
			case 16:
				// Command 16 from the labeled field in detail mode scrolls to item 5 and copies
				// the label into it.
				if(isDetailMode() && source instanceof LabeledTextField)
				{
					Component item;
					if((item=itemList.getItem(5))!=null)
					{
						itemList.scrollToItem(5);
						if(item instanceof T9TextField)
						{
							((T9TextField)item).setInputText(((LabeledTextField)source).getLabel());
							requestRepaint();
						}
					}
				}
				break;
			case 26:
				// Command 26 opens the keypad for the field.
				if(source instanceof T9TextField)
				{
					T9TextField textField;
					if((textField=(T9TextField)source) instanceof T9TextField) activateItem(textField);
				}
				break;
			case 1:
				if(source instanceof T9TextField)
				{
					// For notify mode 2 with equal content width and height, the repaint is
					// serviced first. A request for the current page, with flag 0x40000, is then
					// sent with the selected position.
					if((field=(T9TextField) source).getNotifyMode()==2 && field.getContentWidth() == field.getContentHeight())
					{
						HexinMidlet.GetUI().repaint();
						HexinMidlet.GetUI().serviceRepaints();
						BaseScreen ui;
						int page;
						ui=HexinMidlet.GetUI();
						page = 0x40000|HexinMidlet.GetUI().getCurrentPage();
						ui.sendRequestId(page, itemList.getSelectedIndex());
					}
					return true;
				}
				break;
			case 23:
				if(source instanceof CheckBoxItem)
				{
					CheckBoxItem checkBoxItem=(CheckBoxItem)source;
					boolean checked=checkBoxItem.isChecked();
					int kind;
					// Mirrors the checkbox into the saved settings, using the same 0xFFE kinds as
					// populateItems.
					if((kind=checkBoxItem.getIndex()&0xFFE)==2)
						AppConfig.saveAccount=checked;
					else if(kind==4)
						AppConfig.saveTxPwd=checked;
					return true;
				}
				break;
			case 2:
				if(source instanceof T9TextField) {
					T9TextField textField;
					String text;
					// In notify mode 1, a field holding non-blank text starts the control timer
					// for the selected position.
					if((textField=(T9TextField)source).getNotifyMode()==1) {
						if((text=textField.getLabel().trim())!=null&&text.length()>0)
							HexinMidlet.SetCtrlTimer(itemList.getSelectedIndex());
					}
					return true;
				}
				break;
			case 3:
				if(source instanceof OptionSelector)
				{
					OptionSelector selector=(OptionSelector)source;
					// A selector with style bit 0x100 sends a page request on each change.
					if(BaseScreen.hasFlags(selector.getIndex(), 0x100))
					{
						BaseScreen ui=HexinMidlet.GetUI();
						int page=0x40000|HexinMidlet.GetUI().getCurrentPage();
						ui.sendRequestId(page, itemList.getSelectedIndex());
					}
					if(mode < 0) HexinMidlet.GetUI().onOptionChanged(selector.getSelectedIndex());
					return true;
				}
				break;
			case 4:
				if(source instanceof CalcScreen)
				{
					// Command 4 from the keypad undoes any scroll made by activateItem and stops
					// automatic keypad opening.
					if(this.scrollOffset>0)
					{
						itemList.setScrollOffset(0);
						this.scrollOffset = 0;
					}
					autoRefresh=false;
					return true;
				}
				break;
			case 5:
				if(source instanceof CalcScreen)
				{
					T9TextField form=((CalcScreen)source).getForm();
					boolean navigated=false;
					// Command 5 from the keypad either sends the same request as command 1 or
					// starts the timer. It then resets the scroll and calls onDestroy only when no
					// request was sent.
					if(form.getNotifyMode()==2&&form.getContentWidth()==form.getContentHeight())
					{
						BaseScreen ui=HexinMidlet.GetUI();
						int page=0x40000|HexinMidlet.GetUI().getCurrentPage();
						ui.sendRequestId(page, itemList.getSelectedIndex());
						navigated=true;
					}
					else if(form.getNotifyMode()==1)
						HexinMidlet.SetCtrlTimer(itemList.getSelectedIndex());
					if(this.scrollOffset>0)
					{
						itemList.setScrollOffset(0);
						this.scrollOffset = 0;
					}
					if(!navigated) HexinMidlet.GetUI().onDestroy();
					autoRefresh=false;
					return true;
				}
				break;

			case 14:
				// Bits 12-15 of the button index pick the action, and the low 12 bits give an id.
				// Example: index 0x2015 means action 0x2000 with id 0x015.
				final int CODE=0xf000;
				if(source instanceof Button)
				{
					BaseScreen ui;
					// An open keypad is closed first, and the list scroll reset, before the action
					// runs.
					if((ui=HexinMidlet.GetUI()).overlayActive&&ui.keyboard!=null)
					{
						// 此时存在小键盘
						if(scrollOffset>0)
						{
							itemList.setScrollOffset(0);
							scrollOffset = 0;
						}
						ui.overlayActive = false;
						ui.repaint();
						ui.serviceRepaints();
					}

					final int index=((Button)source).getIndex();
					switch(index&CODE) {
						case 0x0000:
							// 模拟列表菜单选择
							HexinMidlet.GetUI().setView((char)AppConfig.findNodeIndex(index&0xfff), true);
							break;
						case 0x1000:
						{
							CatalogItem node;
							// Action 0x1000 refreshes help when the node's order is 9999;
							// otherwise it sends a request with flag 0x10000.
							if((node=AppConfig.getNode(index&0xfff))!=null&&node.order==9999) {
								HexinMidlet.GetUI().refreshHelp();
							}
							else
								HexinMidlet.GetUI().sendRequest(0x10000|(index&0xfff),null,true);
							break;
						}
						case 0x2000:
							// 提交并保存账户信息
							submitOrder();
							if(itemList.getSelectedIndex()==AppConfig.onekeyJumpButton && HexinMidlet.GetUI().getCurrentNode().order==774) {
								HexinMidlet.GetUI().scheduleReturn(index&0xfff);
								HexinMidlet.GetUI().setView((char)HexinMidlet.PGID_MAIN, false);
							}
							else
								HexinMidlet.GetUI().sendRequestId(0x10000|(index&0xfff),-1);
							break;
						default:
							break;
					}
				}
				break;

			case 19:
				if(source instanceof ListCursor && isDetailMode())
				{
					String value=null;
					// For the grid at position 3, a selected row of 2 or higher takes row 3 of
					// column 0; otherwise it takes row 1 of column 0.
					if(itemList.getItem(3)==source)
					{
						ListCursor listCursor=(ListCursor)source;
						if(listCursor.getModel().getSelectedRow()>=2)
							value=listCursor.getModel().getValue(3,0).toString();
						else
							value=listCursor.getModel().getValue(1,0).toString();
						listCursor.setChanged(false);
					}
					else if(itemList.getItem(6)==source)
					{
						ListCursor listCursor;
						int index;
						// For the grid at position 6, the value is row 1 of the selected column; a
						// negative column gives no value.
						if((index=(listCursor=(ListCursor)source).getModel().getSelectedColumn())>=0)
							value=listCursor.getModel().getValue(1,index).toString();
						listCursor.setChanged(false);
					}

					Component item;
					// Null, blank or "--" values are ignored. Any other value goes into the code
					// field at position 2 with notification.
					if((item=itemList.getItem(2))!=null&&value!=null&&value.trim().length()>0&&!"--".equals(value))
					{
						// 选中"代码"文本框
						itemList.scrollToItem(2);
						if(item instanceof T9TextField)
							((T9TextField)item).setTextAndNotify(value);
					}
				}
				break;
			case 21:
			case 22:
				// 表格首行/末行之外: 焦点移到上一个/下一个控件
				itemList.moveFocus(command==22);
				return true;
			case 24:
				break;
			case 9:
				break;
			default:
				break;
		}
		return false;
	}

	 final int getSelectedIndex() {return itemList.getSelectedIndex();}
	public final void onRectChanged(int x, int y, int w, int h) {HexinMidlet.GetUI().repaint(x, y, w, h);}
	 final Component getItem(int index) {return itemList.getItem(index);}

	/**
	 * Saves only in order-entry mode and only when at least one save box is set. The entry is
	 * keyed by the selections at positions 0 and 1, and the user id and password are stored only
	 * when their own settings are set. The config is written afterwards.
	 */
	public final void submitOrder() {
		// 按勾选项保存用户名和密码
		if (isSubmitMode() && (AppConfig.saveAccount || AppConfig.saveTxPwd)) {
			UserAccount account = new UserAccount();
			Component accountItem;
			if((accountItem=getItem(0))!=null&&accountItem instanceof OptionSelector) account.key=((OptionSelector)accountItem).getCurrent();
			if((accountItem=getItem(1))!=null&&accountItem instanceof OptionSelector) account.subKey=((OptionSelector)accountItem).getCurrent();
			if (AppConfig.saveAccount && (accountItem=getItem(2)) != null && accountItem instanceof T9TextField) account.userId = ((T9TextField)accountItem).getLabel();
			if (AppConfig.saveTxPwd && (accountItem=getItem(4)) != null && accountItem instanceof T9TextField) account.password = ((T9TextField)accountItem).getLabel();
			UserInfoCache.getInstance().save(account);
			AppConfig.saveConfig();
		}
	}

	public final void applyCode(String value)
	{
		Component item;
		// Only the first text field in list order receives the value.
		for(int i=0;i<itemList.getItemCount();i++)
		{
			if((item=itemList.getItem(i))instanceof T9TextField)
			{
				T9TextField focusedItem=(T9TextField)item;
				focusedItem.setInputText( value);
				break;
			}
		}
		{
			CatalogItem node;
			int index;
			node=HexinMidlet.GetUI().getCurrentNode();
			index=BaseScreen.findSoftKeyFolder(node);
			// The request is sent only when the soft-key folder index lies inside nodeTable. It
			// uses the first of that entry's chars with flag 0x10000.
			if(0<=index&&index<AppConfig.nodeTable.length)
			{
				HexinMidlet.GetUI().sendRequestId(0x10000|AppConfig.nodeTable[index].chars[0],-1);
			}
		}
	}
}
