package com.calbelia.ReflectUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ReflectNewInstance {
	public ReflectNewInstance() {
		super();
	}

	/**
	 * 
	 * @param clsName
	 *            需要新建的类名
	 * @param clsParamters
	 *            参数类型
	 * @param objParamters
	 *            对象参数
	 * @return
	 */
	public static Object newInstance(String clsName, Class[] clsParamters,
			Object[] objParamters) {
		// Reflection failures caught below are printed and leave the result null.
		Object obj = null;
		try {
			Constructor con = null;
			Class<?> cls = Class.forName(clsName);
			try {
				/**
				 * 一般是不允许构造函数私有化的，所以Class.getConstructor()不会得到构造函数，
				 * 需要用到getDeclaredConstructor()来绕过权限语法机制
				 */
				con = cls.getDeclaredConstructor(clsParamters);
			} catch (SecurityException e) {
				try {
					con = cls.getConstructor(clsParamters);
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
			} catch (NoSuchMethodException e) {
				try {
					con = cls.getConstructor(clsParamters);
				} catch (SecurityException e1) {
					e1.printStackTrace();
				} catch (NoSuchMethodException e1) {
					e1.printStackTrace();
				}
			}

			try {
				// Needed for private or package-private constructors found by
				// getDeclaredConstructor; without it newInstance throws IllegalAccessException.
				con.setAccessible(true);
				obj = con.newInstance(objParamters);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 新建对象
	 * 
	 * @param clsName
	 *            类名
	 * @param clsParamtersName
	 *            参数类型名
	 * @param objParamters
	 *            对象参数
	 * @return
	 */
	public static Object newInstance(String clsName, String[] clsParamtersName,
			Object[] objParamters) {
		Class[] argsClass = new Class[clsParamtersName.length];
		for (int i = 0, j = clsParamtersName.length; i < j; i++) {
			try {
				// Names must be fully qualified; Class.forName does not resolve primitive names
				// such as int.
				argsClass[i] = Class.forName(clsParamtersName[i]);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return newInstance(clsName, argsClass, objParamters);
	}

	/**
	 * 新建对象
	 * 
	 * @param clsName
	 *            类名
	 * @param objParamters
	 *            对象参数数组
	 * @return
	 */
	public static Object newInstance(String clsName, Object[] objParamters) {
		Class[] argsClass = new Class[objParamters.length];

		for (int i = 0, j = objParamters.length; i < j; i++) {
			// Uses each argument's runtime class, so the constructor must declare exactly those
			// types: an int parameter will not match an Integer argument, and a null argument
			// throws.
			argsClass[i] = objParamters[i].getClass();
		}

		return newInstance(clsName, argsClass, objParamters);
	}
}
