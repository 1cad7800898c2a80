package de.torlavia.coyonet.message;

import java.util.TimerTask;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
 * Timer task that refreshes the table model and applies the column widths once.
 */
public class DataPoller extends TimerTask {

	private final QueryTableModel qtm;
	JTable table;

	/**
	 * Becomes true after widths are applied, so later refreshes keep column widths the user
	 * changed.
	 */
	boolean init = false;

	// indicates whether the severity data has been loaded
	boolean hasSeverity = false;

	// column widths:
	// negative value 'y' indicates a fixed column width
	// positive value 'y' indicates a resizable column from y to 10*y
	int[] columnWidth = { -20, -20, 140, 140, 160, 150, -70, 160, 180, 140, 70, 0, 0, 50, 0 };

	/**
	 * @param qtm The query table model of type coyonet.QueryTableModel.
	 * @param table The displayed table (only needed for column width changes).
	 */
	public DataPoller(QueryTableModel qtm, JTable table) {
		super();
		this.qtm = qtm;
		this.table = table;
	}

	/**
	 * Sets the displayed column width.
	 */
	private void reformatTable() {
		if (table != null) {
			// Assumes at least as many table columns as entries in columnWidth; fewer makes
			// getColumn throw, which the callers catch.
			for (int i = 0; i < columnWidth.length; i++) {
				TableColumn col = table.getColumnModel().getColumn(i);
				int w = Math.abs(columnWidth[i]);
				if (!init) {
					col.setMinWidth(w);
					col.setMaxWidth(w);
					col.setResizable(false); // fixed columns by default
					// E.g. 140 gives a column resizable from 140 to 1400, -70 a fixed 70, and 0 a
					// fixed zero width.
					if (columnWidth[i] > 0) {
						col.setMaxWidth(10 * w);
						col.setResizable(true);
					}
				}
			}
			// Only reached once every column is set, so a failure is retried on the next refresh.
			init = true;
		}
	}

	/**
	 * Forces a manual refresh of the messages.
	 */
	public void runForceRefresh() {
		if (qtm == null)
			return;
		try {
			qtm.forceApplyFilter();
			reformatTable();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Timer task for refreshing the messages.
	 */
	@Override
	public void run() {
		if (qtm == null)
			return;
		// The refresh changes the model and the toolbar, so it runs on the event thread, in turn
		// with paging and the commands there.
		if (!SwingUtilities.isEventDispatchThread()) {
			try {
				SwingUtilities.invokeAndWait(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		try {
			// Severity loading is retried on each run until loadSeverity returns true.
			if (!hasSeverity)
				hasSeverity = qtm.loadSeverity();
			qtm.applyFilter();
			reformatTable();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
