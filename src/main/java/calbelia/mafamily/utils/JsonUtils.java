package calbelia.mafamily.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

import calbelia.mafamily.entity.OnlineUser;

public class JsonUtils {
	/**
	 * One Gson instance is shared by every call instead of building one per conversion.
	 */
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
		String json=gson.toJson(obj);
		return json;
	}
	
	/**
	 * 将json字符串转换成对象
	 * @param json
	 */
	public final static<T> T JsonToEntity(String json,Type type)
	{
		T obj=gson.fromJson(json, type);
		return obj;
	}
	
	
	
	/**
	 * 将在线成员Map转成json
	 * @param map
	 * @return
	 */
	public final static String UserMapToJson(HashMap<Long,OnlineUser>map)
	{
		String json=gson.toJson(map);
		return json;
	}
	
	/**
	 * 将json转成在线成员map
	 * @param json
	 * @return
	 */
	public final static HashMap<Long, OnlineUser> JsonToUserMap(String json)
	{
		HashMap<Long, OnlineUser> map=gson.fromJson(json, TYPE_MAP_USER);
		return map;
	}
	
	
	/**
	 * 将json转成Data数据域map
	 * @param json
	 * @return
	 */
	public final static HashMap<String, String> JsonToDataMap(String json)
	{
		HashMap<String,String> map=gson.fromJson(json, TYPE_MAP_DATA);
		return map;
	}
	
	
	
	
	/**
	 * 判断字符串是否为空
	 * @param str
	 * @return
	 */
	public final static boolean CheckString(String str)
	{
		boolean right=false;
		// Returns true only for a non-null, non-empty string; whitespace alone still counts as
		// valid.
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
