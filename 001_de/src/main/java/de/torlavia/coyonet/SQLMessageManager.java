/*
 * Stores, queries and maintains message rows in a SQL database over two JDBC connections, one for
 * reading and one for writing. Reads such as message lists, counts, distinct engines, severities
 * and ad hoc selects run on the caller's thread and return live ResultSets tied to the read
 * connection. Each write is wrapped in an inner Runnable and queued on one single-thread executor
 * that all instances share, so writes run one at a time in submission order on the write
 * connection. Both paths reopen a missing connection when auto-connect is on, and close their side
 * after an SQLException. The database type taken from the URL picks paging syntax, stored-function
 * naming, date arithmetic and how string parameters are bound.
 */
package de.torlavia.coyonet;

import de.torlavia.coyonet.CoyoLogger.EmsLevel;
import de.torlavia.utils.ConfigFile;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

public class SQLMessageManager {

	/**
	 * Single-thread executor that runs every queued write task in submission order. It is static,
	 * so all instances share it. Each constructor shuts down the previous one, which lets already
	 * queued tasks finish but accepts nothing new, and then replaces it, so later writes from
	 * older instances also go to the new executor.
	 */
	static ExecutorService dbx;
	/**
	 * Pattern used to format the current local time for RegTimeEnd and AckTime: four-digit year,
	 * month, day, then 24-hour hour, minutes and seconds.
	 */
	public static final String DATETIMEPATTERN = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Server id that the shortest logMessage overload writes.
	 */
	public static final String DEFAULTSERVERID = "1";
	/**
	 * In this class it is read only by determineDatabaseType, as the URL to classify when the
	 * properties hold none.
	 */
	public static final String DEFAULT_DB_URL = "jdbc:mysql://127.0.0.1:3306/coyonet";

	public enum MESSAGELOGSTATUS {
		OK, NOTCONNECTED, SQLEXCEPTION, ERROR
	};

	/**
	 * Write-side JDBC objects. connectWrite sets the connection and statement, and closeAllWrite
	 * closes and nulls them.
	 */
	protected Connection writeCn = null;
	protected Statement writeSt = null;
	protected ResultSet writeRs = null;

	/**
	 * Read-side connection and plain Statement. The unparameterised reads reuse readSt, and JDBC
	 * closes a statement's current ResultSet when it executes again, so each ResultSet they return
	 * lasts only until the next such read.
	 */
	protected Connection readCn = null;
	protected Statement readSt = null;
	protected ResultSet readRs = null;
	/**
	 * Statement behind the last parameterised read. executeRead closes it before preparing the
	 * next one, so a ResultSet from getMessage or getMessageCount is valid only until the next of
	 * those calls.
	 */
	private PreparedStatement readPs = null;

	/**
	 * When true, each read and each write task tries to reopen a missing or closed connection
	 * before giving up. close() clears it, so nothing reopens afterwards.
	 */
	protected boolean autoConnectedEnabled = false;

	private static final CoyoLogger logger = new CoyoLogger("SQLMessageManager");

	/**
	 * Null when the instance is built from plain Properties.
	 */
	private final ConfigFile config;
	/**
	 * Settings handed to Database.getConnection, and the source of the URL that fixes
	 * databaseType.
	 */
	private Properties jdbcProp = null;
	/**
	 * Holds "mysql" or "postgresql". It selects the LIMIT syntax, the stored-function name, the
	 * date arithmetic in RunDeleteMessageOlderThan and how bindValues passes strings.
	 */
	private String databaseType = "mysql";
	
	
	/**
	 * Builds the manager from ready Properties. When autoConnect is false, no connection is
	 * opened, both SEVERE lines are logged, and until connectRead or connectWrite is called
	 * explicitly, reads return null or 0 and write tasks return without touching the database.
	 */
	public SQLMessageManager(boolean autoConnect, Properties config) throws Exception {
		this.autoConnectedEnabled = autoConnect;
		this.config = null;
		this.jdbcProp = config;
		// Runs before any connection or query so databaseType is settled first.
		determineDatabaseType();

		logger.log(EmsLevel.INFO, "SQLMessageManager", "SQLMessageManager started");
		// Stops the executor left by an earlier instance before installing this one's.
		if (dbx != null)
			dbx.shutdown();
		dbx = Executors.newSingleThreadExecutor();

		logger.log(EmsLevel.DEBUG, "SQLMessageManager", "connecting");
		if (autoConnectedEnabled) {
			connectWrite();
			connectRead();
		}
		// A failed connection is only logged; the constructor still completes normally.
		if (isWriteConnected() == false) {
			logger.log(EmsLevel.SEVERE, "SQLMessageManager", "not create write connection");
		}
		if (isReadConnected() == false) {
			logger.log(EmsLevel.SEVERE, "SQLMessageManager", "not create read connection");
		}
	}

	/**
	 * Same steps as the Properties constructor, with the settings taken from the ConfigFile; a
	 * null config throws NullPointerException at getProperties.
	 */
	public SQLMessageManager(boolean autoConnect, ConfigFile config) throws Exception {
		this.autoConnectedEnabled = autoConnect;
		this.config = config;
		this.jdbcProp = config.getProperties();
		determineDatabaseType();

		logger.log(EmsLevel.INFO, "SQLMessageManager", "SQLMessageManager started");
		if (dbx != null)
			dbx.shutdown();
		dbx = Executors.newSingleThreadExecutor();

		logger.log(EmsLevel.DEBUG, "SQLMessageManager", "connecting");
		if (autoConnectedEnabled) {
			connectWrite();
			connectRead();
		}
		if (isWriteConnected() == false) {
			logger.log(EmsLevel.SEVERE, "SQLMessageManager", "not create write connection");
		}
		if (isReadConnected() == false) {
			logger.log(EmsLevel.SEVERE, "SQLMessageManager", "not create read connection");
		}
	}
	
	/**
	 * Builds from a property file path. A null or empty path throws before anything else;
	 * otherwise the file is loaded through ConfigFile and each connection setting is logged before
	 * connecting.
	 */
	public SQLMessageManager(boolean autoConnect, String propertyFileName) throws Exception {
		this.autoConnectedEnabled = autoConnect;
		if ((propertyFileName == null) || (propertyFileName.isEmpty() == true)) {
			throw new Exception("empty property path");
		}
		
		this.config = new ConfigFile(propertyFileName);
		this.jdbcProp = config.getProperties();
		determineDatabaseType();
		
		logger.log(EmsLevel.INFO, "SQLMessageManager", "SQLMessageManager started");
		if (dbx != null)
			dbx.shutdown();
		dbx = Executors.newSingleThreadExecutor();
		logger.log(EmsLevel.INFO, "SQLMessageManager", "propertyFileName [" + propertyFileName + "]");
		logger.log(EmsLevel.INFO, "SQLMessageManager", "jdbcProp [" + jdbcProp.stringPropertyNames() + "]");
		logger.log(EmsLevel.INFO, "SQLMessageManager", "driver.url [" + jdbcProp.getProperty("driver.url") + "]");
		logger.log(EmsLevel.INFO, "SQLMessageManager", "driver.class [" + jdbcProp.getProperty("driver.class") + "]");
		logger.log(EmsLevel.INFO, "SQLMessageManager", "url [" + jdbcProp.getProperty("url") + "]");
		logger.log(EmsLevel.INFO, "SQLMessageManager", "user [" + jdbcProp.getProperty("user") + "]");
		// Logs only whether a password exists: "****" when set, null otherwise.
		logger.log(EmsLevel.INFO, "SQLMessageManager",
				"password [" + (jdbcProp.getProperty("password") == null ? null : "****") + "]");
		// Used only for the log line below; the connection itself is opened from jdbcProp.
		String sqlurl = jdbcProp.getProperty("url");
		logger.log(EmsLevel.INFO, "SQLMessageManager", "connecting to [" + sqlurl + "]");

		if (autoConnectedEnabled) {
			connectWrite();
			connectRead();
		}
		if (isWriteConnected() == false) {
			logger.log(EmsLevel.SEVERE, "SQLMessageManager", "not create write connection");
		}
		if (isReadConnected() == false) {
			logger.log(EmsLevel.SEVERE, "SQLMessageManager", "not create read connection");
		}
	}
	
