/*
 * Checks the DOM helper class against a small namespaced sample: building elements, saving them to
 * bytes, files, streams and writers and parsing them back, compressed round trips, XSLT with
 * parameters, lookups by plain or {uri}local names, attribute readers with defaults and ranges,
 * and removal. Each test parses its own copy of the sample, so removals in one test do not reach
 * the others.
 */
package com.belrevia.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DOMTest {

	/**
	 * Two children are named a without a namespace (texts 1 and 3), one is a in urn:x (text 2),
	 * and b has no text, which shows up as an empty entry in listings.
	 */
	static final String XML = "<root xmlns:x=\"urn:x\" n=\"7\"><a>1</a><x:a>2</x:a><b/><a>3</a></root>";

	/**
	 * A plain map that DOM.transform accepts as its parameter set; each key is an xsl:param name.
	 */
	static class Params extends HashMap<String, Object> implements DOM.TransformParameters {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Joins the text content of each element in iteration order into a list string, so texts 1 and
	 * 3 give "[1, 3]".
	 */
	static String texts(Iterable<Element> elements) {
		List<String> list = new ArrayList<String>();
		for (Element e : elements)
			list.add(e.getTextContent());
		return list.toString();
	}

	@Test
	public void createParseAndSaveInEveryForm() throws Exception {
		Element root = DOM.create("root");
		Element child = DOM.create(root, "child");
		child.setAttribute("k", "v");
		root.appendChild(child);
		byte[] bytes = DOM.save(root);
		// The attribute survives the trip through saved bytes and a fresh parse.
		assertEquals("v", DOM.getFirstChild(DOM.parse(bytes).getDocumentElement(), "child").getAttribute("k"));

		File file = File.createTempFile("dom", ".xml");
		DOM.save(root, file);
		assertEquals("child", DOM.getFirstChild(DOM.parse(file).getDocumentElement()).getTagName());
		assertEquals("root", DOM.parseFile(file.getPath()).getDocumentElement().getTagName());
		assertEquals("root", DOM.parse(file.toURI().toURL()).getDocumentElement().getTagName());
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		DOM.save(root, os);
		assertEquals("root", DOM.parse(new ByteArrayInputStream(os.toByteArray())).getDocumentElement().getTagName());
		StringWriter w = new StringWriter();
		DOM.save(root, w);
		assertTrue(w.toString().contains("<child k=\"v\"/>"));

		// The resource is looked up on the class path, so sample.xml has to sit beside this class
		// in the test resources with n="7".
		assertEquals("7", DOM.parseResource("com/belrevia/tools/sample.xml").getDocumentElement().getAttribute("n"));
		try {
			DOM.parseResource("no/such.xml");
			throw new AssertionError("parsed");
		} catch (FileNotFoundException x) {
			// A missing resource fails with FileNotFoundException whose message is "resource:"
			// followed by the path.
			assertEquals("resource:no/such.xml", x.getMessage());
		}
	}

	@Test
	public void zsaveAndZparseRoundTrip() throws Exception {
		Document doc = DOM.parse(XML.getBytes("UTF-8"));
		byte[] z = DOM.zsave(doc.getDocumentElement());
		// After compression and parsing back, the plain a elements still read 1 and 3.
		assertEquals("[1, 3]", texts(DOM.elements(DOM.zparse(z).getDocumentElement(), "a")));
	}

	@Test
	public void transformWithParameters() throws Exception {
		Document script = DOM.parse(("<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
				+ "<xsl:param name='p'/><xsl:template match='/root'><out p='{$p}' n='{count(a)}'/></xsl:template>"
				+ "</xsl:stylesheet>").getBytes("UTF-8"));
		Params params = new Params();
		params.put("p", "value");
		// Parameter p goes in through the map, and count(a) sees only the two a elements outside
		// urn:x, so n is 2.
		Element out = DOM.transform(DOM.parse(XML.getBytes("UTF-8")), script, params).getDocumentElement();
		assertEquals("value", out.getAttribute("p"));
		assertEquals("2", out.getAttribute("n"));
	}

	@Test
	public void elementIterationAndNamespacedNames() throws Exception {
		Element root = DOM.parse(XML.getBytes("UTF-8")).getDocumentElement();
		assertEquals("[1, 3]", texts(DOM.elements(root, "a")));
		assertEquals("[2]", texts(DOM.elements(root, "{urn:x}a")));
		// Without a name every child element is listed, the empty b included.
		assertEquals("[1, 2, , 3]", texts(DOM.elements(root)));
		assertEquals(2, DOM.getElementList(root, "a").size());
		// The search starts at the first child and reaches later siblings, so x:a and b are found
		// while the absent c gives null.
		assertEquals("2", DOM.findElement(root.getFirstChild(), "{urn:x}a").getTextContent());
		assertEquals("b", DOM.findElement(root.getFirstChild(), "b").getTagName());
		assertNull(DOM.findElement(root.getFirstChild(), "c"));
		// getName gives a namespaced element in the same {uri}local form that the lookups take.
		assertEquals("{urn:x}a", DOM.getName(DOM.findElement(root.getFirstChild(), "{urn:x}a")));
	}

	@Test
	public void attributeHelpers() throws Exception {
		Element e = DOM.parse("<e n='7' big='20' bad='x' rel='c.xml'/>".getBytes("UTF-8")).getDocumentElement();
		assertEquals("7", DOM.getAttribute(e, "n", "d"));
		assertEquals("d", DOM.getAttribute(e, "missing", "d"));
		assertEquals(7, DOM.getInteger(e, "n", 0));
		// A value that is no number falls back to the default.
		assertEquals(-1, DOM.getInteger(e, "bad", -1));
		// With the range 1 to 10, the value 20 lies outside and gives the default 5, while 7 lies
		// inside and is kept.
		assertEquals(5, DOM.getInteger(e, "big", 1, 10, 5));
		assertEquals(7, DOM.getInteger(e, "n", 1, 10, 5));
		// The TreeMap sorts the keys so the map prints in a fixed order.
		assertEquals("{bad=x, big=20, n=7, rel=c.xml}", new TreeMap<String, String>(DOM.getAttributeMap(e)).toString());
		assertTrue(DOM.getBoolean(e, "missing", true));

		File file = File.createTempFile("base", ".xml");
		java.nio.file.Files.write(file.toPath(), "<e rel='c.xml'/>".getBytes("UTF-8"));
		Element based = DOM.parse(file).getDocumentElement();
		assertEquals(new File(file.getParentFile(), "c.xml").toURI().toString().replace("file:/", "file:/"),
				DOM.getURI(based, "rel").replace("file:///", "file:/"));
	}

	@Test
	public void removeElementsByPlainAndNamespacedName() throws Exception {
		Element root = DOM.parse(XML.getBytes("UTF-8")).getDocumentElement();
		DOM.removeElements(root, "a");
		// Only the plain a elements go, leaving x:a with text 2 and the empty b.
		assertEquals("[2, ]", texts(DOM.elements(root)));
		DOM.removeElements(root, "{urn:x}a");
		// A null name lists all remaining children; after both removals only b is left.
		List<Element> left = DOM.getElementList(root, null);
		assertEquals(1, left.size());
		assertEquals("b", left.get(0).getTagName());
	}
}
