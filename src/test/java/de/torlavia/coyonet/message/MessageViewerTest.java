/*
 * Tests the message viewer against the PostgreSQL test database, taking mgr, qtm, table and
 * toolbar and the open, select, click, cell and pageLabel helpers from ViewerFixture. Each test
 * logs messages through the manager, or writes rows with TestDb, then opens the viewer with
 * command-line options that filter the rows. It checks paging, order and refresh, and that each
 * toolbar command changes the database or sends to a server stub. Database effects are polled with
 * waitFor because the viewer writes and refreshes in the background.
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

public class MessageViewerTest extends ViewerFixture {

	@Test
	public void startShowsMatchingMessagesNewestFirstAndRefreshes() throws Exception {
		// 120 messages from TestDb.log, alternating engines E0 and E1 and all pending, plus two E0
		// ones the filters drop: 121 is not pending (-p 1) and 122 has severity 2 (-s 1).
		TestDb.log(mgr, 120);
		mgr.logMessage("1", "Type0", "E0", "AE", "999", "1", "2", "0", "text x", "subject x");
		mgr.logMessage("2", "Type0", "E0", "AE", "999", "1", "2", "1", "text y", "subject y");
		TestDb.drain();
		open("-s", "1", "-e", "E0", "-t", "Type0", "-p", "1", "-te", "text%", "-su", "subject%", "-se", "1", "-id", "10");

		// E0 messages are the odd IDs; those above 10 are 11..119
		assertEquals(55, qtm.getRealRowCount());
		// A page holds 50 rows, so 55 matches give two pages: 50 rows, then 5.
		assertEquals(50, qtm.getRowCount());
		assertEquals("1/2", pageLabel());
		// Newest first, so the highest matching ID is on top; waitFor because the rows fill in the
		// background.
		waitFor(() -> "119".equals(cell(0, "ID")));
		assertEquals("117", cell(1, "ID"));
		// The renderer paints column 2 of this row pure red.
		Color background = edt(() -> table.prepareRenderer(table.getCellRenderer(0, 2), 0, 2).getBackground());
		assertEquals(new Color(0xFF0000), background);

		List<Boolean> onEventThread = new java.util.concurrent.CopyOnWriteArrayList<Boolean>();
		// Records, for each table event, whether it was fired on the event dispatch thread.
		qtm.addTableModelListener(e -> onEventThread.add(javax.swing.SwingUtilities.isEventDispatchThread()));
		// The new message gets ID 123, after the 120 and the two filtered ones, and reaches the
		// top through automatic refresh alone.
		mgr.logMessage("1", "Type0", "E0", "AE", "5", "1", "2", "1", "text new", "subject new");
		waitFor(() -> "123".equals(cell(0, "ID")));
		assertEquals("text new", cell(0, "Info"));

		// a refresh that fails empties the table and tells it so
		int events = onEventThread.size();
		// A where clause on a column that does not exist makes the next refresh's query fail.
		qtm.getMesgPar().msgWhere = "NoSuchColumn = 1";
		// Waits for at least one table event more than before the change.
		waitFor(() -> onEventThread.size() > events);
		assertEquals(0, qtm.getRowCount());
		assertFalse(onEventThread.contains(false));
	}

	@Test
	public void resetPendingInSystemSendsToTheServer() throws Exception {
		File forms = new File(System.getProperty("basedir", "../.."), "001_de/forms");
		de.torlavia.coyonet.stub.CoyonetServerStub server = new de.torlavia.coyonet.stub.CoyonetServerStub(8080, forms,
				new File(forms, "values.xml"));
		try {
			// Three E1 messages: the first is pending with alarm id 5, the second is pending with
			// alarm id 0, and the third is not pending.
			mgr.logMessage("1", "T", "E1", "AE1", "5", "1", "2", "1", "pending", "s");
			mgr.logMessage("1", "T", "E1", "AE1", "0", "1", "2", "1", "no alarm id", "s");
			mgr.logMessage("1", "T", "E1", "AE2", "6", "1", "0", "0", "not pending", "s");
			TestDb.drain();
			open("-s", "1", "-e", "E1");
			// All three rows are selected, yet the stub gets a single message: the pending one
			// with a nonzero alarm id, named after AE1 and carrying alarm.id=5.
			select(0, 1, 2);
			click("Reset Pending In System");
			answer("Message", "Yes");
			waitFor(() -> server.getReceived().size() == 1);
			assertEquals("reset-pending-alarm.AE1 alarm.id=5", server.getReceived().get(0));

			// Reset all sends one message named after the engine given with -e.
			click("Reset All Pending In System");
			answer("Message", "Yes");
			waitFor(() -> server.getReceived().size() == 2);
			assertEquals("reset-all-pending-alarm.E1", server.getReceived().get(1));

			// With a space in the engine name, confirming leads to a "Reset all pending messages"
			// dialog and the stub still holds only two messages.
			qtm.getMesgPar().msgEngine = "E 1";
			click("Reset All Pending In System");
			answer("Message", "Yes");
			answer("Reset all pending messages", "OK");
			assertEquals(2, server.getReceived().size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void badOptionPrintsItsLineAndTheUsage() throws Exception {
		// A separate JVM runs the GUI's main with "-p 5", a pending state it rejects; it has to
		// exit with 64 and print both the error and the usage.
		Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), GUI.class.getName(), "-p", "5").redirectErrorStream(true).start();
		String out = new BufferedReader(new InputStreamReader(p.getInputStream())).lines().collect(Collectors.joining("\n"));
		assertEquals(64, p.waitFor());
		assertTrue(out, out.contains("Bad pending state."));
		assertTrue(out, out.contains("Usage: java -jar msgviewer"));
	}

	@Test
	public void unreachableDatabaseIsReported() throws Exception {
		Properties p = TestDb.props();
		// Port 1 makes the connection fail; the settings go into a temp XML file whose file: URL
		// the GUI gets.
		p.setProperty("url", "jdbc:postgresql://localhost:1/coyonet");
		String url = TestDb.settingsUrl(p);
		// The constructor runs on another thread, so the test can find and answer the dialog it
		// shows.
		CompletableFuture<GUI> start = CompletableFuture.supplyAsync(() -> {
			try {
				return new GUI(null, url, "");
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		Window dialog = window("Messages");
		assertEquals("Could not connect to database server!", find((java.awt.Container) dialog, JLabel.class).getText());
		answer("Messages", "OK");
		try {
			start.get();
			throw new AssertionError("started");
		} catch (ExecutionException e) {
			// The error is wrapped twice: in ExecutionException, around the RuntimeException
			// thrown above, around the GUI's own exception.
			assertEquals("Could not connect to database server", e.getCause().getCause().getMessage());
		}
	}

	@Test
	public void pagingMovesThroughThePages() throws Exception {
		// 120 messages at 50 per page give three pages of 50, 50 and 20 rows.
		TestDb.log(mgr, 120);
		open("-s", "1");
		assertEquals("1/3", pageLabel());
		assertFalse(MsgMenu.getComponent(toolbar, "Previous Page").isEnabled());
		click("Next Page");
		assertEquals("2/3", pageLabel());
		// Page 1 shows 120 down to 71, so page 2 starts at 70.
		assertEquals("70", cell(0, "ID"));
		click("Last Page");
		assertEquals("3/3", pageLabel());
		assertEquals(20, qtm.getRowCount());
		assertFalse(MsgMenu.getComponent(toolbar, "Next Page").isEnabled());
		click("Previous Page");
		assertEquals("2/3", pageLabel());
		click("First Page");
		assertEquals("1/3", pageLabel());
		assertEquals("120", cell(0, "ID"));

		// the page count shrinks below the current page: the viewer moves to the last page
		click("Last Page");
		// Deleting IDs 1 to 60 leaves 61 to 120, which is two pages, so page 3 is gone and the
		// viewer shows page 2 with 10 rows, 70 down to 61.
		TestDb.update("DELETE FROM messages WHERE ID <= 60");
		waitFor(() -> "2/2".equals(pageLabel()));
		assertEquals(10, qtm.getRowCount());
		waitFor(() -> "70".equals(cell(0, "ID")));
	}

	@Test
	public void acknowledgeSelectedAndAll() throws Exception {
		TestDb.log(mgr, 3);
		open("-s", "1");
		// Rows 0 and 1 hold messages 3 and 2, newest first; acknowledging stamps them with a time
		// after 2000 and the current OS user.
		select(0, 1);
		assertTrue(MsgMenu.getComponent(toolbar, "Acknowledge").isEnabled());
		click("Acknowledge");
		String user = System.getProperty("user.name");
		waitFor(() -> "2,3".equals(TestDb.value("SELECT string_agg(ID::text, ',' ORDER BY ID) FROM messages"
				+ " WHERE AckTime > '2000-01-01' AND AckUser = '" + user + "'")));
		// The model's first column becomes non-null for row 0 and stays null for row 2, which
		// holds message 1.
		waitFor(() -> edt(() -> qtm.getValueAt(0, 0) != null && qtm.getValueAt(2, 0) == null));
		assertFalse(cell(0, "Ack Time").isEmpty());

		click("Acknowledge All...");
		answer("Message", "Yes");
		// Unacknowledged rows hold AckTime 1970-01-01; none may remain after Acknowledge All.
		waitFor(() -> "0".equals(TestDb.value("SELECT count(*) FROM messages WHERE AckTime = '1970-01-01'")));
	}

	@Test
	public void resetPendingInDatabaseSelectedAndAll() throws Exception {
		TestDb.log(mgr, 3);
		open("-s", "1");
		// Row 1 holds message 2, the only one reset.
		select(1);
		click("Reset Pending In Database");
		waitFor(() -> "2".equals(TestDb.value("SELECT string_agg(ID::text, ',') FROM messages WHERE Pending = 0")));
		click("Reset All Pending In Database");
		answer("Message", "Yes");
		waitFor(() -> "0".equals(TestDb.value("SELECT count(*) FROM messages WHERE Pending = 1")));
	}

	@Test
	public void deleteNonPendingSelectedAndAll() throws Exception {
		TestDb.log(mgr, 4);
		TestDb.update("UPDATE messages SET Pending = 0 WHERE ID IN (1, 3, 4)");
		open("-s", "1");
		// rows: 4 (not pending), 3 (not pending), 2 (pending), 1 (not pending)
		select(0, 2);
		click("Delete Non-Pending");
		waitFor(() -> "1,2,3".equals(TestDb.value("SELECT string_agg(ID::text, ',' ORDER BY ID) FROM messages")));
		click("Delete All Non-Pending");
		answer("Message", "Yes");
		// Deleting all non-pending rows removes 1 and 3, leaving the pending 2.
		waitFor(() -> "2".equals(TestDb.value("SELECT string_agg(ID::text, ',') FROM messages")));
	}

	@Test
	public void autoRefreshAndSelectionDependentCommands() throws Exception {
		TestDb.log(mgr, 2);
		// Message 1 is made acknowledged and not pending, in contrast with message 2 in the
		// command checks below.
		TestDb.update("UPDATE messages SET Pending = 0, AckTime = now() WHERE ID = 1");
		open("-s", "1");
		// The toolbar's only checkbox is taken as the auto-refresh switch; one click turns
		// automatic refresh off.
		JCheckBox auto = find(toolbar, JCheckBox.class);
		edt(() -> {
			auto.doClick();
			return null;
		});
		assertFalse(qtm.getAutoRefresh());
		TestDb.log(mgr, 1);
		// With auto refresh off, message 3 stays out of the table for two seconds, so the top row
		// is still 2.
		Thread.sleep(2000);
		assertEquals("2", cell(0, "ID"));
		edt(() -> {
			auto.doClick();
			return null;
		});
		// Turning it back on brings message 3 to the top.
		waitFor(() -> "3".equals(cell(0, "ID")));

		// row 1 holds message 2: pending and not acknowledged
		select(1);
		assertTrue(MsgMenu.getComponent(toolbar, "Acknowledge").isEnabled());
		assertTrue(MsgMenu.getComponent(toolbar, "Reset Pending In System").isEnabled());
		assertTrue(MsgMenu.getComponent(toolbar, "Reset Pending In Database").isEnabled());
		assertFalse(MsgMenu.getComponent(toolbar, "Delete Non-Pending").isEnabled());
		// row 2 holds message 1: acknowledged and not pending
		select(2);
		assertFalse(MsgMenu.getComponent(toolbar, "Acknowledge").isEnabled());
		assertFalse(MsgMenu.getComponent(toolbar, "Reset Pending In System").isEnabled());
		assertTrue(MsgMenu.getComponent(toolbar, "Delete Non-Pending").isEnabled());

		// The row menu built for the current selection, message 1, shows this pattern of enabled
		// items in the order createRowMenu adds them.
		JPopupMenu rowMenu = edt(() -> MsgMenu.createRowMenu(this, table, mgr, qtm));
		assertEquals("[false, false, true, true, true, true, false, true]", enabled(rowMenu));
	}

	/**
	 * Enabled state of each menu item in order; separators and other components are skipped.
	 */
	static String enabled(JPopupMenu menu) {
		List<Boolean> list = new ArrayList<Boolean>();
		for (Component c : menu.getComponents())
			if (c instanceof javax.swing.JMenuItem)
				list.add(c.isEnabled());
		return list.toString();
	}
}
