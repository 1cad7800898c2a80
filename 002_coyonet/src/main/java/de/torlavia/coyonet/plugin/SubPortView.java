/*
 * Draws a sub port as a small square, filled with the port's colour and outlined in the border
 * colour, centred on the port location. The square's path is built once in the constructor, and
 * each paint refreshes the tooltip from the port's label. A port marked invisible gets 1x1 bounds
 * at its location and paints nothing.
 */
package de.torlavia.coyonet.plugin;

import com.avenyo.client.spi.Utils;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;

import javax.swing.JComponent;

class SubPortView extends JComponent {

    static final long serialVersionUID = 1L;

    private final Utils utils;
    private final SubPortElement source;
    private final GeneralPath path;

    SubPortView(Utils utils, SubPortElement source, Point offset, int portWidth, int portWidthExtension) {
	super();
	this.utils = utils;
	this.source = source;
	this.setToolTipText(source.getLabel());

	this.path = new GeneralPath();
	if (source.isVisible()) {
	    // With portWidth 9 and no extension the bounds are 9x9; at location (4, 30) they start at
	    // (0, 26), since 9 / 2 is 4.
	    int boundWidth = portWidth + 2 * portWidthExtension;
	    this.setBounds(offset.x - boundWidth / 2, offset.y - boundWidth / 2, boundWidth, boundWidth);
	    final Rectangle clip = new Rectangle(portWidthExtension, portWidthExtension, portWidth, portWidth);
	    // The corners sit at width minus 1 so the one-pixel outline stays inside the bounds, for
	    // example 0 to 8 for a width of 9.
	    path.moveTo(clip.x, clip.y);
	    path.lineTo(clip.x + clip.width - 1, clip.y);
	    path.lineTo(clip.x + clip.width - 1, clip.y + clip.height - 1);
	    path.lineTo(clip.x, clip.y + clip.height - 1);
	    path.lineTo(clip.x, clip.y);
	} else {
	    this.setBounds(offset.x, offset.y, 1, 1);
	}
    }

    public boolean isOptimizedDrawingEnabled() {
	return true;
    }

    public boolean isOpaque() {
	// the port leaves pixels of its bounds unpainted, so what lies behind it shows there
	return false;
    }

    public void paintComponent(Graphics g) {
	if (this.source.isVisible()) {
	    this.setToolTipText(this.source.getLabel());
	    Graphics2D g2 = (Graphics2D) g;
	    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	    g2.setColor(this.source.getColor());
	    g2.fill(this.path);
	    g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL));
	    g2.setColor(utils.getBorderColor());
	    g2.draw(this.path);
	}
    }

}
