package com.lorvetro.component;

import javax.swing.JRadioButton;

/**
 * 单选按钮
 */
public class MesRadio extends JRadioButton {
}
