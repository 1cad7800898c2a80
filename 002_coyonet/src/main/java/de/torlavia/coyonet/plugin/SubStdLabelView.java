/*
 * Shows bold, centred text in one of three stacked 18-pixel rows at the top of an element, chosen
 * by labelNumber. The font size comes from labelHeight. It falls back to a default when the value
 * is not a positive number and is capped at 17.
 */
package de.torlavia.coyonet.plugin;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

class SubStdLabelView extends JLabel {

    static final long serialVersionUID = 1L;

    static final int boundHeightMax = 18;

    SubStdLabelView(Dimension size, String routerlabel, int labelNumber, String labelHeight) {
	super(routerlabel, JLabel.CENTER);
	int h = 0;
	int boundHeight = SubStdLabelView.boundHeightMax;
	try {
	    h = Integer.parseInt(labelHeight);
	} catch (Exception x) {
	    h = 0;
	}
	switch (labelNumber) {
	    case 2:
		if (h <= 0) {
		    h = 12;
		}
		// Row 2 starts at y 23 and row 3 at y 41; for an element 120 wide each row is 111 wide.
		setBounds(5, 5 + boundHeight, size.width - 9, boundHeight);
		break;
	    case 3:
		if (h <= 0) {
		    h = 12;
		}
		setBounds(5, 5 + 2 * boundHeight, size.width - 9, boundHeight);
		break;

	    default:
		if (h <= 0) {
		    h = 16;
		}
		setBounds(5, 5, size.width - 9, boundHeight);
		break;
	}
	if (h > 17) {
	    h = 17;
	}
	this.setPreferredSize(new Dimension(size.width - 9, boundHeight));
	this.setFont(new Font("Arial", Font.BOLD, h));
	this.setBorder(BorderFactory.createEmptyBorder());
    }

    public boolean isOptimizedDrawingEnabled() {
	return true;
    }

    public boolean isOpaque() {
	return false;
    }

    public void paintComponent(Graphics g) {
	super.paintComponent(g);
    }

}
