package app;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Button;
import unnamed.Component;
import unnamed.Dialog;
import unnamed.ForecastChart;
import unnamed.ForecastChart2;
import unnamed.PagedListView;
import unnamed.Region;
import unnamed.T9TextField;
import unnamed.TabBar2;

public class StockChartScreen extends BaseScreen {
	protected boolean autoScroll = false;

	protected boolean needsRedraw = true;
	private boolean pendingRedraw = false;
	private boolean layoutDirty = true;

	private static String[] periodLabels = { "1分钟", "5分钟", "15分钟", "30分钟",
			"60分钟", "日线", "周线", "月线" };

	private char currentKeyChar = (char) 0;
	protected char dataKeyA = (char) 0;
	protected char dataKeyB = (char) 0;

	protected StockDataFile currentData;

	private long currentDataId = -1;

	private StockDataFile compareData;
	private StockDataFile pendingCompare;

	private static boolean zoomMode = false;
	private boolean wasBusy = false;
	private static int pendingPageIndex = -1;
	public boolean waitingKey = false;
	private boolean pendingPrompt = false;

	protected Button softKeyBar;
	private boolean skipNextReload = false;

	private static int lastUpdateA;
	private static int adjustModeA;
	private static int adjustModeB;
	private static int adjustModeBEnd;

	protected int popupX, popupY, popupWidth, popupHeight;

	private long maxPrice = 0;
	private long minPrice = 0;
	private Timer repeatTimer = null;
	int keyRepeatStep = 1;
	int lastKeyCode = -1;
	private IntStack indexList = null;
	private static char[] charBuffer = null;
	private int periodIndex = 0;
	protected int periodOffset = 1;
	protected static final int[][] techParams = {
			{ 17, 3, 5, 10, 20, 0 }, { 1, 2, 5, 10, 0, 0 },
			{ 2, 3, 12, 26, 9, 0 }, { 3, 3, 9, 3, 3, 0 },
			{ 5, 2, 6, 12, 0, 0 }, { 7, 1, 14, 0, 0, 0 },
			{ 10, 1, 26, 0, 0, 0 }, };
	private String helpText = "K线均线\n成交量均线\nMACD\nKDJ\nRSI\nWR\nVR\n";
	IndicatorChart mainChart;
	IndicatorChart subChart;
	int techId;
	int chartType;
	int[] chartX;
	int[] chartY;
	private Image mainImage;
	private Image subImage;
	boolean fullHeightChart;
	boolean overlayRequested;
	boolean techRequested;
	boolean techLocked;
	boolean techMenuPending;
	boolean forwardAdjusted = true;   // true: 272 (A state 0, the K-line as received); 273 applies the ex-rights factors
	boolean backwardAdjusted = true;  // true: 276 (B state 0); 277 applies part B of the factors

	public final ResultTable createData() {
		return new StockDataFile();
	}

	protected final String getFooterText() {
		if (AppConfig.enabledFlag) {
			return new StringBuffer()
					.append("||TEXT_COUNT=").append(1000)
					.append("||KLINE_COUNT=-").append((AppConfig.screenWidth - 4) / 2 + maxMaPeriod())
					.toString();
		} else
			return "";
	}

	public void setView(char keyCode, boolean byUser) {
		paramPageShown = false;
		switch (keyCode) {
		case '\uffe1':
			loadParams();
			paramPageShown = false;
			currentPage = '\uffe1';
			popPage(4);
			break;
		case '\uffe4':
			readParamPage();
			paramPageShown = false;

			periodIndex = 0;

			saveParams();
			sendRequest(HexinMidlet.REQUEST_SETVAR,
					new StringBuffer()
							.append("KLINE_COUNT=-").append((AppConfig.screenWidth - 4) / 2 + maxMaPeriod())
							.toString(), false);
			HexinMidlet.GetMidlet().ignoreNextPackage();
			currentPage = keyCode;
			super.popPage(3);
			break;
		case '\uffe7':
			super.pushPageState();
			paramPageShown = true;
			periodIndex = 0;
			buildParamPage();
			repaint();
			break;
		case '\uffee':
			layoutDirty = true;
			super.setView('\uffee', true);
			break;
		default:

			boolean isSecondaryKey = false;
			if (secondaryKeysEnabled && !secondaryKeyBlocked && keyCode >= 0
					&& keyCode < AppConfig.nodeTable.length) {
				CatalogItem keyItem = AppConfig.nodeTable[keyCode];
				if ((keyItem.flags & 67108864) != 0)
					isSecondaryKey = true;
			}
			super.setView(keyCode, byUser);
			if (requestsEnabled && requestsPending) {
				sendFirstRequest();
				sendVersionRequest();
				requestsPending = false;
			}
			if (isSecondaryKey)
				return;
			break;
		}

		if (viewMode == 1 && !byUser) {
			chartType = (AppConfig.nodeTable[currentPage].flags & 393216);
			if (chartType == 0) {
				dataKeyA = (char) findKeyChar(AppConfig.nodeTable[currentPage], keyCode,
						256, 263);
				findKeyChar(AppConfig.nodeTable[currentPage], keyCode, 1,
						35);
				findKeyChar(AppConfig.nodeTable[currentPage], keyCode, 272,
						279);
				dataKeyB = (char) findKeyChar(AppConfig.nodeTable[currentPage], keyCode,
						40, 45);
			}
		}
	}

	protected boolean handleNavKey(int keyCode) {
		if (getCurrentPage() == HexinMidlet.PGID_MAIN && pageState != '\u0001'
				&& keyCode == AppConfig.keySoftLeft && !noticeShown) {
			menuVisible = true;
			optionMenu = new OptionMenu(this, null, 0);
			optionMenu.setItems(AppConfig.menuNames, null);
			optionMenu.setIds(AppConfig.menuPageIds);
			optionMenu.reset();
			repaint();
			return true;
		}
		if (getCurrentNode() != null && getCurrentNode().order == 764 && keyCode != AppConfig.keySoftRight) {
			return false;
		}
		if (exitConfirmEnabled && !menuVisible && currentPage == HexinMidlet.PGID_MAIN
				&& keyCode == AppConfig.keySoftRight) {
			confirmExit(true);
			return true;
		}
		menuVisible = false;
		return super.handleNavKey(keyCode);
	}

	public final boolean handleKeyIndex(short keyIndex) {
		if (techMenuPending && waitingKey && chartType == 0 && viewMode == 0) {
			waitingKey = false;
			if (dataKeyB > 0 && dataKeyB < AppConfig.nodeTable.length) {
				CatalogItem keyNode = AppConfig.nodeTable[dataKeyB];
				int techFlags;
				int artCode;
				if (keyIndex >= 0 && keyIndex < keyNode.getLength()
						&& ((techFlags = AppConfig.nodeTable[keyNode.chars[keyIndex]].flags) & 0xff0000) == 327680
						&& (artCode = techFlags & 0xffff) >= 40 && artCode <= 45) {
					keyReleased(AppConfig.keySoftRight);
					switch (artCode) {
					case 40:
						artCode = 40;
						break;
					case 41:
						artCode = 47;
						if (getCurrentNode().isReadOnly())
							artCode = 41;
						break;
					case 42:
						artCode = 42;
						break;
					case 43:
						artCode = 43;
						break;
					case 44:
						artCode = 44;
						break;
					case 45:
						artCode = 45;
						break;
					default:
						break;
					}
					selectTech(artCode);
					techMenuPending = false;

					repaint();
					return true;
				}
			}
		}
		return super.handleKeyIndex(keyIndex);
	}

