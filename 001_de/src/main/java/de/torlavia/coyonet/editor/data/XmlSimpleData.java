/*
 * Reads the data from an XML document at a URL, where each mib element gives one name/value pair.
 * save writes two local files: changed.xml with the registered IDs whose values changed, or all of
 * them when saveAll is set, and mib.xml with every key in the map. Each failure is printed and
 * recorded under the load or save error key.
 */
package de.torlavia.coyonet.editor.data;

import com.belrevia.tools.DOM;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class XmlSimpleData
		extends AbstractData {

	private final URL mibURL;

	public XmlSimpleData(final URL mibURL)
	{
		this.mibURL = mibURL;
	}

	@Override
	public void load()
	{
		synchronized (mib) {
			// The map is cleared before parsing, so a failed load does not keep the earlier
			// entries.
			mib.clear();
			try {
				final Document doc = DOM.parse(mibURL);

				Element root = doc.getDocumentElement();
				for ( Element m : DOM.getElementList(root, "mib") )
				{
					final String name = m.getAttribute("name");
					final String value = m.getAttribute("value");
					put(name, value);
				}
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
				put("de.torlavia.coyonet.editor.data.load.error", "can not load data");
			}
			catch (URISyntaxException e)
			{
				e.printStackTrace();
				put("de.torlavia.coyonet.editor.data.load.error", "can not load data");
			}
			catch (IOException e)
			{
				e.printStackTrace();
				put("de.torlavia.coyonet.editor.data.load.error", "can not load data");
			}
			catch (SAXException e)
			{
				e.printStackTrace();
				put("de.torlavia.coyonet.editor.data.load.error", "can not load data");
			}
		}
	}

	@Override
	public void save(final boolean saveAll)
	{
		synchronized (mib) {
			Element root = DOM.create("data");

			/* änderungen speichern */
			for ( String s : ids )
			{
				// Only IDs added through register are written here, unlike the full dump below.
				if ( isChanged(s) || saveAll )
				{
					Element m = DOM.create(root, "mib");
					m.setAttribute("name", s);
					String value = get(s, "");
					m.setAttribute("value", value);
					root.appendChild(m);
				}
			}

			// A relative path, resolved against the working directory.
			File file = new File("changed.xml");
			try
			{
				// A failure here records the error, but mib.xml is still written afterwards.
				DOM.save(root, file);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				put("de.torlavia.coyonet.editor.data.save.error", "can not save data");
			}

			/* Alle Daten speichern */
			root = DOM.create("data");

			for ( String s : mib.keySet() )
			{
				Element m = DOM.create(root, "mib");
				m.setAttribute("name", s);
				String value = get(s, "");
				m.setAttribute("value", value);
				root.appendChild(m);
			}

			file = new File("mib.xml");
			try
			{
				DOM.save(root, file);
			}
			catch (Exception e)
			{
				e.printStackTrace();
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
