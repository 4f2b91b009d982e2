package com.brirovik.util;

import java.awt.Component;
import java.net.URL;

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

    private static final Icon DATA_ICON = loadIcon("/bg/menu_data_preprocess.png");

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                  boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        boolean isRoot = value instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) value).isRoot();
        // 图片缺失时保留默认图标
        if (leaf && !isRoot && DATA_ICON != null) {
            setIcon(DATA_ICON);
        }
        return this;
    }

    private static Icon loadIcon(String path) {
        URL url = MyDataTreeCellRenderer.class.getResource(path);
        return url == null ? null : new ImageIcon(url);
    }
}
