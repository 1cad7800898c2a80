package de.torlavia.coyonet.message;

import de.torlavia.coyonet.SQLMessageManager;

import javax.swing.JTable;

/**
 * Resets the selected pending rows in the database only. Each row has its own try, so one failing
 * row does not stop the rest.
 */
public class CommandResetPendingDatabase implements Runnable {

	private final JTable table;
	private final SQLMessageManager msgMgr;

	public CommandResetPendingDatabase(JTable table, SQLMessageManager msgMgr) {
		this.table = table;
		this.msgMgr = msgMgr;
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

				// Needs a positive ID, a positive Behaviour and Pending "1". Rows with Behaviour
				// "0" are never reset.
				if (Integer.parseInt(msgID) > 0 && Integer.parseInt(pendingType) > 0 && pending.equals("1")) {
					msgMgr.resetMessage("1", msgID);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
