/*
 * Lets the user pick a network operator and an access method, with the choices read from the
 * bundled /apn.xml when the object is built. parseConfig keeps only enabled net elements as
 * operators, and only their enabled children as access entries. Because of this, the indices in
 * the operator and access choice groups match the operators vector and each operator's entries
 * array. show builds the form once with preselections taken from AppConfig, and changing the
 * operator rebuilds the access group. Confirm turns the picks into numeric codes, saves them
 * through AppConfig and calls the subclass's onSaved; cancel returns to the parent screen.
 */
package unnamed;

import app.AppConfig;
import app.HexinMidlet;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import org.kxml2.io.KXmlParser;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

/**
 * 网络连接设置
 */
public abstract class NetworkSettingsForm implements CommandListener, ItemStateListener {
	
	private Display display;

	private Displayable parentScreen;

	private Form form;

	private StringItem noteItem;
	
	private ChoiceGroup operatorGroup;
	
	private ChoiceGroup bearerGroup;
	
	private Command cancelCommand;
	
	private Command confirmCommand;

	private Vector operators = new Vector();

	private String noteTitle = "";

	private String noteContent = "";

	private String pageTitle = "联网方式选择";

	/**
	 * Index into operators of the last operator picked in the popup. It is also the fallback
	 * operator in show, and is 0 by default.
	 */
	private int selectedOperator = 0;

	/* ==== 构造方法 ==== */
	public NetworkSettingsForm()
	{
		loadConfig();
	}

	public NetworkSettingsForm(Display display, Displayable parentScreen)
	{
		this.display = display;
		this.parentScreen = parentScreen;
		loadConfig();
	}
	
	
	/* === 加载配置 === */

