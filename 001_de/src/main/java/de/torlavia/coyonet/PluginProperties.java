/*
 * Declares a text label that implementing components can set and read back.
 */
package de.torlavia.coyonet;

public interface PluginProperties {

	void setLabel(String label);
	String getLabel();
}
