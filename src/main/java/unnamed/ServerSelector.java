/*
 * Builds and shows a form for picking a server from the list held by AppContext, stores the
 * choice, and hands off to the subclass through onServerChosen. The list is loaded in the
 * constructor or, with needUpdate, after accept receives the address store, until then the form
 * shows a waiting message. A speed test runs through RetryManager with a gauge on the form, and
 * public methods mark per-server progress and relabel entries. Screen changes go through switchTo,
 * optionally delayed by AppConfig.uiDelay; the server counts are static and shared by all
 * instances.
 */
package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

/**
 * 服务器选择器 说明：AppContext保存有服务器地址列表和其他信息，作为共有数据 这里只做读取地址列表的工作
 */
public abstract class ServerSelector implements app.Callback,
		javax.microedition.lcdui.CommandListener,
		Callback {

	/**
	 * Chooses between the ChoiceGroup list and the RadioItem list and gates the progress gauge;
	 * shared by all instances.
	 */
	private static boolean speedTestEnabled = true; // 是否允许进行测速
	/**
	 * Static, so each loadServers call overwrites the counts seen by every instance.
	 */
	private static int totalServers = 0; // 服务器总数
	private static int availableServers = 0; // 可用服务器数目
	private Command cancelCommand; // 取消
	private Command okCommand; // 确定
	private Command speedTestCommand; // 测速
	private Form form;
	private StringItem tipItem; // 推荐站点的提示信息
	private StringItem updatingItem; // 正在更新服务器地址列表的提示信息
	private ChoiceGroup serverChoice;
	private RadioItem[] radioItems;
	private int currentServer; // 选择服务器的索引
	/**
	 * Maps a position in the displayed list, which holds only enabled items, to that item's index
	 * in AppContext.
	 */
	private int[] serverIndexMap; // 服务器真实索引值对应关系
	private boolean[] enabledFlags; // 选项可用标志
	/**
	 * A false entry makes the OK command refuse that server with the VIP alert.
	 */
	private boolean[] vipFlags; // VIP可见标志
	private boolean[] selectableFlags; // 服务器各选项可选标志
	private String[] serverNames;
	private Alert vipAlert;
	private javax.microedition.lcdui.Display display; // 显示屏对象
	private javax.microedition.lcdui.Displayable previous; // 前一个Displayable对象
	private Gauge gauge; // 速度进度条
	private int progress = 0; // 进度条当前进度值
	/**
	 * The gauge maximum is totalServers * progressStep, so with 4 servers it is 60 and finishing
	 * index 1 shows 30.
	 */
	private int progressStep = 15; // 每当一项服务器完成测速后，应当将当前进度值累加的值
	private boolean serversLoaded; // 服务器列表是否已加载

	/**
	 * 构造函数
	 * 
	 * 
	 * @param display
	 *            显示器对象
	 * @param prev
	 *            前面显示的Displayable对象
	 */
	public ServerSelector(javax.microedition.lcdui.Display display,
			javax.microedition.lcdui.Displayable prev) {
		this(display, prev, false);
	}

	/**
	 * 构造函数
	 * 
	 * 
	 * @param display
	 *            显示器对象
	 * @param prev
	 *            前面显示的Displayable对象
	 * @param needUpdate
	 *            是否需要等待服务器列表更新
	 */
	public ServerSelector(javax.microedition.lcdui.Display display,
			javax.microedition.lcdui.Displayable prev, boolean needUpdate) {
		this.display = display;
		previous = prev;
		// Without loading here, the list is filled once accept receives the "address" store name.
		if (!needUpdate) {
			loadServers();
		}

		else {

			app.UpdateManager.getInstance().setListener(this);

		}
	}

	private void loadServers() {

		AppContext servers = AppContext.getInstance();

		int itemCount = servers.getItemCount();

		int serverCount = servers.getServerCount();

		// With no items serversLoaded stays false and buildForm shows the waiting message instead
		// of a list.
		if (itemCount <= 0)
			return;

		currentServer = servers.getCurrentIndex();
		enabledFlags = new boolean[itemCount];
		serverIndexMap = new int[serverCount];
		serverNames = new String[serverCount];
		vipFlags = new boolean[serverCount];
		selectableFlags = new boolean[serverCount];

		totalServers = serverCount;
		availableServers = 0;
		int availableIndex = 0;

		// Disabled items are skipped, compacting the displayed positions: enabled flags true,
		// false, true give serverIndexMap entries 0 and 2.
		for (int i = 0; i < itemCount; i++) {

			ItemInfo info = servers.getItem(i);

			enabledFlags[i] = info.getEnabled();

			if (enabledFlags[i]) // 选项可用
			{
				serverNames[availableIndex] = info.getTitle(); // 描述信息作为选项的标题文本
				vipFlags[availableIndex] = info.getVisible();
				if (vipFlags[availableIndex])
					availableServers++;
				selectableFlags[availableIndex] = info.getSelected();
				serverIndexMap[availableIndex++] = i;
			}
		}
		serversLoaded = true;
	}

	public final void accept(java.lang.String storeName) {
		// Only the address store triggers a reload: AppContext is re-initialised before
		// loadServers reads it, then the rebuilt form is shown.
		if (storeName.equals("address")) {

			AppContext.getInstance().init();

			
			loadServers();
 
			showServerForm();

		}
	}

	public final void showServerForm() {
		switchTo(null, buildForm());
	}

	public final void switchTo(javax.microedition.lcdui.Alert alert,
			javax.microedition.lcdui.Displayable displayable) {
		// With a nonzero uiDelay the change runs later on a new Timer thread, after uiDelay
		// milliseconds.
		if (app.AppConfig.uiDelay == 0) {
			if (alert == null)
				display.setCurrent(displayable);
			else
				display.setCurrent(alert, displayable);
		} else {
			Timer timer = new Timer();
			timer.schedule(new ShowScreenTask(this, alert, displayable),
					app.AppConfig.uiDelay);
		}
	}

	public void commandAction(javax.microedition.lcdui.Command command,
			javax.microedition.lcdui.Displayable displayable) {
		if (displayable == form) {
			if (command == cancelCommand) {
				app.RetryManager.getInstance().stop();
				finishSelection(false);
				return;
			} else if (command == okCommand) {
				// The index is a displayed position; serverIndexMap converts it to the AppContext
				// index before it is stored.
				int index = getSelectedIndex();
				if (index != -1) {

					// 检查用户权限
					if (!vipFlags[index]) // 该服务器只限VIP用户,不允许选择
					{
						if (vipAlert == null) // 显示提示信息
						{
							vipAlert = new Alert("提示",
									"该服务器只限VIP用户使用，请选择其他服务器", null, null);
							vipAlert.setTimeout(Alert.FOREVER);
						}
						// buildForm refills the form so the list sits behind the alert, which
						// stays until dismissed.
						switchTo(vipAlert, buildForm());
						return;
					}

					try {
						currentServer = serverIndexMap[index];
						AppContext servers = AppContext.getInstance();
						servers.setCurrentIndex(currentServer);
						servers.save();

						// The config is written only when the chosen index changed.
						if (currentServer != app.AppConfig.chosenServerIndex) {
							app.AppConfig.chosenServerIndex = currentServer;
							app.AppConfig.saveConfig();
						} else {
							finishSelection(false);
						}

						app.RetryManager.getInstance().stop();
						finishSelection(true);
						// 让其他使用此类的程序员重载该接口，然后继续进行下一步操作
					} catch (Exception e) {
					}
				}
				return;
			} else if (command == speedTestCommand) // 测速命令
			{
				// When getBlockSocket returns -1 an AutoRetryTask screen is shown over the form
				// instead of starting the test.
				if (app.AppConfig.getBlockSocket() == -1) {
					AutoRetryTask networkForm = new AutoRetryTask(this, display, form);
					networkForm.show();
				} else {

					beginSpeedTest();
				}
				return;
			}
		}
	}

	private void beginSpeedTest() {
		// The gauge is created once per test and inserted at position 1, just after the tip item;
		// removeGauge clears it so the next test makes a new one.
		if (gauge == null && speedTestEnabled) {
			gauge = new Gauge("正在测速,请稍候..", false, totalServers
					* progressStep, 0);
			form.insert(1, gauge);
		}
		app.RetryManager.getInstance().setListener(this);
		app.RetryManager.getInstance().start();
		// The test command is swapped for cancel so a running test can be stopped through
		// RetryManager.
		form.removeCommand(speedTestCommand);
		form.addCommand(getCancelCommand());
		if (display.getCurrent() != form) // shown again, the form is hidden after it (MicroEmulator's Form then loses its focus)
			display.setCurrent(form);
	}

	/**
	 * 根据索引值判断该项是否可选
	 * 
	 * 
	 * @param index
	 *            对应下标，从0开始计算
	 * 
	 * @return 可选标志,如果该项可选，则返回true,否则返回false
	 */
	public final boolean isSelectable(int index) {
		boolean result = false;
		if (selectableFlags != null && index >= 0 && index < selectableFlags.length)
			result = selectableFlags[index];
		return result;
	}

	/**
	 * 获取选中的服务器选项索引
	 * 
	 * 
	 * @return 索引值，从0开始计算，没有选中项时返回-1
	 */
	public final int getSelectedIndex() {
		// Returns a displayed position, -1 when nothing is selected; with speedTestEnabled the
		// ChoiceGroup's selection replaces any radio result.
		int index = -1;
		if (radioItems != null) {
			for (int i = 0; i < radioItems.length; i++) {
				if (radioItems[i].isSelected()) {
					index = i;
					break;
				}
			}
		}
		if (speedTestEnabled && serverChoice != null) {
			index = serverChoice.getSelectedIndex();
		}
		return index;
	}

	/**
	 * 启动服务器探测动画
	 * 
	 * 
	 * @param index
	 *            服务器选项对应的index，从0开始
	 */
	public final void startItemTest(int index) {
		if (radioItems != null) {
			// Out-of-range indices throw only when radio items exist; with the ChoiceGroup list
			// the call does nothing here.
			if (index < 0 || index >= radioItems.length) {
				throw new ArrayIndexOutOfBoundsException();
			}
			if (radioItems[index] != null) {
				radioItems[index].startSpin();
			}
		}
	}

	/**
	 * 设置某项服务器探测完成，同时根据完成的项数设置进度条的值
	 * 
	 * 
	 * @param index
	 *            服务器选项对应的index，从0开始
	 */
	public final void setProgress(int index) {
		if (radioItems != null) {
			if (index < 0 || index >= radioItems.length) {
				throw new ArrayIndexOutOfBoundsException();
			}
			if (radioItems[index] != null) {
				radioItems[index].stopSpin();
			}
		}
		if (speedTestEnabled && gauge != null) {
			// Set from the index rather than added, so reporting index 2 shows 3 * progressStep.
			progress = (index + 1) * progressStep;
			gauge.setValue(progress);
		}
	}

	/**
	 * 删除进度条
	 */
	public final void removeGauge() {
		if (speedTestEnabled && form != null && gauge != null) {
			int count = form.size();
			int i = 0;
			// The gauge's position is searched for, since items may have been added or removed
			// around it.
			while (i < count) {
				if (form.get(i) == gauge) {
					form.delete(i);
					gauge = null;
					break;
				}
				i++;
			}
		}
	}

	private Command getCancelCommand() {
		if (cancelCommand == null)
			cancelCommand = new Command("取消", Command.EXIT, 0);
		return cancelCommand;
	}

	private Form buildForm() {
		// One Form is reused; deleteAll empties it before each rebuild so items are not appended
		// twice.
		if (form == null)
			form = new Form("");
		if (serversLoaded) {
			form.deleteAll();
			form.setTitle("连接服务器选择");
			if (tipItem == null) {
				tipItem = new StringItem("提示:", "推荐使用测速最快的站点!");
			}
			form.append(tipItem);
			buildServerItems();
			if (okCommand == null)
				okCommand = new Command("确定", Command.OK, 0);
			form.addCommand(okCommand);
			if (speedTestCommand == null)
				speedTestCommand = new Command("测速", Command.EXIT, 0);
			form.addCommand(speedTestCommand);
			form.setCommandListener(this);
		} else {
			form.deleteAll();
			form.setTitle("连接服务器选择");
			if (updatingItem == null)
				updatingItem = new StringItem(null, "请稍等，正在更新服务器地址列表...");
			form.append(updatingItem);
			form.addCommand(getCancelCommand());
			form.setCommandListener(this);

		}
		return form;
	}

	private void buildServerItems() {
		if (speedTestEnabled) {
			form.append(buildChoiceGroup());
		} else {
			if (serverNames != null) {
				int count = serverNames.length;
				radioItems = new RadioItem[count];
				for (int i = 0; i < count; i++) {
					radioItems[i] = new RadioItem("", serverNames[i], form.getWidth(),
							this);
					form.append(radioItems[i]);
				}
				// Selects the entry matching the current server, falling back to the first.
				int index = 0;
				if (serverIndexMap != null) {
					for (int i = 0; i < serverIndexMap.length; i++) {
						if (currentServer == serverIndexMap[i]) {
							index = i;
							break;
						}
					}
				}
				radioItems[index].setSelected(true);
			}
		}
	}

	private ChoiceGroup buildChoiceGroup() {
		// Built once and cached, so labels changed by updateItemLabel survive later rebuilds of
		// the form.
		if (serverChoice == null) {
			serverChoice = new ChoiceGroup(
					"服务器选择", Choice.EXCLUSIVE,
					serverNames, null);
			int selected = 0;
			int length = serverIndexMap == null ? 0 : serverIndexMap.length;
			for (int i = 0; i < length; i++) {
				if (currentServer == serverIndexMap[i]) {
					selected = i;
					break;
				}
			}
			serverChoice.setSelectedIndex(selected, true);
		}
		return serverChoice;
	}

	/**
	 * 更新指定的item的前缀标记
	 * 
	 * 
	 * @param tag
	 *            标记前缀字符串
	 * 
	 * @param index
	 *            对应下标,从0开始
	 */
	public final void updateItemLabel(java.lang.String tag, int index) {
		ItemInfo info = AppContext.getInstance().getServer(index);
		String name = info.getTitle();
		// Matched by title; the label is tag plus the stored name, e.g. tag "*" and title "A" give
		// "*A", and since serverNames keeps the bare name, repeated calls replace the prefix
		// rather than stack it.
		for (int i = 0; i < serverNames.length; i++) {
			if (serverNames[i].equals(name)) {
				String label = tag + serverNames[i];
				if (speedTestEnabled) {
					buildChoiceGroup().set(i, label, null);
				} else {
					radioItems[index].set(i, label, null);
				}
				break;
			}
		}
	}

	/**
	 * 获取Display对象
	 * 
	 * 
	 * @return Display对象
	 */
	public final javax.microedition.lcdui.Display getDisplay() {
		return display;
	}

	private void finishSelection(boolean success) {
		if (success) {
			onServerChosen();
		} else {
			switchTo(null, previous);
		}
	}

	/**
	 * 设置所有的项目选中状态为false
	 * 
	 */
	public final void onActivate() {
		if (radioItems != null) {
			for (int i = 0; i < radioItems.length; i++) {
				if (radioItems[i] != null && radioItems[i].isSelected()) {
					radioItems[i].setSelected(false);
					radioItems[i].refresh();
				}
			}
		}

	}

	/**
	 * 服务器被选中后的动作接口，用于执行相应的后续操作
	 * 
	 */
	public abstract void onServerChosen();

	public final void advanceProgress(int step) {
		// Advances the gauge by one unit; the gauge must already exist, as created by
		// beginSpeedTest.
		progress++;
		gauge.setValue(progress);
	}

	/**
	 * Static entry point letting other classes in the package start the private speed test.
	 */
	static void triggerSpeedTest(ServerSelector selector) {
		selector.beginSpeedTest();

	}
}
