/*
 * Swing action shared by the viewer's toolbar buttons, menu items and check box. The constructor
 * stores the label, icon, tooltip, shortcut and a "name" key. actionPerformed reads that key back
 * from the source's action and queues the matching command on the event queue. A check box source
 * instead toggles the model's auto refresh.
 */
package de.torlavia.coyonet.message;

import de.torlavia.coyonet.MessageParameters;
import de.torlavia.coyonet.SQLMessageManager;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.KeyStroke;

public class MenuAction extends AbstractAction {
	private static final long serialVersionUID = 1L;

	private final JTable table;
	private final SQLMessageManager msgMgr;
	private final QueryTableModel qtm;

	private MessageParameters msgParameter;

	public MenuAction(JTable table, SQLMessageManager msgMgr, QueryTableModel qtm, String text, Icon icon, String description, char accelerator) {
		super(text, icon);
		this.table = table;
		this.msgMgr = msgMgr;
		this.qtm = qtm;
		msgParameter = qtm.getMesgPar();
		// The character is combined with the platform's menu shortcut modifier, Ctrl on most
		// systems and Command on macOS.
		putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		putValue(SHORT_DESCRIPTION, description);
		// actionPerformed compares this value against its command strings; text matching none of
		// them makes the action do nothing.
		putValue("name", text);
	}

	public String getName() {
		return "Name";
	}

	public void actionPerformed(ActionEvent e) {
		// Events from any other kind of source are ignored.
		if (e.getSource() instanceof JButton || e.getSource() instanceof JMenuItem || e.getSource() instanceof JCheckBox) {
			String cmd = "";
			if (e.getSource() instanceof JButton) {
				JButton btn = (JButton) e.getSource();
				cmd = (String) btn.getAction().getValue("name");
			} else if (e.getSource() instanceof JMenuItem) {
				JMenuItem item = (JMenuItem) e.getSource();
				cmd = (String) item.getAction().getValue("name");
			} else if (e.getSource() instanceof JCheckBox) {
				// A check box leaves cmd empty, so none of the command strings below match and
				// only auto refresh changes.
				JCheckBox cb = (JCheckBox) e.getSource();
				// Handle auto update
				qtm.setAutoRefresh(cb.isSelected());
			}

			if (cmd.equals("Acknowledge")) {
				// invokeLater runs the command on the event thread after the current event
				// finishes, rather than inside this handler.
				EventQueue.invokeLater(new CommandAcknowledge(table, msgMgr));
				return;
			}
			if (cmd.equals("Reset Pending In Database")) {
				EventQueue.invokeLater(new CommandResetPendingDatabase(table, msgMgr));
				return;
			}
			if (cmd.equals("Reset Pending In System")) {
				EventQueue.invokeLater(new CommandResetPendingHTTP(table, qtm));
				return;
			}
			if (cmd.equals("Reset All Pending In System")) {
				EventQueue.invokeLater(new CommandResetAllPendingHTTP(qtm));
				return;
			}
			if (cmd.equals("Delete Non-Pending")) {
				EventQueue.invokeLater(new CommandDeleteNonPending(table, msgMgr, qtm));
				return;
			}

			if (cmd.equals("Acknowledge All...")) {
				// The "All" commands get the parameters read from the model at construction
				// instead of the table.
				EventQueue.invokeLater(new CommandAcknowledgeAll(msgMgr, msgParameter));
				return;
			}
			if (cmd.equals("Delete All Non-Pending")) {
				EventQueue.invokeLater(new CommandDeleteAllNonPending(msgMgr, msgParameter));
				return;
			}
			if (cmd.equals("Reset All Pending In Database")) {
				EventQueue.invokeLater(new CommandResetAllPendingDatabase(msgMgr, msgParameter));
				return;
			}
		} // if instanceof . . .
	}
}
