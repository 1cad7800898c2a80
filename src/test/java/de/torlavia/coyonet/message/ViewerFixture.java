/*
 * Base for the viewer tests: setUp empties the test database and creates mgr for logging messages,
 * open starts the viewer through GUI.main and fills table, qtm and toolbar from its frame, and
 * tearDown disposes every window. The cell, pageLabel, click and select methods read those fields,
 * so they work only after open; the disposal in tearDown means no frame or dialog outlives its
 * test.
 */
package de.torlavia.coyonet.message;

import static de.torlavia.coyonet.Swing.answer;
import static de.torlavia.coyonet.Swing.edt;
import static de.torlavia.coyonet.Swing.find;
import static de.torlavia.coyonet.Swing.waitFor;
import static de.torlavia.coyonet.Swing.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.torlavia.coyonet.SQLMessageManager;
import de.torlavia.coyonet.Swing;
import de.torlavia.coyonet.TestDb;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Starts the message viewer on the test database and works its table and toolbar.
 */
public class ViewerFixture {

	/**
	 * Created anew in each setUp against the cleared database; tests log messages through it
	 * before calling open.
	 */
	SQLMessageManager mgr;
	JTable table;
	QueryTableModel qtm;
	JToolBar toolbar;

	@Before
	public void setUp() throws Exception {
		TestDb.clear();
		mgr = new SQLMessageManager(true, TestDb.props());
	}

	@After
	public void tearDown() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
	}

	/** Starts the viewer as its main does, with the test database and these options. */
	void open(String... options) throws Exception {
		// The settings URL and the message URL come first, and the caller's options, such as "-s",
		// "1", are appended after them.
		List<String> args = new ArrayList<String>(Arrays.asList("-u", TestDb.settingsUrl(TestDb.props()), "-msg",
				"http://localhost:8080/msg/"));
		args.addAll(Arrays.asList(options));
		GUI.main(args.toArray(new String[0]));
		JFrame frame = (JFrame) window("coyoNET Message Viewer");
		table = find(frame, JTable.class);
		// The model is cast to QueryTableModel, so the frame's first JTable must use that model.
		qtm = (QueryTableModel) table.getModel();
		toolbar = find(frame, JToolBar.class);
		// the first refresh of the poller has run once the page label is set
		waitFor(() -> !pageLabel().isEmpty());
	}

	String cell(int row, String column) throws Exception {
		// The column is found by name on each call, and the value is cast to String, so a cell
		// holding another type throws ClassCastException.
		return edt(() -> (String) table.getValueAt(row, QueryTableModel.getColumnNameIndex(table, column)));
	}

	String pageLabel() {
		// Trimmed so that padding around e.g. "1/2" does not matter; read on the calling thread,
		// not through edt.
		return ((JLabel) MsgMenu.getComponent(toolbar, "PageLabel")).getText().trim();
	}

	void click(String name) throws Exception {
		edt(() -> {
			((JButton) MsgMenu.getComponent(toolbar, name)).doClick();
			return null;
		});
	}

	/** Selects rows with mouse presses, the first plain and the others with Ctrl, as a user does. */
	void select(int... rows) throws Exception {
		edt(() -> {
			for (int i = 0; i < rows.length; i++) {
				// Each press lands 2 pixels inside column 3 of the row; having no modifiers, the
				// first press replaces any earlier selection.
				java.awt.Rectangle r = table.getCellRect(rows[i], 3, true);
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0,
						i == 0 ? 0 : java.awt.event.InputEvent.CTRL_DOWN_MASK, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
			}
			return null;
		});
	}

}
