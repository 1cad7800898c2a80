/*
 * Shows the text of a sub port as a transparent label next to the port marker. The constructor
 * places and aligns the label once from the port's location and type. Each paint then copies the
 * port's current label into the text, so the shown text follows the port's label or input value
 * without the view being rebuilt.
 */
package de.torlavia.coyonet.plugin;

import java.awt.Graphics;
import java.awt.Point;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

class SubPortLabelView extends JLabel {

    static final long serialVersionUID = 1L;

    final SubPortElement source;

    SubPortLabelView(SubPortElement source, Point offset, int width) {
	// A blank, not an empty text, so that the preferred height below is one line; paint sets the
	// label's text.
	super(" ");
	this.source = source;
	// Widths of 50 or less are raised to 50.
	if (width <= 50) {
	    width = 50;
	}
	final int height = this.getPreferredSize().height;
	switch (source.getPortType()) {
	    case GENERAL:
	    case LEFT:
		this.setHorizontalAlignment(JLabel.LEFT);
		setBounds(offset.x + 8, offset.y - 10, width, 20);
		break;
	    case DESTINATION:
		this.setHorizontalAlignment(JLabel.RIGHT);
		setBounds(offset.x - 6 - width, offset.y - 20, width, 20);
		break;
	    case SOURCE:
		this.setHorizontalAlignment(JLabel.LEFT);
		setBounds(offset.x + 10, offset.y - 20, width, 20);
		break;
	    case RIGHT:
		this.setHorizontalAlignment(JLabel.RIGHT);
		setBounds(offset.x - 8 - width, offset.y - 10, width, 20);
		break;
	    case TOP:
		this.setHorizontalAlignment(JLabel.CENTER);
		this.setVerticalAlignment(JLabel.TOP);
		// For a top port at y 4 with a one-line height of 16, the label starts at y 10, below the
		// port, centred on its x.
		setBounds(offset.x - width / 2, offset.y + height - 10, width, height);
		break;
	    case BOTTOM:
		this.setHorizontalAlignment(JLabel.CENTER);
		this.setVerticalAlignment(JLabel.BOTTOM);
		setBounds(offset.x - width / 2, offset.y - height - 10, width, height);
		break;
	    default:
		this.setHorizontalAlignment(JLabel.LEFT);
		setBounds(offset.x + 8, offset.y - 20, width, 20);
		break;
	}
	setBorder(BorderFactory.createEmptyBorder());
    }

    public boolean isOptimizedDrawingEnabled() {
	return true;
    }

    public boolean isOpaque() {
	return false;
    }

    public void paintComponent(Graphics g) {
	this.setText(this.source.getLabel());
	super.paintComponent(g);
    }

}
