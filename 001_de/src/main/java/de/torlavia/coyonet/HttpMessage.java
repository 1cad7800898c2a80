/*
 * Static helpers that exchange XML documents over HTTP. They create a document with a single root
 * element, send it with POST or PUT, parse the reply, and print both documents to standard output.
 * Documents are built and parsed by namespace-aware, non-validating factories and written as
 * indented UTF-8 XML. When both credentials are non-empty they become the JVM-wide default
 * Authenticator, so they also answer authentication requests from later connections in the same
 * process.
 */
package de.torlavia.coyonet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class HttpMessage {

	
	/**
	 * The root gets a namespace; the overload below creates an element without one.
	 */
	public static Document createMessage(final String namespaceURI, final String qualifiedName) throws ParserConfigurationException {
		final Document doc = docCreate();
		final Element root = doc.createElementNS(namespaceURI, qualifiedName);
		doc.appendChild(root);
		return doc;
	}

	public static Document createMessage(final String qualifiedName) throws ParserConfigurationException {
		final Document doc = docCreate();
		final Element root = doc.createElement(qualifiedName);
		doc.appendChild(root);
		return doc;
	}
	

	public static void sendMessage(final Document doc, final URL url, final String username, final String password)
			throws IOException, TransformerException, ParserConfigurationException, SAXException {
		// setDefault replaces the process-wide authenticator; with null or empty credentials,
		// whatever an earlier call installed stays in effect.
		if (username != null && password != null && !username.isEmpty() && !password.isEmpty())
			Authenticator.setDefault(new MyAuthenticator(username, password));
		final URLConnection uc = url.openConnection();
		// Only HTTP connections are switched to POST; other URL schemes keep their default method
		// but are still written to.
		if (uc instanceof HttpURLConnection) {
			final HttpURLConnection hc = (HttpURLConnection) uc;
			hc.setRequestMethod("POST");
		}
		// The five-second limit covers connecting only; no read timeout is set here for waiting on
		// the reply.
		uc.setConnectTimeout(5 * 1000);
		uc.setDoOutput(true);
		uc.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		uc.connect();
		// Closing the output stream ends the request body before the reply is read; getInputStream
		// throws IOException when the server answers with an HTTP error status.
		try (OutputStream os = uc.getOutputStream()) {
			docWrite(doc, os);
		}
		final Document reply;
		try (InputStream is = uc.getInputStream()) {
			reply = docRead(is);
		}
		// Request and reply are printed only after the exchange has succeeded.
		docWrite(doc, System.out);
		docWrite(reply, System.out);
	}

	/**
	 * Same exchange as sendMessage, but the connection is switched to PUT.
	 */
	public static void putXMLDoc(final Document doc, final URL url, final String username, final String password)
			throws IOException, TransformerException, ParserConfigurationException, SAXException {
		if (username != null && password != null && !username.isEmpty() && !password.isEmpty())
			Authenticator.setDefault(new MyAuthenticator(username, password));
		final URLConnection uc = url.openConnection();
		if (uc instanceof HttpURLConnection) {
			final HttpURLConnection hc = (HttpURLConnection) uc;
			hc.setRequestMethod("PUT");
		}
		uc.setConnectTimeout(5 * 1000);
		uc.setDoOutput(true);
		uc.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		uc.connect();
		try (OutputStream os = uc.getOutputStream()) {
			docWrite(doc, os);
		}
		final Document reply;
		try (InputStream is = uc.getInputStream()) {
			reply = docRead(is);
		}
		docWrite(doc, System.out);
		docWrite(reply, System.out);
	}

	private static Document docCreate() throws ParserConfigurationException {
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setXIncludeAware(false);
		dbf.setNamespaceAware(true);
		dbf.setValidating(false);
		dbf.setIgnoringComments(true);
		dbf.setIgnoringElementContentWhitespace(true);
		dbf.setCoalescing(true);
		return dbf.newDocumentBuilder().newDocument();
	}

	/**
	 * setFeature throws ParserConfigurationException when the parser does not support one of these
	 * features, and that exception reaches the caller.
	 */
	private static Document docRead(final InputStream is) throws ParserConfigurationException, SAXException, IOException {
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setXIncludeAware(false);
		dbf.setNamespaceAware(true);
		dbf.setValidating(false);
		dbf.setIgnoringComments(true);
		dbf.setIgnoringElementContentWhitespace(true);
		dbf.setCoalescing(true);
		// the reply comes from the network, so external entities are not resolved
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
		return dbf.newDocumentBuilder().parse(is);
	}

	/**
	 * os is flushed but never closed: network streams are closed by their callers, and System.out
	 * stays open.
	 */
	private static void docWrite(final Document doc, final OutputStream os) throws TransformerException, IOException {
		final TransformerFactory f = TransformerFactory.newInstance();
		final Transformer t = f.newTransformer();
		t.setOutputProperty(OutputKeys.METHOD, "xml");
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		t.setOutputProperty(OutputKeys.VERSION, "1.0");
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		t.setOutputProperty(OutputKeys.STANDALONE, "yes");
		t.setOutputProperty(OutputKeys.INDENT, "yes");
		t.transform(new DOMSource(doc), new StreamResult(os));
		os.flush();
	}

	/**
	 * Answers every authentication request with the stored credentials after printing who asked;
	 * the password itself is not printed.
	 */
	static class MyAuthenticator extends Authenticator {
		private final String username;
		private final String password;

		public MyAuthenticator(final String username, final String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			System.out.println("Requesting Host  : " + getRequestingHost());
			System.out.println("Requesting Port  : " + getRequestingPort());
			System.out.println("Requesting Prompt : " + getRequestingPrompt());
			System.out.println("Requesting Protocol: " + getRequestingProtocol());
			System.out.println("Requesting Scheme : " + getRequestingScheme());
			System.out.println("Requesting Site  : " + getRequestingSite());
			return new PasswordAuthentication(username, password.toCharArray());
		}
	}

}
