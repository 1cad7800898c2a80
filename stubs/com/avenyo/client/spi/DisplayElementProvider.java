/*
 * Stand-in for the plug-in interface of the map client that loads the plug-in elements; that host
 * program is not available. Only the members that the project calls or overrides are here.
 */
package com.avenyo.client.spi;

import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

public interface DisplayElementProvider {

	DisplayElement parse(int width, int height, Map<String, String> conf, Set<String> input, Node node, Utils utils);
}
