package de.torlavia.coyonet.plugin;

import com.avenyo.client.spi.Utils;

import de.torlavia.coyonet.FileLocations;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A picture drawn inside a parent element. The <code>src</code> attribute names a file in the
 * client's pictures folder, and the picture is scaled to the bounds. Mouse presses and releases go
 * to the parent.
 */
class SubImageElement extends MouseAdapter {

    private final Rectangle bounds;
    private final MouseListener parent;
    private Image image = null;

    SubImageElement(int x, int y, int width, int height, Map<String, String> parentConf, Set<String> parentInputs,
	    Node node, Utils utils, MouseListener parent, Node mapNode) {
	this.bounds = new Rectangle(x, y, width, height);
	this.parent = parent;
	String src = ((Element) node).getAttribute("src");
	// A missing or unreadable picture leaves the image null, and nothing is drawn.
	if (!src.isEmpty()) {
	    try {
		this.image = ImageIO.read(new File(FileLocations.getClientPicturePath(), src));
	    } catch (IOException e) {
	    }
	}
    }

    JComponent createView() {
	JComponent view = new JComponent() {
	    static final long serialVersionUID = 1L;

	    @Override
	    public void paintComponent(Graphics g) {
		if (image != null) {
		    g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
		}
	    }
	};
	view.setBounds(this.bounds);
	view.addMouseListener(this);
	return view;
    }

    @Override
    public void mousePressed(MouseEvent e) {
	if (this.parent != null) {
	    this.parent.mousePressed(e);
	}
    }

    @Override
    public void mouseReleased(MouseEvent e) {
	if (this.parent != null) {
	    this.parent.mouseReleased(e);
	}
    }
}
