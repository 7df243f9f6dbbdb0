/*
 * Holds one Android wake lock per client name in a static map, so separate callers acquire and
 * release independently; each access locks the map.
 */
package calbelia.mafamily.movestateimprove;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import java.util.HashMap;

public class MAWakeLockManager {

	/**
	 * Client names are both the keys and the wake lock tags.
	 */
	private static HashMap<String, WakeLock> locks = new HashMap<String, WakeLock>();//保存所有的唤醒锁
    //add new lock
    //flag:PowerManager.PARTIAL_WAKE_LOCK
	public static int AcquireLock(Context aContext, String clientname, int flag){
		int iRet = 0;
		synchronized (locks) {
			// A name already present returns -1 and acquires nothing; otherwise a new lock is
			// acquired, stored, and 0 returned.
			if (locks.containsKey(clientname))
            {
				iRet = -1;//already exist
            }
			else
			{
				PowerManager pw = (PowerManager) aContext.getSystemService(Context.POWER_SERVICE);
	            WakeLock wlk = pw.newWakeLock(flag, clientname);
	            wlk.acquire();
	            locks.put(clientname, wlk);
			}
		}
		
		return iRet;
	}
	
	//release an exist lock
	public static int ReleaseLock(String clientname)
	{
		int iRet = 0;
		synchronized (locks) {
			if (!locks.containsKey(clientname))
			{
				iRet = -1;
			}
			else
			{
				WakeLock wlk = locks.get(clientname);
				// Releases only a lock still held, then removes the entry; an unknown name returns
				// -1.
				if(wlk!=null&&wlk.isHeld())
				{
				wlk.release();
				}
				locks.remove(clientname);
			}
		}
		
		return iRet;
	}
	
	//release all locks
	public static void ReleaseAllLocks()
	{
		synchronized (locks) {
			for (WakeLock wlk : locks.values()) {
				if(wlk!=null&&wlk.isHeld())
				{
				wlk.release();
				}
			}
			
			locks.clear();
		}
	}
}
