/*
 * Singleton that watches network changes and runs two background services on the phone's Wi-Fi
 * address: an MAPhoneFinderService that runs whenever the active network is connected Wi-Fi, and
 * an MAPhoneScannerService started and stopped on demand through StartPCScan and StopPCScan. All
 * start and stop work is queued on one single-thread executor, so those steps run one at a time in
 * submission order, and only those tasks touch the service fields. Results from the scanner arrive
 * on ScanHandler and are forwarded under MSG_GOT_GPC_USER_WITHIN_WIFI to every Handler registered
 * here, each message carrying a UserInfoInWifi.
 */
package calbelia.mafamily.utils.finderwithinwifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import calbelia.mafamily.act.main.FS;

public class MAPhoneFinderWithinWifi {
	
	private static MAPhoneFinderWithinWifi instance = null;
    /**
     * Synchronized so that two threads calling at once still share one instance. The first call
     * must happen on a thread with a Looper, because the constructor creates Handlers with the
     * no-argument constructor, which binds them to the calling thread's Looper and throws if there
     * is none.
     */
    public static synchronized MAPhoneFinderWithinWifi getInstance() {
        if (instance == null) {
        	instance = new MAPhoneFinderWithinWifi();
        }
        return instance;
    }
    
    /**
     * Value of the messages sent to registered handlers when the scanner reports a peer; msg.obj
     * is the UserInfoInWifi.
     */
    public final static int MSG_GOT_GPC_USER_WITHIN_WIFI =  1000;
    
    /**
     * Created and cleared only inside executor tasks; null means no finder is running.
     */
    private MAPhoneFinderService		thPCCatcher = null;
    private MAPhoneScannerService	thPhoneFinder = null;
    private ScanHandler _hScan = null;
    private FinderHandler _hFind = null;
    private MAPhoneFinderWithinWifi(){
        m_lstCallBackHandler = new ArrayList<Handler>();
        _hScan = new ScanHandler();
        _hFind = new FinderHandler();
    }
    
    /**
     * WifiManager reports IPv4 addresses as an int with the first octet in the lowest byte, so
     * bytes are taken low to high: 0x0105A8C0 gives {0xC0, 0xA8, 0x05, 0x01}, which is
     * 192.168.5.1.
     */
    private byte[] intToIpB(int i) {
        byte[] bt = { (byte) (i & 0xff),
        			(byte) (i >> 8 & 0xff),
        			(byte) (i >> 16 & 0xff),
                	(byte) (i >> 24 & 0xff) } ;
        return bt;
    }
    
    /**
     * Masks each signed byte with 0xff so octets above 127 print correctly: (byte)192 is -64, and
     * -64 & 0xff is 192.
     */
    private String IpBtoStr(byte[] b) {
        return String.valueOf(b[0] & 0xff) + 
        				"." +
        				String.valueOf(b[1] & 0xff) + 
        				"." +
        				String.valueOf(b[2] & 0xff) +  
        				"." +
        				String.valueOf(b[3] & 255);
    }
    private byte[] StrToIpB(String s) {
		String[] sip = s.split("\\.");
        byte[] bt = { (byte) (Integer.valueOf(sip[0]).intValue() & 0xff),
		        			(byte) (Integer.valueOf(sip[1]).intValue() & 0xff),
		        			(byte) (Integer.valueOf(sip[2]).intValue() & 0xff),
		                	(byte) (Integer.valueOf(sip[3]).intValue() & 0xff) } ;
        
				
        return bt;
    }
    
    public byte[] getWifiIpAddress() {
    	WifiManager wifiManager  = (WifiManager) FS.getInstance().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wf = wifiManager.getConnectionInfo();
        int ipAddress = wf.getIpAddress();
        return intToIpB(ipAddress);
    }
    
    public byte[] getWifiIpMask() {
    	WifiManager wifiManager  = (WifiManager)FS.getInstance().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo df = wifiManager.getDhcpInfo();
        return intToIpB(df.netmask);
    }
	
    /**
     * Starts the finder only when an active network exists, is connected and is Wi-Fi. Any other
     * state, including no network at all, queues a stop. Repeated Wi-Fi events do not create a
     * second finder, because the start task checks for an existing one.
     */
    public void onNetChanged(){
    	ConnectivityManager conn = (ConnectivityManager) FS.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        if(info != null && info.isConnected()){
            if (info.getType() == ConnectivityManager.TYPE_WIFI){
            	StartPCConnector();
            }else{
            	StopPCConnector();
            }
        }else{
        	StopPCConnector();
        }
    }
    
