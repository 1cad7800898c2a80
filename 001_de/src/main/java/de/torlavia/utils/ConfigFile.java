/*
 * Loads a set of properties from a URL into this object, either as Java's XML properties format or
 * as plain key=value text depending on the XMLFILE or TXTFILE code, and writes it back as XML. The
 * URL string passed to a constructor is kept and parsed again by both load and store, and store
 * writes to the path part of that URL.
 */
package de.torlavia.utils;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.InvalidPropertiesFormatException;
import java.util.Properties;

public class ConfigFile extends Properties
{
	private static final long serialVersionUID = 1L;

	/**
	 * These are the only codes load acts on; any other value reads nothing and leaves the set
	 * empty.
	 */
	public static int XMLFILE = 1;
	public static int TXTFILE = 2;

	private final String fileName;

	public ConfigFile(final String fileName) {
		this.fileName = fileName;
		try {
			load(XMLFILE);
		} catch (final Exception e) {
			// On any failure the object is still built, just with no properties.
			e.printStackTrace();
		}
	}

	public ConfigFile(final String fileName, final int fileType) {
		this.fileName = fileName;
		try {
			load(fileType);
		} catch (final Exception e) {
		}
	}

	private void load(final int fileType) throws InvalidPropertiesFormatException, IOException, URISyntaxException {
		// A bare path without a scheme such as file: throws MalformedURLException here, so the
		// constructors end up with an empty set.
		final URL url = new URL(fileName);
		if (fileType == XMLFILE) {
			// loadFromXML closes the stream itself once it has read it, so only the text branch
			// needs try-with-resources.
			loadFromXML(url.openConnection().getInputStream());
		} else if (fileType == TXTFILE) {
			final URLConnection con = url.openConnection();
			try (BufferedInputStream stream = new BufferedInputStream(con.getInputStream())) {
				load(stream);
			}
		}
	}
	
	/**
	 * Returns this same object, so changes made through it show up in a later store.
	 */
	public Properties getProperties() {
		return this;
	}
	
	public void store() throws IOException, URISyntaxException {
		final URL url = new URL(fileName);
		// getFile gives the path (plus any query) of the URL, so file:/tmp/a.xml is written to
		// /tmp/a.xml.
		try (FileOutputStream fos = new FileOutputStream(url.getFile())) {
			storeToXML(fos, "");
		}
	}
}
