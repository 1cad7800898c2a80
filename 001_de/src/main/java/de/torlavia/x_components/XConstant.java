/*
 * Shares one blank icon loaded from a GIF file in the working directory.
 */
package de.torlavia.x_components;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public interface XConstant
{
	public static Icon EMPTY_IMAGE_ICON = new ImageIcon("menu_spacer.gif");
}
