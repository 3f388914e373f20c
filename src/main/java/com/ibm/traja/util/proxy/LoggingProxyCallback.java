/*
 * Writes an INFO log line when a proxied method is entered, returns or throws, showing the
 * declaring class's simple name, the method name and the arguments. The after hook stays the
 * inherited no-op. Each hook checks the logger level first, so nothing is formatted when INFO is
 * off.
 */
package com.ibm.traja.util.proxy;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is sample implementation of proxy callback that prints out method entry
 * and exit into the logger.
 * 
 */
public class LoggingProxyCallback extends AbstractProxyCallback
{
	private final Logger logger;

	public LoggingProxyCallback()
	{
		logger = Logger.getLogger(LoggingProxyCallback.class.getName());
	}

	public LoggingProxyCallback(Logger logger)
	{
		this.logger = logger;
	}

	private static String getString(Object obj)
	{
		// Concatenation turns null into the text null instead of throwing; only String values are
		// quoted, so the string x shows as "x".
		String s = "" + obj;
		if (obj instanceof String)
		{
			s = "\"" + s + "\"";
		}
		return s;
	}

	@SuppressWarnings("unchecked")
	private static String getSimpleName(Class klass)
	{
		String qualifiedName = klass.getName();

		// lastIndexOf gives -1 when there is no dot, so the whole name is kept; java.util.List
		// becomes List.
		return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
	}

	@SuppressWarnings("unchecked")
	private static String formatMethodAndArgs(Method method, Object[] args)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(getSimpleName(method.getDeclaringClass())).append(".");

		sb.append(method.getName()).append("(");
		// A null args array, as a proxy passes for methods without parameters, prints as empty
		// parentheses.
		for (int i = 0; args != null && i < args.length; i++)
		{
			if (i != 0)
			{
				sb.append(", ");
			}
			sb.append(getString(args[i]));
		}
		sb.append(")");

		return sb.toString();
	}

	@Override
	public void before(Object proxy, Method method, Object[] args)
	{
		if (!logger.isLoggable(Level.INFO))
		{
			return;
		}

		String methodAndArgs = formatMethodAndArgs(method, args);

		String message = methodAndArgs + " is entered.";

		logger.info(message);
	}

	@Override
	public void afterReturning(Object proxy, Method method, Object[] args, Object ret)
	{
		if (!logger.isLoggable(Level.INFO))
		{
			return;
		}

		String methodAndArgs = formatMethodAndArgs(method, args);

		String message = methodAndArgs + " is leaving";

		// Void methods get no return-value part, since ret carries nothing for them.
		if (!method.getReturnType().equals(void.class))
		{
			message += " with return value : " + getString(ret);
		}
		message += ".";
		logger.info(message);
	}

	@Override
	public void afterThrowing(Object proxy, Method method, Object[] args, Throwable throwable)
	{
		if (!logger.isLoggable(Level.INFO))
		{
			return;
		}

		String methodAndArgs = formatMethodAndArgs(method, args);

		String message = methodAndArgs + " is leaving with throwable : " + throwable + ".";

		logger.info(message);
	}
}