	protected final boolean onCustomKey(int itemIndex) {
		pendingPrompt = false;
		boolean consumed = false;
		CatalogItem item;
		if ((item = AppConfig.getNode(itemIndex)) != null) {
			if (item.order == 9996) {
				helpShown = true;
				menuVisible = false;
				int page = techId;
				if (viewMode == 1 && chartType == 131072 && techId == 14) {
					page = 15;
				}
				showHelp(page);
				repaint();
				return true;
			}
			if (item.order == 9999) {
				menuVisible = false;
				refreshHelp();
				return true;
			}

			switch (item.getKind()) {
			case 4:
				if (item.isLeaf() || item.isSpecial() || item.isLink()) {
					menuVisible = true;
					pendingPageIndex = itemIndex;
					if (pendingPageIndex >= 0) {
						optionMenu = new OptionMenu(this, AppConfig.nodeTable,
								pendingPageIndex);
					}
					repaint();
					consumed = true;
				}
				break;
			case 7:
				switch (item.flags & 16711680) {
				case 0:
				case 196608:
					if (getCurrentNode().order != 685
							&& getCurrentNode().order != 686) {
						if (item.order == 9995 && techId != 70) {
							pendingPrompt = true;
							break;
						}
						if ((item.order != 3719 && item.order != 5011)
								|| techId == 70) {
							break;
						}
						techLocked = true;
						techId = 70;
						CatalogItem current;
						if ((current = getCurrentNode()) != null
								&& ((current.flags & 393216) == 0)) {
							switchPage(current);
						}
						break;
					}
					if (item.order == 2034) {
						if (getCurrentNode().order == 685)
							selectTech(65);
						else if (getCurrentNode().order == 686)
							selectTech(66);
						consumed = true;
						menuVisible = false;
						repaint();
					}
					break;
				case 327680: {
					int keyCode = (item.flags & 65535);
					if ((keyCode > 0 && keyCode <= 52) || keyCode == 65
							|| keyCode == 66
							|| keyCode == 67
							|| keyCode == 68) {
						if (viewMode == 1 && chartType == 131072) {
							if (keyCode != 50 && keyCode != 51) {
								if (keyCode != 65)
									keyCode = 14;
							} else if (keyCode == 50
									&& !getCurrentNode().isReadOnly()) {
								keyCode = 51;
							}
						}
						if (keyCode != 67 && keyCode != 68) {
							if (fullHeightChart && keyCode == 1)
								keyCode = 2;
							else if (41 == keyCode || 47 == keyCode) {
								keyCode = 47;
								if (getCurrentNode().isReadOnly())
									keyCode = 41;
							}
						} else if (keyCode == 68 && mainChart != null && mainChart.showOverlay) {
							mainChart.showOverlay = false;
						}
						selectTech(keyCode);
						menuVisible = false;
						repaint();
					} else if (keyCode >= 272 && keyCode <= 279) {
						handleInputKey(keyCode);
						menuVisible = false;
						repaint();
					} else if (keyCode >= 256 && keyCode <= 263) {

						overlayRequested = hasExtraButton() && mainChart != null && mainChart.showOverlay;
						menuVisible = false;

						setView((char) itemIndex, true);
					} else {
						menuVisible = false;
					}
					consumed = true;
				}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		return consumed;
	}

	protected final void paintForeground(Graphics g) {
	}

	private int findKeyChar(CatalogItem node, int key, int start, int end) {
		int keyCode;
		if (node.chars != null) {
			for (int i = 0; i < node.getLength(); i++) {
				currentKeyChar = (char) key;
				if ((keyCode = findKeyChar(AppConfig.nodeTable[node.chars[i]],
						node.chars[i], start, end)) != -1) {
					return keyCode;
				}
			}
		}
		if (AppConfig.nodeTable[key].hasFlags(327680)
				&& (keyCode = (AppConfig.nodeTable[key].flags & 0xffff)) >= start
				&& keyCode <= end) {
			return currentKeyChar;
		}
		return -1;
	}

	public void paintContent(Graphics g) {
		switch (viewMode) {
		case 1:
			paintFrame(g);
			if (currentData != null) {
				StockDataFile data = currentData;
				try {
					if (mainImage == null || subImage == null) {
						break;
					}
					if (chartType != 262144 && chartType != 393216
							&& (chartType != 131072 || !fullHeightChart)) {
						g.drawImage(mainImage, 0, chartY[0], Graphics.TOP | Graphics.LEFT);
						g.drawImage(subImage, 0, chartY[2], Graphics.TOP | Graphics.LEFT);
					} else {
						g.setColor(0);
						g.fillRect(0, chartY[0], mainImage.getWidth(), mainImage.getHeight());
						g.drawImage(mainImage, 0, chartY[0], Graphics.TOP | Graphics.LEFT);
					}
					if (data != null && mainChart != null) {
						StockDataFile rightsBase = data.overlayData;
						boolean rightsoff = mainChart.showOverlay && rightsBase != null;
						boolean stockPage = isStockPage();
						if (rightsoff && rightsBase.rightsResult || stockPage && data.rightsResult) {
							if (getCurrentNode() != null && getCurrentNode().isHidden()) {
								HexinMidlet.Cancel(10);
							}
							int rightsWidth = AppConfig.screenWidth / 3;
							int rightsX = AppConfig.screenWidth - rightsWidth;
							g.setColor(0x1e0000);
							if (subChart.getType() == 67) {
								int boxHeight = mainImage.getHeight() - 2;
								UiPainter.fillTranslucentRect(g, rightsX, chartY[0] + 1, rightsWidth, boxHeight, 0xD0);
							}
							if (techId == 70 || subChart.getType() == 67) {
								int boxHeight = subImage.getHeight() - 2;
								int boxY = chartY[2] + 1;
								UiPainter.fillTranslucentRect(g, rightsX, boxY, rightsWidth, boxHeight, 0xD0);
								g.setColor(0xB4B4B4);
								int textX = rightsX + rightsWidth / 2;
								int textY = boxY + (boxHeight / 2 - 2);
								g.drawString("付费后", textX, textY, Graphics.BOTTOM
										| Graphics.HCENTER);
								textY += 2;
								g.drawString("可见", textX, textY, Graphics.TOP
										| Graphics.HCENTER);
							}
						}
					}
					if (chartType == 0) {
						if (IndicatorChart.capacity <= 0 || currentData == null || currentData.rows == null) {
							break;
						}
						final long[][] rows = currentData.rows;
						int cx = currentIndexPixel();
						mainChart.setFormat(4, currentData.priceDecimals);
						Font font = g.getFont();
						Font smallFont = AppConfig.getSmallFont();
						g.setFont(smallFont);
						int cxHalf = AppConfig.screenWidth
								- AppConfig.screenWidth / 3;
						boolean cjlnbF = isStockPage() && currentData.rightsResult && techId == 70 && cx >= cxHalf;
						for (int i = 0; i < 2; i++) {
							int labelX = labelStartX();
							boolean techFlag = false;
							IndicatorChart c;
							int labelY;
							if (i == 0) {
								c = mainChart;
								labelY = chartY[0];
							} else {
								c = subChart;
								labelY = chartY[2];
								if (techId >= 40 && techId < 52) {
									techFlag = compareData != null && compareData.techLines != null;
								}
							}

							int idx;
							if ((idx = IndicatorChart.cursorIndex) < IndicatorChart.scrollOffset || idx >= IndicatorChart.capacity) {
								idx = IndicatorChart.capacity - 1;
							}
							boolean volumeFirst = true;
							if (c.values != null
									&& c.values.length == c.seriesCount) {
								for (int j = 0; j < c.seriesCount; j++) {
									long[] line = c.values[j];
									String name = c.labels[j];
									if (line == null || name == null || "".equals(name)) {
										break;
									}
									String valueText = "";
									if (!techFlag && !(cjlnbF && i == 1)) {
										if (c.type != 67 && c.type != 70) {
											name += ":";
											if (c.type == 1) {
												long value;
												if (volumeFirst) {
													j--;
													value = rows[idx][0];
													if (idx > 0 && rows[idx][2] > rows[idx - 1][2])
														g.setColor(0xff0000);
													else
														g.setColor(0x00ff00);
													name = "V:";
													volumeFirst = false;
												} else {
													value = line[idx];
													g.setColor(c.colors[j]);
												}
												if (value == Integer.MAX_VALUE) {
													break;
												}
												value /= 100;

												valueText = formatAmount(value,
														c.precision,
														c.digitCount) + "手";
											} else if (c.type == 45) {
												if (c.periods[j] <= 0) {
													continue;
												}
												long value = line[idx];
												if (value == Integer.MAX_VALUE) {
													break;
												}

												g.setColor(c.colors[j]);
												valueText = TextUtil.formatFixed(value, 4,
														0);

											} else if (i == 1 && (c.type == 40 || c.type == 44
													|| c.type == 41 || c.type == 47 || c.type == 43)) {
												if (c.periods[j] <= 0) {
													continue;
												}

												int d = 4, o = 1;
												g.setColor(c.colors[j]);
												if (c.type == 44)
													d = 4;
												if (c.type == 40 || c.type == 41 || c.type == 47)
													d = 6;
												long value = line[idx];
												if (value == Integer.MAX_VALUE) {
													break;
												}
												if (c.type == 41 || c.type == 47) {
													o = 2;
													c.digitCount = 2;
													if (i == 1 && j == 0) {
														if (value >= 0)
															g.setColor(0xff0000);
														else
															g.setColor(0x00ff00);
													}
												}
												if (value < 0) {
													value = Math.abs(value);
													valueText = "-";
												}
												if (j == 1 && c.type == 40) {
													valueText += TextUtil.formatFixed(value, 3, 1) + "%";
												} else if (value > TextUtil.POWERS_OF_TEN[13])
													valueText += TextUtil.formatFixed(value, d + 8, o) + "亿";
												else if (value > TextUtil.POWERS_OF_TEN[12])
													valueText += TextUtil.formatFixed(value, d + 8, 2) + "亿";
												else if (value > TextUtil.POWERS_OF_TEN[10])
													if (c.type == 41)
														valueText += TextUtil.formatFixed(value, d + 4, o) + "亿";
													else
														valueText += TextUtil.formatFixed(value, d + 4, o) + "万";
												else if (value > TextUtil.POWERS_OF_TEN[9])
													if (c.type == 41)
														valueText += TextUtil.formatFixed(value, d + 4, o) + "亿";
													else
														valueText += TextUtil.formatFixed(value, d + 4, o) + "万";
												else if (c.type == 47)
													valueText += TextUtil.formatFixed(value, c.precision + 5, c.digitCount);
												else
													valueText += TextUtil.formatFixed(value, d, c.digitCount);
											} else {
												if (c.periods[j] <= 0) {
													continue;
												}
												long value = line[idx];

												if (value == Integer.MAX_VALUE) {
													break;
												}

												g.setColor(c.colors[j]);
												valueText = formatAmount(value,
														c.precision,
														c.digitCount);
											}
										} else {
											g.setColor(c.colors[j]);
										}
									} else {
										valueText = !techFlag ? "" : ":--";
										if (!techFlag) {
											g.setColor(c.colors[j]);
										}
									}
									if (valueText != null) {
										name += valueText;
									}
									int dx = g.getFont().stringWidth(
											name);
									if (labelX + dx < AppConfig.screenWidth
											- 3 * AppConfig.fontWidth)
										g.drawString(name, labelX,
												labelY, Graphics.BOTTOM
														| Graphics.LEFT);
									labelX += dx + 2;
									if (c.type == 4 || c.type == 7 || c.type == 12)
										break;
								}
							}
						}

						g.setColor(0xff0000);
						String dateText = String.valueOf(rows[firstVisibleIndex()][1]);
						if (dateText.length() > 8) {
							dateText = dateText.substring(dateText.length() - 8, dateText
									.length());
						}

						g.drawString(dateText, chartX[0],
								chartY[3], Graphics.TOP
										| Graphics.LEFT);

						dateText = String.valueOf(rows[IndicatorChart.capacity - 1][1]);
						if (dateText.length() > 8) {
							dateText = dateText.substring(dateText.length() - 8, dateText
									.length());
						}

						g.drawString(dateText, chartX[1],
								chartY[3], Graphics.TOP
										| Graphics.RIGHT);
						if (autoScroll && IndicatorChart.cursorIndex >= 0 && cx > 0) {

							int digitWidth = smallFont.charWidth('8');
							int lineHeight = smallFont.getHeight();
							long prevClose = IndicatorChart.cursorIndex > 0 ? rows[IndicatorChart.cursorIndex - 1][2] : rows[IndicatorChart.cursorIndex][2];

							int decimals = currentData.priceDecimals;
							popupWidth = Math.max(smallFont.stringWidth("新 +7654.32"), digitWidth << 3) + 2;

							if (!getCurrentNode().isReadOnly() && getCurrentNode().order != 686) {
								popupHeight = lineHeight * 6;
							} else {
								popupHeight = lineHeight * 5;
							}

							long close;
							String pct;
							if ((close = rows[IndicatorChart.cursorIndex][2]) > 0
									&& Integer.parseInt((pct = TextUtil.formatFixed((close - prevClose) * 1000000
											/ prevClose, 4, 2)).substring(0, pct.indexOf("."))) <= -100) {
								popupWidth += digitWidth;
							}
							if (prevClose > 0) {
								int dx = g.getFont().stringWidth(TextUtil.formatFixed(prevClose, 4, decimals)) + digitWidth * 2 + 2;
								popupWidth = Math.max(popupWidth, dx);
							}
							int rowY = popupY;
							int boxX;

							if (cx < AppConfig.screenWidth
									/ 2) {
								boxX = chartX[1] - popupWidth
										- 2;
							} else {
								boxX = chartX[0];
							}
							int boxRight = boxX + popupWidth;

							popupX = boxX;
							g.setColor(0xff0000);
							g.drawRect(boxX + 1, rowY + 1,
									popupWidth, popupHeight);

							g.setColor(0);

							if (!AppConfig.standardPlatform) {
								g.setColor(0x000000);
								g.fillRect(boxX + 2, rowY + 2,
										popupWidth - 1, popupHeight - 1);

							} else {
								UiPainter.fillTranslucentRect(g, boxX + 2, rowY + 2,
										popupWidth - 1, popupHeight - 1,
										0xD0);
							}
							paintCursorLine(g,
									cx + IndicatorChart.barWidths[IndicatorChart.widthIndex]
											/ 2);
							boxX += 2;
							rowY += 2;
							g.setColor(0xffffff);
							g.drawString("开", boxX, rowY,
									Graphics.TOP | Graphics.LEFT);
							String v;

							if (rows[IndicatorChart.cursorIndex].length <= 5)
								return;
							long k = rows[IndicatorChart.cursorIndex][5];
							if (k != 0) {
								v = TextUtil.formatFixed(k, 4, decimals);
								g.setColor(k > prevClose ? 0xff0000
										: 0x00ff00);
							} else {
								v = "-";
								g.setColor(0xc8c8c8);
							}
							g.drawString(v, boxRight, rowY, Graphics.TOP | Graphics.RIGHT);
							rowY += lineHeight;
							g.setColor(0xffffff);
							g.drawString("高", boxX, rowY, Graphics.TOP | Graphics.LEFT);
							if (rows[IndicatorChart.cursorIndex][3] != 0) {
								v = TextUtil.formatFixed(rows[IndicatorChart.cursorIndex][3], 4, decimals);
								g.setColor(rows[IndicatorChart.cursorIndex][3] > prevClose ? 0xff0000 : 0x00ff00);
							} else {
								v = "-";
								g.setColor(0xc8c8c8);
							}
							g.drawString(v, boxRight, rowY, Graphics.TOP | Graphics.RIGHT);
							rowY += lineHeight;

							g.setColor(0xffffff);
							g.drawString("低", boxX, rowY, Graphics.TOP | Graphics.LEFT);
							if (rows[IndicatorChart.cursorIndex][4] != 0) {
								v = TextUtil.formatFixed(rows[IndicatorChart.cursorIndex][4], 4, decimals);
								g.setColor(rows[IndicatorChart.cursorIndex][4] > prevClose ? 0xff0000 : 0x00ff00);
							} else {
								v = "-";
								g.setColor(0xc8c8c8);
							}
							g.drawString(v, boxRight, rowY, Graphics.TOP | Graphics.RIGHT);
							rowY += lineHeight;

							g.setColor(0xffffff);
							g.drawString("收", boxX, rowY, Graphics.TOP | Graphics.LEFT);
							if (rows[IndicatorChart.cursorIndex][2] != 0) {
								v = TextUtil.formatFixed(rows[IndicatorChart.cursorIndex][2], 4, decimals);
								g.setColor(rows[IndicatorChart.cursorIndex][2] > prevClose ? 0xff0000 : 0x00ff00);
							} else {
								v = "-";
								g.setColor(0xc8c8c8);
							}
							g.drawString(v, boxRight, rowY, Graphics.TOP | Graphics.RIGHT);
							rowY += lineHeight;

							g.setColor(0xffffff);
							g.drawString("幅", boxX, rowY, Graphics.TOP | Graphics.LEFT);
							if (rows[IndicatorChart.cursorIndex][2] != 0) {
								v = TextUtil.formatFixed(
										(rows[IndicatorChart.cursorIndex][2] - prevClose)
												* 1000000 / prevClose, 4, 2);
								v += "%";
								if (rows[IndicatorChart.cursorIndex][2] >= prevClose) {
									v = "+" + v;
								}
								if (rows[IndicatorChart.cursorIndex][2] == prevClose) {
									g.setColor(0xffffff);
								} else {
									g.setColor(
											rows[IndicatorChart.cursorIndex][2] > prevClose ? 0xff0000
													: 0x00ff00);
								}

							} else {
								v = "-";
								g.setColor(0xc8c8c8);
							}
							g.drawString(v, boxRight, rowY, Graphics.TOP | Graphics.RIGHT);
							rowY += lineHeight;
							if (!getCurrentNode().isReadOnly() && getCurrentNode().order != 686) {

								g.setColor(0xffffff);
								g.drawString("换", boxX, rowY, Graphics.TOP | Graphics.LEFT);
								g.setColor(0xffffff);
								if (rows[IndicatorChart.cursorIndex][6] >= 10000) {
									long hs = (rows[IndicatorChart.cursorIndex][0] * 100)
											/ (rows[IndicatorChart.cursorIndex][6] / 10000);
									String tor = TextUtil.formatFixed(hs, 4, 2);
									v = tor + "%";
									g.drawString(v, boxRight, rowY, Graphics.TOP | Graphics.RIGHT);
								} else {
									v = "--";
									g.drawString(v, boxRight, rowY, Graphics.TOP | Graphics.RIGHT);
								}
							}
						}
						if (autoScroll) {
							dateText = String.valueOf(rows[IndicatorChart.cursorIndex][1]);
							if (dateText.length() > 8) {
								dateText = dateText.substring(dateText.length() - 8, dateText
										.length());
							}
							paintDateLabel(g, cx, dateText);
						}
						g.setFont(font);
					} else if (chartType == 131072) {
						paintInfoBox(g);
					} else {
						if (chartType != 262144 && chartType != 393216) {
							break;
						}
						if (IndicatorChart.capacity <= 0) {
							break;
						}
						final long[][] rows = currentData.rows;
						int cx = currentIndexPixel();
						mainChart.setFormat(4, currentData.priceDecimals);
						Font font = g.getFont();
						Font smallFont = AppConfig.getSmallFont();
						g.setFont(smallFont);
						int labelX = chartX[0];
						int labelY = chartY[0];
						int bottomY = chartY[3];
						int idx;
						if ((idx = IndicatorChart.cursorIndex) < IndicatorChart.scrollOffset || idx >= IndicatorChart.capacity) {
							idx = IndicatorChart.capacity - 1;
						}
						if (mainChart.labels[0] != null
								&& (!mainChart.labels[0].equals(""))) {
							if (mainChart.type == 19) {
								long tvolu = rows[idx][0];
								String ms = mainChart.labels[0] + ":";
								ms += TextUtil.formatFixed(tvolu, mainChart.precision, mainChart.digitCount);
								g.setColor(mainChart.colors[0]);
								g.drawString(ms, labelX, labelY, Graphics.BOTTOM | Graphics.LEFT);
							} else if (mainChart.type == 20) {
								long tvolu = rows[idx][0];
								String ms = mainChart.labels[0] + ":";
								ms += TextUtil.formatFixed(tvolu, mainChart.precision, mainChart.digitCount);
								g.setColor(mainChart.colors[0]);
								g.drawString(ms, labelX, labelY, Graphics.BOTTOM | Graphics.LEFT);
								int nextX = labelX + (g.getFont().stringWidth(ms) + 4);

								tvolu = rows[idx][2];
								ms = mainChart.title + ":";
								String amountText = TextUtil.formatFixed(tvolu, mainChart.precision, mainChart.digitCount);
								ms += amountText.substring(0, amountText.indexOf('.'));

								g.setColor(mainChart.colors[1]);
								g.drawString(ms, nextX, labelY, Graphics.BOTTOM | Graphics.LEFT);
							}
							g.setColor(0xff0000);
							g.drawString("" + rows[firstVisibleIndex()][1], chartX[0], bottomY,
									Graphics.TOP | Graphics.LEFT);
							g.drawString("" + rows[IndicatorChart.capacity - 1][1], chartX[1], bottomY,
									Graphics.TOP | Graphics.RIGHT);

							if (autoScroll && IndicatorChart.cursorIndex >= 0 && cx > 0) {

								int digitWidth = smallFont.charWidth('8');
								int lineHeight = smallFont.getHeight();
								long prevClose = IndicatorChart.cursorIndex > 0 ? rows[IndicatorChart.cursorIndex - 1][0] : rows[IndicatorChart.cursorIndex][0];

								popupWidth = Math.max(smallFont.stringWidth("新7654.32"), digitWidth << 3) + 2;

								popupHeight = lineHeight << 2;

								long latest;
								String pct;
								if ((latest = rows[IndicatorChart.cursorIndex][0]) > 0
										&& Integer.parseInt((pct = TextUtil.formatFixed((latest - prevClose)
												* 1000000 / prevClose, 4, 2)).substring(0, pct.indexOf("."))) <= -100) {
									popupWidth += digitWidth;
								}
								int rowY = popupY;
								int decimals = currentData.priceDecimals;
								int boxX;

								if (cx < AppConfig.screenWidth
										/ 2) {
									boxX = chartX[1] - popupWidth
											- 2;
								} else {
									boxX = chartX[0];
								}
								int boxRight = boxX + popupWidth;

								popupX = boxX;

								g.setColor(0xff0000);
								g.drawRect(boxX + 1, rowY + 1,
										popupWidth, popupHeight);

								g.setColor(0);
								UiPainter.fillTranslucentRect(g, boxX + 2, rowY + 2,
										popupWidth - 1, popupHeight - 1,
										0xD0);
								boxX += 2;
								rowY += 2;

								String v;
								g.setColor(0xffffff);
								g.drawString("值", boxX, rowY,
										Graphics.TOP | Graphics.LEFT);
								long value = rows[IndicatorChart.cursorIndex][0];
								if (value != 0) {
									v = TextUtil.formatFixed(value, 4, decimals);
									g.setColor(value > prevClose ? 0xff0000
											: 0x00ff00);
								} else {
									v = "-";
									g.setColor(0xc8c8c8);
								}
								g.drawString(v, boxRight, rowY,
										Graphics.TOP | Graphics.RIGHT);
								rowY += lineHeight;

								g.setColor(0xffffff);
								g.drawString("昨", boxX, rowY,
										Graphics.TOP | Graphics.LEFT);
								if (value != 0) {
									v = TextUtil.formatFixed(prevClose, 4, decimals);
								} else {
									v = "-";
									g.setColor(0xc8c8c8);
								}
								g.drawString(v, boxRight, rowY, Graphics.TOP | Graphics.RIGHT);

								rowY += lineHeight;

								g.setColor(0xffffff);
								g.drawString("增", boxX, rowY, Graphics.TOP | Graphics.LEFT);
								if (value != 0) {
									v = TextUtil.formatFixed(
											value - prevClose, 4, decimals);
									g.setColor(value > 0 ? 0xff0000
											: 0x00ff00);
								} else {
									v = "-";
									g.setColor(0xc8c8c8);
								}
								g.drawString(v, boxRight, rowY, Graphics.TOP | Graphics.RIGHT);
								rowY += lineHeight;

								g.setColor(0xffffff);
								g.drawString("幅", boxX, rowY, Graphics.TOP | Graphics.LEFT);
								if (value != 0) {
									v = TextUtil.formatFixed(
											(value - prevClose)
													* 1000000 / prevClose, 4, 2) + "%";
									g.setColor(value > prevClose ? 0xff0000
											: 0x00ff00);
								} else {
									v = "-";
									g.setColor(0xc8c8c8);
								}
								g.drawString(v, boxRight, rowY, Graphics.TOP | Graphics.RIGHT);
							}
							if (autoScroll) {
								paintCursorLine(g, cx);
								paintDateLabel(g, cx, "" + rows[idx][1]);
							}
							g.setFont(font);
							break;
						}
					}
				} catch (Exception e) {
				}
				return;
			}
			break;
		default:
			super.paintContent(g);
			break;
		}
	}

	private int labelStartX() {
		return chartX[0];
	}

	protected Button createPageView() {
		String text = null;
		if (softKeyBar == null) {
			softKeyBar = new Button(0, 0, 0, 0);
		}
		softKeyBar.setActionId(0);
		softKeyBar.setFocusable(true);
		CatalogItem node = getCurrentNode();
		if (node != null) {
			if ((0x3f & node.options) == 7) {
				text = "刷新";
				softKeyBar.setActionId(16);
			} else if ((0x3f & node.options) == 10) {
				text = "手机通讯录";
				softKeyBar.setActionId(19);
			} else {
				softKeyBar.setFocusable(false);
			}
		} else
			softKeyBar.setFocusable(false);
		softKeyBar.setCaption(text);
		if (softKeyBar.isFocusable() && text != null) {
			int[] dims = softKeyBar.getContentSize(0);
			int buttonWidth = dims[0];
			int buttonHeight = dims[1];
			int x = AppConfig.screenWidth - buttonWidth - 2;
			int y = (AppConfig.getSpaceHeight() - buttonHeight) / 2;

			softKeyBar.setBounds(x, y, buttonWidth, buttonHeight);
		}
		return softKeyBar;
	}

	public StockChartScreen(Display display) {
		super(display);
		loadParams();
		computeLayout();
	}

	private void computeLayout() {
		int legend = AppConfig.smallFontHeight;
		int top = AppConfig.getSpaceHeight() + legend;
		int bottom = AppConfig.getContentHeight(true);
		int split = top + (bottom - top - legend) * 2 / 3;
		chartX = new int[] { 0, AppConfig.screenWidth - 1 };
		chartY = new int[] { top, chartType == 262144 || chartType == 393216 ? bottom : split, split + legend, bottom };
		mainImage = Image.createImage(AppConfig.screenWidth,
				(fullHeightChart && chartType == 131072 ? bottom : chartY[1]) - top);
		subImage = Image.createImage(AppConfig.screenWidth, bottom - chartY[2]);
	}

	private void layoutRects() {
		fullHeightChart = chartType == 262144 || chartType == 393216;
		computeLayout();
	}

	public synchronized void onDataLoaded(int pageId, char keyCode, ResultTable data) {
		if (data.getType() != 2) {
			super.onDataLoaded(pageId, keyCode, data);
			int stage = 0;
			try {
				if (data.getType() != 1) {
					return;
				}
				StockDataFile stock = (StockDataFile) data;
				chartView.setDecimals(stock.decimalPlaces);
				chartView.digits = stock.digits;
				stage = 1;
				if (stock.getSectionNames() != null) {
					stage = 2;
					chartView.setHasHeader(true);
					chartView.setHeaders(stock.getSectionNames());
				} else {
					chartView.setHasHeader(false);
				}
				stage = 3;
				if (chartView instanceof ForecastChart2) {
					stage = 4;
					ForecastChart2 forecast = (ForecastChart2) chartView;
					stage = 5;
					forecast.setForecastInfo(stock.tradeDays, stock.tradeFlags, stock.codeText, stock.nameText);
					stage = 6;
					forecast.updateLayout();
				} else if (chartView instanceof ForecastChart) {
					stage = 7;
					ForecastChart forecast = (ForecastChart) chartView;
					stage = 8;
					forecast.updateLayout();
				} else if (chartView instanceof TabBar2) {
					stage = 9;
					((TabBar2) chartView).setColumns(stock.getColumnCodes());
				} else if (chartView instanceof PagedListView) {
					stage = 10;
					((PagedListView) chartView).computePages(stock.lastIndex, stock.lastCount);
					((PagedListView) chartView).setDecimals(stock.decimalPlaces);
				}
			} catch (Exception e) {
				showMessage("异常9-" + stage, "数据处理出错,请退出程序重试！" + e.toString());
			}
			return;
		}
		dataReceived = true;
		this.dataPageId = pageId;
		StockDataFile newData = (StockDataFile) data;
		if (keyCode != currentPage) {
			setView(keyCode, false);
		}
		boolean merged = false;
		boolean techLoaded = false;
		try {
			if (newData.turnover != 0)
				Math.abs((int) newData.turnover);

			boolean bjchg = currentData != null && currentData.hasIndexFlag != newData.hasIndexFlag
					&& (currentData.hasIndexFlag || newData.hasIndexFlag);
			boolean cqchg = currentData != null && currentData.hasPriceData != newData.hasPriceData
					&& (currentData.hasPriceData || newData.hasPriceData);
			boolean newFlag = false;

			if (currentData != null && !cqchg && !bjchg
					&& (HexinMidlet.GetMidlet().getLastPackageID() == -1
							|| currentDataId == newData.dataId && currentDataId != -1)) {

				merged = true;
				if (chartType == 131072) {
					currentData.appendRows(newData, newData.getStartRow(), newData.getRowCount());
				} else if (chartType == 0) {
					currentData.mergeRows(newData);
				}

				if (IndicatorChart.cursorIndex == IndicatorChart.capacity - 1 || !autoScroll) {
					IndicatorChart.cursorIndex = currentData.getRowCount() - 1;
				}
			} else if (newData.hasPriceData) {
				techLoaded = true;
				techRequested = false;
				if (techId == 51 || techId == 50)
					currentData = newData;
				setCompareData(newData);
				currentData.pendingCount--;
				if (chartType != 131072) {
					mainChart.computeValues(currentData);
					mainChart.computeRange(currentData);
					needsRedraw = true;
					refreshChart();
					return;
				}
			} else {
				if (newData.hasIndexFlag) {
					overlayRequested = false;
					attachOverlayData(newData);
					refreshChart();
					return;
				}
				IndicatorChart.clearHistory();
				currentData = newData;
				currentDataId = currentData.dataId;
				applyForwardAdjust(currentData.rows, 0, currentData.getRowCount(), currentData.extraRowsA, 0,
						adjustModeA);
				applyBackwardAdjust(currentData.rows, 0, currentData.getRowCount(), currentData.extraRowsB,
						0, adjustModeBEnd);
				newFlag = true;
				if (skipNextReload) {
					skipNextReload = false;
				} else {

					IndicatorChart.cursorIndex = currentData.getRowCount() - 1;
					if (chartType == 131072) {
						IndicatorChart.scrollOffset = 0;
					} else {
						this.compareData = null;
						IndicatorChart.scrollOffset = IndicatorChart.cursorIndex;
					}

					autoScroll = false;
					popupX = chartX[0];
					popupY = chartY[0];
				}
			}
			int count = currentData.getRowCount();
			if (IndicatorChart.capacity != count) {
				IndicatorChart.slotCount = Math.max(currentData.tradingMinutes, count);
				computeXPositions();
				mainChart.allocateValues(count);
				subChart.allocateValues(count);
			}
			IndicatorChart.capacity = count;
			if (mainChart != null) {
				IndicatorChart.capacity = count;
				mainChart.allocateValues(count);
				mainChart.computeValues(currentData);
				mainChart.computeRange(currentData);
				if (chartType == 131072) {
					long center = currentData.prevClose;
					long halfRange = Math.max(mainChart.maxValue - center, center - mainChart.minValue);
					mainChart.maxValue = center + halfRange;
					mainChart.minValue = center - halfRange;
					titleText = currentData.stockName + "" + currentData.codeText;
					maxPrice = newData.highPrice > 0 ? newData.highPrice : mainChart.maxValue;
					minPrice = newData.lowPrice > 0 ? newData.lowPrice : mainChart.minValue;
				} else if (chartType == 0) {
					titleText = currentData.stockName;
					titleText += "-" + periodLabels[(int) currentData.period];
				} else if (chartType == 262144
						|| chartType == 393216) {
					titleText = currentData.stockName + " " + currentData.codeText;
				}
			}

			if (subChart != null) {
				if (techId >= 40 && techId <= 52
						&& !merged && !techLoaded)
					selectTech(techId);
				if (techId < 40 || techId > 47 || !merged) {
					subChart.allocateValues(count);
					subChart.computeValues(currentData);
					subChart.computeRange(currentData);
				}
			}
			if ((!overlayRequested && (techId != 67 || pendingPrompt)) || (techRequested && !techLoaded)) {

				if (pendingPrompt && techId != 70) {
					pendingPrompt = false;
					sendTechRequest(true);
				}
			} else {
				overlayRequested = false;
				if (getCurrentNode().isReadOnly() && chartType == 0) {
					sendTechRequest(false);
				}
			}
			if (currentData.isSingleChart) {
				if (chartType == 0) {
					selectTech(2);
					layoutDirty = true;
				} else if (chartType == 131072) {
					layoutDirty = true;
				}
			} else {
				layoutDirty = true;
			}

			if (chartType == 0 && newFlag && AppConfig.fqDefault) {
				AppConfig.fqDefault = false;
				handleInputKey(273);
			}
			fullHeightChart = (currentData.isSingleChart || chartType == 262144 || chartType == 393216);
			needsRedraw = true;
			refreshChart();
		} catch (Exception e) {
		}
		return;
	}

	private void sendTechRequest(boolean bjmsg) {
		techId = 67;
		String tech = techCodeFor(67);
		tech = "tech=" + tech;
		if (bjmsg) {
			tech += "\r\n" + "mask=1\r\n";
		}
		sendRequest(0x8010000 | (getCurrentPage()), tech, true);
	}

	private void setCompareData(StockDataFile newData) {
		this.compareData = newData;
		if (currentData == null || currentData.rows == null
				|| currentData.rows.length <= 0) {
			return;
		}
		int count = currentData.rows.length;
		if (compareData == null || compareData.rows == null
				|| compareData.rows.length <= 0) {
			return;
		}

		int valuecols = compareData.rows[0].length;
		if (currentData != compareData) {
			long[][] values = new long[count][valuecols];
			for (int i = 0; i < count; i++) {
				int idx = 0;
				boolean find = false;
				for (idx = 0; idx < compareData.rows.length; idx++) {
					if (currentData.rows[i][1] == compareData.rows[idx][1]) {
						System.arraycopy(compareData.rows[idx],
								0, values[i], 0, valuecols);
						find = true;
						break;
					}
				}
				if (!find) {
					for (int j = 0; j < valuecols; j++) {
						if (j == 1) {
							values[i][j] = currentData.rows[i][j];
						} else
							values[i][j] = Integer.MIN_VALUE;
					}
				}
			}
			compareData.rows = values;
			compareData.validRows = count;
		}

		subChart.allocateValues(currentData.getRowCount());
		subChart.computeValues(compareData);
		subChart.computeRange(compareData);
	}

	private void attachOverlayData(StockDataFile newData) {
		pendingCompare = newData;
		if (currentData == null
				|| currentData.overlayData == pendingCompare) {
			return;
		}
		int baseCount = currentData.rows.length;
		int overlayCount = pendingCompare.rows.length;

		int offset = baseCount - overlayCount;
		if (offset > 0) {
			long[][] src = new long[baseCount][pendingCompare.getColCount()];
			for (int i = 0; i < offset; i++) {
				src[i][0] = 0l;
				src[i][1] = currentData.rows[i][1];
			}
			System.arraycopy(pendingCompare.rows, 0, src, offset, overlayCount);
			pendingCompare.rows = src;
		} else if (offset < 0) {
			long[][] src = new long[baseCount][pendingCompare.getColCount()];
			System.arraycopy(pendingCompare.rows, -offset, src, 0, baseCount);
			pendingCompare.rows = src;
		}
		for (int i = 0; i < baseCount; i++) {
			if (currentData.rows[i][1] != (pendingCompare.rows[i][1])) {
				pendingCompare.rows[i][0] = 0;
				pendingCompare.rows[i][1] = currentData.rows[i][1];
			}
		}
		currentData.overlayData = pendingCompare;
		mainChart.showOverlay = true;

		if (subChart.type == 67) {
			return;
		}
		subChart.configure(67);
		subChart.allocateValues(IndicatorChart.capacity);
	}

	private int resetBarWidth(int offset, boolean reset) {
		int newPoints = 1;
		IndicatorChart.widthIndex = newPoints;
		if (IndicatorChart.widthIndex >= IndicatorChart.barWidths.length) {
			IndicatorChart.widthIndex = IndicatorChart.barWidths.length - 1;
		}
		computeXPositions();
		return IndicatorChart.pointLimit;
	}

	private void computeXPositions() {
		int width = chartX[1] - chartX[0];
		int barLeft = chartX[0];
		int barRight = chartX[1];
		if (chartType == 131072) {
			int pos = IndicatorChart.slotCount;
			if (pos <= 0) {
				return;
			}
			pos = Math.max(pos, currentData.getRowCount());
			IndicatorChart.xPositions = new int[pos];
			int dx = 100 * (width - 2) / (pos - 1);
			int v = (barLeft + 1) * 100;
			for (int i = 0; i < pos; i++) {
				IndicatorChart.xPositions[i] = (v + 50) / 100;
				if (IndicatorChart.xPositions[i] >= barRight) {
					IndicatorChart.xPositions[i] = barRight;
				}
				v += dx;
			}
		} else if (chartType == 0
				|| chartType == 262144
				|| chartType == 393216) {
			IndicatorChart.pointLimit = (width - 2)
					/ IndicatorChart.barSpacings[IndicatorChart.widthIndex];
			if (IndicatorChart.pointLimit <= 0)
				return;
			IndicatorChart.xPositions = new int[IndicatorChart.pointLimit + 1];
			IndicatorChart.xPositions[0] = barLeft + IndicatorChart.barWidths[IndicatorChart.widthIndex]
					/ 2 + 2;
			for (int i = 1; i < IndicatorChart.pointLimit; i++) {
				IndicatorChart.xPositions[i] = IndicatorChart.xPositions[i - 1] + IndicatorChart.barSpacings[IndicatorChart.widthIndex];
			}

			IndicatorChart.xPositions[IndicatorChart.pointLimit] = barRight;
		}
	}

	protected final void switchPage(CatalogItem node) {
		int oldType = chartType;
		chartType = node.flags & 393216;
		titleText = "";

		currentDataId = -1;
		lastUpdateA = 0;
		adjustModeA = forwardAdjusted ? 0 : 10;

		adjustModeB = 0;
		adjustModeBEnd = backwardAdjusted ? 0 : 10;
		indexList = null;
		compareData = null;

		layoutRects();
		if (oldType != 131072 && oldType != 0) {
			if (oldType == 262144 || oldType == 393216) {
				if (chartType != 131072 && chartType != 0) {
					layoutDirty = false;
				} else
					layoutDirty = true;
			}
		} else if (chartType != 262144 && chartType != 393216) {
			layoutDirty = false;
		} else {
			layoutDirty = true;
		}

		switch (chartType) {
		case 0:

			boolean techFound = false;
			if (indexList == null) {
				loadKeyMappings();
			}
			if (indexList != null && indexList.size() > 0) {
				for (int i = 0; i < indexList.size(); i++) {
					int key = indexList.get(i);
					if (key >= 40 && key <= 52) {
						techFound = true;
						break;
					} else if (key == -1) {
						break;
					}
				}
			}

			if (!techFound && techId >= 40
					&& techId <= 47) {
				techLocked = false;
			}

			if (!techLocked) {
				if (dataReceived) {
					if (techId < 40 || techId > 47) {
						if (node.order == 379) {
							techId = 40;
						} else if (kpdDefault) {
							techId = 30;
						} else if (isStockPage()) {
							techId = 70;
						} else if (overlayRequested && node.isReadOnly()) {
							techId = 67;
						} else if (techId <= 0 || techId >= 13) {
							techId = 1;
						}
					} else if (node.order == 46) {
						if (techId != 41)
							techId = 1;
					} else if (node.order == 48 && techId == 41) {
						techId = 47;
					} else if (node.order != 48 && node.order != 46) {
						techId = 1;
					}
				} else {
					if (isStockPage()) {
						techId = 70;
					} else {
						techId = 1;

					}
				}
			}

			mainChart = new IndicatorChart(this,
					new int[] { 0, 0, chartX[1] - chartX[0],
							chartY[1] - chartY[0] });
			subChart = new IndicatorChart(this,
					new int[] { 0, 0, chartX[1] - chartX[0],
							chartY[3] - chartY[2] });
			mainChart.configure(17);

			subChart.configure(techId);
			resetBarWidth(1, true);
			return;
		case 131072:

			if (dataReceived) {
				if (techId != 50 && techId != 51) {
					techId = 14;
				} else {
					if (node.order == 47) {
						techId = 51;
					} else if (node.order == 45) {
						techId = 50;
					} else if (node.order != 47 && node.order != 45) {
						techId = 14;
					}
				}
			} else
				techId = 14;
			mainChart = new IndicatorChart(this,
					new int[] { 0, 0, chartX[1] - chartX[0],
							chartY[1] - chartY[0] });
			subChart = new IndicatorChart(this,
					new int[] { 0, 0, chartX[1] - chartX[0],
							chartY[3] - chartY[2] });

			if ((node.flags & 0x10000) == 0x10000)
				mainChart.configure(16);
			else
				mainChart.configure(15);
			subChart.configure(techId);
			return;
		case 262144:
			techId = 19;
			mainChart = new IndicatorChart(this,
					new int[] { 0, 0, chartX[1] - chartX[0],
							chartY[3] - chartY[0] });
			subChart = new IndicatorChart(this,
					new int[] { 0, 0, chartX[1] - chartX[0],
							chartY[3] - chartY[2] });
			mainChart.configure(19);
			resetBarWidth(1, true);
			return;
		case 393216:
			techId = 20;
			mainChart = new IndicatorChart(this,
					new int[] { 0, 0, chartX[1] - chartX[0],
							chartY[3] - chartY[0] });
			subChart = new IndicatorChart(this,
					new int[] { 0, 0, chartX[1] - chartX[0],
							chartY[3] - chartY[2] });
			mainChart.configure(20);
			resetBarWidth(1, true);
			break;
		default:
			break;
		}
	}

	protected void sizeChanged(int w, int h) {
		super.sizeChanged(w, h);
		if (chartType == 0
				|| chartType == 131072
				|| chartType == 262144
				|| chartType == 393216) {
			computeLayout();
			recomputeViewport();
			if (mainChart != null) {
				mainChart.computeRange(currentData);
			}
			if (subChart != null) {
				if (subChart.type >= 40
						&& subChart.type < 50
						&& compareData != null) {
					subChart.computeRange(compareData);
					return;
				}
				subChart.computeRange(currentData);
			}
		}
	}

	private void applyForwardAdjust(long[][] data, int start, int end, long[][] base, int oldA,
			int newA) {
		if (data == null || base == null) {
			return;
		}
		int eventCount = base[0].length;
		boolean longPeriod;
		switch (newA - oldA) {
		case -10:
			longPeriod = currentData.isLongPeriod();
			for (int j = 0; j < eventCount; j++) {
				long eventDate = base[0][j];
				for (int i = end - 1; i >= start; i--) {
					long date = data[i][1];
					if (date > 100000000)
						date = date / 10000 + 19900000;
					boolean affected = date < eventDate;
					boolean within = false;
					if (longPeriod) {
						long prev = i > 0 ? data[i - 1][1] : date;
						if (prev > 100000000)
							prev = prev / 10000 + 19900000;
						within = prev < eventDate && eventDate < date;
						affected |= within || date == eventDate;
					}
					if (affected) {
						data[i][5] = data[i][5] * (10000 + base[4][j] + base[3][j]) / 10000
								+ (base[2][j] - base[1][j] * base[3][j] / 10000);
						data[i][3] = data[i][3] * (10000 + base[4][j] + base[3][j]) / 10000
								+ (base[2][j] - base[1][j] * base[3][j] / 10000);
						data[i][4] = data[i][4] * (10000 + base[4][j] + base[3][j]) / 10000
								+ (base[2][j] - base[1][j] * base[3][j] / 10000);
						if (!within || !longPeriod) {
							data[i][2] = data[i][2] * (10000 + base[4][j] + base[3][j]) / 10000
									+ (base[2][j] - base[1][j] * base[3][j] / 10000);
						}
					}
				}
			}
			break;
		case -9:
			applyForwardAdjust(data, start, end, base, 10, 0);
			applyForwardAdjust(data, start, end, base, 0, 1);
			break;
		case 1:
			for (int j = eventCount - 1; j >= 0; j--) {
				long eventDate = base[0][j];
				for (int i = start; i < end; i++) {
					long date = data[i][1];
					if (date > 100000000)
						date = date / 10000 + 19900000;
					if (date >= eventDate) {
						data[i][5] = (data[i][5]
								* (10000 + base[4][j] + base[3][j])
								- base[1][j] * base[3][j]
								/ 10000 + base[2][j]) / 10000;

						data[i][3] = (data[i][3]
								* (10000 + base[4][j] + base[3][j])
								- base[1][j] * base[3][j]
								/ 10000 + base[2][j]) / 10000;

						data[i][4] = (data[i][4]
								* (10000 + base[4][j] + base[3][j])
								- base[1][j] * base[3][j]
								/ 10000 + base[2][j]) / 10000;

						data[i][2] = (data[i][2]
								* (10000 + base[4][j] + base[3][j])
								- base[1][j] * base[3][j]
								/ 10000 + base[2][j]) / 10000;
					}
				}
			}
			break;
		case 9:
			applyForwardAdjust(data, start, end, base, 1, 0);
			applyForwardAdjust(data, start, end, base, 0, 10);
			break;
		case 10:
			longPeriod = currentData.isLongPeriod();
			for (int j = eventCount - 1; j >= 0; j--) {
				long eventDate = base[0][j];
				for (int i = end - 1; i >= start; i--) {
					long date = data[i][1];
					if (date > 100000000)
						date = date / 10000 + 19900000;
					boolean affected = date < eventDate;
					boolean within = false;
					if (longPeriod) {
						long prev = i > 0 ? data[i - 1][1] : date;
						if (prev > 100000000)
							prev = prev / 10000 + 19900000;
						within = prev < eventDate && eventDate < date;
						affected |= within || date == eventDate;
					}
					if (affected) {
						data[i][5] = (data[i][5] + base[1][j] * base[3][j] / 10000 - base[2][j]) * 10000 / (10000 + base[4][j] + base[3][j]);
						data[i][3] = (data[i][3] + base[1][j] * base[3][j] / 10000 - base[2][j]) * 10000 / (10000 + base[4][j] + base[3][j]);
						data[i][4] = (data[i][4] + base[1][j] * base[3][j] / 10000 - base[2][j]) * 10000 / (10000 + base[4][j] + base[3][j]);
						if (!within || !longPeriod) {
							data[i][2] = (data[i][2] + base[1][j] * base[3][j] / 10000 - base[2][j]) * 10000 / (10000 + base[4][j] + base[3][j]);
						}
					}
				}
			}
			break;
		default:
			break;
		}
		lastUpdateA = newA;
	}

	private static void applyBackwardAdjust(long[][] data, int start, int end, long[][] base,
			int oldB, int newB) {
		if (data == null || base == null) {
			return;
		}
		int eventCount = base[0].length;
		switch (newB - oldB) {
		case -10:
			for (int j = 0; j < eventCount; j++) {
				long eventDate = base[0][j];
				for (int i = 0; i < end; i++) {
					long date = data[i][1];
					if (date > 100000000)
						date = date / 10000 + 19900000;
					if (eventDate > date) {
						data[i][5] = data[i][5] * (10000 + base[2][j]) / 10000 + base[1][j];

						data[i][3] = data[i][3] * (10000 + base[2][j]) / 10000 + base[1][j];

						data[i][4] = data[i][4] * (10000 + base[2][j]) / 10000 + base[1][j];

						data[i][2] = data[i][2] * (10000 + base[2][j]) / 10000 + base[1][j];
					}
				}
			}
			break;
		case 10:
			for (int j = eventCount - 1; j >= 0; j--) {
				long eventDate = base[0][j];
				for (int i = end - 1; i >= 0; i--) {
					long date = data[i][1];
					if (date > 100000000)
						date = date / 10000 + 19900000;
					if (eventDate > date) {
						data[i][5] = (data[i][5] - base[1][j]) * 10000
								/ (10000 + base[2][j]);

						data[i][3] = (data[i][3] - base[1][j]) * 10000
								/ (10000 + base[2][j]);

						data[i][4] = (data[i][4] - base[1][j]) * 10000
								/ (10000 + base[2][j]);

						data[i][2] = (data[i][2] - base[1][j]) * 10000
								/ (10000 + base[2][j]);
					}
				}
			}
			break;
		default:
			break;
		}
		adjustModeB = newB;
	}

	protected final void handleInputKey(int keyCode) {

		switch (keyCode) {
		case 272:
			adjustModeA = 0;
			forwardAdjusted = true;
			applyForwardAdjust(currentData.rows, 0, currentData.getRowCount(),
					currentData.extraRowsA, lastUpdateA, adjustModeA);
			break;
		case 273:
			adjustModeA = 10;
			forwardAdjusted = false;
			applyForwardAdjust(currentData.rows, 0, currentData.getRowCount(),
					currentData.extraRowsA, lastUpdateA, adjustModeA);
			break;
		case 276:
			adjustModeBEnd = 0;
			backwardAdjusted = true;
			applyBackwardAdjust(currentData.rows, 0, currentData.getRowCount(),
					currentData.extraRowsB, adjustModeB, adjustModeBEnd);
			break;
		case 277:
			adjustModeBEnd = 10;
			backwardAdjusted = false;
			applyBackwardAdjust(currentData.rows, 0, currentData.getRowCount(),
					currentData.extraRowsB, adjustModeB, adjustModeBEnd);
			break;
		default:
			break;
		}
		mainChart.computeValues(currentData);
		mainChart.computeRange(currentData);
		boolean techKey = techId >= 40 && techId <= 52;
		if (!techKey) {
			subChart.computeValues(currentData);
			subChart.computeRange(currentData);
		}
		needsRedraw = true;
		refreshChart();
	}

	protected final void paintOverlay(Graphics g, int screen) {
		if (chartType == 262144
				|| chartType == 393216) {
			if (screen == 1) {
				paintPriceAxis(g, 1);
			}
			return;
		}
		if (fullHeightChart && chartType == 131072) {
			return; // a single-chart intraday page: its image carries its own full-height frame
		}

		g.setColor(0xff0000);
		g.setStrokeStyle(Graphics.SOLID);

		CatalogItem node = getCurrentNode();
		boolean plain = (node.flags & 393216) == 0;
		int rowCount = screen == 0 ? (plain ? 4 : 2) : 2;
		int colCount = screen == 0 ? (plain ? 1 : 4)
				: (plain ? 1 : 4);
		int left = chartX[0];
		int top = chartY[screen << 1];
		int right = chartX[1];
		int bottom = chartY[(screen << 1) + 1];
		int width = right - left;
		int height = bottom - top;
		g.drawRect(left, top, width, height);

		g.setStrokeStyle(plain ? Graphics.DOTTED : Graphics.SOLID);

		int d = height / rowCount;
		int lineY = top + d;

		for (int i = 0; i < rowCount - 1; i++) {
			g.drawLine(left, lineY, right, lineY);
			lineY += d;
		}

		d = width / colCount;
		int lineX = left + d;
		for (int i = 0; i < colCount - 1; i++) {
			g.setStrokeStyle(i % 2 == 0 ? (Graphics.DOTTED) : (Graphics.SOLID));
			g.drawLine(lineX, top + 1, lineX, bottom);
			lineX += d;
		}
		g.setStrokeStyle(Graphics.SOLID);
	}

	private void paintMiniGrid(Graphics g, int screen) {

		CatalogItem node = getCurrentNode();
		boolean plain = (node.flags & 393216) == 0;
		int colCount = plain ? 1
				: 4;
		int left = chartX[0];
		int right = chartX[1];
		int height = (chartY[3] - chartY[2]);
		int width = right - left;
		int bottom = height;

		g.setColor(0xff0000);
		g.setStrokeStyle(Graphics.SOLID);
		g.drawRect(left, 0, width, bottom);

		g.setStrokeStyle(plain ? Graphics.DOTTED : Graphics.SOLID);
		int lineY = bottom / 2 + 0;
		for (int i = 0; i <= 0; i++) {
			g.drawLine(left, lineY, right, lineY);
		}

		int d = width / colCount;
		int lineX = left + d;
		for (int i = 0; i < colCount - 1; i++) {
			g.setStrokeStyle(i % 2 == 0 ? (Graphics.DOTTED) : (Graphics.SOLID));
			g.drawLine(lineX, 1, lineX, height);
			lineX += d;
		}
		g.setStrokeStyle(Graphics.SOLID);
	}

	private void paintPriceAxis(Graphics g, int screen) {
		int x = chartX[0];
		int top = screen == 1 ? chartY[0] : g.getClipY();
		int right = chartX[1];
		int bottom = screen == 1 ? chartY[3]
				: top + g.getClipHeight();
		int height = bottom - top;
		int gap = height / 3;
		int linePos = top;
		long value = 0, step = 0, base = 0;
		if (mainChart != null && !mainChart.hasRange()) {
			value = mainChart.maxValue;
			step = (mainChart.maxValue - mainChart.minValue)
					/ 3;
		}
		long[][] data;
		if ((data = mainChart.getValues()) == null) {
			return;
		}
		if (chartType == 393216 && screen > 1) {
			base = data[0][firstVisibleIndex()];
		}

		Font font = g.getFont();
		g.setFont(AppConfig
				.getSmallFont());
		g.setStrokeStyle(Graphics.DOTTED);
		g.setColor(0xff0000);

		for (int i = 0; i <= 3; i++) {
			String name;
			if (chartType == 393216) {
				name = TextUtil.formatFixed((value - base) * 100, mainChart.precision, 2)
						+ '%';
			} else
				name = TextUtil.formatFixed(value, mainChart.precision, mainChart.digitCount);
			if (screen > 1) {

				g.setColor(value == base ? 0xffffff
						: (value < base ? 0xaa00 : 0xaa0000));
				int sy = 0;
				if (i == 0)
					sy = 0;
				if (i == 3)
					sy = AppConfig.fontHeight;
				g.drawString(name, x, linePos - sy,
						Graphics.TOP | Graphics.LEFT);
				g.setColor(0xff0000);
			}
			if (i == 3)
				break;

			g.drawLine(x, linePos, right, linePos);
			linePos += gap;
			value -= step;
		}
		g.setColor(0xff0000);
		g.setStrokeStyle(Graphics.SOLID);
		g.drawRect(chartX[0], top, chartX[1] - chartX[0], height);
		g.setFont(font);
	}

	public final void refreshChart() {

		synchronized (currentData) {
			if (layoutDirty) {
				computeLayout();
				if (fullHeightChart && chartType == 131072) {
					if (mainChart != null)
						mainChart.setBounds(0, 0, chartY[3] - chartY[0], chartX[1] - chartX[0]);
				} else {
					if (mainChart != null)
						mainChart.setBounds(0, 0, chartY[1] - chartY[0], chartX[1] - chartX[0]);
				}
				layoutDirty = false;
			}
			int start = 0, end = 0;
			if (chartType == 131072) {
				end = IndicatorChart.capacity;
			} else {
				if ((end = IndicatorChart.scrollOffset + IndicatorChart.pointLimit) > IndicatorChart.capacity)
					end = IndicatorChart.capacity;
				if ((start = IndicatorChart.scrollOffset) < 0)
					start = 0;
			}
			if (needsRedraw) {
				boolean singleDrawn = false;
				boolean pairDrawn = false;
				if (chartType != 0
						&& chartType != 131072) {
					if (chartType == 262144 || chartType == 393216) {
						Graphics g = mainImage.getGraphics();
						g.setColor(0);
						g.fillRect(0, 0, mainImage.getWidth(), mainImage.getHeight());
						paintPriceAxis(g, 2);
						mainChart.drawLines(g, currentData, start, end);
						singleDrawn = true;
					}
				} else {
					Graphics g = mainImage.getGraphics();
					Graphics subG = subImage.getGraphics();
					g.setColor(0);
					subG.setColor(0);
					g.fillRect(0, 0, mainImage.getWidth(), mainImage.getHeight());
					subG
							.fillRect(0, 0, subImage.getWidth(), subImage
									.getHeight());
					CatalogItem node = getCurrentNode();
					boolean plain = (node.flags & 393216) == 0;

					int rowCount = plain ? 3 : 2;
					int colCount = plain ? 1 : 4;
					int left = chartX[0] + 2;
					int top = g.getClipY();
					int right = chartX[1];
					int bottom = top + g.getClipHeight();

					int width = right - left;
					int height = bottom - top;
					int gap = height / rowCount;
					int linePos = top;

					long value = 0, step = 0, base = 0;
					if (mainChart != null && !mainChart.hasRange()) {
						value = mainChart.maxValue;
						step = (mainChart.maxValue - mainChart.minValue)
								/ rowCount;
					}
					if (mainChart != null
							&& currentData != null
							&& currentData.priceDecimals != mainChart.digitCount) {
						mainChart.setFormat(mainChart.precision, currentData.priceDecimals);
					}
					long[][] data = mainChart.getValues();
					if (chartType == 393216) {
						base = data[0][firstVisibleIndex()];
					} else if (chartType == 0) {
						base = 0L;
					} else if (chartType == 131072) {
						base = currentData.prevClose;
					}
					Font font = g.getFont();
					g.setFont(AppConfig.getSmallFont());
					g.setStrokeStyle(Graphics.DOTTED);
					g.setColor(0xff0000);
					for (int i = 0; i <= rowCount; i++) {
						String name;
						if (chartType == 393216) {
							name = TextUtil.formatFixed(
									((value - base) * 100), mainChart.precision, 2)
									+ '%';
						} else
							name = TextUtil.formatFixed(value, mainChart.precision, mainChart.digitCount);
						g.setColor(value == base ? 0xffffff
								: (value < base ? 0xaa00
										: 0xaa0000));
						int sy = 0;
						if (i == rowCount && !plain) {
							sy = g.getFont().getHeight();
						}
						g.drawString(name, left + 1, linePos - sy,
								Graphics.TOP | Graphics.LEFT);
						g.setColor(0xff0000);
						if (i < rowCount)
							g.drawLine(left, linePos, right, linePos);
						linePos += gap;
						value -= step;
					}

					gap = width / colCount;
					linePos = left + gap;
					for (int i = 0; i < colCount - 1; i++) {
						g.setStrokeStyle(i % 2 == 0 ? (Graphics.DOTTED)
								: (Graphics.SOLID));
						g.drawLine(linePos, top, linePos, bottom);
						linePos += gap;
					}

					g.setColor(0xff0000);
					g.setStrokeStyle(Graphics.SOLID);
					g.drawRect(chartX[0], top, chartX[1] - chartX[0], height);
					g.setFont(font);
					paintMiniGrid(subG, 1);
					if (chartType == 0) {
						mainChart.drawCandles(g, currentData, start, end);
						if (subChart.type != 1 && subChart.type != 66) {
							if (subChart.type == 40) {
								subChart.drawOscillator(subG, compareData, start);
							} else if (subChart.type != 41 && subChart.type != 47) {
								if (subChart.type == 45) {
									if (compareData != null && compareData.techLines != null) {
										subChart.drawMessage(subG, compareData);
									} else {
										subChart.drawHistogram(subG, currentData, start, end, 0xff00, 0xff00ff);
									}
								}
							} else if (compareData != null && compareData.techLines != null) {
								subChart.drawMessage(subG, compareData);
							} else {
								subChart.drawHistogram(subG, currentData, start, end, 0xff0000, 0xff00);
							}
						} else {
							subChart.drawColumns(subG, currentData, start, end);
						}
					}
					mainChart.drawLines(g, currentData, start, end);
					if (compareData != null && compareData.techLines != null) {
						subChart.drawMessage(subG, compareData);
					} else {
						subChart.drawLines(subG, currentData, start, end);
					}
					paintMarkers(g);
					pairDrawn = true;
				}
				needsRedraw = !(singleDrawn && pairDrawn);
			} else if (pendingRedraw) {
				Graphics g = subImage.getGraphics();
				g.setColor(0);
				g
						.fillRect(0, 0, subImage.getWidth(), subImage
								.getHeight());
				paintMiniGrid(g, 1);
				if (subChart.type == 1 || subChart.type == 66)
					subChart.drawColumns(g, currentData, start, end);
				subChart.drawLines(g, currentData, start, end);
				pendingRedraw = false;
			}
		}
	}

	private int findLandmineIndex() {
		long value = currentData.rows[IndicatorChart.cursorIndex][1];
		long dates[] = currentData.extraValues;
		if (dates != null && dates.length != 0) {
			for (int i = 0; i < dates.length; i++)
				if (dates[i] == value)
					return i;
			if (value > dates[0])
				return 0;
			else if (value < dates[dates.length - 1])
				return dates.length - 1;
			for (int i = 1; i < dates.length; i++)
				if (value > dates[i] && value < dates[i - 1])
					return i;
			return -1;
		}
		return -1;
	}

	private void paintMarkers(Graphics g) {
		StockDataFile data = this.currentData;
		long[] dates = currentData.extraValues;
		int[] markers;
		if (dates != null && dates.length != 0) {
			int length = dates.length;
			HexinMidlet.landmineItemCount = length;
			HexinMidlet.currentLandmineItem = length;

			if (data != null && data.rows != null) {
				int[] found = new int[length];
				int count = data.rows.length;
				for (int i = 0; i < length; i++) {
					long tmp = dates[i];
					for (int j = 0; j < count; j++) {
						if (tmp <= data.rows[0][1]) {
							found[i] = 0;
							break;
						}
						if (tmp >= data.rows[count - 1][1]) {
							found[i] = count - 1;
							break;
						}
						if (tmp == data.rows[j][1] && i < length) {
							found[i] = j;
							break;
						}
					}
				}
				markers = found;
			} else {
				markers = null;
			}
		} else {
			markers = null;
		}
		if (markers == null)
			return;
		for (int kl : markers) {
			int x = -1;
			if (kl >= 0
					&& kl < IndicatorChart.capacity && IndicatorChart.capacity > 0) {
				if (IndicatorChart.xPositions != null && kl < IndicatorChart.scrollOffset) {
					x = IndicatorChart.xPositions[0];
				} else if (IndicatorChart.xPositions != null && kl - IndicatorChart.scrollOffset >= IndicatorChart.xPositions.length) {
					x = IndicatorChart.xPositions[IndicatorChart.xPositions.length - 1];
				} else if (IndicatorChart.xPositions != null) {
					x = IndicatorChart.xPositions[kl - IndicatorChart.scrollOffset];
				}
			}
			int xof = 0;
			if (chartType == 0) {
				xof = IndicatorChart.barWidths[IndicatorChart.widthIndex] / 2;
			}
			g.setColor(0x91E7EE);
			g.drawString("*", x + xof, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void paintCursorLine(Graphics g, int x) {
		int oldColor = g.getColor();
		g.setColor(0xffffff);
		if (fullHeightChart
				&& (chartType == 131072
						|| chartType == 262144 || chartType == 393216)) {
			g.drawLine(x, chartY[0], x, chartY[3]);
		} else {
			g.drawLine(x, chartY[0], x, chartY[1]);
			g.drawLine(x, chartY[2], x, chartY[3]);
		}
		g.setColor(oldColor);
	}

	private void paintDateLabel(Graphics g, int x, String text) {
		int sy = chartY[3];
		int w = g.getFont().stringWidth(text) + 2;
		x = x - w / 2;
		if (x + w > AppConfig.screenWidth - 2) {
			x = AppConfig.screenWidth - w - 2;
		}
		if (x < 0)
			x = 0;
		int oldColor = g.getColor();
		g.setColor(0);
		g.fillRect(x, chartY[3], w, AppConfig.fontHeight);
		g.setColor(0xffffff);
		g.drawRect(x, chartY[3], w, AppConfig.fontHeight);
		g.drawString(text, x + 1, sy, Graphics.TOP | Graphics.LEFT);
		g.setColor(oldColor);
	}

	private void paintInfoBox(Graphics g) {
		if (IndicatorChart.capacity <= 0 || currentData == null || currentData.rows == null) {
			return;
		}
		final long[][] data = currentData.rows;
		int cx = currentIndexPixel();
		if (cx == -1) {
			return;
		}
		mainChart.setFormat(4, currentData.priceDecimals);

		Font font = g.getFont();
		Font smallFont = AppConfig.getSmallFont();
		g.setFont(smallFont);
		int labelX;
		int labelY;
		for (int i = 0; i < 2; i++) {
			labelX = chartX[0];
			IndicatorChart c;
			if (i == 0) {
				labelY = chartY[0];
				c = mainChart;
			} else {
				if (fullHeightChart)
					break;
				labelY = chartY[2];
				c = subChart;
			}

			int idx = 0;
			if ((idx = IndicatorChart.cursorIndex) < IndicatorChart.scrollOffset || idx >= IndicatorChart.capacity) {
				idx = IndicatorChart.capacity - 1;
			}

			for (int j = 0; j < c.seriesCount; j++) {
				if (j > 0 && i == 0 && !currentData.showAvgLine && c.type == 16)
					break;
				long[] line = c.values[j];
				if (line == null || c.labels[j] == null
						|| c.labels[j].equals("")) {
					break;
				}
				long value;

				String label = c.labels[j] + ":";
				if ((value = line[idx]) == Integer.MAX_VALUE) {
					break;
				}
				g.setColor(c.colors[j]);

				if (c.type == 14) {
					label += (formatAmount(value / 100, c.precision, c.digitCount)) + "手";
				} else
					label += formatAmount(value, c.precision, c.digitCount);
				int dx = g.getFont().stringWidth(label);
				if (labelX + dx < (i == 1 ? (AppConfig.screenWidth - 3 * AppConfig.fontWidth)
						: AppConfig.screenWidth))
					g.drawString(label, labelX, labelY, Graphics.BOTTOM
							| Graphics.LEFT);
				labelX += dx + 2;

				if (c.type == 4 || c.type == 7 || c.type == 12)
					break;
			}
		}

		String timeText = "";
		g.setColor(0xff0000);
		int first;
		if ((first = currentData.minuteTimes[0]) >= 0) {
			String hour = first / 60 + ":";
			timeText = hour + (first % 60 < 10 ? "0" + first % 60 : "" + first % 60);
		}
		g.drawString(timeText, chartX[0], chartY[3], Graphics.TOP
				| Graphics.LEFT);

		int last;
		if ((last = currentData.minuteTimes[currentData.minuteTimes.length - 1]) >= 0) {
			String hour = last / 60 + ":";
			timeText = hour + (last % 60 - 1 < 10 ? "0" + (last % 60 - 1) : "" + (last % 60 - 1));
		}

		g.drawString(timeText, chartX[1],
				chartY[3], Graphics.TOP
						| Graphics.RIGHT);
		if (autoScroll && IndicatorChart.cursorIndex >= 0 && cx > 0) {

			int digitWidth = smallFont.charWidth('8');
			int lineHeight = smallFont.getHeight();
			long prevClose = currentData.prevClose;
			int decimals = currentData.priceDecimals;
			popupWidth = Math.max(smallFont.stringWidth("新 +7654.32"), digitWidth << 3) + 2;

			popupHeight = lineHeight * 6;

			long price;
			String pct;
			if ((price = data[IndicatorChart.cursorIndex][2]) > 0
					&& Integer.parseInt((pct = TextUtil.formatFixed((price - prevClose) * 1000000 / prevClose, 4, 2))
							.substring(0, pct.indexOf("."))) <= -100) {
				popupWidth += digitWidth;
			}
			if (prevClose > 0) {
				String v = TextUtil.formatFixed(prevClose, 4, decimals);
				int dx = g.getFont().stringWidth(v) + digitWidth * 2 + 2;
				popupWidth = Math.max(popupWidth, dx);
			}
			int rowY = popupY;
			int boxX;

			if (cx < AppConfig.screenWidth
					/ 2) {
				boxX = chartX[1] - popupWidth
						- 2;
			} else {
				boxX = chartX[0];
			}
			int boxRight = boxX + popupWidth;

			popupX = boxX;
			g.setColor(0xff0000);
			g.drawRect(boxX + 1, rowY + 1,
					popupWidth, popupHeight);

			g.setColor(0);

			if (!AppConfig.standardPlatform) {
				g.setColor(0x000000);
				g.fillRect(boxX + 2, rowY + 2,
						popupWidth - 1, popupHeight - 1);

			} else {
				UiPainter.fillTranslucentRect(g, boxX + 2, rowY + 2,
						popupWidth - 1, popupHeight - 1,
						0xD0);
			}
			paintCursorLine(g, cx);
			boxX += 2;
			rowY += 2;

			String v;
			g.setColor(0xffffff);
			g.drawString("新", boxX, rowY, Graphics.TOP | Graphics.LEFT);
			if (data[IndicatorChart.cursorIndex][2] != 0) {
				v = TextUtil.formatFixed(data[IndicatorChart.cursorIndex][2], 4, decimals);
				g.setColor(data[IndicatorChart.cursorIndex][2] > prevClose ? 0xff0000 : 0x00ff00);
			} else {
				v = "-";
				g.setColor(0xc8c8c8);
			}
			g.drawString(v, boxRight, rowY, Graphics.TOP | Graphics.RIGHT);
			rowY += lineHeight;
			g.setColor(0xffffff);
			g.drawString("昨", boxX, rowY, Graphics.TOP | Graphics.LEFT);
			if (prevClose != 0) {
				v = TextUtil.formatFixed(prevClose, 4, decimals);
			} else {
				v = "-";
				g.setColor(0xc8c8c8);
			}
			g.drawString(v, boxRight, rowY, Graphics.TOP | Graphics.RIGHT);
			rowY += lineHeight;

			g.setColor(0xffffff);
			g.drawString("高", boxX, rowY, Graphics.TOP | Graphics.LEFT);
			if (prevClose != 0) {
				v = TextUtil.formatFixed(maxPrice, 4, decimals);
				g.setColor(maxPrice > prevClose ? 0xff0000 : 0x00ff00);
			} else {
				v = "-";
				g.setColor(0xc8c8c8);
			}
			g.drawString(v, boxRight, rowY, Graphics.TOP | Graphics.RIGHT);
			rowY += lineHeight;

			g.setColor(0xffffff);
			g.drawString("低", boxX, rowY, Graphics.TOP | Graphics.LEFT);
			if (minPrice != 0) {
				v = TextUtil.formatFixed(minPrice, 4, decimals);
				g.setColor(minPrice > prevClose ? 0xff0000 : 0x00ff00);
			} else {
				v = "-";
				g.setColor(0xc8c8c8);
			}
			g.drawString(v, boxRight, rowY, Graphics.TOP | Graphics.RIGHT);
			rowY += lineHeight;

			g.setColor(0xffffff);
			g.drawString("涨", boxX, rowY, Graphics.TOP | Graphics.LEFT);
			if (data[IndicatorChart.cursorIndex][2] != 0) {
				v = TextUtil.formatFixed(
						data[IndicatorChart.cursorIndex][2] - prevClose, 4, 2);
				if (data[IndicatorChart.cursorIndex][2] >= prevClose) {
					v = "+" + v;
				}
				if (data[IndicatorChart.cursorIndex][2] == prevClose) {
					g.setColor(0xffffff);
				} else {
					g.setColor(
							data[IndicatorChart.cursorIndex][2] > prevClose ? 0xff0000
									: 0x00ff00);
				}

			} else {
				v = "-";
				g.setColor(0xc8c8c8);
			}
			g.drawString(v, boxRight, rowY, Graphics.TOP | Graphics.RIGHT);
			rowY += lineHeight;
			g.setColor(0xffffff);
			g.drawString("幅", boxX, rowY, Graphics.TOP | Graphics.LEFT);
			if (data[IndicatorChart.cursorIndex][2] != 0) {
				v = TextUtil.formatFixed(
						(data[IndicatorChart.cursorIndex][2] - prevClose)
								* 1000000 / prevClose, 4, 2);
				v += "%";
				if (data[IndicatorChart.cursorIndex][2] >= prevClose) {
					v = "+" + v;
				}
				if (data[IndicatorChart.cursorIndex][2] == prevClose) {
					g.setColor(0xffffff);
				} else {
					g.setColor(data[IndicatorChart.cursorIndex][2] > prevClose ? 0xff0000
							: 0x00ff00);
				}
			} else {
				v = "-";
				g.setColor(0xc8c8c8);
			}
			g.drawString(v, boxRight, rowY, Graphics.TOP | Graphics.RIGHT);
		}
		if (autoScroll) {
			if ((timeText = String.valueOf(data[IndicatorChart.cursorIndex][1])).length() > 4) {
				String tail = timeText.substring(timeText.length() - 4, timeText.length());
				timeText = tail.substring(0, tail.length() - 2) + ":"
						+ tail.substring(2, tail.length());
			}

			paintDateLabel(g, cx, timeText);
		}
		g.setFont(font);
	}

	public final boolean isStockPage() {
		CatalogItem node;
		if ((node = getCurrentNode()) != null && node.order == 648)
			return true;
		return false;
	}

	private void recomputeViewport() {
		if (currentData == null) {
			return;
		}
		computeXPositions();
		IndicatorChart.scrollOffset = Math.max(IndicatorChart.capacity - IndicatorChart.pointLimit, 0);
		if (IndicatorChart.cursorIndex < IndicatorChart.scrollOffset) {
			IndicatorChart.scrollOffset = IndicatorChart.cursorIndex;
		}
		mainChart.computeRange(currentData);
		if (techId >= 40 && techId <= 52)
			subChart.computeRange(compareData);
		else
			subChart.computeRange(currentData);
		needsRedraw = true;
		refreshChart();
		repaint();
	}

	protected final void scrollBy(boolean isUp) {
		if (isUp) {
			if (IndicatorChart.widthIndex < 3) {
				IndicatorChart.widthIndex++;
				recomputeViewport();
			}
		} else {
			if (IndicatorChart.widthIndex > 0) {
				IndicatorChart.widthIndex--;
				recomputeViewport();
			}
		}
	}

	private void setScrollOffset(int offset) {
		CatalogItem node = getCurrentNode();
		int type = node.flags & 393216;
		if (type != 0 && type != 262144
				&& type != 393216) {
			return;
		}

		IndicatorChart.scrollOffset = offset;
		if (offset < 0)
			IndicatorChart.scrollOffset = 0;
		if (IndicatorChart.scrollOffset >= IndicatorChart.slotCount) {
			IndicatorChart.scrollOffset = IndicatorChart.slotCount - 1;
		}
		if (currentData != null) {

			mainChart.computeRange(currentData);
			subChart.computeRange(currentData);
			layoutDirty = true;
			needsRedraw = true;
			pendingRedraw = true;
			refreshChart();
		}
	}

	protected static int firstVisibleIndex() {
		if (IndicatorChart.scrollOffset > IndicatorChart.capacity - IndicatorChart.pointLimit)
			IndicatorChart.scrollOffset = IndicatorChart.capacity - IndicatorChart.pointLimit;
		if (IndicatorChart.scrollOffset < 0)
			IndicatorChart.scrollOffset = 0;
		return IndicatorChart.scrollOffset;
	}

	protected final int getVisibleEnd() {
		int end;
		if (chartType == 131072) {
			end = IndicatorChart.capacity;
		} else {
			if ((end = IndicatorChart.scrollOffset + IndicatorChart.pointLimit) > IndicatorChart.capacity)
				end = IndicatorChart.capacity;
		}
		return end;
	}

	private static int currentIndexPixel() {
		int x = -1;
		if (IndicatorChart.cursorIndex < IndicatorChart.capacity && IndicatorChart.capacity > 0) {
			if (IndicatorChart.xPositions != null && IndicatorChart.cursorIndex < IndicatorChart.scrollOffset) {
				x = IndicatorChart.xPositions[0];
				return x;
			} else if (IndicatorChart.xPositions != null && IndicatorChart.cursorIndex - IndicatorChart.scrollOffset >= IndicatorChart.xPositions.length) {
				x = IndicatorChart.xPositions[IndicatorChart.xPositions.length - 1];
				return x;
			} else if (IndicatorChart.xPositions != null)
				x = IndicatorChart.xPositions[IndicatorChart.cursorIndex - IndicatorChart.scrollOffset];
		}
		return x;
	}

	protected final int indexAtPixel(int x) {

		int idx = -1;
		if (IndicatorChart.xPositions != null) {

			if (x >= IndicatorChart.xPositions[Math.min(IndicatorChart.capacity, IndicatorChart.xPositions.length) - 1]) {
				idx = IndicatorChart.capacity - 1;
			} else if (x <= IndicatorChart.xPositions[0]) {
				idx = IndicatorChart.scrollOffset;
			} else {
				if (mainChart.type == 15
						|| mainChart.type == 16) {

					idx = TextUtil.binarySearchTolerance(IndicatorChart.xPositions, 0, IndicatorChart.capacity, x, 0);
				} else {
					int v = IndicatorChart.barSpacings[IndicatorChart.widthIndex] / 2;
					idx = TextUtil.binarySearchTolerance(IndicatorChart.xPositions, 0, IndicatorChart.xPositions.length - 1, x - v + 1, v);
					idx += IndicatorChart.scrollOffset;
				}
			}
		}
		return idx;
	}

	protected final String getTitleText() {
		if (techId == 51 || techId == 50)
			return "curdataid=" + currentDataId + "\r\n" + "tech=BBD" + "\r\n";
		else
			return "curdataid=" + currentDataId + "\r\n";
	}

	private static int maxMaPeriod() {
		return Math.max(Math.max(techParams[0][2], techParams[0][3]), techParams[0][4]);
	}

	protected void keyReleased(int keyCode) {
		unnamed.Logger.debug("KeyEvnet", (new StringBuffer()).append("keyReleased:").append(keyCode).toString());
		if (!pressed)
			return;
		if (repeatTimer != null) {
			repeatTimer.cancel();
			repeatTimer = null;
		}

		keyRepeatStep = 1;
		dispatchKey(keyListeners, keyCode, false);
		trackKey(keyCode, false);
		if (inputActive && inputBox != null) {
			inputBox.onKeyReleased(keyCode);
			return;
		}
		if (popupShown && popup != null && popup.getContent() != null) {
			dispatchKey(popup.getContent(),
					keyCode, false);
		}
		if ((HexinMidlet.GetMidlet().isShowLandmine || HexinMidlet.GetMidlet().isShowGral) && HexinMidlet.GetMidlet().gralInofBox != null
				&& HexinMidlet.GetMidlet().gralInofBox.getContent() != null) {
			dispatchBoxKey(HexinMidlet.GetMidlet().gralInofBox.getContent(), keyCode, false);
			return;
		}
		if (keyCode == AppConfig.keyWell
				&& softKeyBar != null && softKeyBar.isFocusable() && softKeyBar.getActionId() == 16) {
			sendRequest(HexinMidlet.REQUEST_KEYDOWN | requestPageId, "keydown=refresh\r\n", true);
			return;
		}
		if (HexinMidlet.receiveExemplarData) {
			if (keyCode == AppConfig.keySoftLeft || keyCode == AppConfig.keyOk) {
				char c = AppConfig.nodeTable[HexinMidlet.reqPageID].chars[0];
				sendRequest(0x10000 | AppConfig.nodeTable[c].chars[0], "CMD=" + HexinMidlet.permissinPageType, false);

				exemplarRequested = true;
				repaint();
				return;
			}
			if (keyCode != AppConfig.keySoftRight && keyCode != AppConfig.keyCancel) {
				if (keyCode != AppConfig.keyUp && keyCode != AppConfig.keyDown) {
					return;
				}
				if (listView != null)
					listView.onKeyReleased(keyCode);
				return;
			}
			HexinMidlet.receiveExemplarData = false;

			if (HexinMidlet.permissinPageType < 0) {
				repaint();
				return;
			}
		}
		if (helpShown) {
			handleHelpKey(keyCode);
			return;
		}
		if (menuVisible) {
			boolean handled;
			if (!menuVisible) {
				handled = false;
			} else if (optionMenu.onKeyPressed(keyCode)) {
				if (keyCode == AppConfig.keyOk
						|| keyCode == AppConfig.keySoftLeft) {
					int id = optionMenu.getSelectedId();
					if (!onCustomKey(id)) {
						menuVisible = false;
						repaint();
						serviceRepaints();
						handlingMenu = true;
						setView((char) id, true);
						handlingMenu = false;
					}
					closeInput();
					handled = true;
				} else {
					if (keyCode == AppConfig.keyCancel
							|| keyCode == AppConfig.keySoftRight) {
						menuVisible = false;
						if (getCurrentPage() == HexinMidlet.PGID_MAIN) {
							menuCommand.setLabel("菜单");
							exitCommand.setLabel("退出");
						} else if (softKeyFolder >= 0 && softKeyFolder < AppConfig.nodeTable.length) {
							updateSoftKeyLabels();
						}
					}
					repaint();
					handled = true;
				}
			} else {
				repaint();
				handled = true;
			}
			if (handled) {
				return;
			}
		}
		if (viewMode == 1
				&& AppConfig.mapStarKey(keyCode) == AppConfig.keyStar) {
			int index = findLandmineIndex();
			if (index == -1)
				return;
			HexinMidlet.currentLandmineItem = HexinMidlet.landmineItemCount - index;
			showLandmineInfo(index);
			return;
		}
		if (keyCode == AppConfig.keyOk
				&& !hasFlags(formFlags, 2) && !popupShown && !HexinMidlet.GetMidlet().isShowLandmine) {
			int order;
			boolean rzbf;
			try {
				order = AppConfig.nodeTable[requestPageId].order;
				rzbf = order == 333
						|| order == 334;
			} catch (Exception e) {
				return;
			}

			if (!rzbf) {
				if (viewMode == 1
						&& chartType == 131072) {
					sendRequest(HexinMidlet.REQUEST_HOTKEY | requestPageId, "hotkey=05\r\ntp=stock\r\n", true);
					return;
				}
				if (viewMode == 1 && chartType == 0) {
					sendRequest(HexinMidlet.REQUEST_HOTKEY | requestPageId, "hotkey=07\r\ntp=stock\r\n", true);
					return;
				}
				if (order == 1
						|| order == 5
						|| order == 659
						|| order == 660
						|| order == 650
						|| order == 451
						|| order == 689
						|| order == 673
						|| order == 414
						|| order == 415) {
					keyReleased(AppConfig.keyCancel);
					return;
				}
			}
		}
		if (noticeShown && noticeClosable) {
			noticeShown = false;
			popupShown = false;
			noticeClosable = false;
			popPage(1);
			repaint();
			return;
		}
		super.keyReleased(keyCode);
	}

	protected void keyPressed(int keyCode) {
		unnamed.Logger.debug("KeyEvnet", (new StringBuffer()).append("keyPressed:").append(keyCode).toString());
		pressed = true;
		if ((1 == viewMode)) {
			if (keyCode == AppConfig.keyLeft
					|| keyCode == AppConfig.keyRight) {
				keyRepeatStep = 1;
				lastKeyCode = keyCode;
				repeatTimer = repeatTimer == null ? (new Timer())
						: repeatTimer;
				repeatTimer.schedule(new ResetTask(this), 300, 50);

			}
		}

		dispatchKey(keyListeners, keyCode, true);
		trackKey(keyCode, true);
		if (popupShown && popup != null && popup.getContent() != null) {
			dispatchKey(popup.getContent(),
					keyCode, true);
			return;
		}
		if (inputActive && inputBox != null) {
			inputBox.onKeyPressed(keyCode);
			return;
		}
		if (HexinMidlet.GetMidlet().isShowLandmine
				&& HexinMidlet.GetMidlet().gralInofBox != null
				&& HexinMidlet.GetMidlet().gralInofBox.getContent() != null) {
			dispatchBoxKey(HexinMidlet.GetMidlet().gralInofBox.getContent(), keyCode, true);
		}

		switch (viewMode) {
		case 4:
			boolean menuOpen = menuVisible && optionMenu != null;
			boolean softKey = keyCode == AppConfig.keySoftLeft
					|| keyCode == AppConfig.keySoftRight;
			if (formPanel != null && !menuOpen && !softKey)
				formPanel.onKeyPressed(keyCode);
			break;
		default:
			break;
		}
		super.keyPressed(keyCode);
	}

	protected final boolean handleDirectKey(int keyCode) {
		if (chartType == 131072
				&& AppConfig.mapWellKey(keyCode) == AppConfig.keyWell) {
			zoomMode = !zoomMode;
			if (AppConfig.mapWellKey(keyCode) == AppConfig.keyWell) {
				selectDefaultTech();
				repaint();
				serviceRepaints();
				return true;
			}
			return true;
		}
		if (chartType == 0) {
			if (keyCode == AppConfig.keyUp
					|| keyCode == AppConfig.keyPageUp) {
				scrollBy(true);
				return true;
			} else if (keyCode == AppConfig.keyDown
					|| keyCode == AppConfig.keyPageDown) {
				scrollBy(false);
				return true;
			} else if (AppConfig.mapWellKey(keyCode) == AppConfig.keyWell) {
				selectDefaultTech();
				repaint();
				serviceRepaints();
				return true;
			} else if ((AppConfig.mapStarKey(keyCode) == (AppConfig.keyStar))
					&& chartType == 0) {
				char ckc = getCurrentPage();
				boolean ck = ckc == AppConfig.mapDecimalKey('0')
						|| ckc == AppConfig.mapDecimalKey('.');
				if (ck) {
					techMenuPending = true;
					setView(dataKeyA, true);
					return true;

				}
			}
		}
		if (keyCode == AppConfig.keyLeft
				|| keyCode == AppConfig.keyRight) {
			autoScroll = true;
			needsRedraw = false;
			pendingRedraw = false;
			if (keyCode == AppConfig.keyLeft) {
				IndicatorChart.cursorIndex -= keyRepeatStep;
			} else if (keyCode == AppConfig.keyRight) {
				IndicatorChart.cursorIndex += keyRepeatStep;
			}

			if (chartType == 131072) {

				if (zoomMode) {
					if (keyCode == AppConfig.keyLeft) {
						IndicatorChart.cursorIndex -= 6;
					} else if (keyCode == AppConfig.keyRight) {
						IndicatorChart.cursorIndex += 6;
					}
				}

				if (IndicatorChart.cursorIndex >= IndicatorChart.capacity) {
					IndicatorChart.cursorIndex = IndicatorChart.capacity - 1;
				} else if (IndicatorChart.cursorIndex < IndicatorChart.scrollOffset)
					IndicatorChart.cursorIndex = IndicatorChart.scrollOffset;
			} else {

				if (IndicatorChart.cursorIndex >= IndicatorChart.capacity) {
					IndicatorChart.cursorIndex = IndicatorChart.capacity - 1;
				} else if (IndicatorChart.cursorIndex < 0)
					IndicatorChart.cursorIndex = 0;
				if (IndicatorChart.cursorIndex <= IndicatorChart.scrollOffset) {
					setScrollOffset(IndicatorChart.cursorIndex);
				} else if (IndicatorChart.cursorIndex >= IndicatorChart.scrollOffset + IndicatorChart.pointLimit) {

					setScrollOffset(IndicatorChart.scrollOffset + 1);

					if (IndicatorChart.cursorIndex >= IndicatorChart.scrollOffset + IndicatorChart.pointLimit) {
						IndicatorChart.cursorIndex = IndicatorChart.scrollOffset + IndicatorChart.pointLimit;
					}
				}
			}

			repaint();
			return true;
		}
		return false;
	}

	protected final int handleTextKey(int keyCode) {
		if (AppConfig.mapWellKey(keyCode) == AppConfig.keyWell) {
			if (viewMode == 1
					&& chartType == 0) {
				if (!hasFlags(formFlags,
						2)) {
					return 0;
				}
			}
		}
		return super.handleTextKey(keyCode);
	}

	protected void keyRepeated(int keyCode) {
		if (hasFlags(formFlags, 1)) {
			switch (viewMode) {
			case 1:
				return;
			default:
				super.keyRepeated(keyCode);
				break;
			}
		}
	}

	private boolean loadKeyMappings() {
		boolean success = false;
		boolean hasUpKey = false;
		if (indexList != null) {
			success = false;
		} else {
			indexList = new IntStack();
			CatalogItem node;
			if ((node = AppConfig.getNode(menuRootId)) != null) {
				int count = 0, childCount = 0;

				count = node.getLength();
				for (int i = 0; i < count; i++) {
					CatalogItem item = AppConfig.getNode(node.chars[i]);
					if (item != null
							&& item.getKind() == 4
							&& item.chars != null) {

						childCount = item.getLength();
						for (int j = 0; j < childCount; j++) {
							CatalogItem child = AppConfig
									.getNode(item.chars[j]);
							if ((child.flags & 134217728) == 134217728
									&& (child.flags & 16711680) == 327680) {
								int key = 0;
								if ((key = (child.flags & 65535)) > 0
										&& key <= 35 || key >= 40
										&& key <= 52 || key == 65
										|| key == 66) {
									indexList.add(key);
									success = true;
								}
							} else if (child.order == 2034) {
								if (getCurrentNode().order == 685)
									indexList.add(65);
								else if (getCurrentNode().order == 686)
									indexList.add(66);
							}
						}
					} else if (item != null
							&& item.getKind() == 7) {
						if ((item.flags & 65535) == 65) {
							hasUpKey = true;
						}
						int key = 0;
						if ((key = (item.flags & 65535)) > 0
								&& key <= 35 || key >= 40
								&& key <= 52
								|| key == 65 || key == 66) {
							indexList.add(key);
							success = true;
						}
					}
				}
				if (!hasUpKey && getCurrentNode().order == 685) {
					indexList.add(65);
					success = true;
				}
			}
		}

		return success;
	}

	private int pickDefaultKey(int key) {

		if (key == 70 || key == 67) {
			return 1;
		}
		int index = -1;
		if (indexList == null || indexList.size() <= 0) {
			return -1;
		}
		int pos;
		if ((pos = indexList.indexOf(key, 0)) >= 0
				&& pos < indexList.size() - 1) {
			int next = indexList.get(pos + 1);
			if (next == 1) {
				if (isStockPage()) {
					return 70;
				}
				if (mainChart.showOverlay || getCurrentNode().order == 46) {
					return 67;
				}
			}
			index = indexList.indexOf(next, 0) >= 0 && (next > 0 && next <= 35 || next >= 40
					&& next <= 52) || next == 65 || next == 66 ? next : -1;
		}
		if (index == -1) {
			index = indexList.get(0);
		}
		return index;
	}

	protected final synchronized void selectDefaultTech() {
		loadKeyMappings();
		int defaultKey = techId;
		if (chartType == 0) {
			if (47 == defaultKey) {
				defaultKey = 41;
			}
			int key = pickDefaultKey(defaultKey);
			if (key == -1)
				key = 1;
			if (!getCurrentNode().isReadOnly() && 41 == key)
				key = 47;
			if (1 == key && fullHeightChart)
				key = 2;

			selectTech(key);
			return;
		}
		if (chartType == 131072) {
			if (51 == defaultKey) {
				defaultKey = 50;
			}
			int key = pickDefaultKey(defaultKey);
			if (!getCurrentNode().isReadOnly() && 50 == key)
				key = 51;
			if (key == -1 && !fullHeightChart) {
				key = 14;
			}

			selectTech(key);
		}
	}

	protected final boolean hasExtraButton() {
		StockDataFile overlay;
		if (mainChart != null && currentData != null && (overlay = currentData.overlayData) != null && overlay.hasIndexFlag)
			return true;
		return false;
	}

	protected final synchronized void selectTech(int key) {
		if (key == 67) {
			techId = key;
			boolean hasOverlay = hasExtraButton();
			needsRedraw = true;
			if (!hasOverlay) {
				sendTechRequest(false);
				return;
			}
			mainChart.showOverlay = true;
			subChart.configure(67);
			subChart.allocateValues(IndicatorChart.capacity);
			refreshChart();
			return;
		}
		if (key == 68) {
			techId = 1;
			needsRedraw = true;
			subChart.configure(1);
			subChart.allocateValues(IndicatorChart.capacity);
			subChart.computeValues(currentData);
			subChart.computeRange(currentData);
			refreshChart();
			return;
		}
		techRequested = false;
		techId = key;
		if (key >= 40 && key < 52) {
			techRequested = true;
			subChart.configure(techId);
			String tech = techCodeFor(key);
			tech = "tech=" + tech;
			subChart.values = null;
			sendRequest(0x8010000 | getCurrentPage(), tech, true);
			subChart.maxValue = 0;
			subChart.minValue = 0;
			return;
		}
		if ((currentData.hasPriceData && key == 14)
				|| (subChart.type == 67 && key == 1)) {
			subChart.configure(techId);
			skipNextReload = true;
			sendRequest(0x8010000 | getCurrentPage(), null, true);
			subChart.maxValue = 0;
			subChart.minValue = 0;
			return;
		}
		subChart.configure(techId);
		subChart.allocateValues(IndicatorChart.capacity);
		subChart.computeValues(currentData);
		subChart.computeRange(currentData);
		pendingRedraw = true;
		needsRedraw = false;
		refreshChart();
	}

	private static String techCodeFor(int key) {
		String tech;
		switch (key) {
		case 21:
			tech = "CCBH";
			break;
		case 22:
			tech = "JGCC";
			break;
		case 23:
			tech = "SHCC";
			break;
		case 24:
			tech = "ZHSL";
			break;
		case 25:
			tech = "ZSNWP";
			break;
		case 26:
			tech = "XWMM";
			break;
		case 27:
		case 28:
		case 29:
			tech = "ZHXZ";
			break;
		case 30:
			tech = "KPD";
			break;
		case 40:
			tech = "ZLMM";
			break;
		case 41:
		case 47:
		case 50:
		case 51:
			tech = "BBD";
			break;
		case 42:
			tech = "JBCJ";
			break;
		case 43:
			tech = "DDJE";
			break;
		case 44:
			tech = "ZJLX";
			break;
		case 45:
			tech = "SHSL";
			break;
		case 67:
			tech = "QKX";
			break;
		default:
			tech = "CCBH";
			break;
		}
		return tech;
	}

	private void buildParamPage() {
		int itemCount = techParams[periodIndex][periodOffset];
		boolean[] available = new boolean[itemCount + 1];

		formTitle = "指标参数设置";
		formItemCount = (byte) (itemCount + 1);
		formFocus = 0;
		formItemTypes = new int[formItemCount];
		formItemRects = new char[formItemCount][4];
		formItemTexts = new String[formItemCount];
		formItemIcons = new char[formItemCount];

		formItemTypes[0] = 0x18000000 | periodIndex;

		formItemRects[0][0] = (char) 10;
		formItemRects[0][1] = (char) (AppConfig.fontHeight + 5);
		formItemRects[0][2] = (char) (AppConfig.screenWidth - 20);
		formItemRects[0][3] = (char) AppConfig.fontHeight;

		formItemTexts[0] = helpText;
		formItemIcons[0] = '\u0001';
		available[0] = true;
		int screenW = AppConfig.screenWidth;
		int fontHeight = AppConfig.fontHeight;
		for (int i = 1; i <= itemCount; i++) {
			formItemTypes[i] = 671088899;
			formItemRects[i][0] = (char) 10;
			formItemRects[i][1] = (char) (formItemRects[0][1] + (i + 1)
					* (AppConfig.getFontHeight() + 1) + i * 5);
			formItemRects[i][2] = (char) (screenW - 20);
			formItemRects[i][3] = (char) fontHeight;
			formItemTexts[i] = "指标参数" + i + ": \n"
					+ String.valueOf(techParams[periodIndex][i
							+ periodOffset]) + "\n" + " 日\n";
			formItemIcons[i] = '\u0001';
			available[i] = true;
		}

		formItemExtras = null;
		formFlags |= 1;

		viewMode = 4;
		int contentHeight = AppConfig.getContentHeight(getCurrentNode() != null && getCurrentNode().isHidden());
		formPanel = new OrderPanel(0, 0, contentHeight, AppConfig.screenWidth);

		formPanel.populateItems(formItemCount, formFocus, formItemTypes, formItemRects, formItemTexts);
		listView = formPanel;

		softKeyFolder = findSoftKeyFolder(AppConfig.nodeTable[AppConfig.nodeTable.length - 1]);
		updateSoftKeyLabels();
	}

	private void readParamPage() {
		T9TextField input;
		int val = 0;
		for (int id = 1; id <= techParams[periodIndex][periodOffset]; id++) {
			try {
				Component com = formPanel.getItem(id);
				if (com instanceof T9TextField) {
					input = (T9TextField) com;
					String tmp = input.getLabel();
					val = Integer.parseInt(tmp);
				}
			} catch (Exception exc) {
				continue;
			}
			if (val >= 0 && val < 1000)
				techParams[periodIndex][periodOffset + id] = val;
		}
	}

	private void loadParams() {
		try {
			byte[] data = PacketBuffer.loadFromStore("tech");
			if (data == null) {
				saveParams();
				return;
			}
			int off = 0;
			for (int i = 0; i < techParams.length; i++) {
				for (int j = 0; j < techParams[0].length; j++, off += 4) {
					techParams[i][j] = PacketBuffer.readUnsigned(data, off, 4);
				}
			}
		} catch (Exception e) {
		}
	}

	private static void saveParams() {
		try {
			byte[] data = new byte[(techParams.length * techParams[0].length) << 2];
			int off = 0;
			for (int i = 0; i < techParams.length; i++) {
				for (int j = 0; j < techParams[0].length; j++, off += 4) {
					PacketBuffer.writeIntTo(techParams[i][j], data, off, 4);
				}
			}
			PacketBuffer.saveToStore("tech", data, 0, data.length);
		} catch (Exception e) {
		}
	}

	/** The parameter page's period selector (OrderPanel action 3): a tapped arrow shows that period's fields too. */
	public void onOptionChanged(int index) {
		if (paramPageShown && index != periodIndex) {
			readParamPage();
			periodIndex = index;
			buildParamPage();
		}
		super.onOptionChanged(index);
	}

	protected final boolean handleFormKey(int keyCode) {
		int shown = periodIndex;
		boolean handled = super.handleFormKey(keyCode);
		if ((keyCode == AppConfig.keyLeft
				|| keyCode == AppConfig.keyRight)
				&& paramPageShown && periodIndex == shown) {
			readParamPage();
			if (keyCode == AppConfig.keyRight) {
				if (++periodIndex >= techParams.length)
					periodIndex = 0;
			}
			if (keyCode == AppConfig.keyLeft) {
				if (--periodIndex < 0)
					periodIndex = techParams.length - 1;
			}
			buildParamPage();
			repaint();
		}
		return handled || paramPageShown; // the parameter page keeps the keys its form refuses (not for the menu below)
	}

	public final void showHelp(int index) {
		String content;
		try {
			content = readResourceText(loadHelpText(index,
					"klin"));
		} catch (Exception e) {
			content = "暂无说明信息";
		}

		if (helpDialog == null) {
			int top = AppConfig.screenHeight - (AppConfig.screenHeight << 1) / 3;
			int h = AppConfig.screenHeight
					- top;
			Region r = new Region(0, top, AppConfig.screenWidth, h);
			helpDialog = new Dialog(this, r, null, "指标说明", content);
		} else {
			helpDialog.setMessage(content);
		}
		helpDialog.setNeedsRepaint(true);
	}

	private static String formatAmount(long value, int precision, int digitCount) {
		StringBuffer buffer = new StringBuffer();
		if (value < 0) {
			value = Math.abs(value);
			buffer.append("-");
		}
		long magnitude = value;
		if (value >= 100000000 * 1000000l) {
			value = magnitude + 500000 * 1000000l;
			value /= 1000000 * 1000000l;
			buffer.append(value);
			buffer.append("亿");
		} else if (magnitude >= 1000000 * 1000000l) {
			long rounded = magnitude + 50000 * 1000000l;
			value = rounded / (1000000 * 1000000l);
			buffer.append(value);
			value = rounded;
			value %= 1000000 * 1000000l;
			value /= 100000 * 1000000l;
			if (value > 0l) {
				buffer.append(".");
				buffer.append(value);
			}
			buffer.append("亿");
		} else if (magnitude >= 10000000 * 1000l) {
			value = magnitude + 50000000l;
			value /= 100000000l;
			buffer.append(value);
			buffer.append("万");
		} else if (magnitude >= 1000000000l) {
			long rounded = magnitude + 5000000l;
			value = rounded / 100000000l;
			buffer.append(value);
			value = rounded;
			value %= 100000000l;
			value /= 10000000l;
			if (value > 0l) {
				buffer.append(".");
				buffer.append(value);
			}
			buffer.append("万");
		} else {
			buffer.append(TextUtil.formatFixed(magnitude, precision, digitCount));
		}
		return buffer.toString();
	}
}
