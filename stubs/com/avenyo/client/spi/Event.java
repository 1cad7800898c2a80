/*
 * Stand-in for the plug-in interface of the map client that loads the plug-in elements; that host
 * program is not available. Only the members that the project calls or overrides are here.
 */
package com.avenyo.client.spi;

public interface Event {

	String getType();

	String getValue(String key);
}
