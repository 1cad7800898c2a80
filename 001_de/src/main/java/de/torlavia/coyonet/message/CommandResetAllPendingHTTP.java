/*
 * Asks for confirmation, then posts one XML reset-all-pending message to the system manager URL
 * held by the table model. The message can be narrowed to one engine. The engine comes from the
 * model's message parameters on each run, while the URL is read once at construction. The engine
 * name becomes part of the element name.
 */
package de.torlavia.coyonet.message;

import com.belrevia.tools.DOM;

import de.torlavia.coyonet.HttpMessage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class CommandResetAllPendingHTTP implements Runnable {

	private final String msgUrl;
	private final QueryTableModel qtm;

	public CommandResetAllPendingHTTP(QueryTableModel qtm) {
		msgUrl = qtm.getUrlSystemMgrClientMsg();
		this.qtm = qtm;
	}

	@Override
	public void run() {
		try {
			// ask user to perform this action
			int n = JOptionPane.showOptionDialog(null,
					"Reset all pending messages only in the system?",// message
					"Message", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);

			if (n == JOptionPane.YES_OPTION) {
				String engineID = qtm.getMesgPar().msgEngine;
				// A space is not allowed in an XML element name, so such engine names are refused
				// with a dialog before any XML is built.
				if (engineID != null && engineID.contains(" ")) {
					// engine name with space is not allowed
					JOptionPane.showMessageDialog(null, "The engine name '" + engineID + "' contains a space characeter!",
							"Reset all pending messages", 0, null);
				} else {
					sendMsg(engineID);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendMsg(String engineID) {
		Document doc = DOM.create();
		Element node;

		// A null or empty engine gives the plain reset-all-pending-alarm element. Otherwise the
		// engine follows a dot, so engine "E1" gives reset-all-pending-alarm.E1.
		if (engineID == null) {
			engineID = "";
		}

		if (engineID.isEmpty()) {
			node = doc.createElementNS("http://vendor.example/coyoNET/alarm/", "reset-all-pending-alarm");
		} else {
			node = doc.createElementNS("http://vendor.example/coyoNET/alarm/", "reset-all-pending-alarm." + engineID);
		}

		doc.appendChild(node);

		URL url;
		try {
			url = new URL(msgUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			// A malformed URL is only printed; no dialog appears and nothing is sent.
			return;
		}
		// A failed send is logged and shown to the user.
		try {
			HttpMessage.sendMessage(doc, url, "coyonet", "<password>");
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(null, "The reset could not be sent: " + e.getMessage(),
					"Reset all pending messages", 0, null);
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}
}
