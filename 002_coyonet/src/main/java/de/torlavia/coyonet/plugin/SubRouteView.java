/*
 * Paints one route over the whole area of its element. Each paint fetches the destination and
 * source port locations from the route. With both known it draws a thick line between them. With
 * only the destination known it writes the source value in a label left of the destination and
 * points at it with a short arrow. The points and path are rebuilt on every paint.
 */
package de.torlavia.coyonet.plugin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

class SubRouteView extends JComponent {

    static final long serialVersionUID = 2L;

    final static int border = 1;
    /**
     * Length of the horizontal run out of the source and into the destination, and of the gap left
     * before the destination for the label and arrow.
     */
    final static int portDistance = 40;

    private final SubRouteElement route;

    private GeneralPath path;
    private List<Point> points = new ArrayList<>();
    private final JLabel sourceNumberLabel;

    SubRouteView(SubRouteElement route) {
	this.route = route;

	Point origin = route.getLocation();
	Dimension size = route.getSize();
	setBounds(origin.x, origin.y, size.width, size.height);
	this.sourceNumberLabel = new JLabel("");
	this.sourceNumberLabel.setHorizontalAlignment(JLabel.RIGHT);
	this.sourceNumberLabel.setVerticalAlignment(JLabel.CENTER);
	// JComponent has no layout manager by default, so this child keeps the bounds set in
	// paintComponent.
	this.add(this.sourceNumberLabel);
    }

    public boolean isOptimizedDrawingEnabled() {
	return true;
    }

    public boolean isOpaque() {
	return false;
    }

    public void paintComponent(Graphics g) {
	Point destinationPoint = route.getDestinationPortLocation();
	if (destinationPoint == null) {
	    return;
	}

	Color color = route.getColor();
	if (color == null) {
	    color = Color.black;
	}

	Graphics2D g2 = (Graphics2D) g;
	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	Point sourcePoint = route.getSourcePortLocation();
	if (sourcePoint != null) {
	    this.sourceNumberLabel.setText("");
	    this.points.clear();
	    this.path = new GeneralPath();

	    if (sourcePoint.y != destinationPoint.y) {
		this.points.add(new Point(sourcePoint.x, sourcePoint.y));
		this.points.add(new Point(sourcePoint.x + portDistance, sourcePoint.y));
		// Ports at different heights get a dogleg: a route from source (10, 20) to destination
		// (200, 60) runs through (50, 20) and (160, 60).
		this.points.add(new Point(destinationPoint.x - portDistance, destinationPoint.y));
		this.points.add(new Point(destinationPoint.x, destinationPoint.y));
	    } else {
		this.points.add(new Point(sourcePoint.x, sourcePoint.y));
		this.points.add(new Point(destinationPoint.x, destinationPoint.y));
	    }
	    boolean first = true;
	    for (Point point : this.points) {
		if (first) {
		    this.path.moveTo(point.x, point.y);
		    first = false;
		    continue;
		}
		this.path.lineTo(point.x, point.y);
	    }
	    g2.setColor(color);
	    g2.setStroke(new BasicStroke(3f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1f));
	    g2.draw(this.path);
	} else {
	    // no source port known: show the source number with an arrow in front of the destination
	    String sourceNumber = route.getSourceNumberValue();
	    // For destination (200, 60) the label covers (60, 50) to (160, 70), and its right-aligned
	    // text ends at x 160.
	    this.sourceNumberLabel.setBounds(destinationPoint.x - portDistance - 100, destinationPoint.y - 10, 100, 20);
	    this.sourceNumberLabel.setText(sourceNumber);

	    if (!sourceNumber.isEmpty()) {
		this.points.clear();
		this.path = new GeneralPath();
		// The shaft runs from 25 pixels left of the destination up to it, for example from x 175
		// to 200.
		this.path.moveTo(destinationPoint.x - portDistance + 15, destinationPoint.y);
		this.path.lineTo(destinationPoint.x, destinationPoint.y);
		g2.setColor(color);
		g2.setStroke(new BasicStroke(3f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1f));
		g2.draw(this.path);

		this.points.clear();
		this.path = new GeneralPath();
		// A triangle pointing right, 6 pixels high, between 35 and 25 pixels left of the
		// destination.
		this.path.moveTo(destinationPoint.x - portDistance + 5, destinationPoint.y + 3);
		this.path.lineTo(destinationPoint.x - portDistance + 5, destinationPoint.y - 3);
		this.path.lineTo(destinationPoint.x - portDistance + 15, destinationPoint.y);
		this.path.lineTo(destinationPoint.x - portDistance + 5, destinationPoint.y + 3);
		g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f));
		g2.draw(this.path);

	    }
	}

    }

}
