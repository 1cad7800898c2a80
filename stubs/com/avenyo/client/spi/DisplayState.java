/*
 * Stand-in for the plug-in interface of the map client that loads the plug-in elements; that host
 * program is not available. Only the members that the project calls or overrides are here.
 */
package com.avenyo.client.spi;

import java.awt.Component;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public interface DisplayState {

	int getState();

	void registerComponent(Component c);

	void registerTreeNode(TreeNode node, DefaultTreeModel model);
}
