/*
 * Runs one Swing window that polls an S7 PLC through the s7connector library, turns the raw bytes
 * into floats and integers, and reports them to an HTTP server with GET requests. Each tick of the
 * polling timer first asks the server, via getParameter, which data-block positions to read and
 * whether monitoring is on. It then reads each enabled value, works out hourly and daily
 * consumption from baselines kept in text fields, feeds five parallel trend lists and redraws two
 * JFreeChart charts on the event thread. A second one-second timer watches the lowest bit of a
 * status value; between its rising and falling edge it measures the energy and gas used for one
 * battery and uploads that too. All state lives in static fields shared by the two timer threads
 * and the Swing thread, and the constructor must run before initSetting and initConnect because
 * both use the static text fields it creates.
 */
package com.brirovik.test;

import com.github.s7connector.api.DaveArea;
import com.github.s7connector.api.S7Connector;
import com.github.s7connector.api.factory.S7ConnectorFactory;
import com.github.s7connector.api.factory.S7SerializerFactory;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brirovik.util.DataFunctions;
import com.brirovik.util.TrayUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.category.DefaultCategoryDataset;

/**
 * Every field other than the window size and a few labels is static, so the class assumes exactly
 * one frame; the static methods reach the widgets through these fields, not through an instance.
 */
public class S7connectorEnergy extends JFrame {

	/**
	 * Set once by main and used as the parent of the save dialog.
	 */
	public static S7connectorEnergy frame ;
    	
	/**
	 * Stays null until initConnect returns; any timer tick that reads the PLC before then throws,
	 * and the tick's catch block absorbs it.
	 */
	public static S7Connector s7Connector = null;
	
	/**
	 * Timer and task are both replaced on each doTimer call, so at most one polling schedule is
	 * live at a time.
	 */
	public static Timer read_plc_timer;
	public static TimerTask read_plc_timer_task;
	public static JPanel contentPane;
	public static JButton auto_monitor_bt ;
	public static JButton stop_monitor_bt ;
	public static JTextArea log_text_area;
	/**
	 * Both timer tasks bump log_show_count, and the log area is emptied once it reaches this
	 * limit, so the area shows only the lines of the last few ticks.
	 */
	public static int log_show_count_max = 5; 
	public static int log_show_count = 0;
	
	/**
	 * Cap on the number of points kept in the trend lists; it is copied from max_trend_count_et
	 * when monitoring starts.
	 */
	public static int max_trend_count = 10;
	
	//能耗趋势图
	public static JPanel powerTrendChartPanel;
	public static ChartPanel powerTrendChart;
    /**
     * Timestamps of the trend points; index i here matches index i in each of the value lists
     * below.
     */
    public static List<String> trend_time = new ArrayList<String>();
	public static List<Float> Total_KWH_Array = new ArrayList<Float>();
	public static List<Float> CurPowerkVA_Array = new ArrayList<Float>();
	public static JTextField max_trend_count_et;
	
	//气体消耗趋势图
	public static JPanel gasTrendChartPanel;
	public static ChartPanel gasTrendChart;
	/**
	 * Gas trend values, kept as ints because the PLC values behind them are decoded as signed
	 * integers.
	 */
	public static List<Integer> iFlowRate_Array = new ArrayList<Integer>();
	public static List<Integer> iConsumptioV0_Array = new ArrayList<Integer>();
	
	/**
	 * Holds the seven comma-separated settings that saveSetting writes and initSetting reads back;
	 * the relative path is handed as is to DataFunctions.
	 */
	public static String settingPath = "Setting/config.txt";

	TrayIcon trayIcon;

	SystemTray systemTray;
	
