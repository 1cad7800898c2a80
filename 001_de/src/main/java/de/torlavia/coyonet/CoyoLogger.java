/*
 * Wraps one static java.util.logging Logger named "de.torlavia.coyonet", which all instances
 * share. An init method adds a rotating log file handler with EmsFormatter and sets that shared
 * logger's level. Each instance only stores a class name, which it passes as the source class on
 * every log call. Each init call adds another handler without removing earlier ones, so calling it
 * more than once writes each record to every file added so far.
 */
package de.torlavia.coyonet;

import de.torlavia.utils.ConfigFile;
import de.torlavia.utils.ConfigXML;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class CoyoLogger {
	
	/**
	 * Log levels mapped to java.util.logging.Level.
	 */
	public enum EmsLevel {
		TRACE,
		DEBUG,
		INFO,
		WARNING,
		SEVERE
	}
	
	private static final String coyonetLoggingName = "de.torlavia.coyonet";
	private static final Logger logger = Logger.getLogger(coyonetLoggingName);
	private String logClassName = "";
	
	/**
	 * For example, "Foo" gives "de.torlavia.coyonet.Foo". By default its records also reach the
	 * handlers of this parent logger.
	 */
	public static Logger getSubLogger(String className) {
		String name = coyonetLoggingName + "." + className;
		return Logger.getLogger(name);
	}
	
	public static Logger getLogger() {
		return Logger.getLogger(coyonetLoggingName);
	}

	
	public CoyoLogger() {
		
	}
	
	/**
	 * No init call here, so records go only to handlers that the shared logger already has.
	 */
	public CoyoLogger(String className) {
		logClassName = className;
	}
	
	public CoyoLogger(String logPath, String logFilename) {
		// TRACE converts to Level.FINE, so this records FINE and above.
		init(logPath, logFilename, LevelConverter.EmsLevel2Level(EmsLevel.TRACE));
	}
	
	public CoyoLogger(String logPath, String logFilename, String loglevel) {
		init(logPath, logFilename, LevelConverter.string2Level(loglevel));
	}
	
	

	
	public CoyoLogger (ConfigFile config, String className) {
		init(config, className);
	}

    /**
     * Init the logger using the given configuration.
     */
	public void init(ConfigFile config, String className) {
		// A null config falls back to folder "log", file name className and TRACE. It then logs
		// SEVERE through the handler that was just added.
		if (config != null) {
			String loglevel		= config.getProperty("log.file.minlevel"	, "TRACE");
			String logfilepath	= config.getProperty("log.file.path"		, "log");
			String logfilename	= config.getProperty("log.file.name"		, className);

			init(logfilepath, logfilename, LevelConverter.string2Level(loglevel));

		} else {
			init("log", className, LevelConverter.string2Level("TRACE"));
			log(EmsLevel.SEVERE, "Could not read property file");
		}
	}
	
	/**
	 * Same keys and defaults as init(ConfigFile, String), but read from the static ConfigXML.
	 */
	public void initXML(String className) {
		String loglevel		= ConfigXML.getProperty("log.file.minlevel"	, "TRACE");
		String logfilepath	= ConfigXML.getProperty("log.file.path"		, "log");
		String logfilename	= ConfigXML.getProperty("log.file.name"		, className);
		
		init(logfilepath, logfilename, LevelConverter.string2Level(loglevel));
	}

	public void init(String logPath, String className, Level level) {
		try {
			// Set before anything can fail, so later records keep the class name even when no
			// handler gets created.
			logClassName = className;
			File path = new File(logPath);	// create log folder if missing
			if (!path.exists()) {
				path.mkdirs();
			}
			String filename = path.getAbsolutePath() + "/" + className + "_%g.log";
			// "%g" becomes the generation number 0 to 19. When the current file exceeds
			// 10*1024*1024 = 10485760 bytes, files rotate. With append false, each open starts a
			// new file instead of appending.
			FileHandler fh = new FileHandler(filename, (10*1024*1024), 20, false);	// 20 logs with max 10MB
			EmsFormatter formatter = new EmsFormatter();
			fh.setFormatter(formatter);
			logger.addHandler(fh);
			// The level is set on the shared logger, so it changes filtering for every instance.
			logger.setLevel(level);

		} catch (IOException e) {
			// A failure is only printed to standard output. The logger keeps its previous handlers
			// and level.
			System.out.printf("Could not create file handler: IOException");
		} catch (SecurityException e) {
			System.out.printf("Could not create file handler: SecurityException");
		} catch (Exception e) {
			System.out.printf("Could not create file handler: Exception " + e.getMessage());
		}
		
	}

	public void log(Level logLevel,  String logtext) {
		// An empty method name makes EmsFormatter print "ClassName.".
		logger.logp(logLevel, logClassName, "", logtext);
	}
	

	public void log(Level logLevel, String methodName, String logtext) {
		logger.logp(logLevel, logClassName, methodName, logtext);
	}
	

	
	
	public void log(EmsLevel logLevel,  String logtext) {
		logger.logp(LevelConverter.EmsLevel2Level(logLevel), logClassName, "", logtext);
	}
	
	public void log(EmsLevel logLevel, String methodName, String logtext) {
		logger.logp(LevelConverter.EmsLevel2Level(logLevel), logClassName, methodName, logtext);
	}
	


	public void trace(String logtext) {
		log(EmsLevel.TRACE, logtext);
	}
	
	public void debug(String logtext) {
		log(EmsLevel.DEBUG, logtext);
	}
	
	public void info(String logtext) {
		log(EmsLevel.INFO, logtext);
	}
	
	public void warning(String logtext) {
		log(EmsLevel.WARNING, logtext);
	}
	
	public void severe(String logtext) {
		log(EmsLevel.SEVERE, logtext);
	}

	/**
	 * The mapping does not round-trip below INFO. DEBUG maps to CONFIG, and TRACE maps to FINE. On
	 * the way back, FINE, FINER, FINEST, ALL and OFF all become TRACE.
	 */
	public static class LevelConverter {
		public static EmsLevel Level2EmsLevel(Level level) {
			if (level == Level.SEVERE)	return EmsLevel.SEVERE;	
			if (level == Level.WARNING)	return EmsLevel.WARNING;
			if (level == Level.INFO)	return EmsLevel.INFO;
			if (level == Level.CONFIG)	return EmsLevel.DEBUG;
			return EmsLevel.TRACE;
		}
		
		public static Level EmsLevel2Level(EmsLevel level) {
			if (level == EmsLevel.SEVERE)	return Level.SEVERE;	
			if (level == EmsLevel.WARNING)	return Level.WARNING;
			if (level == EmsLevel.INFO)		return Level.INFO;
			if (level == EmsLevel.DEBUG)	return Level.CONFIG;
			return Level.FINE;
		}
		public static String toString(EmsLevel level) {
			if (level == EmsLevel.SEVERE)	return "SEVERE"  ;
			if (level == EmsLevel.WARNING)	return "WARNING" ;
			if (level == EmsLevel.INFO)		return "INFO"    ;
			if (level == EmsLevel.DEBUG)	return "DEBUG"   ;
			return "TRACE"   ;
		}
		/**
		 * Matching is exact and case-sensitive. For example, "debug" falls through to TRACE, and a
		 * null value throws NullPointerException.
		 */
		public static EmsLevel string2EmsLevel(String value) {
			if (value.equals("SEVERE" ) )	return EmsLevel.SEVERE; 
			if (value.equals("WARNING") )	return EmsLevel.WARNING;
			if (value.equals("INFO"   ) )	return EmsLevel.INFO;
			if (value.equals("DEBUG"  ) )	return EmsLevel.DEBUG;
			return EmsLevel.TRACE;
		}
		
		public static Level string2Level(String value) {
			if (value.equals("SEVERE" ) )	return EmsLevel2Level(EmsLevel.SEVERE); 
			if (value.equals("WARNING") )	return EmsLevel2Level(EmsLevel.WARNING);
			if (value.equals("INFO"   ) )	return EmsLevel2Level(EmsLevel.INFO);
			if (value.equals("DEBUG"  ) )	return EmsLevel2Level(EmsLevel.DEBUG);
			return EmsLevel2Level(EmsLevel.TRACE);
		}
		
		public static String toString(Level level) {
			EmsLevel emslevel = Level2EmsLevel(level);
			return toString(emslevel);
		}
	}
	
	/**
	 * Builds one line per record: the timestamp, the level padded to 10, and class.method padded
	 * to 40, separated by " | ", followed by the message.
	 */
	class EmsFormatter extends Formatter {
		
		public EmsFormatter() {
		}
		
	    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd | HH:mm:ss.SSS");
	    final String lineSep = System.getProperty("line.separator");

	    @Override
	    public String format(LogRecord record) {
	        StringBuffer buf = new StringBuffer(300);
	        buf.append(dateFormat.format(new Date(record.getMillis())));
	        buf.append(" | ");
	        buf.append(String.format("%-10s" , LevelConverter.toString( record.getLevel()) ));
	        buf.append(" | ");
	        String classAndMethod = record.getSourceClassName() + "." + record.getSourceMethodName();
	        // Long names are cut so that the column stays at 40 characters. A 45-character name
	        // becomes its first 36 characters plus "..." (39 characters) and then one space of
	        // padding.
	        if (classAndMethod.length() >= 40) {
	        	classAndMethod = classAndMethod.substring(0, 36) + "...";
	        }
	        buf.append(String.format("%-40s", classAndMethod));
	        buf.append(" | ");
	        buf.append(formatMessage(record));
	        buf.append(lineSep);
	        // A stack trace, if present, follows on the lines after the message.
	        Throwable throwable = record.getThrown();
	        if (throwable != null) {
	            StringWriter sink = new StringWriter();
	            throwable.printStackTrace(new PrintWriter(sink, true));
	            buf.append(sink.toString());
	        }
	        return buf.toString();
	    }
	}
	
}
