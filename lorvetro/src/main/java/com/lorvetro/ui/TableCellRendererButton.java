/*
 * Draws every cell of the material table's action column as one shared scan button, whatever the
 * cell's value or selection.
 */
package com.lorvetro.ui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * 物料表“操作”列：显示扫码按钮
 */
public class TableCellRendererButton implements TableCellRenderer {
    private final JButton button = new JButton("扫码");

    public TableCellRendererButton() {
        // Uses the same font as the editor's button, so the cell looks the same while being
        // edited.
        button.setFont(new Font("微软雅黑", Font.PLAIN, 14));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        return button;
    }
}
