/*
 * Sends coded, localized log messages through java.util.logging to standard output, and prints SQL
 * traces straight to standard output. When the class loads, it attaches one stdout handler using
 * LogFormatter to the root logger and reads the debug and SQL-trace system properties into shared
 * static fields. Each level method looks up the message template by its code, adds the code, the
 * calling thread's partition id and the short class and method name, logs the text on the config
 * logger and flushes. The warning, error and fatal methods also pass the finished text to
 * AgentServerImpl.
 */
package com.ibm.agent.config;

import com.ibm.agent.RecordCompositeKey;
import com.ibm.agent.objectcache.og.ExecutionThread;
import com.ibm.agent.objectgrid.impl.AgentServerImpl;

import java.util.HashSet;
import java.util.IllegalFormatException;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

public final class Log {
	public static final String SYSTEM_PROP_DEBUG_ENABLED="ceta.debug.enabled";
	public static final String SYSTEM_PROP_DEBUG_TARGET="ceta.debug.target";
	public static final String SYSTEM_PROP_DEBUG_TRACESQL="ceta.debug.tracesql";
	/**
	 * Set once when the class loads from ceta.debug.tracesql, where a case-insensitive "true"
	 * turns it on; every traceSQL overload checks it.
	 */
	public static boolean traceSQL;
	/**
	 * Simple class names that may emit debug messages; it stays null when ceta.debug.target is
	 * unset, and then debug lets every class through.
	 */
	public static HashSet<String> debugTarget;
	private static final Logger rootLogger = Logger.getLogger("");

	private static final Logger logger = Logger.getLogger("com.ibm.agent.config");

	//Static Initialization for locale support
	private static final ResourceBundle messageBundle = ResourceBundle.getBundle ("com.ibm.agent.config.messages");

	static {
		// The handler accepts every level, so the loggers' levels decide what reaches stdout;
		// StreamHandler buffers its output, which is why the log methods call flush.
		StreamHandler stdoutHandler = new StreamHandler(System.out, new LogFormatter());
		stdoutHandler.setLevel(Level.ALL);
		rootLogger.addHandler(stdoutHandler);

		String value=System.getProperty(SYSTEM_PROP_DEBUG_TRACESQL, "false");
		if (value.equalsIgnoreCase("true")) {
			traceSQL=true;
			System.out.println("CETA[-] INFO[Log]: "+SYSTEM_PROP_DEBUG_TRACESQL+"=true");
		} else {
			traceSQL=false;
		}
		value=System.getProperty(SYSTEM_PROP_DEBUG_TARGET);
		if (value!=null) {
			debugTarget=new HashSet<String>();
			// Splits the property on colons and trims each piece after the first; for example
			// "Foo: Bar" gives i=3, adds "Foo", leaves "Bar", then adds "Bar" once no colon
			// remains.
			while(true) {
				int i=value.indexOf(":");
				if (i<0) {
					debugTarget.add(value);
					break;
				}
				String name=value.substring(0,i).trim();
				value=value.substring(i+1).trim();
				debugTarget.add(name);
			}
		} else {
			debugTarget=null;
		}
	}

	/**
	 * Changes only the com.ibm.agent.config logger that every method here logs through; FINE lets
	 * debug through and FINER lets entering and exiting through.
	 */
	public static void setLevel(Level level) {
		logger.setLevel(level);
	}


	/**
	 * Logs the message template, localized for the default locale,
	 * identified by msg_code and formatted with msg_parts.
	 *
	 * msg_code is like CET00015I
	 */
	public static final void info(String msg_code, String sourceClassName, String sourceMethodName, Object... msg_parts) {
		info(getPartitionID(), msg_code, sourceClassName, sourceMethodName, msg_parts);
	}

