/*
 * Asks once, then posts one XML reset message for each qualifying selected row to the system
 * manager URL taken from the table model. The row's alarm engine goes into the element name and
 * its alarm ID into an attribute. Rows are checked on Alarm ID, not on the database ID.
 */
package de.torlavia.coyonet.message;

import com.belrevia.tools.DOM;

import de.torlavia.coyonet.HttpMessage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class CommandResetPendingHTTP implements Runnable {

	private final JTable table;
	private final String msgUrl;

	/**
	 * @param table The table where the user selects the messages to be reset.
	 * @param qtm The table data model where the AppServer URL is stored.
	 */
	public CommandResetPendingHTTP(JTable table, QueryTableModel qtm) {
		this.table = table;
		// Only the URL string is kept, so a later change of the model's URL does not reach this
		// instance.
		msgUrl = qtm.getUrlSystemMgrClientMsg();
	}

	@Override
	public void run() {
		try {
			// ask user to perform this action
			int n = JOptionPane.showOptionDialog(null,
					"Reset selected pending messages in system?",// message
					"Message", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);

			if (n == JOptionPane.YES_OPTION) {
				// The try encloses the whole loop, so one bad row, such as a non-numeric Alarm ID,
				// ends the loop and leaves the later rows unsent.
				for (int row : table.getSelectedRows()) {
					int col = QueryTableModel.getColumnNameIndex(table, "Alarm ID");
					String alarmID = (String) table.getValueAt(row, col);

					col = QueryTableModel.getColumnNameIndex(table, "Alarm Engine");
					String alarmEngine = (String) table.getValueAt(row, col);

					col = QueryTableModel.getColumnNameIndex(table, "Behaviour");
					String pendingType = (String) table.getValueAt(row, col);

					col = QueryTableModel.getColumnNameIndex(table, "Pending");
					String pending = (String) table.getValueAt(row, col);

					// Only rows with a positive alarm ID and a positive Behaviour that are still
					// pending are sent; rows with Behaviour 0 or Pending 0 are skipped.
					if (Integer.parseInt(alarmID) > 0 && Integer.parseInt(pendingType) > 0 && pending.equals("1")) {
						sendMsg(alarmEngine, alarmID);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendMsg(String alarmEngine, String alarmID) {
		System.out.println();

		Document doc = DOM.create();
		// The engine always follows a dot, so engine "E1" with ID "42" gives
		// reset-pending-alarm.E1 carrying alarm.id="42".
		Element node = doc.createElementNS("http://vendor.example/coyoNET/alarm/", "reset-pending-alarm." + alarmEngine);

		node.setAttribute("alarm.id", alarmID);
		doc.appendChild(node);

		URL url;
		try {
			url = new URL(msgUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}

		// Send failures are only printed, and unlike the reset-all command, no dialog tells the
		// user.
		try {
			HttpMessage.sendMessage(doc, url, "coyonet", "<password>");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

}