	/**
	 * Timer for the production-cycle watch; replaced, with the old one cancelled, each time
	 * readProductionTask runs.
	 */
	static Timer readProductionTimer;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The frame, settings and connection are all set up on the Swing event thread, so the
		// first getParameter call and the timer start happen there too.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					// Construction comes first because initSetting writes into the text fields and
					// check boxes that only exist once the constructor has run.
					frame = new S7connectorEnergy();
					frame.setVisible(true);
					try {
						// On a normal launch the connector is still null here, so nothing is
						// closed.
						if(s7Connector != null){
							s7Connector.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The settings are loaded first, so the connection uses the saved PLC address.
					initSetting();
					// initConnect reads the PLC address field, which initSetting has just filled;
					// if initSetting throws, this line is skipped and the connector stays null.
					s7Connector = S7connectorEnergy.initConnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Width and height are refreshed by the resize listener; taskBarHeight is overwritten in the
	 * constructor with the real bottom screen inset.
	 */
	int winWidth = 1200;
	int winHeight = 800;
	int taskBarHeight = 50;
	private static JTextField server_ip_address_et;
	private static JTextField plc_ip_address_et;
	private JLabel lbls;
	/**
	 * Its text is the polling period in seconds for doTimer; getParameter overwrites it with the
	 * server's interval.
	 */
	public static JTextField monitor_interval_et;
	/**
	 * Create the frame.
	 */
	public S7connectorEnergy() {
		setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 22));
		setIconImage(Toolkit.getDefaultToolkit().getImage(S7connectorEnergy.class.getResource("/bg/tss.png")));
	    setTitle("示例电池工厂能源监测 Demo Energy Consumption Monitor");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The bottom screen inset is taken as the taskbar height so the window is centred in the
		// usable area only.
		Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(
				GraphicsEnvironment.getLocalGraphicsEnvironment()
						.getDefaultScreenDevice().getDefaultConfiguration());
		taskBarHeight = screenInsets.bottom;
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		int width = Toolkit.getDefaultToolkit().getScreenSize().width;
		int height = Toolkit.getDefaultToolkit().getScreenSize().height
				- taskBarHeight;

		// The origin is derived from a 90% size, while the size passed below is fixed; for a
		// 1920x1080 screen with a 40 px inset the usable height is 1040, the 90% size 1728x936,
		// and the origin (96, 52).
		int windowsWidth = (int) (d.width * 0.9);
		int windowsHeight = (int) ((d.height - taskBarHeight) * 0.9);
		setBounds((width - windowsWidth) / 2, (height - windowsHeight) / 2,
				1092, 700);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With a null layout every component is placed by its own setBounds call, so moving one
		// widget means editing its coordinates by hand.
		contentPane.setLayout(null);

		JLabel lblNewLabel = new JLabel("服务器地址");
		lblNewLabel.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		lblNewLabel.setBounds(39, 87, 96, 28);
		contentPane.add(lblNewLabel);

		server_ip_address_et = new JTextField();
		server_ip_address_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		// Default only; initSetting replaces it when the settings file has content, and every
		// request URL is built from this field's current text.
		server_ip_address_et.setText("http://192.168.1.252:88/energy");
		server_ip_address_et.setBounds(150, 92, 328, 21);
		contentPane.add(server_ip_address_et);
		server_ip_address_et.setColumns(10);

		JLabel lblPlc = new JLabel("PLC地址");
		lblPlc.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		lblPlc.setBounds(39, 60, 96, 28);
		contentPane.add(lblPlc);

		plc_ip_address_et = new JTextField();
		plc_ip_address_et.setText("192.168.1.1");
		plc_ip_address_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		plc_ip_address_et.setColumns(10);
		plc_ip_address_et.setBounds(150, 64, 328, 21);
		contentPane.add(plc_ip_address_et);

		// Starting monitoring disables this button and enables stop, so the pair always shows
		// which action is available.
		auto_monitor_bt = new JButton("自动监控");
		auto_monitor_bt.setEnabled(true);
		auto_monitor_bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				auto_monitor_bt_cmd();
			}
		});
		auto_monitor_bt.setIcon(new ImageIcon(S7connectorEnergy.class.getResource("/bg/bar_sampling.png")));
		auto_monitor_bt.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		auto_monitor_bt.setBounds(39, 294, 140, 51);
		contentPane.add(auto_monitor_bt);

		stop_monitor_bt = new JButton("停止监控");
		// Disabled at start because no polling schedule exists yet.
		stop_monitor_bt.setEnabled(false);
		stop_monitor_bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stop_monitor_bt_cmd();
			}
		});
		stop_monitor_bt.setIcon(new ImageIcon(S7connectorEnergy.class.getResource("/bg/bar_stop.png")));
		stop_monitor_bt.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		stop_monitor_bt.setBounds(186, 294, 140, 51);
		contentPane.add(stop_monitor_bt);

		// The text area is emptied by the timers every few ticks, so it holds only recent log
		// lines.
		log_text_area = new JTextArea();
		log_text_area.setBounds(44, 364, 434, 180);
		contentPane.add(log_text_area);

		lbls = new JLabel("监控周期(S)");
		lbls.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		lbls.setBounds(39, 112, 96, 28);
		contentPane.add(lbls);

		monitor_interval_et = new JTextField();
		monitor_interval_et.setText("60");
		monitor_interval_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		monitor_interval_et.setColumns(10);
		monitor_interval_et.setBounds(150, 117, 328, 21);
		contentPane.add(monitor_interval_et);

		powerTrendChartPanel = new JPanel();
		powerTrendChartPanel.setBackground(Color.BLACK);
		powerTrendChartPanel.setBounds(504, 30, 500, 250);
		contentPane.add(powerTrendChartPanel);
		// A one-cell grid makes the chart panel added later fill the whole black panel.
		powerTrendChartPanel.setLayout(new GridLayout(1, 1, 0, 0));
		
		JLabel lbls_1 = new JLabel("能耗趋势点数");
		lbls_1.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		lbls_1.setBounds(39, 139, 111, 28);
		contentPane.add(lbls_1);
		
		// Parsed as an integer by the constructor and again at each start of monitoring;
		// non-numeric text throws NumberFormatException there.
		max_trend_count_et = new JTextField();
		max_trend_count_et.setText("10");
		max_trend_count_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		max_trend_count_et.setColumns(10);
		max_trend_count_et.setBounds(150, 144, 328, 21);
		contentPane.add(max_trend_count_et);
		
		gasTrendChartPanel = new JPanel();
		gasTrendChartPanel.setBackground(Color.BLACK);
		gasTrendChartPanel.setBounds(504, 304, 500, 250);
		contentPane.add(gasTrendChartPanel);
		gasTrendChartPanel.setLayout(new GridLayout(1, 1, 0, 0));
		
		JLabel lbls_1_1 = new JLabel("\u93c3\u5815\u68ff/\u704f\u5fd4\u6902");
		lbls_1_1.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		lbls_1_1.setBounds(39, 166, 111, 28);
		contentPane.add(lbls_1_1);
		
		// This and the next few fields store the current hour's baseline: the time it was taken,
		// the meter reading and the flow reading; testReadPlcIntData subtracts them from new
		// readings.
		hour_measure_time_et = new JTextField();
		hour_measure_time_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		hour_measure_time_et.setColumns(10);
		hour_measure_time_et.setBounds(150, 171, 156, 21);
		contentPane.add(hour_measure_time_et);
		
		JLabel lbls_1_1_1 = new JLabel("\u9470\u6943\u6578/\u9470\u6941\u76b5");
		lbls_1_1_1.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		lbls_1_1_1.setBounds(39, 193, 94, 28);
		contentPane.add(lbls_1_1_1);
		
		// Meter reading at the start of the current hour, written with String.valueOf and read
		// back with Float.parseFloat.
		hour_total_kwh_et = new JTextField();
		hour_total_kwh_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		hour_total_kwh_et.setColumns(10);
		hour_total_kwh_et.setBounds(150, 197, 156, 21);
		contentPane.add(hour_total_kwh_et);
		
		// Hour of day (0 to 23) when the hour baseline was taken; it becomes measure_hour of the
		// next rollover upload.
		hour_et = new JTextField();
		hour_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		hour_et.setColumns(10);
		hour_et.setBounds(316, 171, 162, 21);
		contentPane.add(hour_et);
		
		lbls_1_2 = new JLabel("\u5bb8\u30e4\u7d85\u9359\ufffd/\u935a\u5d87\u041e");
		lbls_1_2.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		lbls_1_2.setBounds(39, 30, 111, 28);
		contentPane.add(lbls_1_2);
		
		// The station id doubles as part_id in the getParameter query, so changing it changes
		// which server parameters are fetched.
		station_id_et = new JTextField();
		station_id_et.setText("5050");
		station_id_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		station_id_et.setColumns(10);
		station_id_et.setBounds(150, 35, 156, 21);
		contentPane.add(station_id_et);
		
		station_name_et = new JTextField();
		station_name_et.setText("Cube5:5050");
		station_name_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		station_name_et.setColumns(10);
		station_name_et.setBounds(322, 35, 156, 21);
		contentPane.add(station_name_et);
		
		// Flow reading at the start of the current hour, used for hour_flow_consumption.
		hour_total_flow_et = new JTextField();
		hour_total_flow_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		hour_total_flow_et.setColumns(10);
		hour_total_flow_et.setBounds(316, 197, 162, 21);
		contentPane.add(hour_total_flow_et);
		
		lbls_1_3 = new JLabel("\u93c3\u5815\u68ff/\u6fb6\ufffd");
		lbls_1_3.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		lbls_1_3.setBounds(39, 222, 111, 28);
		contentPane.add(lbls_1_3);

		// Its first ten characters become measure_date when a rollover is reported.
		day_measure_time_et = new JTextField();
		day_measure_time_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		day_measure_time_et.setColumns(10);
		day_measure_time_et.setBounds(150, 225, 156, 21);
		contentPane.add(day_measure_time_et);
		
		// Day of month when the day baseline was taken.
		day_et = new JTextField();
		day_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		day_et.setColumns(10);
		day_et.setBounds(316, 227, 162, 21);
		contentPane.add(day_et);

		lbls_1_1_2 = new JLabel("\u9470\u6943\u6578/\u9470\u6941\u76b5");
		lbls_1_1_2.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		lbls_1_1_2.setBounds(39, 256, 94, 28);
		contentPane.add(lbls_1_1_2);
		
		// Meter reading at the start of the current day, used for day_kwh_consumption.
		day_total_kwh_et = new JTextField();
		day_total_kwh_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		day_total_kwh_et.setColumns(10);
		day_total_kwh_et.setBounds(150, 260, 156, 21);
		contentPane.add(day_total_kwh_et);
		
		// Flow reading at the start of the current day, used for day_flow_consumption.
		day_total_flow_et = new JTextField();
		day_total_flow_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		day_total_flow_et.setColumns(10);
		day_total_flow_et.setBounds(316, 257, 162, 21);
		contentPane.add(day_total_flow_et);

		
		JButton save_setting_bt = new JButton("\u6dc7\u6fc6\u74e8\u7481\u5267\u7586");
		save_setting_bt.setIcon(new ImageIcon(S7connectorEnergy.class.getResource("/bg/save_bg.png")));
		// Writes the current field contents to the settings file before confirming with a dialog.
		save_setting_bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveSetting();
				JOptionPane.showMessageDialog(frame,"\u6dc7\u6fc6\u74e8\u93b4\u612c\u59db\u951b\ufffd","\u93bb\u612e\u305a\u7ed0\u6940\u5f5b",JOptionPane.INFORMATION_MESSAGE);
			}
		});
		save_setting_bt.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		save_setting_bt.setEnabled(true);
		save_setting_bt.setBounds(332, 294, 140, 51);
		contentPane.add(save_setting_bt);

		JToolBar toolBar = new JToolBar();
		toolBar.setBounds(0, 0, 300, 17);
		contentPane.add(toolBar);

		auto_start_cb = new JCheckBox("\u5bee\ufffd\u93c8\u9e3f\u569c\u935a\ue21a\u59e9AutoStart");
		// setSelected on this box also fires the listener when the state changes, so initSetting's
		// call triggers the shortcut handling and a settings save as well.
		auto_start_cb.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				JCheckBox cb = (JCheckBox) (e.getSource());
				boolean auto_start_cb_flag = cb.isSelected();
				try {
					auto_start_cmd(auto_start_cb_flag);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				saveSetting();
			}
		});
		toolBar.add(auto_start_cb);

		auto_monitor_cb = new JCheckBox("\u9477\ue044\u59e9\u9429\u621e\u7974AutoMonitor");
		// Fires for user clicks and also when getParameter calls setSelected with a changed value,
		// so a server switch of auto_monitor starts or stops monitoring and saves the setting.
		auto_monitor_cb.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				JCheckBox cb = (JCheckBox) (e.getSource());
				boolean auto_monitor_cb_flag = cb.isSelected();
				if(auto_monitor_cb_flag){
					auto_monitor_bt_cmd();
				}else{
					stop_monitor_bt_cmd();
				}
				saveSetting();
			}
		});
		toolBar.add(auto_monitor_cb);
		
		// The trend cap is read from its field here and again at each start of monitoring.
		max_trend_count =  Integer.parseInt(max_trend_count_et.getText().toString());

		addComponentListener(new ComponentAdapter() {
			// The chart panels keep the 500 width they were built with, which fits the 1092 window.
			public void componentResized(ComponentEvent e) {
				winWidth = getWidth();
				winHeight = getHeight();
				powerTrendChartPanel.setBounds(504, 31, 500, 250);
				gasTrendChartPanel.setBounds(504, 300, 500, 250);
			}
		});
		// The window stays at its fixed size, which the absolute bounds above are laid out for.
		setResizable(false);

		// The frame is handed to TrayUtils once, at the end of construction.
		new TrayUtils(this);
	}

	
	/**
	 * 
	 * 定时读取PLC数据
	 */
	public static void doTimer(){
	    // Cancelling the old Timer ends its background thread after any running task, so a second
	    // call never leaves two polling threads.
	    if(read_plc_timer != null) {
	        read_plc_timer.cancel();
	    }
	    read_plc_timer = new Timer();

	    // The old task is cancelled as well so it cannot run again even if something still holds
	    // it.
	    if(read_plc_timer_task != null) {
	        read_plc_timer_task.cancel();
	    }
	    read_plc_timer_task = new TimerTask() {
	        public void run() {
				try {
					// The server is asked for parameters on every tick, even while monitoring is
					// stopped, so a server-side switch to auto_monitor 1 takes effect on the next
					// tick.
					getParameter();
					// PLC reads and uploads happen only when the latest flag value is 1; any other
					// value leaves the tick at the parameter fetch.
					if(auto_monitor_flag == 1){
						testReadPlcIntData();
					}
				
					// Counted on every tick, read or not, so the log is cleared every
					// log_show_count_max ticks.
					log_show_count++;
					if(log_show_count == log_show_count_max){
						log_show_count = 0;
						log_text_area.setText("");
					}
				} catch (Exception e) {
					// 单次读取或请求失败只结束本次，定时器继续
					e.printStackTrace();
				}
	        }
	    };
	    // First run after one second, then every interval in milliseconds; the text "60" gives
	    // 60000 ms. Non-numeric text throws NumberFormatException here, and zero or less makes
	    // Timer.schedule throw IllegalArgumentException.
	    read_plc_timer.schedule(read_plc_timer_task, 1000, Integer.parseInt(monitor_interval_et.getText().toString()) * 1000);
	}
	
	/**
	 * 
	 * 初始化PLC连接
	 */
	public static S7Connector  initConnect() {
		// Reads the address field at call time, so it must run after initSetting has loaded the
		// saved address.
		final String ipAddress = plc_ip_address_et.getText().toString();
		// Port 102 is the standard ISO-on-TCP port used by S7 communication; rack 0 and slot 1
		// select the CPU on the station.
		final int port = 102;
		final int rack = 0;
		final int slot = 1;
		final int timeout = 10000;
		// One connector serves both timer threads; every read in this class goes through it.
		S7Connector s7connector = S7ConnectorFactory.buildTCPConnector()
    			   .withHost(ipAddress)
    			   .withPort(port)
    			   .withRack(rack)
    			   .withSlot(slot)
    			   .withTimeout(timeout)
    			   .build();
        S7SerializerFactory.buildSerializer(s7connector);
        return s7connector;
	}

	/**
	 * measure_date and measure_hour name the period being reported; on a rollover they come from
	 * the baseline fields just before those are overwritten.
	 */
	public static String measure_date = "";
	public static String measure_hour = "";
	public static String current_hour = "";
	public static String current_day = "";
	/**
	 * Latest meter and flow readings, set on each reading tick and compared with the baselines.
	 */
	public static float total_kwh_tmp = 0.00f;
	public static float total_flow_tmp =  0.00f;
	/**
	 * These four hold the last computed consumptions and are sent with every upload, including
	 * ticks where nothing rolled over.
	 */
	public static float hour_kwh_consumption = 0.00f;
	public static float day_kwh_consumption = 0.00f;
	public static float hour_flow_consumption = 0.00f;
	public static float day_flow_consumption = 0.00f;
	/**
	 * 1 marks a normal tick, 2 an hour rollover and 3 a day rollover; the production watcher also
	 * sends whatever value was last set here.
	 */
	public static int upload_type = 1;

	/**
	 * 解析"DB号,字节数,偏移量"格式的读取位置，格式不符时返回null
	 */
	
	public static int[] get_read_pos(String pos_str){
		int[] pos;
		// Null and the empty string both mean the position is not configured, and the caller then
		// disables that value.
		if(pos_str != null && !pos_str.equalsIgnoreCase("")){
			String[] pos_arr = pos_str.split(",");
			// split drops trailing empty strings, so "1,2," gives two parts and is rejected like
			// any input without exactly three parts.
			if(pos_arr != null && pos_arr.length == 3){
				pos = new int[3];
				for(int i=0;i<pos_arr.length;i++){
					// Integer.parseInt does not trim, so "15501, 4,412" throws
					// NumberFormatException instead of returning null; "15501,4,412" gives {15501,
					// 4, 412}.
					pos[i] = Integer.parseInt(pos_arr[i]);
				}
			}else{
				return null;
			}
		}else{
			return null;
		}
		
		return pos;
	}
	
	/**
	 * Reads every enabled value once, decides whether an hour or day has rolled over, updates
	 * baselines and trend lists, queues a chart redraw and uploads one record; a value whose flag
	 * is off keeps 0 and is sent as 0.
	 */
	public static void testReadPlcIntData()    {
		float Total_KWH = 0.0f;
		// Each read asks for pos[1] bytes at offset pos[2] of data block pos[0]; getFloat decodes
		// the first four bytes as a big-endian IEEE float and throws BufferUnderflowException if
		// fewer than four came back.
		if(total_kwh_flag){
			byte[] Total_KWH_Bytes = s7Connector.read(DaveArea.DB, total_kwh_pos[0], total_kwh_pos[1], total_kwh_pos[2]);
			Total_KWH = ByteBuffer.wrap(Total_KWH_Bytes).getFloat();
			System.out.println("Total_KWH:" + Total_KWH);
		}

		float Process_Total_KWH = 0.0f;
		if(process_total_kwh_flag){
			byte[] Process_Total_KWH_Bytes = s7Connector.read(DaveArea.DB, process_total_kwh_pos[0], process_total_kwh_pos[1], process_total_kwh_pos[2]);
			Process_Total_KWH = ByteBuffer.wrap(Process_Total_KWH_Bytes).getFloat();
			System.out.println("Process_Total_KWH:" + Process_Total_KWH);
		}
		
		float Cur_Voltage_L1 = 0.0f;
		if(cur_voltage_l1_flag){
			byte[] Cur_Voltage_L1_Bytes = s7Connector.read(DaveArea.DB, cur_voltage_l1_pos[0], cur_voltage_l1_pos[1], cur_voltage_l1_pos[2]);
			Cur_Voltage_L1 = ByteBuffer.wrap(Cur_Voltage_L1_Bytes).getFloat();
			System.out.println("Cur_Voltage_L1:" + Cur_Voltage_L1);
		}
		
		float Cur_Voltage_L2 = 0.0f;
		if(cur_voltage_l2_flag){
			byte[] Cur_Voltage_L2_Bytes = s7Connector.read(DaveArea.DB, cur_voltage_l2_pos[0], cur_voltage_l2_pos[1], cur_voltage_l2_pos[2]);
			Cur_Voltage_L2 = ByteBuffer.wrap(Cur_Voltage_L2_Bytes).getFloat();
			System.out.println("Cur_Voltage_L2:" + Cur_Voltage_L2);
		}
		
		float Cur_Voltage_L3 = 0.0f;
		if(cur_voltage_l3_flag){
			byte[] Cur_Voltage_L3_Bytes = s7Connector.read(DaveArea.DB, cur_voltage_l3_pos[0], cur_voltage_l3_pos[1], cur_voltage_l3_pos[2]);
			Cur_Voltage_L3 = ByteBuffer.wrap(Cur_Voltage_L3_Bytes).getFloat();
			System.out.println("Cur_Voltage_L3:" + Cur_Voltage_L3);
		}
		
		float Cur_Line_Voltage_L1_L2 = 0.0f;
		if(cur_line_voltage_l1_l2_flag){
			byte[] Cur_Line_Voltage_L1_L2_Bytes = s7Connector.read(DaveArea.DB, cur_line_voltage_l1_l2_pos[0], cur_line_voltage_l1_l2_pos[1], cur_line_voltage_l1_l2_pos[2]);
			Cur_Line_Voltage_L1_L2 = ByteBuffer.wrap(Cur_Line_Voltage_L1_L2_Bytes).getFloat();
			System.out.println("Cur_Line_Voltage_L1_L2:" + Cur_Line_Voltage_L1_L2);
		}
		
		float Cur_Line_Voltage_L2_L3 = 0.0f;
		if(cur_line_voltage_l2_l3_flag){
			byte[] Cur_Line_Voltage_L2_L3_Bytes = s7Connector.read(DaveArea.DB, cur_line_voltage_l2_l3_pos[0], cur_line_voltage_l2_l3_pos[1], cur_line_voltage_l2_l3_pos[2]);
			Cur_Line_Voltage_L2_L3 = ByteBuffer.wrap(Cur_Line_Voltage_L2_L3_Bytes).getFloat();
			System.out.println("Cur_Line_Voltage_L2_L3:" + Cur_Line_Voltage_L2_L3);
		}
		
		float Cur_Line_Voltage_L1_L3 = 0.0f;
		if(cur_line_voltage_l1_l3_flag){
			byte[] Cur_Line_Voltage_L1_L3_Bytes = s7Connector.read(DaveArea.DB, cur_line_voltage_l1_l3_pos[0], cur_line_voltage_l1_l3_pos[1], cur_line_voltage_l1_l3_pos[2]);
			Cur_Line_Voltage_L1_L3 = ByteBuffer.wrap(Cur_Line_Voltage_L1_L3_Bytes).getFloat();
			System.out.println("Cur_Line_Voltage_L1_L3:" + Cur_Line_Voltage_L1_L3);
		}
		
		float Cur_Circuit_L1 = 0.0f;
		if(cur_crcuit_l1_flag){
			byte[] Cur_Circuit_L1_Bytes = s7Connector.read(DaveArea.DB, cur_crcuit_l1_pos[0], cur_crcuit_l1_pos[1], cur_crcuit_l1_pos[2]);
			Cur_Circuit_L1 = ByteBuffer.wrap(Cur_Circuit_L1_Bytes).getFloat();
			System.out.println("Cur_Circuit_L1:" + Cur_Circuit_L1);
		}
		
		float Cur_Circuit_L2 = 0.0f;
		if(cur_crcuit_l2_flag){
			byte[] Cur_Circuit_L2_Bytes = s7Connector.read(DaveArea.DB, cur_crcuit_l2_pos[0], cur_crcuit_l2_pos[1], cur_crcuit_l2_pos[2]);
			Cur_Circuit_L2 = ByteBuffer.wrap(Cur_Circuit_L2_Bytes).getFloat();
			System.out.println("Cur_Circuit_L2:" + Cur_Circuit_L2);
		}
		
		float Cur_Circuit_L3 = 0.0f;
		if(cur_crcuit_l3_flag){
			byte[] Cur_Circuit_L3_Bytes = s7Connector.read(DaveArea.DB, cur_crcuit_l3_pos[0], cur_crcuit_l3_pos[1], cur_crcuit_l3_pos[2]);
			Cur_Circuit_L3 = ByteBuffer.wrap(Cur_Circuit_L3_Bytes).getFloat();
			System.out.println("Cur_Circuit_L3:" + Cur_Circuit_L3);
		}
		
		float CurPowerkVA = 0.0f;
		if(cur_power_kva_flag){
			byte[] CurPowerkVA_Bytes = s7Connector.read(DaveArea.DB, cur_power_kva_pos[0], cur_power_kva_pos[1], cur_power_kva_pos[2]);
			CurPowerkVA = ByteBuffer.wrap(CurPowerkVA_Bytes).getFloat();
			System.out.println("CurPowerkVA:" + CurPowerkVA);
		}
		
		float CurPowerkW = 0.0f;
		if(cur_power_kw_flag){
			byte[] CurPowerkW_Bytes = s7Connector.read(DaveArea.DB, cur_power_kw_pos[0], cur_power_kw_pos[1], cur_power_kw_pos[2]);
			CurPowerkW = ByteBuffer.wrap(CurPowerkW_Bytes).getFloat();
			System.out.println("CurPowerkW:" + CurPowerkW);
		}
		
		float CurPowerkvar = 0.0f;
		if(cur_power_kvar_flag){
			byte[] CurPowerkvar_Bytes = s7Connector.read(DaveArea.DB, cur_power_kvar_pos[0], cur_power_kvar_pos[1], cur_power_kvar_pos[2]);
			CurPowerkvar = ByteBuffer.wrap(CurPowerkvar_Bytes).getFloat();
			System.out.println("CurPowerkvar:" + CurPowerkvar);
		}
		
		int iPressure2 = 0;
		if(ipressure2_flag){
			byte[] iPressure2_Bytes = s7Connector.read(DaveArea.DB, ipressure2_pos[0], ipressure2_pos[1], ipressure2_pos[2]);
			// BigInteger reads the bytes as a big-endian signed value: {0x01, 0x2C} gives 300 and
			// {0xFF, 0xFE} gives -2; an empty array throws NumberFormatException.
			iPressure2 = new BigInteger(iPressure2_Bytes).intValue();
			System.out.println("iPressure2:" + iPressure2);
		}
		
		int iFlowRate = 0;
		if(iflowrate_flag){
			byte[] iFlowRate_Bytes = s7Connector.read(DaveArea.DB, iflowrate_pos[0], iflowrate_pos[1], iflowrate_pos[2]);
			iFlowRate = new BigInteger(iFlowRate_Bytes).intValue();
			System.out.println("iFlowRate:" + iFlowRate);
		}
		
		int iConsumptioV0 = 0;
		if(iconsumptiov0_flag){
			byte[] iConsumptioV0_Bytes = s7Connector.read(DaveArea.DB, iconsumptiov0_pos[0], iconsumptiov0_pos[1], iconsumptiov0_pos[2]);
			iConsumptioV0 = new BigInteger(iConsumptioV0_Bytes).intValue();
			System.out.println("iConsumptioV0:" + iConsumptioV0);
		}

		
		System.out.println("");
		log_text_area.append(DataFunctions.getCurrentTime() + ":\u7487\u8bf2\u5f47\u9473\u501f\ufffd\u6941\u669f\u93b9\u751bn");
		// The code treats the first ten characters of this string as the date and the rest as the
		// chart label, so it depends on the date part being exactly ten characters long.
		String measure_time = DataFunctions.getCurrentTime();
		// Hour (0 to 23) and day of month (1 to 31) are compared as strings with the last seen
		// values; a change of either marks a rollover.
		int hour = new Date().getHours();
		int day = new Date().getDate();
		
		System.out.println("hour=" + hour);
		System.out.println("date=" + day);
		System.out.println("current_hour=" + current_hour);
		System.out.println("current_day=" + current_day);
		
		// The flow value is an int widened to float so it can be subtracted from the float
		// text-field baselines.
		total_kwh_tmp = Total_KWH;
		total_flow_tmp =  iConsumptioV0;
		// Empty current hour or day means this is the first reading since launch: all baselines
		// take the current readings, consumptions drop to 0 and the tick is reported as normal.
		if(current_hour.equalsIgnoreCase("") || current_day.equalsIgnoreCase("")){
			hour_measure_time_et.setText(measure_time);
			hour_et.setText(String.valueOf(hour));
			day_measure_time_et.setText(measure_time);
			day_et.setText(String.valueOf(day));
			
			upload_type = 1;
			current_hour = String.valueOf(hour);
			current_day = String.valueOf(day);
			measure_hour = current_hour;
			measure_date = measure_time.substring(0, 10);
			
			hour_total_kwh_et.setText(String.valueOf(total_kwh_tmp));
			day_total_kwh_et.setText(String.valueOf(total_kwh_tmp));

			hour_total_flow_et.setText(String.valueOf(total_flow_tmp));
			day_total_flow_et.setText(String.valueOf(total_flow_tmp));
			
			hour_kwh_consumption = 0;
			day_kwh_consumption = 0;
			hour_flow_consumption = 0;
			day_flow_consumption = 0;
		}else{
			// A day change is checked before an hour change because a new day also ends the hour,
			// so both the day and hour consumption are computed here.
			if(!String.valueOf(day).equalsIgnoreCase(current_day)){
				upload_type = 3;
				current_hour = String.valueOf(hour);
				current_day = String.valueOf(day);
				// measure_hour and measure_date are taken from the fields before they are
				// overwritten below, so the upload describes the period that just ended.
				measure_hour = hour_et.getText().toString();
				measure_date = day_measure_time_et.getText().toString().substring(0, 10);
				
				// Day baseline 1200.5 and reading 1250.0 give day_kwh_consumption 49.5; an empty
				// or non-numeric baseline field throws NumberFormatException and ends the tick.
				day_kwh_consumption = total_kwh_tmp - Float.parseFloat(day_total_kwh_et.getText().toString());
				day_flow_consumption = total_flow_tmp - Float.parseFloat(day_total_flow_et.getText().toString());
				
				System.out.println("day_kwh_consumption=" + day_kwh_consumption);
				System.out.println("day_flow_consumption=" + day_flow_consumption);
				
				hour_kwh_consumption = total_kwh_tmp - Float.parseFloat(hour_total_kwh_et.getText().toString());
				hour_flow_consumption = total_flow_tmp - Float.parseFloat(hour_total_flow_et.getText().toString());
				System.out.println("hour_kwh_consumption=" + hour_kwh_consumption);
				System.out.println("hour_flow_consumption=" + hour_flow_consumption);
				
				// Both time stamps and all four baselines restart from the current readings, so
				// the next hour and day are measured from now.
				hour_measure_time_et.setText(measure_time);
				hour_et.setText(String.valueOf(current_hour));
				day_measure_time_et.setText(measure_time);
				day_et.setText(String.valueOf(current_day));
				
				day_total_kwh_et.setText(String.valueOf(total_kwh_tmp));
				day_total_flow_et.setText(String.valueOf(total_flow_tmp));
				
				hour_total_kwh_et.setText(String.valueOf(total_kwh_tmp));
				hour_total_flow_et.setText(String.valueOf(total_flow_tmp));

			}else if(!String.valueOf(hour).equalsIgnoreCase(current_hour)){
				// An hour change on the same day resets only the hour baselines; hour baseline
				// 1240.0 and reading 1250.0 give hour_kwh_consumption 10.0 while the day baseline
				// keeps counting.
				upload_type = 2;
				current_hour = String.valueOf(hour);
				current_day = String.valueOf(day);
				measure_hour = hour_et.getText().toString();
				measure_date = day_measure_time_et.getText().toString().substring(0, 10);
				
				hour_kwh_consumption = total_kwh_tmp - Float.parseFloat(hour_total_kwh_et.getText().toString());
				hour_flow_consumption = total_flow_tmp - Float.parseFloat(hour_total_flow_et.getText().toString());
				System.out.println("hour_kwh_consumption=" + hour_kwh_consumption);
				System.out.println("hour_flow_consumption=" + hour_flow_consumption);
				
				hour_measure_time_et.setText(measure_time);
				hour_et.setText(String.valueOf(current_hour));
				// The day time field is also refreshed on an hour rollover, so the next day
				// rollover takes measure_date from the last hour rollover's time.
				day_measure_time_et.setText(measure_time);
				day_et.setText(String.valueOf(current_day));
				
				hour_total_kwh_et.setText(String.valueOf(total_kwh_tmp));
				hour_total_flow_et.setText(String.valueOf(total_flow_tmp));

			}else{
				// Within the same hour the previous consumption values stay as they were and are
				// sent again with this upload.
				upload_type = 1;
			}
		}

		System.out.println("upload_type=" + upload_type);

		trend_time.add(DataFunctions.getCurrentTime());
		Total_KWH_Array.add(Total_KWH);
		CurPowerkVA_Array.add(CurPowerkVA);
		iFlowRate_Array.add(iFlowRate);
		iConsumptioV0_Array.add(iConsumptioV0);
		// The five lists are parallel and indexed together. Each tick adds one point and drops the
		// oldest until the lists are back at max_trend_count, which is read again at each start.
		while(trend_time.size() > max_trend_count){
			// With a cap of 10, the 11th point removes one entry; if the cap was lowered to 5 at a
			// restart, the next tick finds 11 entries and removes six.
			trend_time.remove(0);
			Total_KWH_Array.remove(0);
			CurPowerkVA_Array.remove(0);
			iFlowRate_Array.remove(0);
			iConsumptioV0_Array.remove(0);
		}
		// 图表在Swing事件线程上重建
		EventQueue.invokeLater(() -> drawPowerTrendChart());

		// Request type 0 is passed unchanged to HttpClient, the same value getParameter uses.
		int request_type = 0;
		// Values are concatenated into the query as they stand, in a fixed column order: station
		// id and name, time, the three phase voltages, three line voltages, three currents, three
		// power values, pressure, flow rate, gas total, meter total and process total.
		String url = server_ip_address_et.getText().toString() + 
				"/sys/energyData/ionicSaveEnergyData?upload_type=" + upload_type + 
				"&column_01=" + station_id_et.getText().toString() + 
				"&column_02=" + station_name_et.getText().toString() + 
				"&column_03=" + DataFunctions.getCurrentTime() + 
				"&column_04=" + Cur_Voltage_L1 + 
				"&column_05=" + Cur_Voltage_L2 + 
				"&column_06=" + Cur_Voltage_L3 + 
				"&column_07=" + Cur_Line_Voltage_L1_L2 + 
				"&column_08=" + Cur_Line_Voltage_L2_L3 + 
				"&column_09=" + Cur_Line_Voltage_L1_L3 + 
				"&column_10=" + Cur_Circuit_L1 + 
				"&column_11=" + Cur_Circuit_L2 + 
				"&column_12=" + Cur_Circuit_L3 + 
				"&column_13=" + CurPowerkVA + 
				"&column_14=" + CurPowerkW + 
				"&column_15=" + CurPowerkvar + 
				"&column_16=" + iPressure2 + 
				"&column_17=" + iFlowRate + 
				"&column_18=" + iConsumptioV0 + 
				"&column_19=" + Total_KWH + 
				"&column_20=" + Process_Total_KWH + 
				
				"&measure_date=" + measure_date + 
				"&measure_hour=" + measure_hour + 
				"&hour_kwh_consumption=" + hour_kwh_consumption + 
				"&day_kwh_consumption=" + day_kwh_consumption + 
				"&hour_flow_consumption=" + hour_flow_consumption + 
				"&day_flow_consumption=" + day_flow_consumption 
				;
		// The server's response is not used; a failed request surfaces only as an exception caught
		// by the timer task.
		HttpClient.OkHttpGet(url, request_type);
	}
	
	
	
	/**
	 * TrendChart
	 */
	private static void drawPowerTrendChart() {
		// Both charts are rebuilt from scratch from the trend lists on every reading; the old
		// ChartPanel is removed first so the one-cell grid holds a single chart.
		if(powerTrendChart != null){
			powerTrendChartPanel.remove(powerTrendChart);
		}
		powerTrendChart = new ChartPanel(createChart());
		powerTrendChartPanel.add(powerTrendChart);
		// validate and repaint are needed because the panel is already visible when its child is
		// swapped.
		powerTrendChartPanel.validate();
		powerTrendChartPanel.repaint();
		
		if(gasTrendChart != null){
			gasTrendChartPanel.remove(gasTrendChart);
		}
		gasTrendChart = new ChartPanel(createGasChart());
		gasTrendChartPanel.add(gasTrendChart);
		gasTrendChartPanel.validate();
		gasTrendChartPanel.repaint();
	}
	
	
	/**
	 * Builds a two-axis chart: Total_KWH as bars on the left axis and CurPowerkVA as a line on a
	 * second axis. The stacked bar chart starts with no dataset; both datasets are attached here,
	 * and with one series per dataset the stacked bars draw as plain bars.
	 */
	private static  JFreeChart createChart() {
		JFreeChart chart = ChartFactory.createStackedBarChart(
				"\u7039\u70b4\u6902\u9473\u501f\ufffd\ufffd Energy Consumption", 
				"Time", "Value", null, PlotOrientation.VERTICAL, true, true, false);

		CategoryPlot plot = (CategoryPlot) chart.getPlot();

		NumberAxis axis0 = new NumberAxis("Total_KWH");
		plot.setRangeAxis(0, axis0);
		plot.setDataset(0, createBarDataset());
		plot.mapDatasetToRangeAxis(0, 0); // 第 1个数据集（bar）引用第 1个纵坐标
		// -----------------renderer0----------------------
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		// Bars are limited to 10% of the axis width so a chart with few points does not show very
		// wide bars.
		renderer.setMaximumBarWidth(0.1);
		renderer.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator());// 数据标签
		renderer.setDefaultItemLabelsVisible(true); // 显示数据标签
		renderer.setDefaultItemLabelFont(new Font("\u7039\u5b29\u7d8b", Font.BOLD, 15));
		plot.setRenderer(0, renderer);

		NumberAxis axis1 = new NumberAxis("CurPowerkVA");
		plot.setRangeAxis(1, axis1);
		plot.setDataset(1, createLineDataset());
		plot.mapDatasetToRangeAxis(1, 1); // 第 2个数据集（line）引用第 2个纵坐标
		plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);// 线在柱上面

		// -------------renderder1-----------------------
		LineAndShapeRenderer lineandshaperenderer = new LineAndShapeRenderer();
		lineandshaperenderer.setDefaultItemLabelsVisible(true);
		lineandshaperenderer.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		lineandshaperenderer.setDefaultShapesVisible(true);
		// 设置拐点
		lineandshaperenderer.setUseFillPaint(true);

		lineandshaperenderer.setSeriesFillPaint(0, Color.BLUE);
		lineandshaperenderer.setSeriesFillPaint(1, Color.GREEN);

		lineandshaperenderer.setSeriesPaint(0, new Color(91, 155, 213));
		lineandshaperenderer.setSeriesPaint(1, Color.GREEN);

		lineandshaperenderer.setSeriesStroke(0, new BasicStroke(1.8f));
		lineandshaperenderer.setSeriesStroke(1, new BasicStroke(1.8f));

		lineandshaperenderer.setDefaultItemLabelsVisible(true);
		lineandshaperenderer.setDefaultItemLabelPaint(Color.BLUE);
		// This position applies only to negative values, which then get their labels drawn above
		// the point.
		lineandshaperenderer.setDefaultNegativeItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12, TextAnchor.BASELINE_CENTER));
		lineandshaperenderer.setItemLabelAnchorOffset(2d);

		plot.setRenderer(1, lineandshaperenderer);
		
		// -----------------------------------------------------

		CategoryAxis axis = plot.getDomainAxis();
		// Time labels are rotated 45 degrees so up to max_trend_count of them fit under the axis.
		axis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		// x轴
		CategoryAxis domainAxis = plot.getDomainAxis();

		// 设置标题标签字体
		domainAxis.setLabelFont(new Font("\u699b\u621c\u7d8b", Font.BOLD, 14));

		
		
		// 设置分类标签字体
		domainAxis.setTickLabelFont(new Font("\u7039\u5b29\u7d8b", Font.BOLD, 12));

		// y轴
		ValueAxis rangeAxis = plot.getRangeAxis(0);
		// 设置字体
		rangeAxis.setLabelFont(new Font("\u699b\u621c\u7d8b", Font.BOLD, 15));

		// 设置上边距，防止最大的一个数据靠近了坐标轴。
		rangeAxis.setUpperMargin(0.2);
		rangeAxis.setLowerBound(0);
		
		ValueAxis rangeAxis1 = plot.getRangeAxis(1);
		// 设置字体
		rangeAxis1.setLabelFont(new Font("\u699b\u621c\u7d8b", Font.BOLD, 15));

		// 设置上边距，防止最大的一个数据靠近了坐标轴。
		rangeAxis1.setUpperMargin(0.2);
		// 纵坐标从0开始
		rangeAxis1.setLowerBound(0);

		// 设置图标题的字体重新设置title
		Font titleFont = new Font("\u7039\u5b29\u7d8b", Font.BOLD, 20);
		// The legend exists because the factory call above was asked to create one.
		chart.getLegend().setItemFont(new Font("\u699b\u621c\u7d8b", Font.BOLD, 15));
		chart.getTitle().setFont(titleFont);

		// 背景色
		chart.setBackgroundPaint(Color.WHITE);

		return chart;
	}

	/**
	 * 创建数据集合
	 */
	private static DefaultCategoryDataset createBarDataset() {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String legend = "Total_KWH";
		// The category key is the timestamp without its first ten characters; two points whose
		// remaining text is equal share one column, and setValue lets the later value replace the
		// earlier.
		for (int i = 0; i < trend_time.size(); i++) {
			// Index i is used across two lists, which relies on the parallel lists being the same
			// length.
			dataset.setValue(Total_KWH_Array.get(i), legend, trend_time.get(i).toString().substring(10, trend_time.get(i).toString().length()));
		}
		return dataset;
	}

	private static DefaultCategoryDataset createLineDataset() {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String legend = "CurPowerkVA";
		for (int i = 0; i < trend_time.size(); i++) {
			// Uses the same category keys as the bar dataset, so each line point sits over its
			// matching bar.
			dataset.setValue(CurPowerkVA_Array.get(i), legend, trend_time.get(i).toString().substring(10, trend_time.get(i).toString().length()));
		}
		return dataset;
	}
	
	
	/**
	 * Same two-axis layout as createChart, with the cumulative gas value as bars and the flow rate
	 * as the line.
	 */
	private static  JFreeChart createGasChart() {
		JFreeChart chart = ChartFactory.createStackedBarChart(
				"\u7039\u70b4\u6902\u59d8\u65c7\ufffd\ufffd Gas Consumption", 
				"Time", "Value", null, PlotOrientation.VERTICAL, true, true, false);

		CategoryPlot plot = (CategoryPlot) chart.getPlot();

		NumberAxis axis0 = new NumberAxis("Flow Consumption(m^3)");
		plot.setRangeAxis(0, axis0);
		plot.setDataset(0, createGasBarDataset());
		plot.mapDatasetToRangeAxis(0, 0); // 第 1个数据集（bar）引用第 1个纵坐标
		// -----------------renderer0----------------------
		BarRenderer renderer = (BarRenderer) plot.getRenderer();
		renderer.setMaximumBarWidth(0.1);
		renderer.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator());// 数据标签
		renderer.setDefaultItemLabelsVisible(true); // 显示数据标签
		renderer.setDefaultItemLabelFont(new Font("\u7039\u5b29\u7d8b", Font.BOLD, 15));
		plot.setRenderer(0, renderer);

		NumberAxis axis1 = new NumberAxis("Flow Rate(L/min)");
		plot.setRangeAxis(1, axis1);
		plot.setDataset(1, createGasLineDataset());
		plot.mapDatasetToRangeAxis(1, 1); // 第 2个数据集（line）引用第 2个纵坐标
		plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);// 线在柱上面

		// -------------renderder1-----------------------
		LineAndShapeRenderer lineandshaperenderer = new LineAndShapeRenderer();
		lineandshaperenderer.setDefaultItemLabelsVisible(true);
		lineandshaperenderer.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		lineandshaperenderer.setDefaultShapesVisible(true);
		// 设置拐点
		lineandshaperenderer.setUseFillPaint(true);

		lineandshaperenderer.setSeriesFillPaint(0, Color.BLUE);
		lineandshaperenderer.setSeriesFillPaint(1, Color.GREEN);

		lineandshaperenderer.setSeriesPaint(0, new Color(91, 155, 213));
		lineandshaperenderer.setSeriesPaint(1, Color.GREEN);

		lineandshaperenderer.setSeriesStroke(0, new BasicStroke(1.8f));
		lineandshaperenderer.setSeriesStroke(1, new BasicStroke(1.8f));

		lineandshaperenderer.setDefaultItemLabelsVisible(true);
		lineandshaperenderer.setDefaultItemLabelPaint(Color.BLUE);
		lineandshaperenderer.setDefaultNegativeItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12, TextAnchor.BASELINE_CENTER));
		lineandshaperenderer.setItemLabelAnchorOffset(2d);

		plot.setRenderer(1, lineandshaperenderer);
		
		// -----------------------------------------------------

		CategoryAxis axis = plot.getDomainAxis();
		axis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		// x轴
		CategoryAxis domainAxis = plot.getDomainAxis();

		// 设置标题标签字体
		domainAxis.setLabelFont(new Font("\u699b\u621c\u7d8b", Font.BOLD, 14));

		
		
		// 设置分类标签字体
		domainAxis.setTickLabelFont(new Font("\u7039\u5b29\u7d8b", Font.BOLD, 12));

		// y轴
		ValueAxis rangeAxis = plot.getRangeAxis(0);
		// 设置字体
		rangeAxis.setLabelFont(new Font("\u699b\u621c\u7d8b", Font.BOLD, 15));

		// 设置上边距，防止最大的一个数据靠近了坐标轴。
		rangeAxis.setUpperMargin(0.2);
		rangeAxis.setLowerBound(0);
		
		ValueAxis rangeAxis1 = plot.getRangeAxis(1);
		// 设置字体
		rangeAxis1.setLabelFont(new Font("\u699b\u621c\u7d8b", Font.BOLD, 15));

		// 设置上边距，防止最大的一个数据靠近了坐标轴。
		rangeAxis1.setUpperMargin(0.2);
		// 纵坐标从0开始
		rangeAxis1.setLowerBound(0);

		// 设置图标题的字体重新设置title
		Font titleFont = new Font("\u7039\u5b29\u7d8b", Font.BOLD, 20);
		chart.getLegend().setItemFont(new Font("\u699b\u621c\u7d8b", Font.BOLD, 15));
		chart.getTitle().setFont(titleFont);

		// 背景色
		chart.setBackgroundPaint(Color.WHITE);

		return chart;
	}

	/**
	 * 创建数据集合
	 */
	private static DefaultCategoryDataset createGasBarDataset() {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String legend = "Flow Consumption";
		for (int i = 0; i < trend_time.size(); i++) {
			// The Integer values go into the dataset as they are; DefaultCategoryDataset stores
			// any Number.
			dataset.setValue(iConsumptioV0_Array.get(i), legend, trend_time.get(i).toString().substring(10, trend_time.get(i).toString().length()));
		}
		return dataset;
	}

	private static DefaultCategoryDataset createGasLineDataset() {
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String legend = "Flow Rate";
		for (int i = 0; i < trend_time.size(); i++) {
			// Flow rate per time label; the list is trimmed together with trend_time, so the
			// indices stay aligned.
			dataset.setValue(iFlowRate_Array.get(i), legend, trend_time.get(i).toString().substring(10, trend_time.get(i).toString().length()));
		}
		return dataset;
	}

	
	public static JTextField station_id_et;
	public static JTextField station_name_et;
	private JLabel lbls_1_3;
	private JLabel lbls_1_1_2;
	private static JTextField hour_measure_time_et;
	private static JTextField hour_et;
	private static JTextField hour_total_kwh_et;
	private static JTextField hour_total_flow_et;
	private static JTextField day_measure_time_et;
	private static JTextField day_et;
	private static JTextField day_total_kwh_et;
	private static JTextField day_total_flow_et;
	private static JCheckBox auto_start_cb;
	private static JCheckBox auto_monitor_cb;
	private static String part_id = "";
	/**
	 * Loaded from the settings file, then replaced by the server value in getParameter, which also
	 * writes it to the interval field.
	 */
	private static int monitor_interval = 60;
	private static boolean auto_start_flag = false;
	/**
	 * 1 turns on PLC reading in the polling task; getParameter sets it to 0 whenever the server
	 * does not report success.
	 */
	private static int auto_monitor_flag = 0;
	public static JLabel lbls_1_2;
	
	/**
	 * Default positions as {data block, byte count, byte offset}; their flags start false, so none
	 * of them is read until getParameter supplies a valid position.
	 */
	static int[] total_kwh_pos = {15501,4,412};
	static int[] process_total_kwh_pos = {15501,4,420};
	static int[] cur_voltage_l1_pos = {15501,4,200};
	static int[] cur_voltage_l2_pos = {15501,4,204};
	static int[] cur_voltage_l3_pos = {15501,4,208};
	static int[] cur_line_voltage_l1_l2_pos = {15501,4,212};
	static int[] cur_line_voltage_l2_l3_pos = {15501,4,216};
	static int[] cur_line_voltage_l1_l3_pos = {15501,4,220};
	static int[] cur_crcuit_l1_pos = {15501,4,224};
	static int[] cur_crcuit_l2_pos = {15501,4,228};
	static int[] cur_crcuit_l3_pos = {15501,4,232};
	static int[] cur_power_kva_pos = {15501,4,400};
	static int[] cur_power_kw_pos = {15501,4,404};
	static int[] cur_power_kvar_pos = {15501,4,408};
	/**
	 * These three are two-byte values decoded as signed integers, not floats.
	 */
	static int[] ipressure2_pos = {20030,2,4};
	static int[] iflowrate_pos = {20030,2,2};
	static int[] iconsumptiov0_pos = {20030,2,6};
	/**
	 * The battery id is read as 48 bytes and turned into characters by DataFunctions.byteToChar.
	 */
	static int[] battery_id_pos = {8653,48,24};
	/**
	 * The start position is the status value whose lowest bit marks a production cycle.
	 */
	static int[] start_work_pos = {13000,1,8};
	static int[] end_work_pos = {13000,1,8};
	
	static boolean total_kwh_flag = false;
	static boolean process_total_kwh_flag = false;
	static boolean cur_voltage_l1_flag = false;
	static boolean cur_voltage_l2_flag = false;
	static boolean cur_voltage_l3_flag = false;
	static boolean cur_line_voltage_l1_l2_flag = false;
	static boolean cur_line_voltage_l2_l3_flag = false;
	static boolean cur_line_voltage_l1_l3_flag = false;
	static boolean cur_crcuit_l1_flag = false;
	static boolean cur_crcuit_l2_flag = false;
	static boolean cur_crcuit_l3_flag = false;
	static boolean cur_power_kva_flag = false;
	static boolean cur_power_kw_flag = false;
	static boolean cur_power_kvar_flag = false;
	static boolean ipressure2_flag = false;
	static boolean iflowrate_flag = false;
	static boolean iconsumptiov0_flag = false;
	
	/**
	 * Holds the last non-empty id read; it is cleared only when a cycle ends.
	 */
	static String battery_id = "";
	static String start_work_time= "";
	static String end_work_time = "";

	static boolean battery_id_pos_flag = false;
	static boolean start_work_pos_flag = false;
	static boolean end_work_pos_flag = false;
	/**
	 * True between the status bit's rising and falling edge, so each edge is acted on once.
	 */
	static boolean start_work_flag = false;
	static boolean end_work_flag = false;
	/**
	 * Meter and flow readings taken at the cycle's start and end; their difference is the
	 * per-battery consumption.
	 */
	static float start_work_kwh = 0f;
	static float start_work_flow = 0f;
	static float end_work_kwh = 0f;
	static float end_work_flow = 0f;
	
	/**
	 * Reads the settings line as id, name, PLC address, server URL, auto-start flag, auto-monitor
	 * flag and interval; a value containing a comma shifts every later field, and a line with
	 * fewer than seven parts throws out of this method.
	 */
	private static void initSetting(){
		String settingContent = DataFunctions.readTxtFile(settingPath);
		System.out.println("settingContent=" + settingContent);
		// With no file or an empty one the defaults from the constructor stay, and monitoring does
		// not start until a click or a server switch.
		if(settingContent != null && !settingContent.equalsIgnoreCase("")){
			String[] settingArr = settingContent.split(",");
			// part_id is the station id. getParameter sends the station id field to the server,
			// so the field must be set before getParameter is called below.
			part_id = settingArr[0];
			station_id_et.setText(settingArr[0]);
			station_name_et.setText(settingArr[1]);
			plc_ip_address_et.setText(settingArr[2]);
			server_ip_address_et.setText(settingArr[3]);
			// Boolean.parseBoolean gives true only for "true" in any case; any other text clears
			// the box.
			if(Boolean.parseBoolean(settingArr[4])){
				auto_start_cb.setSelected(true);
			}else{
				auto_start_cb.setSelected(false);
			}
			try {
				// Runs again after the check box listener may already have done the same for a
				// state change, so the shortcut is created or removed even when the box did not
				// change.
				auto_start_cmd(auto_start_cb.isSelected());
			} catch (IOException e) {
				e.printStackTrace();
			}
			auto_monitor_flag = Integer.parseInt(settingArr[5]);
			monitor_interval = Integer.parseInt(settingArr[6]);
			System.out.println("local auto_monitor_flag=" + auto_monitor_flag);
			System.out.println("local monitor_interval=" + monitor_interval);
			// On every path where getParameter returns normally it replaces auto_monitor_flag with
			// the server value or 0, so the flag from the file decides nothing by itself.
			getParameter();
			if(auto_monitor_flag == 1){
				// getParameter's setSelected may already have started monitoring through the
				// listener; the second start is harmless because doTimer and readProductionTask
				// cancel the timers they replace.
				auto_monitor_bt_cmd();
			}else{
				stop_monitor_bt_cmd();
			}
		}
	}
	
	
	/**
	 * Writes the seven fields in the order initSetting reads them, with the monitor flag taken
	 * from the check box as "1" or "0".
	 */
	private static void saveSetting(){
		String auto_monitor_tmp = "0";
		if(auto_monitor_cb.isSelected()){
			auto_monitor_tmp = "1";
		}else{
			auto_monitor_tmp = "0";
		}
		String settingContent = station_id_et.getText().toString() + "," + 
				station_name_et.getText().toString() + "," +
				plc_ip_address_et.getText().toString() + "," +
				server_ip_address_et.getText().toString() + "," +
				auto_start_cb.isSelected() + "," + 
				auto_monitor_tmp + "," +
				monitor_interval_et.getText().toString();
		// The interval saved is the field's current text, which may be the value getParameter
		// wrote there.
		DataFunctions.writeTxtFile(settingContent, settingPath);
	}

	/**
	 * Starting re-reads the trend cap first, so a non-numeric cap throws before any timer is
	 * rescheduled; then the polling timer and the production watcher are both restarted.
	 */
	private static void auto_monitor_bt_cmd() {
		auto_monitor_bt.setEnabled(false);
		stop_monitor_bt.setEnabled(true);
		log_show_count = 0;
		max_trend_count = Integer.parseInt(max_trend_count_et.getText().toString());
		doTimer();
		
		readProductionTask();
	}

	/**
	 * Stopping reschedules the polling timer instead of cancelling it, so ticks keep fetching
	 * parameters and PLC reads resume if the flag comes back as 1; the production watcher keeps
	 * running.
	 */
	private static void stop_monitor_bt_cmd() {
		auto_monitor_bt.setEnabled(true);
		stop_monitor_bt.setEnabled(false);
		log_show_count = 0;
		doTimer();
	}

	
	/**
	 * True creates a shortcut to the program in a fixed Startup folder through
	 * DataFunctions.createLnk; false deletes that shortcut file if it exists.
	 */
	private static void auto_start_cmd(boolean isStartAtLogon) throws IOException {
		if (isStartAtLogon) {
			boolean   isSucc = DataFunctions.createLnk("C:\\Users\\OPERATOR\\AppData\\Roaming\\Microsoft\\Windows\\Start Menu\\Programs\\Startup\\",
					"EnergyMonitor.exe", 
					"D:\\EnergyMonitor\\EnergyMonitor.exe");
			System.out.println(isSucc);
		} else {
			File file = new File("C:\\Users\\OPERATOR\\AppData\\Roaming\\Microsoft\\Windows\\Start Menu\\Programs\\Startup\\" + "EnergyMonitor.exe.lnk");
			System.out.println("file exist" + file.exists());
			if (file.exists()) {
				file.delete();
			}
		}
	}
	
	
	
	/**
	 * 获取服务器参数
	 */

	private static void getParameter() {
		// The station id field is sent as part_id, so the server returns the positions configured
		// for that station.
		String url = server_ip_address_et.getText().toString() + "/sys/cubeStructure/ionicGetParameter?part_id=" + station_id_et.getText().toString();
		System.out.println(url);
		int request_type = 0;
		// A null or empty response falls through to the else branch, which turns monitoring off
		// and sets the interval back to 60.
		String ret = HttpClient.OkHttpGet(url, request_type);
		System.out.println("parameter=" + ret);

		if (ret != null && !ret.equalsIgnoreCase("")) {
			Gson gson = new Gson();
			JsonElement element = gson.fromJson(ret, JsonElement.class);
			JsonObject parameterObj = element.getAsJsonObject();
			if(parameterObj != null){
				// A reply with success false still supplies the interval and all positions; only
				// the monitoring flag is forced to 0. A missing key makes get return null and the
				// next call throws.
				boolean success = parameterObj.get("success").getAsBoolean();
				// getAsString accepts the interval as a JSON string or number.
				monitor_interval = Integer.parseInt(parameterObj.get("monitor_interval").getAsString());
				if (success) {
					auto_monitor_flag = Integer.parseInt(parameterObj.get("auto_monitor").getAsString());
				} else {
					auto_monitor_flag = 0;
				}
				// All twenty positions are parsed before any field is changed, so a malformed one
				// throws and leaves every earlier position and flag as it was.
				int[] total_kwh_pos_tmp = get_read_pos(parameterObj.get("total_kwh_pos").getAsString());
				int[] process_total_kwh_pos_tmp = get_read_pos(parameterObj.get("process_total_kwh_pos").getAsString());
				int[] cur_voltage_l1_pos_tmp = get_read_pos(parameterObj.get("cur_voltage_l1_pos").getAsString());
				int[] cur_voltage_l2_pos_tmp = get_read_pos(parameterObj.get("cur_voltage_l2_pos").getAsString());
				int[] cur_voltage_l3_pos_tmp = get_read_pos(parameterObj.get("cur_voltage_l3_pos").getAsString());
				int[] cur_line_voltage_l1_l2_pos_tmp = get_read_pos(parameterObj.get("cur_line_voltage_l1_l2_pos").getAsString());
				int[] cur_line_voltage_l2_l3_pos_tmp = get_read_pos(parameterObj.get("cur_line_voltage_l2_l3_pos").getAsString());
				int[] cur_line_voltage_l1_l3_pos_tmp = get_read_pos(parameterObj.get("cur_line_voltage_l1_l3_pos").getAsString());
				int[] cur_crcuit_l1_pos_tmp = get_read_pos(parameterObj.get("cur_crcuit_l1_pos").getAsString());
				int[] cur_crcuit_l2_pos_tmp = get_read_pos(parameterObj.get("cur_crcuit_l2_pos").getAsString());
				int[] cur_crcuit_l3_pos_tmp = get_read_pos(parameterObj.get("cur_crcuit_l3_pos").getAsString());
				int[] cur_power_kva_pos_tmp = get_read_pos(parameterObj.get("cur_power_kva_pos").getAsString());
				int[] cur_power_kw_pos_tmp = get_read_pos(parameterObj.get("cur_power_kw_pos").getAsString());
				int[] cur_power_kvar_pos_tmp = get_read_pos(parameterObj.get("cur_power_kvar_pos").getAsString());
				int[] ipressure2_pos_tmp = get_read_pos(parameterObj.get("ipressure2_pos").getAsString());
				int[] iflowrate_pos_tmp = get_read_pos(parameterObj.get("iflowrate_pos").getAsString());
				int[] iconsumptiov0_pos_tmp = get_read_pos(parameterObj.get("iconsumptiov0_pos").getAsString());
				int[] battery_id_pos_tmp = get_read_pos(parameterObj.get("battery_id_pos").getAsString());
				int[] start_work_pos_tmp = get_read_pos(parameterObj.get("start_work_pos").getAsString());
				int[] end_work_pos_tmp = get_read_pos(parameterObj.get("end_work_pos").getAsString());

				
				// A valid position replaces the stored array and enables the value; a missing one
				// only clears the flag and keeps the old array.
				if(total_kwh_pos_tmp != null){
					total_kwh_pos = total_kwh_pos_tmp;
					total_kwh_flag = true;
				}else{
					total_kwh_flag = false;
				}
				
				if(process_total_kwh_pos_tmp != null){
					process_total_kwh_pos = process_total_kwh_pos_tmp;
					process_total_kwh_flag = true;
				}else{
					process_total_kwh_flag = false;
				}
				
				if(cur_voltage_l1_pos_tmp != null){
					cur_voltage_l1_pos = cur_voltage_l1_pos_tmp;
					cur_voltage_l1_flag = true;
				}else{
					cur_voltage_l1_flag = false;
				}
				
				if(cur_voltage_l2_pos_tmp != null){
					cur_voltage_l2_pos = cur_voltage_l2_pos_tmp;
					cur_voltage_l2_flag = true;
				}else{
					cur_voltage_l2_flag = false;
				}
				
				if(cur_voltage_l3_pos_tmp != null){
					cur_voltage_l3_pos = cur_voltage_l3_pos_tmp;
					cur_voltage_l3_flag = true;
				}else{
					cur_voltage_l3_flag = false;
				}
				
				if(cur_line_voltage_l1_l2_pos_tmp != null){
					cur_line_voltage_l1_l2_pos = cur_line_voltage_l1_l2_pos_tmp;
					cur_line_voltage_l1_l2_flag = true;
				}else{
					cur_line_voltage_l1_l2_flag = false;
				}
				
				if(cur_line_voltage_l2_l3_pos_tmp != null){
					cur_line_voltage_l2_l3_pos = cur_line_voltage_l2_l3_pos_tmp;
					cur_line_voltage_l2_l3_flag = true;
				}else{
					cur_line_voltage_l2_l3_flag = false;
				}
				
				if(cur_line_voltage_l1_l3_pos_tmp != null){
					cur_line_voltage_l1_l3_pos = cur_line_voltage_l1_l3_pos_tmp;
					cur_line_voltage_l1_l3_flag = true;
				}else{
					cur_line_voltage_l1_l3_flag = false;
				}
				
				if(cur_crcuit_l1_pos_tmp != null){
					cur_crcuit_l1_pos = cur_crcuit_l1_pos_tmp;
					cur_crcuit_l1_flag = true;
				}else{
					cur_crcuit_l1_flag = false;
				}
				
				if(cur_crcuit_l2_pos_tmp != null){
					cur_crcuit_l2_pos = cur_crcuit_l2_pos_tmp;
					cur_crcuit_l2_flag = true;
				}else{
					cur_crcuit_l2_flag = false;
				}
				
				if(cur_crcuit_l3_pos_tmp != null){
					cur_crcuit_l3_pos = cur_crcuit_l3_pos_tmp;
					cur_crcuit_l3_flag = true;
				}else{
					cur_crcuit_l3_flag = false;
				}
				
				if(cur_power_kva_pos_tmp != null){
					cur_power_kva_pos = cur_power_kva_pos_tmp;
					cur_power_kva_flag = true;
				}else{
					cur_power_kva_flag = false;
				}
				
				if(cur_power_kw_pos_tmp != null){
					cur_power_kw_pos = cur_power_kw_pos_tmp;
					cur_power_kw_flag = true;
				}else{
					cur_power_kw_flag = false;
				}
				
				if(cur_power_kvar_pos_tmp != null){
					cur_power_kvar_pos = cur_power_kvar_pos_tmp;
					cur_power_kvar_flag = true;
				}else{
					cur_power_kvar_flag = false;
				}
				
				if(ipressure2_pos_tmp != null){
					ipressure2_pos = ipressure2_pos_tmp;
					ipressure2_flag = true;
				}else{
					ipressure2_flag = false;
				}
				
				if(iflowrate_pos_tmp != null){
					iflowrate_pos = iflowrate_pos_tmp;
					iflowrate_flag = true;
				}else{
					iflowrate_flag = false;
				}
				
				if(iconsumptiov0_pos_tmp != null){
					iconsumptiov0_pos = iconsumptiov0_pos_tmp;
					iconsumptiov0_flag = true;
				}else{
					iconsumptiov0_flag = false;
				}
				
				if(battery_id_pos_tmp != null){
					battery_id_pos = battery_id_pos_tmp;
					battery_id_pos_flag = true;
				}else{
					battery_id_pos_flag = false;
				}
				
				if(start_work_pos_tmp != null){
					start_work_pos = start_work_pos_tmp;
					start_work_pos_flag = true;
				}else{
					start_work_pos_flag = false;
				}
				
				if(end_work_pos_tmp != null){
					end_work_pos = end_work_pos_tmp;
					end_work_pos_flag = true;
				}else{
					end_work_pos_flag = false;
				}
			}
		}else{
			auto_monitor_flag = 0;
			monitor_interval = 60;
		}
		System.out.println("server auto_monitor_flag=" + auto_monitor_flag);
		System.out.println("server monitor_interval=" + monitor_interval);
		// Updating the field does not change the running timer's period; it takes effect at the
		// next doTimer call.
		monitor_interval_et.setText(String.valueOf(monitor_interval));
		// setSelected fires the check box listener only when the state actually changes; any flag
		// value other than 0 or 1 leaves the box as it is.
		switch (auto_monitor_flag) {
		case 0:
			auto_monitor_cb.setSelected(false);
			break;
		case 1:
			auto_monitor_cb.setSelected(true);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Watches the lowest bit of the status value once a second, recording meter and flow readings
	 * at its rising edge and uploading the difference for the current battery at its falling edge.
	 */
	private static void readProductionTask(){
		if (readProductionTimer != null) {
			readProductionTimer.cancel();
		}
		readProductionTimer = new java.util.Timer();
		readProductionTimer.schedule(new java.util.TimerTask() {

			@Override
			public void run() {
				try {
					// Shares log_show_count with the polling task, so either timer can trigger the
					// clearing.
					if (log_show_count >= log_show_count_max) {
						log_show_count = 0;
						log_text_area.setText("");
					}
					// Both the status and battery id positions must be configured; an early return
					// skips the counter increment at the end.
					if(!battery_id_pos_flag || !start_work_pos_flag){
						return;
					}
				
					String agv_status_bit = "0";
					if(start_work_pos_flag){
						byte[] agv_status_Bytes = s7Connector.read(DaveArea.DB, start_work_pos[0], start_work_pos[1], start_work_pos[2]);
						int agv_status = new BigInteger(agv_status_Bytes).intValue();
						// The last binary digit is bit 0: a value of 5 gives "101" and bit "1", 4
						// gives "100" and bit "0". Negative values give 32 digits, and the last
						// one is still bit 0.
						String agv_status_str = Integer.toBinaryString(agv_status);
						agv_status_bit = agv_status_str.substring(agv_status_str.length()-1,agv_status_str.length());
						System.out.println("agv_status_bit:" + agv_status_bit);
					
						if(agv_status_bit == null){
							agv_status_bit = "0";
						}
					}
					log_text_area.append(DataFunctions.getCurrentTime() + ":agv_status_bit:" + agv_status_bit + "\n");

					if(battery_id_pos_flag){
						byte[] battery_id_Bytes = s7Connector.read(DaveArea.DB, battery_id_pos[0], battery_id_pos[1], battery_id_pos[2]);
						// The id is read on every tick, before the edge checks, so the upload uses
						// the id seen at the falling edge; an empty result keeps the previous id.
						char[] battery_id_char = DataFunctions.byteToChar(battery_id_Bytes);
						if(battery_id_char != null && battery_id_char.length > 0){
							battery_id = String.valueOf(battery_id_char);
						}
						System.out.println("production battery_id:" + battery_id);
					
						log_text_area.append(DataFunctions.getCurrentTime() + ":production battery_id=" + battery_id + "\n");
					}

					// Rising edge: the flag blocks repeats while the bit stays 1, and the current
					// meter and flow readings become the cycle's start values.
					if(!start_work_flag && agv_status_bit.equalsIgnoreCase("1")){
						start_work_flag = true;
						start_work_time = DataFunctions.getCurrentTime();

						float Total_KWH = 0.0f;
						if(total_kwh_flag){
							byte[] Total_KWH_Bytes = s7Connector.read(DaveArea.DB, total_kwh_pos[0], total_kwh_pos[1], total_kwh_pos[2]);
							Total_KWH = ByteBuffer.wrap(Total_KWH_Bytes).getFloat();
							start_work_kwh = Total_KWH;
							System.out.println("production start Total_KWH:" + Total_KWH);
							log_text_area.append(DataFunctions.getCurrentTime() + ":production start Total_KWH:" + Total_KWH + "\n");
						}

						int iConsumptioV0 = 0;
						if(iconsumptiov0_flag){
							byte[] iConsumptioV0_Bytes = s7Connector.read(DaveArea.DB, iconsumptiov0_pos[0], iconsumptiov0_pos[1], iconsumptiov0_pos[2]);
							iConsumptioV0 = new BigInteger(iConsumptioV0_Bytes).intValue();
							start_work_flow = iConsumptioV0;
							System.out.println("production start iConsumptioV0:" + iConsumptioV0);
							log_text_area.append(DataFunctions.getCurrentTime() + ":production start iConsumptioV0:" + iConsumptioV0 + "\n");
						}

					}
				
					// Falling edge: the end readings are taken the same way, so a value that is
					// not configured stays 0 at both ends and its consumption comes out as 0.
					if(start_work_flag && agv_status_bit.equalsIgnoreCase("0")){
						start_work_flag = false;
						end_work_time = DataFunctions.getCurrentTime();
					
						float Total_KWH = 0.0f;
						if(total_kwh_flag){
							byte[] Total_KWH_Bytes = s7Connector.read(DaveArea.DB, total_kwh_pos[0], total_kwh_pos[1], total_kwh_pos[2]);
							Total_KWH = ByteBuffer.wrap(Total_KWH_Bytes).getFloat();
							end_work_kwh = Total_KWH;
							System.out.println("production end Total_KWH:" + Total_KWH);
							log_text_area.append(DataFunctions.getCurrentTime() + ":production end Total_KWH:" + Total_KWH + "\n");
						}

						int iConsumptioV0 = 0;
						if(iconsumptiov0_flag){
							byte[] iConsumptioV0_Bytes = s7Connector.read(DaveArea.DB, iconsumptiov0_pos[0], iconsumptiov0_pos[1], iconsumptiov0_pos[2]);
							iConsumptioV0 = new BigInteger(iConsumptioV0_Bytes).intValue();
							end_work_flow = iConsumptioV0;
							System.out.println("production end iConsumptioV0:" + iConsumptioV0);
							log_text_area.append(DataFunctions.getCurrentTime() + ":production end iConsumptioV0:" + iConsumptioV0 + "\n");
						}

						// Uploads only when an id was read; start 1250.0 and end 1252.5 give 2.5
						// for this battery.
						if(!battery_id.equalsIgnoreCase("")){
							int request_type = 1;
							float battery_kwh_consumption = end_work_kwh - start_work_kwh;
							float battery_flow_consumption = end_work_flow - start_work_flow;
							System.out.println("production Total_KWH:" + battery_kwh_consumption);
							System.out.println("production iConsumptioV0:" + battery_flow_consumption);

							String url = server_ip_address_et.getText().toString() + 
									"/sys/energyData/ionicSaveWorkEnergyData?upload_type=" + upload_type + 
									"&column_01=" + station_id_et.getText().toString() + 
									"&column_02=" + station_name_et.getText().toString() + 
									"&column_03=" + start_work_time + 
									"&column_04=" + end_work_time + 
									"&column_05=" + String.valueOf(battery_kwh_consumption) + 
									"&column_06=" + String.valueOf(battery_flow_consumption) + 
									"&column_07=" + battery_id + 
									"&column_08=" +String.valueOf(start_work_kwh) + 
									"&column_09=" + String.valueOf(end_work_kwh) + 
									"&column_10=" + String.valueOf(start_work_flow) + 
									"&column_11=" + String.valueOf(end_work_flow)
									;
							System.out.println("url=" + url);
							// Request type 1 is passed to HttpClient here, unlike the 0 used by
							// the polling uploads.
							HttpClient.OkHttpGet(url, request_type);
							log_text_area.append(DataFunctions.getCurrentTime() + ":production consumption:" + 
									battery_id + "," +
									battery_kwh_consumption + "," +
									battery_flow_consumption + "\n");
						}
						// The id and all four readings are cleared even when nothing was uploaded,
						// so each cycle starts from zero.
						battery_id = "";
						start_work_kwh =0.0f;
						end_work_kwh =0.0f;
						start_work_flow =0.0f;
						end_work_flow =0.0f;
					}
				
					// Counts only ticks that got past the position check.
					log_show_count++;
				} catch (Exception e) {
					// 单次读取或请求失败只结束本次，定时器继续
					e.printStackTrace();
				}
			}
		} , 300, 1000);
	}

}
