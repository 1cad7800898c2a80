package de.torlavia.coyonet.plugin;

import com.avenyo.client.spi.DisplayState;
import com.avenyo.client.spi.Utils;

import de.torlavia.coyonet.MenuAction;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A sub port of an element. Its position depends on the given {@link PortType}; an optional popup menu is built
 * from the <code>menu</code>, <code>menu-item</code> and <code>menu-separator</code> nodes following the port
 * element.
 */
class SubPortElement extends MouseAdapter implements DisplayState {

    /** gives the type of the port. */
    static public enum PortType {
	/** the port is placed at its explicit <code>x</code> and <code>y</code> position. */
	GENERAL,
	/** a destination port, placed at the right boundary. */
	DESTINATION,
	/** a source port, placed at the left boundary. */
	SOURCE,
	/** is assign the port is in the left boundary. */
	LEFT,
	/** is assign the port is in the right boundary. */
	RIGHT,
	/** is assign the port is in the top boundary. */
	TOP,
	/** is assign the port is in the bottom boundary. */
	BOTTOM
    };

    private final Utils utils;
    private final String state;
    private final Point point;
    private final PortType portType;
    private final String label;
    private final String inputLabel;
    private final Color color;
    private final int labelWidth = 100;
    private final int portWidth = 9;
    private final int portWidthExtension = 0;
    private final boolean unvisible;
    private final MouseListener parent;
    private JPopupMenu popup = null;
    private String inputNumber;

    /**
     * the constructor parses the attributes <code>state</code>, <code>color</code>, <code>label</code>,
     * <code>input.label</code>, <code>input.number</code>, <code>x</code> and <code>y</code>.
     * <ul>
     * <li><code>x</code> is required for the types <code>GENERAL</code>, <code>TOP</code> and
     * <code>BOTTOM</code>, otherwise a {@link IllegalArgumentException} is thrown</li>
     * <li><code>y</code> is required for all types except <code>TOP</code> and <code>BOTTOM</code>, otherwise a
     * {@link IllegalArgumentException} is thrown</li>
     * </ul>
     * 
     * @param utils
     * @param root
     *            the root element of the sub port element to be read
     * @param parentInputs
     * @param type
     *            the global type of all sub ports of it parent
     * @param elementWidth
     *            is only significant for the position of a type <code>RIGHT</code> or <code>DESTINATION</code>
     * @param elementHeight
     *            is only significant for the position of a type <code>BOTTOM</code>
     * @param unvisible
     * @param node
     *            the first node to scan for popup menu entries
     * @param parent
     *            receives the mouse events if no popup menu exists
     */
    SubPortElement(Utils utils, Element root, Set<String> parentInputs, PortType type, int elementWidth,
	    int elementHeight, boolean unvisible, Node node, MouseListener parent) {
	this.utils = utils;
	this.point = new Point();
	this.portType = type;
	this.unvisible = unvisible;
	this.parent = parent;
	// The state key falls back to the literal "state" when the attribute is absent. This key is
	// what the state value, the fallback color and all component and tree node registrations are
	// looked up by.
	if (root.hasAttribute("state")) {
	    this.state = root.getAttribute("state");
	} else {
	    this.state = "state";
	}

	if (root.hasAttribute("color")) {
	    try {
		// The color is read as hexadecimal RGB, so "FF0000" gives 16711680, which is red. A value
		// that is not hex aborts construction.
		int iColor = Integer.parseInt(root.getAttribute("color"), 16);
		this.color = new Color(iColor);
	    } catch (NumberFormatException x) {
		throw new IllegalArgumentException("cannot parse attribute [color]", x);
	    }
	} else {
	    this.color = null;
	}

	if (root.hasAttribute("label")) {
	    try {
		this.label = root.getAttribute("label");
	    } catch (NumberFormatException x) {
		throw new IllegalArgumentException("cannot parse attribute [label]", x);
	    }
	} else {
	    this.label = "";
	}
	if (root.hasAttribute("input.label")) {
	    try {
		this.inputLabel = root.getAttribute("input.label");
	    } catch (NumberFormatException x) {
		throw new IllegalArgumentException("cannot parse attribute [input.label]", x);
	    }
	} else {
	    this.inputLabel = "";
	}
	if (root.hasAttribute("input.number")) {
	    try {
		this.setInputNumber(root.getAttribute("input.number"));
	    } catch (NumberFormatException x) {
		throw new IllegalArgumentException("cannot parse attribute [input.number]", x);
	    }
	} else {
	    this.setInputNumber("");
	}
	// Only GENERAL, TOP and BOTTOM read x from the attribute; the other types derive x from the
	// element boundary.
	switch (type) {
	    case GENERAL:
		if (!root.hasAttribute("x")) {
		    throw new IllegalArgumentException("attribute [x] missing");
		}
		try {
		    this.point.x = Integer.parseInt(root.getAttribute("x"));
		} catch (NumberFormatException x) {
		    throw new IllegalArgumentException("cannot parse attribute [x]", x);
		}
		break;
	    case DESTINATION:
	    case RIGHT:
		// The port sits 5 px inside the right edge: an elementWidth of 200 gives x = 195.
		this.point.x = elementWidth - 5;
		break;
	    case SOURCE:
	    case LEFT:
		this.point.x = 4;
		break;
	    case TOP:
		if (!root.hasAttribute("x")) {
		    throw new IllegalArgumentException("attribute [x] missing");
		}
		try {
		    this.point.x = Integer.parseInt(root.getAttribute("x"));
		} catch (NumberFormatException x) {
		    throw new IllegalArgumentException("cannot parse attribute [x]", x);
		}
		this.point.y = 4;
		break;
	    case BOTTOM:
		if (!root.hasAttribute("x")) {
		    throw new IllegalArgumentException("attribute [x] missing");
		}
		try {
		    this.point.x = Integer.parseInt(root.getAttribute("x"));
		} catch (NumberFormatException x) {
		    throw new IllegalArgumentException("cannot parse attribute [x]", x);
		}
		// The port sits 5 px above the bottom edge: an elementHeight of 60 gives y = 55. TOP uses
		// a fixed y of 4.
		this.point.y = elementHeight - 5;
		break;
	    default:
		this.point.x = 4;
	}
	// This runs after the switch. TOP and BOTTOM keep their computed y, and every other type must
	// supply y.
	if (type != PortType.BOTTOM && type != PortType.TOP) {
	    if (!root.hasAttribute("y")) {
		throw new IllegalArgumentException("attribute [y] missing");
	    }
	    try {
		this.point.y = Integer.parseInt(root.getAttribute("y"));
	    } catch (NumberFormatException x) {
		throw new IllegalArgumentException("cannot parse attribute [y]", x);
	    }
	}

	// The scan runs from the given node through all its following siblings. Non-element nodes and
	// unknown tags are skipped. The popup exists only if at least one menu entry is found;
	// otherwise it stays null and mouse events go to the parent.
	for (; node != null; node = node.getNextSibling()) {
	    if (node.getNodeType() == Node.ELEMENT_NODE) {
		Element e = (Element) node;
		String tag = e.getTagName();
		if (tag.equals("menu-item") || tag.equals("menu")) {
		    this.createPopupMenu();
		    MenuAction.addMenuItem(this.utils, parentInputs, node, popup);
		    continue;
		}
		// A separator also creates the popup, so it always starts with the label header.
		if (tag.equals("menu-separator")) {
		    try {
			this.createPopupMenu();
			popup.addSeparator();
		    } catch (IllegalArgumentException x) {
		    }
		    continue;
		}
	    }
	}
    }

