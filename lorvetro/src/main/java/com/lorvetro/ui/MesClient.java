/*
 * Runs a Swing client for one production station: the operator logs in, scans a workpiece code and
 * sends an OK or NG quality result to the MES server. The chosen product type is kept per station
 * in a local database. All state lives in static fields shared by the event handlers, so the frame
 * must be built before any static helper touches its buttons and labels. A valid scan moves
 * work_status from 0 to 1 and enables OK/NG. A successful submit resets it to 0 and opens the next
 * scan prompt. A background thread sends pending rows from the local submit_record table to the
 * server every two seconds, and a heartbeat timer blinks an icon and logs the user off at the
 * shift boundary.
 */
package com.lorvetro.ui;

import com.alibaba.fastjson2.JSONObject;
import com.lorvetro.component.MesRadio;
import com.lorvetro.component.MesWebView;
import com.lorvetro.component.ProductTypePanel;
import com.lorvetro.util.ConfigUtil;
import com.brirovik.util.DateLocalUtils;
import com.brirovik.util.HttpUtils;
import com.lorvetro.util.JdbcUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Built once in main; nearly all behaviour sits in static members so timers, dialogs and the login
 * window can reach the widgets without holding a frame reference.
 */
public class MesClient extends JFrame {
	public static final Logger log = LoggerFactory.getLogger(MesClient.class);
	public static int mes_auth = 0;
	/**
	 * mes_gw, mes_server_ip and mes_line_sn are filled by readProperty; mes_gw also keys the saved
	 * product type, and mes_server_ip builds the resend URL.
	 */
	public static String mes_gw = "";
	public static String mes_gw_des = "";
	public static String mes_server_ip = "";
	/**
	 * Multiplied by 1000 to give the timer period in milliseconds; a value of 0 would make
	 * Timer.schedule throw IllegalArgumentException.
	 */
	public static int mes_heart_icon_cycle = 1; //心跳频率,秒

	public static String mes_line_sn = "";
	public static String sessionid = "";

	public static JPanel contentPane;
	public static MesClient mesClientFrame;
	public static JTabbedPane tabbedPane;
	public static JScrollPane indexScrollPaneA;
	public static JScrollPane searchScrollPane;
	public static JScrollPane searchScrollPaneDj;

	/**
	 * Set true only after a scanned code passes validation; the OK and NG handlers act only when
	 * this and work_status == 1 both hold.
	 */
	public static Boolean check_quality_result = false;

	/**
	 * 0 means ready to scan, 1 means a valid code is held; scanBarcode refuses new scans while it
	 * is 1, and product type changes are not saved while it is 1.
	 */
	public static Integer work_status = 0;

	public static JButton heart_beat_menu;
	public static JButton status_menu;
	public static JButton user_menu;

	/**
	 * Only the value 1 is handled, and it makes the scan dialog write into product_sn.
	 */
	public static int scan_type = 0;

	public static JButton finish_ok_bt;
	public static JButton finish_ng_bt;

	public static JTextField product_sn;
	public static JButton f_scan_data_bt_1;

	/**
	 * Copy of the user_menu text, refreshed by getUser just before each submission.
	 */
	public static String user20 = "";

	public static JFrame welcomeWin;
	public static JPanel indexPanelB;
	public static MesWebView jfxPanel = null;
	public static JPanel indexPanelC;
	public static MesWebView jfxPanel2 = null;
	public static MesRadio mesRadioHj;
	public static ProductTypePanel productTypePanel;
	public static JLabel productTypeCurrentLabel;

	/**
	 * A code must have exactly this length, and must start with the prefix of the currently
	 * selected type.
	 */
	public static final int PRODUCT_SN_LENGTH = 32;
	public static final String PREFIX_ZJ = "000020021815-01000016";
	public static final String PREFIX_SJ = "000020022029-01000016";
	public static final String PRODUCT_TYPE_SWITCH_PASSWORD = "503833";
	public static final String PRODUCT_TYPE_ZJ = "ZJ";
	public static final String PRODUCT_TYPE_SJ = "SJ";

	/**
	 * rowData rows have seven slots, but JTable takes its column count from columnNames, so only
	 * the first four are shown; slots 4 to 6 hold craft, material id and type for each row.
	 */
	public static JTable table;
	//表头（列名）
	public static Object[] columnNames = {"物料名称","绑定批次","剩余次数","操作"};
	//表格所有行数据
	public static Object[][] rowData = null;
	public static JLabel fxlabel;

