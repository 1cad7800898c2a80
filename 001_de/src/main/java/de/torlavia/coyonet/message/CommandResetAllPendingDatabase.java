/*
 * Asks for confirmation, then resets all pending messages through the message manager with the
 * stored message parameters. Unlike the HTTP variant, no message is sent to the system.
 */
package de.torlavia.coyonet.message;

import de.torlavia.coyonet.MessageParameters;
import de.torlavia.coyonet.SQLMessageManager;

import javax.swing.JOptionPane;

public class CommandResetAllPendingDatabase implements Runnable {

	private final SQLMessageManager msgMgr;
	private final MessageParameters msgParameter;

	public CommandResetAllPendingDatabase(SQLMessageManager msgMgr, MessageParameters msgParameter) {
		this.msgMgr = msgMgr;
		this.msgParameter = msgParameter;
	}

	@Override
	public void run() {
		try {

			// ask user to perform this action
			int n = JOptionPane.showOptionDialog(null,
					"Reset all pending messages only in the database?",// message
					"Message", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);

			// Anything but Yes, including closing the dialog, leaves the messages unchanged.
			if (n == JOptionPane.YES_OPTION) {
				msgMgr.resetAllPendingMessages(msgParameter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
