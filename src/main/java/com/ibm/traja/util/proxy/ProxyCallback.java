package com.ibm.traja.util.proxy;

import java.lang.reflect.Method;

/**
 * Hooks run around each proxied call. args is null for methods without parameters. after runs on
 * both the normal and the throwing path.
 */
public interface ProxyCallback
{
	/**
	 * Callback method that is called when the invocation enters the logic of the
	 * original method.
	 * 
	 * @param proxy
	 * @param method
	 * @param args
	 */
	void before(Object proxy, Method method, Object[] args);

	/**
	 * Callback method that is called after the invocation leaves the logic of the
	 * original method. This is called before #afterReturning, or after
	 * #afterThrowing when the method throws.
	 * 
	 * @param proxy
	 * @param method
	 * @param args
	 */
	void after(Object proxy, Method method, Object[] args);

	/**
	 * Callback method that is called when the method returns value.
	 * 
	 * @param proxy
	 * @param method
	 * @param args
	 * @param ret
	 */
	void afterReturning(Object proxy, Method method, Object[] args, Object ret);

	/**
	 * Callback method that is called when the method exits with throwable.
	 * 
	 * @param proxy
	 * @param method
	 * @param args
	 * @param throwable
	 */
	void afterThrowing(Object proxy, Method method, Object[] args, Throwable throwable);

}
