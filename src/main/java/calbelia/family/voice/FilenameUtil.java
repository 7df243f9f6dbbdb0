package calbelia.family.voice;

import android.content.Context;

public class FilenameUtil {
	final public static String PARENT = "/mnt/sdcard/";	
	final public static String SUFFIX = ".pcm";
	
	public static String new_and_save_filename(Context context){
		String s = TimeMillis2String.get_formatted_time(System.currentTimeMillis(), "yyyy-MM-dd-HH:mm:ss");
		// index is the next free slot; paths are stored under keys "0", "1", ... in creation
		// order.
		int index = context.getSharedPreferences("voice_names", Context.MODE_PRIVATE).getInt("index", 0);
		String path = FilenameUtil.PARENT  + s + FilenameUtil.SUFFIX;
		context.getSharedPreferences("voice_names",Context.MODE_PRIVATE).edit().
		putString(index+"", path).putInt("index", index+1).commit();
		return path;
	}
	
	/**
	 * 返回最新的文件名
	 * @param context
	 * @return
	 */
	public static String get_latest_filename(Context context){
		int index = context.getSharedPreferences("voice_names", Context.MODE_PRIVATE).getInt("index", 0);
		// With nothing recorded the key is "-1" and the literal string "null" is returned.
		return context.getSharedPreferences("voice_names", Context.MODE_PRIVATE).getString((index-1)+"", "null");
	}
	
	public  static String[] get_filenames(Context context){
		int index = context.getSharedPreferences("voice_names", Context.MODE_PRIVATE).getInt("index", 0);
		// Empty array when nothing has been recorded.
		String[] filenames = new String[index];
		for(int k=0;k<index;k++){
			filenames[k] = context.getSharedPreferences("voice_names", Context.MODE_PRIVATE).getString(k+"", "");
		}
		return filenames;
	}
}
