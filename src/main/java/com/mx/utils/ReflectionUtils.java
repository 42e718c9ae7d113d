/*
 * Reflective calls, with all failures folded into one checked exception.
 */
package com.mx.utils;

import java.lang.reflect.Method;

public class ReflectionUtils {
	public static class ReflectionException extends Exception {
		public ReflectionException(Throwable cause) {
			super(cause);
		}
	}

	/**
	 * Calls a method declared by cls on obj, protected and private ones too.
	 */
	public static Object executeMethod(Class<?> cls, Object obj, String name, Class<?>[] types, Object[] args)
			throws ReflectionException {
		try {
			// Finds only methods declared by cls itself, not inherited ones. If the method itself
			// throws, the cause is the InvocationTargetException that wraps its exception.
			Method method = cls.getDeclaredMethod(name, types);
			method.setAccessible(true);
			return method.invoke(obj, args);
		} catch (Exception e) {
			throw new ReflectionException(e);
		}
	}
}
