/*
 * Static helpers for W3C DOM trees: they build new documents and elements, parse XML from bytes,
 * streams, files, URLs, URIs and class-path resources, and serialize or XSLT-transform nodes. All
 * parsing shares one builder setup (getBuilder), and all saving and transforming share one
 * transformer setup (getTransformer). A fresh factory is made on each call, so calls share no
 * state. The z variants wrap the same paths in raw deflate, and zparse reads back what zsave
 * writes. Name-based lookups take either a plain tag or "{uri}local" form, split and routed to the
 * namespace-aware variants, and only walk direct children.
 */
package com.belrevia.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DOM {
	
	/**
	 * Maps XSLT parameter names to values; the private transform passes each entry to
	 * Transformer.setParameter before running the stylesheet.
	 */
	public interface TransformParameters extends Map<String,Object>{
		
	}
	
	/**
	 * Resolves namespace prefixes from a prefix-to-URI map; only the forward lookup works, and
	 * both reverse lookups return null.
	 */
	public static class SimpleNamespaceContext implements NamespaceContext{
		
		/**
		 * Held by reference, so later changes to the caller's map are seen by this context.
		 */
		private final Map<String, String> map;
		
		public SimpleNamespaceContext(Map<String, String> map) {
			this.map = map;
		}

		@Override
		public String getNamespaceURI(String prefix) {
			// A null prefix is rejected, and an unknown prefix maps to the empty string, meaning
			// no namespace, rather than null.
			if(prefix == null) throw new IllegalArgumentException();
			String uri = map.get(prefix);
			if(uri == null) uri = "";
			return uri;
		}
		
		@Override
		public String getPrefix(String namespaceURI) {
			return null;
		}

		@Override
		public Iterator<?> getPrefixes(String namespaceURI) {
			return null;
		}
		
	}
	
	/**
	 * Only static members, so no instances are made.
	 */
	private DOM(){}
	
	/*=========================================================
	  === create & parse
	 *=======================================================*/
	private static DocumentBuilder getBuilder(){
		// Namespace awareness is needed so getNamespaceURI and getLocalName, used by the lookup
		// helpers below, return values on parsed nodes; comments are dropped and CDATA is merged
		// into the surrounding text nodes.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setXIncludeAware(false);
		dbf.setNamespaceAware(true);
		dbf.setValidating(false);
		dbf.setIgnoringComments(true);
		dbf.setIgnoringElementContentWhitespace(true);
		dbf.setCoalescing(true);
		try {
			// do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return dbf.newDocumentBuilder();
		} catch (ParserConfigurationException x) {
			// A configuration failure becomes an Error, so callers never have to declare
			// ParserConfigurationException.
			throw new Error("cannot create XML document builder", x);
		}
	}
	
	private static Transformer getTransformer(){
		return getTransformer(null);
	}
	
	private static Transformer getTransformer(Source script){
		try {
			TransformerFactory f = TransformerFactory.newInstance();
			// A null script gives the identity transform, which copies the input unchanged;
			// otherwise the source is compiled as an XSLT stylesheet.
			Transformer t = (script == null) ? f.newTransformer() : f.newTransformer(script);
			// Properties set here override any xsl:output in the stylesheet, so stream output is
			// always indented UTF-8 XML with a declaration.
			t.setOutputProperty(OutputKeys.METHOD, "xml");
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			t.setOutputProperty(OutputKeys.VERSION, "1.0");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.STANDALONE, "yes");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			return t;
		} catch (TransformerConfigurationException x) {
			throw new Error("cannot create XML transformer", x);
		}
	}

	public static Document create(){
		return getBuilder().newDocument();
	}
	
	/**
	 * The root has no namespace; its document is reachable through getOwnerDocument.
	 */
	public static Element create(String name){
		Document doc = create();
		Element root = doc.createElement(name);
		doc.appendChild(root);
		return root;
	}
	
	public static Element createNS(String uri, String name){
		Document doc = create();
		// A null uri falls back to a plain element instead of a namespaced one.
		Element root = (uri == null) ? doc.createElement(name) : doc.createElementNS(uri, name);
		doc.appendChild(root);
		return root;
	}
	
	public static Element create(Node node, String name){
		// getOwnerDocument returns null for a Document itself, so the node type is checked first;
		// the new element becomes the last child of node.
		Document doc = (node.getNodeType() == Node.DOCUMENT_NODE) ? (Document)node : node.getOwnerDocument();
		Element child = doc.createElement(name);
		node.appendChild(child);
		return child;
	}
	
	public static Element createNS(Node node, String uri, String name){
		Document doc = (node.getNodeType() == Node.DOCUMENT_NODE) ? (Document)node : node.getOwnerDocument();
		Element child = doc.createElementNS(uri, name);
		node.appendChild(child);
		return child;
	}
	
	/**
	 * Builds a JavaException root with one cause child per throwable, walking getCause from the
	 * outermost down. Each cause carries text such as "java.io.IOException: msg\n", followed by
	 * one StackTraceElement child per frame, whose text reads "\tat pkg.Cls.run(Cls.java:42)".
	 */
	public static Element create(Throwable x){
		Document doc = create();
		Element root = create(doc, "JavaException");
		while(x != null){
			Element cause = create(root, "cause");
			Class<?> c = x.getClass();
			cause.setAttribute("name", c.getSimpleName());
			cause.setAttribute("class", c.getCanonicalName());
			cause.setAttribute("message", x.getMessage());
			cause.appendChild(doc.createTextNode(c.getCanonicalName() + ": " + x.getMessage() + "\n"));
			for(StackTraceElement e:x.getStackTrace()){
				Element stack = create(cause, "StackTraceElement");
				stack.setAttribute("file", e.getFileName());
				// The line number is written in decimal and is negative when the frame has none.
				stack.setAttribute("line", "" + e.getLineNumber());
				stack.setAttribute("class", e.getClassName());
				stack.setAttribute("method", e.getMethodName());
				stack.setAttribute("native", "" + e.isNativeMethod());
				stack.appendChild(doc.createTextNode(
					"\tat " + e.getClassName() + '.' + e.getMethodName() + '('+e.getFileName()+':'+e.getLineNumber()+')'
				));
			}
			x = x.getCause();
		}
		return root;
	}
	
	public static Element copyOf(Element other){
		Document doc = create();
		// A deep import into a new document, so the copy can be changed or saved without touching
		// the source tree, which stays in place.
		Element root = (Element)doc.importNode(other, true);
		doc.appendChild(root);
		return root;
	}
	
	public static Document parse(byte[] buf) throws SAXException, IllegalArgumentException{
		if(buf == null) throw new IllegalArgumentException("buf is null");
		try {
			// The in-memory stream is never null and cannot fail on I/O, so both catches only turn
			// unexpected cases into an Error.
			return parse(new ByteArrayInputStream(buf));
		} catch (IOException x) {
			throw new Error("internal error", x);
		} catch(IllegalArgumentException x){
			throw new Error("internal error", x);
		}
	}
	
	public static Element parseRootElement(File file) throws IOException, SAXException{
		Document doc = parse(file);
		return doc.getDocumentElement();
	}
	
	public static Document parse(URL url) throws URISyntaxException, IOException, SAXException, IllegalArgumentException{
		if(url == null) throw new IllegalArgumentException("url is null");
		// Going through toURI makes a URL that is not valid URI syntax fail with
		// URISyntaxException before anything is fetched; the parser then opens the system ID
		// itself.
		return getBuilder().parse(url.toURI().toString());
	}
	
	public static Document parse(URI uri) throws IOException, SAXException{
		if(uri == null) throw new IllegalArgumentException("uri is null");
		return getBuilder().parse(uri.toString());
	}
	
	public static Document parse(File file) throws IOException, SAXException{
		if(file == null) throw new IllegalArgumentException("file is null");
		return getBuilder().parse(file);
	}
	
	public static Document parse(InputStream s) throws IOException, SAXException, IllegalArgumentException{
		if(s == null) throw new IllegalArgumentException("s is null");
		// The stream is not closed here; the caller still owns it.
		return getBuilder().parse(s);
	}
	
	public static Document parse(URLConnection c) throws IOException, SAXException{
		if(c == null) throw new IllegalArgumentException("c is null");
		// The connection's stream is closed when parsing ends, whether it succeeds or throws.
		try (InputStream is = c.getInputStream()) {
			return parse(is);
		}
	}
	
	public static Document parseURL(String url) throws URISyntaxException, MalformedURLException, IOException, SAXException{
		if(url == null) throw new IllegalArgumentException("url is null");
		return parse(new URL(url));
	}
	
	public static Document parseURI(String uri) throws URISyntaxException, IOException, SAXException{
		if(uri == null) throw new IllegalArgumentException("uri is null");
		return parse(new URI(uri));
	}
	
	public static Document parseFile(String name) throws IOException, SAXException{
		if(name == null) throw new IllegalArgumentException("name is null");
		return parse(new File(name));
	}
	
	public static Document parseResource(String name) throws IOException, SAXException{
		// Uses the system class loader, so the name is looked up on the application class path
		// without a leading slash.
		return parseResource(name, ClassLoader.getSystemClassLoader());
	}
	
	public static Document parseResource(String name, ClassLoader cl) throws FileNotFoundException, IOException, SAXException{
		if(name == null) throw new IllegalArgumentException("name is null");
		if(cl == null) throw new IllegalArgumentException("cl is null");
		InputStream is = cl.getResourceAsStream(name);
		// A missing resource is reported as FileNotFoundException with a "resource:" prefix
		// instead of passing a null stream on.
		if(is == null) throw new FileNotFoundException("resource:" + name);
		try {
			return parse(is);
		} finally {
			// Unlike parse(InputStream), this method closes the stream it opened, on success and
			// on failure.
			is.close();
		}
	}
	
	public static Document zparse(byte[] buf) throws SAXException{
		if(buf == null) throw new IllegalArgumentException("buf is null");
		try {
			// Any IOException raised while inflating the bytes, such as from data that is not raw
			// deflate, comes out as an Error.
			return zparse(new ByteArrayInputStream(buf));
		} catch (IOException x) {
			throw new Error("internal error", x);
		}
	}
	
	public static Document zparse(InputStream s) throws IOException, SAXException{
		// nowrap mode reads raw deflate with no zlib header or checksum, matching the nowrap
		// Deflater in zsave.
		Inflater c = new Inflater(true);
		s = new InflaterInputStream(s, c);
		return parse(s);
	}
	
	/*=========================================================
	  === save & transform
	 *=======================================================*/
	public static byte[] save(Node node) throws TransformerException{
		// Flush and close on a ByteArrayOutputStream cannot fail, so the empty catches lose
		// nothing; a TransformerException still propagates.
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			save(node, buf);
		} catch (IOException x) {
			// ignore
		}
		byte[] result = buf.toByteArray();
		try {
			buf.close();
		} catch (IOException x) {
			// ignore
		}
		return result;
	}
	
	public static void save(Node node, File out) throws TransformerException, IOException{
		// The file is truncated on open and closed even if the transform fails, which can leave
		// partial output behind.
		try (OutputStream s = new FileOutputStream(out)) {
			save(node, new StreamResult(s));
		}
	}
	
	public static void save(Node node, OutputStream out) throws TransformerException, IOException{
		save(node, new StreamResult(out));
		// Flushed but not closed, so the caller may keep writing to the same stream.
		out.flush();
	}
	
	public static void save(Node node, Writer out) throws TransformerException, IOException{
		save(node, new StreamResult(out));
		out.flush();
	}
	
	public static void save(Node node, Result result) throws TransformerException{
		Transformer t = getTransformer();
		t.transform(new DOMSource(node), result);
	}
	
	/**
	 * Transform and I/O failures are discarded, so the caller cannot tell whether the file was
	 * written.
	 */
	public static void xsave(Node node, File file){
		try {
			save(node, file);
		} catch (TransformerException x) {
		} catch (IOException x) {
		}
	}
	
	public static void xsave(Node node, OutputStream s){
		try {
			save(node, s);
		} catch (TransformerException x) {
		} catch (IOException x) {
		}
	}
	
	public static void xsave(Node node, Writer w){
		try {
			save(node, w);
		} catch (TransformerException x) {
		} catch (IOException x) {
		}
	}
		
	
	public static byte[] zsave(Node node) throws TransformerException{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			zsave(node, buf);
		} catch (IOException x) {
			// ignore
		}
		// Read only after zsave has closed the deflate stream, so the array holds the finished
		// compressed data.
		byte[] result = buf.toByteArray();
		try {
			buf.close();
		} catch (IOException x) {
			// ignore
		}
		return result;
	}
	
	public static void zsave(Node node, OutputStream out) throws TransformerException, IOException{
		// Best compression in nowrap mode produces raw deflate data, which zparse reads with a
		// matching nowrap Inflater.
		Deflater c = new Deflater(Deflater.BEST_COMPRESSION, true);
		DeflaterOutputStream zout = new DeflaterOutputStream(out, c);
		// The flush inside save does not finish the deflate stream; the final block is written
		// only by the close below.
		save(node, zout);
		// Closing finishes the deflate stream and also closes out, unlike save(Node,
		// OutputStream). The deflater given to the stream is not ended by it.
		zout.close();
		c.end();
	}
	
	public static Document transform(Node input, URL script) throws TransformerException{
		Document doc = create();
		DOMResult result = new DOMResult(doc);
		// The stylesheet is loaded by its URL string, so relative xsl:include and xsl:import paths
		// resolve against that location.
		Transformer t = getTransformer(new StreamSource(script.toExternalForm()));
		t.transform(new DOMSource(input), result);
		return doc;
	}
	
	public static Document transform(Node input, Document script) throws TransformerException{
		// The cast selects the TransformParameters overload; a bare null would be ambiguous with
		// transform(Node, Document, Result).
		return transform(input, script, (TransformParameters)null);
	}
	
	public static Document transform(Node input, Document script, TransformParameters param) throws TransformerException{
		// A null resolver leaves the transformer's default URI resolution in place.
		return transform(input, script, param, null);
	}
	
	public static Document transform(Node input, Document script, TransformParameters param, URIResolver resolver) throws TransformerException{
		// The output always goes into a new document, which is returned even when the stylesheet
		// produces nothing.
		Document doc = create();
		transform(input, script, new DOMResult(doc), param, resolver);
		return doc;
	}
	
	public static void transform(Node input, Document script, Result result) throws TransformerException{
		transform(input, script, result, null);
	}
	
	public static void transform(Node input, Document script, Result result, TransformParameters param) throws TransformerException{
		transform(input, script, result, param, null);
	}
	
	private static void transform(Node input, Document script, Result result, TransformParameters param, URIResolver resolver) throws TransformerException{
		Transformer t = getTransformer(new DOMSource(script));
		// Parameters must be set before transform runs; values are passed as they are, and the
		// XSLT processor converts them.
		if(param != null){
			for(Map.Entry<String,Object> entry: param.entrySet()){
				t.setParameter(entry.getKey(), entry.getValue());
			}
		}
		if(resolver != null){
			t.setURIResolver(resolver);
		}
		t.transform(new DOMSource(input), result);
	}

	/*=========================================================
	  === element
	 *=======================================================*/
	public static Element getRoot(Node node){
		// For a Document its root is returned directly; for any other node the owner document's
		// root is used, and the result is null when the document has no root.
		if(node.getNodeType() == Node.DOCUMENT_NODE){
			return ((Document)node).getDocumentElement();
		} else {
			return node.getOwnerDocument().getDocumentElement();
		}
	}
	
	public static String getName(Node node){
		// Namespaced nodes get "{uri}local" form, so an element p:item in namespace urn:a gives
		// "{urn:a}item"; other nodes give their plain node name. The lookup and attribute helpers
		// accept names in this same form.
		final String uri = node.getNamespaceURI();
		if(uri == null || uri.isEmpty()){
			return node.getNodeName();
		} else {
			return '{' + uri + '}' + node.getLocalName();
		}
	}
	
	public static Element getRoot(Node node, String tag) throws IOException{
		if(tag == null){
			return getRoot(node);
		}
		final Element root = getRoot(node);
		// The qualified tag name, including any prefix, is compared, so a root p:cfg does not
		// match "cfg".
		if(!tag.equals(root.getTagName())){
			throw new IOException("invalid document tag [" + root.getTagName() + "] expected [" + tag + "]");
		}
		return root;
	}
	
	public static Iterable<Element> elements(Element root){
		return elements(root, null);
	}
	
	public static Iterable<Element> elements(Element root, String tag){
		// The tag is split at the first '}': "{urn:a}item" gives uri "urn:a" and name "item".
		// Without a '}', the whole string is used as a plain tag.
		if(tag != null && tag.startsWith("{")){
			int pos = tag.indexOf('}');
			if(pos > 0){
				String uri = tag.substring(1, pos);
				String name = tag.substring(pos+1);
				return elementsNS(root, uri, name);
			}
		}
		// A null tag matches every child element.
		return elementsNS(root, null, tag);
	}

	public static Iterable<Element> elementsNS(final Element root, final String uri, final String tag){
		// Each iterator() call starts again from root's first child, so the Iterable can be looped
		// more than once; only direct children are visited.
		return new Iterable<Element>() {
			@Override
			public Iterator<Element> iterator() {
				return new ElementIterator(tag, uri, root.getFirstChild());
			}
		};
	}
	
	public static List<Element> getElementList(Element root, String tag){
		final List<Element> list = new LinkedList<Element>();
		for(Element e:elements(root, tag)){
			list.add(e);
		}
		return list;
	}
	
	public static Element[] getElementArray(Element root, String tag){
		final List<Element> list = getElementList(root, tag);
		return list.toArray(new Element[0]);
	}
	
	public static Map<String,String> getElementMap(Element root){
		final Map<String,String> map = new HashMap<String,String>();
		// Values are the full text content, descendants included; when two children share a name
		// the later one wins, so <a>1</a><a>2</a> gives "a" mapped to "2".
		for(Element e:elements(root)){
			map.put(getName(e), e.getTextContent());
		}
		return map;
	}
	
	public static Element getFirstChild(Element root){
		// Text and comment nodes before the first element are skipped.
		return findElement(root.getFirstChild());
	}
	
	public static Element getFirstChild(Element root, String tag){
		return findElement(root.getFirstChild(), tag);
	}
	
	public static Element getFirstChild(Element root, Element match){
		// match serves only as a name template: the same namespace and local name, or the same tag
		// name when it has no namespace.
		if(match == null) return null;
		final String uri = match.getNamespaceURI();
		if(uri == null){
			return findElement(root.getFirstChild(), match.getTagName());
		} else {
			return findElementNS(root.getFirstChild(), uri, match.getLocalName());
		}
	}
	
	public static Element getFirstChildNS(Element root, String uri, String tag){
		return findElementNS(root.getFirstChild(), uri, tag);
	}
	
	/**
	 * The scan starts at node itself and then follows its next siblings; it never descends.
	 */
	public static Element findElement(Node node){
		while(node != null){
			if(node.getNodeType() == Node.ELEMENT_NODE){
				return (Element)node;
			} else {
				node = node.getNextSibling();
			}
		}
		return null;
	}
	
	public static Element findElement(Node node, String tag){
		if(tag == null) return findElement(node);
		if(tag.startsWith("{")){
			int pos = tag.indexOf('}');
			if(pos > 0){
				String uri = tag.substring(1, pos);
				String name = tag.substring(pos+1);
				return findElementNS(node, uri, name);
			}
		}
		while(node != null){
			// getTagName is the qualified name, so "item" also matches an unprefixed item element
			// in a default namespace, while "p:item" needs that exact prefix.
			if(node.getNodeType() == Node.ELEMENT_NODE && tag.equals(((Element)node).getTagName())){
				return (Element)node;
			} else {
				node = node.getNextSibling();
			}
		}
		return null;
	}
	
	public static Element findElementNS(Node node, String uri, String tag){
		// A null or empty uri falls back to the plain lookup, and a null tag matches any element
		// in the namespace.
		if(uri == null || uri.isEmpty()) return findElement(node, tag);
		while(node != null){
			if(node.getNodeType() == Node.ELEMENT_NODE && uri.equals(((Element)node).getNamespaceURI())
					&& (tag == null || tag.equals(((Element)node).getLocalName()))){
				return (Element)node;
			} else {
				node = node.getNextSibling();
			}
		}
		return null;
	}
	
	public static Element findElementByAttrValue(Element root, String tag, String attr, String value){
		for(Element e:elements(root, tag)){
			// getAttribute returns "" for a missing attribute, so a value of "" also matches
			// children without it, and a null value never matches.
			if(e.getAttribute(attr).equals(value))
				return e;
		}
		return null;
	}
	
	public static void removeElements(Element root, String tag){
		if(root == null) return;
		if(tag == null) return;
		if(tag.startsWith("{")){
			int pos = tag.indexOf('}');
			if(pos > 0){
				String uri = tag.substring(1, pos);
				String name = tag.substring(pos+1);
				removeElementsNS(root, uri, name);
				return;
			}
		}
		Node node = root.getFirstChild();
		while(node != null){
			// The sibling is read before removal, because a detached node no longer has a next
			// sibling.
			final Node next = node.getNextSibling();
			if(node.getNodeType() == Node.ELEMENT_NODE){
				final Element e = (Element)node;
				final String uri = e.getNamespaceURI();
				// Only elements without a namespace are removed, so a namespaced child with the
				// same tag name stays.
				if((uri == null || uri.isEmpty()) && tag.equals(e.getTagName())){
					root.removeChild(e);
				}
			}
			node = next;
		}
	}
	
	public static void removeElementsNS(Element root, String uri, String tag){
		if(root == null) return;
		if(tag == null) return;
		if(uri == null || uri.isEmpty()){
			removeElements(root, tag);
			return;
		}
		Node node = root.getFirstChild();
		while(node != null){
			final Node next = node.getNextSibling();
			if(node.getNodeType() == Node.ELEMENT_NODE){
				final Element e = (Element)node;
				// Matched by namespace and local name, so the prefix does not matter.
				if(uri.equals(e.getNamespaceURI()) && tag.equals(e.getLocalName())){
					root.removeChild(e);
				}
			}
			node = next;
		}
	}
	
	/*=========================================================
	  === attribute
	 *=======================================================*/
	public static List<String> getAttributeNames(Element root){
		// Names come in getName form, so namespaced attributes appear as "{uri}local".
		final List<String> result = new LinkedList<String>();
		for(Attr attr:getAttributeList(root)){
			result.add(getName(attr));
		}
		return result;
	}

	public static List<Attr> getAttributeList(Element root){
		final List<Attr> result = new LinkedList<Attr>();
		if(root != null){
			NamedNodeMap map = root.getAttributes();
			if(map != null){
				int n = map.getLength();
				for(int i=0; i<n; i++){
					Node node = map.item(i);
					if(node instanceof Attr){
						Attr attr = (Attr)node;
						result.add(attr);
					}
				}
			}
		}
		return result;
	}
	
	public static Attr[] getAttributeArray(Element root){
		final List<Attr> result = getAttributeList(root);
		return result.toArray(new Attr[0]);
	}
	
	public static Map<String,String> getAttributeMap(Element root){
		// Keys use getName form, and a null root gives an empty map.
		final Map<String,String> result = new HashMap<String,String>();
		if(root != null){
			NamedNodeMap map = root.getAttributes();
			if(map != null){
				int n = map.getLength();
				for(int i=0; i<n; i++){
					Node node = map.item(i);
					if(node instanceof Attr){
						Attr attr = (Attr)node;
						result.put(getName(attr), attr.getValue());
					}
				}
			}
		}
		return result;
	}
	
	public static String getAttribute(Element root, String key, String def){
		// A "{uri}local" key goes to getAttributeNS; a plain key is matched by qualified name. A
		// present but empty attribute returns "", not def.
		if(key.startsWith("{")){
			int pos = key.indexOf('}');
			if(pos > 0){
				String uri = key.substring(1, pos);
				String name = key.substring(pos+1);
				return getAttributeNS(root, uri, name, def);
			}
		}
		if(root.hasAttribute(key)){
			return root.getAttribute(key);
		} else {
			return def;
		}
	}
	
	public static String getAttributeNS(Element root, String uri, String key, String def){
		if(root.hasAttributeNS(uri, key)){
			return root.getAttributeNS(uri, key);
		} else {
			return def;
		}
	}
	
	/**
	 * A missing or non-decimal value gives def: "12" gives 12, while "0x10" and " 5" give def
	 * because parseInt does not trim.
	 */
	public static int getInteger(Element root, String name, int def){
		if(!root.hasAttribute(name)) return def;
		final String s = root.getAttribute(name);
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException x) {
			return def;
		}
	}
	
	public static boolean getBoolean(Element root, String name, boolean def){
		// A missing attribute gives def; otherwise "true", "yes" and "1" give true.
		if(!root.hasAttribute(name)) return def;
		return NumberTool.parseBoolean(root.getAttribute(name));
	}
	
	/**
	 * Bounds are inclusive, and an out-of-range value is replaced by def rather than clamped: with
	 * min 1 and max 10, "15" gives def.
	 */
	public static int getInteger(Element root, String name, int min, int max, int def){
		if(!root.hasAttribute(name)) return def;
		final String s = root.getAttribute(name);
		try {
			int value = Integer.parseInt(s);
			if(value < min || value > max){
				value = def;
			}
			return value;
		} catch (NumberFormatException x) {
			return def;
		}
	}
	
	/**
	 * The value is resolved against the element's base URI, so base file:/d/a.xml and value
	 * "b.xml" give file:/d/b.xml. With no base the raw value is returned. A malformed base throws
	 * URISyntaxException, and a malformed value throws IllegalArgumentException from URI.resolve.
	 */
	public static String getURI(Element root, String name) throws URISyntaxException{
		final String value = root.getAttribute(name);
		final String base = root.getBaseURI();
		if(base == null || base.isEmpty()){
			return value;
		} else {
			return new URI(base).resolve(value).toString();
		}
	}
	
	/*=========================================================
	  === element iterator
	 *=======================================================*/
	private static class ElementIterator implements Iterator<Element>{
		
		/**
		 * Null matches any element name.
		 */
		private final String tag;
		/**
		 * Null means names are matched without a namespace.
		 */
		private final String uri;
		/**
		 * Look-ahead holding the next match; null once iteration is done.
		 */
		private Element next;
		
		ElementIterator(String tag, Node node){
			this.tag = tag;
			this.uri = null;
			// The first match is found eagerly, so hasNext needs no search.
			this.next = findElement(node, tag);
		}
		
		ElementIterator(String tag, String uri, Node node){
			this.tag = tag;
			this.uri = uri;
			this.next = findElementNS(node, uri, tag);
		}

		@Override
		public boolean hasNext() {
			if(next != null){
				return true;
			} else {
				return false;
			}
		}

		@Override
		public Element next() {
			if(next == null) throw new NoSuchElementException();
			final Element result = next;
			// The successor is found before the current element is returned, so the loop body may
			// detach that element without breaking iteration.
			next = findElementNS(result.getNextSibling(), uri, tag);
			return result;
		}

		@Override
		public void remove() {
			// Removal is not offered through the iterator; callers detach children with
			// removeChild, which the look-ahead tolerates.
			throw new UnsupportedOperationException();
		}
		
	}

}
