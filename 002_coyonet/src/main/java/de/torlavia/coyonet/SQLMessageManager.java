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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

/**
 * Manage all database access for messages
 */
public class SQLMessageManager {

	/**
	 * Executor running the database write jobs one after another
	 */
	static ExecutorService dbx;

	/**
	 * Status of the message database
	 */
	public enum MESSAGELOGSTATUS {
		OK, NOTCONNECTED, SQLEXCEPTION, ERROR
	};

	/**
	 * Pattern to be used for datetime fields
	 */
	public static final String DATETIMEPATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Default ServerID of this
	 */
	public static final String DEFAULTSERVERID = "1";

	protected Connection writeCn = null;
	protected Statement writeSt = null;
	protected ResultSet writeRs = null;
	protected Connection readCn = null;
	protected Statement readSt = null;
	protected ResultSet readRs = null;
	protected boolean autoConnectedEnabled = false;

	private static final CoyoLogger logger = new CoyoLogger("SQLMessageManager");

	/**
	 * configuration file
	 */
	private final ConfigFile config;
	private Properties jdbcProp = null;

	/**
	 * Type of database represented by the MessageManager
	 */
	private String databaseType = "mysql";

	public static final String DEFAULT_DB_URL = "jdbc:mysql://127.0.0.1:3306/coyonet";

	/**
	 * Creates a SQLMessageManager
	 * 
	 * @param autoConnect
	 *            Automatically open and renew database connection.
	 * @param config
	 *            Properties for connecting to the database
	 * @throws Exception
	 *             Thrown if the manager could not be created
	 */
	public SQLMessageManager(boolean autoConnect, Properties config) throws Exception {
		autoConnectedEnabled = autoConnect;
		this.config = null;
		jdbcProp = config;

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
		if (!isWriteConnected()) {
			logger.log(EmsLevel.SEVERE, "SQLMessageManager", "not create write connection");
		}

		if (!isReadConnected()) {
			logger.log(EmsLevel.SEVERE, "SQLMessageManager", "not create read connection");
		}
	}

	/**
	 * Creates a SQLMessageManager
	 * 
	 * @param autoConnect
	 *            Automatically open and renew database connection.
	 * @param config
	 *            Configuration file for connecting to the database
	 * @throws Exception
	 *             Thrown if the manager could not be created
	 */
	public SQLMessageManager(boolean autoConnect, ConfigFile config) throws Exception {
		autoConnectedEnabled = autoConnect;
		this.config = config;
		jdbcProp = config.getProperties();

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
		if (!isWriteConnected()) {
			logger.log(EmsLevel.SEVERE, "SQLMessageManager", "not create write connection");
		}

		if (!isReadConnected()) {
			logger.log(EmsLevel.SEVERE, "SQLMessageManager", "not create read connection");
		}
	}

	/**
	 * Creates a SQLMessageManager
	 * 
	 * @param autoConnect
	 *            Automatically open and renew database connection.
	 * @param propertyFileName
	 *            Path of property file used for connecting to the database
	 * @throws Exception
	 *             Thrown if properties path of property is empty
	 */
	public SQLMessageManager(boolean autoConnect, String propertyFileName) throws Exception {
		autoConnectedEnabled = autoConnect;

		if ((propertyFileName == null) || (propertyFileName.isEmpty())) {
			throw new Exception("empty property path");
		}

		config = new ConfigFile(propertyFileName);
		jdbcProp = config.getProperties();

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
		logger.log(EmsLevel.INFO, "SQLMessageManager", "password [****]");

		String sqlurl = jdbcProp.getProperty("url");
		logger.log(EmsLevel.INFO, "SQLMessageManager", "connecting to [" + sqlurl + "]");

		if (autoConnectedEnabled) {
			connectWrite();
			connectRead();
		}
		if (!isWriteConnected()) {
			logger.log(EmsLevel.SEVERE, "SQLMessageManager", "not create write connection");
		}

		if (!isReadConnected()) {
			logger.log(EmsLevel.SEVERE, "SQLMessageManager", "not create read connection");
		}
	}

	/**
	 * Determines the type of database used by the manager
	 */
	public void determineDatabaseType() {
		String databaseURL = jdbcProp.getProperty("url");
		if ((databaseURL == null) || (databaseURL.isEmpty())) {
			databaseURL = jdbcProp.getProperty("database.url");
			if ((databaseURL == null) || (databaseURL.isEmpty())) {
				databaseURL = DEFAULT_DB_URL;
			}

		}
		if (databaseURL.startsWith("jdbc:mysql")) {
			databaseType = "mysql";
		} else if (databaseURL.startsWith("jdbc:oracle")) {
			databaseType = "oraclesql";
		} else if (databaseURL.startsWith("jdbc:postgresql")) {
			databaseType = "postgresql";
		} else {
			databaseType = "mysql";
		}
		logger.log(EmsLevel.INFO, "SQLMessageManager", "setting database type to [" + databaseType + "]");
	}

