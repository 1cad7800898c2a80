/*
 * Drives the message viewer's "Filter and Sorting" window as a user does, and checks which rows
 * the table shows afterwards. Each test logs messages through mgr, opens the viewer with open,
 * then calls openFilter, which stores the window in filterWindow. The list, press, done and choose
 * methods all read that field, so openFilter must come first each time the window is reopened.
 * Filters are added by define, which pairs an ADD press with a Setup that fills the "Define
 * Filter" dialog. A Done press then applies everything, and the tests poll the result with waitFor
 * rather than asserting it once.
 */
package de.torlavia.coyonet.message;

import static de.torlavia.coyonet.Swing.all;
import static de.torlavia.coyonet.Swing.button;
import static de.torlavia.coyonet.Swing.edt;
import static de.torlavia.coyonet.Swing.find;
import static de.torlavia.coyonet.Swing.waitFor;
import static de.torlavia.coyonet.Swing.window;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.torlavia.coyonet.MessageParameters;
import de.torlavia.coyonet.TestDb;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MsgFilterTest extends ViewerFixture {

	/**
	 * Fills one "Define Filter" dialog; define calls it with that dialog before pressing the
	 * dialog's Done button.
	 */
	interface Setup {
		void on(Container window) throws Exception;
	}

	/**
	 * Null until the first openFilter call, and replaced each time the window is opened again.
	 */
	Window filterWindow;

	Window openFilter() throws Exception {
		click("Filter");
		filterWindow = window("Filter and Sorting");
		return filterWindow;
	}

	/** The lists of the window: 0 and 1 are the set and unset filters, 2 and 3 the set and unset sorts. */
	JList<?> list(int index) {
		return all(filterWindow, JList.class).get(index);
	}

	/**
	 * Copies a list's model into a plain List so assertions can compare its toString form, such as
	 * "[Date]", or test emptiness; an empty model gives an empty list.
	 */
	static List<Object> items(JList<?> list) {
		List<Object> items = new ArrayList<Object>();
		ListModel<?> m = list.getModel();
		for (int i = 0; i < m.getSize(); i++)
			items.add(m.getElementAt(i));
		return items;
	}

	/** Picks a column in a list and presses a button of the list's tab. */
	void press(int listIndex, String value, String buttonText) throws Exception {
		// The button is looked up only within the list's own tab, because the filter tab and the
		// sort tab both carry a REMOVE button and a window-wide lookup could hit the wrong one.
		edt(() -> {
			JList<?> list = list(listIndex);
			// Selection matches the shown text by equals, e.g. "ServerID null 1"; false leaves the
			// list unscrolled.
			list.setSelectedValue(value, false);
			// list, viewport, scroll pane, tab
			button(list.getParent().getParent().getParent(), buttonText).doClick();
			return null;
		});
	}

	/** Adds a column's filter through its own "Define Filter" window. */
	void define(String column, Setup setup) throws Exception {
		// Columns are picked from list 1, the unset filters; a column leaves that list once
		// filtered, which is why filterByDate removes its date filter before defining a new one.
		press(1, column, "ADD");
		Window d = window("Define Filter");
		// Filling the dialog and pressing its Done button happen in one edt block.
		edt(() -> {
			setup.on(d);
			button(d, "Done").doClick();
			return null;
		});
	}

	/**
	 * Picks the operator in the first combo box; the value goes into a second combo box when the
	 * dialog has one, otherwise into the first text field, so one Setup serves both kinds of
	 * dialog.
	 */
	static Setup comparator(String op, String value) {
		return w -> {
			find(w, JComboBox.class).setSelectedItem(op);
			List<JTextField> fields = all(w, JTextField.class);
			List<JComboBox> boxes = all(w, JComboBox.class);
			if (boxes.size() > 1)
				boxes.get(1).setSelectedItem(value);
			else
				fields.get(0).setText(value);
		};
	}

	/**
	 * Buttons are found by their text, e.g. "Pending", and set with setSelected rather than
	 * doClick, so no action event fires.
	 */
	static Setup check(String... boxes) {
		return w -> {
			for (String b : boxes)
				button(w, b).setSelected(true);
		};
	}

	/**
	 * Sets the operator, then the i-th spinner to the i-th date, parsed as "yyyy-MM-dd HH:mm" in
	 * the default time zone; BETWEEN takes two dates, ">" takes one, and another format throws
	 * ParseException.
	 */
	static Setup dates(String op, String... dates) {
		return w -> {
			find(w, JComboBox.class).setSelectedItem(op);
			List<JSpinner> spinners = all(w, JSpinner.class);
			for (int i = 0; i < dates.length; i++)
				spinners.get(i).setValue(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dates[i]));
		};
	}

	void done() throws Exception {
		edt(() -> {
			button(filterWindow, "Done").doClick();
			return null;
		});
	}

	/**
	 * Values cycle with i: for i = 5 the arguments are "1", "Type2", "E2", "AE", "6", "5", "3",
	 * "1", "text 5", "subject 5", and the first argument is "2" only when i % 4 == 3.
	 */
	void logVaried(int count) throws Exception {
		for (int i = 0; i < count; i++)
			mgr.logMessage(i % 4 == 3 ? "2" : "1", "Type" + (i % 3), "E" + (i % 3), "AE", String.valueOf(i + 1),
					String.valueOf(i % 7), String.valueOf(1 + i % 3), String.valueOf(i % 2), "text " + i, "subject " + i);
		TestDb.drain();
	}

	@Test
	public void filterByEachColumnThenRemove() throws Exception {
		// With 120 rows the viewer starts on two pages; after filtering, "1/1" shows that the
		// matches fit on one page.
		logVaried(120);
		open("-s", "1");
		assertEquals("1/2", pageLabel());
		openFilter();
		assertEquals("[ServerID null 1]", items(list(0)).toString());
		// Removing the server filter returns its column to the unset list, so all 10 columns are
		// there before the nine define calls.
		press(0, "ServerID null 1", "REMOVE");
		assertTrue(items(list(0)).isEmpty());
		assertEquals(10, items(list(1)).size());

		define("ID", comparator(">", "10"));
		define("Engine", comparator("IN", "E0,E1"));
		define("EngineType", comparator("<>", "Type2"));
		define("Behaviour", check("Not Pending", "Pending (Cleared by User)"));
		define("Pending", check("Pending"));
		define("Severity", check("Critical", "Major", "Minor", "Warning"));
		define("Subject", comparator("LIKE", "subject 1%"));
		define("Text", comparator("<>", "text 11"));
		define("ServerID", comparator("IN", "1,2"));
		// Date is the only column left unset, and checkbox filters are listed by their labels.
		assertEquals(9, items(list(0)).size());
		assertTrue(items(list(0)).contains("Engine IN E0,E1"));
		assertTrue(items(list(0)).contains("Behaviour IN Not Pending, Pending (Cleared by User)"));
		assertEquals("[Date]", items(list(1)).toString());
		done();

		// The expected IDs come from the same conditions run straight against the database, in
		// descending ID order as the viewer lists them by default; the checkbox choices appear
		// there as Behaviour IN (1, 2) and Severity IN (1, 2, 3, 4).
		String expected = TestDb.value("SELECT string_agg(ID::text, ',' ORDER BY ID DESC) FROM messages WHERE ID > 10"
				+ " AND Engine IN ('E0', 'E1') AND EngineType <> 'Type2' AND Behaviour IN (1, 2) AND Pending = 1"
				+ " AND Severity IN (1, 2, 3, 4) AND Subject LIKE 'subject 1%' AND Text <> 'text 11' AND ServerID IN (1, 2)");
		waitFor(() -> expected.equals(ids()));
		assertEquals("1/1", pageLabel());

		// REMOVE clears a filter: without the subject filter more messages match
		openFilter();
		press(0, "Subject LIKE subject 1%", "REMOVE");
		assertFalse(items(list(0)).toString().contains("Subject"));
		done();
		// Without Subject the result widens, so the real row count must exceed the number of IDs
		// in expected.
		waitFor(() -> qtm.getRealRowCount() > expected.split(",").length);
	}

	/**
	 * Joins the ID cell of each row on the current page, top to bottom, e.g. "3,2"; an empty table
	 * gives an empty string.
	 */
	String ids() throws Exception {
		List<String> ids = new ArrayList<String>();
		for (int r = 0; r < qtm.getRowCount(); r++)
			ids.add(cell(r, "ID"));
		return String.join(",", ids);
	}

	@Test
	public void filterByDate() throws Exception {
		// Three messages a year apart; only ID 2, dated mid-2021, lies inside the BETWEEN range
		// below.
		mgr.logMessage("1", "T", "E", "AE", "1", "0", "1", "1", "1", "a", "s", "2020-01-01 10:00:00", "");
		mgr.logMessage("1", "T", "E", "AE", "2", "0", "1", "1", "1", "b", "s", "2021-06-15 12:00:00", "");
		mgr.logMessage("1", "T", "E", "AE", "3", "0", "1", "1", "1", "c", "s", "2022-03-03 08:00:00", "");
		TestDb.drain();
		open("-s", "1");
		openFilter();
		define("Date", dates("BETWEEN", "2021-01-01 00:00", "2021-12-31 00:00"));
		done();
		waitFor(() -> "2".equals(ids()));

		openFilter();
		// The date filter's text holds formatted dates, so it is taken by position: index 1, after
		// the server filter at index 0.
		press(0, items(list(0)).get(1).toString(), "REMOVE");
		define("Date", dates(">", "2021-01-01 00:00"));
		done();
		// With only a lower bound, both the 2021 and 2022 messages pass, listed by descending ID.
		waitFor(() -> "3,2".equals(ids()));
	}

	@Test
	public void sortByBehaviourAndDate() throws Exception {
		// The messages differ only in the eighth argument (2, 3, 2) and the date, so the sort keys
		// alone decide the order.
		mgr.logMessage("1", "T", "E", "AE", "1", "0", "1", "2", "1", "a", "s", "2022-01-01 00:00:00", "");
		mgr.logMessage("1", "T", "E", "AE", "2", "0", "1", "3", "1", "b", "s", "2020-01-01 00:00:00", "");
		mgr.logMessage("1", "T", "E", "AE", "3", "0", "1", "2", "1", "c", "s", "2021-01-01 00:00:00", "");
		TestDb.drain();
		open("-s", "1");
		assertEquals("3,2,1", ids());

		openFilter();
		press(3, "Behaviour", "DESC");
		press(3, "Date", "ASC");
		assertEquals("[Behaviour DESC, Date ASC]", items(list(2)).toString());
		done();
		// ID 2 has the largest eighth value, 3, so Behaviour DESC puts it first; IDs 3 and 1 tie
		// at 2, and Date ASC puts 2021 (ID 3) before 2022 (ID 1).
		waitFor(() -> "2,3,1".equals(ids()));

		openFilter();
		press(2, "Date ASC", "REMOVE");
		assertEquals("[Behaviour DESC]", items(list(2)).toString());
		done();
		// With Date ASC gone, IDs 1 and 3 still tie and no key orders them, so either order is
		// accepted.
		waitFor(() -> "2,1,3".equals(ids()) || "2,3,1".equals(ids()));
		openFilter();
		press(2, "Behaviour DESC", "REMOVE");
		assertTrue(items(list(2)).isEmpty());
		done();
		// With no sort left, the default descending ID order returns.
		waitFor(() -> "3,2,1".equals(ids()));
	}

	/** Presses a button whose action opens a file chooser, clicks this file in it, then approves or cancels. */
	void choose(String buttonText, String title, File file, boolean approve) throws Exception {
		// The click is queued with invokeLater instead of run through edt, so the test thread
		// stays free to find the chooser window while the dialog is open.
		SwingUtilities.invokeLater(() -> button(filterWindow, buttonText).doClick());
		Window dialog = window(title);
		edt(() -> {
			JFileChooser chooser = find(dialog, JFileChooser.class);
			// approveSelection or cancelSelection then closes the chooser as its matching button
			// would.
			chooser.setSelectedFile(file);
			if (approve)
				chooser.approveSelection();
			else
				chooser.cancelSelection();
			return null;
		});
	}

	@Test
	public void saveThenLoadRestoresEverySetting() throws Exception {
		TestDb.log(mgr, 4);
		open("-s", "1");
		openFilter();
		define("Engine", comparator("=", "E0"));
		define("Date", dates(">", "2001-02-03 04:05"));
		press(3, "ID", "ASC");
		done();
		waitFor(() -> "1,3".equals(ids()));
		// The three parameter objects are captured as text so they can be compared after the save,
		// reset and load.
		String par = qtm.getMesgPar().toString();
		String comp = qtm.getMesgComp().toString();
		String order = qtm.getMesgOrder().toString();
		// No text filter was defined, so msgText stays null; par serves as the failure message.
		assertTrue(par, qtm.getMesgPar().msgText == null);

		File dir = java.nio.file.Files.createTempDirectory("filter").toFile();
		openFilter();
		choose("Save", "Save", new File(dir, "mine"), true);
		// The chooser was given "mine" and the file appears as "mine.filter", so saving adds the
		// extension.
		File saved = new File(dir, "mine.filter");
		waitFor(saved::exists);
		done();

		// The reset goes through fromString and applyFilter, not the window; only the server
		// parameter is left, so all four messages show again.
		qtm.getMesgPar().fromString("msgServerID=1");
		qtm.getMesgComp().fromString("");
		qtm.getMesgOrder().fromString("");
		qtm.applyFilter();
		waitFor(() -> "4,3,2,1".equals(ids()));

		openFilter();
		choose("Load", "Open", saved, true);
		// Loading closes the filter window by itself, and the restored text must equal what was
		// captured before the save.
		waitFor(() -> !filterWindow.isShowing());
		assertEquals(par, qtm.getMesgPar().toString());
		assertEquals(comp, qtm.getMesgComp().toString());
		assertEquals(order, qtm.getMesgOrder().toString());
		waitFor(() -> "1,3".equals(ids()));
	}

	@Test
	public void cancelledFileDialogsNeitherSaveNorLoad() throws Exception {
		TestDb.log(mgr, 2);
		open("-s", "1");
		File other = File.createTempFile("other", ".filter");
		// The escaped \= keeps the property's value as msgServerID=2; the bytes are compared again
		// after both cancels.
		Files.write(other.toPath(), "parameters=msgServerID\\=2\n".getBytes("UTF-8"));
		openFilter();
		choose("Save", "Save", other, false);
		choose("Load", "Open", other, false);
		// Neither cancel wrote the file, closed the window or loaded server ID 2 from it.
		assertEquals("parameters=msgServerID\\=2\n", new String(Files.readAllBytes(other.toPath()), "UTF-8"));
		assertTrue(filterWindow.isShowing());
		assertEquals("1", qtm.getMesgPar().msgServerID);
	}

	@Test
	public void parametersSurviveTheirTextFormNullsIncluded() {
		// The values hold commas, '=', '&', '%' and a where clause, so the round trip covers
		// characters that could split the text form.
		MessageParameters p = new MessageParameters("1", "-1,2", "5", "2", "E,1", "T=1&x", new java.awt.Point(3, 4), "1", 100, 25);
		p.msgText = "50% done";
		p.msgDate = "Thu Dec 17 10:00:00 UTC 2026";
		p.msgWhere = "messages.AlarmID = 5";
		p.noClearMsg = true;
		// q.msgSubject reads null after fromString, so a value set before loading does not survive
		// it.
		MessageParameters q = new MessageParameters();
		q.msgSubject = "left over";
		q.fromString(p.toString());
		assertEquals(p.toString(), q.toString());
		assertEquals("-1,2", q.msgBehaviour);
		assertEquals(null, q.msgSubject);
		assertEquals("T=1&x", q.msgEngineType);
		assertEquals(100, q.skipRow);
		assertEquals(25, q.rowCount);
		assertTrue(q.noClearMsg);
		assertEquals(new java.awt.Point(3, 4), q.getParentLocation());
	}
}
