/*
 * Shows the login window and, after a successful login, opens the main window for this station.
 * login checks the fields, sends the Base64-encoded name and password to the MES and needs result
 * true plus a session id; checkUserAuthority then asks for the user's rights at this station and
 * line. Only auth 1 or 2 hides this window, stores the session and user in MesClient, starts the
 * heartbeat and loads the work panel. Every failure shows a message dialog and leaves this window
 * open.
 */
package com.lorvetro.ui;

import com.alibaba.fastjson2.JSONObject;
import com.brirovik.util.Base64Utils;
import com.brirovik.util.HttpUtils;
import com.lorvetro.component.MesWebView;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.time.LocalDateTime;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * 登录窗口：用户名密码登录，校验工位权限后进入主界面
 */
public class LoginFarme extends JFrame {
    public JTextField userNameTxt;
    public JPasswordField userPasswordTxt;

    public LoginFarme() {
        super("MES系统客户端：" + MesClient.mes_gw + "- " + MesClient.mes_gw_des);
        ImageIcon bg = new ImageIcon(MesClient.class.getResource("/background.png"));
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        JLabel imgLabel = new JLabel(bg);
        // The background sits in the lowest layer, under the content pane, which is made
        // non-opaque below so the image shows through.
        getLayeredPane().add(imgLabel, Integer.valueOf(Integer.MIN_VALUE));
        imgLabel.setBounds(0, 0, bg.getIconWidth(), bg.getIconHeight());
        Container contentPane = getContentPane();
        // Null layouts throughout, so every widget is placed with absolute bounds.
        contentPane.setLayout(null);

        JPanel welcomePanel = new JPanel();
        welcomePanel.setLayout(null);
        welcomePanel.setBounds(30, 330, 890, 300);
        welcomePanel.setOpaque(false);
        contentPane.add(welcomePanel);
        JLabel userNameLabel = new JLabel("<html><body>用户名:</body></html>", SwingConstants.LEFT);
        userNameLabel.setBounds(300, 100, 120, 40);
        userNameLabel.setFont(new Font("Dialog", Font.BOLD, 16));
        JLabel userPasswordLabel = new JLabel("<html><body>密码:</body></html>", SwingConstants.LEFT);
        userPasswordLabel.setBounds(300, 150, 120, 40);
        userPasswordLabel.setFont(new Font("Dialog", Font.BOLD, 16));
        userNameTxt = new JTextField(20);
        userNameTxt.setBounds(400, 105, 150, 30);
        userPasswordTxt = new JPasswordField(20);
        userPasswordTxt.setBounds(400, 155, 150, 30);
        JButton loginButton = new JButton("用户密码登录");
        loginButton.setFont(new Font("Dialog", Font.BOLD, 16));
        loginButton.setBounds(300, 200, 255, 40);
        loginButton.setIcon(new ImageIcon(MesClient.class.getResource("/bg/user.png")));
        loginButton.addActionListener(e -> login());
        welcomePanel.add(userNameLabel);
        welcomePanel.add(userPasswordLabel);
        welcomePanel.add(userNameTxt);
        welcomePanel.add(userPasswordTxt);
        welcomePanel.add(loginButton);
        ((JPanel) contentPane).setOpaque(false);
        setResizable(false);
        setIconImage(Toolkit.getDefaultToolkit().getImage(MesClient.class.getResource("/bg/logo.png")));
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        int width = 902;
        int height = 678;
        // Centred horizontally and raised above centre: on a 1920×1080 screen x is (1920-902)/2 =
        // 509 and y is 201 - 100 = 101.
        setBounds((d.width - width) / 2, (d.height - height) / 2 - (d.height - height) / 4, width, height);
    }