	public static void main(String[] args) {

		// Returns before building any UI when LockUtil reports the application as already active.
		if (LockUtil.getInstance().isAppActive())return;

		// Startup runs on the Swing thread. readProperty must come before the constructor, because
		// the title reads mes_gw and mes_gw_des. The frame stays hidden until the login window
		// lets the user in.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					readProperty();
					mesClientFrame = new MesClient();
					mesClientFrame.setVisible(false);
					JdbcUtils.getConn();
					// The resend thread starts here, after getConn, and reopens the connection
					// itself whenever it finds it null or closed.
					startUpdateQualityTimer();
					welcomeWin = new LoginFarme();
					welcomeWin.setVisible(true);
					getMaterailData();
				} catch (Exception e) {
					// A failure anywhere in this sequence is only printed, so later steps, such as
					// showing the login window, are skipped.
					e.printStackTrace();
				}
			}
		});

	}

	private static void readProperty() throws IOException {
		Properties pro = ConfigUtil.loadProperties();

		mes_gw = pro.getProperty("mes.gw");
		mes_server_ip = pro.getProperty("mes.server_ip");
		mes_line_sn = pro.getProperty("mes.line_sn");
		// The station description is derived from the line serial and station code rather than
		// read directly; a missing key leaves the field null.
		mes_gw_des = OprnoUtil.getGwDes(mes_line_sn, mes_gw);

		log.info(mes_gw +";"+ mes_gw_des + ";" + mes_server_ip+";");
	}

	/**
	 * 定时器，心跳图标闪烁
	 */
	public static boolean iconREDFlag = true;

	public static Timer heartBeatTimer;
	/**
	 * Runs its ticks on its own background thread, separate from the Swing thread.
	 */
	public static Timer heartBeatIconTimer;

	/**
	 * Cancels any earlier timers first, so repeated calls do not stack. The first tick comes after
	 * 100 ms, then one every mes_heart_icon_cycle seconds; with the default of 1 that is 1000 ms.
	 * Ticks fire on the Timer thread and hand their work to the Swing thread.
	 */
	public static void startHeartBeatTimer(){
		if (heartBeatTimer !=null)heartBeatTimer.cancel();
		if (heartBeatIconTimer !=null)heartBeatIconTimer.cancel();
		heartBeatIconTimer = new Timer();
		heartBeatIconTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The tick's work runs on the Swing event thread, which owns the button and the windows.
				EventQueue.invokeLater(() -> {
					// The colours alternate each tick, so with a cycle of 1 the dot is grey for
					// one second, green for the next, and so on.
					if (iconREDFlag){
						heart_beat_menu.setIcon(new ImageIcon(MesClient.class.getResource("/bg/grey_dot.png")));
						iconREDFlag = false;
					}else{
						heart_beat_menu.setIcon(new ImageIcon(MesClient.class.getResource("/bg/green_dot.png")));
						iconREDFlag = true;
					}

					heart_beat_menu.setText(DateLocalUtils.getCurrentTime());
					heart_beat_menu.repaint();
					// Because the shift check runs on every tick, logoff happens within one cycle
					// of the clock passing 8:00 or 20:00.
					shiftUserCheck();
				});
			}
		},100,mes_heart_icon_cycle*1000);
	}


	public static void setTcpStatus() {
		// Resets the dot to grey without changing iconREDFlag, so the next tick may set grey again
		// before blinking resumes.
		status_menu.setText("已连接MES服务器");
		heart_beat_menu.setIcon(new ImageIcon(MesClient.class.getResource("/bg/grey_dot.png")));
		heart_beat_menu.repaint();
	}

	public static void initWarehouseData() {
		// The type is loaded first so that resetScanA's status line names the saved type rather
		// than the default.
		loadProductTypeFromDb();
		resetScanA();
	}

	/**
	 * Does nothing until the constructor has created the panel. Any saved value other than exactly
	 * "SJ", including a missing one, selects ZJ; for example, "sj" in lower case maps to ZJ.
	 */
	public static void loadProductTypeFromDb() {
		if (productTypePanel == null) {
			return;
		}
		// The config key is built from mes_gw, so each station keeps its own type setting in the
		// shared table.
		String savedType = JdbcUtils.getClientConfig(JdbcUtils.getProductTypeConfigKey(mes_gw), PRODUCT_TYPE_ZJ);
		if (PRODUCT_TYPE_SJ.equals(savedType)) {
			productTypePanel.setResult(PRODUCT_TYPE_SJ);
		} else {
			productTypePanel.setResult(PRODUCT_TYPE_ZJ);
		}
		refreshProductTypeCurrentLabel();
	}

	public static void refreshProductTypeCurrentLabel() {
		// Guarded because the label is created late in the constructor, after the panel's change
		// listener can already call this.
		if (productTypeCurrentLabel != null) {
			productTypeCurrentLabel.setText("当前选择：" + getProductTypeName() + "（前缀 " + getProductSnPrefix() + "）");
		}
	}

	public static void saveProductTypeToDb() {
		if (productTypePanel == null) {
			return;
		}
		// Writes whatever the panel currently reports; the change listener calls this only while
		// work_status is 0.
		JdbcUtils.saveClientConfig(JdbcUtils.getProductTypeConfigKey(mes_gw), productTypePanel.getResult());
	}

	/**
	 * Returns the screen to the ready state. It needs the widgets built by the constructor. The
	 * final refresh of the material table also performs the first load, and builds the table, when
	 * startup did not get the data.
	 */
	public static void resetScanA() {
		work_status  = 0;
		check_quality_result = false;
		finish_ok_bt.setEnabled(false);
		finish_ng_bt.setEnabled(false);
		product_sn.setText("");
		fxlabel.setVisible(false);
		f_scan_data_bt_1.setEnabled(true);
		updateProductTypePanelEnabled(true);
		setMenuStatus("当前生产类型：" + getProductTypeName() + "，请扫工件码",0);
		updateMaterailData();
	}

	/**
	 * 判断当前时间是否交班
	 */
	public static int userLoginHours = 0;
	/**
	 * With login at 9 (day shift), the clock reaching hour 20 logs the user off; with login at 22
	 * or 0 (night shift), hour 8 does. The check repeats every tick, so the login window keeps
	 * being re-shown while the hour is outside the shift.
	 */
	private static void shiftUserCheck() {
		//8-20点
		LocalDateTime now = LocalDateTime.now();
		if(userLoginHours>=8 && userLoginHours <20){
			int h = now.getHour();
			if (h >= 20 || h <8) {
				logoff();
			}
		}else{
			int h = now.getHour();
			if (h >= 8 && h < 20) {
				logoff();
			}
		}
	}
	public static void resetScanB() {
	}
	public static void getUser() {
		// The submitted user name is whatever text the user_menu button currently shows.
		user20 = user_menu.getText().toString();
	}

	/**
	 * 条码后面加空格，到36位
	 */
	public static String getBarcode(String barcodeTmp) {
		// Pads with spaces on the right; for example, "ABC" (3 chars) gets 33 spaces to make 36.
		// Codes of 36 or more are returned unchanged, not cut. The argument must not be null.
		String barcodeRet = barcodeTmp;
		if (barcodeTmp .equalsIgnoreCase(""))  return "";
		if (barcodeTmp.length() < 36){
			String space="";
			for (int i=0;i<36-barcodeTmp.length();i++){
				space=space+ " ";
			}
			barcodeRet = barcodeTmp+space;
		}
		return barcodeRet;
	}

	/**
	 * Falls back to the ZJ prefix when the panel is not yet built or its result is anything other
	 * than SJ.
	 */
	public static String getProductSnPrefix() {
		if(productTypePanel != null && PRODUCT_TYPE_SJ.equals(productTypePanel.getResult())){
			return PREFIX_SJ;
		}
		return PREFIX_ZJ;
	}

	public static String getProductTypeName() {
		if(productTypePanel != null){
			return productTypePanel.getTypeName();
		}
		return "智界";
	}

	/**
	 * Names the type the scanned code actually belongs to, for the mismatch message; it returns
	 * the unknown label when neither prefix matches.
	 */
	private static String getProductTypeNameBySn(String sn) {
		if(sn.startsWith(PREFIX_SJ)) return "尚界";
		if(sn.startsWith(PREFIX_ZJ)) return "智界";
		return "未知";
	}

	/**
	 * Returns null when the code is valid, otherwise the first failing check's message, in the
	 * order empty, length, prefix. For example, a 31-char code reports its length of 31, and a
	 * 32-char code with the other type's prefix reports a mismatch naming the scanned type.
	 */
	private static String validateProductSnMessage(String sn) {
		if(sn == null || sn.isEmpty()){
			return "工件码为空，请重试";
		}
		if(sn.length() != PRODUCT_SN_LENGTH){
			return "工件码长度须为32位，当前" + sn.length() + "位";
		}
		String prefix = getProductSnPrefix();
		if(!sn.startsWith(prefix)){
			return "工件码前缀与当前类型(" + getProductTypeName() + ")不匹配，当前工件码为" + getProductTypeNameBySn(sn);
		}
		return null;
	}

	private static void updateProductTypePanelEnabled(boolean enabled) {
		if(productTypePanel != null){
			productTypePanel.setEnabled(enabled);
		}
	}

	public static void scanBarcode() {
		// Blocks a second scan while a valid code is still waiting for OK or NG.
		if (work_status.intValue() ==1 ){
			JOptionPane.showMessageDialog(mesClientFrame, "工作中，勿扫码", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
			return ;
		}
		String scanBarcodeTitle = "";
		// Only scan_type 1 clears the field and sets a prompt; any other value opens the dialog
		// with an empty title.
		switch (scan_type){
			case 1:
				product_sn.setText("");
				scanBarcodeTitle = "请扫工件码";
				break;
		}
		// Modal dialog on the Swing thread; Cancel returns null and, like empty input, falls to
		// the retry message.
		String  scanBarcode  = JOptionPane.showInputDialog(null, scanBarcodeTitle);
		if (scanBarcode != null && !scanBarcode.equalsIgnoreCase("")) {
			// Trimmed before storing and validating, so trailing whitespace from a scanner does
			// not fail the 32-length check.
			scanBarcode = scanBarcode.trim();
			getUser();
			switch (scan_type){
				case 1:
					product_sn.setText(scanBarcode);
					break;
			}
			mesClientFrame.repaint();

			String validateMsg = validateProductSnMessage(scanBarcode);
			// An invalid code stays visible in product_sn, but OK/NG are disabled and scanning and
			// type switching are re-enabled.
			if(validateMsg != null){
				check_quality_result = false;
				work_status = 0;
				finish_ok_bt.setEnabled(false);
				finish_ng_bt.setEnabled(false);
				f_scan_data_bt_1.setEnabled(true);
				updateProductTypePanelEnabled(true);
				setMenuStatus(validateMsg, -1);
				return;
			}

			// Locks the type panel so that the prefix used for validation cannot change before the
			// result is submitted.
			check_quality_result = true;
			work_status = 1;
			f_scan_data_bt_1.setEnabled(false);
			updateProductTypePanelEnabled(false);
			finish_ok_bt.setEnabled(true);
			finish_ng_bt.setEnabled(true);
			setMenuStatus("扫码成功，请选择OK/NG",0);
		}else{
			setMenuStatus("请扫工件码，请重试",-1);
		}
	}

	/**
	 * Only swaps which window is visible; scan state, timers and the resend thread keep running.
	 */
	public static void logoff() {
		welcomeWin.setVisible(true);
		mesClientFrame.setVisible(false);
	}

	/**
	 * Create the frame.
	 */
	public MesClient() {
		setIconImage(Toolkit.getDefaultToolkit().getImage(MesClient.class.getResource("/bg/logo.png")));
		// Reads the static station fields, so readProperty must already have run.
		setTitle("MES系统客户端："+mes_gw+"- "+mes_gw_des);

		setBounds(0, 0, 1024, 768);
		// Closing is routed through the confirm dialog; YES disposes the window and exits the JVM,
		// which also stops the timers and the resend thread.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				int choice = JOptionPane.showConfirmDialog(null, "确定要关闭窗口吗？", "关闭确认",
						JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (choice == JOptionPane.YES_OPTION) {
					dispose();
					System.exit(0);
				}
			}
		});
		/**
		 * 菜单
		 */
		JMenuBar menuBar = new JMenuBar();
		menuBar.setFont(new Font("Microsoft YaHei UI", Font.PLAIN, 26));
		setJMenuBar(menuBar);

		JMenu fileMenu = new JMenu("用户");
		fileMenu.setIcon(new ImageIcon(MesClient.class.getResource("/bg/user.png")));
		fileMenu.setFont(new Font("微软雅黑", Font.PLAIN, 20));
		menuBar.add(fileMenu);
		JMenuItem exitMenuItem = new JMenuItem("退出");
		exitMenuItem.setIcon(new ImageIcon(MesClient.class.getResource("/bg/logoff.png")));
		exitMenuItem.setFont(new Font("微软雅黑", Font.PLAIN, 22));
		fileMenu.add(exitMenuItem);
		// Reacts to a mouse press rather than an action event, so activating the item from the
		// keyboard does not trigger it; MouseAdapter's mouseClicked is empty.
		exitMenuItem.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				super.mouseClicked(e);
				logoff();
			}
		});

		JMenuItem resetTcpMenu = new JMenuItem("重连MES");
		resetTcpMenu.setIcon(new ImageIcon(MesClient.class.getResource("/bg/reset_logo.png")));
		resetTcpMenu.setFont(new Font("微软雅黑", Font.PLAIN, 20));
		resetTcpMenu.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				super.mouseClicked(e);
			}
		});

		JMenu settingMenu = new JMenu("设置");
		settingMenu.setIcon(new ImageIcon(MesClient.class.getResource("/bg/menu_setting.png")));
		settingMenu.setFont(new Font("微软雅黑", Font.PLAIN, 20));
		menuBar.add(settingMenu);

		JMenuItem resetTcpMenu_1 = new JMenuItem("刷新工件");
		resetTcpMenu_1.setIcon(new ImageIcon(MesClient.class.getResource("/bg/reset_logo.png")));
		resetTcpMenu_1.setFont(new Font("微软雅黑", Font.PLAIN, 20));
		resetTcpMenu_1.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				super.mouseClicked(e);
				resetScanA();
			}
		});

		settingMenu.add(resetTcpMenu_1);

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new BorderLayout(0, 0));

		JToolBar toolBar = new JToolBar();
		contentPane.add(toolBar, BorderLayout.NORTH);

		JLabel equipment_statu_label = new JLabel("状态：");
		equipment_statu_label.setHorizontalAlignment(SwingConstants.CENTER);
		equipment_statu_label.setForeground(Color.BLACK);
		equipment_statu_label.setFont(new Font("微软雅黑", Font.PLAIN, 20));
		equipment_statu_label.setBackground(Color.LIGHT_GRAY);
		toolBar.add(equipment_statu_label);
		status_menu = new JButton("设备未连接MES服务器");
		status_menu.setText("已连接MES服务器");
		status_menu.setForeground(Color.GREEN);
		status_menu.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e )
			{
			}
		} );
		status_menu.setForeground(Color.GREEN);
		status_menu.setFont(new Font("微软雅黑", Font.PLAIN, 20));
		status_menu.setBackground(Color.BLACK);
		toolBar.add(status_menu);

		JLabel space_1 = new JLabel("    ");
		toolBar.add(space_1);

		JLabel heart_beat_status_label = new JLabel("心跳：");
		heart_beat_status_label.setHorizontalAlignment(SwingConstants.CENTER);
		heart_beat_status_label.setForeground(Color.BLACK);
		heart_beat_status_label.setFont(new Font("微软雅黑", Font.PLAIN, 20));
		heart_beat_status_label.setBackground(Color.LIGHT_GRAY);
		toolBar.add(heart_beat_status_label);

		// The placeholder text is overwritten by the first heartbeat tick with the current time.
		heart_beat_menu = new JButton("2024-02-20 23:20:10");
		heart_beat_menu.setIcon(new ImageIcon(MesClient.class.getResource("/bg/green_dot.png")));
		heart_beat_menu.setForeground(Color.GREEN);
		heart_beat_menu.setFont(new Font("微软雅黑", Font.PLAIN, 20));
		heart_beat_menu.setBackground(Color.BLACK);
		toolBar.add(heart_beat_menu);

		JLabel space_2 = new JLabel("    ");
		toolBar.add(space_2);

		JLabel user_status_label = new JLabel("登录用户：");
		user_status_label.setHorizontalAlignment(SwingConstants.CENTER);
		user_status_label.setForeground(Color.BLACK);
		user_status_label.setFont(new Font("微软雅黑", Font.PLAIN, 20));
		user_status_label.setBackground(Color.LIGHT_GRAY);
		toolBar.add(user_status_label);

        user_menu = new JButton("DemoUser");
		user_menu.setForeground(Color.GREEN);
		user_menu.setFont(new Font("微软雅黑", Font.PLAIN, 22));
		user_menu.setBackground(Color.BLACK);
		toolBar.add(user_menu);

		JLabel space_3 = new JLabel("    ");
		toolBar.add(space_3);

		JLabel space_4 = new JLabel("    ");
		toolBar.add(space_4);

		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		tabbedPane.setMinimumSize(new Dimension(400, 50));
		tabbedPane.setFont(new Font("宋体", Font.BOLD, 22));
		contentPane.add(tabbedPane);

		JPanel indexPanelA = new JPanel();
		indexScrollPaneA = new JScrollPane(indexPanelA);
		// A null layout places each child at the absolute coordinates given by its setBounds call.
		indexPanelA.setLayout(null);


		product_sn  = new JTextField();
		product_sn.setHorizontalAlignment(SwingConstants.CENTER);
		// Not editable, so product_sn changes only through scanBarcode and resetScanA.
		product_sn.setEditable(false);
		product_sn.setFont(new Font("微软雅黑", Font.PLAIN, 28));
		product_sn.setBounds(81, 70, 602, 70);
		indexPanelA.add(product_sn);
		product_sn.setColumns(10);

		f_scan_data_bt_1 = new JButton("扫码");
		f_scan_data_bt_1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				scan_type = 1;
				scanBarcode();
			}
		});
		f_scan_data_bt_1.setIcon(new ImageIcon(MesClient.class.getResource("/bg/scan_barcode.png")));
		f_scan_data_bt_1.setFont(new Font("微软雅黑", Font.PLAIN, 32));
		f_scan_data_bt_1.setBounds(693, 70, 198, 70);
		indexPanelA.add(f_scan_data_bt_1);

		fxlabel = new JLabel("该工件为返修件，请仔细检查");
		fxlabel.setFont(new Font("微软雅黑", Font.PLAIN, 38));
		fxlabel.setBounds(81, 170, 810, 70);
		fxlabel.setForeground(Color.RED);
		fxlabel.setHorizontalAlignment(SwingConstants.CENTER);
		fxlabel.setVisible(false);
		indexPanelA.add(fxlabel);

		finish_ok_bt = new JButton("OK");
		finish_ok_bt.setEnabled(false);
		finish_ok_bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both guards make clicks do nothing unless a validated code is held. The code is
				// re-checked against the current type before it is sent.
				if (work_status.intValue() == 1 && check_quality_result){
					getUser();
					String sn = product_sn.getText().trim();
					if(sn.isEmpty()){
						setMenuStatus("工件码为空，请重试", -1);
						return;
					}
					String validateMsg = validateProductSnMessage(sn);
					if(validateMsg != null){
						setMenuStatus(validateMsg, -1);
						return;
					}

					// OK goes through createQuality with arguments (sn, user, "OK"), while NG uses
					// sendQuality with (sn, "NG", user); the argument orders differ.
					JSONObject retObj = DataUtil.createQuality(sn, user20,"OK");
					// The result is compared as text ignoring case, so either a Boolean true or a
					// string "TRUE" counts as success.
					if (retObj.get("result") != null && retObj.get("result").toString().equalsIgnoreCase("true") ){
						//结果提交成功，重置后继续扫下一件
						resetScanA();
						// Runs after resetScanA so the server's message replaces the reset text;
						// it stays visible while the next scan dialog is open.
						setMenuStatus(retObj.getString("message"),0);
						scan_type = 1;
						scanBarcode();
					}else if (retObj.get("result") == null){
						// A missing result leaves the code held and the buttons enabled, so OK can
						// be pressed again.
						setMenuStatus("网络异常",-1);
					}else if (retObj.get("result").toString().equalsIgnoreCase("false") ){
						// On an explicit false, the OK path discards the held code and prompts for
						// a new scan; any other result value leaves the state unchanged.
						resetScanA();
						setMenuStatus(retObj.getString("message"),-1);

						scan_type = 1;
						scanBarcode();
					}
				}

			}
		});

		finish_ok_bt.setIcon(new ImageIcon(MesClient.class.getResource("/bg/ok_bg.png")));
		finish_ok_bt.setFont(new Font("微软雅黑", Font.PLAIN, 32));
		finish_ok_bt.setBounds(185, 291, 240, 80);
		finish_ok_bt.setEnabled(false);
		indexPanelA.add(finish_ok_bt);

		finish_ng_bt = new JButton("NG");
		finish_ng_bt.setEnabled(false);
		finish_ng_bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (work_status.intValue() == 1 && check_quality_result){
					getUser();
					String sn = product_sn.getText().trim();
					if(sn.isEmpty()){
						setMenuStatus("工件码为空，请重试", -1);
						return;
					}
					String validateMsg = validateProductSnMessage(sn);
					if(validateMsg != null){
						setMenuStatus(validateMsg, -1);
						return;
					}

					JSONObject retObj = DataUtil.sendQuality(sn,"NG",user20);
					if (retObj.get("result") != null && retObj.get("result").toString().equalsIgnoreCase("true") ){
						resetScanA();
						setMenuStatus("结果提交成功，请扫下一件",0);
						scan_type = 1;
						scanBarcode();
					}else if (retObj.get("result") == null){
						setMenuStatus("请求失败，请重试",-1);
					}else if (retObj.get("result").toString().equalsIgnoreCase("false") ){
						setMenuStatus(retObj.getString("message"),-1);
					}

				}
			}
		});
		finish_ng_bt.setIcon(new ImageIcon(MesClient.class.getResource("/bg/ng_bg.png")));
		finish_ng_bt.setFont(new Font("微软雅黑", Font.PLAIN, 32));
		finish_ng_bt.setBounds(508, 291, 240, 80);
		finish_ng_bt.setEnabled(false);
		indexPanelA.add(finish_ng_bt);

		tabbedPane.addTab("工作面板",  new ImageIcon(MesClient.class.getResource("/bg/a_side.png")), indexScrollPaneA, null);
		tabbedPane.setEnabledAt(0, true);

		JPanel indexPanelProductType = new JPanel();
		indexPanelProductType.setLayout(null);
		JScrollPane productTypeScrollPane = new JScrollPane(indexPanelProductType);

		JLabel productTypeTitle = new JLabel("生产类型设置");
		productTypeTitle.setFont(new Font("微软雅黑", Font.BOLD, 28));
		productTypeTitle.setForeground(new Color(64, 64, 64));
		productTypeTitle.setHorizontalAlignment(SwingConstants.CENTER);
		productTypeTitle.setBounds(81, 80, 810, 50);
		indexPanelProductType.add(productTypeTitle);

		JLabel productTypeHint = new JLabel("请选择当前生产的工件类型，切换后将保存到本地并用于扫码校验");
		productTypeHint.setFont(new Font("微软雅黑", Font.PLAIN, 20));
		productTypeHint.setForeground(new Color(140, 140, 140));
		productTypeHint.setHorizontalAlignment(SwingConstants.CENTER);
		productTypeHint.setBounds(81, 140, 810, 40);
		indexPanelProductType.add(productTypeHint);

		productTypePanel = new ProductTypePanel(PRODUCT_TYPE_SWITCH_PASSWORD);
		productTypePanel.setBounds(276, 210, 420, 72);
		// The choice is saved and announced only while idle; the label is refreshed either way.
		productTypePanel.setOnChangeListener(() -> {
			if (work_status.intValue() == 0) {
				saveProductTypeToDb();
				setMenuStatus("当前生产类型：" + getProductTypeName() + "，请扫工件码", 0);
			}
			refreshProductTypeCurrentLabel();
		});
		indexPanelProductType.add(productTypePanel);

		productTypeCurrentLabel = new JLabel();
		productTypeCurrentLabel.setFont(new Font("微软雅黑", Font.PLAIN, 22));
		productTypeCurrentLabel.setForeground(new Color(64, 64, 64));
		productTypeCurrentLabel.setHorizontalAlignment(SwingConstants.CENTER);
		productTypeCurrentLabel.setBounds(81, 310, 810, 40);
		// The panel already exists at this point, so the label shows the panel's current choice
		// right away.
		refreshProductTypeCurrentLabel();
		indexPanelProductType.add(productTypeCurrentLabel);

		tabbedPane.addTab("生产类型", new ImageIcon(MesClient.class.getResource("/bg/menu_setting.png")), productTypeScrollPane, null);


		 indexPanelC = new JPanel();
		 searchScrollPaneDj = new JScrollPane(indexPanelC);
		indexPanelC.setLayout(null);
		tabbedPane.addTab("开班点检", new ImageIcon(MesClient.class.getResource("/bg/menu_data_preprocess.png")), searchScrollPaneDj, null);

		indexPanelB = new JPanel();
		searchScrollPane = new JScrollPane(indexPanelB);
		indexPanelB.setLayout(null);

		tabbedPane.addTab("工作记录", new ImageIcon(MesClient.class.getResource("/bg/menu_data_preprocess.png")), searchScrollPane, null);

		// The listener only prints the selected tab index; it does not load any tab content.
		tabbedPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				//当前选中的页面的索引
				JTabbedPane tabbedPane = (JTabbedPane) e.getSource();
				int selectedIndex = tabbedPane.getSelectedIndex();
				System.out.println("selectedIndex:"+selectedIndex);
			}
		});

	}

	/**
	 * 0 paints the message green; any other value, such as -1, paints it red.
	 */
	public static void setMenuStatus(String msg,int error) {
		if (error ==0){
			status_menu.setForeground(Color.GREEN);
		}else{
			status_menu.setForeground(Color.RED);
		}
		status_menu.setText(msg);
	}

	/**
	 * 获取物料名称、绑定批次、剩余次数
	 */

	public static void getMaterailData(){
		try{
			JSONObject retObj = DataUtil.getBindMaterail();
			if (retObj.get("result") != null && retObj.get("result").toString().equalsIgnoreCase("true") ){
				List<BindMaterialResp> arrs = retObj.getList("data",BindMaterialResp.class);
				int i =0;
				// Seven slots per row: the four displayed columns plus craft, material id and
				// type.
				rowData = new Object[arrs.size()][7];
				for (BindMaterialResp bindMaterialResp:arrs){
					rowData[i][0] =  bindMaterialResp.getMaterialTitle();
					rowData[i][1] =  bindMaterialResp.getBatchSn();
					rowData[i][2] =  bindMaterialResp.getLastTimes();
					rowData[i][3] =  "";
					rowData[i][4] =  bindMaterialResp.getCraft();
					rowData[i][5] =  bindMaterialResp.getMaterialId();
					rowData[i][6] =  bindMaterialResp.getType();
					i++;
				}
				// Builds the table on the just-filled rowData; with the shown callers this runs
				// only while rowData was still null beforehand.
				bindBatchPanel();
			}
		}catch (Exception e){
			log.info(e.getMessage());
		}


	}

	/**
	 * Rewrites rows in place. The JTable(Object[][], Object[]) constructor reads cells straight
	 * from that array, so a repaint shows the new values. The row count stays at the size from the
	 * first load.
	 */
	public static void updateMaterailData(){
		// 启动时未取到物料数据（表格未建），此处补做首次加载
		if (rowData == null) {
			getMaterailData();
			return;
		}
		try{
			JSONObject retObj = DataUtil.getBindMaterail();
			if (retObj.get("result") != null && retObj.get("result").toString().equalsIgnoreCase("true") ){
				List<BindMaterialResp> arrs = retObj.getList("data",BindMaterialResp.class);
				int i =0;
				for (BindMaterialResp bindMaterialResp:arrs){
					rowData[i][0] =  bindMaterialResp.getMaterialTitle();
					rowData[i][1] =  bindMaterialResp.getBatchSn();
					rowData[i][2] =  bindMaterialResp.getLastTimes();
					rowData[i][3] = "";
					rowData[i][4] =  bindMaterialResp.getCraft();
					rowData[i][5] =  bindMaterialResp.getMaterialId();
					rowData[i][6] =  bindMaterialResp.getType();
					i++;
				}
				//刷新表格
				table.repaint();
			}
		}catch (Exception e){
			log.info(e.getMessage());
		}


	}

	/**
	 * Cancel or empty input does nothing. On success the binding is saved with the row's craft,
	 * material id and type, and the table is refreshed.
	 */
	public static void scanBatchSn(BindMaterialResp bindMaterialResp) {
		String scanBarcodeTitle = "请扫物料:"+bindMaterialResp.getMaterialTitle();
		String  scanBarcode  = JOptionPane.showInputDialog(null, scanBarcodeTitle);
		if (scanBarcode != null && !scanBarcode.equalsIgnoreCase("")) {
			JSONObject retObj = DataUtil.saveBindMaterail(scanBarcode,bindMaterialResp.getCraft(),bindMaterialResp.getMaterialId(),bindMaterialResp.getType());
			if (retObj.get("result") != null && retObj.get("result").toString().equalsIgnoreCase("true") ){
				setMenuStatus("扫物料:"+bindMaterialResp.getMaterialTitle()+"成功",0);
				updateMaterailData();
			}else if (retObj.get("result") == null){
				setMenuStatus("请求失败，请重试",-1);
			}else if (retObj.get("result").toString().equalsIgnoreCase("false") ){
				setMenuStatus(retObj.getString("message"),-1);
			}
		}
	}

	/**
	 * The table sits inside a fixed 990x550 grid panel placed in a null-layout panel, which in
	 * turn goes into a scroll pane added as a new tab.
	 */
	public static void bindBatchPanel() {
		JPanel indexPanelBB = new JPanel();
			JPanel panel = new JPanel();
			panel.setBounds(0, 0, 990, 550);
			indexPanelBB.add(panel);
			panel.setLayout(new GridLayout(0, 1, 0, 0));
			// Only column 3 is editable, so a click starts an edit only in the button column and
			// the data cells stay read-only.
			table = new JTable(rowData,columnNames) {
				public boolean isCellEditable(int row, int column) {
					if (column == 3) {
						return true;
					}
					return false;
				}
			};
			table.setRowHeight(40);
			table.setEnabled(true);
			table.setFont(new Font("微软雅黑",Font.PLAIN,14));//设置表格字体
			// Column 3 holds an empty string in every row; what appears and what a click does
			// there come from the button renderer and editor classes.
			table.getColumnModel().getColumn(3).setCellRenderer(new TableCellRendererButton());
			table.getColumnModel().getColumn(3).setCellEditor(new TableCellEditorButton());

			//表格不具备自带滚动功能，需要将提前加入到滚动容器JScrollPane里，再将滚动容器加入JPanel里。
			JScrollPane scrollPane = new JScrollPane(table);
			panel.add(scrollPane);

			JScrollPane indexScrollPaneB = new JScrollPane(indexPanelBB);
			indexPanelBB.setLayout(null);

		tabbedPane.addTab("绑定物料", new ImageIcon(MesClient.class.getResource("/bg/menu_data_preprocess.png")), indexScrollPaneB, null);
	}


	/**
	 * The single worker loops without end. Each pass reconnects if needed, takes up to 10 pending
	 * rows with the newest id first, posts each one, marks it sent when the server returns true,
	 * then sleeps. For example, 25 successful pending rows need three passes.
	 */
	public static void startUpdateQualityTimer() {
		ExecutorService executorService = Executors.newSingleThreadExecutor(); // 单线程池
		executorService.submit(() -> {
			log.info("异步任务执行中...");
			try {
				while(true) {
					Statement statement = null;
					try {
						// 打开与数据库的连接
						if(JdbcUtils.conn==null || JdbcUtils.conn.isClosed()){
							JdbcUtils.openConnection();
						}

						// 创建Statement对象
						statement = JdbcUtils.conn.createStatement();

						// 执行查询语句
						String selectSql = "SELECT id, bw FROM submit_record\n"
								+ "WHERE state = 0 ORDER BY id DESC LIMIT 10";

						String updateSql = "UPDATE submit_record \n" +
								"SET state = '1'\n" +
								"WHERE id = ";

						ResultSet rs = statement.executeQuery(selectSql);

						while (rs.next()) {
							// 处理查询结果
							int id = rs.getInt("id");
							String bw = rs.getString("bw");
							// 构造http请求
							String url = "http://"+mes_server_ip+":8980/js/a/mes/mesProductRecord/updateQualityByTiming";

							// 输出结果
							log.info("质量："+bw);
							// 发起http请求提交
							String s = HttpUtils.sendPostRequestJson(url, bw);
							log.info("结果："+s);
							// 解析JSON字符串
							Boolean result = JSONObject.parseObject(s).getBoolean("result");
							if(result){
								// 更新用另一个Statement，在查询的Statement上执行会关闭正在读取的ResultSet
								try (Statement updateStatement = JdbcUtils.conn.createStatement()) {
									// The id is an int read from the table and appended to the
									// UPDATE text.
									updateStatement.executeUpdate(updateSql+id);
								}
							}
						}
						rs.close();
					} catch(Exception e){
						log.info(e.getMessage());
					} finally {
						// 关闭资源（出错时也关闭，关闭Statement同时关闭其ResultSet）
						try {
							if (statement != null) statement.close();
						} catch (Exception e) {
							log.info(e.getMessage());
						}
					}

					try {
						// The pause also follows a failed pass, so repeated errors retry every two
						// seconds instead of looping without a break.
						Thread.sleep(2000); // 暂停两秒钟
					} catch (Exception e) {
						log.info(e.getMessage());
					}
				}
			} catch (Exception e) {
				log.info(e.getMessage());
				log.info("异步任务执行完毕");
			}

		});
	}
}
