/*
 * Keeps one parsed XML document in a static field shared by all callers and answers lookups
 * against it. load must run before the getProperty methods return anything but an empty string,
 * and before getProperties returns anything but null. getConfAttribute reads the root element
 * directly and so needs load to have run. Named lookups search for an element starting from the
 * root's first child, while the Element overloads read attributes of an element the caller passes,
 * such as one from getProperties.
 */
package de.torlavia.utils;

import com.belrevia.tools.DOM;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ConfigXML
{
	private static Document doc;

	public static void load(final String fileName) throws IOException, SAXException {
		doc = DOM.parseFile(fileName);
	}

	public static boolean isLoaded()
	{
		if (doc == null) {
			return false;
		}
		// A Document node has no attributes, so in practice this asks whether parsing produced any
		// child node such as the root element.
		if (!doc.hasAttributes() && !doc.hasChildNodes()) {
			return false;
		}
		return true;
	}

	public static String getConfAttribute(final String name)
	{
		return doc.getDocumentElement().getAttribute(name);
	}

	public static String getProperty(final String name)
	{
		if (!isLoaded()) {
			return "";
		}
		final Element el = DOM.findElement(doc.getDocumentElement().getFirstChild(), name);
		if (el == null) {
			return "";
		}
		return el.getTextContent();
	}

	public static String getProperty(final String name, final String defaultValue)
	{
		if (!isLoaded()) {
			return "";
		}
		final Element el = DOM.findElement(doc.getDocumentElement().getFirstChild(), name);
		if (el == null) {
			return defaultValue;
		}
		return el.getTextContent();
	}

	public static String getProperty(final Element root, final String name, final String defaultValue)
	{
		if (!isLoaded()) {
			return "";
		}

		if (root == null) {
			return defaultValue;
		}

		// getAttribute gives an empty string for a missing attribute, so missing and explicitly
		// empty both fall back to defaultValue.
		final String value = root.getAttribute(name);
		if (value.isEmpty()) {
			return defaultValue;
		} else {
			return value;
		}
	}

	public static String getProperty(final Element root, final String name)
	{
		if (!isLoaded()) {
			return "";
		}
		if (root == null) {
			return "";
		}
		// A missing attribute comes back as an empty string, not null.
		return root.getAttribute(name);
	}

	public static Iterable<Element> getProperties(final String name)
	{
		if (!isLoaded()) {
			return null;
		}
		return DOM.elements(doc.getDocumentElement(), name);
	}
}