    /**
     * 用户名和密码登录
     */
    public void login() {
        String user_str = userNameTxt.getText();
        // getPassword returns a char array, turned into a String for encoding.
        String password_str = new String(userPasswordTxt.getPassword());
        if (user_str.isEmpty() || password_str.isEmpty()) {
            JOptionPane.showMessageDialog(this, "用户名或密码不能为空", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The validCode and __sid parameters are sent empty.
        String url = "http://" + MesClient.mes_server_ip + ":8980/js/a/login?__ajax=json&username=" + Base64Utils.getBase64(user_str)
                + "&password=" + Base64Utils.getBase64(password_str) + "&validCode=&__sid=";
        String loginResult = HttpUtils.sendRequest(url);
        // NO_ANSWER is checked before parsing, so a missing reply gives the network message
        // instead of reaching the parser.
        if (loginResult.equalsIgnoreCase(HttpUtils.NO_ANSWER)) {
            JOptionPane.showMessageDialog(this, "登录异常,请检查网络或联系网络管理员", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        JSONObject retObj = JSONObject.parseObject(loginResult);
        // A result other than true and a missing or empty session id both count as wrong
        // credentials.
        if (retObj.get("result") == null || !retObj.get("result").toString().equalsIgnoreCase("true")
                || retObj.getString("sessionid") == null || retObj.getString("sessionid").isEmpty()) {
            JOptionPane.showMessageDialog(this, "登录失败,用户名或密码错误", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        checkUserAuthority(retObj);
    }

    /**
     * 校验登录用户的工位权限，有权限时进入主界面
     */
    public void checkUserAuthority(JSONObject retObj) {
        String sessionid = retObj.getString("sessionid");
        // The user id comes from the login reply and is later shown as the logged-in user.
        String user_id = retObj.getJSONObject("user").getString("id");
        String url_authority = "http://" + MesClient.mes_server_ip + ":8980/js/a/mes/mesLineProcess/userAuth?__ajax=json&type=0&__sid="
                + sessionid + "&oprno=" + MesClient.mes_gw + "&lineSn=" + MesClient.mes_line_sn;
        String authorityResult = HttpUtils.sendRequest(url_authority);
        JSONObject authorityObj = authorityResult.equalsIgnoreCase(HttpUtils.NO_ANSWER) ? null : JSONObject.parseObject(authorityResult);
        // A missing reply or a result other than true is reported as a network problem, not as
        // lacking rights.
        if (authorityObj == null || authorityObj.get("result") == null || !authorityObj.get("result").toString().equalsIgnoreCase("true")) {
            JOptionPane.showMessageDialog(this, "登录异常,请检查网络或联系网络管理员", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Stored even when the value is refused just below.
        MesClient.mes_auth = Integer.parseInt(authorityObj.getJSONObject("data").getString("auth"));
        if (MesClient.mes_auth != 1 && MesClient.mes_auth != 2) {
            JOptionPane.showMessageDialog(this, "您无权登录该工位", "提示窗口", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The session is kept only once the rights check passes; DataUtil's POSTs send it as
        // __sid.
        MesClient.sessionid = sessionid;
        MesClient.user_menu.setText(user_id);
        // Set before the heartbeat starts, because its ticks compare the current hour with this
        // one for the shift check.
        MesClient.userLoginHours = LocalDateTime.now().getHour();
        setVisible(false);
        MesClient.mesClientFrame.setVisible(true);
        MesClient.startHeartBeatTimer();
        // 初始化工作面板数据
        MesClient.initWarehouseData();

        //初始化h5工作记录面板、开班点检面板
        String query = "?__sid=" + sessionid + "&oprno=" + MesClient.mes_gw + "&lineSn=" + MesClient.mes_line_sn;
        // Created only while null, so the web views are built once per process, with the session
        // id of the first successful login.
        if (MesClient.jfxPanel == null) {
            MesClient.jfxPanel = new MesWebView("http://" + MesClient.mes_server_ip + ":8980/js/a/mes/mesProductRecord/work" + query);
            MesClient.jfxPanel.setSize(990, 550);
            MesClient.indexPanelB.add(MesClient.jfxPanel);
        }
        if (MesClient.jfxPanel2 == null) {
            MesClient.jfxPanel2 = new MesWebView("http://" + MesClient.mes_server_ip + ":8980/js/a/mes/mesSpotCheck/work" + query);
            MesClient.jfxPanel2.setSize(990, 550);
            MesClient.indexPanelC.add(MesClient.jfxPanel2);
        }
    }
}
