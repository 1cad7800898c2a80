/*
 * After a yes/no dialog, acknowledges all messages through the message manager, using the stored
 * message parameters and the operating-system user name.
 */
package de.torlavia.coyonet.message;

import de.torlavia.coyonet.MessageParameters;
import de.torlavia.coyonet.SQLMessageManager;

import javax.swing.JOptionPane;

public class CommandAcknowledgeAll implements Runnable {

	private final SQLMessageManager msgMgr;
	private MessageParameters msgParameter;

	public CommandAcknowledgeAll(SQLMessageManager msgMgr, MessageParameters msgParameter) {
		this.msgMgr = msgMgr;
		this.msgParameter = msgParameter;
	}

	@Override
	public void run() {
		String userName = System.getProperty("user.name");
		try {
			// ask user to perform this action
			int n = JOptionPane.showOptionDialog(null,
					"Acknowledge all messages?",// message
					"Message", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, null, null);

			// No, or closing the dialog, gives a value other than YES_OPTION, so nothing is
			// acknowledged.
			if (n == JOptionPane.YES_OPTION) {
				msgMgr.ackAllMessages(msgParameter, userName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
