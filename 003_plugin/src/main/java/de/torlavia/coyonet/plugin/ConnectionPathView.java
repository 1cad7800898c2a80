package de.torlavia.coyonet.plugin;

import com.avenyo.client.spi.Utils;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.util.List;

import javax.swing.JComponent;

/**
 * The view drawing a connection path.
 */
class ConnectionPathView extends JComponent {

	static final long serialVersionUID = 1L;
	
	/**
	 * The utility object to get component states.
	 */
	private final Utils utils;

	/**
	 * The source element is needed to get the state.
	 */
	private final ConnectionPathElement source;
	
	/**
	 * The path used to draw the connection line.
	 */
	private GeneralPath path;

	/**
	 * Build a view object drawing the connection path. 
	 * 
	 * @param utils the utilities of this display element.
	 * @param source the element providing the states.
	 * @param size the size of the view.
	 * @param points the points of the path.
	 */
	ConnectionPathView(Utils utils, ConnectionPathElement source, Dimension size, List<Point> points) {
		this.utils = utils;
		this.source = source;

		setSize(size);
		
		path = new GeneralPath();
		
		boolean first = true;
		for(Point point : points) {
			if(first) {
				path.moveTo(point.x, point.y);
				first = false;
			} else {
				path.lineTo(point.x, point.y);
			}
		}
	}
    
	@Override
	public boolean isOptimizedDrawingEnabled() {
		return true;
	}

	@Override
    public boolean isOpaque() {
		/* We do not fill the component view. As long as we do not fill the
		 * background this component can be transparent.
		 */
        return false;
    }
    
	@Override
	public void paintComponent(Graphics g) {
		int state = source.getState();
		if(state < 1) return;
		
		if(!source.isConnected()) {
			state = source.getUnconnectedState();
			if(state < 1) return;
		}

		Graphics2D g2 = (Graphics2D)g;
		Rectangle clip = g2.getClipBounds();
		// We can not clip exactly because some points are on the border.
		clip.x -= 5;
		clip.y -= 5;
		clip.height += 10;
		clip.width += 10;
		g2.setClip(clip.x, clip.y, clip.width, clip.height);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(utils.getStateColor(state));
		// Square caps and miter joins keep the ends and corners of the line closed.
		g2.setStroke(new BasicStroke(3.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
		g2.draw(path);
	}
}
