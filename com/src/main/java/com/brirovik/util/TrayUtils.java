/*
 * Puts a system tray icon for a JFrame, built from the frame's own icon image and title, with a
 * two-item popup menu. One show listener is shared by the "显示" item and the icon's double-click
 * action, and it restores the frame on the Swing event thread. The "退出" item ends the JVM. All
 * setup happens in the constructor, and nothing is kept in fields.
 */
package com.brirovik.util;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * 系统托盘图标：菜单"显示"恢复窗口，"退出"结束程序，双击图标恢复窗口。
 * 无托盘或无图形环境时什么也不做；构造过程中的任何异常只打印，不抛出。
 */
public class TrayUtils {

    /**
     * The frame's icon image and title are read once here, so both must be set on the frame before
     * this constructor runs.
     */
    public TrayUtils(JFrame frame) {
        try {
            // A headless JVM or a platform without tray support returns before any menu or icon is
            // built.
            if (GraphicsEnvironment.isHeadless() || !SystemTray.isSupported()) {
                return;
            }

            // The same listener object serves the menu item and the tray icon's action, so both
            // paths restore the frame identically.
            ActionListener showListener = new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    showFrame(frame);
                }
            };

            PopupMenu popupMenu = new PopupMenu();
            MenuItem showItem = new MenuItem("显示");
            showItem.addActionListener(showListener);
            MenuItem exitItem = new MenuItem("退出");
            // System.exit(0) ends the whole JVM at once, without closing the frame first.
            exitItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    System.exit(0);
                }
            });
            popupMenu.add(showItem);
            popupMenu.addSeparator();
            popupMenu.add(exitItem);

            // If the frame has no icon image, TrayIcon rejects the null image with
            // IllegalArgumentException, which the catch below prints.
            TrayIcon trayIcon = new TrayIcon(frame.getIconImage(), frame.getTitle(), popupMenu);
            // Auto-size scales the frame's icon image to whatever size the platform tray uses.
            trayIcon.setImageAutoSize(true);
            // TrayIcon 的 ActionListener 在双击图标时触发
            trayIcon.addActionListener(showListener);

            // Adding may throw, for example AWTException when the tray is not available; the catch
            // of Throwable prints it so the caller's construction continues.
            SystemTray.getSystemTray().add(trayIcon);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 恢复并前置窗口，在 Swing 事件线程中执行。
     */
    private static void showFrame(JFrame frame) {
        // Tray events arrive on the AWT event thread, and invokeLater queues the restore there so
        // frame changes follow Swing's single-thread rule.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                frame.setVisible(true);
                // NORMAL clears a minimized (iconified) state, and setVisible brings back a frame
                // that was hidden.
                frame.setExtendedState(Frame.NORMAL);
                frame.toFront();
            }
        });
    }
}
