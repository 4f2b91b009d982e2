/*
 * Desktop MES workstation client. main loads config/config.properties, builds the hidden main
 * window and the hidden quality-check window, opens the SQLite connection, shows the login window
 * and starts a one-second Modbus polling timer, in that order. Logging in by name/password, or by
 * scanned badge, calls the MES HTTP API on port 8980. checkUserAuthority then checks station
 * rights; on level 1 or 2 it starts the TCP link with SYNR, starts the heartbeat and blink timers,
 * and shows the main window with panel A reset and the web work-record tab. Almost all state lives
 * in public static fields shared by listeners, timers and static methods. Scanning sends AQDW, the
 * quality window and OK/NG buttons send MQDW through DataUtil, and every outgoing message is also
 * stored in bw_record.
 */
package com.lorvetro.ui;

import com.alibaba.fastjson2.JSONObject;
import com.github.xingshuangs.iot.protocol.modbus.service.ModbusTcp;
import com.lorvetro.component.MesWebView;
import com.lorvetro.netty.NettyClient;
import com.brirovik.util.Base64Utils;
import com.brirovik.util.DateLocalUtils;
import com.brirovik.util.HttpUtils;
import com.brirovik.util.JdbcUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Only one instance is made, in main, and stored in mesClientFrame. The static methods reach the
 * UI through the static component fields its constructor fills, so the constructor must run before
 * any of them touch those fields.
 */
public class MesClient extends JFrame{
    private static String Drivde = "org.sqlite.JDBC";
    /**
     * Set from the "auth" value of the station-authority response: 0 refuses login, 1 and 2 open
     * the work screen, and any other value does nothing.
     */
    public static int mes_auth=0;//0:无权限
    /**
     * Filled from mes.gw and sent in every message as "GW" plus this value padded to 6. getDjsm
     * reads tool life only when it equals "OP170B".
     */
    public static String mes_gw="";
    /**
     * Fixed text shown after mes_gw in the titles of the main and login windows.
     */
    public static String mes_gw_des="总成反面CNC";
    public static String mes_server_ip="";
    /**
     * Read from mes.tcp_port; a missing or non-numeric value makes parseInt throw, which aborts
     * the startup runnable in main.
     */
    public static int mes_tcp_port=3000;
    /**
     * Heartbeat period in seconds, multiplied by 1000 for the timer: 10 gives one AXTW every 10000
     * ms. A value of 0 makes Timer.schedule throw IllegalArgumentException.
     */
    public static int mes_heart_beat_cycle=10;
    /**
     * Blink period of the heartbeat icon in seconds; at 1 the icon alternates grey and green each
     * second, a full cycle every 2 s.
     */
    public static int mes_heart_icon_cycle=1;//心跳灯闪烁周期

    /**
     * Sent as lineSn in the authority URL and the work-record page URL.
     */
    public static String mes_line_sn = "";
    /**
     * Compared exactly with the text entered for the "允许工作" menu item; an empty or cancelled input
     * is rejected before the comparison.
     */
    public static String mes_work_password = "";//允许工作密码
    /**
     * Created only when null, in initTcpConnection. logoff shuts its event loop group down and
     * sets it back to null, so the next successful login creates a new client and sends a fresh
     * SYNR.
     */
    public static NettyClient nettyClient;
    /**
     * Read by both heartbeat timers and by setTcpStatus; initTcpConnection and logoff set it to
     * false.
     */
    public static boolean tcp_connect_flag=false;//TCP连接状态标志，true：表示已连接,false为断开状态
    /**
     * While true, scanBarcode refuses to send AQDW and the blink timer does not resend SYNR;
     * initTcpConnection, the blink timer's reconnect and logoff are where this file writes it.
     */
    public static boolean connect_request_flag=false;//true：表示已发起connection请求，false，表示未发起请求
    //feature标志位
    public static boolean AQDW_flg=false;
    public static boolean MKSW_flg=false;
    public static boolean MBDW_flg=false;
    public static boolean MJBW_flg=false;
    public static boolean MQDW_flg=false;
    public static boolean MCSW_flg=false;

    /**
     * Taken from the login response and passed as __sid in the authority URL and in the
     * work-record page URL.
     */
    public static String sessionid="";
    /**
     * Initial main window size, applied by setBounds at the screen's top-left corner in the
     * constructor.
     */
    int winWidth=1024;
    int winHeight=768;
    int taskBarHeight=50;
    public static JPanel contentPane;
    public static MesClient mesClientFrame;
    public static JTabbedPane tabbedPane;
    public static JScrollPane indexScrollPaneA;
    public static JScrollPane searchScrollPane;
    public static JPanel  indexPanelB;
    /**
     * Created on the first successful authority check only; later logins keep the first page,
     * whose URL carries the first session id.
     */
    public static MesWebView jfxPanel=null;
    /**
     * Must be true, together with work_status == 1, for the OK/NG buttons to send MQDW. The "允许工作"
     * item sets it, and resetScanA clears it.
     */
    public static Boolean check_quality_result=false;
    /**
     * 0 means standby and 1 means working, as used by the polling timer, scanBarcode and the menu
     * handlers; resetScanA sets 0 and the local branch of "允许工作" sets 1.
     */
    public static Integer work_status=0;
    /**
     * Built once by initTcPanel and shown only from the "质量检查" item while work_status is 1.
     */
    public static JFrame tcframe;
    /**
     * "" after resetScanA, then "OK" or "NG" from the quality window's buttons; the OK/NG buttons
     * map it to the result code they send.
     */
    public static String qualityRet="";
    public static String modbus_ip="192.168.88.99";//设备Modbus地址
    /**
     * Built at class initialisation with the default address, then rebuilt by readProperty with
     * the configured one.
     */
    public static ModbusTcp modbusTcp = new ModbusTcp(1, modbus_ip);
    public static Integer tjFlag=0;
    public static Integer tjStatus=0;
    public static Integer smStatus=0;
    public static Integer yxtime=0;
    public static String tjResult="OK";
    public static String tjFlagText2="设备运行中";
    public static String tjFlagText3="设备运行结束，提交结果中";
    public static String tjFlagText4="结果已上传MES,请扫下一件";
    /**
     * Status bar text set when "允许工作" takes the local branch.
     */
    public static String tjFlagText5="已扫码，等待设备运行";
    public static String tjFlagTextErr="结果上传MES失败,请重试";
    public static String tcTitle="提示";
    /**
     * resetScanA sets 1. The "允许工作" item sends MKSW while it is 1 and otherwise switches to
     * working locally.
     */
    public static Integer upResult=1;
    public static String productCheckRet="";
    public static Integer yxstart=0;
    public static Integer yxpause=0;

    /**
     * getPlcParam cancels the previous timer before scheduling a new one, so calling it again does
     * not stack pollers.
     */
    public static Timer cjTimer;