	public void determineDatabaseType() {
		String databaseURL = this.jdbcProp.getProperty("url");
		if((databaseURL == null) || (databaseURL.isEmpty() == true)) {
			databaseURL = this.jdbcProp.getProperty("database.url");
			if((databaseURL == null) || (databaseURL.isEmpty() == true)) {
				databaseURL = DEFAULT_DB_URL;
			}
		}
		
		if(databaseURL.startsWith("jdbc:mysql") == true) {
			this.databaseType = "mysql";
		} else if(databaseURL.startsWith("jdbc:postgresql") == true) {
			this.databaseType = "postgresql";
		} else {
			this.databaseType =  "mysql";
		}
		
		logger.log(EmsLevel.INFO, "SQLMessageManager", "setting database type to [" + this.databaseType + "]");
	}
	
	
	/**
	 * True only for a non-null connection whose isClosed() is false; an SQLException from isClosed
	 * is logged and counted as disconnected. isClosed does not contact the server, so a dropped
	 * link can still read as connected until a statement fails.
	 */
	public boolean isWriteConnected() {
		if (writeCn == null)
			return false;

		try {
			return writeCn.isClosed() == false;
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "isWriteConnected", e.toString());
			return false;
		}
	}

	/**
	 * Same test as isWriteConnected, applied to the read connection.
	 */
	public boolean isReadConnected() {
		if (readCn == null)
			return false;

		try {
			return readCn.isClosed() == false;
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "isReadConnected", e.toString());
			return false;
		}
	}

	/**
	 * Opens a connection from jdbcProp and a plain Statement on it. Returns false when
	 * Database.getConnection yields null, or on any exception, which also closes and clears the
	 * write side so isWriteConnected reports false.
	 */
	public boolean connectWrite() {
		try {
			writeCn = Database.getConnection(this.jdbcProp);
			if (writeCn == null) {
				return false;
			}
			writeSt = writeCn.createStatement();
			return true;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "connectWrite", ex.toString());
			closeAllWrite();
			return false;
		}
	}

	/**
	 * Read-side twin of connectWrite; on failure it clears the read side through closeAllRead.
	 */
	public boolean connectRead() {
		try {
			readCn = Database.getConnection(this.jdbcProp);
			if (readCn == null) {
				return false;
			}
			readSt = readCn.createStatement();
			return true;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "connectRead", ex.toString());
			closeAllRead();
			return false;
		}
	}

	/**
	 * Clears autoConnectedEnabled before closing, so write tasks still queued on dbx find no
	 * connection and return instead of opening a new one.
	 */
	public void close() {
		autoConnectedEnabled = false;
		closeAllWrite();
		closeAllRead();
	}

	/**
	 * Closes result set, statement, then connection, each in its own try so one failure does not
	 * stop the rest. It then nulls all three so isWriteConnected reports false and the next use
	 * reconnects.
	 */
	public void closeAllWrite() {
		try {
			if (writeRs != null)
				writeRs.close();
		} catch (Exception ex) {
		}

		try {
			if (writeSt != null)
				writeSt.close();
		} catch (Exception ex) {
		}

		try {
			if (writeCn != null)
				writeCn.close();
		} catch (Exception ex) {
		}

		writeRs = null;
		writeSt = null;
		writeCn = null;
	}

	/**
	 * Closes the read side in the same way, including readPs; any ResultSet handed out earlier
	 * becomes unusable.
	 */
	public void closeAllRead() {
		try {
			if (readRs != null)
				readRs.close();
		} catch (Exception ex) {
		}

		try {
			if (readPs != null)
				readPs.close();
		} catch (Exception ex) {
		}

		try {
			if (readSt != null)
				readSt.close();
		} catch (Exception ex) {
		}

		try {
			if (readCn != null)
				readCn.close();
		} catch (Exception ex) {
		}

		readRs = null;
		readPs = null;
		readSt = null;
		readCn = null;
	}

	/**
	 * Short form that fills in DEFAULTSERVERID, alarmID2 "0", the epoch timestamp string as date
	 * and an empty detail. A null msgBehaviour throws NullPointerException on the caller's thread.
	 */
	public void logMessage(String msgEngineType, String msgEngine, String alarmEngine, String alarmID,
			String msgSeverity, String msgBehaviour, String msgText, String msgSubject) {

		String msgServerID = DEFAULTSERVERID;
		// Pending follows behaviour: "0" gives pending "0", and any other value, e.g. "2", gives
		// "1".
		String msgPending = "1";
		if (msgBehaviour.equals("0"))
			msgPending = "0";
		String date = "1970-01-01 00:00:00";
		String alarmID2 = "0";

		logMessage(msgServerID, msgEngineType, msgEngine, alarmEngine, alarmID, alarmID2, msgSeverity, msgBehaviour,
				msgPending, msgText, msgSubject, date, "");
	}

	/**
	 * Form where the caller supplies the server id and pending flag; alarmID2, date and detail get
	 * the same defaults as the short form.
	 */
	public void logMessage(String msgServerID, String msgEngineType, String msgEngine, String alarmEngine,
			String alarmID, String msgSeverity, String msgBehaviour, String msgPending, String msgText,
			String msgSubject) {
		String date = "1970-01-01 00:00:00";
		String alarmID2 = "0";

		logMessage(msgServerID, msgEngineType, msgEngine, alarmEngine, alarmID, alarmID2, msgSeverity, msgBehaviour,
				msgPending, msgText, msgSubject, date, "");
	}

	/**
	 * Only captures the arguments in a RunLogMessage and queues it on dbx. The call returns at
	 * once, so database errors never reach the caller and are only logged on the executor thread.
	 */
	public void logMessage(String msgServerID, String msgEngineType, String msgEngine, String alarmEngine,
			String alarmID, String alarmID2, String msgSeverity, String msgBehaviour, String msgPending, String msgText,
			String msgSubject, String date, String detail) {

		RunLogMessage runLogMessage = new RunLogMessage(msgServerID, msgEngineType, msgEngine, alarmEngine, alarmID,
				alarmID2, msgSeverity, msgBehaviour, msgPending, msgText, msgSubject, date, detail);
		dbx.execute(runLogMessage);
	}

	/**
	 * Like every queueing method below, returns before the update runs; its order relative to
	 * other writes is the submission order, because dbx has one thread.
	 */
	public void resetMessage(String msgServerID, String msgID) {
		RunResetMessage runResetMessage = new RunResetMessage(msgServerID, msgID);
		dbx.execute(runResetMessage);
	}

	public void resetAllPendingMessages(MessageParameters msgParameter) {
		RunResetAllPendingMessages runResetMessage = new RunResetAllPendingMessages(msgParameter);
		dbx.execute(runResetMessage);
	}

	public void resetPendingMessagesOfAllAlarmEngine(String serverID, String alarmEngineID) {
		RunResetPendingMessagesOfAllAlarmEngine res = new RunResetPendingMessagesOfAllAlarmEngine(serverID,
				alarmEngineID);
		dbx.execute(res);
	}

	public void ackMessage(String msgServerID, String msgID, String userName) {
		RunACKMessage runACKMessage = new RunACKMessage(msgServerID, msgID, userName);
		dbx.execute(runACKMessage);
	}

	public void ackAllMessages(MessageParameters msgParameter, String userName) {
		RunACKAllMessages runAckAllMessages = new RunACKAllMessages(msgParameter, userName);
		dbx.execute(runAckAllMessages);
	}

	public void deleteMessage(String msgServerID, String msgID) {
		RunDeleteMessage runDeleteMessage = new RunDeleteMessage(msgServerID, msgID);
		dbx.execute(runDeleteMessage);
	}

	/**
	 * Keeps only the newest maxMessageCount messages of the server; see RunDeleteOldestMessage.
	 */
	public void deleteOldestMessages(String msgServerID, long maxMessageCount) {
		RunDeleteOldestMessage runDeleteOldestMessage = new RunDeleteOldestMessage(msgServerID, maxMessageCount);
		dbx.execute(runDeleteOldestMessage);
	}

	/**
	 * Removes non-pending messages older than the given number of days; the sign of days is
	 * ignored.
	 */
	public void deleteMessagesOlderThan(int days) {
		RunDeleteMessageOlderThan runDeleteMessageOlderThan = new RunDeleteMessageOlderThan(days);
		dbx.execute(runDeleteMessageOlderThan);
	}

	public void deleteAllNonPendingMessages(MessageParameters msgParameter) {
		RunDeleteAllNonPendingMessages runDeleteOldestMessage = new RunDeleteAllNonPendingMessages(msgParameter);
		dbx.execute(runDeleteOldestMessage);
	}

	/**
	 * Text-only variant that writes the value into the condition itself, quoted when isString.
	 * Here it is called only with fixed values. Example: empty where, "messages.Pending", "0",
	 * false, "=" gives " ( messages.Pending = 0 )".
	 */
	private String extendSqlWhere(String where, String fieldName, String fieldValue, boolean isString,
			String comparator) {

		if ((fieldName == null) || (fieldValue == null) || (comparator == null))
			return where;
		if ((fieldName.length() == 0) || (fieldValue.length() == 0) || (comparator.length() == 0))
			return where;

		if (where.length() > 0)
			where += " AND";
		where += " ( ";
		where += fieldName + " ";
		where += comparator + " ";

		if (comparator.equals("IN")) {
			String[] splitValue = fieldValue.split(",");
			where += "(";
			for (int i = 0; i < splitValue.length; i++) {
				if (i > 0)
					where += ", ";
				if (isString)
					where += "'" + splitValue[i].trim() + "'";
				else
					where += splitValue[i].trim();
			}
			where += "))";
		} else if (comparator.equals("BETWEEN")) {
			if (isString)
				where += "'" + fieldValue.split(",", 2)[0].trim() + "' AND '" + fieldValue.split(",", 2)[1].trim()
						+ "' )";
			else
				where += fieldValue.split(",", 2)[0].trim() + " AND " + fieldValue.split(",", 2)[1].trim() + " )";
		} else {
			if (isString)
				where += "'" + fieldValue + "' )";
			else
				where += fieldValue + " )";
		}
		return where;
	}

	/**
	 * Appends "fieldName comparator ?" and puts the matching values into params in placeholder
	 * order, so params must be the list later bound to this SQL. A null or empty name, value or
	 * comparator skips the condition and returns where unchanged. Each condition after the first
	 * is joined with AND.
	 */
	private String extendSqlWhere(String where, List<Object> params, String fieldName, String fieldValue,
			boolean isString, String comparator) {

		if ((fieldName == null) || (fieldValue == null) || (comparator == null))
			return where;
		if ((fieldName.length() == 0) || (fieldValue.length() == 0) || (comparator.length() == 0))
			return where;

		if (where.length() > 0)
			where += " AND";
		where += " ( ";
		where += fieldName + " ";
		where += comparator + " ";

		// IN splits the value on commas. "1, 2,3" with isString false gives " ( messages.ID IN (?,
		// ?, ?))" and params 1, 2 and 3 as BigDecimal. An empty piece such as the middle of "1,,2"
		// is bound as an empty string.
		if (comparator.equals("IN")) {
			String[] splitValue = fieldValue.split(",");
			where += "(";
			for (int i = 0; i < splitValue.length; i++) {
				if (i > 0)
					where += ", ";
				where += "?";
				params.add(toSqlValue(splitValue[i].trim(), isString));
			}
			where += "))";
		} else if (comparator.equals("BETWEEN")) {
			// The split limit of 2 keeps further commas in the second bound. "1,5,9" gives 1 and
			// "5,9", and the second does not parse as a number, so it is bound as that string.
			String[] range = fieldValue.split(",", 2);
			String first = range[0].trim();
			// a single value is a range of that value alone
			String second = range.length > 1 ? range[1].trim() : first;
			where += "? AND ? )";
			params.add(toSqlValue(first, isString));
			params.add(toSqlValue(second, isString));
		} else {
			where += "? )";
			params.add(toSqlValue(fieldValue, isString));
		}
		return where;
	}

	/**
	 * Strings and null pass through. Other text is parsed as BigDecimal so numeric columns get a
	 * number, e.g. "42" becomes 42. Text that fails to parse, such as "abc" or "", falls back to
	 * the original string instead of throwing.
	 */
	private Object toSqlValue(String value, boolean isString) {
		if (isString || (value == null))
			return value;
		try {
			return new BigDecimal(value);
		} catch (NumberFormatException e) {
			return value;
		}
	}

	/**
	 * Binds in list order to JDBC's 1-based indexes. On PostgreSQL, Strings are sent with
	 * Types.OTHER instead of as varchar, so the server infers the type from context, e.g. the
	 * stringified ids RunLogMessage passes. Elsewhere setObject picks the type from the Java
	 * value.
	 */
	private void bindValues(PreparedStatement ps, List<Object> params) throws SQLException {
		for (int i = 0; i < params.size(); i++) {
			Object value = params.get(i);
			if ((value instanceof String) && databaseType.equals("postgresql"))
				ps.setObject(i + 1, value, Types.OTHER);
			else
				ps.setObject(i + 1, value);
		}
	}

	/**
	 * Closes the previous prepared read first, which also closes any ResultSet a caller still
	 * holds from it, then prepares, binds and executes. The returned ResultSet belongs to readPs.
	 * It assumes readCn is open; callers check isReadConnected first.
	 */
	private ResultSet executeRead(String sql, List<Object> params) throws SQLException {
		if (readPs != null) {
			try {
				readPs.close();
			} catch (SQLException ex) {
			}
			readPs = null;
		}
		readPs = readCn.prepareStatement(sql);
		bindValues(readPs, params);
		return readPs.executeQuery();
	}

	private void executeWrite(String sql, List<Object> params) throws SQLException {
		// try-with-resources closes the statement after execute, even on failure; the SQLException
		// still propagates to the task's catch, which closes the write side.
		try (PreparedStatement ps = writeCn.prepareStatement(sql)) {
			bindValues(ps, params);
			ps.execute();
		}
	}

	/**
	 * Returns the caller's comparator when non-empty; otherwise the default. For example,
	 * msgComp.msgID "<=" replaces ">".
	 */
	private String getWhereComparator(String comparator, String fallback) {
		if ((comparator != null) && (comparator.length() > 0))
			return comparator;
		return fallback;
	}

	/**
	 * Appends "field direction" pairs separated by commas and skips a null or empty direction, so
	 * priority follows call order. Example: msgID "DESC" then msgEngine "ASC" gives "messages.ID
	 * DESC, messages.Engine ASC".
	 */
	private String extendSqlOrderBy(String order, String fieldName, String orderDirection) {

		if ((fieldName == null) || (orderDirection == null))
			return order;
		if ((fieldName.length() == 0) || (orderDirection.length() == 0))
			return order;

		if (order.length() > 0)
			order += ", ";
		order += fieldName;
		order += " ";
		order += orderDirection;
		return order;
	}

	/**
	 * Shared read pattern: if the read connection is down, reconnect when allowed, and return null
	 * if it is still down. The query runs on readSt, so the ResultSet lasts until the next read on
	 * readSt or closeAllRead. An SQLException closes the whole read side so the next call can
	 * reconnect.
	 */
	public ResultSet getMesgEngines() {
		String sql = "";
		try {
			if (isReadConnected() == false) {
				if (autoConnectedEnabled) {
					connectRead();
				}
				if (isReadConnected() == false) {
					return null;
				}
			}

			sql = "SELECT DISTINCT engine FROM messages ORDER BY engine ASC;";

			logger.log(EmsLevel.DEBUG, "getMesgEngines", "sql:" + sql);
			readSt.executeQuery(sql);
			return readSt.getResultSet();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "getMesgEngines", e.toString());
			closeAllRead();
			return null;
		}
	}

	/**
	 * Same read pattern as getMesgEngines, over the engineType column.
	 */
	public ResultSet getMesgEngineTypes() {
		String sql = "";
		try {
			if (isReadConnected() == false) {
				if (autoConnectedEnabled) {
					connectRead();
				}
				if (isReadConnected() == false) {
					return null;
				}
			}

			sql = "SELECT DISTINCT engineType FROM messages ORDER BY engineType ASC;";

			logger.log(EmsLevel.DEBUG, "getMesgEngineTypes", "sql:" + sql);
			readSt.executeQuery(sql);
			return readSt.getResultSet();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "getMesgEngineTypes", e.toString());
			closeAllRead();
			return null;
		}
	}

	/**
	 * Same read pattern as getMesgEngines, over the alarmEngine column.
	 */
	public ResultSet getMesgAlarmEngines() {
		String sql = "";
		try {
			if (isReadConnected() == false) {
				if (autoConnectedEnabled) {
					connectRead();
				}
				if (isReadConnected() == false) {
					return null;
				}
			}

			sql = "SELECT DISTINCT alarmEngine FROM messages ORDER BY alarmEngine ASC;";

			logger.log(EmsLevel.DEBUG, "getMesgAlarmEngines", "sql:" + sql);
			readSt.executeQuery(sql);
			return readSt.getResultSet();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "getMesgAlarmEngines", e.toString());
			closeAllRead();
			return null;
		}
	}

	/**
	 * No comparators and no explicit order, so the defaults apply: ID greater than, equality for
	 * ids and engines, LIKE for text and subject, a later start time, newest ID first.
	 */
	public ResultSet getMessage(MessageParameters msgPar, int skipRows, int numRows) {
		return getMessage(msgPar, null, null, skipRows, numRows);
	}

	/**
	 * Builds WHERE from the non-empty fields of msgPar, with comparators from msgComp or the
	 * defaults, and ORDER BY from msgOrder's direction strings. It then adds paging and runs the
	 * query through executeRead. Returns null when no read connection can be had, or on
	 * SQLException after closing the read side.
	 */
	public ResultSet getMessage(MessageParameters msgPar, MessageParameters msgComp, MessageParameters msgOrder,
			int skipRows, int numRows) {
		try {
			if (isReadConnected() == false) {
				if (autoConnectedEnabled) {
					connectRead();
				}
				if (isReadConnected() == false) {
					return null;
				}
			}

			String sqlWhere = "";
			String sqlOrder = "";
			List<Object> params = new ArrayList<Object>();

			if ((msgPar != null) && (msgComp != null)) {
				// With the default ">", msgID selects messages newer than that id, which suits
				// fetching only rows added since the last seen ID.
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ID", msgPar.msgID, false,
						getWhereComparator(msgComp.msgID, ">"));
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ServerID", msgPar.msgServerID, false,
						getWhereComparator(msgComp.msgServerID, "="));
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.EngineType", msgPar.msgEngineType, true,
						getWhereComparator(msgComp.msgEngineType, "="));
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Engine", msgPar.msgEngine, true,
						getWhereComparator(msgComp.msgEngine, "="));
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Pending", msgPar.msgPending, false,
						getWhereComparator(msgComp.msgPending, "="));
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Severity", msgPar.msgSeverity, false,
						getWhereComparator(msgComp.msgSeverity, "="));
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Text", msgPar.msgText, true,
						getWhereComparator(msgComp.msgText, "LIKE"));
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Subject", msgPar.msgSubject, true,
						getWhereComparator(msgComp.msgSubject, "LIKE"));
				// msgDate is bound as text against regtimestart; by default only messages that
				// started later match.
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.regtimestart", msgPar.msgDate, true,
						getWhereComparator(msgComp.msgDate, ">"));
				// noClearMsg overrides both msgBehaviour and its comparator with Behaviour > 0,
				// dropping rows whose behaviour is 0.
				if (msgPar.noClearMsg == true) {
					sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Behaviour", "0", false, ">");
				} else {
					sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Behaviour", msgPar.msgBehaviour, false,
							getWhereComparator(msgComp.msgBehaviour, "="));
				}
			} else if (msgPar != null) {
				// Without msgComp, every comparator is fixed to the same defaults as the branch
				// above.
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ID", msgPar.msgID, false, ">");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ServerID", msgPar.msgServerID, false, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.EngineType", msgPar.msgEngineType, true, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Engine", msgPar.msgEngine, true, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Pending", msgPar.msgPending, false, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Severity", msgPar.msgSeverity, false, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Text", msgPar.msgText, true, "LIKE");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Subject", msgPar.msgSubject, true, "LIKE");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.regtimestart", msgPar.msgDate, true, ">");
				if (msgPar.noClearMsg == true) {
					sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Behaviour", "0", false, ">");
				} else {
					sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Behaviour", msgPar.msgBehaviour, false, "=");
				}
			}

			if (msgPar != null) {
				// A null msgWhere is replaced by "" on the caller's own object. A non-empty one is
				// joined after the generated conditions with AND, or used alone when none were
				// generated.
				if (msgPar.msgWhere == null)
					msgPar.msgWhere = "";
				if (msgPar.msgWhere.isEmpty() == false) {
					if (sqlWhere.isEmpty())
						sqlWhere = msgPar.msgWhere;
					else
						sqlWhere += " AND " + msgPar.msgWhere;
				}
			}

			// Each msgOrder field holds a direction string such as "ASC" or "DESC" rather than a
			// value.
			if (msgOrder != null) {
				sqlOrder = extendSqlOrderBy(sqlOrder, "messages.ID", msgOrder.msgID);
				sqlOrder = extendSqlOrderBy(sqlOrder, "messages.ServerID", msgOrder.msgServerID);
				sqlOrder = extendSqlOrderBy(sqlOrder, "messages.EngineType", msgOrder.msgEngineType);
				sqlOrder = extendSqlOrderBy(sqlOrder, "messages.Engine", msgOrder.msgEngine);
				sqlOrder = extendSqlOrderBy(sqlOrder, "messages.Pending", msgOrder.msgPending);
				sqlOrder = extendSqlOrderBy(sqlOrder, "messages.Severity", msgOrder.msgSeverity);
				sqlOrder = extendSqlOrderBy(sqlOrder, "messages.Text", msgOrder.msgText);
				sqlOrder = extendSqlOrderBy(sqlOrder, "messages.Subject", msgOrder.msgSubject);
				sqlOrder = extendSqlOrderBy(sqlOrder, "messages.Behaviour", msgOrder.msgBehaviour);
				sqlOrder = extendSqlOrderBy(sqlOrder, "messages.RegTimeStart", msgOrder.msgDate);
			}
			// Without any order field, newest ID comes first, which keeps paging stable.
			if (sqlOrder.length() == 0) {
				sqlOrder = "messages.ID DESC";
			}

			// Left joins keep messages whose behaviour or severity id has no match; their Severity
			// name is then null. Severity is the name and SeverityID the number, while AckUser and
			// Behaviour come back as AckSource and PendingType.
			String sql = "SELECT messages.RegTimeStart AS RegTimeStart,messages.RegTimeEnd AS RegTimeEnd,messages.Engine AS Engine,messages.EngineType AS EngineType,"
					+ "severity.Name AS Severity, messages.Text AS Text,messages.Subject AS Subject, messages.AckTime AS AckTime, "
					+ "messages.AckUser AS AckSource, messages.Pending AS Pending, messages.Behaviour AS PendingType, "
					+ "messages.ID AS ID, messages.Severity AS SeverityID, messages.AlarmID AS AlarmID, messages.AlarmEngine AS AlarmEngine "
					+ " from ((messages left join behaviour  on((messages.Behaviour = behaviour.ID))) left join severity  on((messages.Severity = severity.ID)) ) ";

			if (sqlWhere.length() > 0)
				sql += " WHERE " + sqlWhere;
			if (sqlOrder.length() > 0)
				sql += " ORDER BY " + sqlOrder;

			// MySQL takes LIMIT offset, count; PostgreSQL takes LIMIT count OFFSET offset.
			// skipRows 50 and numRows 25 give "LIMIT 50, 25" or "LIMIT 25 OFFSET 50". Both are
			// formatted in as ints, not bound.
			if(this.databaseType.equals("mysql")) {
				sql = String.format("%s LIMIT %d, %d", sql, skipRows, numRows);
			} else if(this.databaseType.equals("postgresql")) {
				sql = String.format("%s LIMIT %d OFFSET %d", sql, numRows, skipRows); 
			}
			

			logger.log(EmsLevel.DEBUG, "getMessage", "sql:" + sql);
			return executeRead(sql, params);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "getMessage", e.toString());
			closeAllRead();
			return null;
		}
	}

	public int getMessageCount(MessageParameters msgPar) {
		return getMessageCount(msgPar, null);
	}

	/**
	 * Applies the same filter as getMessage without order or paging. Returns 0 both when no
	 * connection is available and on SQLException, so 0 alone does not separate failure from an
	 * empty match.
	 */
	public int getMessageCount(MessageParameters msgPar, MessageParameters msgComp) {
		try {
			if (isReadConnected() == false) {
				if (autoConnectedEnabled) {
					connectRead();
				}
				if (isReadConnected() == false) {
					return 0;
				}
			}

			String sqlWhere = "";
			List<Object> params = new ArrayList<Object>();

			if ((msgPar != null) && (msgComp != null)) {
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ID", msgPar.msgID, false,
						getWhereComparator(msgComp.msgID, ">"));
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ServerID", msgPar.msgServerID, false,
						getWhereComparator(msgComp.msgServerID, "="));
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.EngineType", msgPar.msgEngineType, true,
						getWhereComparator(msgComp.msgEngineType, "="));
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Engine", msgPar.msgEngine, true,
						getWhereComparator(msgComp.msgEngine, "="));
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Pending", msgPar.msgPending, false,
						getWhereComparator(msgComp.msgPending, "="));
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Severity", msgPar.msgSeverity, false,
						getWhereComparator(msgComp.msgSeverity, "="));
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Text", msgPar.msgText, true,
						getWhereComparator(msgComp.msgText, "LIKE"));
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Subject", msgPar.msgSubject, true,
						getWhereComparator(msgComp.msgSubject, "LIKE"));
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.regtimestart", msgPar.msgDate, true,
						getWhereComparator(msgComp.msgDate, ">"));
				if (msgPar.noClearMsg == true) {
					sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Behaviour", "0", false, ">");
				} else {
					sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Behaviour", msgPar.msgBehaviour, false,
							getWhereComparator(msgComp.msgBehaviour, "="));
				}
			} else if (msgPar != null) {
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ID", msgPar.msgID, false, ">");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ServerID", msgPar.msgServerID, false, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.EngineType", msgPar.msgEngineType, true, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Engine", msgPar.msgEngine, true, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Pending", msgPar.msgPending, false, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Severity", msgPar.msgSeverity, false, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Text", msgPar.msgText, true, "LIKE");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Subject", msgPar.msgSubject, true, "LIKE");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.regtimestart", msgPar.msgDate, true, ">");
				if (msgPar.noClearMsg == true) {
					sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Behaviour", "0", false, ">");
				} else {
					sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Behaviour", msgPar.msgBehaviour, false, "=");
				}
			}
			if (msgPar != null) {
				if (msgPar.msgWhere == null)
					msgPar.msgWhere = "";
				if (msgPar.msgWhere.isEmpty() == false) {
					if (sqlWhere.isEmpty())
						sqlWhere = msgPar.msgWhere;
					else
						sqlWhere += " AND " + msgPar.msgWhere;
				}
			}

			String sql = "SELECT count(messages.ID) as "
					+ "cnt  from ((messages left join behaviour  on((messages.Behaviour = behaviour.ID))) left join severity  on((messages.Severity = severity.ID)) ) ";

			if (sqlWhere.length() > 0)
				sql += " WHERE " + sqlWhere;

			logger.log(EmsLevel.DEBUG, "getMessageCount", "sql:" + sql);
			// A COUNT without GROUP BY yields exactly one row, so the result of next() is not
			// checked; the ResultSet stays open on readPs until the next parameterised read.
			ResultSet r = executeRead(sql, params);
			r.next();
			return r.getInt(1);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "getMessageCount", e.toString());
			closeAllRead();
			return 0;
		}
	}

	/**
	 * Returns each severity's id, name and its pending and cleared foreground and background
	 * colours, with the same reconnect and null rules as the other reads.
	 */
	public ResultSet getSeverities() {

		try {
			if (isReadConnected() == false) {
				if (autoConnectedEnabled) {
					connectRead();
				}
				if (isReadConnected() == false) {
					return null;
				}
			}

			String sql = "SELECT id, name, background_pending_color, background_cleared_color, foreground_pending_color, foreground_cleared_color FROM severity;";

			readSt.executeQuery(sql);
			return readSt.getResultSet();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "getMessage", e.toString());
			closeAllRead();
			return null;
		}
	}
	
	/**
	 * Runs statement as given on readSt after the usual reconnect check. A statement that yields
	 * no result set makes executeQuery throw, which closes the read side and returns null.
	 */
	public ResultSet runSQL(String type, String location, String statement) {
		try {
			if (isReadConnected() == false) {
				if (autoConnectedEnabled) {
					connectRead();
				}
				if (isReadConnected() == false) {
					return null;
				}
			}
			logger.log(EmsLevel.DEBUG, "RunSQLMessage.run", "sql:" + statement);
			readSt.executeQuery(statement);
			return readSt.getResultSet();
		} catch (SQLException e) {
			e.printStackTrace();
			logger.log(Level.SEVERE, "getMessage", e.toString());
			closeAllRead();
			return null;
		}
	}

	/**
	 * SELECT and PROCEDURE run now on the read connection and return a ResultSet; any other type
	 * is queued as RunSQLMessage and null comes back at once. A null type throws
	 * NullPointerException.
	 */
	public ResultSet runSQL(String type, String location, String values, String where, String additional) {

		try {
			if (type.equals("SELECT") || type.equals("PROCEDURE")) {
				if (isReadConnected() == false) {
					if (autoConnectedEnabled) {
						connectRead();
					}
					if (isReadConnected() == false) {
						return null;
					}
				}
			} else {
				RunSQLMessage runSQLMessage = new RunSQLMessage(type, location, values, where, additional);
				dbx.execute(runSQLMessage);
				return null;
			}

			String[] keyWords = { "SELECT", "INSERT", "UPDATE", "DELETE", "TABLE", "SESSION", "CREATE", "DROP", "GRANT",
					"REVOKE", "ALTER", "FUNCTION", "PROCEDURE" };
			// Each keyword is matched as a case-insensitive substring of all four parts, so a
			// column such as "created_at" hits CREATE and the call returns null. None of the four
			// strings may be null.
			for (String keyWord : keyWords) {
				if (location.toUpperCase().contains(keyWord) || values.toUpperCase().contains(keyWord)
						|| where.toUpperCase().contains(keyWord) || additional.toUpperCase().contains(keyWord)) {
					logger.log(EmsLevel.DEBUG, "RunSQLMessage.run", "Forbidden Word " + keyWord + " in Query");
					return null;
				}
			}

			String sql = "";
			// Example: values "id, name", location "severity", where "id > 2", additional "ORDER
			// BY id" give "SELECT id, name FROM severity WHERE id > 2 ORDER BY id;".
			if (type.equals("SELECT")) {
				sql = "SELECT " + values + " FROM " + location;
				if (!where.isEmpty())
					sql += " WHERE " + where;
				if (!additional.isEmpty())
					sql += " " + additional;
				sql += ";";
			} else {
				// PROCEDURE calls the named function with values as its argument list, e.g.
				// location "spX" and values "1, 2" give "SELECT spX(1, 2);"; where and additional
				// are not added.
				sql = "SELECT " + location + "(" + values + ");";
			}

			logger.log(EmsLevel.DEBUG, "RunSQLMessage.run", "sql:" + sql);
			readSt.executeQuery(sql);
			return readSt.getResultSet();
		} catch (SQLException e) {
			e.printStackTrace();
			logger.log(Level.SEVERE, "getMessage", e.toString());
			closeAllRead();
			return null;
		}

	}
	
	public ResultSet runQuery(String query) {
		try {
			if (isReadConnected() == false) {
				if (autoConnectedEnabled) {
					connectRead();
				}
				if (isReadConnected() == false) {
					return null;
				}
			}

			logger.log(EmsLevel.DEBUG, "RunSQLQuery.run", "sql:" + query);
			readSt.executeQuery(query);
			return readSt.getResultSet();
		} catch (SQLException e) {
			// Errors here go to standard output rather than the logger, and null is returned after
			// the read side is closed.
			System.out.println(e.getMessage());
			closeAllRead();
		}

		return null;
	}
	
	/**
	 * Write task that calls the stored message-logging function with thirteen positional arguments
	 * on the write connection. When no write connection can be had, the message is dropped without
	 * a log line.
	 */
	class RunLogMessage implements Runnable {
		private final String msgServerID;
		private final String msgEngine;
		private final String msgEngineType;
		private final String alarmID;
		private final String alarmID2;
		private final String msgSeverity;
		private final String msgBehaviour;
		private final String msgPending;
		private final String msgText;
		private final String msgSubject;
		private final String alarmEngine;
		private final String date;
		private final String detail;

		RunLogMessage(String msgServerID, String msgEngineType, String msgEngine, String alarmEngine, String alarmID,
				String alarmID2, String msgSeverity, String msgBehaviour, String msgPending, String msgText,
				String msgSubject, String date, String detail) {
			this.msgServerID = msgServerID;
			this.msgEngine = msgEngine;
			this.msgEngineType = msgEngineType;
			this.alarmID = alarmID;
			this.alarmID2 = alarmID2;
			this.msgSeverity = msgSeverity;
			this.msgBehaviour = msgBehaviour;
			this.msgPending = msgPending;
			this.msgText = msgText;
			this.msgSubject = msgSubject;
			this.alarmEngine = alarmEngine;
			this.date = date;
			this.detail = detail;
		}

		public void run() {
			try {
				if (isWriteConnected() == false) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (isWriteConnected() == false) {
						return;
					}
				}

				String sql = "";
				// On MySQL the function name carries a schema prefix; on PostgreSQL the bare name
				// is resolved on the connection's search path.
				if(databaseType.equals("mysql")) {
					sql += "select coyonet.spLogMessage";
				} else if(databaseType.equals("postgresql")) {
					sql += "select spLogMessage";
				}
				
				sql += "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

				// The order of these adds, not the constructor's, is what the function receives.
				// String.valueOf turns a null field into the text "null" rather than SQL NULL, and
				// since every value is a String, PostgreSQL binds them all as Types.OTHER.
				List<Object> params = new ArrayList<Object>();
				params.add(String.valueOf(msgServerID));
				params.add(String.valueOf(alarmID));
				params.add(String.valueOf(alarmID2));
				params.add(String.valueOf(msgSeverity));
				params.add(String.valueOf(msgBehaviour));
				params.add(String.valueOf(msgPending));
				params.add(String.valueOf(msgText));
				params.add(String.valueOf(msgSubject));
				params.add(String.valueOf(msgEngine));
				params.add(String.valueOf(msgEngineType));
				params.add(String.valueOf(alarmEngine));
				params.add(String.valueOf(date));
				params.add(String.valueOf(detail));

				// Elapsed milliseconds around the call appear only in the debug log line.
				long tt = System.currentTimeMillis();
				executeWrite(sql, params);
				long te = System.currentTimeMillis() - tt;
				logger.log(EmsLevel.DEBUG, "RunLogMessage.run", "sql:" + sql + " time(ms):" + te);

			} catch (SQLException e) {
				logger.log(Level.SEVERE, "RunLogMessage.run", e.toString());
				closeAllWrite();
			}
		}

	}

	/**
	 * Clears Pending for one message and stamps RegTimeEnd.
	 */
	class RunResetMessage implements Runnable {
		private final String msgServerID;
		private final String msgID;

		RunResetMessage(String msgServerID, String msgID) {
			this.msgID = msgID;
			this.msgServerID = msgServerID;
		}

		public void run() {
			try {
				if (isWriteConnected() == false) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (isWriteConnected() == false) {
						return;
					}
				}

				// The time is formatted in Java and written into the SQL text, so it follows this
				// JVM's clock and time zone, not the database server's.
				java.text.SimpleDateFormat sdfmt = new java.text.SimpleDateFormat();
				sdfmt.applyPattern(DATETIMEPATTERN);
				String msgRegTimeEnd = sdfmt.format(new java.util.Date());

				String sql = "UPDATE messages SET Pending = 0, RegTimeEnd = '" + msgRegTimeEnd + "'"
						+ " WHERE ServerId= ? AND ID = ?;";
				List<Object> params = new ArrayList<Object>();
				// Numeric ids become BigDecimal through toSqlValue; non-numeric text is bound as a
				// string.
				params.add(toSqlValue(msgServerID, false));
				params.add(toSqlValue(msgID, false));

				logger.log(EmsLevel.DEBUG, "RunResetMessage.run", "sql:" + sql);
				executeWrite(sql, params);

			} catch (SQLException e) {
				logger.log(Level.SEVERE, "RunResetMessage.run", e.toString());
				closeAllWrite();
			}
		}

	}

	/**
	 * Sets AckTime and AckUser for one message, but only while its AckTime still holds the epoch
	 * timestamp. A second acknowledgement therefore leaves the first user and time in place.
	 */
	class RunACKMessage implements Runnable {
		private final String msgServerID;
		private final String msgID;
		private final String userName;

		RunACKMessage(String msgServerID, String msgID, String userName) {
			this.msgID = msgID;
			this.msgServerID = msgServerID;
			this.userName = userName;
		}

		public void run() {
			try {
				if (isWriteConnected() == false) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (isWriteConnected() == false) {
						return;
					}
				}

				java.text.SimpleDateFormat sdfmt = new java.text.SimpleDateFormat();
				sdfmt.applyPattern(DATETIMEPATTERN);
				String msgAckTime = sdfmt.format(new java.util.Date());

				String sql = "UPDATE messages SET AckTime = '" + msgAckTime + "', AckUser = ?"
						+ " WHERE ServerId= ? AND ID = ?"
						+ " AND AckTime = '1970-01-01 00:00:00';";
				List<Object> params = new ArrayList<Object>();
				// The added values must follow placeholder order: AckUser in SET, then ServerId
				// and ID in WHERE.
				params.add(String.valueOf(userName));
				params.add(toSqlValue(msgServerID, false));
				params.add(toSqlValue(msgID, false));

				logger.log(EmsLevel.DEBUG, "RunACKMessage.run", "sql:" + sql);
				executeWrite(sql, params);

			} catch (SQLException e) {
				logger.log(Level.SEVERE, "RunACKMessage.run", e.toString());
				closeAllWrite();
			}
		}

	}

	/**
	 * Clears every pending row of one server and alarm engine. A null or empty serverID or
	 * alarmEngineID drops that condition and widens the update; with both empty, every pending row
	 * is reset.
	 */
	class RunResetPendingMessagesOfAllAlarmEngine implements Runnable {
		private final String serverID;
		private final String alarmEngineID;

		RunResetPendingMessagesOfAllAlarmEngine(String serverID, String alarmEngineID) {
			this.serverID = serverID;
			this.alarmEngineID = alarmEngineID;
		}

		public void run() {
			try {
				if (isWriteConnected() == false) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (isWriteConnected() == false) {
						return;
					}
				}

				java.text.SimpleDateFormat sdfmt = new java.text.SimpleDateFormat();
				sdfmt.applyPattern(DATETIMEPATTERN);
				String msgRegTimeEnd = sdfmt.format(new java.util.Date());

				String sqlWhere = "";
				List<Object> params = new ArrayList<Object>();
				// Pending > 0 is always present, so rows already cleared keep their original
				// RegTimeEnd.
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Pending", "0", false, ">");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ServerID", serverID, false, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.AlarmEngine", alarmEngineID, true, "=");

				String sql = "UPDATE messages SET Pending = 0, RegTimeEnd = '" + msgRegTimeEnd + "'";
				if (sqlWhere.length() > 0)
					sql += " WHERE " + sqlWhere;

				logger.log(EmsLevel.DEBUG, "RunResetPendingMessagesOfAllAlarmEngine.run", "sql:" + sql);
				executeWrite(sql, params);

			} catch (SQLException e) {
				logger.log(Level.SEVERE, "RunResetPendingMessagesOfAllAlarmEngine.run", e.toString());
				closeAllWrite();
			}
		}
	}

	/**
	 * Clears pending rows that match msgParameter's server, engine and engine type. Empty fields
	 * match everything, and other fields of msgParameter are ignored.
	 */
	class RunResetAllPendingMessages implements Runnable {
		private final MessageParameters msgParameter;

		RunResetAllPendingMessages(MessageParameters msgParameter) {
			this.msgParameter = msgParameter;
		}

		public void run() {
			try {
				if (isWriteConnected() == false) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (isWriteConnected() == false) {
						return;
					}
				}

				java.text.SimpleDateFormat sdfmt = new java.text.SimpleDateFormat();
				sdfmt.applyPattern(DATETIMEPATTERN);
				String msgRegTimeEnd = sdfmt.format(new java.util.Date());

				String sqlWhere = "";
				List<Object> params = new ArrayList<Object>();
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Pending", "0", false, ">");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ServerID", msgParameter.msgServerID, false, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Engine", msgParameter.msgEngine, true, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.EngineType", msgParameter.msgEngineType, true, "=");

				String sql = "UPDATE messages SET Pending = 0, RegTimeEnd = '" + msgRegTimeEnd + "'";
				if (sqlWhere.length() > 0)
					sql += " WHERE " + sqlWhere;

				logger.log(EmsLevel.DEBUG, "RunResetAllPendingMessages.run", "sql:" + sql);
				executeWrite(sql, params);

			} catch (SQLException e) {
				logger.log(Level.SEVERE, "RunResetAllPendingMessages.run", e.toString());
				closeAllWrite();
			}
		}
	}

	/**
	 * Deletes one message by server id and id, with both bound through toSqlValue.
	 */
	class RunDeleteMessage implements Runnable {
		private final String msgServerID;
		private final String msgID;

		RunDeleteMessage(String msgServerID, String msgID) {
			this.msgID = msgID;
			this.msgServerID = msgServerID;
		}

		public void run() {
			try {
				if (isWriteConnected() == false) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (isWriteConnected() == false) {
						return;
					}
				}

				String sql = "DELETE FROM messages WHERE ServerID = ? AND ID = ?;";
				List<Object> params = new ArrayList<Object>();
				params.add(toSqlValue(msgServerID, false));
				params.add(toSqlValue(msgID, false));

				logger.log(EmsLevel.DEBUG, "RunDeleteMessage.run", "sql:" + sql);
				executeWrite(sql, params);

			} catch (SQLException e) {
				logger.log(Level.SEVERE, "RunDeleteMessage.run", e.toString());
				closeAllWrite();
			}
		}

	}

	/**
	 * Trims a server's messages to the newest maxMessageCount in two steps. First it finds the ID
	 * at zero-based position maxMessageCount in descending order, then it deletes that ID and all
	 * smaller ones. With IDs 1 to 10 and max 3, the query skips 10, 9 and 8 and returns 7, and the
	 * delete leaves 8, 9 and 10. If there are max rows or fewer, nothing is found and nothing is
	 * deleted.
	 */
	class RunDeleteOldestMessage implements Runnable {
		private final String msgServerID;
		private final long maxMessageCount;

		RunDeleteOldestMessage(String msgServerID, long maxMessageCount) {
			this.msgServerID = msgServerID;
			this.maxMessageCount = maxMessageCount;
		}

		public void run() {
			try {
				if (isWriteConnected() == false) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (isWriteConnected() == false) {
						return;
					}
				}

				String sql = "SELECT ID FROM messages WHERE ServerID = ? ORDER BY ID DESC";
				List<Object> params = new ArrayList<Object>();
				params.add(toSqlValue(msgServerID, false));
				// Max 3 gives "LIMIT 3, 1" on MySQL and "LIMIT 1 OFFSET 3" on PostgreSQL.
				if(databaseType.equals("mysql")) {
					sql = String.format("%s LIMIT %d, 1", sql, maxMessageCount);	
				} else if(databaseType.equals("postgresql")) {
					sql = String.format("%s LIMIT 1 OFFSET %d", sql, maxMessageCount);	
				}

				long msgID;
				// The lookup runs on the write connection too, so it sits in the same ordered
				// sequence as the delete; closing ps also closes rs.
				try (PreparedStatement ps = writeCn.prepareStatement(sql)) {
					bindValues(ps, params);
					ResultSet rs = ps.executeQuery();
					if (!rs.next())
						return;
					msgID = rs.getLong(1);
				}

				sql = "DELETE FROM messages WHERE ServerID = ? AND ID <= ?;";
				// params already holds the server id for the first placeholder, so adding msgID
				// fills the second.
				params.add(msgID);

				logger.log(EmsLevel.DEBUG, "RunDeleteOldestMessage.run", "sql:" + sql);
				executeWrite(sql, params);

			} catch (SQLException e) {
				logger.log(Level.SEVERE, "RunDeleteOldestMessage.run", e.toString());
				closeAllWrite();
			}
		}

	}

	/**
	 * Deletes non-pending messages that started more than |days| days ago. It uses the plain
	 * writeSt because every value is built into the text.
	 */
	class RunDeleteMessageOlderThan implements Runnable {
	    private final int days;

	    RunDeleteMessageOlderThan(int day) {
	        this.days = day;
	    }

	    public void run() {
	        try {
	            if (isWriteConnected() == false) {
	                if (autoConnectedEnabled) {
	                    connectWrite();
	                }
	                if (isWriteConnected() == false) {
	                    return;
	                }
	            }

	            String sql = "DELETE FROM messages";
	            String sqlWhere = "";
				// Gives " ( messages.Pending = 0 )", so pending messages are never removed by age.
				sqlWhere = extendSqlWhere(sqlWhere, "messages.Pending", "0", false, "=");

				// On MySQL, days 7 gives NOW() minus 7 days, counted from the current time. On
				// PostgreSQL, current_date minus 7 days counts from midnight today, so the cut-off
				// can differ by up to a day.
				if(databaseType.equals("mysql")) {
					sql += " WHERE " + sqlWhere + " AND (RegTimeStart < DATE_ADD(NOW(), INTERVAL " + (-Math.abs(days)) + " DAY));";
				} else if(databaseType.equals("postgresql")) {
					sql += " WHERE " + sqlWhere + " AND regtimestart < (current_date - interval '" + (Math.abs(days)) + " days');";
				}

	            logger.log(EmsLevel.DEBUG, "RunDeleteMessageOlderThan.run", "sql:" + sql);
	            writeSt.execute(sql);

	        } catch (SQLException e) {
	            logger.log(Level.SEVERE, "RunDeleteMessageOlderThan.run", e.toString());
	            closeAllWrite();
	        }
	    }
	}


	/**
	 * Acknowledges all still-unacknowledged messages matching msgParameter's behaviour, server,
	 * engine and engine type, with empty fields matching everything. The AckTime condition is
	 * literal text, and the rest use placeholders.
	 */
	class RunACKAllMessages implements Runnable {
		private final MessageParameters msgParameter;
		private final String userName;

		RunACKAllMessages(MessageParameters msgParameter, String userName) {
			this.msgParameter = msgParameter;
			this.userName = userName;
		}

		public void run() {
			try {
				if (isWriteConnected() == false) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (isWriteConnected() == false) {
						return;
					}
				}

				java.text.SimpleDateFormat sdfmt = new java.text.SimpleDateFormat();
				sdfmt.applyPattern(DATETIMEPATTERN);
				String msgAckTime = sdfmt.format(new java.util.Date());

				String sqlWhere = "";
				
				if(databaseType.equals("mysql")) {
					// Literal condition on AckTime equal to the quoted epoch timestamp, which
					// selects only rows never acknowledged.
					sqlWhere = extendSqlWhere(sqlWhere, "messages.AckTime", "1970-01-01 00:00:00", true, "=");
				} else if(databaseType.equals("postgresql")) {
					sqlWhere = extendSqlWhere(sqlWhere, "messages.AckTime", "1970-01-01 00:00:00", true, "=");
				}
				
				List<Object> params = new ArrayList<Object>();
				// userName goes in first because the AckUser placeholder in SET comes before every
				// placeholder in WHERE.
				params.add(String.valueOf(userName));
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Behaviour", msgParameter.msgBehaviour, false, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ServerID", msgParameter.msgServerID, false, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Engine", msgParameter.msgEngine, true, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.EngineType", msgParameter.msgEngineType, true, "=");

				String sql = "UPDATE messages SET AckTime = '" + msgAckTime + "', AckUser = ?";
				if (sqlWhere.length() > 0)
					sql += " WHERE " + sqlWhere;

				logger.log(EmsLevel.DEBUG, "RunACKAllMessages.run", "sql:" + sql);
				executeWrite(sql, params);

			} catch (SQLException e) {
				logger.log(Level.SEVERE, "RunACKAllMessages.run", e.toString());
				closeAllWrite();
			}
		}
	}

	/**
	 * Deletes rows with Pending = 0 that match msgParameter's server, engine and engine type; with
	 * all three empty, every non-pending row goes.
	 */
	class RunDeleteAllNonPendingMessages implements Runnable {
		private final MessageParameters msgParameter;

		RunDeleteAllNonPendingMessages(MessageParameters msgParameter) {
			this.msgParameter = msgParameter;
		}

		public void run() {
			try {
				if (isWriteConnected() == false) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (isWriteConnected() == false) {
						return;
					}
				}

				String sqlWhere = "";

				List<Object> params = new ArrayList<Object>();
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Pending", "0", false, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ServerID", msgParameter.msgServerID, false, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Engine", msgParameter.msgEngine, true, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.EngineType", msgParameter.msgEngineType, true, "=");

				String sql = "DELETE FROM messages";
				if (sqlWhere.length() > 0)
					sql += " WHERE " + sqlWhere;

				logger.log(EmsLevel.DEBUG, "RunDeleteAllNonPendingMessages.run", "sql:" + sql);
				executeWrite(sql, params);

			} catch (SQLException e) {
				logger.log(Level.SEVERE, "RunDeleteAllNonPendingMessages.run", e.toString());
				closeAllWrite();
			}
		}
	}

	/**
	 * Write task for runSQL's non-read types. It builds INSERT INTO location VALUES (values),
	 * UPDATE location SET values or DELETE FROM location, then appends WHERE and extra text. The
	 * keyword check runs first, and any other type returns without touching the database.
	 */
	class RunSQLMessage implements Runnable {
		private final String type;
		private final String location;
		private final String values;
		private final String where;
		private final String additional;

		RunSQLMessage(String type, String location, String values, String where, String additional) {
			this.type = type;
			this.location = location;
			this.values = values;
			this.where = where;
			this.additional = additional;
		}

		public void run() {
			try {
				if (isWriteConnected() == false) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (isWriteConnected() == false) {
						return;
					}
				}

				String[] keyWords = { "SELECT", "INSERT", "UPDATE", "DELETE", "TABLE", "SESSION", "CREATE", "DROP",
						"GRANT", "REVOKE", "ALTER", "FUNCTION", "PROCEDURE" };
				for (String keyWord : keyWords) {
					if (location.toUpperCase().contains(keyWord) || values.toUpperCase().contains(keyWord)
							|| where.toUpperCase().contains(keyWord) || additional.toUpperCase().contains(keyWord)) {
						logger.log(EmsLevel.DEBUG, "RunSQLMessage.run", "Forbidden Word " + keyWord + " in Query");
						return;
					}
				}

				String sql = "";

				// Example: type "UPDATE", location "severity", values "name = 'x'", where "id = 3"
				// give "UPDATE severity SET name = 'x' WHERE id = 3;".
				if (type.equals("INSERT")) {
					sql = "INSERT INTO " + location + " VALUES (" + values + ")";
				} else if (type.equals("UPDATE")) {
					sql = "UPDATE " + location + " SET " + values;
				} else if (type.equals("DELETE")) {
					sql = "DELETE FROM " + location;
				} else {
					return;
				}

				if (!where.isEmpty())
					sql += " WHERE " + where;
				if (!additional.isEmpty())
					sql += " " + additional;

				sql += ";";

				logger.log(EmsLevel.DEBUG, "RunSQLMessage.run", "sql:" + sql);
				// Runs on the plain write statement, and the outcome is not reported back.
				// Failures print a stack trace, are logged and close the write side.
				writeSt.execute(sql);

			} catch (SQLException e) {
				e.printStackTrace();
				logger.log(Level.SEVERE, "RunSQLMessage.run", e.toString());
				closeAllWrite();
			}
		}
	}

}
