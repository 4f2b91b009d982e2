/*
 * Shows a modal box with a large centered red message on black. The constructor makes it visible,
 * so it returns only after the dialog is closed.
 */
package com.lorvetro.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class MyDialog extends JDialog {
    public MyDialog(Frame owner, String title, String msg) {
        super(owner,title);
        init(msg);
    }

    private void init(String msg) {
        Container container = this.getContentPane();
        // With a null layout, the label appears only because setBounds places it. It spans the
        // full 800-pixel width so that centering works.
        container.setLayout(null);//自由定位组件
        container.setBackground(Color.BLACK);
        //设置窗口大小
        this.setSize(800,220);
        //设置窗口在屏幕中央
        this.setLocationRelativeTo(null);

        JLabel tslabel=new JLabel(msg);
        tslabel.setHorizontalAlignment(SwingConstants.CENTER);
        tslabel.setForeground(Color.RED);
        tslabel.setFont(new Font("微软雅黑", Font.PLAIN, 48));
        tslabel.setBounds(0,30,800,100);
        container.add(tslabel);

        this.setModal(true);
        this.setVisible(true);
    }
}