	/**
	 * Checks if the manager is connected to a database. Database connections may
	 * get dropped over time if autoconnected is not set or if the connection times
	 * out
	 * 
	 * @return True if manager is connected to a database.
	 */
	public boolean isWriteConnected() {
		if (writeCn == null) {
			return false;
		}
		try {
			return (!writeCn.isClosed());
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "isWriteConnected", e.toString());
		}
		return false;
	}

	/**
	 * Checks if the manager is connected to a database. Database connections may
	 * get dropped over time if autoconnected is not set or if the connection times
	 * out
	 * 
	 * @return True if manager is connected to a database.
	 */
	public boolean isReadConnected() {
		if (readCn == null) {
			return false;
		}
		try {
			return (!readCn.isClosed());
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "isReadConnected", e.toString());
		}
		return false;
	}

	/**
	 * Try to connect the writer to the database
	 * 
	 * @return True if database connection could be established
	 */
	public boolean connectWrite() {
		try {
			// establish database connection
			writeCn = Database.getConnection(jdbcProp);
			if (writeCn == null) {
				return false;
			}

			writeSt = writeCn.createStatement();

			return true;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "connectWrite", ex.toString());
			closeAllWrite();
		}
		return false;
	}

	/**
	 * Try to connect the reader to the database
	 * 
	 * @return True if database connection could be established
	 */
	public boolean connectRead() {
		try {
			// establish database connection
			readCn = Database.getConnection(jdbcProp);
			if (readCn == null) {
				return false;
			}

			readSt = readCn.createStatement();

			return true;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "connectRead", ex.toString());
			closeAllRead();
		}
		return false;
	}

	/**
	 * Close all reader and writer
	 */
	public void close() {
		autoConnectedEnabled = false;
		closeAllWrite();
		closeAllRead();
	}

	/**
	 * Close all objects belonging to writing
	 */
	public void closeAllWrite() {
		try {
			if (writeRs != null) {
				writeRs.close();
			}
		} catch (Exception e) {
		}
		try {
			if (writeSt != null) {
				writeSt.close();
			}
		} catch (Exception e) {
		}
		try {
			if (writeCn != null) {
				writeCn.close();
			}
		} catch (Exception e) {
		}
		writeRs = null;
		writeSt = null;
		writeCn = null;
	}

	/**
	 * Close all objects belonging to reading
	 */
	public void closeAllRead() {
		try {
			if (readRs != null) {
				readRs.close();
			}
		} catch (Exception e) {
		}
		try {
			if (readSt != null) {
				readSt.close();
			}
		} catch (Exception e) {
		}
		try {
			if (readCn != null) {
				readCn.close();
			}
		} catch (Exception e) {
		}
		readRs = null;
		readSt = null;
		readCn = null;
	}

	/**
	 * write message to database
	 * 
	 * @param msgEngineType
	 *            Type of message to be logged
	 * @param msgEngine
	 *            Engine from which the message originated
	 * @param alarmEngine
	 *            Engine handling alarms to wich this log message belongs
	 * @param alarmID
	 *            The first alarm ID to which the message belongs
	 * @param msgSeverity
	 *            The severity of the message
	 * @param msgBehaviour
	 *            Reset Behaviour of the message
	 * @param msgText
	 *            The text of the message
	 * @param msgSubject
	 *            The subject of the message
	 */
	public void logMessage(String msgEngineType, String msgEngine, String alarmEngine, String alarmID,
			String msgSeverity, String msgBehaviour, String msgText, String msgSubject) {

		String msgServerID = DEFAULTSERVERID;
		String msgPending = (msgBehaviour.equals("0")) ? "0" : "1";
		String date = "1970-01-01 00:00:00";
		String alarmID2 = "0";

		logMessage(msgServerID, msgEngineType, msgEngine, alarmEngine, alarmID, alarmID2, msgSeverity, msgBehaviour,
				msgPending, msgText, msgSubject, date, "");
	}

	/**
	 * write message to database
	 * 
	 * @param msgServerID
	 *            ID of the server/node from which the message originated
	 * @param msgEngineType
	 *            Type of message to be logged
	 * @param msgEngine
	 *            Engine from which the message originated
	 * @param alarmEngine
	 *            Engine handling alarms to wich this log message belongs
	 * @param alarmID
	 *            The first alarm ID to which the message belongs
	 * @param msgSeverity
	 *            The severity of the message
	 * @param msgBehaviour
	 *            Reset Behaviour of the message
	 * @param msgPending
	 *            Pending status of the message
	 * @param msgText
	 *            The text of the message
	 * @param msgSubject
	 *            The subject of the message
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
	 * write message to database
	 * 
	 * @param msgServerID
	 *            ID of the server/node from which the message originated
	 * @param msgEngineType
	 *            Type of message to be logged
	 * @param msgEngine
	 *            Engine from which the message originated
	 * @param alarmEngine
	 *            Engine handling alarms to wich this log message belongs
	 * @param alarmID
	 *            The first alarm ID to which the message belongs
	 * @param alarmID2
	 *            The second alarm ID to which the message belongs
	 * @param msgSeverity
	 *            The severity of the message
	 * @param msgBehaviour
	 *            Reset Behaviour of the message
	 * @param msgPending
	 *            Pending status of the message
	 * @param msgText
	 *            The text of the message
	 * @param msgSubject
	 *            The subject of the message
	 * @param date
	 *            The date passed to the logging procedure
	 * @param detail
	 *            The detail of the message
	 */
	public void logMessage(String msgServerID, String msgEngineType, String msgEngine, String alarmEngine,
			String alarmID, String alarmID2, String msgSeverity, String msgBehaviour, String msgPending, String msgText,
			String msgSubject, String date, String detail) {

		RunLogMessage runLogMessage = new RunLogMessage(msgServerID, msgEngineType, msgEngine, alarmEngine, alarmID,
				alarmID2, msgSeverity, msgBehaviour, msgPending, msgText, msgSubject, date, detail);

		dbx.execute(runLogMessage);
	}

	/**
	 * Reset a message in the database
	 * 
	 * @param msgServerID
	 *            ID of the server/node from which the message originated
	 * @param msgID
	 *            The ID of the message which should be reset
	 */
	public void resetMessage(String msgServerID, String msgID) {

		RunResetMessage runResetMessage = new RunResetMessage(msgServerID, msgID);

		dbx.execute(runResetMessage);
	}

	/**
	 * Reset all pending messages matching the parameters
	 * 
	 * @param msgParameter
	 *            Parameters of the messages that should be resetted
	 */
	public void resetAllPendingMessages(MessageParameters msgParameter) {

		RunResetAllPendingMessages runResetMessage = new RunResetAllPendingMessages(msgParameter);

		dbx.execute(runResetMessage);
	}

	/**
	 * Reset all pending messages that belong to the given alarm engine and
	 * server-ID
	 * 
	 * @param serverID
	 *            The server-id
	 * @param alarmEngineID
	 *            The alarm engine-id
	 */
	public void resetPendingMessagesOfAllAlarmEngine(String serverID, String alarmEngineID) {
		RunResetPendingMessagesOfAllAlarmEngine res = new RunResetPendingMessagesOfAllAlarmEngine(serverID,
				alarmEngineID);
		dbx.execute(res);
	}

	/**
	 * Mark a message as acknowledged in the database
	 * 
	 * @param msgServerID
	 *            ID of the server/node from which the message originated
	 * @param msgID
	 *            The message ID which should be acknowledged
	 * @param userName
	 *            Name of the user that acknowledged the message
	 */
	public void ackMessage(String msgServerID, String msgID, String userName) {

		RunACKMessage runACKMessage = new RunACKMessage(msgServerID, msgID, userName);

		dbx.execute(runACKMessage);
	}

	/**
	 * Mark all matching messages as acknowledged in the database
	 * 
	 * @param msgParameter
	 *            The parameter for the Message to search for
	 * @param userName
	 *            Name of the user that acknowledged the message
	 */
	public void ackAllMessages(MessageParameters msgParameter, String userName) {

		RunACKAllMessages runAckAllMessages = new RunACKAllMessages(msgParameter, userName);

		dbx.execute(runAckAllMessages);
	}

	/**
	 * Delete a message from the database
	 * 
	 * @param msgServerID
	 *            ID of the server/node from which the message originated
	 * @param msgID
	 *            The ID of the message which should be deleted
	 */
	public void deleteMessage(String msgServerID, String msgID) {

		RunDeleteMessage runDeleteMessage = new RunDeleteMessage(msgServerID, msgID);

		dbx.execute(runDeleteMessage);
	}

	/**
	 * Delete oldest messages. Only the messages counted are deleted.
	 * 
	 * @param msgServerID
	 *            ID of the server/node from which the message originated
	 * @param maxMessageCount
	 *            The max count of messages kept in the database. The oldest
	 *            messages are deleted.
	 */
	public void deleteOldestMessages(String msgServerID, long maxMessageCount) {

		RunDeleteOldestMessage runDeleteOldestMessage = new RunDeleteOldestMessage(msgServerID, maxMessageCount);

		dbx.execute(runDeleteOldestMessage);
	}

	/**
	 * Delete old non pending messages.
	 * 
	 * @param days
	 *            All non pending messages that are older than this number of
	 *            days are deleted.
	 */
	public void deleteMessagesOlderThan(int days) {

		RunDeleteMessageOlderThan runDeleteMessageOlderThan = new RunDeleteMessageOlderThan(days);

		dbx.execute(runDeleteMessageOlderThan);
	}

	/**
	 * Delete all message that arenot pending and match the request params
	 * 
	 * @param msgParameter
	 *            Request params
	 */
	public void deleteAllNonPendingMessages(MessageParameters msgParameter) {

		RunDeleteAllNonPendingMessages runDeleteOldestMessage = new RunDeleteAllNonPendingMessages(msgParameter);

		dbx.execute(runDeleteOldestMessage);
	}

	/**
	 * Check if an SQL Filter has to be applied and does so.
	 * 
	 * @param where
	 *            Where argument to be extended
	 * @param fieldName
	 *            name of the field to be checked for when creating the WHERE
	 *            statement
	 * @param fieldValue
	 *            Value to be compared to when creating the where statement
	 * @param isString
	 *            Set to true if the value has to be quoted. Set to false if only
	 *            a number is used.
	 * @param comparator
	 *            Comparison method between field and value
	 * @return The WHERE argument, extended if field and value are set
	 */
	private String extendSqlWhere(String where, String fieldName, String fieldValue, boolean isString,
			String comparator) {

		if ((fieldName == null) || (fieldValue == null)) {
			// field or value is null
			return where;
		}

		if ((fieldName.length() == 0) || (fieldValue.length() == 0)) {
			// no value to compare
			return where;
		}

		if (where.length() > 0) {
			where += " AND";
		}

		where += " ( " + fieldName + " " + comparator + " ";

		if (isString) {
			where += "'" + fieldValue + "' )";
		} else {
			where += fieldValue + " )";
		}

		return where;
	}

	/**
	 * Check if an SQL Filter has to be applied and does so. The value is added
	 * to the given parameter list and bound to the statement later.
	 * 
	 * @param where
	 *            Where argument to be extended
	 * @param params
	 *            Parameter list receiving the value
	 * @param fieldName
	 *            name of the field to be checked for when creating the WHERE
	 *            statement
	 * @param fieldValue
	 *            Value to be compared to when creating the where statement
	 * @param isString
	 *            Set to true if the value is text. Set to false if only a number
	 *            is used.
	 * @param comparator
	 *            Comparison method between field and value
	 * @return The WHERE argument, extended if field and value are set
	 * @throws SQLException
	 *             Thrown if a number is expected and the value is none
	 */
	private String extendSqlWhere(String where, List<Object> params, String fieldName, String fieldValue,
			boolean isString, String comparator) throws SQLException {

		if ((fieldName == null) || (fieldValue == null)) {
			// field or value is null
			return where;
		}

		if ((fieldName.length() == 0) || (fieldValue.length() == 0)) {
			// no value to compare
			return where;
		}

		if (where.length() > 0) {
			where += " AND";
		}

		where += " ( " + fieldName + " " + comparator + " ? )";
		params.add(toSqlValue(fieldValue, isString));

		return where;
	}

	private static Object toSqlValue(String value, boolean isString) throws SQLException {
		if (isString) {
			return value;
		}
		if (value == null) {
			throw new SQLException("invalid number [null]");
		}
		try {
			return new BigDecimal(value.trim());
		} catch (NumberFormatException e) {
			throw new SQLException("invalid number [" + value + "]");
		}
	}

	private static void bindParameters(PreparedStatement ps, List<Object> params) throws SQLException {
		for (int i = 0; i < params.size(); i++) {
			Object param = params.get(i);
			if (param == null) {
				ps.setNull(i + 1, Types.VARCHAR);
			} else {
				ps.setObject(i + 1, param);
			}
		}
	}

	private void setText(PreparedStatement ps, int index, String value) throws SQLException {
		if (databaseType.equals("postgresql")) {
			ps.setObject(index, value, Types.OTHER);
		} else {
			ps.setString(index, value);
		}
	}

	private ResultSet executeReadQuery(String sql, List<Object> params) throws SQLException {
		PreparedStatement ps = readCn.prepareStatement(sql);
		try {
			bindParameters(ps, params);
			ResultSet rs = ps.executeQuery();
			ps.closeOnCompletion();
			if (readRs != null) {
				try {
					readRs.close();
				} catch (SQLException e) {
				}
			}
			readRs = rs;
			return rs;
		} catch (SQLException e) {
			ps.close();
			throw e;
		}
	}

	private void executeWrite(String sql, List<Object> params) throws SQLException {
		try (PreparedStatement ps = writeCn.prepareStatement(sql)) {
			bindParameters(ps, params);
			ps.execute();
		}
	}

	/**
	 * read message from database for JSON
	 * 
	 * @param msgPar
	 *            Parameters for the db request
	 * @param skipRows
	 *            How many rows should be skipped
	 * @param numRows
	 *            How many rows should be returned
	 * @return ResultSet or NULL if failed
	 */
	public ResultSet getMessage(MessageParameters msgPar, int skipRows, int numRows) {
		try {
			if (!isReadConnected()) {
				if (autoConnectedEnabled) {
					connectRead();
				}
				if (!isReadConnected()) {
					return null;
				}
			}
			String sqlWhere = "";
			List<Object> params = new ArrayList<Object>();

			if (msgPar != null) {

				// build conditions for request
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ID", msgPar.msgID, false, ">");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ServerID", msgPar.msgServerID, false, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.EngineType", msgPar.msgEngineType, true, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Engine", msgPar.msgEngine, true, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Pending", msgPar.msgPending, false, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Severity", msgPar.msgSeverity, false, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Text", msgPar.msgText, true, "LIKE");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Subject", msgPar.msgSubject, true, "LIKE");

				if (msgPar.noClearMsg) {
					sqlWhere = extendSqlWhere(sqlWhere, "messages.Behaviour", "0", false, ">");
				} else {
					sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Behaviour", msgPar.msgBehaviour, false,
							"=");
				}

			}

			String sql = "SELECT messages.RegTimeStart AS RegTimeStart,"
					+ "messages.RegTimeEnd AS RegTimeEnd,messages.Engine AS Engine,"
					+ "messages.EngineType AS EngineType,severity.Name AS Severity, "
					+ "messages.Text AS Text,messages.Subject AS Subject, messages.AckTime AS AckTime, "
					+ "messages.AckUser AS AckSource, messages.Pending AS Pending, messages.Behaviour AS PendingType, "
					+ "messages.ID AS ID, messages.Severity AS SeverityID, messages.AlarmID AS AlarmID, "
					+ "messages.AlarmEngine AS AlarmEngine " + " from ((messages left join behaviour "
					+ " on((messages.Behaviour = behaviour.ID))) left join severity "
					+ " on((messages.Severity = severity.ID)) ) " + "";

			// append own conditions for User
			if (sqlWhere.length() > 0) {
				sql += " WHERE " + sqlWhere;
			}

			if (databaseType.equals("mysql")) {
				sql = String.format("%s ORDER BY messages.ID DESC LIMIT %d, %d", sql, skipRows, numRows);
			} else if (databaseType.equals("postgresql")) {
				sql = String.format("%s ORDER BY messages.ID DESC LIMIT %d OFFSET %d", sql, numRows, skipRows);
			} else if (databaseType.equals("oraclesql")) {
				sql += " ORDER BY messages.ID DESC";
				String sqlSelectParams = "RegTimeStart, RegTimeEnd, Engine, EngineType, Severity, Text, Subject, AckTime, AckSource, Pending, PendingType, ID, SeverityID, AlarmID, AlarmEngine";
				sql = String.format(
						"SELECT %s FROM ( SELECT %s, ROWNUM r FROM ( %s ) WHERE ROWNUM <= %d ) WHERE r >= %d ORDER BY ID DESC",
						sqlSelectParams, sqlSelectParams, sql, (skipRows + numRows), (skipRows + 1));

			}

			logger.log(EmsLevel.DEBUG, "getMessage", "sql:" + sql);

			return executeReadQuery(sql, params);
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "getMessage", e.toString());
			closeAllRead();
		}
		return null;
	}

	/**
	 * read message count from database for JSON
	 * 
	 * @param msgPar
	 *            Parameters for the db request
	 * @return message count for these parameters
	 */
	public int getMessageCount(MessageParameters msgPar) {
		try {
			if (!isReadConnected()) {
				if (autoConnectedEnabled) {
					connectRead();
				}
				if (!isReadConnected()) {
					return 0;
				}
			}
			String sqlWhere = "";
			List<Object> params = new ArrayList<Object>();

			if (msgPar != null) {

				// build conditions for request
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ID", msgPar.msgID, false, ">");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ServerID", msgPar.msgServerID, false, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.EngineType", msgPar.msgEngineType, true, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Engine", msgPar.msgEngine, true, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Pending", msgPar.msgPending, false, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Severity", msgPar.msgSeverity, false, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Text", msgPar.msgText, true, "LIKE");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Subject", msgPar.msgSubject, true, "LIKE");

				if (msgPar.noClearMsg) {
					sqlWhere = extendSqlWhere(sqlWhere, "messages.Behaviour", "0", false, ">");
				} else {
					sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Behaviour", msgPar.msgBehaviour, false,
							"=");
				}

			}

			String sql = "SELECT count(messages.ID) as cnt " + " from ((messages left join behaviour "
					+ " on((messages.Behaviour = behaviour.ID))) left join severity "
					+ " on((messages.Severity = severity.ID)) ) " + "";

			// append own conditions for User
			if (sqlWhere.length() > 0) {
				sql += " WHERE " + sqlWhere;
			}
			logger.log(EmsLevel.DEBUG, "getMessageCount", "sql:" + sql);

			try (PreparedStatement ps = readCn.prepareStatement(sql)) {
				bindParameters(ps, params);
				ResultSet r = ps.executeQuery();

				r.next();
				return r.getInt(1);
			}

		} catch (SQLException e) {
			logger.log(Level.SEVERE, "getMessageCount", e.toString());
			closeAllRead();
		}
		return 0;
	}

	/**
	 * read severities from database
	 * 
	 * @return ResultSet or NULL if failed
	 */
	public ResultSet getSeverities() {
		try {
			if (!isReadConnected()) {
				if (autoConnectedEnabled) {
					connectRead();
				}
				if (!isReadConnected()) {
					return null;
				}
			}

			String sql = "SELECT " + "id" + ", " + "name" + ", " + "background_pending_color" + ", "
					+ "background_cleared_color" + ", " + "foreground_pending_color" + ", "
					+ "foreground_cleared_color" + " FROM severity" + getSemicolon();

			readSt.executeQuery(sql);
			return readSt.getResultSet();
		} catch (SQLException e) {
			logger.log(Level.SEVERE, "getMessage", e.toString());
			closeAllRead();
		}
		return null;
	}

	/**
	 * Run a SQL statement built from the given parts. "SELECT" and "PROCEDURE"
	 * run directly, other types are executed asynchronously.
	 * 
	 * @param type
	 *            SQL type "INSERT","UPDATE", "DELETE","SELECT" or "PROCEDURE"
	 * @param location
	 *            Table or procedure name
	 * @param values
	 *            Values, columns or procedure arguments
	 * @param where
	 *            WHERE condition
	 * @param additional
	 *            Additional SQL appended to the statement
	 * @return ResultSet or NULL if failed or executed asynchronously
	 */
	public ResultSet runSQL(String type, String location, String values, String where, String additional) {
		try {
			if (type.equals("SELECT") || type.equals("PROCEDURE")) {
				if (!isReadConnected()) {
					if (autoConnectedEnabled) {
						connectRead();
					}
					if (!isReadConnected()) {
						return null;
					}
				}

				String[] keyWords = { "SELECT", "INSERT", "UPDATE", "DELETE", "TABLE", "SESSION", "CREATE", "DROP",
						"GRANT", "REVOKE", "ALTER", "FUNCTION", "PROCEDURE" };

				for (String keyWord : keyWords) {
					if (location.toUpperCase().contains(keyWord) || values.toUpperCase().contains(keyWord)
							|| where.toUpperCase().contains(keyWord) || additional.toUpperCase().contains(keyWord)) {
						logger.log(EmsLevel.DEBUG, "RunSQLMessage.run", "Forbidden Word " + keyWord + " in Query");
						return null;
					}
				}

				String sql = "";
				if (type.equals("SELECT")) {
					sql = "SELECT " + values + " FROM " + location;
					if (!where.isEmpty()) {
						sql += " WHERE " + where;
					}

					if (!additional.isEmpty()) {
						sql += " " + additional;
					}

					if (databaseType.equals("mysql")) {
						sql += ";";
					} else if (databaseType.equals("postgresql")) {
						sql += ";";
					} else if (databaseType.equals("oraclesql")) {
						sql += "";
					}
				} else {
					if (databaseType.equals("mysql")) {
						sql = "SELECT " + location + "(" + values + ");";
					} else if (databaseType.equals("postgresql")) {
						sql = "SELECT " + location + "(" + values + ");";
					} else if (databaseType.equals("oraclesql")) {
						sql = "begin\n " + location + "(" + values + ");\n end;";
					}
				}
				logger.log(EmsLevel.DEBUG, "RunSQLMessage.run", "sql:" + sql);

				readSt.executeQuery(sql);
				return readSt.getResultSet();
			} else {
				RunSQLMessage runSQLMessage = new RunSQLMessage(type, location, values, where, additional);
				dbx.execute(runSQLMessage);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			logger.log(Level.SEVERE, "getMessage", e.toString());
			closeAllRead();
		}

		return null;
	}

	/**
	 * Run a query on the read connection
	 * 
	 * @param query
	 *            Query
	 * @return ResultSet or NULL if failed
	 */
	public ResultSet runQuery(String query) {
		try {
			if (!isReadConnected()) {
				if (autoConnectedEnabled) {
					connectRead();
				}
				if (!isReadConnected()) {
					return null;
				}
			}

			logger.log(EmsLevel.DEBUG, "RunSQLQuery.run", "sql:" + query);

			readSt.executeQuery(query);
			return readSt.getResultSet();
		} catch (SQLException e) {
			System.out.println(e.getLocalizedMessage());
			closeAllRead();
		}
		return null;
	}

	private String getSemicolon() {
		if (databaseType.equals("mysql")) {
			return ";";
		} else if (databaseType.equals("postgresql")) {
			return ";";
		} else if (databaseType.equals("oraclesql")) {
			return "";
		}
		return ";";
	}

	/**
	 * Logs a message through the database procedure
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
				if (!isWriteConnected()) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (!isWriteConnected()) {
						return;
					}
				}

				String sql = "";
				if (databaseType.equals("mysql")) {
					sql += "select coyonet.spLogMessage";
				} else if (databaseType.equals("postgresql")) {
					sql += "select spLogMessage";
				} else if (databaseType.equals("oraclesql")) {
					sql += "begin\n spLogMessage";
				}
				sql += "( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

				if (databaseType.equals("mysql")) {
					sql += ";";
				} else if (databaseType.equals("postgresql")) {
					sql += ";";
				} else if (databaseType.equals("oraclesql")) {
					sql += ";\n end;";
				}

				String[] values = { msgServerID, alarmID, alarmID2, msgSeverity, msgBehaviour, msgPending, msgText,
						msgSubject, msgEngine, msgEngineType, alarmEngine, date, detail };

				long tt = System.currentTimeMillis();
				try (PreparedStatement ps = writeCn.prepareStatement(sql)) {
					for (int i = 0; i < values.length; i++) {
						setText(ps, i + 1, values[i]);
					}
					ps.executeQuery();
				}
				long te = System.currentTimeMillis() - tt;
				logger.log(EmsLevel.DEBUG, "RunLogMessage.run", "sql:" + sql + " time(ms):" + te);

			} catch (SQLException e) {
				logger.log(Level.SEVERE, "RunLogMessage.run", e.toString());
				closeAllWrite();
			}
		}
	}

	/**
	 * Resets a single message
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
				if (!isWriteConnected()) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (!isWriteConnected()) {
						return;
					}
				}

				SimpleDateFormat sdfmt = new SimpleDateFormat();
				sdfmt.applyPattern(DATETIMEPATTERN);

				String msgRegTimeEnd = sdfmt.format(new Date());

				String sql = "UPDATE messages SET Pending = 0, ";

				if (databaseType.equals("mysql")) {
					sql += " RegTimeEnd = '" + msgRegTimeEnd + "'";
				} else if (databaseType.equals("postgresql")) {
					sql += " RegTimeEnd = '" + msgRegTimeEnd + "'";
				} else if (databaseType.equals("oraclesql")) {
					sql += " RegTimeEnd = to_date('" + msgRegTimeEnd + "','YYYY-MM-DD HH24:MI:SS')";
				}

				sql += " WHERE " + " ServerId= ?" + " AND ID = ?";

				List<Object> params = new ArrayList<Object>();
				params.add(toSqlValue(msgServerID, false));
				params.add(toSqlValue(msgID, false));

				if (databaseType.equals("mysql")) {
					sql += ";";
				} else if (databaseType.equals("postgresql")) {
					sql += ";";
				} else if (databaseType.equals("oraclesql")) {
					sql += "";
				}

				logger.log(EmsLevel.DEBUG, "RunResetMessage.run", "sql:" + sql);

				executeWrite(sql, params);
			} catch (SQLException e) {
				logger.log(Level.SEVERE, "RunResetMessage.run", e.toString());
				closeAllWrite();
			}
		}
	}

	/**
	 * Acknowledges a single message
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
				if (!isWriteConnected()) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (!isWriteConnected()) {
						return;
					}
				}

				SimpleDateFormat sdfmt = new SimpleDateFormat();
				sdfmt.applyPattern(DATETIMEPATTERN);

				String msgAckTime = sdfmt.format(new Date());

				String sql = "UPDATE messages ";

				if (databaseType.equals("mysql")) {
					sql += "Set AckTime = '" + msgAckTime + "', ";
				} else if (databaseType.equals("postgresql")) {
					sql += "Set AckTime = '" + msgAckTime + "', ";
				} else if (databaseType.equals("oraclesql")) {
					sql += "Set AckTime = to_date('" + msgAckTime + "','YYYY-MM-DD HH24:MI:SS'), ";
				}

				sql += " AckUser = ?" + "  WHERE " + " ServerId= ?" + " AND ID = ?";

				List<Object> params = new ArrayList<Object>();
				params.add(userName);
				params.add(toSqlValue(msgServerID, false));
				params.add(toSqlValue(msgID, false));

				if (databaseType.equals("mysql")) {
					sql += " AND AckTime = '1970-01-01 00:00:00';";
				} else if (databaseType.equals("postgresql")) {
					sql += " AND AckTime = '1970-01-01 00:00:00';";
				} else if (databaseType.equals("oraclesql")) {
					sql += " AND ( AckTime = to_date('1970-01-01 00:00:00','YYYY-MM-DD HH24:MI:SS') OR AckTime IS NULL )";
				}

				logger.log(EmsLevel.DEBUG, "RunACKMessage.run", "sql:" + sql);

				executeWrite(sql, params);
			} catch (SQLException e) {
				logger.log(Level.SEVERE, "RunACKMessage.run", e.toString());
				closeAllWrite();
			}
		}
	}

	/**
	 * Resets all pending messages of an alarm engine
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
				if (!isWriteConnected()) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (!isWriteConnected()) {
						return;
					}
				}

				SimpleDateFormat sdfmt = new SimpleDateFormat();
				sdfmt.applyPattern(DATETIMEPATTERN);

				String msgRegTimeEnd = sdfmt.format(new Date());

				String sqlWhere = "";

				List<Object> params = new ArrayList<Object>();

				sqlWhere = extendSqlWhere(sqlWhere, "messages.Pending", "0", false, ">");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ServerID", serverID, false, "=");

				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.AlarmEngine", alarmEngineID, true, "=");

				String sql = "UPDATE messages SET Pending = 0, ";

				if (databaseType.equals("mysql")) {
					sql += " RegTimeEnd = '" + msgRegTimeEnd + "'";
				} else if (databaseType.equals("postgresql")) {
					sql += " RegTimeEnd = '" + msgRegTimeEnd + "'";
				} else if (databaseType.equals("oraclesql")) {
					sql += " RegTimeEnd = to_date('" + msgRegTimeEnd + "','YYYY-MM-DD HH24:MI:SS')";
				}

				if (sqlWhere.length() > 0) {
					sql += " WHERE " + sqlWhere;
				}

				logger.log(EmsLevel.DEBUG, "RunResetPendingMessagesOfAllAlarmEngine.run", "sql:" + sql);

				executeWrite(sql, params);
			} catch (SQLException e) {
				logger.log(Level.SEVERE, "RunResetPendingMessagesOfAllAlarmEngine.run", e.toString());
				closeAllWrite();
			}
		}
	}

	/**
	 * Resets all pending messages matching the parameters
	 */
	class RunResetAllPendingMessages implements Runnable {
		private final MessageParameters msgParameter;

		RunResetAllPendingMessages(MessageParameters msgParameter) {

			this.msgParameter = msgParameter;
		}

		public void run() {
			try {
				if (!isWriteConnected()) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (!isWriteConnected()) {
						return;
					}
				}

				SimpleDateFormat sdfmt = new SimpleDateFormat();
				sdfmt.applyPattern(DATETIMEPATTERN);

				String msgRegTimeEnd = sdfmt.format(new Date());

				String sqlWhere = "";

				List<Object> params = new ArrayList<Object>();

				sqlWhere = extendSqlWhere(sqlWhere, "messages.Pending", "0", false, ">");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ServerID", msgParameter.msgServerID, false,
						"=");

				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Engine", msgParameter.msgEngine, true, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.EngineType", msgParameter.msgEngineType, true,
						"=");

				String sql = "UPDATE messages SET Pending = 0, ";

				if (databaseType.equals("mysql")) {
					sql += " RegTimeEnd = '" + msgRegTimeEnd + "'";
				} else if (databaseType.equals("postgresql")) {
					sql += " RegTimeEnd = '" + msgRegTimeEnd + "'";
				} else if (databaseType.equals("oraclesql")) {
					sql += " RegTimeEnd = to_date('" + msgRegTimeEnd + "','YYYY-MM-DD HH24:MI:SS')";
				}

				if (sqlWhere.length() > 0) {
					sql += " WHERE " + sqlWhere;
				}
				logger.log(EmsLevel.DEBUG, "RunResetAllPendingMessages.run", "sql:" + sql);

				executeWrite(sql, params);
			} catch (SQLException e) {
				logger.log(Level.SEVERE, "RunResetAllPendingMessages.run", e.toString());
				closeAllWrite();
			}
		}
	}

	/**
	 * Deletes a single message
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
				if (!isWriteConnected()) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (!isWriteConnected()) {
						return;
					}
				}

				String sql = "DELETE FROM messages " + " WHERE  ServerID = ?" + " AND ID = ?";

				List<Object> params = new ArrayList<Object>();
				params.add(toSqlValue(msgServerID, false));
				params.add(toSqlValue(msgID, false));

				if (databaseType.equals("mysql")) {
					sql += ";";
				} else if (databaseType.equals("postgresql")) {
					sql += ";";
				} else if (databaseType.equals("oraclesql")) {
					sql += "";
				}
				logger.log(EmsLevel.DEBUG, "RunDeleteMessage.run", "sql:" + sql);

				executeWrite(sql, params);
			} catch (SQLException e) {
				logger.log(Level.SEVERE, "RunDeleteMessage.run", e.toString());
				closeAllWrite();
			}
		}
	}

	/**
	 * Deletes the oldest messages beyond the allowed count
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
				if (!isWriteConnected()) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (!isWriteConnected()) {
						return;
					}
				}

				String sql = "SELECT ID FROM messages WHERE ServerID = ? ORDER BY ID DESC";

				if (databaseType.equals("mysql")) {
					sql = String.format("%s LIMIT %d, 1", sql, maxMessageCount);
				} else if (databaseType.equals("postgresql")) {
					sql = String.format("%s LIMIT 1 OFFSET %d", sql, maxMessageCount);
				} else if (databaseType.equals("oraclesql")) {
					sql = String.format("SELECT ID FROM ( %s ) WHERE ROWNUM = %d", sql, maxMessageCount);
				}

				List<Object> params = new ArrayList<Object>();
				params.add(toSqlValue(msgServerID, false));

				long msgID;
				try (PreparedStatement ps = writeCn.prepareStatement(sql)) {
					bindParameters(ps, params);
					ResultSet rs = ps.executeQuery();

					if (!rs.next()) {
						// we have less messages than we allow
						return;
					}

					msgID = rs.getLong(1);
				}

				sql = "DELETE FROM messages " + " WHERE  ServerID = ?" + " AND ID <= " + msgID;

				if (databaseType.equals("mysql")) {
					sql += ";";
				} else if (databaseType.equals("postgresql")) {
					sql += ";";
				} else if (databaseType.equals("oraclesql")) {
					sql += "";
				}

				logger.log(EmsLevel.DEBUG, "RunDeleteOldestMessage.run", "sql:" + sql);

				executeWrite(sql, params);
			} catch (SQLException e) {
				logger.log(Level.SEVERE, "RunDeleteOldestMessage.run", e.toString());
				closeAllWrite();
			}
		}
	}

	/**
	 * Deletes non pending messages older than a number of days
	 */
	class RunDeleteMessageOlderThan implements Runnable {
		private final int days;

		RunDeleteMessageOlderThan(int day) {

			days = day;
		}

		public void run() {
			try {
				if (!isWriteConnected()) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (!isWriteConnected()) {
						return;
					}
				}

				String sql = "DELETE FROM messages";

				String sqlWhere = "";

				sqlWhere = extendSqlWhere(sqlWhere, "messages.Pending", "0", false, "=");

				if (databaseType.equals("mysql")) {
					sql += " WHERE " + sqlWhere + " AND (RegTimeStart < DATE_ADD(NOW(), INTERVAL " + -Math.abs(days)
							+ " DAY));";
				} else if (databaseType.equals("postgresql")) {
					sql += " WHERE " + sqlWhere + " AND regtimestart < (current_date - interval '" + Math.abs(days)
							+ " days');";
				} else if (databaseType.equals("oraclesql")) {
					sql += " WHERE " + sqlWhere + " AND regtimestart < SYSDATE - " + Math.abs(days);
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
	 * Acknowledges all unacknowledged messages matching the parameters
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
				if (!isWriteConnected()) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (!isWriteConnected()) {
						return;
					}
				}

				SimpleDateFormat sdfmt = new SimpleDateFormat();
				sdfmt.applyPattern(DATETIMEPATTERN);

				String msgAckTime = sdfmt.format(new Date());

				String sqlWhere = "";

				if (databaseType.equals("mysql")) {
					sqlWhere = extendSqlWhere(sqlWhere, "messages.AckTime", "1970-01-01 00:00:00", true, "=");
				} else if (databaseType.equals("postgresql")) {
					sqlWhere = extendSqlWhere(sqlWhere, "messages.AckTime", "1970-01-01 00:00:00", true, "=");
				} else if (databaseType.equals("oraclesql")) {
					sqlWhere = " ( messages.AckTime = to_date('1970-01-01 00:00:00','YYYY-MM-DD HH24:MI:SS') OR messages.AckTime IS NULL ) ";
				}

				List<Object> params = new ArrayList<Object>();
				params.add(userName);

				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Behaviour", msgParameter.msgBehaviour, false,
						"=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ServerID", msgParameter.msgServerID, false,
						"=");

				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Engine", msgParameter.msgEngine, true, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.EngineType", msgParameter.msgEngineType, true,
						"=");

				String sql = "UPDATE messages ";

				if (databaseType.equals("mysql")) {
					sql += "Set AckTime = '" + msgAckTime + "', ";
				} else if (databaseType.equals("postgresql")) {
					sql += "Set AckTime = '" + msgAckTime + "', ";
				} else if (databaseType.equals("oraclesql")) {
					sql += "Set AckTime = to_date('" + msgAckTime + "','YYYY-MM-DD HH24:MI:SS'), ";
				}

				sql += " AckUser = ?";

				if (sqlWhere.length() > 0) {
					sql += " WHERE " + sqlWhere;
				}

				logger.log(EmsLevel.DEBUG, "RunACKAllMessages.run", "sql:" + sql);

				executeWrite(sql, params);
			} catch (SQLException e) {
				logger.log(Level.SEVERE, "RunACKAllMessages.run", e.toString());
				closeAllWrite();
			}
		}
	}

	/**
	 * Deletes all non pending messages matching the parameters
	 */
	class RunDeleteAllNonPendingMessages implements Runnable {
		private final MessageParameters msgParameter;

		RunDeleteAllNonPendingMessages(MessageParameters msgParameter) {

			this.msgParameter = msgParameter;
		}

		public void run() {
			try {
				if (!isWriteConnected()) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (!isWriteConnected()) {
						return;
					}
				}

				String sqlWhere = "";

				List<Object> params = new ArrayList<Object>();

				sqlWhere = extendSqlWhere(sqlWhere, "messages.Pending", "0", false, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.ServerID", msgParameter.msgServerID, false,
						"=");

				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.Engine", msgParameter.msgEngine, true, "=");
				sqlWhere = extendSqlWhere(sqlWhere, params, "messages.EngineType", msgParameter.msgEngineType, true,
						"=");

				String sql = "DELETE FROM messages";

				if (sqlWhere.length() > 0) {
					sql += " WHERE " + sqlWhere;
				}

				logger.log(EmsLevel.DEBUG, "RunDeleteAllNonPendingMessages.run", "sql:" + sql);

				executeWrite(sql, params);
			} catch (SQLException e) {
				logger.log(Level.SEVERE, "RunDeleteAllNonPendingMessages.run", e.toString());
				closeAllWrite();
			}
		}
	}

	/**
	 * Runs an INSERT, UPDATE or DELETE statement built from the given parts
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
				if (!isWriteConnected()) {
					if (autoConnectedEnabled) {
						connectWrite();
					}
					if (!isWriteConnected()) {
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
				if (type.equals("INSERT")) {
					sql = "INSERT INTO " + location + " VALUES (" + values + ")";
				} else if (type.equals("UPDATE")) {
					sql = "UPDATE " + location + " SET " + values;
				} else if (type.equals("DELETE")) {
					sql = "DELETE FROM " + location;
				} else {
					return;
				}

				if (!where.isEmpty()) {
					sql += " WHERE " + where;
				}

				if (!additional.isEmpty()) {
					sql += " " + additional;
				}

				if (databaseType.equals("mysql")) {
					sql += ";";
				} else if (databaseType.equals("postgresql")) {
					sql += ";";
				} else if (databaseType.equals("oraclesql")) {
					sql += "";
				}

				logger.log(EmsLevel.DEBUG, "RunSQLMessage.run", "sql:" + sql);

				writeSt.execute(sql);
			} catch (SQLException e) {
				e.printStackTrace();
				logger.log(Level.SEVERE, "RunSQLMessage.run", e.toString());
				closeAllWrite();
			}
		}
	}

}
