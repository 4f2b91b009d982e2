/*
 * Tree cell renderer for a data tree: it lets the default renderer set text and icons, then swaps
 * in one data icon for leaf nodes other than the root. The icon is loaded once into a static field
 * when the class is initialised.
 */
package com.brirovik.util;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * 数据项树渲染：数据项（叶子节点）显示数据图标，其余节点保持默认图标。
 * 根节点即使没有子节点也不算数据项。
 */
public class MyDataTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Loaded from the classpath once and shared by every renderer instance.
     */
    private static final Icon DATA_ICON = new ImageIcon(MyDataTreeCellRenderer.class.getResource("/bg/menu_data_preprocess.png"));

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        // The super call sets label text, colours and the default icon first; the override below
        // only replaces the icon.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Values that are not DefaultMutableTreeNode count as non-root, so such a leaf still gets
        // the data icon.
        boolean isRoot = value instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) value).isRoot();
        if (leaf && !isRoot) {
            setIcon(DATA_ICON);
        }
        return this;
    }

}
