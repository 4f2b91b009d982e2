package com.lorvetro.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import stubs.MesData;
import stubs.MesServer;

/**
 * 测试辅助：启动MES替身和客户端，像操作员一样点按钮、回答弹窗（弹窗为模态，由测试线程回答，不会挂起）
 */
public class Ui {
    /** 弹窗出现时状态栏的文字 */
    static String statusAtDialog;

    /** MES替身（127.0.0.1:8980）与客户端主程序，数据库在工作目录 target/run */
    static MesServer start() throws Exception {
        // Deleting the database gives each test class an empty submit_record and client config.
        new File("mes_db.db").delete();
        MesServer server = new MesServer(MesData.load(null), 8980);
        server.start();
        LockUtil.LOCK_FILE = new File("mes_client.lock").getAbsolutePath();
        MesClient.main(new String[0]);
        // main may return before the windows exist; StationWorkTest reads rowData right after
        // start.
        await(() -> MesClient.welcomeWin != null && MesClient.welcomeWin.isShowing() && MesClient.rowData != null);
        return server;
    }

    static void login(String user, String password) {
        LoginFarme w = (LoginFarme) MesClient.welcomeWin;
        // invokeLater, because a refused login shows a modal message that only answer can close.
        SwingUtilities.invokeLater(() -> {
            w.userNameTxt.setText(user);
            w.userPasswordTxt.setText(password);
            w.login();
        });
    }

    static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }

    /** 等事件线程处理完已排队的操作 */
    static void flush() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** 回答下一个弹窗：填入input并确定，input为null时取消；返回弹窗的提示文字 */
    static String answer(String input) throws Exception {
        JOptionPane[] pane = new JOptionPane[1];
        // The pane found is stored in the array, so it can be used after the lambda returns.
        await(() -> (pane[0] = openPane()) != null);
        // The status text is read as soon as the dialog appears, before the client changes it
        // again after the answer.
        statusAtDialog = MesClient.status_menu.getText();
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            text[0] = text(pane[0].getMessage());
            if (input == null) {
                // Setting a value on a shown JOptionPane closes its dialog; CANCEL_OPTION closes
                // it like the cancel button.
                pane[0].setValue(JOptionPane.CANCEL_OPTION);
                return;
            }
            JTextField field = find(pane[0], JTextField.class);
            if (field != null) {
                field.setText(input);
            }
            // The OK button is bypassed, so nothing copies the field text into the pane.
            // showInputDialog returns inputValue, so it is set directly, as well as the visible
            // field.
            pane[0].setInputValue(input);
            pane[0].setValue(JOptionPane.OK_OPTION);
        });
        // The client's handling of the answer has run before the caller checks the UI.
        flush();
        return text[0];
    }

    static void await(BooleanSupplier condition) throws Exception {
        // 300 polls of 50 ms give about 15 s before the condition is checked a last time.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("界面未到达预期状态，状态栏：" + (MesClient.status_menu == null ? "" : MesClient.status_menu.getText()));
        }
    }

    private static JOptionPane openPane() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                JOptionPane pane = find((JDialog) w, JOptionPane.class);
                // UNINITIALIZED_VALUE marks a pane not yet answered, so a dialog that was just
                // answered but is still closing is skipped.
                if (pane != null && pane.getValue() == JOptionPane.UNINITIALIZED_VALUE) {
                    return pane;
                }
            }
        }
        return null;
    }

    /**
     * A message that is a component yields its first JLabel's text, or "" when it has none.
     */
    private static String text(Object message) {
        if (!(message instanceof Container)) {
            return String.valueOf(message);
        }
        JLabel label = find((Container) message, JLabel.class);
        return label == null ? "" : label.getText();
    }

    /**
     * Depth-first search that returns the first matching descendant in component order, or null.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T t = find((Container) child, type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
