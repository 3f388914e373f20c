package com.ibm.traja.util.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.regex.Pattern;

/**
 * Util factory class for creating proxy object with callback functionality.
 * This use dynamic proxy class from java
 * {@link java.lang.reflect.Proxy#newProxyInstance(ClassLoader, Class[], java.lang.reflect.InvocationHandler)}
 */
public class ProxyFactory
{
	/**
	 * Creates a dynamic proxy to the the given object associated with the
	 * invocation handler for the callback.
	 * 
	 * When {@code packages} is {@code null}, this method works just like
	 * {@link java.lang.reflect.Proxy#newProxyInstance(ClassLoader, Class[], java.lang.reflect.InvocationHandler)}
	 * when {@code callback} is {@code null}. Otherwise, this method wraps
	 * method invocation events through the callback's {@code before()},
	 * {@code after()}, {@code afterReturning()}, and
	 * {@code afterThrowing()} methods. (You should read the
	 * {@code java.lang.reflect.InvocationHandler#invoke(Object, Method, Object[])}
	 * method if you want to understand the difference.)
	 * 
	 * When {@code packages} is not {@code null}, any return value whose
	 * declared return type is an interface that matches {@code packages} is
	 * also wrapped with a proxy object. {@code packages} should be a regular
	 * expression pattern against the fully-qualified names of the interface
	 * classes.
	 * 
	 * When {@code packages} is not null and the return value is an array of
	 * substitutable interfaces listed above, the underlying elements of the
	 * array itself will not be proxied.
	 * 
	 * @param interfaces
	 *            The interfaces that should be associated with this proxy
	 *            object.
	 * @param object
	 *            The object being proxied.
	 * @param callback
	 *            Callback handler that handles method events under the method
	 *            invocation.
	 * @param packages
	 *            If set, the inferfaces whose name matches a given
	 *            pattern is also wrapped into the proxy object.
	 * @return A proxy object associated with the callback handler.
	 */
	public static Object getProxy(Class[] interfaces, Object object, ProxyCallback callback, Pattern packages)
	{
		// A null callback gives a proxy that only forwards calls and wraps matching return values.
		if (callback != null)
		{
			return getProxyWithCallback(interfaces, object, callback, packages);
		}
		else
		{
			return getProxyWithoutCallback(interfaces, object, packages);
		}
	}

	/**
	 * This is identical to the getProxy method above except it does not do try
	 * catching. If the throwable is thrown during the method invocation, neither
	 * the afterThrowing method nor the after method will be called.
	 * 
	 */
	public static Object getProxyNoException(Class[] interfaces, Object object, ProxyCallback callback, Pattern packages)
	{
		if (callback != null)
		{
			return getProxyWithCallbackNoException(interfaces, object, callback, packages);
		}
		else
		{
			return getProxyWithoutCallback(interfaces, object, packages);
		}
	}

	@SuppressWarnings("unchecked")
	private static Object getProxyWithCallback(final Class[] interfaces, final Object object,
			final ProxyCallback callback, final Pattern packages)
	{
		// The proxy class is defined in the target's class loader, so every interface must be
		// visible from it; a null object throws here.
		return Proxy.newProxyInstance(object.getClass().getClassLoader(), interfaces, new InvocationHandler()
		{

			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
			{
				Object ret;

				callback.before(proxy, method, args);

				try
				{
					// Exceptions from the target arrive wrapped in InvocationTargetException; the
					// target's own exception is what afterThrowing receives and what is rethrown.
					ret = method.invoke(object, args);
				}
				catch (Throwable e)
				{
					if (e instanceof InvocationTargetException) e = e.getCause();
					callback.afterThrowing(proxy, method, args, e);

					throw e;
				}
				finally
				{
					// Runs on both paths: after afterThrowing when the call throws, and before
					// afterReturning when it returns.
					callback.after(proxy, method, args);
				}
				// Reached only on a normal return, so ret is always assigned here.
				callback.afterReturning(proxy, method, args, ret);

				// Void methods and null results are returned as they are; primitive results come
				// back boxed.
				if (ret != null && packages != null)
				{
					// Wrap returned interfaces whose names match the pattern
					Class cls = method.getReturnType();

					// Only the declared return type counts, not the runtime class. An array of
					// interfaces is not an interface, so its elements stay unwrapped.
					if (cls.isInterface())
					{
						String pkg = cls.getName();

						// matches() needs the whole name to match: com\.ibm\..* accepts
						// com.ibm.traja.Foo, but com\.ibm alone does not.
						if (packages.matcher(pkg).matches())
						{
							// Uses the same callback and pattern, so objects reached through
							// chains of calls stay wrapped. Each call builds a new proxy, so
							// repeated results are never the same reference.
							ret = getProxyWithCallback(new Class[] { cls }, ret, callback, packages);
						}
					}
				}

				return ret;
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static Object getProxyWithCallbackNoException(final Class[] interfaces, final Object object,
			final ProxyCallback callback, final Pattern packages)
	{
		return Proxy.newProxyInstance(object.getClass().getClassLoader(), interfaces, new InvocationHandler()
		{

			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
			{
				Object ret;

				callback.before(proxy, method, args);

				// Without try/finally, a throwing target skips after and afterReturning.
				try
				{
					ret = method.invoke(object, args);
				}
				catch (InvocationTargetException e)
				{
					throw e.getCause();
				}

				callback.after(proxy, method, args);

				callback.afterReturning(proxy, method, args, ret);

				if (ret != null && packages != null)
				{
					// Wrap returned interfaces whose names match the pattern
					Class cls = method.getReturnType();

					if (cls.isInterface())
					{
						String pkg = cls.getName();

						if (packages.matcher(pkg).matches())
						{
							// Nested proxies keep the no-exception behaviour.
							ret = getProxyWithCallbackNoException(new Class[] { cls }, ret, callback, packages);
						}
					}
				}

				return ret;
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static Object getProxyWithoutCallback(final Class[] interfaces, final Object object, final Pattern packages)
	{
		return Proxy.newProxyInstance(object.getClass().getClassLoader(), interfaces, new InvocationHandler()
		{

			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
			{
				Object ret;

				try
				{
					ret = method.invoke(object, args);
				}
				catch (InvocationTargetException e)
				{
					throw e.getCause();
				}

				if (ret != null && packages != null)
				{
					// Wrap returned interfaces whose names match the pattern
					Class cls = method.getReturnType();

					if (cls.isInterface())
					{
						String pkg = cls.getName();

						if (packages.matcher(pkg).matches())
						{
							ret = getProxyWithoutCallback(new Class[] { cls }, ret, packages);
						}
					}
				}

				return ret;
			}
		});
	}

}
