package de.torlavia.coyonet.plugin;

import com.avenyo.client.spi.DisplayElement;
import com.avenyo.client.spi.DisplayElementProvider;
import com.avenyo.client.spi.Utils;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * Build a path for connections.
 * 
 * The path starts at one corner of the cell and ends at the opposite one. In between
 * it follows the instructions "right", "left", "up", "down", "move", "ortho" and "close".
 * A negative width or height starts the path at the right or bottom side of the cell.
 * 
 * If the connection values are the same, it uses the state color otherwise the
 * unconnected state color. If the state has a value lower than one it is not
 * painted.
 * 
 * The "close" and "ortho" instructions end the path. All following instructions
 * are ignored.
 */
public class ConnectionPath implements DisplayElementProvider {

	/**
	 * A new element is built on every call, and width and height pass through unchanged, so their
	 * sign still picks the corner the path starts from.
	 */
	@Override
	public DisplayElement parse(int width, int height, Map<String, String> conf, Set<String> input, Node node, Utils utils) {
		return new ConnectionPathElement(width, height, conf, input, node, utils);
	}

}
