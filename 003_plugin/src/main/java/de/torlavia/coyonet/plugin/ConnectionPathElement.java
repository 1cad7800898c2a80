package de.torlavia.coyonet.plugin;

import com.avenyo.client.spi.DisplayElement;
import com.avenyo.client.spi.Utils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Element showing a connection path.
 * 
 * The path is a single colored line.
 */
public class ConnectionPathElement implements DisplayElement {

	final static int border = 1;
	
	/**
	 * The utility object used for determine all states.
	 */
	private final Utils utils;

	/**
	 * Point list for all connection points.
	 */
	private List<Point> points = new ArrayList<Point>();
	
	/**
	 * The size of the bounds is needed to calculate the display positions.
	 */
	private Rectangle bounds;
	
	/**
	 * Build a path object and create the list for points.
	 * 
	 * @param conf the configuration values as string values
	 * @param node the first node of the path instructions
	 * @param utils the utilities
	 */
	ConnectionPathElement(int width, int height, Map<String, String> conf, Set<String> input, Node node, Utils utils) {
		this.utils = utils;

		// A negative width starts the path at the right side and ends it at the left side. The
		// width is made positive, so the bounds stay non-negative.
		int x1, x2;
		if(width >= 0) {
			x1 = 0;
			x2 = width - 1;
		} else {
			width = -width; 
			x1 = width - 1;
			x2 = 0;
		}
		
		// Height works the same way. For example, a height of -20 gives y1 = 19 and y2 = 0, so the
		// path runs from the bottom row to the top row.
		int y1, y2;
		if(height >= 0) {
			y1 = 0;
			y2 = height - 1;
		} else {
			height = -height; 
			y1 = height - 1;
			y2 = 0;
		}

		// x and y hold the current pen position. Each step is relative to it, not to the start
		// corner.
		int x = x1;
		int y = y1;
		boolean closeFound = false;
		
		addPoint(x1, y1);
		// Only element siblings are read. Text and comment nodes between them are skipped.
		while(node != null) {
			if(node.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element)node;
				String tag = e.getTagName();
				// After "close" or "ortho", the remaining siblings are still walked but add no
				// points.
				if(! closeFound) {
					if(tag.equals("right")) {
						// A missing or non-numeric distance makes parseInt throw
						// NumberFormatException. The step is then skipped and the position is left
						// unchanged.
						try {
							Point point = new Point();
							point.x = x + Integer.parseInt(e.getAttribute("distance"));
							x = point.x;
							point.y = y;
							points.add(point);
						} catch(IllegalArgumentException iae) {	}
					} else if(tag.equals("left")) {
						try {
							Point point = new Point();
							point.x = x - Integer.parseInt(e.getAttribute("distance"));
							x = point.x;
							point.y = y;
							points.add(point);
						} catch(IllegalArgumentException iae) {	}
					} else if(tag.equals("up")) {
						try {
							Point point = new Point();
							point.x = x;
							point.y = y - Integer.parseInt(e.getAttribute("distance"));
							y = point.y;
							points.add(point);
						} catch(IllegalArgumentException iae) {	}
					} else if(tag.equals("down")) {
						try {
							Point point = new Point();
							point.x = x;
							point.y = y + Integer.parseInt(e.getAttribute("distance"));
							y = point.y;
							points.add(point);
						} catch(IllegalArgumentException iae) {	}
					} else if(tag.equals("close")) {
						Point point = new Point(x2, y2);
						int xoffset = 0;
						int yoffset = 0;
						try {
							xoffset = Integer.parseInt(e.getAttribute("xoffset"));
						} catch(IllegalArgumentException iae) {	}
						try {
							yoffset = Integer.parseInt(e.getAttribute("yoffset"));
						} catch(IllegalArgumentException iae) {	}
						// With no offset, nothing is added, because the end corner is appended
						// after the loop. Otherwise the offset point comes just before it; for
						// example, xoffset -3 gives (x2 - 3, y2).
						if(xoffset != 0 || yoffset != 0) {
							point.x += xoffset; 
							point.y += yoffset; 
							points.add(point);
						}
						closeFound = true; 
					} else if(tag.equals("move")) {
						Point point = new Point();
						int xoffset = 0;
						int yoffset = 0;
						try {
							xoffset = Integer.parseInt(e.getAttribute("xoffset"));
						} catch(IllegalArgumentException iae) {	}
						try {
							yoffset = Integer.parseInt(e.getAttribute("yoffset"));
						} catch(IllegalArgumentException iae) {	}
						point.x = x + xoffset; 
						point.y = y + yoffset; 
						x = point.x;
						y = point.y;
						points.add(point);
					} else if(tag.equals("ortho")) {
						// fromXoffset takes precedence: the line goes horizontally to x + offset,
						// then vertically to the end row. Otherwise toXoffset is measured from the
						// end column. If neither attribute parses, no point is added, but the path
						// still ends.
						int xoffset = 0;
						try {
							Point point = new Point();
							xoffset = Integer.parseInt(e.getAttribute("fromXoffset"));
							point.x = x + xoffset; 
							point.y = y; 
							points.add(point);
							point = new Point(x + xoffset, y2);
							points.add(point);
						} catch(IllegalArgumentException fromException) {	
							try {
								xoffset = Integer.parseInt(e.getAttribute("toXoffset"));
								Point point = new Point(x2 + xoffset, y);
								points.add(point);
								point = new Point(x2 + xoffset, y2);
								points.add(point);
							} catch(IllegalArgumentException toException) {	}
						}
						closeFound = true; 
					}
				}
			}
			node = node.getNextSibling();
		}
		// The end corner is always the last point, so every path has at least two points.
		addPoint(x2, y2);
		
		// The bounds always start at 0,0 and use the already positive width and height.
		bounds = new Rectangle(0, 0, width, height);
	}
	
	private void addPoint(int x, int y) {
		points.add(new Point(x, y));
	}
	
	@Override
	public Point getOrigin() {
		return new Point(bounds.x, bounds.y);
	}

	@Override
	public Dimension getSize() {
		return new Dimension(bounds.width, bounds.height);
	}

	@Override
	public Point getPortLocation(String id) {
		// No port positions for this element.
		return null;
	}

	@Override
	public JComponent createView() {
		JComponent view = new ConnectionPathView(utils, this, bounds.getSize(), points);
		registerComponent(view);
		return view;
	}

	/**
	 * Get the state needed to paint the path.
	 * 
	 * See {@code isConnected} for when this state is used for the line color.
	 * 
	 * @return the utility state or zero.
	 * 
	 * @see ConnectionPathElement#isConnected
	 */
	public int getState() {
		return utils.getIntValue("state", 0);
	}

	/**
	 * Get the state used when the path is not connected.
	 * 
	 * @return the unconnected state or two.
	 */
	public int getUnconnectedState() {
		return utils.getIntValue("unconnected.state", 2);
	}

	/**
	 * Check if the from and to values are set and equal.
	 * 
	 * @return a boolean flag to displaying the connection.
	 */
	public boolean isConnected() {
		String from = utils.getValue("connectionFrom", "");
		String to = utils.getValue("connectionTo", "");
		// If either value is empty, the path counts as unconnected, even when both are empty.
		if(from.isEmpty()) return false;
		if(to.isEmpty()) return false;
		return to.equals(from);
	}

	@Override
	public void registerComponent(Component c) {
		utils.registerComponent("state", c);
		utils.registerComponent("connectionFrom", c);
		utils.registerComponent("connectionTo", c);
	}

	@Override
	public void registerTreeNode(TreeNode node, DefaultTreeModel model) {
		utils.registerTreeNode("state", node, model);
	}

}
