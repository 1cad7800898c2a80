/*
 * Loads and saves the data over HTTP. load fetches the entry list for the engine ID with Basic
 * authentication and puts each entry. After a save, it polls once a second until the request
 * marker entry has left the list, and then clears the writing state. save posts the changed
 * values, or all of them, as set elements, adds a marker keyed by a fresh UUID and sets writing.
 * Success and failure are reported through error keys stored in the data itself.
 */
package de.torlavia.coyonet.editor.data;

import com.belrevia.tools.ByteTool;
import com.belrevia.tools.DOM;

import de.torlavia.coyonet.HttpMessage;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class VampHttpMibData
		extends AbstractData {

	private final String host;
	private final String engineID;
	private final String username;
	private final String password;
	private final int port;

	private String lastRequestGUID="";

	public VampHttpMibData(final String host, final int port, final String engineID, final String username, final String password)
	{
		this.host = host;
		this.port = port;
		this.engineID = engineID;
		this.username = username;
		this.password = password;
	}

	@Override
	public void load()
	{
		// The mib lock is held through the whole polling loop, so other writers wait until it
		// ends.
		synchronized (mib) {
			mib.clear();

			boolean repeat=true;
			try {
				while ( repeat )
				{
					final URL mibURL = new URL("http://" + host + ":" + port + "/mib/list.xml?prefix=" + engineID);

					final String authRaw = username + ":" + password;
					final String auth = "Basic " + ByteTool.encodeBase64(authRaw);

					final URLConnection conn = mibURL.openConnection();
					conn.setRequestProperty("Authorization", auth);

					final Document doc = DOM.parse(conn);
					final Element root = doc.getDocumentElement();
					// Writing means save has posted a request that may not have been applied yet.
					if ( isWriting() )
					{
						//wait for 1000 ms
						Thread.sleep(1000);

						final String requestMibName = "guirequest." + lastRequestGUID;
						boolean findRequestName = false;

						for (Element m : DOM.getElementList(root, "entry")) {

							// The marker entry itself is not stored; finding it in the list means
							// the write is still pending.
							if (!m.getAttribute("name").equals(requestMibName)) {

								final String name = m.getAttribute("name");
								final String value = m.getAttribute("value");
								put(name, value);
							}
							else {
								findRequestName=true;
							}
						}

						// the request entry is gone once the write has been processed
						if (!findRequestName)
						{
							setWriting(false);
							lastRequestGUID ="";
							repeat=false;
						}
					}
					else
					{
						repeat=false;

						for ( Element m : DOM.getElementList(root, "entry") )
						{
							final String name = m.getAttribute("name");
							final String value = m.getAttribute("value");
							put(name, value);
						}
					}

					//no error
					put("de.torlavia.coyonet.editor.data.load.error", "");

					if (repeat)
					{
						//wait for 1000 ms
						Thread.sleep(1000);
					}
				}
			}
			catch (Exception x)
			{
				// Any failure, including an interrupted sleep or an unreadable response, ends the
				// loop and leaves the writing state as it was.
				put("de.torlavia.coyonet.editor.data.load.error", "can not load data");
				//es konnte nicht geladen werden
			}
		}
	}

	@Override
	public void save(final boolean saveAll)
	{
		synchronized (mib) {

			final URL url;
			try
			{
				// The credentials are placed in the URL and are also passed to sendMessage.
				url = new URL("http://"+username+":"+password+"@" + host + ":" + port + "/msg");
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
				return;
			}
			try
			{
				boolean any = false;
				final Document doc = DOM.create();

				final Element root = doc.createElementNS("http://euromedia-service.de/coyoNET/libs/module/", "mibconfig."+engineID);
				root.setAttribute("engine", engineID);
				doc.appendChild(root);

				Element s;
				// Goes through every key in the map, not only the registered IDs.
				for (final String id : mib.keySet()) {
					if (isChanged(id) || saveAll) {
						s = DOM.create(root, "set");
						s.setAttribute("name", id);
						s.setAttribute("value", get(id, ""));
						root.appendChild(s);
						any = true;
					}
				}

				// The marker UUID and the writing state are set only when at least one value is
				// sent, and load later waits for that marker to disappear.
				if (any) {
					lastRequestGUID = UUID.randomUUID().toString();
					setWriting(true);

					s = DOM.create(root, "set");
					s.setAttribute("name", "guirequest." + lastRequestGUID);
					s.setAttribute("value", "1");
					root.appendChild(s);

					HttpMessage.sendMessage(doc, url, username, password);
				}
				put("de.torlavia.coyonet.editor.data.save.error", "");
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Resetting writing here means load will not wait for a marker whose request may
				// not have arrived.
				setWriting(false);
				put("de.torlavia.coyonet.editor.data.save.error", "can not save data");
			}
		}
	}

	@Override
	public void register()
	{
		synchronized (mib) {
			// Only prints each registered ID.
			for ( String id : ids )
			{
				System.out.println("XmlSimpleData register ["+id+"]");
			}
		}
	}


}
