/*
 * Serves as the plugin entry point: each parse call builds a new BaseElement from the given size,
 * configuration map, input names, DOM node and utilities.
 */
package de.torlavia.coyonet.plugin;

import com.avenyo.client.spi.DisplayElement;
import com.avenyo.client.spi.DisplayElementProvider;
import com.avenyo.client.spi.Utils;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

public class Base implements DisplayElementProvider {

    @Override
    public DisplayElement parse(int width, int height, Map<String, String> conf, Set<String> input, Node node, Utils utils) {
        return new BaseElement(width, height, conf, input, node, utils);
    }
}
