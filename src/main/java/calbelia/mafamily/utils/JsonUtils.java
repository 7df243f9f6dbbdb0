/*
 * Converts between objects and JSON text through one shared static Gson instance, using prebuilt
 * TypeToken types so parsed generic maps keep their key and value types. One pair of methods
 * handles maps of online users keyed by Long, another parses flat string-to-string data maps, and
 * a string check reports whether text is present.
 */
package calbelia.mafamily.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import calbelia.mafamily.entity.OnlineUser;

public class JsonUtils {
	private static Gson gson=new Gson();
	/**
	 * 在线成员信息的json解析type
	 */
	private static final Type TYPE_MAP_USER=new TypeToken<HashMap<Long,OnlineUser>>(){}.getType();
	/**
	 * Data数据域json解析TYPE
	 */
	private static final Type TYPE_MAP_DATA=new TypeToken<HashMap<String,String>>(){}.getType();
	
	/**
	 * 将实体类转换成json字符串
	 * @param obj
	 * @return
	 */
	public final static String EntityToJson(Object obj)
	{
		return gson.toJson(obj);
	}
	
	/**
	 * 将json字符串转换成对象
	 * @param json
	 */
	public final static<T> T JsonToEntity(String json,Type type)
	{
		return gson.fromJson(json, type);
	}
	
	
	
	/**
	 * 将在线成员Map转成json
	 * @param map
	 * @return
	 */
	public final static String UserMapToJson(HashMap<Long,OnlineUser>map)
	{
		return gson.toJson(map);
	}
	
	/**
	 * 将json转成在线成员map
	 * @param json
	 * @return
	 */
	public final static HashMap<Long, OnlineUser> JsonToUserMap(String json)
	{
		// Without this type token Gson would build a generic map with String keys, not Long keys
		// with OnlineUser values.
		return gson.fromJson(json, TYPE_MAP_USER);
	}
	
	
	/**
	 * 将json转成Data数据域map
	 * @param json
	 * @return
	 */
	public final static HashMap<String, String> JsonToDataMap(String json)
	{
		return gson.fromJson(json, TYPE_MAP_DATA);
	}
	
	
	
	
	/**
	 * 判断字符串是否为空
	 * @param str
	 * @return
	 */
	public final static boolean CheckString(String str)
	{
		boolean right=false;
		// Returns true only for a non-null, non-empty string, so whitespace such as " " counts as
		// present.
		if(str==null||str.isEmpty())
		{
			right=false;
		}
		else {
			right=true;
		}
		return right;
	}
	
	

}