    /**
     * Launch the application.
     */
    public static void main(String[] args) {
        // Startup runs on the Swing event thread, and its order matters: config first, then the
        // frame, which reads mes_gw for its title, then the windows, the database and the poller.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    //初始化配置信息
                    readProperty();
                    mesClientFrame = new MesClient();
                    // The main window stays hidden until checkUserAuthority accepts the user.
                    mesClientFrame.setVisible(false);//默认不显示
                    initTcPanel();
                    // The returned connection is ignored; if opening fails, JdbcUtils.insertData
                    // later returns false and messages are sent without being stored.
                    JdbcUtils.getConn();
                    initLoginPanel();
                    // Polling starts before anyone logs in, so the Modbus device is polled while
                    // the login window is showing.
                    getPlcParam();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static  void getPlcParam() {
        if (cjTimer != null) {
            cjTimer.cancel();
        }
        cjTimer = new Timer();
        // Timer.schedule is fixed-delay: the first run comes after 1000 ms, and each later run
        // 1000 ms after the previous one actually ran. Runs happen on the Timer's own thread.
        cjTimer.schedule(new TimerTask() {
            public void run() {
                // In working state it calls ModbusUitl.getParamData. In standby it reads the value
                // from ModbusUitl.getEnable and writes 1 with changeEnable when that value is 0.
                if(work_status==1){
                    //工作状态
                    ModbusUitl.getParamData(modbusTcp);
                }else{
                    //待命状态，使能为0时置1
                    int qdstatus=ModbusUitl.getEnable(modbusTcp);
                    if(qdstatus==0){
                        ModbusUitl.changeEnable(modbusTcp,1);
                    }
                }
            }
        }, 1000, 1000);//每秒钟刷新一次
    }

    /**
     *  读取配置文件
     */
    private static void readProperty() throws IOException {
        String enconding="UTF-8";
        // Looked up on the classpath through the system class loader; if the resource is absent,
        // this returns null and the reader constructor below throws NullPointerException, which
        // main prints.
        InputStream is=ClassLoader.getSystemResourceAsStream("config/config.properties");
        Properties pro= new Properties();
        // Reading through a UTF-8 reader keeps Chinese values intact; Properties.load on a raw
        // stream would decode as ISO-8859-1.
        BufferedReader br=new BufferedReader(new InputStreamReader(is,enconding));//加上编码支持中文
        pro.load(br);
        // getProperty returns null for a missing key; a null mes_gw still pads to six spaces in
        // messages through DataUtil.rightPad.
        mes_gw=pro.getProperty("mes.gw");
        mes_server_ip=pro.getProperty("mes.server_ip");
        // Both integer keys are mandatory: a null or non-numeric value throws
        // NumberFormatException here.
        mes_tcp_port= Integer.parseInt(pro.getProperty("mes.tcp_port"));
        mes_heart_beat_cycle= Integer.parseInt(pro.getProperty("mes.heart_beat_cycle"));
        mes_line_sn=pro.getProperty("mes.line_sn");
        mes_work_password=pro.getProperty("mes.work_password");
        // Falls back to the class default when mes.modbus_ip is absent.
        modbus_ip=pro.getProperty("mes.modbus_ip",modbus_ip);
        // Rebuilt because the static instance was created with the default address before the
        // configuration was read.
        modbusTcp = new ModbusTcp(1, modbus_ip);
        System.out.println(mes_gw+";"+mes_gw_des+";"+mes_server_ip+";"+mes_tcp_port+";"+mes_heart_beat_cycle);
    }

    /**
     *  初始化tcp连接，发送SYNR消息
     */
    private static void initTcpConnection() {
        try {
            // Only the first call after startup or logoff connects; repeated authority checks
            // reuse the existing client.
            if(nettyClient ==null){
                nettyClient = new NettyClient();
                // Marks the link as not yet up but requested, which blocks scanning and
                // blink-timer reconnects until the flags change.
                tcp_connect_flag=false;//未连接
                connect_request_flag=true;//已发送连接请求
                String start="aaaabbbbbABW";
                String msgType="SYNR";
                String gw="GW"+DataUtil.rightPad(mes_gw,6);
                String da="DA"+DateLocalUtils.getCurrentDate();
                String zt="ZT"+ DateLocalUtils.getCurrentTimeHMS();
                // SYNR has no SN, user or body fields: prefix, type, "GW" plus 6, then date and
                // time. For mes_gw "OP10" the station field is "GWOP10  ".
                String synr_str=start+msgType+gw+da+zt;
                String gy="";
                String sn="";
                //入库
                JdbcUtils.insertData(gw,gy,synr_str,msgType,sn);
                nettyClient.run(synr_str);
            }


        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Blink state: when true, the next tick shows the grey dot; when false, it shows the green
     * one.
     */
    public static boolean iconREDFlag=true;
    /**
     * Created in the constructor; both heartbeat timers write its icon and text, so the frame must
     * exist before startHeartBeatTimer runs.
     */
    public static JButton heart_beat_menu;
    /**
     * Starts two timers, a message sender and an icon blinker with reconnect, and cancels any
     * earlier pair first so repeated logins do not duplicate them.
     */
    private static void startHeartBeatTimer(){
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
        }
        heartBeatTimer = new Timer();
        // First run after 100 ms, then every mes_heart_beat_cycle * 1000 ms with fixed delay.
        heartBeatTimer.schedule(new TimerTask() {
            public void run() {
                //发送心跳消息
                String start="aaaabbbbbABW";
                String msgType="AXTW";
                String gw="GW"+DataUtil.rightPad(mes_gw,6);
                String da="DA"+DateLocalUtils.getCurrentDate();
                String zt="ZT"+ DateLocalUtils.getCurrentTimeHMS();
                // Built fresh on each tick so DA and ZT carry the time of this beat.
                String axtw_str=start+msgType+gw+da+zt;
                // Sends and stores only while a client exists and the link is flagged up;
                // otherwise the tick does nothing.
                if(nettyClient!=null &&tcp_connect_flag) {
                    String gy="";
                    String sn="";
                    //入库
                    JdbcUtils.insertData(gw,gy,axtw_str,msgType,sn);
                    // Writes straight to the channel from the timer thread, without DataUtil's
                    // active-channel check or any wait for completion.
                    nettyClient.future.channel().writeAndFlush(axtw_str);
                    heart_beat_menu.setText(DateLocalUtils.getCurrentTime());
                }
            }
        }, 100, mes_heart_beat_cycle*1000);

        //重置心跳灯定时器
        if (heartBeatIconTimer != null) {
            heartBeatIconTimer.cancel();
        }
        heartBeatIconTimer = new Timer();
        // The blink timer also drives reconnection, so its period (mes_heart_icon_cycle seconds)
        // sets how often a dropped link is noticed.
        heartBeatIconTimer.schedule(new TimerTask() {
            public void run() {
                // While connected, each tick flips between grey and green and refreshes the time
                // text.
                if(tcp_connect_flag){
                    if(iconREDFlag){
                        heart_beat_menu.setIcon(new ImageIcon(MesClient.class.getResource("/bg/grey_dot.png")));
                        iconREDFlag=false;
                    }else{
                        heart_beat_menu.setIcon(new ImageIcon(MesClient.class.getResource("/bg/green_dot.png")));
                        iconREDFlag=true;
                    }
                    heart_beat_menu.setText(DateLocalUtils.getCurrentTime());
                    heart_beat_menu.repaint();
                }else{
                    heart_beat_menu.setIcon(new ImageIcon(MesClient.class.getResource("/bg/grey_dot.png")));
                    heart_beat_menu.setText(DateLocalUtils.getCurrentTime());
                    heart_beat_menu.repaint();
                    // A SYNR is resent only when a client exists and no request is pending.
                    // Setting connect_request_flag first means later ticks skip resending until
                    // that flag is false again.
                    if(nettyClient !=null &&!tcp_connect_flag){
                        System.out.println("TCP已断开");
                        if(!connect_request_flag) {
                            connect_request_flag=true;
                            //发送连接消息
                            String start = "aaaabbbbbABW";
                            String msgType = "SYNR";
                            String gw = "GW" + DataUtil.rightPad(mes_gw, 6);
                            String da = "DA" + DateLocalUtils.getCurrentDate();
                            String zt = "ZT" + DateLocalUtils.getCurrentTimeHMS();
                            String synr_str = start + msgType + gw + da + zt;
                            String gy="";
                            String sn="";
                            //入库
                            JdbcUtils.insertData(gw,gy,synr_str,msgType,sn);
                            nettyClient.run(synr_str);
                        }

                    }

                }
            }
        }, 100, mes_heart_icon_cycle*1000);
    }

    public static JButton status_menu;
    public static JButton user_menu;
    public static Timer heartBeatTimer;
    public static Timer heartBeatIconTimer;
    JTable resistanceTable;
    JScrollPane resistanceTableScroll;




    /**
     * Create the frame.
     */
    public MesClient() {
        // The window icon comes from /bg/logo.png on the classpath; TrayUtils-style code that
        // reads getIconImage would see this image.
        setIconImage(Toolkit.getDefaultToolkit().getImage(MesClient.class.getResource("/bg/logo.png")));
        // The title is fixed at construction, so mes_gw must already be loaded; readProperty runs
        // before this in main.
        setTitle("MES系统客户端："+mes_gw+"- "+mes_gw_des);
        // Closing the main window ends the program, as does closing the login window.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setBounds(0, 0,winWidth, winHeight);
        JMenuBar menuBar = new JMenuBar();
        menuBar.setFont(new Font("Microsoft YaHei UI", Font.PLAIN, 26));
        setJMenuBar(menuBar);
        //用户
        JMenu fileMenu = new JMenu("用户");
        fileMenu.setIcon(new ImageIcon(MesClient.class.getResource("/bg/user.png")));
        fileMenu.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        menuBar.add(fileMenu);
        JMenuItem exitMenuItem = new JMenuItem("退出");
        exitMenuItem.setIcon(new ImageIcon(MesClient.class.getResource("/bg/logoff.png")));
        exitMenuItem.setFont(new Font("微软雅黑", Font.PLAIN, 22));
        fileMenu.add(exitMenuItem);
        // The menu actions use mousePressed listeners, so they fire on the mouse press itself and
        // not on keyboard activation of the item; the super calls go to MouseAdapter's empty
        // methods.
        exitMenuItem.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mouseClicked(e);
                logoff();
            }
        });
        //设置
        JMenu settingMenu = new JMenu("设置");
        settingMenu.setIcon(new ImageIcon(MesClient.class.getResource("/bg/menu_setting.png")));
        settingMenu.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        menuBar.add(settingMenu);
        JMenuItem resetTcpMenu = new JMenuItem("重连MES");
        resetTcpMenu.setIcon(new ImageIcon(MesClient.class.getResource("/bg/reset_logo.png")));
        resetTcpMenu.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        resetTcpMenu.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mouseClicked(e);
                // Closing the channel is the only reconnect step here. Before the first successful
                // authority check nettyClient is null and this throws NullPointerException inside
                // the listener.
                nettyClient.future.channel().close();
            }
        });
        settingMenu.add(resetTcpMenu);
        //手动提交
        JMenuItem resetTcpMenu_11 = new JMenuItem("手动提交");
        resetTcpMenu_11.setIcon(new ImageIcon(MesClient.class.getResource("/bg/reset_logo.png")));
        resetTcpMenu_11.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        resetTcpMenu_11.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mouseClicked(e);
                // In working state this enables OK and NG without the quality window, leaving
                // qualityRet as it is; with qualityRet "" the OK button sends "OK" and the NG
                // button sends "NG".
                if(work_status==1){
                    finish_ok_bt.setEnabled(true);
                    finish_ng_bt.setEnabled(true);
                }
            }
        });
        settingMenu.add(resetTcpMenu_11);

        //刷新工件
        JMenuItem resetTcpMenu_1 = new JMenuItem("刷新工件");
        resetTcpMenu_1.setIcon(new ImageIcon(MesClient.class.getResource("/bg/reset_logo.png")));
        resetTcpMenu_1.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        resetTcpMenu_1.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mouseClicked(e);
                // resetScanA clears panel A, returns to standby and writes Modbus enable 1.
                resetScanA();
            }
        });
        settingMenu.add(resetTcpMenu_1);

        //允许工作
        JMenuItem resetTcpMenu_111 = new JMenuItem("允许工作");
        resetTcpMenu_111.setIcon(new ImageIcon(MesClient.class.getResource("/bg/reset_logo.png")));
        resetTcpMenu_111.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        resetTcpMenu_111.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mouseClicked(e);
                // Checks run in order: already working, no scanned code, then the password; each
                // failure shows a dialog and stops.
                if(work_status==1){
                    JOptionPane.showMessageDialog(mesClientFrame, "工件可以正常工作", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                if(product_sn.getText().isEmpty()){
                    JOptionPane.showMessageDialog(mesClientFrame, "请先扫码", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                // showInputDialog returns null on cancel, which the check below treats as a wrong
                // password.
                String password = JOptionPane.showInputDialog(null,"请输入密码");
                if(password==null ||password.equalsIgnoreCase("")||!password.equals(mes_work_password)){
                    JOptionPane.showMessageDialog(mesClientFrame, "密码输入错误", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }

                // With upResult 1 it marks the quality check passed and sends MKSW with the
                // 36-wide barcode and 20-wide user; it does not itself change work_status here.
                if(upResult==1) {
                    check_quality_result=true;
                    String barcode36=getBarcode(product_sn.getText());
                    getUser();
                    DataUtil.startWork(nettyClient, barcode36, user20);
                }else{
                    check_quality_result=true;
                    work_status=1;
                    tjFlag=1;
                    tjStatus=0;
                    status_menu.setText(tjFlagText5);
                    ModbusUitl.changeEnable(modbusTcp,0);
                }
            }
        });
        settingMenu.add(resetTcpMenu_111);


        //质量检查
        JMenuItem resetTcpMenu_1_1 = new JMenuItem("质量检查");

        resetTcpMenu_1_1.setIcon(new ImageIcon(MesClient.class.getResource("/bg/bar_sampling.png")));
        resetTcpMenu_1_1.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        resetTcpMenu_1_1.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mouseClicked(e);
                // Outside working state the quality window cannot be opened.
                if(work_status==1){
                    tcframe.setVisible(true);
                }else{
                    JOptionPane.showMessageDialog(mesClientFrame, "未开始工作，不能检查质量", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
        settingMenu.add(resetTcpMenu_1_1);

        // Unlike the other menu items, this one is kept in an instance field.
        rescanMenu1 = new JMenuItem("重新扫码-A面");
        rescanMenu1.setIcon(new ImageIcon(MesClient.class.getResource("/bg/scan_barcode.png")));
        rescanMenu1.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        rescanMenu1.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mouseClicked(e);
                // Tab 0 is the work panel, added first below.
                tabbedPane.setSelectedIndex(0);
                resetScanA();
            }
        });
        settingMenu.add(rescanMenu1);

        JMenuItem rescanMenu2 = new JMenuItem("重新扫码-B面");
        rescanMenu2.setIcon(new ImageIcon(MesClient.class.getResource("/bg/scan_barcode.png")));
        rescanMenu2.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        rescanMenu2.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mouseClicked(e);
                // Tab 1 holds the web work-record page; resetScanB only changes the status text.
                tabbedPane.setSelectedIndex(1);
                resetScanB();
            }
        });
        settingMenu.add(rescanMenu2);

        //顶部状态栏
        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);
        contentPane.setLayout(new BorderLayout(0, 0));

        JToolBar toolBar = new JToolBar();
        contentPane.add(toolBar, BorderLayout.NORTH);

        //连接状态
        JLabel equipment_statu_label = new JLabel("状态：");
        equipment_statu_label.setHorizontalAlignment(SwingConstants.CENTER);
        equipment_statu_label.setForeground(Color.BLACK);
        equipment_statu_label.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        equipment_statu_label.setBackground(Color.LIGHT_GRAY);
        toolBar.add(equipment_statu_label);

        // The initial text is replaced straight away by the branch below.
        status_menu = new JButton("设备未连接MES服务器");
        System.out.println("tcp_connect_flag="+tcp_connect_flag);
        // In main's order the frame is built before any login, so this flag is still false here
        // and the else branch runs.
        if(tcp_connect_flag) {
            status_menu.setText("已连接MES服务器");
            status_menu.setForeground(Color.GREEN);
        }else {
            status_menu.setText("未连接MES服务器");
            status_menu.setForeground(Color.DARK_GRAY);
        }
        status_menu.addActionListener(new ActionListener() {    //添加事件
            @Override
            public void actionPerformed(ActionEvent e) {
            }
        });
        // This later call overrides the colour chosen in the branch above, so the text is green in
        // both cases.
        status_menu.setForeground(Color.GREEN);
        status_menu.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        status_menu.setBackground(Color.BLACK);
        toolBar.add(status_menu);

        JLabel space_1 = new JLabel("    ");
        toolBar.add(space_1);

        //心跳
        JLabel heart_beat_status_label = new JLabel("心跳：");
        heart_beat_status_label.setHorizontalAlignment(SwingConstants.CENTER);
        heart_beat_status_label.setForeground(Color.BLACK);
        heart_beat_status_label.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        heart_beat_status_label.setBackground(Color.LIGHT_GRAY);
        toolBar.add(heart_beat_status_label);

        // The text is a placeholder timestamp; the first tick of either heartbeat timer replaces
        // it with the current time.
        heart_beat_menu = new JButton("2023-08-17 23:20:10");
        heart_beat_menu.setIcon(new ImageIcon(MesClient.class.getResource("/bg/green_dot.png")));
        heart_beat_menu.setForeground(Color.GREEN);
        heart_beat_menu.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        heart_beat_menu.setBackground(Color.BLACK);
        toolBar.add(heart_beat_menu);

        JLabel space_2 = new JLabel("    ");
        toolBar.add(space_2);


        //登录用户
        JLabel user_status_label = new JLabel("登录用户：");
        user_status_label.setHorizontalAlignment(SwingConstants.CENTER);
        user_status_label.setForeground(Color.BLACK);
        user_status_label.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        user_status_label.setBackground(Color.LIGHT_GRAY);
        toolBar.add(user_status_label);

        // checkUserAuthority replaces this text with the user id, and getUser pads whatever text
        // is here into the US field of every message.
        user_menu = new JButton("DemoUser");
        user_menu.setForeground(Color.GREEN);
        user_menu.setFont(new Font("微软雅黑", Font.PLAIN, 22));
        user_menu.setBackground(Color.BLACK);
        toolBar.add(user_menu);

        JLabel space_3 = new JLabel("    ");
        toolBar.add(space_3);

        JLabel space_4 = new JLabel("    ");
        toolBar.add(space_4);



        //显示面板
        tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        tabbedPane.setMinimumSize(new Dimension(400, 50));
        tabbedPane.setFont(new Font("宋体", Font.BOLD, 22));

        contentPane.add(tabbedPane);

        //创建工作面板，A侧

        JPanel indexPanelA=new JPanel();
        indexScrollPaneA = new JScrollPane(indexPanelA);

        // Null layout: every component below is placed by absolute setBounds coordinates inside
        // the 1024x768 window.
        indexPanelA.setLayout(null);//panel A
        product_sn = new JTextField();
        product_sn.setHorizontalAlignment(SwingConstants.CENTER);
        // Not editable by hand; scanBarcode fills it with the trimmed, unpadded code, and
        // resetScanA clears it.
        product_sn.setEditable(false);
        product_sn.setFont(new Font("微软雅黑", Font.PLAIN, 28));
        product_sn.setBounds(81, 70, 602, 70);
        indexPanelA.add(product_sn);
        product_sn.setColumns(10);

        f_scan_data_bt_1 = new JButton("扫码");
        // Setting scan_type to 1 before the call is what makes scanBarcode clear and fill
        // product_sn.
        f_scan_data_bt_1.addActionListener(new ActionListener() {    //添加事件
            @Override
            public void actionPerformed(ActionEvent e) {
                scan_type=1;
                scanBarcode();
            }
        });
        f_scan_data_bt_1.setIcon(new ImageIcon(MesClient.class.getResource("/bg/scan_barcode.png")));
        f_scan_data_bt_1.setFont(new Font("微软雅黑", Font.PLAIN, 32));
        f_scan_data_bt_1.setBounds(693, 70, 198, 70);
        indexPanelA.add(f_scan_data_bt_1);


        r_barcode_label_1 = new JLabel("");
        r_barcode_label_1.setFont(new Font("微软雅黑", Font.PLAIN, 26));
        r_barcode_label_1.setBounds(712, 291, 36, 44);
        indexPanelA.add(r_barcode_label_1);

        // Stays disabled until the quality window's OK button or the "手动提交" item enables it;
        // resetScanA disables it again.
        finish_ok_bt = new JButton("OK");
        finish_ok_bt.setEnabled(false);
        finish_ok_bt.addActionListener(new ActionListener() {    //添加事件
            @Override
            public void actionPerformed(ActionEvent e) {
                // Without working state and a passed check the click does nothing, not even a
                // dialog.
                if(work_status==1 && check_quality_result){
                    String barcode36=getBarcode(product_sn.getText());
                    getUser();
                    // Result code mapping: qualityRet "OK" (from the quality window) sends "OC",
                    // and anything else sends "OK".
                    String qret="OK";
                    if(qualityRet.equals("OK")){
                        qret="OC";
                    }
                    // Only param1 to param5 go into the P1 to P5 fields; param6 to param8 are not
                    // sent.
                    Boolean ret=DataUtil.sendQuality(nettyClient,barcode36,qret,user20,param1.getText(),param2.getText(),param3.getText(),param4.getText(),param5.getText());
                    // On success nothing else happens here: the panel keeps its state until a
                    // reset.
                    if(!ret) {
                        JOptionPane.showMessageDialog(mesClientFrame, "提交失败，请重试", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                }

            }
        });
        finish_ok_bt.setIcon(new ImageIcon(MesClient.class.getResource("/bg/ok_bg.png")));
        finish_ok_bt.setFont(new Font("微软雅黑", Font.PLAIN, 32));
        finish_ok_bt.setBounds(201, 450, 240, 80);
        finish_ok_bt.setEnabled(false);
        indexPanelA.add(finish_ok_bt);

        finish_ng_bt = new JButton("NG");
        finish_ng_bt.setEnabled(false);
        finish_ng_bt.addActionListener(new ActionListener() {    //添加事件
            @Override
            public void actionPerformed(ActionEvent e) {
                if(work_status==1 && check_quality_result){
                    String barcode36=getBarcode(product_sn.getText());
                    getUser();
                    // Mapping: qualityRet "OK" sends "NO", "NG" sends "NC", and "" (manual submit)
                    // sends "NG".
                    String qret="NG";
                    if(qualityRet.equals("OK")){
                        qret="NO";
                    }
                    if(qualityRet.equals("NG")) {
                        qret = "NC";
                    }
                    Boolean ret=DataUtil.sendQuality(nettyClient,barcode36,qret,user20,param1.getText(),param2.getText(),param3.getText(),param4.getText(),param5.getText());
                    if(!ret) {
                        JOptionPane.showMessageDialog(mesClientFrame, "提交失败，请重试", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
                        return;
                    }
                }
            }
        });
        finish_ng_bt.setIcon(new ImageIcon(MesClient.class.getResource("/bg/ng_bg.png")));
        finish_ng_bt.setFont(new Font("微软雅黑", Font.PLAIN, 32));
        finish_ng_bt.setBounds(521, 450, 240, 80);
        finish_ng_bt.setEnabled(false);
        indexPanelA.add(finish_ng_bt);

        JLabel lblNewLabel = new JLabel("刀杆");
        lblNewLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNewLabel.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        lblNewLabel.setBounds(139, 187, 120, 40);
        indexPanelA.add(lblNewLabel);

        // The knife fields are fixed, disabled position labels 1 to 8 next to each tool-life
        // field.
        knife1 = new JTextField();
        knife1.setText("1");
        knife1.setEnabled(false);
        knife1.setHorizontalAlignment(SwingConstants.CENTER);
        knife1.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        knife1.setBounds(264, 186, 60, 40);
        indexPanelA.add(knife1);
        knife1.setColumns(10);

        // The param fields hold tool-life values: resetScanA clears and disables all eight, and
        // getDjsm fills the first six from Modbus.
        param1 = new JTextField();
        param1.setHorizontalAlignment(SwingConstants.CENTER);
        param1.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        param1.setColumns(10);
        param1.setBounds(334, 186, 100, 40);
        indexPanelA.add(param1);


        JLabel lblNewLabel_1 = new JLabel("合金铣刀");
        lblNewLabel_1.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNewLabel_1.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        lblNewLabel_1.setBounds(139, 245, 120, 40);
        indexPanelA.add(lblNewLabel_1);

        JLabel lblNewLabel_1_1 = new JLabel("合金钻头");
        lblNewLabel_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNewLabel_1_1.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        lblNewLabel_1_1.setBounds(139, 306, 120, 40);
        indexPanelA.add(lblNewLabel_1_1);

        knife3 = new JTextField();
        knife3.setText("3");
        knife3.setEnabled(false);
        knife3.setHorizontalAlignment(SwingConstants.CENTER);
        knife3.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        knife3.setColumns(10);
        knife3.setBounds(264, 245, 60, 40);
        indexPanelA.add(knife3);

        knife5 = new JTextField();
        knife5.setText("5");
        knife5.setEnabled(false);
        knife5.setHorizontalAlignment(SwingConstants.CENTER);
        knife5.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        knife5.setColumns(10);
        knife5.setBounds(264, 306, 60, 40);
        indexPanelA.add(knife5);

        param3 = new JTextField();
        param3.setHorizontalAlignment(SwingConstants.CENTER);
        param3.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        param3.setColumns(10);
        param3.setBounds(334, 245, 100, 40);
        indexPanelA.add(param3);

        param5 = new JTextField();
        param5.setHorizontalAlignment(SwingConstants.CENTER);
        param5.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        param5.setColumns(10);
        param5.setBounds(334, 306, 100, 40);
        indexPanelA.add(param5);

        JLabel lblNewLabel_2 = new JLabel("合金铣刀");
        lblNewLabel_2.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNewLabel_2.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        lblNewLabel_2.setBounds(478, 186, 120, 40);
        indexPanelA.add(lblNewLabel_2);

        knife2 = new JTextField();
        knife2.setText("2");
        knife2.setEnabled(false);
        knife2.setHorizontalAlignment(SwingConstants.CENTER);
        knife2.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        knife2.setColumns(10);
        knife2.setBounds(602, 186, 60, 40);
        indexPanelA.add(knife2);

        param2 = new JTextField();
        param2.setHorizontalAlignment(SwingConstants.CENTER);
        param2.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        param2.setColumns(10);
        param2.setBounds(672, 186, 100, 40);
        indexPanelA.add(param2);


        JLabel lblNewLabel_2_1 = new JLabel("倒角刀");
        lblNewLabel_2_1.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNewLabel_2_1.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        lblNewLabel_2_1.setBounds(478, 245, 120, 40);
        indexPanelA.add(lblNewLabel_2_1);

        knife4 = new JTextField();
        knife4.setText("4");
        knife4.setEnabled(false);
        knife4.setHorizontalAlignment(SwingConstants.CENTER);
        knife4.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        knife4.setColumns(10);
        knife4.setBounds(602, 245, 60, 40);
        indexPanelA.add(knife4);

        param4 = new JTextField();
        param4.setHorizontalAlignment(SwingConstants.CENTER);
        param4.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        param4.setColumns(10);
        param4.setBounds(672, 245, 100, 40);
        indexPanelA.add(param4);


        JLabel lblNewLabel_2_1_1 = new JLabel("合金钻头");
        lblNewLabel_2_1_1.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNewLabel_2_1_1.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        lblNewLabel_2_1_1.setBounds(478, 306, 120, 40);
        indexPanelA.add(lblNewLabel_2_1_1);

        knife6 = new JTextField();
        knife6.setText("6");
        knife6.setEnabled(false);
        knife6.setHorizontalAlignment(SwingConstants.CENTER);
        knife6.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        knife6.setColumns(10);
        knife6.setBounds(602, 306, 60, 40);
        indexPanelA.add(knife6);

        param6 = new JTextField();
        param6.setHorizontalAlignment(SwingConstants.CENTER);
        param6.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        param6.setColumns(10);
        param6.setBounds(672, 306, 100, 40);
        indexPanelA.add(param6);


        JLabel lblNewLabel_3 = new JLabel("合金铣刀");
        lblNewLabel_3.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNewLabel_3.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        lblNewLabel_3.setBounds(139, 367, 120, 40);
        indexPanelA.add(lblNewLabel_3);

        knife7 = new JTextField();
        knife7.setText("7");
        knife7.setEnabled(false);
        knife7.setHorizontalAlignment(SwingConstants.CENTER);
        knife7.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        knife7.setColumns(10);
        knife7.setBounds(264, 367, 60, 40);
        indexPanelA.add(knife7);

        param7 = new JTextField();
        param7.setHorizontalAlignment(SwingConstants.CENTER);
        param7.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        param7.setColumns(10);
        param7.setBounds(334, 367, 100, 40);
        indexPanelA.add(param7);

        JLabel lblNewLabel_4 = new JLabel("合金插刀");
        lblNewLabel_4.setHorizontalAlignment(SwingConstants.RIGHT);
        lblNewLabel_4.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        lblNewLabel_4.setBounds(478, 367, 120, 40);
        indexPanelA.add(lblNewLabel_4);

        knife8 = new JTextField();
        knife8.setText("8");
        knife8.setEnabled(false);
        knife8.setHorizontalAlignment(SwingConstants.CENTER);
        knife8.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        knife8.setColumns(10);
        knife8.setBounds(602, 367, 60, 40);
        indexPanelA.add(knife8);

        param8 = new JTextField();
        param8.setHorizontalAlignment(SwingConstants.CENTER);
        param8.setFont(new Font("微软雅黑", Font.PLAIN, 20));
        param8.setColumns(10);
        param8.setBounds(672, 367, 100, 40);
        indexPanelA.add(param8);


        //TAB菜单
        tabbedPane.addTab("工作面板",new ImageIcon(MesClient.class.getResource("/bg/a_side.png")), indexScrollPaneA, null);
        tabbedPane.setEnabledAt(0, true);

        //记录查询

        searchScrollPane = new JScrollPane((Component) null);
        indexPanelB=new JPanel();


        searchScrollPane = new JScrollPane(indexPanelB);

        // Null layout, so the web view added later needs the explicit setSize it gets in
        // checkUserAuthority.
        indexPanelB.setLayout(null);

        // Index 1, which rescanMenu2 selects.
        tabbedPane.addTab("工作记录",new ImageIcon(MesClient.class.getResource("/bg/menu_data_preprocess.png")), searchScrollPane, null);


    }

    /**
     *  根据tcp连接状态设置连接状态菜单上的文字
     */
    public static void setTcpStatus(){
        // Both branches set the grey dot; only the status text differs, and the blink timer takes
        // over the icon on its next tick.
        if(tcp_connect_flag) {
            status_menu.setText("已连接MES服务器");
            heart_beat_menu.setIcon(new ImageIcon(MesClient.class.getResource("/bg/grey_dot.png")));
            heart_beat_menu.repaint();
        }else{
            status_menu.setText("未连接MES服务器");
            heart_beat_menu.setIcon(new ImageIcon(MesClient.class.getResource("/bg/grey_dot.png")));
            heart_beat_menu.repaint();
        }

    }

    static boolean welcomeWinFlag = true;
    /**
     * Static labels are created at class initialisation and reused by initLoginPanel.
     */
    static JLabel userNameLabel = new JLabel("<html><body>用户名:</body></html>",SwingConstants.LEFT);
    static JLabel userPasswordLabel = new JLabel("<html><body>密码:</body></html>",SwingConstants.LEFT);
    public static JTextField userNameTxt;
    public static JPasswordField userPasswordTxt;
    static JButton loginButton = new JButton("用户密码登录");
    static JButton scanLoginButton = new JButton("扫  码  登  录");
    public static String USER_NAME = "";
    public static String USER_PWD = "";
    static String WORK_CENTER = "";
    static String ACCOUNT_TYPE = "";
    public static int LOGIN_ACCOUNT_TYPE = 1;

    public static String barcode="";//工件码
    public static String gj_type="";
    public static int weld_max_num=60;//焊接上限值
    /**
     * Both are filled by getUser from user_menu's text, padded to 36 and 20; the messages use
     * user20.
     */
    public static String user36="";
    public static String user20="";
    private JMenuItem rescanMenu1;
    public static String gw_type="";
    /**
     * Only value 1 has a case in scanBarcode; with 0 the scan prompt title stays empty and
     * product_sn is not filled.
     */
    public static int scan_type=0;//0：默认，1：扫工件码
    public static JButton finish_ok_bt;
    public static JButton finish_ng_bt;
    public static JTextField product_sn;

    public static JButton f_scan_data_bt_1;
    public static boolean f_barcode_flag_1 =false;
    /**
     * Holds the 36-wide padded code of the last scan.
     */
    public static String f_barcode_1="";
    public static JLabel r_barcode_label_1;
    public static boolean r_barcode_flag_1 =false;
    public static String r_barcode_1="";

    public static boolean f_barcode_flag_2 =false;
    public static String f_barcode_2="";
    public static boolean r_barcode_flag_2 =false;
    public static String r_barcode_2="";
    public static JTextField knife1;
    public static JTextField param1;
    public static JTextField knife3;
    public static JTextField knife5;
    public static JTextField param3;
    public static JTextField param5;
    public static JTextField knife7;
    public static JTextField param7;
    public static JTextField knife2;
    public static JTextField param2;
    public static JTextField knife4;
    public static JTextField param4;
    public static JTextField knife6;
    public static JTextField param6;
    public static JTextField knife8;
    public static JTextField param8;



    /**
     *  创建登录界面的面板 默认先展示
     *
     */
    public static void initLoginPanel(){
        // Closing the login window ends the program, as the main window does.
        welcomeWin = new JFrame("MES系统客户端："+mes_gw+"- "+mes_gw_des);
        ImageIcon bg = new ImageIcon(MesClient.class.getResource("/background.png"));
        welcomeWin.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JLabel imgLabel = new JLabel(bg);
        // Adding the image label to the layered pane at Integer.MIN_VALUE draws it behind the
        // content pane, which is made non-opaque further down so the image shows through.
        welcomeWin.getLayeredPane().add(imgLabel, new Integer(Integer.MIN_VALUE));
        imgLabel.setBounds(0, 0, bg.getIconWidth(), bg.getIconHeight());
        Container contentPane = welcomeWin.getContentPane();
        // Null layout; the panel and its fields use absolute coordinates.
        contentPane.setLayout(null);

        JPanel welcomePanel = new JPanel();
        welcomePanel.setLayout(null);
        welcomePanel.setBounds(30, 330, 890, 300);
        welcomePanel.setOpaque(false);
        contentPane.add(welcomePanel);
        userNameLabel.setBounds(300, 100, 120, 40);
        userNameLabel.setFont(new Font("Dialog", Font.BOLD, 16));
        userPasswordLabel.setBounds(300, 150, 120, 40);
        userPasswordLabel.setFont(new Font("Dialog", Font.BOLD, 16));
        userNameTxt = new JTextField(20);
        userNameTxt.setText("system");
        userNameTxt.setBounds(400, 105, 150, 30);
        userPasswordTxt = new JPasswordField(20);
        userPasswordTxt.setBounds(400, 155, 150, 30);
        userPasswordTxt.setText("CHANGE_ME");
        loginButton.setFont(new Font("Dialog", Font.BOLD, 16));
        loginButton.setBounds(300, 200, 255, 40);
        loginButton.setIcon(new ImageIcon(MesClient.class.getResource("/bg/user.png")));
        // The scan-login button is added but hidden, so only name/password login is offered in
        // this window.
        scanLoginButton.setVisible(false);
        scanLoginButton.setFont(new Font("Dialog", Font.BOLD, 16));
        scanLoginButton.setBounds(300, 250, 255, 40);
        scanLoginButton.setIcon(new ImageIcon(MesClient.class.getResource("/bg/scan_barcode.png")));
        welcomePanel.add(userNameLabel);
        welcomePanel.add(userPasswordLabel);
        welcomePanel.add(userNameTxt);
        welcomePanel.add(userPasswordTxt);
        welcomePanel.add(loginButton);
        welcomePanel.add(scanLoginButton);
        // Listeners are added each time this method runs; main calls it once.
        loginButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                login();
            }
        });

        scanLoginButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                scanLogin();
            }
        });
        ((JPanel)contentPane).setOpaque(false);
        welcomeWin.setResizable(false);
        welcomeWin.setIconImage(Toolkit.getDefaultToolkit().getImage(MesClient.class.getResource("/bg/logo.png")));
        Dimension d=Toolkit.getDefaultToolkit().getScreenSize();

        int width = 902;
        int height = 678;
        // Horizontally centred, vertically a quarter of the slack above centre: on 1920x1080, x =
        // (1920-902)/2 = 509 and y = 402/2 - 402/4 = 201 - 100 = 101.
        welcomeWin.setBounds((d.width-width)/2,(d.height-height)/2-(d.height-height)/4,width,height);
        welcomeWin.setVisible(true);

    }

    /**
     * Builds the quality-check window once; its buttons record the verdict in qualityRet and set
     * which of the panel A submit buttons are enabled.
     */
    public static void initTcPanel(){
        tcframe = new JFrame("质量检查");
        Container contentPane = tcframe.getContentPane();
        contentPane.setLayout(null);

        JPanel welcomePanel = new JPanel();
        welcomePanel.setLayout(null);
        welcomePanel.setBounds(30, 30, 890, 300);
        welcomePanel.setOpaque(false);
        contentPane.add(welcomePanel);
        JButton button = new JButton("OK");
        button.setSize(200,80);
        button.setBounds(100,50,250,80);
        button.setIcon(new ImageIcon(MesClient.class.getResource("/bg/ok_bg.png")));
        button.setFont(new Font("微软雅黑", Font.PLAIN, 32));
        // OK records "OK" and enables both submit buttons, so the operator can still submit NG,
        // which then sends "NO".
        button.addActionListener(new ActionListener()
        {    //添加事件
            public void actionPerformed(ActionEvent e)
            {
                tcframe.setVisible(false);
                qualityRet="OK";

                finish_ok_bt.setEnabled(true);
                finish_ng_bt.setEnabled(true);
            }
        });


        JButton button2 = new JButton("NG");
        button2.setSize(200,80);
        button2.setBounds(100,150,250,80);
        button2.setIcon(new ImageIcon(MesClient.class.getResource("/bg/ng_bg.png")));
        button2.setFont(new Font("微软雅黑", Font.PLAIN, 32));
        // NG records "NG" and enables only the NG button, which then sends "NC".
        button2.addActionListener(new ActionListener()
        {    //添加事件
            public void actionPerformed(ActionEvent e)
            {
                tcframe.setVisible(false);
                qualityRet="NG";
                finish_ok_bt.setEnabled(false);
                finish_ng_bt.setEnabled(true);
            }
        });


        welcomePanel.add(button);
        welcomePanel.add(button2);
        ((JPanel)contentPane).setOpaque(false);
        tcframe.setResizable(false);
        Dimension d=Toolkit.getDefaultToolkit().getScreenSize();

        int width = 500;
        int height = 400;
        // Same placement rule as the login window: for 500x400 on 1920x1080, x = 710 and y = 340 -
        // 170 = 170.
        tcframe.setBounds((d.width-width)/2,(d.height-height)/2-(d.height-height)/4,width,height);
        // Hidden at startup; only the "质量检查" item shows it.
        tcframe.setVisible(false);
    }



    /**
     *  用户名和密码登录
     */
    public static void login(){
        String user_str = userNameTxt.getText().toString();
        // JPasswordField.getText is the deprecated accessor that returns the password as a String.
        String password_str = userPasswordTxt.getText().toString();
        if( user_str.equalsIgnoreCase("")|| password_str.equalsIgnoreCase("")){
            JOptionPane.showMessageDialog(mesClientFrame, "用户名或密码不能为空", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Both values pass through Base64Utils.getBase64 before being put into the query string.
        String username = Base64Utils.getBase64(user_str);
        String password = Base64Utils.getBase64(password_str);
        System.out.println("&username="+username);
        // Login is a GET to port 8980 with __ajax=json; __sid is left empty because the session id
        // comes back in the response.
        String url = "http://" + mes_server_ip + ":8980/js/a/login?__ajax=json&username=" + username + "&password=" + password + "&validCode=&__sid=";
        String loginResult = HttpUtils.sendRequest(url);
        // HttpUtils returns "false" for any network or non-2xx failure, so this case-insensitive
        // comparison catches those, and also a response body that is literally "false".
        if (loginResult.equalsIgnoreCase("false")) {
            JOptionPane.showMessageDialog(mesClientFrame, "登录异常,请检查网络或联系网络管理员", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // A body that is not JSON makes parseObject fail, and the exception propagates out of the
        // button listener.
        JSONObject retObj = JSONObject.parseObject(loginResult);
        if (retObj.get("result") == null || (!retObj.get("result").toString().equalsIgnoreCase("true"))) {
            JOptionPane.showMessageDialog(mesClientFrame, "登录失败,用户名或密码错误", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // A successful login alone does not open the work screen; checkUserAuthority decides that.
        checkUserAuthority(retObj);
    }


    /**
     *  扫码登录
     */
    public static void scanLogin(){
        String scanContent = JOptionPane.showInputDialog(null, "请扫码工牌二维码");
        System.out.println("scanContent="+scanContent);
        if( scanContent ==null||scanContent.equalsIgnoreCase("")){
            JOptionPane.showMessageDialog(mesClientFrame, "扫码内容错误", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The scanned text is put into the URL as the username as is, without the Base64 step used
        // for password login.
        String url = "http://" + mes_server_ip + ":8980/js/a/mes/mesLogin/login?__login=true&__ajax=json&username=" + scanContent;
        String loginResult = HttpUtils.sendRequest(url);
        System.out.println("loginResult="+loginResult);
        if (loginResult.equalsIgnoreCase("false")) {
            JOptionPane.showMessageDialog(mesClientFrame, "登录异常,请检查网络或联系网络管理员", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        JSONObject retObj = JSONObject.parseObject(loginResult);
        if (retObj.get("result") == null || (!retObj.get("result").toString().equalsIgnoreCase("true"))) {
            JOptionPane.showMessageDialog(mesClientFrame, "登录失败,用户名或密码错误", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        checkUserAuthority(retObj);
    }

    /**
     *  获取刀具寿命
     */
    public static void getDjsm(){
        // Tool life is read only on station OP170B; for other stations this method changes
        // nothing.
        if(mes_gw.equals("OP170B")) {
            List ss = ModbusUitl.getDataBatch(99, 4);
            System.out.println(ss);
            System.out.println(ss.size());
            if (ss.equals("")||ss == null || ss.size() <= 0) {
                JOptionPane.showMessageDialog(mesClientFrame, "获取刀具寿命失败", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // Values are taken from every second element, indexes 0, 2, 4, 6, 8 and 10, so the
            // list needs at least 11 entries or get throws IndexOutOfBoundsException.
            param1.setText(String.valueOf(ss.get(0)));
            param2.setText(String.valueOf(ss.get(2)));
            param3.setText(String.valueOf(ss.get(4)));
            param4.setText(String.valueOf(ss.get(6)));
            param5.setText(String.valueOf(ss.get(8)));
            param6.setText(String.valueOf(ss.get(10)));
        }


    }


    public static JFrame welcomeWin;


    /**
     *  退出登录
     */
    public static void logoff(){
        // Windows are swapped first, then the link and timers are torn down.
        welcomeWin.setVisible(true);
        mesClientFrame.setVisible(false);
        // Requires a client created by a prior successful authority check; with nettyClient null
        // this throws NullPointerException.
        nettyClient.group.shutdownGracefully();
        // Clearing the reference makes the next initTcpConnection create a new client and send
        // SYNR.
        nettyClient=null;
        // Only the heartbeat timers stop; the Modbus poller in cjTimer keeps running after logoff.
        if (heartBeatTimer != null) {
            heartBeatTimer.cancel();
        }
        if (heartBeatIconTimer != null) {
            heartBeatIconTimer.cancel();
        }
        // Both flags go back to their startup values, so the next login reconnects from scratch.
        tcp_connect_flag=false;
        connect_request_flag=false;

    }

    /**
     *  扫完工件码后，对工件码进行处理，条码不足36位，补空格到36位
     * @param barcodeTmp
     * @return
     */
    public static String getBarcode(String barcodeTmp){
        // Pads with spaces to exactly 36 when shorter: "AB12" becomes "AB12" plus 32 spaces. An
        // empty code returns "", and a code longer than 36 is returned unchanged.
        String barcodeRet=barcodeTmp;
        if(barcodeTmp.equalsIgnoreCase("")){
            return "";
        }
        if(barcodeTmp.length()<36){
           String space="";
           for(int i=0;i<36-barcodeTmp.length();i++){
               space+=" ";
           }
            barcodeRet=barcodeTmp+space;
        }
        System.out.println("barcodeRet="+barcodeRet);
        System.out.println("barcodeRet.len="+barcodeRet.length());
        return barcodeRet;
    }

    /**
     *  对当前登录用户进行处理，不足位数时补空格到36位和20位
     */
    public static void getUser(){
        // Pads the current user_menu text to 36 and to 20; text already that long or longer is
        // kept whole, so a 25-character id stays 25 in user20.
        user36 = user_menu.getText().toString();
        String space_tmp="";
        if(user36.length()<36){
            for (int i=0;i<36-user36.length();i++){
                space_tmp+=" ";
            }
        }
        user36+=space_tmp;

        user20 = user_menu.getText().toString();
        String space_tmp1="";
        if(user20.length()<20){
            for (int i=0;i<20-user20.length();i++){
                space_tmp1+=" ";
            }
        }
        user20+=space_tmp1;
    }


    /**
     *  扫描工件信息
     */
    public static void scanBarcode(){
       // No rescan is allowed in working state; the reset items return to standby first.
       if(work_status==1){
           JOptionPane.showMessageDialog(mesClientFrame, "工作中，勿扫码", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
           return;
       }

        String scanBarcodeTitle="";
        // With scan_type 1 the old code is cleared before the prompt, so a cancelled scan leaves
        // product_sn empty.
        switch (scan_type){
            case 1:
                product_sn.setText("");
                scanBarcodeTitle="请扫工件码";
                break;
        }
        // showInputDialog returns null on cancel; any other input is trimmed before the empty
        // check.
        String scanBarcode = JOptionPane.showInputDialog(null,scanBarcodeTitle);
        if(scanBarcode!=null){
            scanBarcode=scanBarcode.trim();
        }
        System.out.println("scanBarcode="+scanBarcode);
        if(scanBarcode==null ||scanBarcode.equalsIgnoreCase("")){
            JOptionPane.showMessageDialog(mesClientFrame, "请扫工件码", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        getUser();


        // The padded form goes into messages and f_barcode_1, while product_sn shows the unpadded
        // code.
        String barcode36=getBarcode(scanBarcode);

        String gw="";
        switch (scan_type){
            case 1:
                product_sn.setText(scanBarcode);
                f_barcode_1=barcode36;

                break;

        }
        mesClientFrame.repaint();

        if(!scanBarcode.isEmpty()){
            // The pending-request flag, not tcp_connect_flag, gates sending: while a SYNR is
            // outstanding the scan is refused as not connected.
            if(!connect_request_flag) {
                // DataUtil returns false when the channel is missing or inactive, or the write
                // fails or times out; the code stays displayed so the operator can retry.
                Boolean sendret=DataUtil.checkQuality(nettyClient,barcode36,user20);
                if(!sendret){
                    JOptionPane.showMessageDialog(mesClientFrame, "消息发送失败，请重试", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
            }else{
                JOptionPane.showMessageDialog(mesClientFrame, "设备未连接Mes服务器", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }else{
            JOptionPane.showMessageDialog(mesClientFrame, "请扫工件码", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

    }

    /**
     *  校验登录用户信息及相关权限
     * @param retObj
     */
    public static void checkUserAuthority(JSONObject retObj){
        // The user id from the login response becomes the user_menu text, and from there the US
        // field of every message.
        JSONObject userObj= JSONObject.parseObject(retObj.get("user").toString());
        String user_id=userObj.getString("id").toString();
        sessionid=retObj.get("sessionid").toString();

        //判断SESSIONID是否存在
        if(sessionid==null || sessionid.equalsIgnoreCase("")){
            JOptionPane.showMessageDialog(mesClientFrame, "登录失败,用户名或密码错误", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        //用户权限判断，判断SESSIONID有无登录相应工位权限
        String url_authority = "http://"+mes_server_ip+":8980/js/a/mes/mesLineProcess/userAuth?__ajax=json&type=0&__sid="+sessionid+"&oprno="+mes_gw+"&lineSn="+mes_line_sn;
        String authorityResult = HttpUtils.sendRequest(url_authority);
        System.out.println("authorityResult="+authorityResult);
        // Network or HTTP failure shows the network dialog; a response whose result is not "true"
        // falls through without any message.
        if (authorityResult.equalsIgnoreCase("false")) {
            JOptionPane.showMessageDialog(mesClientFrame, "登录异常,请检查网络或联系网络管理员", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        JSONObject authorityObj= JSONObject.parseObject(authorityResult);
        if (authorityObj.get("result")!=null && authorityObj.get("result").toString().equalsIgnoreCase("true")) {

            JSONObject authObjTmp = JSONObject.parseObject(authorityObj.get("data").toString());
            // "auth" is parsed as an integer; a non-numeric value throws NumberFormatException out
            // of the login handler.
            mes_auth=Integer.parseInt(authObjTmp.getString("auth").toString());
            if(mes_auth==0){
                JOptionPane.showMessageDialog(mesClientFrame, "您无权登录该工位", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
                return;
            }else if(mes_auth==1 || mes_auth==2){
                // The order matters: the connection and timers start before the frame is shown,
                // and initWarehouseData needs the constructor's components.
                initTcpConnection();
                startHeartBeatTimer();
                user_menu.setText(user_id);
                welcomeWin.setVisible(false);
                mesClientFrame.setVisible(true);
                // 初始化工作面板数据
                initWarehouseData();

                //初始化h5工作记录面板

                if(jfxPanel==null){
                    String url = "http://" + mes_server_ip + ":8980/js/a/mes/mesProductRecord/work?__sid=" + sessionid + "&oprno=" + mes_gw + "&lineSn=" + mes_line_sn;
                    jfxPanel = new MesWebView(url);
                    // The size must be set explicitly because the work-record panel has a null
                    // layout.
                    jfxPanel.setSize(990, 550);
                    indexPanelB.add(jfxPanel);
                }
            }
        }
    }

    /**
     *  初始化A面数据
     */
    public static void initWarehouseData(){
        resetScanA();
    }

    /**
     *  重置A面数据
     */
    public static void resetScanA(){
        // Returns panel A to standby. The components it touches are created in the constructor, so
        // it must not run before the frame exists.
        work_status=0;
        check_quality_result=false;
        qualityRet="";
        // Both submit buttons stay disabled until the quality window or "手动提交" enables them.
        finish_ok_bt.setEnabled(false);
        finish_ng_bt.setEnabled(false);
        product_sn.setText("");

        param1.setText("");
        param2.setText("");
        param3.setText("");
        param4.setText("");
        param5.setText("");
        param6.setText("");
        param7.setText("");
        param8.setText("");

        // Tool-life fields are cleared and disabled; getDjsm can still set their text while they
        // are disabled.
        param1.setEnabled(false);
        param2.setEnabled(false);
        param3.setEnabled(false);
        param4.setEnabled(false);
        param5.setEnabled(false);
        param6.setEnabled(false);
        param7.setEnabled(false);
        param8.setEnabled(false);

        f_scan_data_bt_1.setEnabled(true);
        status_menu.setText("请扫工件码");
        // Back to 1, so the next "允许工作" sends MKSW instead of entering working state locally.
        upResult=1;
        yxstart=0;
        yxpause=0;
        yxtime=0;
        tjFlag=0;
        smStatus=0;
        // Writes enable 1 at once instead of waiting for the poller's standby branch to do it.
        ModbusUitl.changeEnable(modbusTcp,1);


    }

    /**
     *  重置B面数据
     */
    public static void resetScanB(){
        // Only the status text changes; no state or Modbus value is reset for side B.
        status_menu.setText("重新扫码工位B面");

    }




}
