/*
 * Listens to mouse events on the message table, refreshes the toolbar's enabled buttons from the
 * current selection on every press, release and click, and opens the row popup menu when the event
 * is the platform's popup trigger. Double clicks are consumed once and only reported to standard
 * output.
 */
package de.torlavia.coyonet.message;

import de.torlavia.coyonet.SQLMessageManager;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;

public class MsgMouseAdapter extends MouseAdapter {
	
    private final SQLMessageManager msgMgr;
    private final QueryTableModel qtm;
    private final JToolBar toolbar;
    
    public MsgMouseAdapter(SQLMessageManager msgMgr, QueryTableModel qtm, JToolBar toolbar) {
		this.msgMgr=msgMgr;
		this.qtm=qtm;
		this.toolbar=toolbar;
	}

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Press, release and click all share one handler because platforms differ in which of these
     * events reports isPopupTrigger.
     */
    public void mousePressed(MouseEvent e) {
        mouseEvent(e);
    }

    public void mouseReleased(MouseEvent e) {
        mouseEvent(e);
    }

    public void mouseClicked(MouseEvent e) {
        mouseEvent(e);
    }

    private void mouseEvent(MouseEvent e) {
        Component c=e.getComponent();
        if( c instanceof JTable) {
	        JTable table=(JTable)c;
	        // Runs before the popup check, so the toolbar reflects the selection even when no menu
	        // is shown.
	        MsgMenu.updateToolBar(toolbar,table);
            if(e.isPopupTrigger()) {
        		JPopupMenu menu=MsgMenu.createRowMenu(this,table, msgMgr, qtm);
		    	menu.show(c, e.getX(), e.getY());
            }    	
            // The event is consumed at the first handling, so the same event is not reported
            // twice.
            if (e.getClickCount()>=2) {
            	if (! e.isConsumed()) {
            		e.consume();
            		System.out.println("Test "+e.getClickCount());
            	}	
            }
        }
    }

}
