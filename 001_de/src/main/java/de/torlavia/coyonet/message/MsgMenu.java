/*
 * Builds the right-click row menu and the toolbar for a message table, with each entry made as a
 * MenuAction tied to the table, the SQLMessageManager and the QueryTableModel. The popup menu and
 * updateToolBar use the same counts over the selected rows to decide which selection-dependent
 * actions are enabled. createToolbar must run first, and updateToolBar then re-enables its buttons
 * by matching each button's action "name" against the label constants. getComponent finds toolbar
 * children by those same labels, or by the fixed keys "PageLabel" and "FilterField".
 */
package de.torlavia.coyonet.message;

import de.torlavia.coyonet.SQLMessageManager;
import de.torlavia.utils.Icons;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class MsgMenu {

	/**
	 * These labels are both the display text and the lookup keys that updateToolBar and
	 * getComponent compare against each button's action "name", so renaming one changes both.
	 */
	final static String RowMenuItemAcknowledge	="Acknowledge";
	final static String RowMenuItemAcknowledgeAll="Acknowledge All...";
	
	final static String RowMenuItemResetPendingDatabase	="Reset Pending In Database";
	final static String RowMenuItemResetAllPendingDatabase="Reset All Pending In Database";
	
	final static String RowMenuItemResetPending		="Reset Pending In System";
	final static String RowMenuItemResetAllPending	="Reset All Pending In System";
	
	final static String RowMenuItemDeleteNonPending   ="Delete Non-Pending";
	final static String RowMenuItemDeleteAllNonPending="Delete All Non-Pending";
	
	final static String RowMenuItemShowAllMessages    ="All Messages";
	final static String RowMenuItemShowPendingMessages="Pending";
	final static String RowMenuItemShowNotAck         ="Not Acknowledge";
	
	final static String RowMenuItemFilter ="Filter";
	final static String RowMenuItemToolbar="Toolbar";
	final static String RowMenuItemPrint  ="Print...";
	final static String RowMenuItemAutoRefresh="Auto Refresh";
	
	final static String RowMenuItemFirstPage="First Page";
	final static String RowMenuItemLastPage="Last Page";
	final static String RowMenuItemPrevPage="Previous Page";
	final static String RowMenuItemNextPage="Next Page";
	
	/**
	 * Creates a fresh action for every call, so a menu and a toolbar built from the same label
	 * hold separate action objects with separate enabled states.
	 */
	private static void createMenuItem(JTable table, SQLMessageManager msgMgr, QueryTableModel qtm, String label, Icon icon, String tip, char ch, JPopupMenu menu, boolean enable) {
		MenuAction a=new MenuAction(table, msgMgr, qtm, label, icon, tip, ch);
		a.setEnabled(enable);
		menu.add(a);
	}

	private static  void createToolbarItem(JTable table, SQLMessageManager msgMgr, QueryTableModel qtm, String label, Icon icon, String tip, char ch, JToolBar toolbar, boolean enable) {
		MenuAction a=new MenuAction(table, msgMgr, qtm, label, icon, tip, ch);
		a.setEnabled(enable);
		toolbar.add(a);
	}

	/**
	 * The popup is rebuilt from the current selection on each call, so its enabled states match
	 * the rows at the moment it opens.
	 */
	static JPopupMenu createRowMenu(Object owner, JTable table, SQLMessageManager msgMgr, QueryTableModel qtm) {
	    JPopupMenu menu;
		int notAck   =0;
		int countPend=0;
		int countBehaviour=0;
		int clearedCount=0;
		// Example: two selected rows, one with Pending "1" and an empty Ack Time and one with
		// Pending "0", give notAck 1, countPend 1 and countBehaviour 1, so all three selection
		// items below are enabled.
		for (int row: table.getSelectedRows()) {
			int i;
			// A missing column returns a negative index and that check is skipped, leaving its
			// counter at zero.
			i=QueryTableModel.getColumnNameIndex(table, "Ack Time");
			if (i>=0) {
				try {
					// A non-String cell value throws ClassCastException; here it is swallowed
					// silently, while the two checks below print the stack trace.
					String o=(String)table.getValueAt(row, i);
					if ( (o==null) || (o.isEmpty()) ) {
						notAck++;
					}
				}
				catch ( Exception ex) {
					
				}
			}			
			i=QueryTableModel.getColumnNameIndex(table, "Pending");
			if (i>=0) {
				try {
					String o=(String)table.getValueAt(row, i);
					// Any value other than null, "0" or "1" adds to neither counter.
					if ( (o!=null) && (o.equals("1")) ) {
						countPend++;
					}
					else if ( (o==null)||(o.equals("0")) ) {
						countBehaviour++;
					}
				}
				catch ( Exception ex) {
					ex.printStackTrace();
				}
			}
			i=QueryTableModel.getColumnNameIndex(table, "Behaviour");
			if (i>=0) {
				try {
					String o=(String)table.getValueAt(row, i);
					// Rows whose Behaviour is "0" or "1" can enable the delete item even when they
					// are pending.
					if ( (o!=null)&&((o.equals("0"))||(o.equals("1"))) ) {
						clearedCount++;
					}
				}
				catch ( Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		menu = new JPopupMenu();
		createMenuItem(table, msgMgr, qtm, RowMenuItemAcknowledge,      Icons.createImageIcon(owner, "images/AckTb.gif"),          "Acknowledge messages"                       , 'L', menu, notAck>0                     );
		createMenuItem(table, msgMgr, qtm, RowMenuItemResetPending,      Icons.createImageIcon(owner, "images/Reset.gif"),          "Reset messages in system"                   , 'R', menu, countPend>0                  );
		createMenuItem(table, msgMgr, qtm, RowMenuItemDeleteNonPending,   Icons.createImageIcon(owner, "images/Delete.gif"),         "Delete messages"                            , '\u007f', menu, countBehaviour>0||clearedCount>0   );
		menu.addSeparator();
		// The "All" items and the all-in-database item are always enabled, whatever the selection.
		createMenuItem(table, msgMgr, qtm, RowMenuItemAcknowledgeAll,   Icons.createImageIcon(owner, "images/AckTbAll.gif"),       "Acknowledge all messages"                   , 'A', menu, true                );
		createMenuItem(table, msgMgr, qtm, RowMenuItemResetAllPending,  Icons.createImageIcon(owner, "images/ResetAll.gif"),       "Reset all messages in system"               , 'S', menu, true                );
		createMenuItem(table, msgMgr, qtm, RowMenuItemDeleteAllNonPending,Icons.createImageIcon(owner, "images/DeleteAll.gif"),      "Delete all messages"                        , 'M', menu, true                );
		menu.addSeparator();
		createMenuItem(table, msgMgr, qtm, RowMenuItemResetPendingDatabase,Icons.createImageIcon(owner, "images/ResetDB.gif"), "Reset messages only in database", 'D', menu, countPend>0 );
		createMenuItem(table, msgMgr, qtm, RowMenuItemResetAllPendingDatabase,Icons.createImageIcon(owner, "images/ResetAllDB.gif"),"Reset all messages only in database", 'B', menu, true );

		return menu;
	}
	
	/**
	 * Page-navigation buttons start disabled and updateToolBar does not change them, so enabling
	 * them is left to callers that look them up through getComponent.
	 */
	static JToolBar createToolbar(Object owner, String label, JTable table, SQLMessageManager msgMgr, QueryTableModel qtm) {
		JToolBar toolbar = new JToolBar(label);
		toolbar.setFloatable(false);
		// selection-dependent buttons start disabled; updateToolBar enables them
		createToolbarItem(table, msgMgr, qtm, RowMenuItemAcknowledge,      Icons.createImageIcon(owner, "images/AckTb.gif"),         "Acknowledge messages"                       , 'L', toolbar,  false  );      
		createToolbarItem(table, msgMgr, qtm, RowMenuItemResetPending,      Icons.createImageIcon(owner, "images/Reset.gif"),          "Reset messages in system"                        , 'R', toolbar,  false  );
		createToolbarItem(table, msgMgr, qtm, RowMenuItemDeleteNonPending,   Icons.createImageIcon(owner, "images/Delete.gif"),        "Delete messages"                            , '\u007f', toolbar,  false );
		toolbar.addSeparator();
		createToolbarItem(table, msgMgr, qtm, RowMenuItemAcknowledgeAll,   Icons.createImageIcon(owner, "images/AckTbAll.gif"),       "Acknowledge all messages"                   , 'A', toolbar, true         );
		createToolbarItem(table, msgMgr, qtm, RowMenuItemResetAllPending,   Icons.createImageIcon(owner, "images/ResetAll.gif"),       "Reset all messages in system"               , 'S', toolbar,  true        );
		createToolbarItem(table, msgMgr, qtm, RowMenuItemDeleteAllNonPending,Icons.createImageIcon(owner, "images/DeleteAll.gif"),     "Delete all messages"                        , 'M', toolbar,  true        );
		toolbar.addSeparator();
		createToolbarItem(table, msgMgr, qtm, RowMenuItemResetPendingDatabase,Icons.createImageIcon(owner, "images/ResetDB.gif"),   "Reset messages only in database"        , 'D', toolbar,  false       );
		createToolbarItem(table, msgMgr, qtm, RowMenuItemResetAllPendingDatabase,Icons.createImageIcon(owner, "images/ResetAllDB.gif"),   "Reset all messages only in database"        , 'B', toolbar,  true       );
		toolbar.addSeparator();
		// The checkbox starts from the model's current auto-refresh flag, and the action is only
		// attached as a listener, so the checkbox keeps its own text and has no icon.
		final JCheckBox enableAutoRefresh=new JCheckBox(RowMenuItemAutoRefresh, qtm.getAutoRefresh());
		MenuAction a=new MenuAction(table, msgMgr, qtm, RowMenuItemAutoRefresh, null, "", 'E');
		enableAutoRefresh.addActionListener(a);
		toolbar.add(enableAutoRefresh);
		toolbar.addSeparator();
		createToolbarItem(table, msgMgr, qtm, RowMenuItemFirstPage,    Icons.createImageIcon(owner, "images/First.gif"),     "Move to the first page, to the newest messages.", 'F', toolbar,  false        );
		createToolbarItem(table, msgMgr, qtm, RowMenuItemPrevPage,    Icons.createImageIcon(owner, "images/Previous.gif"), "Move to the previous page.",                     'P', toolbar,  false        );
		// The empty label holds the page text, and getComponent returns it for the key
		// "PageLabel".
		JLabel page = new JLabel("");
		toolbar.add(page);
		createToolbarItem(table, msgMgr, qtm, RowMenuItemNextPage,    Icons.createImageIcon(owner, "images/Next.gif"),     "Move to the next page.",                    'N', toolbar,  false        );
		createToolbarItem(table, msgMgr, qtm, RowMenuItemLastPage,    Icons.createImageIcon(owner, "images/Last.gif"),     "Move to the last page.",                    'L', toolbar,  false        );
		toolbar.addSeparator();
		createToolbarItem(table, msgMgr, qtm, RowMenuItemFilter,    Icons.createImageIcon(owner, "images/Filter.gif"),     "Apply Filter.",                    'C', toolbar,  true        );
		
		return toolbar;
	}
	
	/**
	 * Repeats the selection counting of createRowMenu exactly, so the toolbar and the popup agree
	 * on which actions apply.
	 */
	static void updateToolBar(JToolBar toolbar, JTable table) {
		int notAck   =0;
		int countPend=0;
		int countBehaviour=0;
		int clearedCount=0;
		for (int row: table.getSelectedRows()) {
			int i;
			i=QueryTableModel.getColumnNameIndex(table, "Ack Time");
			if (i>=0) {
				try {
					String o=(String)table.getValueAt(row, i);
					if ( (o==null) || (o.isEmpty()) ) {
						notAck++;
					}
				}
				catch ( Exception ex) {
					
				}
			}			
			i=QueryTableModel.getColumnNameIndex(table, "Pending");
			if (i>=0) {
				try {
					final String o=(String)table.getValueAt(row, i);
					if ( (o!=null) && (o.equals("1")) ) {
						countPend++;
					}
					else if ( (o==null)||(o.equals("0")) ) {
						countBehaviour++;
					}
				}
				catch ( Exception ex) {
					ex.printStackTrace();
				}
			}
			i=QueryTableModel.getColumnNameIndex(table, "Behaviour");
			if (i>=0) {
				try {
					final String o=(String)table.getValueAt(row, i);
					if ( (o!=null)&&((o.equals("0"))||(o.equals("1"))) ) {
						clearedCount++;
					}
				}
				catch ( Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		
		// Only four buttons are touched; the "All" buttons, the page buttons, the filter button
		// and the checkbox keep their current state.
		for (final Component comp: toolbar.getComponents()) {
			try {
				if (comp instanceof JButton) {
					final JButton btn=(JButton)comp;
					// A button without an action throws here, and the catch below skips that
					// component.
					final String  name=(String)btn.getAction().getValue("name");
					if (name!=null) {
						if (name.equals(RowMenuItemAcknowledge)) {
							btn.setEnabled(notAck>0);
						}
						else if (name.equals(RowMenuItemResetPending)) {
							btn.setEnabled(countPend>0);
						}
						else if (name.equals(RowMenuItemResetPendingDatabase)) {
							btn.setEnabled(countPend>0);
						}
						else if (name.equals(RowMenuItemDeleteNonPending)) {
							// Same rule as the popup delete item: a row with Pending "0" or null,
							// or with Behaviour "0" or "1", is enough.
							btn.setEnabled(countBehaviour>0 || clearedCount>0);
						}	
					}
				}
			}
			catch ( Exception ex) {
				
			}
		}		
	}
	
	/**
	 * Returns the first match in toolbar order, so any JLabel matches "PageLabel" and any
	 * JTextField matches "FilterField" regardless of its text.
	 */
	static Component getComponent(JToolBar toolbar, String name) {
		for (final Component comp: toolbar.getComponents()) {
			try {
				if (comp instanceof JButton) {
					final JButton btn=(JButton)comp;
					final String  lname=(String)btn.getAction().getValue("name");
					// A button without a name is skipped, so it can never match a null name.
					if (lname==null) {
						continue;
					}
					if (lname.equals(name)) {
						return btn;
					}
				}
				if (comp instanceof JLabel) {
					if (name==null) {
						continue;
					}
					if (name.equals("PageLabel")) {
						return comp;
					}
				}
				if (comp instanceof JTextField) {
					if (name==null) {
						continue;
					}
					if (name.equals("FilterField")) {
						return comp;
					}
				}
			}
			catch ( Exception ex) {
				
			}
		}
		// When nothing matches, a new button that is in no toolbar is returned, so callers never
		// get null but changes to it have no visible effect.
		return new JButton();
	}
}
