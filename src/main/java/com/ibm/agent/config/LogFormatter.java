/*
 * Formats each record as "[yyyy-MM-dd HH:mm:ss] message" and ends it with a newline.
 */
package com.ibm.agent.config;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogFormatter extends Formatter {
	@Override
	public String format(LogRecord rec) {
	    return String.format("[%tF %tT] %s", rec.getMillis(), rec.getMillis(), rec.getMessage()+"\n");
	  }
}
