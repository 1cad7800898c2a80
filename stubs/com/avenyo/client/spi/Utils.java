/*
 * Stand-in for the plug-in interface of the map client that loads the plug-in elements; that host
 * program is not available. Only the members that the project calls are here.
 */
package com.avenyo.client.spi;

import java.awt.Color;
import java.awt.Component;
import java.util.Map;

import javax.swing.Action;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Element;

public interface Utils {

	void registerComponent(String inputVariableName, Component view);

	void registerTreeNode(String name, TreeNode node, DefaultTreeModel model);

	Color getBorderColor();

	Color getElementColor();

	Color getStateColor(int state);

	int getIntValue(String inputVariableName, int def);

	String getValue(String inputVariableName, String def);

	Action createAction(String text, String eventname, Map<String, String> parameters);

	Action parseAction(Element element);
}
