/*
 * Opens a JDBC connection from a Properties object, resolving user, password, driver class and URL
 * each from a short key, then a "database."-prefixed key, then a built-in default. It first tries
 * the driver through DriverManager; on any failure it loads the driver class from a jar URL given
 * in the properties and connects through that driver directly.
 */
package de.torlavia.coyonet;

import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Simple database class to get connections
 *
 */
public class Database {
	
	public static final String DEFAULT_USERNAME="coyonet";
	public static final String DEFAULT_PASSWORD="<db-password>";
	public static final String DEFAULT_DRIVER_CLASS="com.mysql.jdbc.Driver";
	public static final String DEFAULT_DB_URL="jdbc:mysql://127.0.0.1:3306/coyonet";	
	public static final String DEFAULT_DRIVER_URL = "file:plugins/mysql-connector-java-5.0.8-bin.jar";
	
 	@SuppressWarnings("deprecation")
	public static Connection getConnection(Properties jdbcProp) throws Exception {
        // The resolved user and password are written back into jdbcProp because that same object
        // is handed to the driver as connection properties, so the caller's Properties is changed.
        String username=jdbcProp.getProperty("user");
        if(username==null || username.isEmpty()) {
            username=jdbcProp.getProperty("database.user");
            if(username==null || username.isEmpty())
            	username=DEFAULT_USERNAME;
            jdbcProp.put("user", username);		            
        }
        String password=jdbcProp.getProperty("password");
        if(password==null || password.isEmpty()) {
            password=jdbcProp.getProperty("database.password");
            if(password==null || password.isEmpty())
            	password=DEFAULT_PASSWORD;
            jdbcProp.put("password", password);		            
        }
		// Driver class and URL are only kept in locals and are not written back.
		String driverClass = jdbcProp.getProperty("driver.class");
		if(driverClass==null || driverClass.isEmpty()) {
    		driverClass = jdbcProp.getProperty("database.driver.class");
			if(driverClass==null || driverClass.isEmpty())
				driverClass = DEFAULT_DRIVER_CLASS;
		}
  		String databaseURL = jdbcProp.getProperty("url");
		if(databaseURL==null || databaseURL.isEmpty()) {
    		databaseURL = jdbcProp.getProperty("database.url");
			if(databaseURL==null || databaseURL.isEmpty())
				databaseURL = DEFAULT_DB_URL;
		}
    	try {
			Class.forName(driverClass);
			return DriverManager.getConnection(databaseURL, jdbcProp);
		} catch (Exception e) {
			// using plugin
			String driverURL = jdbcProp.getProperty("driver.url");
			// The jar location follows the same short-key-then-prefixed-key order but has no
			// default, so without one the method returns null instead of a connection, unless the
			// failure was an SQLException.
			if(driverURL==null || driverURL.isEmpty())
				driverURL=jdbcProp.getProperty("database.driver.url");
			if(driverURL==null || driverURL.isEmpty()) {
				// a driver that was found but could not connect throws its error
				if(e instanceof SQLException)
					throw e;
				return null;
			}
			URL url = new URL(driverURL);
			// A new class loader over that single URL lets the driver be created without
			// registering it with DriverManager, so connect is called on the Driver instance
			// itself.
			URLClassLoader cl = new URLClassLoader(new URL[] {url});
			Class<?> c=null;
			c=cl.loadClass(driverClass);
			Driver driver = (Driver)c.newInstance();
			return driver.connect(databaseURL, jdbcProp);
		}
	}
}
