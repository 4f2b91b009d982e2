/*
 * Tree cell renderer that picks an icon by node depth: level 1 company, level 2 department, level
 * 3 or deeper equipment. Other cases keep the default renderer's icon. The three icons are loaded
 * once into static fields at class initialisation and shared by all instances.
 */
package com.brirovik.util;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * 设备树渲染：按节点深度显示图标。
 * 第 1 层公司、第 2 层部门、第 3 层及以下设备；根节点保持默认图标。
 */
public class MyTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * All three icons are read from classpath resources under /bg when the class is first used,
     * not per cell.
     */
    private static final Icon COMPANY_ICON = new ImageIcon(MyTreeCellRenderer.class.getResource("/bg/company_setting_logo.png"));
    private static final Icon DEPARTMENT_ICON = new ImageIcon(MyTreeCellRenderer.class.getResource("/bg/department_setting_logo.png"));
    private static final Icon EQUIPMENT_ICON = new ImageIcon(MyTreeCellRenderer.class.getResource("/bg/equipment_setting_logo.png"));

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        // Running the default renderer first sets text, selection colours and its own icon, which
        // stays in place whenever no level icon is chosen below.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (value instanceof DefaultMutableTreeNode) {
            // getLevel counts edges from the root, so the root is 0, its children 1, and so on; a
            // node at depth 5 still gets the equipment icon.
            int level = ((DefaultMutableTreeNode) value).getLevel();
            Icon icon = null;
            if (level == 1) {
                icon = COMPANY_ICON;
            } else if (level == 2) {
                icon = DEPARTMENT_ICON;
            } else if (level >= 3) {
                icon = EQUIPMENT_ICON;
            }
            // Level 0 leaves icon null, so the root keeps whatever icon the default renderer
            // chose.
            if (icon != null) {
                setIcon(icon);
            }
        }
        // Returns this renderer itself, as DefaultTreeCellRenderer does, so its state is reused
        // for the next cell.
        return this;
    }

}
