/*
 * Shows text in a scrollable panel with a caption drawn above it. setText either replaces or
 * appends trimmed text in a shared buffer, then pushes the whole buffer into a selectable
 * ScrollText held inside a ScrollPanel. paint draws the background, then the panel, then the
 * caption, and key events are forwarded to the panel. The paging helpers work on the items vector
 * and pageSize.
 */
package app;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.ScrollPanel;
import unnamed.ScrollText;
import unnamed.Scrollbar;

/**
 * 分页文本显示面板，支持分页、历史消息附加、滚动等功能。
 */
public class PagedTextPanel extends GestureTracker {
	
    // Model
	private String caption;
	private StringBuffer buffer;
	/** 存放各行文本 */
	protected Vector items;
	/** 记录当前所在页的首行 */
	protected int pageIndex = 0;
	/** 每页显示几行 */
	protected int pageSize = 8;
	
	private ScrollText editor = null;
	/** 支持长文本滚动 */
	protected ScrollPanel view = null;
	public Scrollbar scrollbar = null;
	
	/**
	 * When this is 0, setText replaces the current text; any other value makes it append.
	 */
	public int mode =0;
	
	public int selection =0;

	public final void clearHistory() {
		this.buffer.toString();
	}
	
	public PagedTextPanel(int x, int y, int w, int h) {
		super(x, y, w, h);

		this.caption = "";
		this.buffer = new StringBuffer();
		this.pageIndex = 0;
		this.items = new Vector();
		

		// pageSize is the number of font-height rows that fit in the panel, minus one. E.g. height
		// 200 with a font height of 19 (plus 1 for spacing) gives 200 / 20 - 1 = 9.
		int fontHeight = AppConfig.getFontHeight() + 1;
		
		this.pageSize = this.height()	 / fontHeight - 1;
		
		editor = new ScrollText("");
		editor.setSelectable(true);
		view = new ScrollPanel();
		view.setBounds( y,  x + AppConfig.getSpaceHeight()
				, h - y, w - x - AppConfig.getSpaceHeight());
		view.setScrollStep( 20 );
		view.disablePadding( 0 );
		view.addItem( editor );
		view.setListener( HexinMidlet.GetUI() );
		
	}

	/**
	 * 设置面板显示的文本内容，mode 为 0 时先清空原有内容，否则追加
	 * 
	 * @param text
	 *            待显示的文本内容
	 */
	public final void setText( String text ) {
		if( text == null || text.length() < 0 )
			return;
		// Replace mode also empties items, rewinds pageIndex and scrolls the panel back to the
		// top.
		if( mode == 0 ) {
			this.buffer.delete( 0 , buffer.length() );
			if( this.items != null ) {
				this.items.removeAllElements();
			}
			this.pageIndex = 0;
			view.setScrollOffset( 0 );
		}
		// 去除首尾空白后追加
		this.buffer.append(text.trim());
		// The editor always receives the whole accumulated buffer, not just the new text.
		editor.setText( buffer.toString() );
		view.invalidate();
	}

	/**
	 * 设置面板头部文本内容
	 * 
	 * @param text
	 *            面板头部文本内容
	 */
	public final void setCaption( String text ) {
		this.caption = text;
	}

	/**
	 * 返回总页数
	 */
	public final int pageCount() {
		// Ceiling of items.size() / pageSize; e.g. 17 lines with pageSize 8 gives n = 2 and m = 1,
		// so 3 pages.
		int m = this.items.size() % pageSize;
		int n = this.items.size() / pageSize;

		return m != 0 ? n + 1 : n;
	}

	/**
	 * 绘制面板
	 */
	public final void paint( Graphics g ) {
		// Nothing is drawn, not even the background, while the buffer is empty.
		if( buffer == null || buffer.length() == 0 )
			return;

		g.setColor(AppConfig.layout.getBackColor());
		// The fill extends below the panel height by the title bar height.
		g.fillRect( left, top, width(), height()+AppConfig.getTitleBarHeight() );
		this.view.paintInBounds( g, HexinMidlet.GetUI(), AppConfig.layout, this.view.bounds, false );
		
		// 绘制caption
		g.translate( 0, top );
		// The translation places the title at the panel's top and is undone right after, so later
		// drawing keeps its coordinates.
		BaseScreen.drawTitle( g, this.caption );
		g.translate( 0, -top );
	}

	/** 移动页数 */
	public final void movePage( boolean up ) {
		// pageIndex counts lines, not pages: moving up subtracts one line and stops at 0.
		if( up ) {
			pageIndex = pageIndex - 1;
			if( pageIndex < 0 ) {
				pageIndex = 0;
				return;
			}
			return;
		}

		if( pageCount() <= 1 ) {
			return;
		}

		// Moving down stops at items.size() - pageSize, the first line of the last full page. E.g.
		// with 20 lines, pageSize 8 and pageIndex 12, the value stays 12.
		pageIndex = pageIndex + 1;
		if( pageIndex > items.size() - pageSize ) {
			pageIndex = items.size() - pageSize;
		}
	}

	/** 键处理 */
	public final boolean onKeyReleased(int key) {
		return view.onKeyReleased(key);
	}

	/**
	 * Always reports the press as unhandled, whatever the panel did with it.
	 */
	public final boolean onKeyPressed(int key) {
		view.onKeyPressed(key);
		return false;
	}

	/** 清除数据 */
	public final void clear() {
		// Resets only the page position and the buffer; items, caption and the editor's text are
		// left as they are.
		this.pageIndex = 0;
		this.buffer.delete( 0, buffer.length() );
	}

}
