package de.torlavia.utils;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads images from the class resources of an owner object, so a relative path is taken against
 * the owner's package and a path with a leading slash against the class path root.
 */
public class Icons {

	private Icons() {
	}

	/**
	 * @return the icon, or null when there is no such image.
	 */
	public static ImageIcon createImageIcon(Object owner, String path) {
		URL url = owner.getClass().getResource(path);
		if (url == null) {
			return null;
		}
		return new ImageIcon(url);
	}

	/**
	 * @return the image, or null when there is no such image.
	 */
	public static Image createImage(Object owner, String path) {
		URL url = owner.getClass().getResource(path);
		if (url == null) {
			return null;
		}
		return createImage(url);
	}

	public static Image createImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}
}
