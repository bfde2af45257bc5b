/*
 * A full-screen canvas drawn at start-up (screen type 1) or at exit (type 2). With
 * AppConfig.showText it centres configured text lines. Otherwise it draws a logo loaded through
 * PacketBuffer.loadFromStore, a tip line and a bottom-right brand image. The background colour is
 * chosen by type and overridden by the current update image entry. The first paint starts a Timer
 * for the start-up and timeout tasks, and stopTimer cancels it.
 */
package app;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 应用程序启动界面
 */
public final class SplashCanvas extends FullScreenCanvas {
	private Timer timer = null;
	private HexinMidlet midlet = null;

	/**
	 * 屏幕类型: 1 为启动屏幕, 2 为退出屏幕, 默认为启动屏幕.
	 */
	private int screenType = 1;

	/**
	 * 显示图片
	 */
	private static Image logoImage = null;
	/**
	 * Loaded once from the application resources, then cached for every canvas.
	 */
	private static Image splashLogo = null;
	private static Image exitLogo = null;

	/** 品牌图片 */
	private Image brandImage = null;

	/**
	 * Logo图片文件
	 */
	private static String logoName = "logo";

	/**
	 * 屏幕宽度
	 */
	private int screenWidth = 240;

	/**
	 * 屏幕高度
	 */
	private int screenHeight = 320;

	/**
	 * 启动屏幕信息
	 */
	private ImageEntry config = null;

	/**
	 * Replaces the 240x320 defaults with the canvas's actual size.
	 */
	public SplashCanvas(HexinMidlet midlet) {
		setFullScreenMode(true);
		this.midlet = midlet;
		this.screenWidth = getWidth();
		this.screenHeight = getHeight();
	}

	public final int getScreenType() {
		return screenType;
	}

	public final void setScreenType(int screenType) {
		this.screenType = screenType;
		// Cleared so the next paint loads the brand image matching the new type.
		this.brandImage = null;
	}

	protected final void sizeChanged(int w, int h) {
		super.sizeChanged(w, h);

		// Full-screen mode is set again and the size re-read. serviceRepaints makes the redraw
		// finish before this method returns.
		setFullScreenMode(true);

		screenWidth = getWidth();
		screenHeight = getHeight();
		repaint();
		serviceRepaints();
	}

	// load起始页品牌图片
	private static Image loadSplashLogo() {
		if (splashLogo == null) {
			try {
				splashLogo = Image.createImage("/splashhexinlogo.png");
			} catch (Exception e) {
			}
		}
		return splashLogo;
	}

	// load退出页品牌图片
	private static Image loadExitLogo() {
		if (exitLogo == null) {
			try {
				exitLogo = Image.createImage("/exithexinlogo.png");
			} catch (Exception e) {
			}
		}
		return exitLogo;
	}

	/**
	 * load主图片
	 */
	private Image loadLogoImage() {

		// The cached image is dropped first, so each call reads the data again.
		if (logoImage != null)
			logoImage = null;
		if (logoImage == null) {
			try {
				String name = (logoName != null && logoName.length() > 0) ? logoName
						: "logo";

				if (null != this.config && null != this.config.name) {

					// Uses the entry's file name up to its first '.', e.g. "logo2.png" gives
					// "logo2". A name without '.' makes substring throw, and the catch leaves the
					// result null.
					name = this.config.name.substring(0, this.config.name.indexOf('.'));
				}
				byte[] data = PacketBuffer.loadFromStore(name);
				logoImage = Image.createImage(data, 0, data.length);
			} catch (Exception e) {
			}
		}

		return logoImage;
	}

	private int getThemeColor() {
		int c = 0x000000;
		switch (this.screenType) {
			case 1:
				c = AppConfig.initBgColor;
				break;
			case 2:
				c = AppConfig.exitBgColor;
				break;
		}

		// A non-empty colour in the entry overrides the type colour. It is parsed as a decimal
		// int, e.g. "16777215" is 0xFFFFFF.
		if (null != this.config && null != this.config.color && !"".equals(this.config.color)) {
			c = Integer.parseInt(this.config.color);
		}

		return c;
	}

