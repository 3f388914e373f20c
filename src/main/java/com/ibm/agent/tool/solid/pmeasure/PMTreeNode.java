/*
 * Tree node that carries an icon next to its label, for a cell renderer to read through getIcon.
 */
package com.ibm.agent.tool.solid.pmeasure;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

public class PMTreeNode extends DefaultMutableTreeNode{
	private static final long serialVersionUID = -3523120414577607946L;

	ImageIcon icon = null;
	public PMTreeNode(String name, ImageIcon icon){
		super(name);
		this.icon = icon;
	}

	public Icon getIcon(){
		return this.icon;
	}
}
