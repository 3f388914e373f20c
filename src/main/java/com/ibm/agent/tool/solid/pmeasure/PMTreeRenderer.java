package com.ibm.agent.tool.solid.pmeasure;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws each tree cell with the icon its PMTreeNode carries, since the user object may be replaced
 * and no longer tells the kind of node.
 */
public class PMTreeRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		if (value instanceof PMTreeNode) {
			Icon icon = ((PMTreeNode) value).getIcon();
			if (icon != null) {
				setIcon(icon);
			}
		}
		return this;
	}
}