	protected final void paint(Graphics g) {
		int w = 0;
		int h = 0;
		if (AppConfig.showText) {
			w = this.getWidth();
			h = this.getHeight();
			g.setFont(AppConfig.getBigFont());
			int c = getThemeColor();
			// 画背景
			g.setColor(c);
			g.fillRect(0, 0, w, h);

			c = 0x000000;
			switch (this.screenType) {
				case 1:
					c = AppConfig.initTipColor;
					break;
				case 2:
					c = AppConfig.exitTipColor;
					break;
			}
			g.setColor(c);
			String[] lines = null;
			switch (this.screenType) {
				case 1:
					lines = AppConfig.textLogos;
					break;
				case 2:
					lines = AppConfig.exitTextLogos;
					break;
			}
			int lineCount = lines == null ? 0 : lines.length;
			if (lineCount > 0) {
				int fontH = g.getFont().getHeight();
				// Centres the block of lines with 5 px gaps. E.g. height 320 and 3 lines of height
				// 20 gives (320 - 60 - 10) / 2 = 125, so the lines start at 125, 150 and 175.
				int y = (this.screenHeight - lineCount * fontH - (lineCount - 1) * 5) / 2;
				int cx = this.screenWidth / 2;
				for (int i = 0; i < lineCount; i++) {
					g.drawString(lines[i], cx, y, Graphics.HCENTER | Graphics.TOP);
					y += fontH + 5;
				}
			}
		} else {
			w = this.getWidth();
			h = this.getHeight();
			g.setFont(AppConfig.getBigFont());
			// The current image entry is fetched again on every paint, so the colour and logo
			// follow updates.
			this.config = UpdateManager.getInstance().getCurrentImage();
			int c = getThemeColor();

			// 画背景
			g.setColor(c);
			g.fillRect(0, 0, w, h);
			// splashLogoPosition is a percentage of the screen height; e.g. 30 on a 320 px screen
			// puts the logo top at 96.
			int y = this.screenHeight * AppConfig.splashLogoPosition / 100;
			int cx = this.screenWidth / 2; // without a logo the tip stands where the logo would
			int finalY = y;
			// 绘制图片
			Image image = null;
			if ((image = loadLogoImage()) != null) {
				int imageH = image.getHeight();
				cx = this.screenWidth / 2;
				g.drawImage(image, cx, y, Graphics.HCENTER | Graphics.TOP);
				// The tip is placed 5 px below the logo.
				finalY = y + imageH + 5;
			}

			if (AppConfig.showSplashTip) {
				String splashTip = null;
				switch (this.screenType) {
					case 1:
						splashTip = AppConfig.initSplashTip;
						g.setColor(AppConfig.initTipColor);
						break;
					case 2:
						splashTip = AppConfig.exitSplashTip;
						g.setColor(AppConfig.exitTipColor);
						break;
				}
				if (splashTip != null) {
					g.drawString(splashTip, cx, finalY, Graphics.HCENTER | Graphics.TOP);
				}
			}

			/**
			 * 绘制品牌logo
			 * */
			if (AppConfig.showSplashHexinLogo) {
				if (this.brandImage == null) {
					switch (this.screenType) {
						case 1:
							this.brandImage = loadSplashLogo();
							break;
						case 2:
							this.brandImage = loadExitLogo();
							break;
					}
				}
				if (this.brandImage != null) {
					int height = g.getFont().getHeight();
					// Anchored at its top-right corner, so the image touches the right edge and
					// ends one font height above the bottom: y = height - imageHeight -
					// fontHeight.
					g.drawImage(this.brandImage, this.screenWidth, this.screenHeight
							- this.brandImage.getHeight() - height, Graphics.TOP | Graphics.RIGHT);
				}
			}
		}

		if (AppConfig.showSplashTitleFlag) {
			BaseScreen.drawTitle(g, AppConfig.splashTitle);
		}
		// Timers start only on a paint that finds the timer null. Type 1 schedules the start-up
		// task after 100 ms and then, with no break, falls into case 2, so the timeout task is
		// scheduled as well.
		if (this.timer == null) switch (this.screenType) {
			case 1:
				if (this.timer == null) {
					this.timer = new Timer();
				}
				this.timer.schedule(new InitUiTimerTask(this), 100);
			case 2:
				startSplashTimer();
				break;
		}
	}

	private void startSplashTimer() {

		if (this.timer == null) {
			this.timer = new Timer();
		}
		// The timeout task first runs after splashWaitTime ms and then every 200 ms until the
		// timer is cancelled.
		this.timer.schedule(new SplashTimeoutTask(this), AppConfig.splashWaitTime, 200);
	}

	/**
	 * 取消定时器
	 */
	public final void stopTimer() {
		// Cancelling leaves the field set, so later paints start no new tasks.
		if (this.timer != null)
			this.timer.cancel();
	}

	/**
	 * A static accessor that gives package code a canvas's private midlet reference.
	 */
	static HexinMidlet getMidlet(SplashCanvas canvas) {
		return canvas.midlet;
	}

}
