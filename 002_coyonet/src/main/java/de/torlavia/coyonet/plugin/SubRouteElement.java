/*
 * Models a route from a source to a named destination port of a BaseElement. The source is a key
 * whose current value, read through utils, names a source port. Colour and source location are
 * looked up from that value on every call, so they follow changes without a rebuild, while
 * location and size are the element's own. createView builds a SubRouteView and registers it under
 * the key and the given states.
 */
package de.torlavia.coyonet.plugin;

import com.avenyo.client.spi.DisplayState;
import com.avenyo.client.spi.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

class SubRouteElement implements DisplayState {

    private final Utils utils;
    private final String sourceNumber;
    private final String destinationPort;
    private final BaseElement element;

    SubRouteElement(Utils utils, BaseElement element, String sourceNumber, String destinationPort) {
	this.utils = utils;
	this.sourceNumber = sourceNumber;
	this.destinationPort = destinationPort;
	this.element = element;
    }

    public String toString() {
	return this.destinationPort;
    }

    public Color getColor() {
	// An unset value is looked up as the empty string.
	return this.element.getSourcePortColorByNumber(utils.getValue(this.sourceNumber, ""));
    }

    public String getSourceNumber() {
	return this.sourceNumber;
    }

    public Point getLocation() {
	return element.getOrigin();
    }

    public Dimension getSize() {
	return element.getSize();
    }

    public Dimension getElementSize() {
	return this.element.getSize();
    }

    public JComponent createView(List<String> states) {
	JComponent view = new SubRouteView(this);
	this.utils.registerComponent(this.sourceNumber, view);
	for (String state : states) {
	    this.utils.registerComponent(state, view);
	}
	return view;
    }

    public int getState() {
	return utils.getIntValue(this.sourceNumber, 0);
    }

    public void registerComponent(Component c) {
	utils.registerComponent(this.sourceNumber, c);
    }

    public void registerTreeNode(TreeNode node, DefaultTreeModel model) {
	utils.registerTreeNode(this.sourceNumber, node, model);
    }

    /**
     * SubRouteView treats a null result as no known source port and draws an arrow with the value
     * instead.
     */
    public Point getSourcePortLocation() {
	return this.element.getSourcePortLocationByNumber(utils.getValue(this.sourceNumber, ""));
    }

    public String getSourceNumberValue() {
	return utils.getValue(this.sourceNumber, "");
    }

    public Point getDestinationPortLocation() {
	return this.element.getDestinationPortLocation(this.destinationPort);
    }
}
