package de.torlavia.coyonet;

import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Database server connection.
 */
public class Database {
	
	/**
     * Default database user name.
     */
    public static final String DEFAULT_USERNAME = "coyonet";

	/**
     * Default database password.
     */
    public static final String DEFAULT_PASSWORD = "PASSWORD_PLACEHOLDER";

	/**
     * Default JDBC driver class.
     */
    public static final String DEFAULT_DRIVER_CLASS = "org.postgresql.Driver";

	/**
     * Default database URL.
     */
    public static final String DEFAULT_DB_URL = "jdbc:postgresql://127.0.0.1:5432/coyonet";

	/**
     * Default JDBC driver jar URL.
     */
    public static final String DEFAULT_DRIVER_URL = "file:plugins/postgresql-9.0-801.jdbc4.jar";
    
	/**
	 * Create new database connection.
	 * @param jdbcProp JDBC properties.
	 * @return connection.
	 * @throws Exception connection failed.
	 */
	public static Connection getConnection(Properties jdbcProp) throws Exception {
		// Each setting is looked up by its short key, then by its "database." key, then falls back
		// to the default.
		String username;
		username = jdbcProp.getProperty("user");
		if (username == null || username.isEmpty()){
			username = jdbcProp.getProperty("database.user");
			if (username == null || username.isEmpty()){
				username = DEFAULT_USERNAME;	// use default value if not set
			}
			// user and password are written back because the driver reads them from these
			// properties. This changes the caller's Properties object.
			jdbcProp.put("user", username);
		}
		String password;
		password = jdbcProp.getProperty("password");
		if (password == null || password.isEmpty()){
			password = jdbcProp.getProperty("database.password");
			if (password == null || password.isEmpty()){
				password = DEFAULT_PASSWORD;	// use default value if not set
			}
			jdbcProp.put("password", password);
		}

		String driverClass;
		driverClass = jdbcProp.getProperty("driver.class");
		// The driver class and URL are not written back.
		if (driverClass == null || driverClass.isEmpty()){
			driverClass = jdbcProp.getProperty("database.driver.class");
			if (driverClass == null || driverClass.isEmpty()){
				driverClass = DEFAULT_DRIVER_CLASS;	// use default value if not set
			}
		}
		String databaseURL;
		databaseURL = jdbcProp.getProperty("url");
		if (databaseURL == null || databaseURL.isEmpty()){
			databaseURL = jdbcProp.getProperty("database.url");
			if (databaseURL == null || databaseURL.isEmpty()){
				databaseURL = DEFAULT_DB_URL;	// use default value if not set
			}
		}

		
		try {
			// The classpath driver is tried first. Any failure here, including a refused
			// connection, leads to the jar fallback.
			Class.forName(driverClass);
			return DriverManager.getConnection(databaseURL, jdbcProp);
			
		} catch (Exception e) {	
			
			// load class from url
			String driverURL;
			driverURL = jdbcProp.getProperty("driver.url");
			if (driverURL == null || driverURL.isEmpty()){
				driverURL = jdbcProp.getProperty("database.driver.url");
			}
			// With no jar URL configured, a driver that was found but could not connect throws
			// its error; otherwise the method returns null, so callers must handle null.
			if (driverURL == null || driverURL.isEmpty()){
				if (e instanceof SQLException) {
					throw e;
				}
				// no class driver for database found
				return null;
			}
			final URL url = new URL(driverURL);
			// The driver is used directly because DriverManager ignores drivers its caller's class
			// loader cannot see.
			URLClassLoader cl = new URLClassLoader(new URL[]{url});
			Class<?> c = null;
			c = cl.loadClass(driverClass);	// usually "org.postgresql.Driver"
			final Driver driver = (Driver)c.newInstance();
			// connect returns null if the driver does not accept this URL.
			return driver.connect(databaseURL, jdbcProp);
		}
	}

}
