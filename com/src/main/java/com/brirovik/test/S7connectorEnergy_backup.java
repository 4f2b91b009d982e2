/*
 * Polls an S7 PLC over TCP at a set interval and shows energy readings in a Swing window. main
 * builds the frame first and then opens the connector, because initConnect reads the PLC address
 * field that the constructor creates. The start button calls doTimer, which schedules
 * testReadPlcIntData on a java.util.Timer thread. Each read decodes DB values, prints them, adds a
 * log line and appends to three parallel trend lists. Those lists are capped at max_trend_count,
 * and the chart is rebuilt on the event thread. Every shared value is a static field, so the
 * handlers, the timer task and the chart builders all reach the same connector, timer and lists.
 */
package com.brirovik.test;

import com.github.s7connector.api.DaveArea;
import com.github.s7connector.api.S7Connector;
import com.github.s7connector.api.factory.S7ConnectorFactory;
import com.github.s7connector.api.factory.S7SerializerFactory;
import com.brirovik.util.DataFunctions;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.data.category.DefaultCategoryDataset;

public class S7connectorEnergy_backup extends JFrame {
	/**
	 * Stays null until main assigns it after the frame is shown. If monitoring started before
	 * that, the read would throw NullPointerException, which the timer task catches and prints.
	 */
	public static S7Connector s7Connector=null;	
	/**
	 * doTimer replaces the timer and its task at each start, and the stop button cancels both.
	 * They are static so both button handlers and doTimer share one instance.
	 */
	public static Timer read_plc_timer;
	public static TimerTask read_plc_timer_task;
	public static JPanel contentPane;
	public static JButton auto_monitor_bt;
	public static JButton stop_monitor_bt;
	public static JTextArea log_text_area;
	/**
	 * The log area is emptied after this many successful reads. log_show_count counts toward it
	 * and is reset to zero at each start.
	 */
	public static int  log_show_count_max=10;
	public static int  log_show_count=0;
	public static JPanel powerTrendChartPanel;
	public static ChartPanel powerTrendChart;
	/**
	 * Upper bound on stored trend points. The default of 10 is replaced from max_trend_count_et
	 * when the frame is built and again at each start.
	 */
	public static int max_trend_count=10;
	/**
	 * The three lists are parallel: index i in each belongs to the same read. They stay the same
	 * length because testReadPlcIntData adds to and removes from all three together.
	 */
	public static List<String> trend_time = new ArrayList<String>();
	public static List<Float>  Total_KWH_Array = new ArrayList<Float>();
	public static List<Float> 	CurPowerkVA_Array = new ArrayList<Float>();
	public static JTextField max_trend_count_et;
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					S7connectorEnergy_backup frame = new S7connectorEnergy_backup();
					frame.setVisible(true);
					try {
						// Closes any earlier connector before replacing it. On first launch the
						// field is still null and nothing is closed.
						if(s7Connector!=null)s7Connector.close();	
					} catch (IOException e) {
						e.printStackTrace();
					}
					s7Connector	=initConnect();					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	
    int winWidth=1200;
    int winHeight=800;
    int taskBarHeight=50;
    private static JTextField server_ip_address_et;
    private static JTextField plc_ip_address_et;
    private JLabel lbls;
    public static JTextField monitor_interval_et;
    private JPanel gasTrendChartPanel;
 
	/**
	 * Create the frame.
	 */
	
