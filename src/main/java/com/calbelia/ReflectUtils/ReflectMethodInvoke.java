package com.calbelia.ReflectUtils;

import java.lang.reflect.Method;

public class ReflectMethodInvoke {

	/**
	 * 获得类中的方法，依次查找声明的方法、公有方法和父类中的方法
	 */
	public static Method getMethod(Class<?> cls, String methodName, Class<?>[] types) {
		Method method = null;
		try {
			method = cls.getDeclaredMethod(methodName, types);
		} catch (NoSuchMethodException e) {
			try {
				method = cls.getMethod(methodName, types);
			} catch (NoSuchMethodException ne) {
				if (cls.getSuperclass() != null) {
					method = getMethod(cls.getSuperclass(), methodName, types);
				}
			}
		}
		return method;
	}

	/**
	 * 调用对象的无参方法，失败时返回null
	 */
	public static Object invoke(Object obj, String methodName) {
		return invoke(obj, methodName, new Class[0], new Object[0]);
	}

	/**
	 * 调用对象的方法，失败时返回null
	 */
	public static Object invoke(Object obj, String methodName, Class[] types, Object[] args) {
		try {
			Method m = getMethod(obj.getClass(), methodName, types);
			m.setAccessible(true);
			return m.invoke(obj, args);
		} catch (Exception e) {
			return null;
		}
	}
}
