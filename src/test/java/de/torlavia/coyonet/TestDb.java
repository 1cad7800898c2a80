package de.torlavia.coyonet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
 * The PostgreSQL server that run-tests.sh starts (port $PGPORT, default 55432) with the schema of
 * 001_de/db.
 */
public class TestDb {

	public static Properties props() {
		Properties p = new Properties();
		p.setProperty("url", "jdbc:postgresql://localhost:" + System.getenv().getOrDefault("PGPORT", "55432")
				+ "/coyonet?currentSchema=coyonet");
		p.setProperty("user", "coyonet");
		p.setProperty("password", "coyonet");
		return p;
	}

	/** Writes the settings to a properties XML file and returns its file: URL. */
	public static String settingsUrl(Properties p) throws IOException {
		File f = File.createTempFile("sql-props", ".xml"); // the viewer takes a path with a hyphen
		f.deleteOnExit();
		try (OutputStream os = new FileOutputStream(f)) {
			p.storeToXML(os, "");
		}
		return "file:" + f.getPath();
	}

	public static Connection connect() throws Exception {
		Properties p = props();
		return DriverManager.getConnection(p.getProperty("url"), p);
	}

	public static void clear() throws Exception {
		update("TRUNCATE messages RESTART IDENTITY");
	}

	public static void update(String sql) throws Exception {
		try (Connection c = connect(); Statement st = c.createStatement()) {
			st.executeUpdate(sql);
		}
	}

	/** The first column of the first row of a query, as text. */
	public static String value(String sql) throws Exception {
		try (Connection c = connect(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Waits until the manager's write queue has run everything given to it so far. */
	public static void drain() throws Exception {
		SQLMessageManager.dbx.submit(() -> {
		}).get();
	}

	/** Logs count messages through spLogMessage: engine E&lt;i % 2&gt;, severity 1, pending. */
	public static void log(SQLMessageManager mgr, int count) throws Exception {
		for (int i = 0; i < count; i++) {
			mgr.logMessage("1", "Type" + (i % 2), "E" + (i % 2), "AE", String.valueOf(i + 1), "1", "2", "1",
					"text " + i, "subject " + i);
		}
		drain();
	}
}
