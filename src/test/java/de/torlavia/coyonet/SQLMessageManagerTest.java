/*
 * Runs SQLMessageManager against a PostgreSQL test database that TestDb empties before each test:
 * logging in all three argument forms, acknowledging, resetting and deleting messages, cleanup by
 * age and count, distinct engine lists, free SQL and its refusal of forbidden words, filtered and
 * sorted message queries, and the property handling of Database.getConnection. Rows read back
 * through TestDb.value are checked only after TestDb.drain() follows the writes.
 */
package de.torlavia.coyonet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

public class SQLMessageManagerTest {

	private SQLMessageManager mgr;

	@Before
	public void setUp() throws Exception {
		// Starting from an empty table lets the tests expect IDs 1, 2, 3 in logging order.
		TestDb.clear();
		mgr = new SQLMessageManager(true, TestDb.props());
	}

	/**
	 * Collects the first column of every row as text, in row order.
	 */
	private static List<String> column(ResultSet rs) throws Exception {
		List<String> list = new ArrayList<String>();
		while (rs.next())
			list.add(rs.getString(1));
		return list;
	}

	@Test
	public void logMessageInAllThreeForms() throws Exception {
		// The eight-argument form has no server ID and gets ServerID 1, Pending 0 and the current
		// time as start; the ten-argument form starts with the server ID and adds Pending; the
		// thirteen-argument form also sets AlarmID2, start time and detail.
		mgr.logMessage("TypeA", "E1", "AE1", "7", "2", "0", "text a", "subject a");
		mgr.logMessage("3", "TypeB", "E2", "AE2", "8", "1", "2", "1", "text b", "subject b");
		mgr.logMessage("4", "TypeC", "E3", "AE3", "9", "10", "3", "3", "1", "text c", "subject c",
				"2020-05-06 07:08:09", "detail c");
		TestDb.drain();
		// The last field compares the start time with now minus one minute and prints t when the
		// row is that fresh.
		assertEquals("1|TypeA|E1|AE1|7|2|0|0|text a|subject a|t",
				TestDb.value("SELECT concat_ws('|', ServerID, EngineType, Engine, AlarmEngine, AlarmID, Severity, Behaviour,"
						+ " Pending, Text, Subject, RegTimeStart > now() - interval '1 minute') FROM messages WHERE ID = 1"));
		assertEquals("3|TypeB|E2|AE2|8|1|2|1|text b|subject b",
				TestDb.value("SELECT concat_ws('|', ServerID, EngineType, Engine, AlarmEngine, AlarmID, Severity, Behaviour,"
						+ " Pending, Text, Subject) FROM messages WHERE ID = 2"));
		// AckTime starts at 1970-01-01 00:00:00 on a newly logged row.
		assertEquals("10|2020-05-06 07:08:09|detail c|1970-01-01 00:00:00",
				TestDb.value("SELECT concat_ws('|', AlarmID2, RegTimeStart, Detail, AckTime) FROM messages WHERE ID = 3"));
	}

	@Test
	public void changeAndDeleteMessages() throws Exception {
		// TestDb.log writes numbered messages; the assertions here show alarm engine AE, engines
		// E0 on odd and E1 on even IDs, and each row pending at first.
		TestDb.log(mgr, 6);
		// The second argument picks the message ID; the second acknowledgement leaves the first
		// user, alice, in place.
		mgr.ackMessage("1", "1", "alice");
		mgr.ackMessage("1", "1", "bob");
		mgr.resetMessage("1", "2");
		mgr.deleteMessage("1", "3");
		TestDb.drain();
		assertEquals("alice", TestDb.value("SELECT AckUser FROM messages WHERE ID = 1 AND AckTime > '2000-01-01'"));
		// A reset clears Pending and stamps RegTimeEnd.
		assertEquals("0|t", TestDb.value("SELECT concat_ws('|', Pending, RegTimeEnd > '2000-01-01') FROM messages WHERE ID = 2"));
		assertEquals("0", TestDb.value("SELECT count(*) FROM messages WHERE ID = 3"));

		// Row 4 gets another alarm engine so the reset by alarm engine AE passes it by.
		TestDb.update("UPDATE messages SET AlarmEngine = 'OTHER' WHERE ID = 4");
		mgr.resetPendingMessagesOfAllAlarmEngine("1", "AE");
		TestDb.drain();
		// Only row 4, with engine OTHER, is left pending.
		assertEquals("4", TestDb.value("SELECT string_agg(ID::text, ',') FROM messages WHERE Pending = 1"));

		// keeps the newest maxMessageCount messages
		mgr.deleteOldestMessages("1", 2);
		TestDb.drain();
		// Rows 1, 2, 4, 5 and 6 remained, so a limit of 2 leaves IDs 5 and 6.
		assertEquals("5,6", TestDb.value("SELECT string_agg(ID::text, ',' ORDER BY ID) FROM messages"));
	}