	private void loadConfig() {
		// Any failure to read or parse the file is dropped silently, leaving operators empty and
		// the title and note at their defaults. The reader is closed in finally in either case.
		InputStreamReader reader = null;

		try
		{
			reader = new InputStreamReader(
					HexinMidlet.GetMidlet().getClass().getResourceAsStream("/apn.xml"),
					"UTF-8");

			KXmlParser xmlParser = new KXmlParser();
			xmlParser.setInput(reader);

			XmlDocumentParser documentParser = new XmlDocumentParser();
			documentParser.parse(xmlParser);

			// 解析配置
			parseConfig(documentParser.getRootElement());

		}
		catch (Exception exception)
		{
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException ioe)
				{
				}
			}
		}
	}

	private void parseConfig(XmlElement rootElement) {
		String value;
		XmlElement element;

		// 根据配置生成服务器列表
		Vector optionEntrys = new Vector();

		// 标题
		value = rootElement.getAttribute(null, "title");
		if (value != null) {
			pageTitle = value;
		}

		// 解析子节点
		int childCount = rootElement.size();
		if (childCount > 0) {
			for (int i = 0; i < childCount; i++) {
				if (!((element = rootElement.getElement(i)) != null && "net"
						.equals(element.getName()))) {
					// Children other than net are skipped, except note, whose title and content
					// attributes become the note item's label and text; an absent attribute leaves
					// null.
					if (element != null && "note".equals(element.getName())) {
						// 联网说明
						noteTitle = element.getAttribute(null, "title");
						noteContent = element.getAttribute(null, "content");
					}
					continue;
				}
				
				ServerInfo operator = new ServerInfo(this);
				// Only enable="true" counts; any other value, including a missing attribute, drops
				// the operator.
				operator.enabled = "true".equals(element.getAttribute(null,"enable"));

				if (operator.enabled) {
					operator.name = element.getAttribute(null, "name");
					operator.type = element.getAttribute(null, "type");
					operator.proxy = element.getAttribute(null, "proxy");
					
					int optionCount = element.size();
					if (optionCount > 0) {
						XmlElement entry;
						for (int j = 0; j < optionCount; j++) {
							if ((entry = element.getElement(j)) != null) {
								ItemEntry  node = new ItemEntry(this);
								// Access entries follow the same rule. The entry's type attribute
								// is stored in path and later compared with net, wap, http and
								// wifi.
								node.isDir = "true".equals(entry.getAttribute(null, "enable"));
								if (node.isDir) {
									node.name = entry.getAttribute(null, "name");
									node.path = entry.getAttribute(null, "type");
									optionEntrys.addElement(node);
								}
							}
						}
						
						ItemEntry[] options = new ItemEntry[optionEntrys
								.size()];
						optionEntrys.copyInto(options);
						operator.entries = options;
						
						optionEntrys.removeAllElements();
					}
					if (operator.enabled)
						operators.addElement(operator);
					continue;
				}
			}
		}
	}
	
	
	/* === 显示窗口 === */
	/**
	 * 显示联网方式选择项
	 */
	public final void show() {
		// 创建菜单
		if (form == null) {
			// 获取联网类型运营商
			ServerInfo operator = findOperator(AppConfig.getNetType());
			// Falls back to the operator at selectedOperator when no loaded operator matches the
			// configured type; at least one operator must have loaded for this lookup.
			if (operator == null || !operator.enabled) {
				operator = (ServerInfo) operators.elementAt(selectedOperator);
			}

			//创建窗口
			form = new Form(pageTitle, new Item[] {getOperatorGroup(), buildBearerGroup(operator, false), getNoteItem() });

			// 命令按钮
			if (cancelCommand == null)
				cancelCommand = new Command("取消", Command.STOP, 0);
			form.addCommand(cancelCommand);
			
			if (confirmCommand == null)
				confirmCommand = new Command("确定", Command.OK, 0);
			form.addCommand(confirmCommand);
			
			// 事件监听
			form.setCommandListener(this);
			form.setItemStateListener(this);

			// 设置当前选中的运营商
			int selectedIndex = operators.indexOf(operator);
			// Preselects that operator in the popup; indexOf matches because the popup lists the
			// operators vector in the same order.
			if (selectedIndex >= 0) {
				getOperatorGroup().setSelectedIndex(selectedIndex, true);
			}
		}

		showScreen(null, form);
	}

	/**
	 * 显示下一屏
	 * @param d
	 */
	public final void showScreen(Alert a, Displayable d) {
		// With no UI delay the screen changes at once; otherwise a new Timer runs an AlertTask for
		// d after AppConfig.uiDelay milliseconds.
		if (AppConfig.uiDelay == 0) {
			this.display.setCurrent(d);
			return;
		}

		Timer timer = new Timer();
		timer.schedule(new AlertTask(this, null, d), AppConfig.uiDelay);
	}

	
	/* === 回调函数 === */
	public void commandAction(Command c, Displayable d) {
		if (d == form) {
			if (c == cancelCommand) {
				finish(false);
			} else if (c == confirmCommand) {
				// 设置联网方式
				int bakConnection = AppConfig.getBlockSocket();
				int bakOperator = AppConfig.getNetType();
				String bakServerAddress = AppConfig.getServerAddress();
				
				int selectedIndex = operatorGroup.getSelectedIndex();
				ServerInfo operator = (ServerInfo) operators
						.elementAt(selectedIndex);

				// Operator codes are cmcc 1, telecom 2, unicom 3, and 0 for anything else;
				// findOperator maps the same codes back.
				int interType = 0;
				if ("cmcc".equals(operator.type)) {
					interType = 1;
				} else if ("unicom".equals(operator.type)) {
					interType = 3;
				} else if ("telecom".equals(operator.type)) {
					interType = 2;

				}
				AppConfig.setNetType(interType);
				AppConfig.setServerAddress(operator.proxy);
				
				// The access group lists entries in the same order as operator.entries, so its
				// selected index picks the entry directly.
				selectedIndex = bearerGroup.getSelectedIndex();
				
				ItemEntry  option = operator.entries[selectedIndex];
				// Access codes are net 0, http 2, wap 3, wifi 4, and -1 for an unknown path, which
				// buildBearerGroup later replaces with AppConfig.defaultConnection.
				int connectionType = -1;
				if ("net".equals(option.path)) {
					connectionType = 0;
				} else if ("wap".equals(option.path)) {
					connectionType = 3;
				} else if ("http".equals(option.path)) {
					connectionType = 2;
				} else if ("wifi".equals(option.path)) {
					connectionType = 4;
				}
				AppConfig.setBlockSocket(connectionType);
			
				// When connected, the new access code is queued in nextBlockSocket; otherwise -2
				// is stored there. saveConfig runs while the new values are set, so the saved
				// choice is the new one. If a connection is open, the live values are then
				// restored to the backups.
				AppConfig.nextBlockSocket = HexinMidlet.GetMidlet().isConnected() ? AppConfig.getBlockSocket() : -2;
				AppConfig.nextNetType = AppConfig.getNetType();
				//保存配置文件
				AppConfig.saveConfig();
				
				// 已连接时不改变当前使用的设置
				if (HexinMidlet.GetMidlet().isConnected()) {
					// 恢复联网前的设置
					AppConfig.setBlockSocket(bakConnection);
					AppConfig.setNetType(bakOperator);
					AppConfig.setServerAddress(bakServerAddress);
				}
				// finish(true) only calls onSaved; moving away from this form is left to the
				// subclass.
				finish(true);
			}
		}
	}

	/* === 选择框 === */

	public void itemStateChanged(Item item) {
		if (item != null && (item instanceof ChoiceGroup)) {
			ChoiceGroup selected = (ChoiceGroup) item;

			// 选择了运营商, 请求绑定接入方式
			if (selected == getOperatorGroup()) {
				// A choice group reports -1 when it has no entries, hence the check.
				selectedOperator = selected.getSelectedIndex();
				if (selectedOperator >= 0) {
					// The form is emptied and refilled so that a new access group, built with
					// reload = true and titled with the new operator's name, replaces the old one.
					// The operator popup and the note item are reused.
					form.deleteAll();
					form.append(getOperatorGroup());
					form.append(buildBearerGroup((ServerInfo) operators
									.elementAt(selectedOperator), true));
					form.append(getNoteItem());
				}
			}
		}
	}
	
	/**
	 * 根据运营商编号获取运营商
	 * @param interType 运营商编号
	 * @return 运营商
	 */
	public final ServerInfo findOperator(int interType) {
		String type = null;
		// Any code other than 2 or 3 looks for cmcc. The method returns null when no loaded
		// operator has that type.
		switch (interType) {
			case 1: type = "cmcc"; break;
			case 2: type = "telecom"; break;
			case 3: type = "unicom"; break;
			default: type = "cmcc"; break;
		}

		ServerInfo operator = null;
		Enumeration enumeration = operators.elements();
		while (enumeration.hasMoreElements()) {
			operator =  (ServerInfo) enumeration.nextElement();
			if (type.equals(operator.type)) {
				return operator;
			}
		}
		return null;
	}
	
	/**
	 * 根据可用联网方式设置默认的联网方式.
	 */
	private static int findBearerIndex(ServerInfo operator, int connectionType) {
		// Returns index 0 when the code is unknown or no entry has a matching path. For example,
		// code 3 gives wap, and entries [net, wap] give 1.
		int selectedIndex = 0;
		
		String type = null;
		switch (connectionType) {
			case 0: type = "net"; break;
			case 2: type = "http"; break;
			case 3: type = "wap"; break;
			case 4: type = "wifi"; break;
		}
		
		if (type != null && operator != null && operator.entries != null) {
			for (int i = 0; i < operator.entries.length; i++) {
				if (type.equals(operator.entries[i].path)) {
					
					selectedIndex = i;
					break;
				}
			}
		}
		return selectedIndex;
	}
	
	/**
	 * 生成接入方式选择项
	 * @return 接入方式选择组
	 */
	private ChoiceGroup buildBearerGroup(ServerInfo operator, boolean reload) {
		//加载数据
		if ((bearerGroup == null || reload) && operator != null) {
			// A new group is built only on first use or on reload, and only for a non-null
			// operator; otherwise the existing group, which may be null, is returned.
			bearerGroup = new ChoiceGroup(operator.name, Choice.EXCLUSIVE);
			
			if (operator.entries != null) {
				for (int i = 0; i < operator.entries.length; i++) {
					ItemEntry  option = operator.entries[i];
					if (option.isDir) {
						bearerGroup.append(option.name, null);
					}
				}
				
				// 设置选中
				int connectionType = AppConfig.getBlockSocket();
				// -1 means no access method has been chosen yet, so the app default is preselected
				// instead.
				if (connectionType == -1) {
					connectionType = AppConfig.defaultConnection; //默认联网方式.
				}
				int selectedIndex = findBearerIndex(operator, connectionType);
				bearerGroup.setSelectedIndex(selectedIndex, true);
			}
		}
		return bearerGroup;
	}

	/**
	 * 运营商选择项
	 * @return 运营商选择项
	 */
	private ChoiceGroup getOperatorGroup() {
		// Built once from the operators loaded by the constructor; later changes to operators do
		// not reach it.
		if (operatorGroup == null) {
			// 生成服务器选择组
			operatorGroup = new ChoiceGroup("运营商", Choice.POPUP);

			ServerInfo operator = null;
			Enumeration enumeration = operators.elements();
			while (enumeration.hasMoreElements()) {
				operator = (ServerInfo) enumeration.nextElement();
				if (operator.enabled) {
					operatorGroup.append(operator.name, null);
				}
			}
		}
		return operatorGroup;
	}

	/**
	 * 运营商说明
	 * @return StringItem
	 */
	private StringItem getNoteItem()  {
		// Also built once, so the note text is the one found by the constructor's parse.
		if (noteItem == null) {
			// 生成服务器选择说明
			noteItem = new StringItem(noteTitle, noteContent);
		}
		return noteItem;
	}
	
	public final Display getDisplay() {
		return display;
	}

	/**
	 * Saving hands control to onSaved without changing screens. Cancelling shows parentScreen,
	 * which only the two-argument constructor sets.
	 */
	private void finish(boolean isSaved) {
		if (isSaved) {
			//保存配置操作
			onSaved();
		} else {
			showScreen(null, parentScreen);
		}
	}
	
	/* ==== 子类实现的方法 ==== */
	public abstract void onSaved();
	/* ==== 子类实现的方法 ==== */
}
