/*
 * Before each repaint, sets the menu item's background to a colour that the Utils helper picks for
 * a number it derives from the item's state string.
 */
package de.torlavia.coyonet;

import com.avenyo.client.spi.Utils;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Action;
import javax.swing.JMenuItem;

/**
 * Menu item whose background shows the item state.
 */
public class CnMenuItem extends JMenuItem {

	private static final long serialVersionUID = 681019509613718549L;
	private final String itemState;
	private final Utils utils;
	
	public CnMenuItem(Action sysMapShowAct, Utils utils, String itemState) {
		super(sysMapShowAct);
		this.itemState = itemState;
		this.utils = utils;
	}
	
	@Override
	 public void paintComponent(Graphics g) {
		// A null or empty state string leaves the background unchanged.
		if (itemState != null && ! itemState.isEmpty()) {
			Color stateColor = utils.getStateColor(getState());
			setBackground(stateColor);
		}
		super.paintComponent(g);
	}

	/**
	 * Determine item state.
	 * @return item state.
	 */
	private int getState() {
		return utils.getIntValue(itemState, 5);
	}

}
