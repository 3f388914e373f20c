/*
 * Gives every ProxyCallback hook an empty body, so a subclass overrides only the events it needs
 * while the other hooks do nothing.
 */
package com.ibm.traja.util.proxy;

import java.lang.reflect.Method;

public abstract class AbstractProxyCallback implements ProxyCallback
{
	public void before(Object proxy, Method method, Object[] args)
	{
	}

	public void after(Object proxy, Method method, Object[] args)
	{
	}

	public void afterReturning(Object proxy, Method method, Object[] args, Object ret)
	{
	}

	public void afterThrowing(Object proxy, Method method, Object[] args, Throwable throwable)
	{
	}
}
