package com.beltenor.base.android.factory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Wraps an implementation in a dynamic proxy over all of its interfaces; every call runs between
 * ProxyIntercepter.method1 and method2.
 */
final class IgrsFactory {

	/**
	 * The target must implement at least one interface. Callers cast the result to an interface,
	 * never to the target's class.
	 */
	static Object getProxy(final Object target) {
		return Proxy.newProxyInstance(target.getClass().getClassLoader(),
				target.getClass().getInterfaces(), new InvocationHandler() {

					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
						// A new intercepter is made for every call.
						ProxyIntercepter intercepter = new ProxyIntercepter();
						intercepter.method1();
						Object result;
						try {
							result = method.invoke(target, args);
						} catch (InvocationTargetException e) {
							// callers see the implementation's own exception
							throw e.getCause();
						}
						// method2 is skipped when the call throws.
						intercepter.method2();
						return result;
					}
				});
	}
}
