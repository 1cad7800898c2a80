/*
 * Deletes the messages of the selected table rows through the message manager without asking
 * first. Only rows whose own data marks them as no longer pending are deleted.
 */
package de.torlavia.coyonet.message;

import de.torlavia.coyonet.SQLMessageManager;

import javax.swing.JTable;

public class CommandDeleteNonPending implements Runnable {

	private final JTable table;
	private final SQLMessageManager msgMgr;
	final QueryTableModel qtm;

	public CommandDeleteNonPending(JTable table, SQLMessageManager msgMgr, QueryTableModel qtm) {
		this.table = table;
		this.msgMgr = msgMgr;
		this.qtm = qtm;
	}

	@Override
	public void run() {
		for (int row : table.getSelectedRows()) {
			try {
				int col = QueryTableModel.getColumnNameIndex(table, "ID");
				String msgID = (String) table.getValueAt(row, col);

				col = QueryTableModel.getColumnNameIndex(table, "Behaviour");
				String pendingType = (String) table.getValueAt(row, col);

				col = QueryTableModel.getColumnNameIndex(table, "Pending");
				String pending = (String) table.getValueAt(row, col);

				// A row qualifies when its ID is positive and either Behaviour is "0", or
				// Behaviour is positive and Pending is "0". For example, Behaviour 2 with Pending
				// 1 is kept, and Behaviour 0 with Pending 1 is deleted.
				if (Integer.parseInt(msgID) > 0 && ((Integer.parseInt(pendingType) > 0 && pending.equals("0")) || pendingType.equals("0"))) {
					msgMgr.deleteMessage("1", msgID);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
