/*
 * Reports memory figures for the device and for this app's own process. Available memory comes
 * from ActivityManager. Total memory is read once from /proc/meminfo and cached in shared
 * preferences. getMemUse runs ps, finds the row whose process name equals the app package, and
 * asks get_mem for that pid's PSS.
 */
package calbelia.mafamily.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import calbelia.mafamily.act.main.FS;

public class MemUtils {
	
	public static long getAvailMemSize(Context context) {
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryInfo(memInfo);
		return memInfo.availMem;
	}
	
	public static long getTotalMemSize(Context context) {
		long totalMem = 0L;
		// Once the value is cached, the file is never read again; if reading fails, 0 is returned
		// and nothing is stored, so the next call tries again.
		if (context.getSharedPreferences("totalMem", Context.MODE_PRIVATE).contains("totalMem")) {
			totalMem = context.getSharedPreferences("totalMem", Context.MODE_PRIVATE).getLong("totalMem", 0L);
		} else {
			try {
				FileReader localFileReader = new FileReader("/proc/meminfo");
				BufferedReader localBufferedReader = new BufferedReader(localFileReader, 8192);
				// The first line looks like "MemTotal: 3858716 kB"; splitting on whitespace gives
				// ["MemTotal:", "3858716", "kB"], so index 1 is the size in kB.
				totalMem = Long.valueOf(localBufferedReader.readLine().split("\\s+")[1]);
				context.getSharedPreferences("totalMem", Context.MODE_PRIVATE).edit().putLong("totalMem", totalMem).commit();
				localFileReader.close();
			} catch (FileNotFoundException e1) {
				
			} catch (IOException e2) {
				
			}
		}
		return totalMem;
	}
	
	private static int get_mem(String packagename, int pid, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[]{pid});
		// One pid is requested, so element 0 is its entry; getTotalPss is in kB.
		return memoryInfo[0].getTotalPss();
	}
	
	
	public static String getMemUse(Context context) {
        Process pcs = null;
        BufferedReader br = null;
        
        Runtime rtm = Runtime.getRuntime();
        String cmd = "ps";
        context.getPackageManager();

        String memUse = "";
        
        try {
        	pcs = rtm.exec(cmd);
        	InputStreamReader isr = new InputStreamReader(pcs.getInputStream());
        	br = new BufferedReader(isr);
        	
        	String sl = br.readLine();
        	while (sl != null) {
        		// In this ps layout, column 1 is the PID and column 8 is the process name; the row
        		// for the ps process itself is skipped.
        		if (sl.startsWith("app") || sl.startsWith("u0")) {
	        		String[] ss = sl.split("\\s+");
	        		if (ss.length >= 9 && ss[8].compareToIgnoreCase("ps") != 0) {
		    			String app_Name = ss[8];
		    			int app_Pid = Integer.valueOf(ss[1]);
		    			
		    			String pkg = FS.getInstance().getPackageName();
		    			
		    			if (pkg.equals(app_Name)) {
			    			int app_MemUse = get_mem(app_Name, app_Pid, context);
			    			// For example, 51200 kB / 1024.0 gives "50.0M"; if no row matches, the
			    			// empty string is returned.
			    			memUse = String.format("%.1fM", app_MemUse / 1024.0);
		    			}
	        		}
        		}
        		sl = br.readLine();
        	}
        	br.close();
        	pcs.destroy();
        } catch (IOException e) {
        	// On an I/O error the reader and process are released, and whatever memUse held is
        	// still returned.
        	if (br != null) {
        		try {
					br.close();
				} catch (IOException e1) {
					
				}
        	}
        	
        	if (pcs != null) {
        		pcs.destroy();
        	}
		}
        return memUse;
	}
	
}