    /**
     * create the  <code>JPopupMenu</code> object.
     */
    private void createPopupMenu() {
	// The popup is built at most once. Its first entry is the disabled label as a title, followed
	// by a separator, and menu entries are appended after them.
	if (popup == null) {
	    popup = new JPopupMenu();
	    JMenuItem item = new JMenuItem(label);
	    item.setEnabled(false);
	    popup.add(item);
	    popup.addSeparator();
	}
    }
    
    public String getPortState() {
	return new String(this.state.toString());
    }

   public PortType getPortType() {
	return this.portType;
    }

    public String toString() {
	return new String(this.state.toString());
    }

    /**
     * The explicit label wins. Otherwise the current value stored under the input.label key is
     * shown, and otherwise an empty string.
     */
    public String getLabel() {
	if (!this.label.isEmpty()) {
	    return new String(this.label);
	}
	if (!this.inputLabel.isEmpty()) {
	    return utils.getValue(inputLabel, "");
	}
	return "";
    }

    /**
     * An explicit color wins. Otherwise the color follows the current state value.
     */
    public Color getColor() {
	if (this.color != null) {
	    return this.color;
	}
	return utils.getStateColor(this.getState());
    }

    Point getLocation() {
	// This returns a copy, so callers cannot move the port.
	return new Point(this.point);
    }

    public boolean isVisible() {
	return (this.unvisible == false);
    }

    /**
     * The view is registered under the state key, and also under the input.label key if one is
     * set. Its mouse events come to this object.
     */
    JComponent createView() {
	JComponent view = new SubPortView(utils, this, this.point, this.portWidth, this.portWidthExtension);
	registerComponent(view);
	if (!this.inputLabel.isEmpty()) {
	    utils.registerComponent(inputLabel, view);
	}
	view.addMouseListener(this);
	return view;
    }

    JComponent createLabelView() {
	JComponent view = new SubPortLabelView(this, this.point, this.labelWidth);
	if (!this.inputLabel.isEmpty()) {
	    utils.registerComponent(inputLabel, view);
	}
	return view;
    }

    public int getState() {
	// A state with no value counts as 0.
	return utils.getIntValue(this.state, 0);
    }

    public void registerComponent(Component c) {
	utils.registerComponent(this.state, c);
    }

    public void registerTreeNode(TreeNode node, DefaultTreeModel model) {
	utils.registerTreeNode(state, node, model);
    }

    /**
     * A left button press opens the popup at the click position. Without a popup the press goes to
     * the parent, if any. Other buttons are ignored.
     */
    public void mousePressed(MouseEvent e) {
	if (e.getButton() == MouseEvent.BUTTON1) {
	    if (this.popup != null) {
		this.popup.show(e.getComponent(), e.getX(), e.getY());
	    } else if (this.parent != null) {
		this.parent.mousePressed(e);
	    }
	}
    }

    @Override
    public void mouseReleased(MouseEvent e) {
	// Where the platform reports the popup trigger on release, the popup opens here too.
	if (e.isPopupTrigger()) {
	    if (this.popup != null) {
		this.popup.show(e.getComponent(), e.getX(), e.getY());
	    } else if (this.parent != null) {
		this.parent.mouseReleased(e);
	    }
	}
    }

    public String getInputNumber() {
	return inputNumber;
    }

    public void setInputNumber(String inputNumber) {
	this.inputNumber = inputNumber;
    }

}