	@Test
	public void deleteMessagesOlderThanKeepsPendingAndRecent() throws Exception {
		// The ninth argument is the only difference between the first two rows and marks the
		// second one pending.
		mgr.logMessage("1", "T", "E", "AE", "1", "0", "2", "1", "0", "old", "s", "2000-01-01 00:00:00", "");
		mgr.logMessage("1", "T", "E", "AE", "2", "0", "2", "1", "1", "old pending", "s", "2000-01-01 00:00:00", "");
		mgr.logMessage("1", "T", "E", "AE", "3", "0", "2", "1", "0", "new", "s", "1970-01-01 00:00:00", "");
		// With a 30-day limit the old row goes while the pending old row stays, and the row given
		// 1970-01-01 00:00:00 as start is kept, so that value does not count as an old start.
		mgr.deleteMessagesOlderThan(30);
		TestDb.drain();
		assertEquals("old pending,new", TestDb.value("SELECT string_agg(Text, ',' ORDER BY ID) FROM messages"));
	}

	@Test
	public void listsOfEngines() throws Exception {
		TestDb.log(mgr, 3);
		// Each list holds every distinct value once, in ascending order.
		assertEquals("[E0, E1]", column(mgr.getMesgEngines()).toString());
		assertEquals("[Type0, Type1]", column(mgr.getMesgEngineTypes()).toString());
		assertEquals("[AE]", column(mgr.getMesgAlarmEngines()).toString());
	}

	@Test
	public void runSqlAndRunQuery() throws Exception {
		TestDb.log(mgr, 3);
		// The five parts are verb, table, columns, where condition and a tail such as ORDER BY;
		// SELECT returns its rows as a result set.
		assertEquals("[3, 1]", column(mgr.runSQL("SELECT", "messages", "ID", "Engine = 'E0'", "ORDER BY ID DESC")).toString());
		// PROCEDURE calls the named procedure with the third part as its argument list;
		// spLogMessage answers with the new ID 4.
		assertEquals("[4]", column(mgr.runSQL("PROCEDURE", "spLogMessage",
				"1, 5, 0, 1, 1, 1, 'p', 's', 'E9', 'T', 'AE', '1970-01-01 00:00:00', ''", "", "")).toString());
		assertEquals("[1]", column(mgr.runQuery("SELECT min(ID) FROM messages")).toString());

		// INSERT returns null instead of a result set; UPDATE and DELETE are checked through the
		// table afterwards.
		assertNull(mgr.runSQL("INSERT", "messages (Text)", "'added'", "", ""));
		mgr.runSQL("UPDATE", "messages", "Pending = 0", "ID = 1", "");
		mgr.runSQL("DELETE", "messages", "", "ID = 2", "");
		TestDb.drain();
		assertEquals("1", TestDb.value("SELECT count(*) FROM messages WHERE Text = 'added'"));
		assertEquals("0", TestDb.value("SELECT Pending FROM messages WHERE ID = 1"));
		assertEquals("0", TestDb.value("SELECT count(*) FROM messages WHERE ID = 2"));
	}

	@Test
	public void runSqlRefusesForbiddenWordsInAnyPart() throws Exception {
		TestDb.log(mgr, 2);
		// A nested select in the where part or the columns, or a second statement after a
		// semicolon, makes runSQL return null.
		assertNull(mgr.runSQL("SELECT", "messages", "ID", "ID IN (select ID from messages)", ""));
		assertNull(mgr.runSQL("SELECT", "messages", "(select 1)", "", ""));
		assertNull(mgr.runSQL("SELECT", "messages", "ID", "", "; drop table messages"));
		// UPDATE and DELETE with such words are not run, so both rows stay pending and severity
		// keeps its 7 rows.
		mgr.runSQL("UPDATE", "messages", "Pending = 0", "ID IN (select ID from messages)", "");
		mgr.runSQL("DELETE", "messages", "", "", "; delete from severity");
		TestDb.drain();
		assertEquals("2", TestDb.value("SELECT count(*) FROM messages WHERE Pending = 1"));
		assertEquals("7", TestDb.value("SELECT count(*) FROM severity"));
	}

