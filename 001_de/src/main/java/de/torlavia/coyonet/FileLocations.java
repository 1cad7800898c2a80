package de.torlavia.coyonet;

import com.belrevia.tools.DOM;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FileLocations {
	
	public static String getConfigFileName() {
		return "conf.xml";
	}

	/**
	 * Gets the xML doc from url.
	 *
	 * @param fileURL the file url
	 * @return the xML doc from url
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws SAXException the sAX exception
	 */
	public static Document getXMLDocFromURL(String fileURL) throws IOException, SAXException 
	{
		URL url = new URL(fileURL);
		URLConnection uc = url.openConnection();
		return DOM.parse(uc.getInputStream());
	}

	/**
	 * Gets the config element attribute.
	 *
	 * @param fileURL the file url
	 * @param elementTagName the element tag name
	 * @param attributeSearchName the attribute search name
	 * @param attributeSearchValue the attribute search value
	 * @param attributeName the attribute name
	 * @return the config element attribute
	 */
	static public String getConfigElementAttribute(String fileURL, String elementTagName, String attributeSearchName, String attributeSearchValue, String attributeName) {
		String retVal = "";

		try {
			Document doc = getXMLDocFromURL(fileURL);
			Element root = doc.getDocumentElement();
			
			//search the elements for the last one with a matching attribute
			NodeList nodeList = root.getElementsByTagName(elementTagName);
			for( int i=0; i<nodeList.getLength(); i++) {
				
				Node childNode = nodeList.item(i);
				if( childNode.getNodeType() == Node.ELEMENT_NODE) {
					Element childElement = (Element) childNode;
					if( childElement.hasAttribute(attributeSearchName) ) {
						if( childElement.getAttribute(attributeSearchName).equals(attributeSearchValue) ) {
							retVal = childElement.getAttribute(attributeName);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}			
		
		return retVal;
	}

	/**
	 * Gets the client plugin path.
	 *
	 * @return the client plugin path
	 */
	public static String getClientPluginPath() {
		return "plugins";
	}

	/**
	 * Gets the client lib path.
	 *
	 * @return the client lib path
	 */
	public static String getClientLibPath() {
		return "libs";
	}

	public static String getClientScriptPath() {
		return "scripts";
	}
	
	/**
	 * Gets the client addon path.
	 *
	 * @return the client addon path
	 */
	public static String getClientAddonPath() {
		return "addons";
	}

	/**
	 * Gets the client logging path.
	 *
	 * @return the client logging path
	 */
	public static String getClientLoggingPath() {
		return "logging";
	}

	public static String getClientMapPath() {
		return "maps";
	}

	public static String getClientPicturePath() {
		return "pictures";
	}

	public static String getClientModulePath() {
		return "modules";
	}
	
	public static String getDialogPath() {
		return "dialogs";
	}
	
}
