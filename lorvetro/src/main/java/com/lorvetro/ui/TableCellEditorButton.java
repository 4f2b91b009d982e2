/*
 * Makes the material table's action column editable as a scan button. A click stops editing,
 * copies the clicked row of MesClient.rowData into a BindMaterialResp and passes it to
 * MesClient.scanBatchSn.
 */
package com.lorvetro.ui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * 物料表“操作”列：点击扫码按钮，扫描该行物料的批次
 */
public class TableCellEditorButton extends AbstractCellEditor implements TableCellEditor {
    private final JButton button = new JButton("扫码");
    /**
     * Set by getTableCellEditorComponent before any click, so the listener reads the row being
     * edited.
     */
    private int row;

    public TableCellEditorButton() {
        button.setFont(new Font("微软雅黑", Font.PLAIN, 14));
        button.addActionListener(e -> {
            fireEditingStopped();
            // Column 3 is not copied. The casts throw ClassCastException if a cell holds another
            // type.
            Object[] data = MesClient.rowData[row];
            BindMaterialResp bindMaterialResp = new BindMaterialResp();
            bindMaterialResp.setMaterialTitle((String) data[0]);
            bindMaterialResp.setBatchSn((String) data[1]);
            bindMaterialResp.setLastTimes((Integer) data[2]);
            bindMaterialResp.setCraft((String) data[4]);
            bindMaterialResp.setMaterialId((String) data[5]);
            bindMaterialResp.setType((String) data[6]);
            MesClient.scanBatchSn(bindMaterialResp);
        });
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.row = row;
        return button;
    }

    @Override
    public Object getCellEditorValue() {
        return "";
    }
}