	@Test
	public void getConnectionReadsKeysFallbacksAndDefaults() throws Exception {
		Properties plain = TestDb.props();
		// TestDb.props uses the plain keys and connects as coyonet.
		try (Connection c = Database.getConnection(plain)) {
			assertEquals("coyonet", c.getMetaData().getUserName());
		}

		Properties prefixed = new Properties();
		prefixed.setProperty("database.url", TestDb.props().getProperty("url"));
		prefixed.setProperty("database.user", "postgres");
		prefixed.setProperty("database.password", "secret");
		prefixed.setProperty("database.driver.class", "org.postgresql.Driver");
		// Keys with the database. prefix work too, and user and password are copied into the same
		// Properties under the plain keys.
		try (Connection c = Database.getConnection(prefixed)) {
			assertEquals("postgres", c.getMetaData().getUserName());
		}
		assertEquals("postgres", prefixed.getProperty("user"));
		assertEquals("secret", prefixed.getProperty("password"));

		Properties defaults = new Properties();
		defaults.setProperty("url", TestDb.props().getProperty("url"));
		// With only url given, the default user and password are filled in and written back.
		try (Connection c = Database.getConnection(defaults)) {
			assertNotNull(c);
		}
		assertEquals(Database.DEFAULT_USERNAME, defaults.getProperty("user"));
		assertEquals(Database.DEFAULT_PASSWORD, defaults.getProperty("password"));

		// a driver that cannot connect says why
		Properties noDatabase = TestDb.props();
		noDatabase.setProperty("url", noDatabase.getProperty("url").replace("/coyonet?", "/nosuchdb?"));
		try {
			// A database name that does not exist makes getConnection throw SQLException.
			Database.getConnection(noDatabase);
			throw new AssertionError("connected");
		} catch (java.sql.SQLException expected) {
		}

		Properties noDriver = TestDb.props();
		// An unknown driver class gives null instead of an exception.
		noDriver.setProperty("driver.class", "no.such.Driver");
		assertNull(Database.getConnection(noDriver));
	}

	@Test
	public void getMessageIsNewestFirstUnlessSorted() throws Exception {
		TestDb.log(mgr, 3);
		MessageParameters par = new MessageParameters();
		MessageParameters comp = new MessageParameters();
		MessageParameters order = new MessageParameters();
		// Empty filters and order list the newest first; msgSubject set to ASC in the order
		// parameters sorts ascending instead.
		assertEquals("[3, 2, 1]", ids(mgr.getMessage(par, comp, order, 0, 50)));
		order.msgSubject = "ASC";
		assertEquals("[1, 2, 3]", ids(mgr.getMessage(par, comp, order, 0, 50)));
		// The count takes the same filters and sees all 3 rows.
		assertTrue(mgr.getMessageCount(par, comp) == 3);
	}

	@Test
	public void msgWhereIsAppendedToMessageAndCount() throws Exception {
		TestDb.log(mgr, 4);
		MessageParameters par = new MessageParameters();
		// msgWhere is raw SQL added to the condition of both the list and the count; AlarmID 2 and
		// 3 pick rows 2 and 3.
		par.msgWhere = "messages.AlarmID IN (2, 3)";
		assertEquals("[3, 2]", ids(mgr.getMessage(par, new MessageParameters(), null, 0, 50)));
		assertEquals(2, mgr.getMessageCount(par, new MessageParameters()));
		par.msgEngine = "E0";
		// Adding msgEngine E0 narrows the result to row 3, and the shorter overloads give the same
		// results.
		assertEquals("[3]", ids(mgr.getMessage(par, 0, 50)));
		assertEquals(1, mgr.getMessageCount(par));
	}

	/**
	 * Collects the ID column by name, in row order.
	 */
	static String ids(ResultSet rs) throws Exception {
		List<String> list = new ArrayList<String>();
		while (rs.next())
			list.add(rs.getString("ID"));
		return list.toString();
	}
}
