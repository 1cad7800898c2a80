/*
 * Acknowledges the messages of the selected table rows in the message database, under the
 * operating-system user name. It skips rows whose ID is not positive or whose Ack Time is already
 * filled.
 */
package de.torlavia.coyonet.message;

import de.torlavia.coyonet.SQLMessageManager;

import javax.swing.JTable;

public class CommandAcknowledge implements Runnable {

	private final JTable table;
	private final SQLMessageManager msgMgr;

	public CommandAcknowledge(JTable table, SQLMessageManager msgMgr) {
		this.table = table;
		this.msgMgr = msgMgr;
	}

	@Override
	public void run() {
		String userName = System.getProperty("user.name");

		for (int row : table.getSelectedRows()) {
			try {
				int col = QueryTableModel.getColumnNameIndex(table, "ID");
				String msgID = (String) table.getValueAt(row, col);

				if (Integer.parseInt(msgID) > 0) {
					// check if acknowledged already
					col = QueryTableModel.getColumnNameIndex(table, "Ack Time");
					String ack = (String) table.getValueAt(row, col);

					if (ack == null || ack.isEmpty()) {
						msgMgr.ackMessage("1", msgID, userName);
					}
				}
			} catch (Exception e) {
				// A failing row, such as one with a non-numeric ID, is printed, and the loop goes
				// on with the next row.
				e.printStackTrace();
			}
		}
	}
}
