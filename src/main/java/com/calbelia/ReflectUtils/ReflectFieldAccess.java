package com.calbelia.ReflectUtils;

import java.lang.reflect.Field;

public class ReflectFieldAccess {

	/**
	 * 获得类中的属性，依次查找声明的属性、公有属性和父类中的属性
	 * 
	 * @param FieldName
	 * @return
	 * @throws Exception
	 */
	public static Field getField(Class cls, String FieldName) throws Exception {
		Field field = null;
		try {
			// Declared fields of any access are tried first, then public fields, which also finds
			// ones inherited from superclasses and interfaces; only after both fail is the
			// superclass searched.
			field = cls.getDeclaredField(FieldName);
		} catch (NoSuchFieldException e) {
			try {
				field = cls.getField(FieldName);
			} catch (NoSuchFieldException ne) {
				// Recursion stops after Object, whose superclass is null; a name found nowhere
				// returns null rather than throwing.
				if(cls.getSuperclass() != null){
					field = getField(cls.getSuperclass(),FieldName);
				}
			}
		}
		return field;
	}

	/**
	 * 获得对象中的属性
	 * 
	 * @param FieldName
	 * @return
	 */
	public static Object getValue(Object obj, String FieldName) {
		Object value = null;
		try {
			Field f = getField(obj.getClass(), FieldName);
			// A null field from getField throws here and is caught, so a missing field and a field
			// holding null both return null.
			f.setAccessible(true);
			value = f.get(obj);
		} catch (Exception e) {
		}
		return value;
	}
	
	/**
	 * 利用反射访问相应类中的私有变量
	 * @param clsName
	 * @param obj
	 * @param FieldName
	 * @return
	 */
	public static Object getValue(String clsName,Object obj,String FieldName){
		Object value = null;
		try {
			Class cls = Class.forName(clsName);
			Field f = getField(cls,FieldName);
			f.setAccessible(true);
			value = f.get(obj);
		} catch (Exception e) {
		}
		return value;
		
	}

	/**
	 * 设置对象中成员变量的值
	 * 
	 * @param FieldName
	 * @param value
	 * @return
	 */
	public static boolean setValue(Object obj, String FieldName, Object value) {
		boolean flag = true;
		try {
			Field f = getField(obj.getClass(), FieldName);
			f.setAccessible(true);
			f.set(obj, value);
		} catch (Exception e) {
			// false covers a missing field, a null obj and a value of the wrong type alike.
			flag = false;
		}
		return flag;
	}

	/**
	 * 获取类中的静态变量的值
	 * 
	 * @param FieldName
	 * @return
	 */
	public static Object getStaticValue(String clsName, String FieldName) {
		Object value = null;
		try {
			Class<?> cls = Class.forName(clsName);
			Field f = getField(cls, FieldName);
			f.setAccessible(true);
			// For a static field the object argument is ignored; cls only fills the slot.
			value = f.get(cls);
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * 设置类中静态变量的值
	 * 
	 * @param clsName
	 * @param FieldName
	 * @param value
	 */
	public static boolean setStaticValue(String clsName, String FieldName,
			Object value) {
		boolean flag = true;
		try {
			Class<?> cls = Class.forName(clsName);
			Field f = getField(cls, FieldName);
			f.setAccessible(true);
			f.set(cls, value);
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 获取类中int类型的变量
	 * 
	 * @return
	 */
	public static int getIntValue(Object obj, String FieldName) {

		// Unlike getValue, failures propagate as RuntimeException. getInt also accepts byte, short
		// and char fields, widening them.
		try {
			Field f = getField(obj.getClass(), FieldName);
			f.setAccessible(true);
			return f.getInt(obj);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 设置类中int类型的变量
	 * 
	 * @param FieldName
	 */
	public static void setIntValue(Object obj, String FieldName, int value) {
		try {
			Field f = getField(obj.getClass(), FieldName);
			f.setAccessible(true);
			f.setInt(obj, value);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 获得类中boolean类型的值
	 * 
	 * @param obj
	 * @param FieldName
	 * @return
	 */
	public static boolean getBoolValue(Object obj, String FieldName) {
		try {
			Field f = getField(obj.getClass(), FieldName);
			f.setAccessible(true);

			return f.getBoolean(obj);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * 设置类中boolean的值
	 * 
	 * @param obj
	 * @param FieldName
	 * @param value
	 */
	public static void setBoolValue(Object obj, String FieldName, boolean value) {
		try {
			Field f = getField(obj.getClass(), FieldName);
			f.setAccessible(true);
			f.setBoolean(obj, value);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

}
