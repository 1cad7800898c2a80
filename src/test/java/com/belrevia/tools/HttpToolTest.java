/*
 * Starts one HTTP server on the loopback address for the whole class, serves each HttpTool reply
 * form under its own path, then fetches those paths with HttpURLConnection and checks status,
 * content type and body bytes. Query parsing is checked apart from the server, against a URI and a
 * raw string. The server is stopped after the last test.
 */
package com.belrevia.tools;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HttpToolTest {

	static HttpServer server;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, which the requests read back from
		// server.getAddress().
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/text", h -> HttpTool.reply(h, 200, "héllo"));
		server.createContext("/lines", h -> HttpTool.reply(h, 200, new String[] { "one", "", "drei ß" }));
		server.createContext("/sep", h -> HttpTool.reply(h, 200, "text/plain", new String[] { "a", "b" }, new byte[] { (byte) 255 }));
		server.createContext("/stream", h -> HttpTool.reply(h, 201, "application/octet-stream",
				new ByteArrayInputStream(new byte[] { 1, 2, (byte) 255 })));
		server.createContext("/xml", h -> {
			org.w3c.dom.Element e = DOM.create("answer");
			e.setAttribute("q", HttpTool.parseQuery(h).get("q"));
			HttpTool.reply(h, 200, e);
		});
		server.createContext("/400", h -> HttpTool.reply400(h, "why"));
		server.createContext("/403", HttpTool::reply403);
		server.createContext("/404", HttpTool::reply404);
		server.createContext("/405", HttpTool::reply405);
		server.createContext("/500", HttpTool::reply500);
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/**
	 * Returns status code, content type, body decoded as UTF-8 and body length in bytes. For codes
	 * from 400 up the body comes from the error stream, because getInputStream throws for those.
	 */
	static String[] get(String path) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + server.getAddress().getPort() + path)
				.openConnection();
		int code = c.getResponseCode();
		InputStream is = code < 400 ? c.getInputStream() : c.getErrorStream();
		byte[] body = FileTool.read(is);
		return new String[] { String.valueOf(code), c.getContentType(), new String(body, "UTF-8"),
				String.valueOf(body.length) };
	}

	@Test
	public void parseQueryDecodesRepeatsAndFlags() {
		// The repeated a keeps its last value 2, a bare flag maps to an empty string, the empty
		// pair between && is dropped, %3D and %26 are decoded only after splitting so the key is
		// e=q and the value b&c, and + stays a plus sign.
		Map<String, String> q = HttpTool.parseQuery(URI.create("http://h/p?a=1&name=J%C3%BCrgen+x&a=2&flag&&e%3Dq=b%26c"));
		assertEquals("{a=2, e=q=b&c, flag=, name=Jürgen+x}", new TreeMap<String, String>(q).toString());
		// A null query gives an empty map.
		assertEquals(0, HttpTool.parseQuery((String) null).size());
		// a cut-off escape keeps its text
		assertEquals("%4", HttpTool.parseQuery("v=%4").get("v"));
	}

	@Test
	public void eachReplyForm() throws Exception {
		// héllo is six bytes because é takes two in UTF-8, as the fourth entry shows.
		assertEquals("[200, text/plain, héllo, 6]", java.util.Arrays.toString(get("/text")));
		// Each line ends with CRLF, the empty one included.
		assertEquals("one\r\n\r\ndrei ß\r\n", get("/lines")[2]);
		// a separator byte 255 is data, not the end of the stream
		assertEquals("4", get("/sep")[3]);
		String[] stream = get("/stream");
		assertEquals("201", stream[0]);
		assertEquals("3", stream[3]);
		String[] xml = get("/xml?q=a%20b");
		assertEquals("text/xml", xml[1]);
		// The q value decoded from a%20b comes back in the XML answer, which is sent as text/xml.
		assertEquals("a b", DOM.parse(xml[2].getBytes("UTF-8")).getDocumentElement().getAttribute("q"));
	}

	@Test
	public void errorReplies() throws Exception {
		// Error bodies start with the status code and reason and end each line with CRLF; 400 adds
		// a cause line and 404 the requested path.
		assertEquals("400 Bad Request\r\ncause: why\r\n", get("/400")[2]);
		assertEquals("403", get("/403")[0]);
		assertEquals("404 Not Found\r\npath: /404/x\r\n", get("/404/x")[2]);
		assertEquals("405", get("/405")[0]);
		assertEquals("500 Internal Server Error\r\n", get("/500")[2]);
	}
}
