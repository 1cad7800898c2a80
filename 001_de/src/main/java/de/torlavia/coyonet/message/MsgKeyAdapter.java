/*
 * Refreshes the toolbar from the table through MsgMenu.updateToolBar after each key release on a
 * table, such as moving the selection with arrow keys; other components are ignored.
 */
package de.torlavia.coyonet.message;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.JToolBar;

public class MsgKeyAdapter extends KeyAdapter {
	private final JToolBar toolbar;

	public MsgKeyAdapter(JToolBar toolbar) {
		this.toolbar = toolbar;
	}

	public void keyReleased(KeyEvent e) {
		keyEvent(e);
	}

	private void keyEvent(KeyEvent e) {
		Component c = e.getComponent();
		if (c instanceof JTable) {
			JTable table = (JTable) c;
			MsgMenu.updateToolBar(toolbar, table);
		}
	}
}