	/**
	 * sourceClassName must not be null, because it is shortened before the try block;
	 * "com.ibm.agent.Foo" becomes "Foo", and a name with no dot stays whole because lastIndexOf
	 * returns -1. A missing code or a format mismatch is printed to standard error and the message
	 * is dropped; the exception is never thrown to the caller.
	 */
	public static final void info(int pid, String msg_code, String sourceClassName, String sourceMethodName, Object... msg_parts) {
		sourceClassName=sourceClassName.substring(sourceClassName.lastIndexOf('.') + 1);
		try {
			String p;
			// A negative pid, which getPartitionID returns for any thread that is not an
			// ExecutionThread, is shown as "-".
			if (pid<0) {
				p="-";
			} else {
				p=Integer.toString(pid);
			}
			String msg_frame = messageBundle.getString (msg_code) ;
			// With code CET00001I, pid 3, class Foo and method bar, the text starts "CET00001I [3]
			// INFO: Foo#bar: ".
			String msg = msg_code+" ["+p+"] INFO: "+sourceClassName+"#"+sourceMethodName+": " + String.format (msg_frame, msg_parts);

			logger.info(msg);
			flush();
		} catch (MissingResourceException e ) {
			e.printStackTrace();
		} catch (IllegalFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static final void warning(String msg_code, String sourceClassName, String sourceMethodName, Object... msg_parts) {
		warning(getPartitionID(), msg_code, sourceClassName, sourceMethodName, msg_parts);
	}

	public static final void warning(int pid, String msg_code, String sourceClassName, String sourceMethodName, Object... msg_parts) {
		sourceClassName=sourceClassName.substring(sourceClassName.lastIndexOf('.') + 1);
		try {
			String p;
			if (pid<0) {
				p="-";
			} else {
				p=Integer.toString(pid);
			}
			String msg_frame = messageBundle.getString (msg_code);
			String msg = msg_code+" ["+p+"] WARNING: "+sourceClassName+"#"+sourceMethodName+": " + String.format (msg_frame, msg_parts);

			logger.warning(msg);
			flush();
			// The forward runs after the local log and flush, so the message is already on stdout
			// even if this call throws; that exception is then only printed.
			AgentServerImpl.warning(sourceClassName+"#"+sourceMethodName, msg, pid);
		} catch (MissingResourceException e ) {
			e.printStackTrace();
		} catch (IllegalFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void error(String msg_code, String sourceClassName, String sourceMethodName, Object... msg_parts) {
		error(getPartitionID(), msg_code, sourceClassName, sourceMethodName, msg_parts);
	}

	public static final void error(int pid, String msg_code, String sourceClassName, String sourceMethodName, Object... msg_parts) {
		sourceClassName=sourceClassName.substring(sourceClassName.lastIndexOf('.') + 1);
		try {
			String p;
			if (pid<0) {
				p="-";
			} else {
				p=Integer.toString(pid);
			}
			String msg_frame = messageBundle.getString (msg_code);
			String msg = msg_code+" ["+p+"] ERROR: "+sourceClassName+"#"+sourceMethodName+": " + String.format (msg_frame, msg_parts)+"!!!!!!!!!!";
			logger.severe(msg);
			flush();
			AgentServerImpl.error(sourceClassName+"#"+sourceMethodName, msg, pid);
		} catch (MissingResourceException e ) {
			e.printStackTrace();
		} catch (IllegalFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void fatal(String msg_code, String sourceClassName, String sourceMethodName, Object... msg_parts) {
		fatal(getPartitionID(), msg_code, sourceClassName, sourceMethodName, msg_parts);
	}

	public static final void fatal(int pid, String msg_code, String sourceClassName, String sourceMethodName, Object... msg_parts) {
		sourceClassName=sourceClassName.substring(sourceClassName.lastIndexOf('.') + 1);
		try {
			String p;
			if (pid<0) {
				p="-";
			} else {
				p=Integer.toString(pid);
			}
			String msg_frame = messageBundle.getString (msg_code) ;
			String msg = msg_code+" ["+p+"] FATAL: "+sourceClassName+"#"+sourceMethodName+": " + String.format (msg_frame, msg_parts);

			logger.severe(msg);		//No fatal level in JAVA
			flush();
			AgentServerImpl.fatal(sourceClassName+"#"+sourceMethodName, msg, pid);

		} catch (MissingResourceException e ) {
			e.printStackTrace();
		} catch (IllegalFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void debug(String msg_code, String sourceClassName, String sourceMethodName, Object... msg_parts) {
		debug(getPartitionID(), msg_code, sourceClassName, sourceMethodName, msg_parts);
	}

	public static final void debug(int pid, String msg_code, String sourceClassName, String sourceMethodName, Object... msg_parts) {
		sourceClassName=sourceClassName.substring(sourceClassName.lastIndexOf('.') + 1);
		// The target filter works on the shortened class name before the message is built, so
		// calls that are filtered out skip the bundle lookup.
		if (debugTarget!=null) {
			if (!debugTarget.contains(sourceClassName)) {
				return;
			}
		}
		try {
			String p;
			if (pid<0) {
				p="-";
			} else {
				p=Integer.toString(pid);
			}
			String msg_frame = messageBundle.getString (msg_code) ;
			String msg = msg_code+" ["+p+"] DEBUG: "+sourceClassName+"#"+sourceMethodName+": " + String.format (msg_frame, msg_parts);

			// Dropped unless the logger level is FINE or lower, whether or not the class passed
			// the debug target filter.
			logger.fine(msg);		//No debug level in JAVA
			flush();
		} catch (MissingResourceException e ) {
			e.printStackTrace();
		} catch (IllegalFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the fixed code CET99999X and "-" for the partition, with no bundle lookup, and logs at
	 * FINER.
	 */
	public static final void entering(String sourceClassName, String sourceMethodName) {
		sourceClassName=sourceClassName.substring(sourceClassName.lastIndexOf('.') + 1);
		String msg = "CET99999X [-] ENTRY: "+sourceClassName+"#"+sourceMethodName+": ";
		logger.finer(msg);
	}

	public static final void exiting(String sourceClassName, String sourceMethodName) {
		sourceClassName=sourceClassName.substring(sourceClassName.lastIndexOf('.') + 1);
		String msg = "CET99999X [-] RETURN: "+sourceClassName+"#"+sourceMethodName+": ";
		logger.finer(msg);
		flush();
	}

	/**
	 * Flushes the config logger's own handlers first, then the root logger's handlers, which
	 * include the stdout handler added when the class loads.
	 */
	public static final void flush() {
		Handler[] handlers = logger.getHandlers();
		int numHandlers = handlers.length;

		for(int i = 0; i < numHandlers; i++) {
			handlers[i].flush();
		}
		handlers = rootLogger.getHandlers();
		numHandlers = handlers.length;

		for(int i = 0; i < numHandlers; i++) {
			handlers[i].flush();
		}
	}

	/**
	 * Skips java.util.logging; each argument is followed by a comma, so args {7, "x"} prints
	 * "params:7,x,".
	 */
	public static final void traceSQL(String sql, Object[] args) {
		if (traceSQL) {
			StringBuffer sb=new StringBuffer();
			for (int i=0; i<args.length; i++) {
				sb.append(args[i]);
				sb.append(",");
			}
			int pid=getPartitionID();
			String p;
			if (pid<0) {
				p="-";
			} else {
				p=Integer.toString(pid);
			}
			System.out.println("CETA["+p+"] TRACESQL:"+sql + " params:"+ sb);
		}
	}

	public static final void traceSQL(String sql, RecordCompositeKey key) {
		if (traceSQL) {
			traceSQL(sql, key.get());
		}
	}

	/**
	 * Wraps the single argument in a one-element array, so a null argument prints as "null,".
	 */
	public static final void traceSQL(String sql, Object arg) {
		if (traceSQL) {
			traceSQL(sql, new Object[] {arg});
		}
	}

	/**
	 * Looks only at the logger level and ignores debugTarget, so it can return true for a class
	 * whose debug calls are filtered out.
	 */
	public static final boolean debugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	public static final boolean traceSQLEnabled() {
		return traceSQL;
	}

	/**
	 * Only ExecutionThread instances carry a partition id; every other thread gets -1.
	 */
	private static int getPartitionID() {
		int pid=-1;
		Thread th=Thread.currentThread();
		if (th instanceof ExecutionThread) {
			ExecutionThread et=(ExecutionThread)th;
			pid=et.getPartitionID();
		}
		return pid;
	}
}
