/*
 * Stand-in for the coyoNET server, which commands the devices and is not available here. It is a
 * small HTTP server on localhost that serves only what the client asks of it:
 *   GET  /mib/list.xml?prefix=<engineID>  the device values whose names start with the prefix;
 *   POST /msg (or PUT)                    a mibconfig.<engineID> document stores its values, and a
 *                                         reset-pending-alarm or reset-all-pending-alarm message
 *                                         is recorded and printed;
 *   GET  /forms/<file>                    a form definition or script from the forms folder.
 * /mib and /msg ask for basic authentication and take any user name and password.
 *
 * Start: java ... de.torlavia.coyonet.stub.CoyonetServerStub [port [forms folder [values file]]]
 * (defaults 8080, 001_de/forms and values.xml in the forms folder).
 */
package de.torlavia.coyonet.stub;

import com.belrevia.tools.DOM;
import com.belrevia.tools.HttpTool;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.XMLConstants;

import org.w3c.dom.Element;

public class CoyonetServerStub {

	private final HttpServer server;
	private final File forms;
	/** The device values by name. */
	private final Map<String, String> mib = new TreeMap<String, String>();
	/** The reset messages received, as "root attribute=value ...". */
	private final List<String> received = new ArrayList<String>();

	public CoyonetServerStub(int port, File forms, File values) throws Exception {
		this.forms = forms;
		for (Element e : DOM.getElementList(DOM.parse(values).getDocumentElement(), "entry"))
			mib.put(e.getAttribute("name"), e.getAttribute("value"));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		BasicAuthenticator anyUser = new BasicAuthenticator("coyoNET") {
			@Override
			public boolean checkCredentials(String user, String password) {
				return !user.isEmpty();
			}
		};
		server.createContext("/mib/list.xml", this::list).setAuthenticator(anyUser);
		server.createContext("/msg", this::message).setAuthenticator(anyUser);
		server.createContext("/forms/", this::form);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized Map<String, String> getValues() {
		return new TreeMap<String, String>(mib);
	}

	public synchronized List<String> getReceived() {
		return new ArrayList<String>(received);
	}

	private synchronized void list(HttpExchange http) {
		String prefix = HttpTool.parseQuery(http).getOrDefault("prefix", "");
		Element root = DOM.create("list");
		for (Map.Entry<String, String> v : mib.entrySet()) {
			if (v.getKey().startsWith(prefix)) {
				Element e = DOM.create(root, "entry");
				e.setAttribute("name", v.getKey());
				e.setAttribute("value", v.getValue());
				root.appendChild(e);
			}
		}
		HttpTool.reply(http, 200, root);
	}

	private synchronized void message(HttpExchange http) {
		if (!http.getRequestMethod().equals("POST") && !http.getRequestMethod().equals("PUT")) {
			HttpTool.reply405(http);
			return;
		}
		Element root;
		try {
			root = DOM.parse(http.getRequestBody()).getDocumentElement();
		} catch (Exception x) {
			HttpTool.reply400(http, x.getMessage());
			return;
		}
		String name = root.getLocalName();
		if (name.startsWith("mibconfig.")) {
			// a guirequest entry marks the write; it is done once the values are stored
			for (Element set : DOM.getElementList(root, "set"))
				if (!set.getAttribute("name").startsWith("guirequest."))
					mib.put(set.getAttribute("name"), set.getAttribute("value"));
		} else if (name.startsWith("reset-pending-alarm.") || name.startsWith("reset-all-pending-alarm")) {
			StringBuilder line = new StringBuilder(name);
			for (Map.Entry<String, String> a : DOM.getAttributeMap(root).entrySet())
				if (!a.getKey().startsWith("{" + XMLConstants.XMLNS_ATTRIBUTE_NS_URI))
					line.append(' ').append(a.getKey()).append('=').append(a.getValue());
			received.add(line.toString());
			System.out.println("received " + line + " from " + http.getPrincipal().getUsername());
		} else {
			HttpTool.reply400(http, "unknown message " + name);
			return;
		}
		Element reply = DOM.create("reply");
		reply.setAttribute("status", "ok");
		HttpTool.reply(http, 200, reply);
	}

	private void form(HttpExchange http) {
		File file = new File(forms, http.getRequestURI().getPath().substring("/forms/".length()));
		try {
			HttpTool.reply(http, 200, "text/xml", new FileInputStream(file));
		} catch (IOException x) {
			HttpTool.reply404(http);
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File forms = new File(args.length > 1 ? args[1] : "001_de/forms");
		File values = args.length > 2 ? new File(args[2]) : new File(forms, "values.xml");
		CoyonetServerStub stub = new CoyonetServerStub(port, forms, values);
		System.out.println("coyoNET server stand-in on http://localhost:" + stub.getPort() + "/");
	}
}
