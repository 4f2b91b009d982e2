/*
 * Runs a Swing monitor window that, on a repeating timer, asks a web server for station settings
 * and PLC read positions, then applies them to shared static fields and checkboxes.
 * testReadPlcIntData is the sampling step. It reads float and integer values from S7 data blocks
 * through s7Connector and works out hourly and daily consumption against baselines kept in text
 * fields. It then keeps parallel rolling trend lists, redraws two charts and uploads everything as
 * one HTTP GET. main builds the frame first and then runs initSetting, which loads the
 * comma-separated config file, calls getParameter and starts the timer. s7Connector must hold a
 * connector, such as one built by initConnect, before any read.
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
 * All state lives in static fields, so the anonymous listeners, the timer task and the static
 * helpers reach the same widgets and lists without passing an instance around.
 */
public class S7connectorEnergy2_20230529 extends JFrame {

	
	/**
	 * Set once in main and used as the parent of the save confirmation dialog.
	 */
	public static S7connectorEnergy2_20230529 frame;
	/**
	 * Stays null until something assigns it; every read in testReadPlcIntData goes through this
	 * field, and initConnect only returns a connector without storing it here.
	 */
	public static S7Connector s7Connector = null;
	/**
	 * doTimer replaces the timer and its task together each time monitoring is started or stopped.
	 */
	public static java.util.Timer read_plc_timer;
	public static java.util.TimerTask read_plc_timer_task;
	public static JPanel contentPane;
	public static JButton auto_monitor_bt;
	public static JButton stop_monitor_bt;
	public static JTextArea log_text_area;
	/**
	 * The timer task clears the log area once log_show_count reaches this value, so with 10 the
	 * text is wiped on every tenth tick.
	 */
	public static int  log_show_count_max = 10;
	public static int  log_show_count = 0;
	/**
	 * Read from max_trend_count_et once, at the end of the constructor; testReadPlcIntData trims
	 * the trend lists to this many samples.
	 */
	public static int max_trend_count = 10;
	public static JPanel powerTrendChartPanel;
	public static  ChartPanel powerTrendChart;
	/**
	 * trend_time and the value lists below are parallel: index i in each belongs to the same
	 * sample, and they are appended and trimmed together so the chart datasets can read them by
	 * one index.
	 */
	public static List<String> trend_time = new ArrayList<String>();
	public static List<Float> Total_KWH_Array = new ArrayList<Float>();
	public static List<Float> CurPowerkVA_Array = new ArrayList<Float>();
	public static JTextField max_trend_count_et;
	public static JPanel gasTrendChartPanel;
	public static  ChartPanel gasTrendChart;
	
	/**
	 * The flow-rate and cumulative-consumption samples kept as ints, in step with trend_time and
	 * used only by the gas chart datasets.
	 */
	public static List<Integer> iFlowRate_Array = new ArrayList<Integer>();
	public static List<Integer> iConsumptioV0_Array = new ArrayList<Integer>();
	
	/**
	 * Relative path of the comma-separated settings file that saveSetting writes and initSetting
	 * reads back.
	 */
	public static String settingPath = "Setting/config.txt";
	TrayIcon trayIcon;
	SystemTray systemTray;
	
