/*
 * Stand-in for the plug-in interface of the map client that loads the plug-in elements; that host
 * program is not available. Only the members that the project calls or overrides are here.
 */
package com.avenyo.client.spi;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.border.Border;

public interface DisplayElement extends DisplayState {

	Point getOrigin();

	Dimension getSize();

	Point getPortLocation(String id);

	JComponent createView();

	default Border getBorder() {
		return null;
	}

	default Color getBackground() {
		return null;
	}

	default String getTooltip() {
		return null;
	}
}