	public S7connectorEnergy_backup() {
		
		setFont(new Font("微软雅黑", Font.PLAIN, 22));
	    setIconImage(Toolkit.getDefaultToolkit().getImage(S7connectorEnergy_backup.class.getResource("/bg/tss.png")));
		setTitle("示例电池工厂能源监测 Demo Plant Energy Consumption Monitor");
		
	    setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	    // The frame covers the whole screen minus the bottom inset, so it does not sit under a
	    // bottom taskbar.
	    Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(
	            GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
	                    .getDefaultConfiguration());
	    this.taskBarHeight = screenInsets.bottom;	
	    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	    setBounds(0, 0, d.width, d.height - taskBarHeight);   	
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// With a null layout, every component below is placed only by its own setBounds call.
		contentPane.setLayout(null);
		
		JLabel lblNewLabel = new JLabel("服务器地址");
		lblNewLabel.setFont(new Font("微软雅黑", Font.PLAIN, 16));
		lblNewLabel.setBounds(44, 67, 91, 28);
		contentPane.add(lblNewLabel);
		
		server_ip_address_et = new JTextField();
		server_ip_address_et.setFont(new Font("宋体", Font.PLAIN, 16));
		server_ip_address_et.setText("http://192.168.1.251:88/energy");
		server_ip_address_et.setBounds(150, 72, 328, 21);
		contentPane.add(server_ip_address_et);
		server_ip_address_et.setColumns(10);
		
		JLabel lblPlc = new JLabel("PLC地址");
		lblPlc.setFont(new Font("微软雅黑", Font.PLAIN, 16));
		lblPlc.setBounds(44, 25, 91, 28);
		contentPane.add(lblPlc);
		
		plc_ip_address_et = new JTextField();
		// The PLC address comes from the plc.ip system property when set, otherwise from the
		// built-in default.
		plc_ip_address_et.setText(System.getProperty("plc.ip", "192.168.1.1"));
		plc_ip_address_et.setFont(new Font("宋体", Font.PLAIN, 16));
		plc_ip_address_et.setColumns(10);
		plc_ip_address_et.setBounds(150, 30, 328, 21);
		contentPane.add(plc_ip_address_et);
		
		auto_monitor_bt = new JButton("自动监控");
		auto_monitor_bt.setEnabled(true);
		// Only stop is left enabled, the log counter restarts and the trend cap is reparsed.
		// Non-numeric text throws NumberFormatException here, before doTimer runs, so no polling
		// starts even though the buttons have already been toggled.
		auto_monitor_bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				auto_monitor_bt.setEnabled(false);
				stop_monitor_bt.setEnabled(true);
				log_show_count=0;
				max_trend_count = Integer.parseInt(max_trend_count_et.getText().toString());
				doTimer();
			}
		});
		auto_monitor_bt.setIcon(new ImageIcon(S7connectorEnergy_backup.class.getResource("/bg/bar_sampling.png")));
		auto_monitor_bt.setFont(new Font("微软雅黑", Font.PLAIN, 16));
		auto_monitor_bt.setBounds(44, 213, 200, 63);
		contentPane.add(auto_monitor_bt);
		
		 stop_monitor_bt = new JButton("停止监控");
		stop_monitor_bt.setEnabled(false);
		// A cancelled java.util.Timer cannot schedule again, which is why doTimer always builds a
		// fresh Timer instead of reusing this one.
		stop_monitor_bt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				auto_monitor_bt.setEnabled(true);
				stop_monitor_bt.setEnabled(false);
				if(read_plc_timer!=null)read_plc_timer.cancel();	
				if(read_plc_timer_task!=null)read_plc_timer_task.cancel();	
			}
		});
		stop_monitor_bt.setIcon(new ImageIcon(S7connectorEnergy_backup.class.getResource("/bg/bar_stop.png")));
		stop_monitor_bt.setFont(new Font("微软雅黑", Font.PLAIN, 16));
		stop_monitor_bt.setBounds(277, 213, 200, 63);
		contentPane.add(stop_monitor_bt);
		
		 log_text_area = new JTextArea();
		log_text_area.setBounds(44, 302, 434, 395);
		contentPane.add(log_text_area);
		
		lbls = new JLabel("监控周期(S)");
		lbls.setFont(new Font("微软雅黑", Font.PLAIN, 16));
		lbls.setBounds(44, 112, 91, 28);
		contentPane.add(lbls);
		
		 monitor_interval_et = new JTextField();
		monitor_interval_et.setText("10");
		monitor_interval_et.setFont(new Font("宋体", Font.PLAIN, 16));
		monitor_interval_et.setColumns(10);
		monitor_interval_et.setBounds(150, 117, 328, 21);
		contentPane.add(monitor_interval_et);
		
		 powerTrendChartPanel = new JPanel();
		powerTrendChartPanel.setBackground(Color.BLACK);
		powerTrendChartPanel.setBounds(504, 30, 1000, 320);
		contentPane.add(powerTrendChartPanel);
		powerTrendChartPanel.setLayout(new GridLayout(1, 1, 0, 0));
		
		JLabel lbls_1 = new JLabel("能耗趋势点数");
		lbls_1.setFont(new Font("微软雅黑", Font.PLAIN, 16));
		lbls_1.setBounds(44, 162, 106, 28);
		contentPane.add(lbls_1);
		
		max_trend_count_et = new JTextField();
		max_trend_count_et.setText("15");
		max_trend_count_et.setFont(new Font("宋体", Font.PLAIN, 16));
		max_trend_count_et.setColumns(10);
		max_trend_count_et.setBounds(150, 167, 328, 21);
		contentPane.add(max_trend_count_et);
		
		gasTrendChartPanel = new JPanel();
		gasTrendChartPanel.setBackground(Color.BLACK);
		gasTrendChartPanel.setBounds(504, 377, 1000, 320);
		contentPane.add(gasTrendChartPanel);
		gasTrendChartPanel.setLayout(new GridLayout(1, 1, 0, 0));
		
		// Parsed here and again at each start; "15" replaces the default of 10. Non-numeric text
		// throws NumberFormatException while the frame is being built.
		max_trend_count = Integer.parseInt(max_trend_count_et.getText().toString());
		
		/*窗口尺寸发生改变则执行*/
	    addComponentListener(new ComponentAdapter() {
	        // Resizing does not scale the charts. Both chart panels are pinned back to fixed
	        // bounds, with the power panel one pixel lower than where it was first placed.
	        public void componentResized(ComponentEvent e) {
	        	winWidth=getWidth();	
	        	winHeight=getHeight();
	        	powerTrendChartPanel.setBounds(504,30+1, 1000, 320);      	
	        	gasTrendChartPanel.setBounds(504,30+347, 1000, 320);
	          }
	        });
	}
	
	/**
	 * Any earlier timer and task are cancelled first so only one polling thread runs. The first
	 * read comes after 1000 ms and then every interval seconds: "10" gives a period of 10000 ms.
	 * Timer.schedule rejects a period of zero or less with IllegalArgumentException.
	 */
	public static void doTimer() {
		if(read_plc_timer!=null)	read_plc_timer.cancel();
		read_plc_timer = new Timer();
		
		if(read_plc_timer_task!=null)	read_plc_timer_task.cancel();
		read_plc_timer_task=new TimerTask() {
			
			@Override
			public void run() {
				try {
					testReadPlcIntData();
					log_show_count++;
					// With a maximum of 10, the tenth successful read clears the log and restarts
					// the count. A read that throws skips the increment, so failures are not
					// counted.
					if(log_show_count==log_show_count_max) {
						log_show_count=0;
						log_text_area.setText("");
					}
				} catch (Exception e) {
					// 单次读取失败只结束本次，定时器继续
					e.printStackTrace();
				}
			}
		};
		
		
		// The interval text is parsed here, after the new Timer already exists, so non-numeric
		// input throws NumberFormatException out of doTimer.
		read_plc_timer.schedule(read_plc_timer_task, 1000, Integer.parseInt(monitor_interval_et.getText().toString())*1000);
	}
	
	/**
	 * The connector uses port 102, rack 0, slot 1 and a 10000 ms timeout. The host is whatever the
	 * PLC address field holds at the moment of the call.
	 */
	public static S7Connector initConnect() {
		
		String ipAddress = plc_ip_address_et.getText().toString();
		int port = 102;
		int rack = 0;
		int slot = 1;
		int timeout = 10000;
	
		S7Connector s7connector = S7ConnectorFactory
				.buildTCPConnector()
				.withHost(ipAddress)
				.withPort( port )
				.withRack( rack )
				.withSlot( slot )
				.withTimeout( timeout )
				.build();			
		S7SerializerFactory.buildSerializer(s7connector);
		
		return s7connector;
	}
	
	/*
	 *定时读取PLC能耗数据，地址请从TIA博途软件中获取
	 */

	public static void testReadPlcIntData() {

        // Each read takes a DB number, a byte count and a start byte. ByteBuffer is big-endian by
        // default, so the four bytes decode as a big-endian IEEE 754 float. The reads below use
        // offsets 200–232 and 400–420 in steps of four.
        byte[] Total_KWH_Bytes=s7Connector.read(DaveArea.DB, 15501, 4, 412);
        float Total_KWH=ByteBuffer.wrap(Total_KWH_Bytes).getFloat();
        // Of all the values read, only Total_KWH and CurPowerkVA reach the trend lists. The rest
        // are only printed.
        System.out.println("Total_KWH:"+Total_KWH);
        
        byte[] Process_Total_KWH_Bytes=s7Connector.read(DaveArea.DB, 15501, 4, 420);
        float Process_Total_KWH=ByteBuffer.wrap(Process_Total_KWH_Bytes).getFloat();
        System.out.println("Process_Total_KWH:"+Process_Total_KWH);  

        byte[] Cur_Voltage_L1_Bytes=s7Connector.read(DaveArea.DB, 15501, 4, 200);
        float Cur_Voltage_L1=ByteBuffer.wrap(Cur_Voltage_L1_Bytes).getFloat();
        System.out.println("Cur_Voltage_L1:"+Cur_Voltage_L1);  
        
        byte[] Cur_Voltage_L2_Bytes=s7Connector.read(DaveArea.DB, 15501, 4, 204);
        float Cur_Voltage_L2=ByteBuffer.wrap(Cur_Voltage_L2_Bytes).getFloat();
        System.out.println("Cur_Voltage_L2:"+Cur_Voltage_L2);  
        
        byte[] Cur_Voltage_L3_Bytes=s7Connector.read(DaveArea.DB, 15501, 4, 208);
        float Cur_Voltage_L3=ByteBuffer.wrap(Cur_Voltage_L3_Bytes).getFloat();
        System.out.println("Cur_Voltage_L3:"+Cur_Voltage_L3);     
        
        byte[] Cur_Line_Voltage_L1_L2_Bytes=s7Connector.read(DaveArea.DB, 15501, 4, 212);
        float Cur_Line_Voltage_L1_L2=ByteBuffer.wrap(Cur_Line_Voltage_L1_L2_Bytes).getFloat();
        System.out.println("Cur_Line_Voltage_L1_L2:"+Cur_Line_Voltage_L1_L2);
        
        byte[] Cur_Line_Voltage_L2_L3_Bytes=s7Connector.read(DaveArea.DB, 15501, 4, 216);
        float Cur_Line_Voltage_L2_L3=ByteBuffer.wrap(Cur_Line_Voltage_L2_L3_Bytes).getFloat();
        System.out.println("Cur_Line_Voltage_L2_L3:"+Cur_Line_Voltage_L2_L3);
        
        byte[] Cur_Line_Voltage_L1_L3_Bytes=s7Connector.read(DaveArea.DB, 15501, 4, 220);
        float Cur_Line_Voltage_L1_L3=ByteBuffer.wrap(Cur_Line_Voltage_L1_L3_Bytes).getFloat();
        System.out.println("Cur_Line_Voltage_L1_L3:"+Cur_Line_Voltage_L1_L3);
        
        byte[] Cur_Circuit_L1_Bytes=s7Connector.read(DaveArea.DB, 15501, 4, 224);
        float Cur_Circuit_L1=ByteBuffer.wrap(Cur_Circuit_L1_Bytes).getFloat();
        System.out.println("Cur_Circuit_L1:"+Cur_Circuit_L1);
        
        byte[] Cur_Circuit_L2_Bytes=s7Connector.read(DaveArea.DB, 15501, 4, 228);
        float Cur_Circuit_L2=ByteBuffer.wrap(Cur_Circuit_L2_Bytes).getFloat();
        System.out.println("Cur_Circuit_L2:"+Cur_Circuit_L2);
        
        byte[] Cur_Circuit_L3_Bytes=s7Connector.read(DaveArea.DB, 15501, 4, 232);
        float Cur_Circuit_L3=ByteBuffer.wrap(Cur_Circuit_L3_Bytes).getFloat();
        System.out.println("Cur_Circuit_L3:"+Cur_Circuit_L3);        
        
        byte[] CurPowerkVA_Bytes=s7Connector.read(DaveArea.DB, 15501, 4, 400);
        float CurPowerkVA=ByteBuffer.wrap(CurPowerkVA_Bytes).getFloat();
        System.out.println("CurPowerkVA:"+CurPowerkVA);   
        
        byte[] CurPowerkW_Bytes=s7Connector.read(DaveArea.DB, 15501, 4, 404);
        float CurPowerkW=ByteBuffer.wrap(CurPowerkW_Bytes).getFloat();
        System.out.println("CurPowerkW:"+CurPowerkW);  
        
        byte[] CurPowerkvar_Bytes=s7Connector.read(DaveArea.DB, 15501, 4, 408);
        float CurPowerkvar=ByteBuffer.wrap(CurPowerkvar_Bytes).getFloat();
        System.out.println("CurPowerkvar:"+CurPowerkvar);  
                        
        byte[] iPressure2_Bytes=s7Connector.read(DaveArea.DB, 20030, 2, 4);
        // BigInteger reads the two bytes as a big-endian signed two's-complement number, so
        // results range from -32768 to 32767. For example, bytes 0xFF 0xFE give -2.
        int iPressure2=new BigInteger(iPressure2_Bytes).intValue();
        System.out.println("iPressure2:"+iPressure2);
        
        byte[] iFlowRate_Bytes=s7Connector.read(DaveArea.DB, 20030, 2, 2);
        int iFlowRate=new BigInteger(iFlowRate_Bytes).intValue();
        System.out.println("iFlowRate:"+iFlowRate);
        
        byte[] iConsumptioV0_Bytes=s7Connector.read(DaveArea.DB, 20030, 2, 6);
        int iConsumptioV0=new BigInteger(iConsumptioV0_Bytes).intValue();
        System.out.println("iConsumptioV0:"+iConsumptioV0);
           
        System.out.println("");
        
        // If any read above throws, the task returns before this point, so no log line or trend
        // point is added for that cycle.
        log_text_area.append(DataFunctions.getCurrentTime()+":读取能耗数据\n");
        
        trend_time.add(DataFunctions.getCurrentTime());
        Total_KWH_Array.add(Total_KWH);
        CurPowerkVA_Array.add(CurPowerkVA);
        
        // Drops the oldest entries, so the lists stay at max_trend_count entries, which is read
        // again at each start.
        while(trend_time.size()> max_trend_count) {
        	// Lowering the cap between runs makes one pass remove several entries. For example,
        	// with 15 stored and a new cap of 5, the add makes 16 and the loop removes 11.
        	trend_time.remove(0);  
        	Total_KWH_Array.remove(0);               
        	CurPowerkVA_Array.remove(0);               
        }

        // 图表在Swing事件线程上重建
        EventQueue.invokeLater(() -> drawPowerTrendChart());

	}
   
    /**
     * The old ChartPanel is removed before the new one is added, so the single-cell GridLayout
     * always holds exactly one chart that fills the panel. Validate and repaint make the swap
     * visible.
     */
    private static void drawPowerTrendChart() {
        if(powerTrendChart!=null)powerTrendChartPanel.remove(powerTrendChart);
        powerTrendChart = new ChartPanel(createChart());
        powerTrendChart.validate();
        powerTrendChart.repaint();
        powerTrendChartPanel.add(powerTrendChart);
        powerTrendChartPanel.validate();
        powerTrendChartPanel.repaint();
    }
    
    
    /**
     * The chart has two datasets sharing the time categories. Dataset 0 is drawn as bars by the
     * renderer ChartFactory created and is scaled on range axis 0. Dataset 1 is drawn as lines and
     * shapes on range axis 1.
     */
    private static JFreeChart createChart() {
        JFreeChart chart = ChartFactory.createStackedBarChart(
        		"实时功耗曲线 Energy Consumption", // 图片名称
                "Time", // X轴名称
                "Value", // Y轴名称
                null, // 数据集
                PlotOrientation.VERTICAL, // 图片方向
                true, // 是否显示图例
                true, // 是否生成提示
                false // 是否生成URL链接
        );


        CategoryPlot plot = chart.getCategoryPlot();
        NumberAxis axis0 = new NumberAxis("Total_KWH");
        plot.setRangeAxis(0, axis0);
        plot.setDataset(0, createBarDataset());
        plot.mapDatasetToRangeAxis(0, 0);

        final LineAndShapeRenderer lineandshaperenderer = new LineAndShapeRenderer();    
        
        // 这个plot的序列标识为1
        plot.setRenderer(1, lineandshaperenderer);
        NumberAxis axis1 = new NumberAxis("CurPowerkVA");
        plot.setRangeAxis(1, axis1);
        plot.setDataset(1, createLineDataset());
        plot.mapDatasetToRangeAxis(1, 1);
        // FORWARD draws dataset 0 first, so the CurPowerkVA line is painted on top of the
        // Total_KWH bars.
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);

        CategoryAxis axis = plot.getDomainAxis();
        axis.setCategoryLabelPositions(CategoryLabelPositions.UP_45); //横轴上的Lable 45度倾斜


        // 获得 x轴 对象
        CategoryAxis domainAxis = plot.getDomainAxis();
        domainAxis.setLabelFont(new Font("黑体", Font.BOLD, 14));         // x轴 // 标题
        domainAxis.setTickLabelFont(new Font("宋体", Font.BOLD, 12));  // 轴数值
        
        // 获得 Y轴 对象
        ValueAxis rangeAxis = plot.getRangeAxis();
        rangeAxis.setLabelFont(new Font("黑体", Font.BOLD, 15));
        chart.getLegend().setItemFont(new Font("黑体", Font.BOLD, 15));
        chart.getTitle().setFont(new Font("宋体", Font.BOLD, 20));// 设置标题字体
        rangeAxis.setAutoRange(true);       

        // 设置背景色
        chart.setBackgroundPaint(Color.WHITE);
        return chart;
    }


    /**
     * Each category key is the timestamp string from index 10 onward; a timestamp shorter than 10
     * characters throws StringIndexOutOfBoundsException. Two reads with the same key overwrite one
     * another, so they show as a single bar.
     */
    private static DefaultCategoryDataset createBarDataset() {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        String legend = "Total_KWH";
        for(int i=0; i<trend_time.size(); i++) {
        	 dataset.setValue(Total_KWH_Array.get(i), legend, trend_time.get(i).toString().substring(10, trend_time.get(i).toString().length()));      	
        }
        
        return dataset;
    }


    /**
     * This builds the same category keys as createBarDataset, so each line point lines up with the
     * bar from the same read.
     */
    private static DefaultCategoryDataset createLineDataset() {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        String legend = "CurPowerkVA";      
        for(int i=0; i<trend_time.size(); i++) {
       	 dataset.setValue(CurPowerkVA_Array.get(i), legend, trend_time.get(i).toString().substring(10, trend_time.get(i).toString().length()));     	
       }
        
        return dataset;
       
        
    }		
		
	
}