	/**
	 * Builds the whole form with absolute positioning, wires the buttons and checkboxes to the
	 * static command methods, and sets up the two black chart containers on the right.
	 */
	public S7connectorEnergy2_20230529()
	{

		setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 22));
		setIconImage(Toolkit.getDefaultToolkit().getImage(S7connectorEnergy2_20230529.class.getResource("/bg/tss.png")));
		setTitle("示例电池工厂能源监测 Example Energy Consumption Monitor");
		
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// The bottom screen inset is taken as the task bar height, replacing the field's default
		// of 50 because field initializers run before this constructor body.
		Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration());
		taskBarHeight = screenInsets.bottom;   
		
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
   
		
		int width = Toolkit.getDefaultToolkit().getScreenSize().width;						// Screen width
		int height = Toolkit.getDefaultToolkit().getScreenSize().height - taskBarHeight;	// Screen height without task bar
		
		// The 90 percent sizes are used only to centre the origin, while the size passed below
		// stays 1092 by 700; for a 1920 by 1080 screen with a 40-pixel bar, x is (1920-1728)/2 =
		// 96 and y is (1040-936)/2 = 52.
		int windowsWidth = (int) (d.width*0.9);
		int windowsHeight =  (int) ((d.height - taskBarHeight)*0.9);

		setBounds((width-windowsWidth)/2, (height-windowsHeight)/2, 1092, 700);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With a null layout every component needs its own setBounds call, which is why each
		// widget below sets explicit pixel bounds.
		contentPane.setLayout(null);
		
		JLabel lblNewLabel = new JLabel("服务器地址");
		lblNewLabel.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		lblNewLabel.setBounds(39, 87, 96, 28);
		contentPane.add(lblNewLabel);
		
		server_ip_address_et = new JTextField();
		server_ip_address_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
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
		
		auto_monitor_bt = new JButton("自动监控");
		auto_monitor_bt.setEnabled(true);
		// The button only delegates, so the checkbox and initSetting can start monitoring through
		// the same auto_monitor_bt_cmd path.
		auto_monitor_bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				auto_monitor_bt_cmd();
			}
		});
		auto_monitor_bt.setIcon(new ImageIcon(S7connectorEnergy2_20230529.class.getResource("/bg/bar_sampling.png")));
		auto_monitor_bt.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		auto_monitor_bt.setBounds(39, 294, 140, 51);
		contentPane.add(auto_monitor_bt);
		
		stop_monitor_bt = new JButton("停止监控");
		stop_monitor_bt.setEnabled(false);
		stop_monitor_bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				stop_monitor_bt_cmd();
			}
		});
		stop_monitor_bt.setIcon(new ImageIcon(S7connectorEnergy2_20230529.class.getResource("/bg/bar_stop.png")));
		stop_monitor_bt.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		stop_monitor_bt.setBounds(186, 294, 140, 51);
		contentPane.add(stop_monitor_bt);
		
		
		// The log area has no scroll pane, so it only stays readable because the timer task
		// empties it periodically.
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
		// A 1 by 1 GridLayout makes the single ChartPanel added by drawPowerTrendChart fill the
		// whole black container.
		powerTrendChartPanel.setLayout(new GridLayout(1, 1, 0, 0));
		
		JLabel lbls_1 = new JLabel("能耗趋势点数");
		lbls_1.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		lbls_1.setBounds(39, 139, 111, 28);
		contentPane.add(lbls_1);
		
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
		
		hour_measure_time_et = new JTextField();
		hour_measure_time_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		hour_measure_time_et.setColumns(10);
		hour_measure_time_et.setBounds(150, 171, 156, 21);
		contentPane.add(hour_measure_time_et);
		
		JLabel lbls_1_1_1 = new JLabel("\u9470\u6943\u6578/\u9470\u6941\u76b5");
		lbls_1_1_1.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		lbls_1_1_1.setBounds(39, 193, 94, 28);
		contentPane.add(lbls_1_1_1);
		
		hour_total_kwh_et = new JTextField();
		hour_total_kwh_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		hour_total_kwh_et.setColumns(10);
		hour_total_kwh_et.setBounds(150, 197, 156, 21);
		contentPane.add(hour_total_kwh_et);
		
		hour_et = new JTextField();
		hour_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		hour_et.setColumns(10);
		hour_et.setBounds(316, 171, 162, 21);
		contentPane.add(hour_et);
		
		lbls_1_2 = new JLabel("\u5bb8\u30e4\u7d85\u9359\ufffd/\u935a\u5d87\u041e");
		lbls_1_2.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		lbls_1_2.setBounds(39, 30, 111, 28);
		contentPane.add(lbls_1_2);
		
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
		
		hour_total_flow_et = new JTextField();
		hour_total_flow_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		hour_total_flow_et.setColumns(10);
		hour_total_flow_et.setBounds(316, 197, 162, 21);
		contentPane.add(hour_total_flow_et);
		
		lbls_1_3 = new JLabel("\u93c3\u5815\u68ff/\u6fb6\ufffd");
		lbls_1_3.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		lbls_1_3.setBounds(39, 222, 111, 28);
		contentPane.add(lbls_1_3);
		
		day_measure_time_et = new JTextField();
		day_measure_time_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		day_measure_time_et.setColumns(10);
		day_measure_time_et.setBounds(150, 225, 156, 21);
		contentPane.add(day_measure_time_et);
		
		day_et = new JTextField();
		day_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		day_et.setColumns(10);
		day_et.setBounds(316, 227, 162, 21);
		contentPane.add(day_et);
		
		lbls_1_1_2 = new JLabel("\u9470\u6943\u6578/\u9470\u6941\u76b5");
		lbls_1_1_2.setFont(new Font("\u5bf0\ue1bf\u848b\u95c6\u5474\u7ca6", Font.PLAIN, 16));
		lbls_1_1_2.setBounds(39, 256, 94, 28);
		contentPane.add(lbls_1_1_2);
		
		day_total_kwh_et = new JTextField();
		day_total_kwh_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		day_total_kwh_et.setColumns(10);
		day_total_kwh_et.setBounds(150, 260, 156, 21);
		contentPane.add(day_total_kwh_et);
		
		day_total_flow_et = new JTextField();
		day_total_flow_et.setFont(new Font("\u7039\u5b29\u7d8b", Font.PLAIN, 16));
		day_total_flow_et.setColumns(10);
		day_total_flow_et.setBounds(316, 257, 162, 21);
		contentPane.add(day_total_flow_et);
		
		JButton save_setting_bt = new JButton("\u6dc7\u6fc6\u74e8\u7481\u5267\u7586");
		save_setting_bt.setIcon(new ImageIcon(S7connectorEnergy2_20230529.class.getResource("/bg/save_bg.png")));
		// Writes the current form values to the settings file first, then confirms with a message
		// dialog owned by frame.
		save_setting_bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveSetting();
				JOptionPane.showMessageDialog(frame,  "\u6dc7\u6fc6\u74e8\u93b4\u612c\u59db\u951b\ufffd","\u93bb\u612e\u305a\u7ed0\u6940\u5f5b", JOptionPane.INFORMATION_MESSAGE); 
				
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
		// Swing fires this listener both on a user click and when setSelected changes the state in
		// code. So initSetting restoring the checkbox also creates or deletes the startup shortcut
		// and rewrites the settings file.
		auto_start_cb.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				 JCheckBox cb = (JCheckBox)e.getSource();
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
		// Fires on clicks and on setSelected from getParameter; when the server changes the flag
		// during a timer tick, this listener calls doTimer from inside that tick and reschedules
		// polling.
		auto_monitor_cb.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				
				 JCheckBox cb = (JCheckBox)e.getSource();
	               boolean auto_monitor_cb_flag = cb.isSelected();
	               if(auto_monitor_cb_flag)
	               {
	                   auto_monitor_bt_cmd();
	               }
	               else
	               {
	            	   stop_monitor_bt_cmd();
	               }
	               saveSetting();
				
			}
		});
		toolBar.add(auto_monitor_cb);
		
		// A non-numeric value here would throw NumberFormatException from the constructor; with
		// the default "10" the trend lists hold ten samples.
		max_trend_count = Integer.parseInt(max_trend_count_et.getText().toString());
		
		// The chart panels keep their 500-pixel width whenever a resize event arrives, so they
		// fit the 1092 window.
		addComponentListener(new ComponentAdapter() {

			@Override
			public void componentResized(ComponentEvent e) {
				// Records the new size in the instance fields; the chart bounds below are fixed
				// pixel values that do not depend on it.
				winWidth=getWidth();
				winHeight=getHeight();
				powerTrendChartPanel.setBounds(504, 31, 500, 250);
				gasTrendChartPanel.setBounds(504, 300, 500, 250);
			}
            
        });
		// Resizing is switched off, so the fixed 1092 by 700 layout and the absolute bounds above
		// always match.
		setResizable(false);
		
		new TrayUtils(this);
		
	}
	
	/**
	 * Everything runs on the event dispatch thread; initSetting comes after setVisible so the
	 * saved settings overwrite the defaults typed into the fields.
	 */
	public static void main(String[] args) {
		
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					frame = new S7connectorEnergy2_20230529();
					frame.setVisible(true);
					initSetting();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});


	
	}
	
	/**
	 * Instance sizing fields; taskBarHeight is overwritten in the constructor from the screen
	 * insets before it is used.
	 */
	int winWidth = 1200;
	int winHeight = 800;
	int taskBarHeight = 50;

	private static JTextField server_ip_address_et;
	private static JTextField plc_ip_address_et;
	private JLabel lbls;
	
	/**
	 * Starts a fresh polling schedule: first run after 1000 ms, then every monitor_interval_et
	 * seconds, so "60" gives 60000 ms. A non-numeric field throws NumberFormatException, and a
	 * value of 0 makes Timer.schedule throw IllegalArgumentException, both after the old timer was
	 * cancelled.
	 */
	public static void doTimer()
	{
		
    	// A cancelled java.util.Timer cannot accept new tasks, which is why a new Timer is always
    	// created after cancelling the old one.
    	if(read_plc_timer != null)
    	{
    		read_plc_timer.cancel();
    	}
    	read_plc_timer = new java.util.Timer();
		// The old task is cancelled as well so a reference kept elsewhere cannot run it again on
		// another timer.
		if(read_plc_timer_task != null)
		{
			read_plc_timer_task.cancel();
		}
		
		read_plc_timer_task = new java.util.TimerTask() {

			@Override
			public void run() {
				try {
					getParameter();
					if(auto_monitor_flag == 1)
					{
						// PLC reading is not triggered here
					}
					
					// Counts ticks since the last clear; auto_monitor_bt_cmd and
					// stop_monitor_bt_cmd reset it to 0 before restarting the timer.
					log_show_count++;
					if(log_show_count == log_show_count_max)
					{
						log_show_count = 0;
						log_text_area.setText("");
					}
				} catch (Exception e) {
					// 单次请求失败只结束本次，定时器继续
					e.printStackTrace();
				}
			}

		};
		
		read_plc_timer.schedule(read_plc_timer_task, 1000, Integer.parseInt(monitor_interval_et.getText().toString())*1000);
	}
	
	
	/**
	 * Builds a TCP S7 connector for the address typed in plc_ip_address_et, using port 102, rack
	 * 0, slot 1 and a 10000 ms timeout. The connector is only returned, so the caller has to store
	 * it in s7Connector.
	 */
	public static S7Connector initConnect()
	{
		String ipAddress = plc_ip_address_et.getText().toString();
    	int port = 102;			// Default S7 port
    	int rack = 0;			// Defined by rack & slot number on PLC
    	int slot = 1;			// Defined by rack & slot number on PLC 
    	int timeout  = 10000;
    	
        S7Connector s7connector = S7ConnectorFactory
        		.buildTCPConnector()		// TCP PLC connection
        		.withHost(ipAddress)		// IP address of PLC 
        		.withPort(port)
        		.withRack(rack)				// Defined by rack & slot number on PLC
        		.withSlot(slot)				// Defined by rack & slot number on PLC 
        		.withTimeout(timeout)
        		.build();																				// Use .build to connect to PLC
        

        // The serializer returned here is discarded; only the connector is handed back.
        S7SerializerFactory.buildSerializer(s7connector);// Just create it 
        

        
        return s7connector;
	}
	
	/**
	 * Period state for consumption tracking: current_hour and current_day stay empty until the
	 * first sample, and that empty state is what selects the baseline-setting branch in
	 * testReadPlcIntData.
	 */
	public static String measure_date = "";
	public static String measure_hour = "";
	public static String current_hour = "";
	public static String current_day = "";
	/**
	 * Latest cumulative energy and flow readings, copied from the PLC values on each sample before
	 * any delta is computed.
	 */
	public static float total_kwh_tmp = 0.0f;
	public static float total_flow_tmp = 0.0f;
	/**
	 * Consumption deltas computed only at hour or day rollovers; between rollovers they keep their
	 * last values and are sent again with every upload.
	 */
	public static float hour_kwh_consumption = 0.0f;
	public static float day_kwh_consumption = 0.0f;
	public static float hour_flow_consumption = 0.0f;
	public static float day_flow_consumption = 0.0f;
	
	/**
	 * Upload kind sent to the server: 1 for the first sample or a sample within the same hour, 2
	 * when the hour changed, 3 when the day changed.
	 */
	public static int upload_type = 1;
	
	/**
	 * One sampling pass. Each position array is passed as data block number, byte count and start
	 * offset, the argument order of S7Connector.read. Float values are 4-byte reads and integer
	 * values are 2-byte reads. The pass then updates the rollover state, the trend lists, the
	 * charts and the upload URL in that order.
	 */
	public static void testReadPlcIntData()
    {
		
    	// Read from the DB
		
		byte[] Total_KWH_Bytes = s7Connector.read(DaveArea.DB, total_kwh_pos[0], total_kwh_pos[1], total_kwh_pos[2]);
    	// ByteBuffer is big-endian by default, matching the S7 byte order, so four bytes decode
    	// directly as an IEEE float; fewer than four bytes would throw BufferUnderflowException.
    	float Total_KWH = ByteBuffer.wrap(Total_KWH_Bytes).getFloat(); 
    	System.out.println("Total_KWH:"+Total_KWH);
    	
		byte[] Process_Total_KWH_Bytes = s7Connector.read(DaveArea.DB, process_total_kwh_pos[0], process_total_kwh_pos[1], process_total_kwh_pos[2]);
    	float Process_Total_KWH = ByteBuffer.wrap(Process_Total_KWH_Bytes).getFloat(); 
    	System.out.println("Process_Total_KWH:"+Process_Total_KWH);
    	
		byte[] Cur_Voltage_L1_Bytes = s7Connector.read(DaveArea.DB, cur_voltage_l1_pos[0], cur_voltage_l1_pos[1], cur_voltage_l1_pos[2]);
    	float Cur_Voltage_L1 = ByteBuffer.wrap(Cur_Voltage_L1_Bytes).getFloat(); 
    	System.out.println("Cur_Voltage_L1:"+Cur_Voltage_L1);
    	
    	byte[] Cur_Voltage_L2_Bytes = s7Connector.read(DaveArea.DB, cur_voltage_l2_pos[0], cur_voltage_l2_pos[1], cur_voltage_l2_pos[2]);
    	float Cur_Voltage_L2 = ByteBuffer.wrap(Cur_Voltage_L2_Bytes).getFloat(); 
    	System.out.println("Cur_Voltage_L2:"+Cur_Voltage_L2);
    	
    	byte[] Cur_Voltage_L3_Bytes = s7Connector.read(DaveArea.DB, cur_voltage_l3_pos[0], cur_voltage_l3_pos[1], cur_voltage_l3_pos[2]);
    	float Cur_Voltage_L3 = ByteBuffer.wrap(Cur_Voltage_L3_Bytes).getFloat(); 
    	System.out.println("Cur_Voltage_L3:"+Cur_Voltage_L3);
    	
    	byte[] Cur_Line_Voltage_L1_L2_Bytes = s7Connector.read(DaveArea.DB, cur_line_voltage_l1_l2_pos[0], cur_line_voltage_l1_l2_pos[1], cur_line_voltage_l1_l2_pos[2]);
    	float Cur_Line_Voltage_L1_L2 = ByteBuffer.wrap(Cur_Line_Voltage_L1_L2_Bytes).getFloat(); 
    	System.out.println("Cur_Line_Voltage_L1_L2:"+Cur_Line_Voltage_L1_L2);
    	
    	byte[] Cur_Line_Voltage_L2_L3_Bytes = s7Connector.read(DaveArea.DB, cur_line_voltage_l2_l3_pos[0], cur_line_voltage_l2_l3_pos[1], cur_line_voltage_l2_l3_pos[2]);
    	float Cur_Line_Voltage_L2_L3 = ByteBuffer.wrap(Cur_Line_Voltage_L2_L3_Bytes).getFloat(); 
    	System.out.println("Cur_Line_Voltage_L2_L3:"+Cur_Line_Voltage_L2_L3);
    	
    	byte[] Cur_Line_Voltage_L1_L3_Bytes = s7Connector.read(DaveArea.DB, cur_line_voltage_l1_l3_pos[0], cur_line_voltage_l1_l3_pos[1], cur_line_voltage_l1_l3_pos[2]);
    	float Cur_Line_Voltage_L1_L3 = ByteBuffer.wrap(Cur_Line_Voltage_L1_L3_Bytes).getFloat(); 
    	System.out.println("Cur_Line_Voltage_L1_L3:"+Cur_Line_Voltage_L1_L3);
    	
    	byte[] Cur_Circuit_L1_Bytes = s7Connector.read(DaveArea.DB, cur_crcuit_l1_pos[0], cur_crcuit_l1_pos[1], cur_crcuit_l1_pos[2]);
    	float Cur_Circuit_L1 = ByteBuffer.wrap(Cur_Circuit_L1_Bytes).getFloat(); 
    	System.out.println("Cur_Circuit_L1:"+Cur_Circuit_L1);
    	
    	byte[] Cur_Circuit_L2_Bytes = s7Connector.read(DaveArea.DB, cur_crcuit_l2_pos[0], cur_crcuit_l2_pos[1], cur_crcuit_l2_pos[2]);
    	float Cur_Circuit_L2 = ByteBuffer.wrap(Cur_Circuit_L2_Bytes).getFloat(); 
    	System.out.println("Cur_Circuit_L2:"+Cur_Circuit_L2);
    	
    	byte[] Cur_Circuit_L3_Bytes = s7Connector.read(DaveArea.DB, cur_crcuit_l3_pos[0], cur_crcuit_l3_pos[1], cur_crcuit_l3_pos[2]);
    	float Cur_Circuit_L3 = ByteBuffer.wrap(Cur_Circuit_L3_Bytes).getFloat(); 
    	System.out.println("Cur_Circuit_L3:"+Cur_Circuit_L3);
    	
		byte[] CurPowerkVA_Bytes = s7Connector.read(DaveArea.DB, cur_power_kva_pos[0], cur_power_kva_pos[1], cur_power_kva_pos[2]);
    	float CurPowerkVA = ByteBuffer.wrap(CurPowerkVA_Bytes).getFloat(); 
    	System.out.println("CurPowerkVA:"+CurPowerkVA);
    	
		byte[] CurPowerkW_Bytes = s7Connector.read(DaveArea.DB, cur_power_kw_pos[0], cur_power_kw_pos[1], cur_power_kw_pos[2]);
    	float CurPowerkW = ByteBuffer.wrap(CurPowerkW_Bytes).getFloat(); 
    	System.out.println("CurPowerkW:"+CurPowerkW);
    	
		byte[] CurPowerkvar_Bytes = s7Connector.read(DaveArea.DB, cur_power_kvar_pos[0], cur_power_kvar_pos[1], cur_power_kvar_pos[2]);
    	float CurPowerkvar = ByteBuffer.wrap(CurPowerkvar_Bytes).getFloat(); 
    	System.out.println("CurPowerkvar:"+CurPowerkvar);
    	
    	
    	
    	byte[] iPressure2_Bytes = s7Connector.read(DaveArea.DB, ipressure2_pos[0], ipressure2_pos[1], ipressure2_pos[2]);
    	// BigInteger reads the bytes as a big-endian two's-complement number, so the 2-byte read
    	// {0x01, 0x2C} gives 300 and {0xFF, 0xFE} gives -2.
    	int iPressure2 = new BigInteger(iPressure2_Bytes).intValue();
    	System.out.println("iPressure2:"+iPressure2);
    	
    	byte[] iFlowRate_Bytes = s7Connector.read(DaveArea.DB, iflowrate_pos[0], iflowrate_pos[1], iflowrate_pos[2]);
    	int iFlowRate = new BigInteger(iFlowRate_Bytes).intValue();
    	System.out.println("iFlowRate:"+iFlowRate);
    	
		byte[] iConsumptioV0_Bytes = s7Connector.read(DaveArea.DB, iconsumptiov0_pos[0], iconsumptiov0_pos[1], iconsumptiov0_pos[2]);
    	int iConsumptioV0 = new BigInteger(iConsumptioV0_Bytes).intValue();
    	System.out.println("iConsumptioV0:"+iConsumptioV0);
    	
    	System.out.println("");
    	
    	// Appends a timestamped line to the log area for every sample; the area is emptied by the
    	// timer task's counter.
    	log_text_area.append(DataFunctions.getCurrentTime()+":\u7487\u8bf2\u5f47\u9473\u501f\ufffd\u6941\u669f\u93b9\u751bn");
    	String measure_time  = DataFunctions.getCurrentTime();
    	// Local hour (0 to 23) and day of month (1 to 31) from the deprecated Date getters;
    	// rollovers are detected by comparing these with the stored strings.
    	int hour = new Date().getHours(); 
    	int day = new Date().getDate();
    	
    	System.out.println("hour="+hour);
    	System.out.println("date="+day);
    	System.out.println("current_hour="+current_hour);
    	System.out.println("current_day="+current_day);
    	// The int flow total becomes a float here, so both deltas below are computed in float
    	// arithmetic.
    	total_kwh_tmp = Total_KWH;
    	total_flow_tmp = iConsumptioV0;
    	// First sample after start: both hour and day baselines are set to the current totals, and
    	// all four consumption values are zeroed, so the first upload reports no consumption.
    	if(current_hour.equalsIgnoreCase("") || current_day.equalsIgnoreCase(""))
    	{
    		
    		hour_measure_time_et.setText(measure_time);
    		hour_et.setText(String.valueOf(hour));
    		day_measure_time_et.setText(measure_time);
        	day_et.setText(String.valueOf(day));
        	
   
        	
        	upload_type = 1;
        	current_hour = String.valueOf(hour);
        	current_day = String.valueOf(day);
        	measure_hour = current_hour;
        	// measure_date is the first ten characters of the timestamp, so later substring(0, 10)
        	// calls rely on getCurrentTime returning at least that many.
        	measure_date = measure_time.substring(0, 10);
        	hour_total_kwh_et.setText(String.valueOf(total_kwh_tmp));
        	day_total_kwh_et.setText(String.valueOf(total_kwh_tmp));
        	
        	hour_total_flow_et.setText(String.valueOf(total_flow_tmp));
        	day_total_flow_et.setText(String.valueOf(total_flow_tmp));
        	
    		hour_kwh_consumption = 0.0f;
        	day_kwh_consumption = 0.0f;
        	hour_flow_consumption = 0.0f;
        	day_flow_consumption = 0.0f;
        	

    	}
    	else 
    	{

        	// The day test must come before the hour test because crossing midnight changes both;
        	// in the other order a midnight sample would be handled as an hour rollover and the
        	// day baselines would never be settled.
        	if(!String.valueOf(day).equalsIgnoreCase(current_day))
        	{
        		upload_type = 3;
        		current_hour = String.valueOf(hour);
        		current_day = String.valueOf(day);
        		// The finished period's hour and date are read from the fields before they are
        		// overwritten below, so the upload labels the period that just ended.
        		measure_hour = hour_et.getText().toString();
        		measure_date = day_measure_time_et.getText().toString().substring(0, 10);
        		
        		// Day consumption is the current total minus the stored day baseline, so a
        		// baseline of 1200.5 and a reading of 1350.0 give 149.5; a non-numeric field
        		// throws NumberFormatException.
        		day_kwh_consumption = total_kwh_tmp - Float.parseFloat(day_total_kwh_et.getText().toString());
        		day_flow_consumption = total_flow_tmp - Float.parseFloat(day_total_flow_et.getText().toString());
        		System.out.println("day_kwh_consumption="+day_kwh_consumption);
        		System.out.println("day_flow_consumption="+day_flow_consumption);
        		
        		// The hour that ended at midnight is closed out too, so a type 3 upload carries
        		// both a day and an hour delta.
        		hour_kwh_consumption = total_kwh_tmp - Float.parseFloat(hour_total_kwh_et.getText().toString());
        		hour_flow_consumption = total_flow_tmp - Float.parseFloat(hour_total_flow_et.getText().toString());
        		System.out.println("hour_kwh_consumption="+hour_kwh_consumption);
        		System.out.println("hour_flow_consumption="+hour_flow_consumption);
        		
        		// After a day rollover every baseline field is reset to the current totals and
        		// time, starting the new hour and day from the same reading.
        		hour_measure_time_et.setText(measure_time);
        		hour_et.setText(String.valueOf(current_hour));
        		day_measure_time_et.setText(measure_time);
            	day_et.setText(String.valueOf(current_day));
            	hour_total_kwh_et.setText(String.valueOf(total_kwh_tmp));
            	day_total_kwh_et.setText(String.valueOf(total_kwh_tmp));
            	hour_total_flow_et.setText(String.valueOf(total_flow_tmp));
            	day_total_flow_et.setText(String.valueOf(total_flow_tmp));
            	
        	}
        	
        	else if(!String.valueOf(hour).equalsIgnoreCase(current_hour))
        	{
        		// Hour rollover: only the hour baselines are reset, so the day baselines keep
        		// accumulating until the next day change. The day measure time field is still
        		// overwritten here, so at the next day change measure_date comes from the last
        		// hour change.
        		upload_type = 2;
        		current_hour = String.valueOf(hour);
        		current_day = String.valueOf(day);
        		measure_hour = hour_et.getText().toString();
        		measure_date = day_measure_time_et.getText().toString().substring(0, 10);
        		hour_kwh_consumption = total_kwh_tmp - Float.parseFloat(hour_total_kwh_et.getText().toString());
        		hour_flow_consumption = total_flow_tmp - Float.parseFloat(hour_total_flow_et.getText().toString());
        		System.out.println("hour_kwh_consumption="+hour_kwh_consumption);
        		System.out.println("hour_flow_consumption="+hour_flow_consumption);
        		hour_measure_time_et.setText(measure_time);
        		hour_et.setText(String.valueOf(current_hour));
        		day_measure_time_et.setText(measure_time);
            	day_et.setText(String.valueOf(current_day));
            	hour_total_kwh_et.setText(String.valueOf(total_kwh_tmp));
            	hour_total_flow_et.setText(String.valueOf(total_flow_tmp));

        	}
        	else {
        		// Within the same hour no delta is recomputed, so the upload repeats the
        		// consumption values from the last rollover.
        		upload_type = 1;

        				
        	}

        
    	}
    	System.out.println("upload_type="+upload_type);
    	// One sample is appended to each parallel list per call, and at most one is removed. With
    	// max_trend_count 10, the eleventh sample drops index 0 and the lists go back to 10
    	// entries.
    	trend_time.add(DataFunctions.getCurrentTime());
    	Total_KWH_Array.add(Total_KWH);
    	CurPowerkVA_Array.add(CurPowerkVA);
    	iFlowRate_Array.add(iFlowRate);
    	iConsumptioV0_Array.add(iConsumptioV0);

    	if(trend_time.size() > max_trend_count)
    	{
    		trend_time.remove(0);
    		Total_KWH_Array.remove(0);
    		CurPowerkVA_Array.remove(0);
    		iFlowRate_Array.remove(0);
    		iConsumptioV0_Array.remove(0);
    	}
    	// Charts are rebuilt only after the lists are trimmed, so each dataset sees lists of equal
    	// length.
    	drawPowerTrendChart();
    	int request_type = 0;
    	// column_01 to column_20 carry station id, station name, timestamp, the three phase
    	// voltages, the three line voltages, the three currents, the three power values, pressure,
    	// flow rate, cumulative flow and the two energy totals. The period fields and four deltas
    	// follow them.
    	String url = server_ip_address_et.getText().toString()+"/sys/energyData/ionicSaveEnergyData?upload_type="+upload_type+"&column_01="+station_id_et.getText().toString()+"&column_02="+station_name_et.getText().toString()+"&column_03="+DataFunctions.getCurrentTime()+"&column_04="+Cur_Voltage_L1+"&column_05="+Cur_Voltage_L2+"&column_06="+Cur_Voltage_L3+"&column_07="+Cur_Line_Voltage_L1_L2+"&column_08="+Cur_Line_Voltage_L2_L3+"&column_09="+Cur_Line_Voltage_L1_L3+"&column_10="+Cur_Circuit_L1+"&column_11="+Cur_Circuit_L2+"&column_12="+Cur_Circuit_L3+"&column_13="+CurPowerkVA+"&column_14="+CurPowerkW+"&column_15="+CurPowerkvar+"&column_16="+iPressure2+"&column_17="+iFlowRate+"&column_18="+iConsumptioV0+"&column_19="+Total_KWH+"&column_20="+Process_Total_KWH
    			+"&measure_date="+measure_date+"&measure_hour="+measure_hour+"&hour_kwh_consumption="+hour_kwh_consumption+"&day_kwh_consumption="+day_kwh_consumption
    			+"&hour_flow_consumption="+hour_flow_consumption+"&day_flow_consumption="+day_flow_consumption;
    	// The server's reply to the upload is not read; request_type 0 is the same value
    	// getParameter passes.
    	HttpClient.OkHttpGet(url, request_type);
    	
    }
	
	/**
	 * Rebuilds both charts from scratch: the old ChartPanel is removed before the new one is
	 * added, and validate before repaint makes the 1 by 1 grid lay out the new child.
	 */
	private static void drawPowerTrendChart() {
		if (powerTrendChart != null) {
			powerTrendChartPanel.remove(powerTrendChart);
		}

		powerTrendChart = new ChartPanel(createChart());
		powerTrendChartPanel.add(powerTrendChart);
		powerTrendChartPanel.validate();
		powerTrendChartPanel.repaint();
		
		if (gasTrendChart != null) {
			gasTrendChartPanel.remove(gasTrendChart);
		}

		gasTrendChart = new ChartPanel(createGasChart());
		gasTrendChartPanel.add(gasTrendChart);
		gasTrendChartPanel.validate();
		gasTrendChartPanel.repaint();

	}

	/**
	 * Energy chart: a stacked bar shell whose primary dataset shows cumulative energy as bars on
	 * the left axis, with a second line dataset for apparent power mapped to its own right-hand
	 * axis.
	 */
	private static JFreeChart createChart() {
		// create a stacked bar chart with the default settings.
		JFreeChart chart = ChartFactory.createStackedBarChart("\u7039\u70b4\u6902\u9473\u501f\ufffd\ufffd Energy Consumption", // chart title
				// domain axis label
				"Time", // range axis label
				"Value", null, PlotOrientation.VERTICAL, // orientation
				true, // include legend
				true, // tooltips
				false // URLs
				);
		CategoryPlot plot = (CategoryPlot) chart.getPlot();

		// Axis 0 and dataset 0 are created explicitly because the factory call was given a null
		// dataset.
		NumberAxis axis0 =  new NumberAxis("Total_KWH");
        plot.setRangeAxis(0, axis0);
        plot.setDataset(0, createBarDataset());
        plot.mapDatasetToRangeAxis(0, 0);
        // The factory's default renderer is a bar renderer subclass, which is why the cast is
        // valid; a maximum width of .1 caps each bar at 10 percent of the category axis.
        BarRenderer renderer = (BarRenderer) plot.getRenderer();
        renderer.setMaximumBarWidth(.1); // 设置柱形图宽度
        renderer.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator());// 显示数据
        renderer.setDefaultItemLabelsVisible(true);
        renderer.setDefaultItemLabelFont(new Font("\u7039\u5b29\u7d8b", Font.BOLD,15));
        plot.setRenderer(0, renderer);
        
        // Registering axis 1 and mapping dataset 1 to it lets power and energy use independent
        // scales.
        NumberAxis axis1 =  new NumberAxis("CurPowerkVA");
        plot.setRangeAxis(1, axis1);
        plot.setDataset(1, createLineDataset());
        plot.mapDatasetToRangeAxis(1, 1);
        // FORWARD draws dataset 0 first, so the line series is painted on top of the bars.
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
        LineAndShapeRenderer lineandshaperenderer = new LineAndShapeRenderer();
        lineandshaperenderer.setDefaultItemLabelsVisible(true);//设置值可视化
        lineandshaperenderer.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator());//渲染数据
        
        
        lineandshaperenderer.setDefaultShapesVisible(true);  
        
        lineandshaperenderer.setUseFillPaint(true);  
          
        lineandshaperenderer.setSeriesFillPaint(0, Color.BLUE);  
        
        lineandshaperenderer.setSeriesFillPaint(1, Color.GREEN); 
          
        lineandshaperenderer.setSeriesPaint(0, new Color(91,155,213)); 
        
        lineandshaperenderer.setSeriesPaint(1, Color.green); 
       //用于设置指定系列所对应线条的笔划。
        lineandshaperenderer.setSeriesStroke(0, new BasicStroke(1.8F));
        lineandshaperenderer.setSeriesStroke(1, new BasicStroke(1.8F));
        
        
        lineandshaperenderer.setDefaultItemLabelsVisible(true);
        lineandshaperenderer.setDefaultItemLabelPaint(Color.BLUE);
        // This position applies only to negative values; positive line labels keep the renderer's
        // default position.
        lineandshaperenderer.setDefaultNegativeItemLabelPosition(
				new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12, TextAnchor.BASELINE_CENTER));
         
        lineandshaperenderer.setItemLabelAnchorOffset(2D);
        plot.setRenderer(1, lineandshaperenderer);
        

		// Rotating the category labels 45 degrees leaves room for the time labels taken from
		// trend_time.
		CategoryAxis axis = plot.getDomainAxis();
		axis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		CategoryAxis domainAxis = plot.getDomainAxis();//x轴
		domainAxis.setLabelFont(new Font("\u699b\u621c\u7d8b",Font.BOLD,14));//轴标题
		domainAxis.setTickLabelFont(new Font("\u7039\u5b29\u7d8b",Font.BOLD,12));//轴数值
		
		ValueAxis rangeAxis = plot.getRangeAxis(0);//y轴
		rangeAxis.setLabelFont(new Font("\u699b\u621c\u7d8b",Font.BOLD,15));//轴标题
		// A 20 percent upper margin leaves headroom above the tallest bar for its item label, and
		// the lower bound pins the axis at zero.
		rangeAxis.setUpperMargin(0.2);
		rangeAxis.setLowerBound(0.00);
		
		ValueAxis rangeAxis1 = plot.getRangeAxis(1);//y轴
			       
		rangeAxis1.setLabelFont(new Font("\u699b\u621c\u7d8b",Font.BOLD,15));//轴标题
		rangeAxis1.setUpperMargin(0.2);//上边距
		rangeAxis1.setLowerBound(0.00);
		chart.getLegend().setItemFont(new Font("\u699b\u621c\u7d8b",Font.BOLD,15));//底部说明    
		chart.getTitle().setFont(new Font("\u7039\u5b29\u7d8b", Font.BOLD, 20));//设置标题字体
		chart.setBackgroundPaint(Color.WHITE);    //背景
		
		return chart;

	}
	
	/**
	 * Each category key is trend_time from character 10 to the end, so timestamps must be at least
	 * ten characters long. DefaultCategoryDataset.setValue replaces the value for a repeated key,
	 * so two samples with the same label show as one bar holding the later value.
	 */
	private static DefaultCategoryDataset createBarDataset() {

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        String legend = "Total_KWH";
		for(int i = 0 ; i < trend_time.size() ;i++)
		{
			dataset.setValue(Total_KWH_Array.get(i), legend, trend_time.get(i).toString().substring(10,trend_time.get(i).toString().length()));
		}
		
		return dataset;

	}
	
	/**
	 * Builds the single-series power line from CurPowerkVA_Array using the same category keys as
	 * the bar dataset, so points line up with bars.
	 */
	private static DefaultCategoryDataset createLineDataset() {

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String legend = "CurPowerkVA";
		for(int i = 0 ; i < trend_time.size() ;i++)
		{
			dataset.setValue(CurPowerkVA_Array.get(i), legend, trend_time.get(i).toString().substring(10,trend_time.get(i).toString().length()));
		}
		

		return dataset;

	}
	
	
	/**
	 * Gas chart: the same two-axis layout as createChart, with cumulative flow consumption as bars
	 * on the left axis and flow rate as a line on the right axis.
	 */
	private static JFreeChart createGasChart() {
		// create a stacked bar chart with the default settings.
		JFreeChart chart = ChartFactory.createStackedBarChart("\u7039\u70b4\u6902\u59d8\u65c7\ufffd\ufffd Gas Consumption", // chart title
				// domain axis label
				"Time", // range axis label
				"Value", null, PlotOrientation.VERTICAL, // orientation
				true, // include legend
				true, // tooltips
				false // URLs
				);
		CategoryPlot plot = (CategoryPlot) chart.getPlot();

		NumberAxis axis0 =  new NumberAxis("Flow Consumption(m^3)");
        plot.setRangeAxis(0, axis0);
        // Dataset 0 holds the cumulative consumption samples, mapped to the left axis created just
        // above.
        plot.setDataset(0, createGasBarDataset());
        plot.mapDatasetToRangeAxis(0, 0);
        BarRenderer renderer = (BarRenderer) plot.getRenderer();
        renderer.setMaximumBarWidth(.1); // 设置柱形图宽度
        renderer.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator());// 显示数据
        renderer.setDefaultItemLabelsVisible(true);
        renderer.setDefaultItemLabelFont(new Font("\u7039\u5b29\u7d8b", Font.BOLD,15));
        plot.setRenderer(0, renderer);
        
        NumberAxis axis1 =  new NumberAxis("Flow Rate(L/min)");
        plot.setRangeAxis(1, axis1);
        // Dataset 1, the flow rate, is mapped to axis 1 so its scale stays independent of the
        // consumption bars.
        plot.setDataset(1, createGasLineDataset());
        plot.mapDatasetToRangeAxis(1, 1);
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
        LineAndShapeRenderer lineandshaperenderer = new LineAndShapeRenderer();
        lineandshaperenderer.setDefaultItemLabelsVisible(true);//设置值可视化
        lineandshaperenderer.setDefaultItemLabelGenerator(new StandardCategoryItemLabelGenerator());//渲染数据
        
        
        lineandshaperenderer.setDefaultShapesVisible(true);  
        
        lineandshaperenderer.setUseFillPaint(true);  
          
        lineandshaperenderer.setSeriesFillPaint(0, Color.BLUE);  
        
        lineandshaperenderer.setSeriesFillPaint(1, Color.GREEN); 
          
        lineandshaperenderer.setSeriesPaint(0, new Color(91,155,213)); 
        
        lineandshaperenderer.setSeriesPaint(1, Color.green); 
       //用于设置指定系列所对应线条的笔划。
        lineandshaperenderer.setSeriesStroke(0, new BasicStroke(1.8F));
        lineandshaperenderer.setSeriesStroke(1, new BasicStroke(1.8F));
        
        
        lineandshaperenderer.setDefaultItemLabelsVisible(true);
        lineandshaperenderer.setDefaultItemLabelPaint(Color.BLUE);
        lineandshaperenderer.setDefaultNegativeItemLabelPosition(
				new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12, TextAnchor.BASELINE_CENTER));
         
        lineandshaperenderer.setItemLabelAnchorOffset(2D);
        plot.setRenderer(1, lineandshaperenderer);
        

		CategoryAxis axis = plot.getDomainAxis();
		axis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
		CategoryAxis domainAxis = plot.getDomainAxis();//x轴
		domainAxis.setLabelFont(new Font("\u699b\u621c\u7d8b",Font.BOLD,14));//轴标题
		domainAxis.setTickLabelFont(new Font("\u7039\u5b29\u7d8b",Font.BOLD,12));//轴数值
		
		ValueAxis rangeAxis = plot.getRangeAxis(0);//y轴
		rangeAxis.setLabelFont(new Font("\u699b\u621c\u7d8b",Font.BOLD,15));//轴标题
		rangeAxis.setUpperMargin(0.2);
		rangeAxis.setLowerBound(0.00);
		
		ValueAxis rangeAxis1 = plot.getRangeAxis(1);//y轴
			       
		rangeAxis1.setLabelFont(new Font("\u699b\u621c\u7d8b",Font.BOLD,15));//轴标题
		rangeAxis1.setUpperMargin(0.2);//上边距
		rangeAxis1.setLowerBound(0.00);
		chart.getLegend().setItemFont(new Font("\u699b\u621c\u7d8b",Font.BOLD,15));//底部说明    
		chart.getTitle().setFont(new Font("\u7039\u5b29\u7d8b", Font.BOLD, 20));//设置标题字体
		chart.setBackgroundPaint(Color.WHITE);    //背景
		
		return chart;

	}
	
	/**
	 * Bar values come from iConsumptioV0_Array at the same index as each trend_time entry, so the
	 * lists must stay the same length.
	 */
	private static DefaultCategoryDataset createGasBarDataset() {

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        String legend = "Flow Consumption";
		for(int i = 0 ; i < trend_time.size() ;i++)
		{
			dataset.setValue(iConsumptioV0_Array.get(i), legend, trend_time.get(i).toString().substring(10,trend_time.get(i).toString().length()));
		}
		
		return dataset;

	}
	
	/**
	 * Line values come from iFlowRate_Array, keyed by the same time labels as the gas bars.
	 */
	private static DefaultCategoryDataset createGasLineDataset() {

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		String legend = "Flow Rate";
		for(int i = 0 ; i < trend_time.size() ;i++)
		{
			dataset.setValue(iFlowRate_Array.get(i), legend, trend_time.get(i).toString().substring(10,trend_time.get(i).toString().length()));
		}
		

		return dataset;

	}
	
	
	/**
	 * Restores settings saved by saveSetting and starts or stops polling. The file needs at least
	 * seven comma-separated entries, or indexing throws ArrayIndexOutOfBoundsException. A comma
	 * inside the station name shifts every later field. A missing or empty file leaves the
	 * defaults and starts no timer.
	 */
	private static void initSetting() {
		String settingContent = DataFunctions.readTxtFile(settingPath);
		System.out.println("settingContent="+settingContent);
		if(settingContent != null && !settingContent.equalsIgnoreCase("") )
		{
			String[] settingArr = settingContent.split(",");
			// part_id is the station id; getParameter sends the station id field to the server.
			part_id = settingArr[0];
			station_id_et.setText(settingArr[0]);
			station_name_et.setText(settingArr[1]);
			plc_ip_address_et.setText(settingArr[2]);
			server_ip_address_et.setText(settingArr[3]);
			
			// Changing the checkbox fires its listener, which already runs auto_start_cmd and
			// saveSetting, so the explicit call below repeats the shortcut step.
			if(Boolean.parseBoolean(settingArr[4]))
			{
				auto_start_cb.setSelected(true);
			}
			else
			{
				auto_start_cb.setSelected(false);
			}
		
			try {
				auto_start_cmd(auto_start_cb.isSelected());
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Entry 5 is "0" or "1" and entry 6 is the interval in seconds. The interval from the
			// file is shown in monitor_interval_et only through getParameter, which writes
			// monitor_interval even when the server gives no reply.
			auto_monitor_flag = Integer.parseInt(settingArr[5]);
			monitor_interval = Integer.parseInt(settingArr[6]);
			System.out.println("local auto_monitor_flag="+auto_monitor_flag);
			System.out.println("local monitor_interval="+monitor_interval);
			// getParameter may replace both values from the server and toggles auto_monitor_cb,
			// whose listener may already restart the timer before the branch below does so again.
			getParameter();
			if(auto_monitor_flag ==1)
			{
				auto_monitor_bt_cmd();
			}
			else {
				stop_monitor_bt_cmd();
			}

		}

		
	}
	
	/**
	 * Writes seven comma-separated entries in the order initSetting indexes them: station id,
	 * station name, PLC address, server URL, auto-start flag, auto-monitor flag as 0 or 1, and
	 * interval, for example id,name,plc,server,true,1,60.
	 */
	private static void saveSetting() {
		String auto_monitor_tmp = "0";
		if(auto_monitor_cb.isSelected())
		{
			auto_monitor_tmp = "1";
		}
		else
		{
			auto_monitor_tmp = "0";
		}
		String settingContent = station_id_et.getText().toString()+","+station_name_et.getText().toString()+","+plc_ip_address_et.getText().toString()+","+server_ip_address_et.getText().toString()+","+auto_start_cb.isSelected()+","+auto_monitor_tmp+","+monitor_interval_et.getText().toString();
		DataFunctions.writeTxtFile(settingContent, settingPath);
	}
	/**
	 * Enables only the stop button, resets the log counter and restarts polling through doTimer.
	 */
	private static void auto_monitor_bt_cmd()
	{
		auto_monitor_bt.setEnabled(false);
		stop_monitor_bt.setEnabled(true);
		log_show_count = 0;
		doTimer();
	}
	
	/**
	 * Enables only the start button and resets the log counter; like auto_monitor_bt_cmd it ends
	 * in doTimer, and the two differ only in which button is enabled.
	 */
	private static void stop_monitor_bt_cmd()
	{
		auto_monitor_bt.setEnabled(true);
		stop_monitor_bt.setEnabled(false);
		log_show_count = 0;
		doTimer();
	}
	
	/**
	 * Enabling puts a shortcut into the Windows Startup folder. Disabling deletes that shortcut,
	 * the name with ".lnk" that createLnk writes, from the same folder.
	 */
	private static void auto_start_cmd(boolean isStartAtLogon) throws IOException
	{
        // The shortcut is created in the current Windows user's Startup folder; createLnk's
        // boolean result is only printed.
        if (isStartAtLogon) {

            boolean isSucc = DataFunctions.createLnk("C:\\Users\\OPERATOR\\AppData\\Roaming\\Microsoft\\Windows\\Start Menu\\Programs\\Startup\\","EnergyMonitor.exe", "D:\\EnergyMonitor\\EnergyMonitor.exe");
            System.out.println(isSucc);
        } else {
        	File file = new File("C:\\Users\\OPERATOR\\AppData\\Roaming\\Microsoft\\Windows\\Start Menu\\Programs\\Startup\\EnergyMonitor.exe.lnk");  
        	  System.out.println("file exist" +file.exists());
              // The existence check avoids deleting a missing file; delete's boolean result is
              // ignored, so a failed removal is not reported.
              if (file.exists()) { 
              file.delete();  
              }  

        }
	}
	
	/**
	 * Filled from the first settings entry in initSetting.
	 */
	private static String part_id = "";
	/**
	 * Polling interval in seconds, replaced from the settings file and then from each server
	 * reply; doTimer reads the period from monitor_interval_et rather than from this field.
	 */
	private static int monitor_interval = 60;
	
	private static boolean auto_start_flag = false;
	/**
	 * 1 turns auto monitoring on and 0 turns it off; getParameter's switch acts only on these two
	 * values.
	 */
	private static int auto_monitor_flag = 0;
	public static JLabel lbls_1_2;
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
	public static JTextField monitor_interval_et;
	/**
	 * Parses "db,bytes,offset" into a three-element array, so "15501,4,412" gives {15501,4,412}.
	 * Null, empty or any count other than three returns null, and split drops trailing empty
	 * parts, so "1,2," also returns null. A part with a space or letters throws
	 * NumberFormatException.
	 */
	public static int[] get_read_pos(String pos_str) {
		if(pos_str == null || pos_str.equalsIgnoreCase(""))
		{
			return null;
		}
		else
		{
			String[] pos_arr = pos_str.split(",");
			if(pos_arr == null || pos_arr.length != 3)
			{
				return null;
			}
			int pos []= new int[3];
			for(int j = 0 ; j < pos_arr.length ; j++)
			{
				pos[j] = Integer.parseInt(pos_arr[j]);
			}
			return pos;
		}
		
	}
	
	/**
	 * Default read positions as data block, byte count and offset, used until a server reply
	 * replaces them. The float values read 4 bytes and the values decoded as integers read 2
	 * bytes.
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
    static int[] ipressure2_pos = {20030,2,4};
    static int[] iflowrate_pos = {20030,2,2};
    static int[] iconsumptiov0_pos = {20030,2,6};
	/**
	 * Fetches the server settings for the station id field: interval, auto-monitor flag and read
	 * positions.
	 * Every key read below must be present, because JsonObject.get returns null for a missing
	 * member and the chained call then throws NullPointerException. A reply that is not a JSON
	 * object makes getAsJsonObject throw IllegalStateException.
	 */
	private static void getParameter() {
		
		// The station id field is sent as part_id, so the reply applies to whichever station is
		// typed in at the time of the tick.
		String url = server_ip_address_et.getText().toString()+"/sys/cubeStructure/ionicGetParameter?part_id="+station_id_et.getText().toString();
		System.out.println(url);
    	int request_type = 0;
    	String ret = HttpClient.OkHttpGet(url, request_type);
    	System.out.println("parameter="+ret);
		// A null or empty reply skips parsing, so the previous interval, flag and positions stay
		// in force and are still written back to the form below.
		if(ret != null && !ret.equalsIgnoreCase("") ) {
			Gson gson = new Gson();
			JsonElement element = gson.fromJson(ret,JsonElement.class);
			JsonObject parameterObj = element.getAsJsonObject();
			if(parameterObj != null)
			{

				// The interval is taken from the reply before success is checked, so a failed
				// reply still changes the polling interval while auto monitoring is forced off.
				boolean success = parameterObj.get("success").getAsBoolean();
				monitor_interval = Integer.parseInt(parameterObj.get("monitor_interval").getAsString());
				if(success)
				{
					auto_monitor_flag = Integer.parseInt(parameterObj.get("auto_monitor").getAsString());
					
				}
				else
				{
					auto_monitor_flag = 0;
				}
				
				
				// Every position string is parsed before any field is assigned, so a non-numeric
				// part that throws leaves all read positions as they were; a string with the wrong
				// number of parts only yields null.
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
				
				// Only entries that parsed to a three-element array replace the current positions;
				// null keeps the previous or default array for that value.
				if(total_kwh_pos_tmp != null)
				{
					total_kwh_pos = total_kwh_pos_tmp;
				}
				if(process_total_kwh_pos_tmp != null)
				{
					process_total_kwh_pos = process_total_kwh_pos_tmp;
				} 
				if(cur_voltage_l1_pos_tmp != null)
				{
					cur_voltage_l1_pos = cur_voltage_l1_pos_tmp;
				}
				if(cur_voltage_l2_pos_tmp != null)
				{
					cur_voltage_l2_pos = cur_voltage_l2_pos_tmp;
				}
				if(cur_voltage_l3_pos_tmp != null)
				{
					cur_voltage_l3_pos = cur_voltage_l3_pos_tmp;
				}
				if(cur_line_voltage_l1_l2_pos_tmp != null)
				{
					cur_line_voltage_l1_l2_pos = cur_line_voltage_l1_l2_pos_tmp;
				}
				if(cur_line_voltage_l2_l3_pos_tmp != null)
				{
					cur_line_voltage_l2_l3_pos = cur_line_voltage_l2_l3_pos_tmp;
				}
				if(cur_line_voltage_l1_l3_pos_tmp != null)
				{
					cur_line_voltage_l1_l3_pos = cur_line_voltage_l1_l3_pos_tmp;
				}
				if(cur_crcuit_l1_pos_tmp != null)
				{
					cur_crcuit_l1_pos = cur_crcuit_l1_pos_tmp;
				}
				if(cur_crcuit_l2_pos_tmp != null)
				{
					cur_crcuit_l2_pos = cur_crcuit_l2_pos_tmp;
				}
				if(cur_crcuit_l3_pos_tmp != null)
				{
					cur_crcuit_l3_pos = cur_crcuit_l3_pos_tmp;
				}
				if(cur_power_kva_pos_tmp != null)
				{
					cur_power_kva_pos = cur_power_kva_pos_tmp;
				}
				if(cur_power_kw_pos_tmp != null)
				{
					cur_power_kw_pos = cur_power_kw_pos_tmp;
				}
				if(cur_power_kvar_pos_tmp != null)
				{
					cur_power_kvar_pos = cur_power_kvar_pos_tmp;
				}
				if(ipressure2_pos_tmp != null)
				{
					ipressure2_pos = ipressure2_pos_tmp;
				}
				if(iflowrate_pos_tmp != null)
				{
					iflowrate_pos = iflowrate_pos_tmp;
				}
				if(iconsumptiov0_pos_tmp != null)
				{
					iconsumptiov0_pos = iconsumptiov0_pos_tmp;
				}


			}

		}
		
		System.out.println("server auto_monitor_flag="+auto_monitor_flag);
		System.out.println("server monitor_interval="+monitor_interval);
		// doTimer reads its period from this text field, so a new server interval takes effect
		// only the next time the timer is restarted.
		monitor_interval_et.setText(String.valueOf(monitor_interval));

		// setSelected fires the checkbox listener only when the state actually changes, which then
		// starts or stops polling and saves settings; values other than 0 and 1 leave the checkbox
		// untouched.
		switch(auto_monitor_flag)
		{
			case 0:
				auto_monitor_cb.setSelected(false);
				break;
			case 1:
				auto_monitor_cb.setSelected(true);
				break;
		}

		
	}

}
