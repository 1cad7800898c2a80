/*
 * After a yes/no confirmation, deletes all non-pending messages through the message manager, using
 * the stored message parameters. Any exception is only printed.
 */
package de.torlavia.coyonet.message;

import de.torlavia.coyonet.MessageParameters;
import de.torlavia.coyonet.SQLMessageManager;

import javax.swing.JOptionPane;

public class CommandDeleteAllNonPending implements Runnable {

	private final SQLMessageManager msgMgr;
	private final MessageParameters msgParameter;

	/**
	 * @param msgMgr The message manager for sending the SQL commands.
	 */
	public CommandDeleteAllNonPending(SQLMessageManager msgMgr, MessageParameters msgParameter) {
		this.msgMgr = msgMgr;
		this.msgParameter = msgParameter;
	}

	@Override
	public void run() {
		try {
			// ask user to perform this action
			int n = JOptionPane.showOptionDialog(null,
					"Delete all non pending messages?",// message
					"Message", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);

			// Only an explicit Yes issues the delete; No or closing the dialog leaves all messages
			// as they are.
			if (n == JOptionPane.YES_OPTION) {
				msgMgr.deleteAllNonPendingMessages(msgParameter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