    /**
     * Single thread, so queued start and stop tasks never overlap, and a stop submitted after a
     * start always sees the service that the start created.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    private void StartPCConnector() {

        executorService.submit(new Runnable() {
            @Override
            public void run() {
		    	if(thPCCatcher ==  null){
		    		thPCCatcher = new MAPhoneFinderService();
		    		if(thPCCatcher != null){
		    			thPCCatcher.registerCallBackHandler(_hFind);
		    			// The address is read when the task runs, not when the start was
		    			// requested.
		    			thPCCatcher.SetServiceIpAddress(getWifiIpAddress());
		    			thPCCatcher.start();
		    		}
		    	}
            }
        });
    }
    
    private void StopPCConnector(){
        executorService.submit(new Runnable() {
            @Override
            public void run() {
		    	if(thPCCatcher != null){
		    		// StopService only raises a flag for the service thread. The pause gives that
		    		// thread time to leave its loop before its handlers are dropped, and it also
		    		// holds back every later queued task by 1.2 seconds.
		    		thPCCatcher.StopService();
		    		try {
						Thread.sleep(1200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		    		thPCCatcher.unregisterCallBackHandler_ALL();
		    		thPCCatcher = null;
		    	}
            }
        });
    }
    
    public void StartPCScan(){

        executorService.submit(new Runnable() {
            @Override
            public void run() {
		    	if(thPhoneFinder ==  null){
		    		thPhoneFinder = new MAPhoneScannerService();
		    		if(thPhoneFinder != null){
		    			thPhoneFinder.registerCallBackHandler(_hScan);
		    			thPhoneFinder.SetServiceIpAddress(getWifiIpAddress());
		    			thPhoneFinder.SetServiceIpMask(getWifiIpMask());
		    			thPhoneFinder.start();
		    		}
		    	}
            }
        });
    }
    
    public void StopPCScan(){

        executorService.submit(new Runnable() {
            @Override
            public void run() {
		    	if(thPhoneFinder !=  null){
		    		thPhoneFinder.StopService();
		    		try {
						// The pause is longer than the scanner's 1-second receive timeout plus the
						// up to 1 second its UninitService waits for its scheduler, giving its run
						// loop time to see the flag and clean up.
						Thread.sleep(2200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		    		// This also clears _hScan's pending messages, so reports still queued from
		    		// this scanner are discarded.
		    		thPhoneFinder.unregisterCallBackHandler_ALL();
		    		thPhoneFinder = null;
		    	}
            }
        });
    }
    //////////////////////////////////////
    ///////// Message Handler:
    ////////////////////////////////////
    private class ScanHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Runs on the Looper that created _hScan; the payload is passed on unchanged under
                // this class's own message value.
                case MAPhoneScannerService.MSG_CATCH_GPC_USER:
                	helpSendingMessageOut(MAPhoneFinderWithinWifi.MSG_GOT_GPC_USER_WITHIN_WIFI, msg.obj);
                    break;
            }
        }
    }
    private class FinderHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        }
    }
    
    /////////////////////////////
    // Registered callback handlers
    private List<Handler> 				m_lstCallBackHandler 	= null;
    /**
     * Returns false for a handler that is already present. Before adding, it clears every callback
     * and message already queued on that handler, including ones posted from elsewhere.
     */
    public boolean registerCallBackHandler(Handler aHandler)
    {
        // Every method that touches the list locks on it, so sending cannot iterate while a
        // handler is being added or removed.
        synchronized (m_lstCallBackHandler) {
            if (!m_lstCallBackHandler.contains(aHandler)){
            	aHandler.removeCallbacksAndMessages(null);
                return m_lstCallBackHandler.add(aHandler);
            }
            else{
                return false;
            }
        }
    }
    
    /**
     * Also clears whatever is still queued on the handler, so nothing sent earlier reaches it
     * after removal.
     */
    public boolean unregisterCallBackHandler(Handler aHandler)
    {
        synchronized (m_lstCallBackHandler) {
            if (m_lstCallBackHandler.contains(aHandler)){
                aHandler.removeCallbacksAndMessages(null);
                return m_lstCallBackHandler.remove(aHandler);
            }
            else{
                return false;
            }
        }
    }
    
    public void unregisterCallBackHandler_ALL()
    {
        synchronized (m_lstCallBackHandler) {
            for(Handler h:m_lstCallBackHandler){
                h.removeCallbacksAndMessages(null);
            }
            m_lstCallBackHandler.clear();
        }
    }
    
    /**
     * Each overload takes a fresh Message per handler and sends it; the same obj reference is
     * shared by all of them. With no handlers registered, nothing is sent.
     */
    public void helpSendingMessageOut(int what, int arg1, int arg2, Object obj){
        synchronized (m_lstCallBackHandler) {
            for(Handler h:m_lstCallBackHandler){
                h.obtainMessage(what, arg1, arg2, obj).sendToTarget();
            }
        }
    }
    public void helpSendingMessageOut(int what){
        synchronized (m_lstCallBackHandler) {
            for(Handler h:m_lstCallBackHandler){
                h.obtainMessage(what).sendToTarget();
            }
        }
    }
    public void helpSendingMessageOut(int what, Object obj){
        synchronized (m_lstCallBackHandler) {
            for(Handler h:m_lstCallBackHandler){
                h.obtainMessage(what, obj).sendToTarget();
            }
        }
    }
    public void helpSendingMessageOut(int what, int arg1, int arg2){
        synchronized (m_lstCallBackHandler) {
            for(Handler h:m_lstCallBackHandler){
                h.obtainMessage(what, arg1, arg2).sendToTarget();
            }
        }
    }
    
	/**
	 * Filled by MAPhoneScannerService from a peer's reply. Any field whose tag was missing stays
	 * null, and the release version is not stored.
	 */
	public static class UserInfoInWifi{
		public String IP;
		public String PhoneMODEL;
		public String PhoneMANUFACTURER;
		public String FID;
		public String UID;
	}
}
