/*
 * Background thread that looks for peers on the phone's Wi-Fi subnet over UDP. Once started, it
 * binds port 33346 and schedules a round every 20 seconds that sends this phone's tab-separated
 * info line to each address sharing its first three octets, on port 33345. Meanwhile it receives
 * datagrams on the same socket. Those that start with the catch tag and carry at least seven
 * fields become a UserInfoInWifi, which is posted to every registered Handler. SetServiceIpAddress
 * and registerCallBackHandler must be called before start. StopService ends the loop, after which
 * the socket and scheduler are released.
 */
package calbelia.mafamily.utils.finderwithinwifi;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import calbelia.mafamily.utils.SPUtils;

public class MAPhoneScannerService extends Thread {

	/**
	 * Value of the messages posted when a peer's reply is parsed; msg.obj is a
	 * MAPhoneFinderWithinWifi.UserInfoInWifi.
	 */
	public final static int MSG_CATCH_GPC_USER =  1000;
    /**
     * Locked by every method that reads or changes it. Messages are sent from the service thread
     * and are handled on each handler's own Looper.
     */
    private List<Handler> 				m_lstCallBackHandler 	= null;
    /**
     * Clears the handler's queued messages, then adds it; returns false if it is already
     * registered.
     */
    public boolean registerCallBackHandler(Handler aHandler)
    {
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
    
    /**
     * Clears whatever each handler still has queued, so nothing sent earlier is delivered after
     * this.
     */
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
     * Each overload sends one fresh Message to every registered handler; with an empty list,
     * nothing is sent.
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
	 * Only creates the handler list; network resources are opened later, on the service thread, in
	 * InitService.
	 */
	public MAPhoneScannerService(){
        m_lstCallBackHandler = new ArrayList<Handler>();
        
	}
    
	/**
	 * Local port used for both sending and receiving. Announcements therefore carry it as their
	 * source port, and a reply sent back to that source reaches the receive loop.
	 */
	private final static int PORT = 33346;
	/**
	 * Destination port of every announcement.
	 */
	private final static int PORT_REMOTE = 33345;
	/**
	 * Must be set before start, because getPhoneInfo and every scan round read it. A null value
	 * makes the scheduled task throw, and scheduleAtFixedRate then stops running it.
	 */
	private byte[] bIPAddress;
	private byte[] bIPMask;
	public void SetServiceIpAddress(byte[] ipaddr){
		bIPAddress = ipaddr;
	}
	public void SetServiceIpMask(byte[] ipmask){
		bIPMask = ipmask;
	}
	
	/**
	 * Receive buffer reused for every datagram; longer datagrams are cut to 1024 bytes.
	 */
	private byte[] msg = new byte[1024];
	// set by StopService from another thread, so a stop asked before InitService still holds
	private volatile boolean life = false;
	DatagramSocket dSocket = null;
	DatagramPacket dPacket = null;
	public static final String MARDTag = "MABaby_Wifi_Finder";
	
	/**
	 * Exists only between InitService and UninitService.
	 */
	private ScheduledExecutorService scanner = null;
	/**
	 * Called on the service thread at the start of run. If the port is already bound, the
	 * SocketException ends run before any scan is scheduled.
	 */
	private void InitService() throws SocketException, UnknownHostException{
		Log.e(MARDTag,"MAPhoneScannerService.InitService()() ===>");
		// Priority 7, which is normal (5) plus 2.
		setPriority(Thread.NORM_PRIORITY +2);
        dPacket = new DatagramPacket(msg, msg.length);
        dSocket = new DatagramSocket(PORT);
        // Makes receive give up after 1 second, so the run loop rechecks the stop flag at least
        // once a second even when no datagram arrives.
        dSocket.setSoTimeout(1000);
        scanner = Executors.newScheduledThreadPool(1);
		Log.e(MARDTag,"MAPhoneScannerService.InitService()() <===");
	}
	
	private void UninitService(){
		Log.e(MARDTag,"MAPhoneScannerService.UninitService() ===>");

        // With the socket closed first, a send still running in a scan round fails with an
        // exception that the round catches and logs.
        dSocket.close();
        
        // shutdownNow cancels the periodic task and interrupts a round in progress;
        // awaitTermination then waits up to 1 second for it to end.
        scanner.shutdownNow();
        try{
            if (!scanner.awaitTermination(1, TimeUnit.SECONDS))
            	scanner.shutdownNow();
        } catch (InterruptedException e1){
            e1.printStackTrace();
        }
        scanner = null;
        
        dSocket = null;
        dPacket = null;

        Log.e(MARDTag,"MAPhoneScannerService.UninitService() <===");
	}
	
	/**
	 * Only sets the flag. The loop in run sees it after the current receive returns or times out,
	 * then calls UninitService on the service thread. The caller gets no signal when cleanup
	 * finishes.
	 */
	public void StopService(){
		Log.e(MARDTag,"MAPhoneScannerService.StopService() ===>");
        life = true;
        Log.e(MARDTag,"MAPhoneScannerService.StopService() <===");
	}
	
	// Every 20 seconds, sends this phone's info to every other host of the /24 subnet
	public void executeScanOtherGPCs(){
		// First round 1 second after scheduling, then every 20 seconds measured from each round's
		// start. dSocket and scanner must already exist, so this runs only after InitService.
		scanner.scheduleAtFixedRate(new Runnable() {  
            @Override
            public void run() {  
            	// Copy of the own address; only its last byte changes, which leaves bIPAddress
            	// intact for the skip test.
            	byte[] bip = {bIPAddress[0], bIPAddress[1], bIPAddress[2], bIPAddress[3]};
            	// Built once per round, so a changed FID or UID shows up in the next round.
            	String strResp = getPhoneInfo();
            	for(int i=101;i<=255;i++){
            		bip[3] = (byte)i;
            		// Skips the phone's own address by comparing last octets as 0-255 values.
            		if((bip[3] & 0xff) !=  (bIPAddress[3] & 0xff)){
		                // Each send has its own try, so a failed address is logged and the round
		                // moves on to the next one.
		                try {
			                DatagramPacket dPacketE = new DatagramPacket(strResp.getBytes(),strResp.getBytes().length,  
				                									InetAddress.getByAddress(bip), PORT_REMOTE); 
			                dSocket.send(dPacketE);
		                } catch (SocketException e) {
			                e.printStackTrace();
		                } catch (UnknownHostException e) {
			                e.printStackTrace();
		                } catch (IOException e) {
							e.printStackTrace();
						}
            		}
            	}
            	for(int i=100;i>=0;i--){
            		bip[3] = (byte)i;
            		if((bip[3] & 0xff) !=  (bIPAddress[3] & 0xff)){
		                try {
			                DatagramPacket dPacketE = new DatagramPacket(strResp.getBytes(),strResp.getBytes().length,  
				                									InetAddress.getByAddress(bip), PORT_REMOTE); 
			                dSocket.send(dPacketE);
		                } catch (SocketException e) {
			                e.printStackTrace();
		                } catch (UnknownHostException e) {
			                e.printStackTrace();
		                } catch (IOException e) {
							e.printStackTrace();
						}
            		}
            	}
            }  
        }, 1, 20, TimeUnit.SECONDS);
	}
	
	/**
	 * Order matters: InitService must succeed before executeScanOtherGPCs, which uses the socket
	 * and scheduler it creates.
	 */
	public void run(){
		try {
			InitService();
			
			executeScanOtherGPCs();
	        while (!life) {  
	        	try 
	              {  
	                  // A timeout arrives as SocketTimeoutException, an IOException caught below,
	                  // so the loop just tries again.
	                  dSocket.receive(dPacket); 
	                  // Only the getLength bytes of this datagram are decoded, using the platform
	                  // default charset.
	                  String strRcvData = new String(dPacket.getData(), 0, dPacket.getLength());
	                  processPCFinderMsg(strRcvData);
	              } catch (IOException e) {  
	                  e.printStackTrace();
	              }
	        }
	        // Reached only after StopService. If InitService throws, the outer catch skips both
	        // the loop and this cleanup.
	        UninitService();
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

	 private byte[] StrToIpB(String s) {
			String[] sip = s.split("\\.");
	        byte[] bt = { (byte) (Integer.valueOf(sip[0]).intValue() & 0xff),
			        			(byte) (Integer.valueOf(sip[1]).intValue() & 0xff),
			        			(byte) (Integer.valueOf(sip[2]).intValue() & 0xff),
			                	(byte) (Integer.valueOf(sip[3]).intValue() & 0xff) } ;
			
	        return bt;
	  }
	    
	    /**
	     * Prints each byte as 0-255, so {(byte)192,(byte)168,1,5} becomes 192.168.1.5.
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

	/**
	 * After the tag, expects tab-separated fields at positions 1 to 6: PHONEIP, PHONEMODEL,
	 * PHONERELVER, PHONEMANUFACTURER, FID and UID, each checked by its prefix. Messages without
	 * the tag are ignored.
	 */
	private void processPCFinderMsg(String strMsg){
		if(strMsg.startsWith("MA-PCTOOLS-CATCH-PHONE")){
			String[] arrInfo = strMsg.split("\t");
			// At least seven fields are needed, so a shorter message is dropped without notice;
			// fields past index 6 are ignored.
			if(arrInfo.length > 6){
				final MAPhoneFinderWithinWifi.UserInfoInWifi ui = new MAPhoneFinderWithinWifi.UserInfoInWifi();
				if(arrInfo[1].startsWith("PHONEIP:")){
					// replace removes every occurrence of the tag, not only the leading one.
					String strIP = arrInfo[1].replace("PHONEIP:", "");
					Log.e(MARDTag,strIP);
					ui.IP = strIP;
				}
				if(arrInfo[2].startsWith("PHONEMODEL:")){
					String strModel = arrInfo[2].replace("PHONEMODEL:", "");
					Log.e(MARDTag,strModel);
					ui.PhoneMODEL = strModel;
				}
				// The release version is logged but not kept in UserInfoInWifi.
				if(arrInfo[3].startsWith("PHONERELVER:")){
					String strRelVer = arrInfo[3].replace("PHONERELVER:", "");
					Log.e(MARDTag,strRelVer);
				}
				if(arrInfo[4].startsWith("PHONEMANUFACTURER:")){
					String strManufacturer = arrInfo[4].replace("PHONEMANUFACTURER:", "");
					Log.e(MARDTag,strManufacturer);
					ui.PhoneMANUFACTURER = strManufacturer;
				}
				if(arrInfo[5].startsWith("FID:")){
					String strFID = arrInfo[5].replace("FID:", "");
					Log.e(MARDTag,strFID);
					ui.FID = strFID;
				}
				if(arrInfo[6].startsWith("UID:")){
					String strUID = arrInfo[6].replace("UID:", "");
					Log.e(MARDTag,strUID);
					ui.UID = strUID;
				}
				// Sent even when some prefixes did not match, leaving those fields null.
				helpSendingMessageOut(MSG_CATCH_GPC_USER, ui);
			}
		}
	}

	private String getPhoneInfo(){
		return "MA-PCTOOLS-FINDER-PHONE\t" + "PCIP:" + String.valueOf(bIPAddress[0] & 0xff)
										+ "." + String.valueOf(bIPAddress[1] & 0xff)
										+ "." + String.valueOf(bIPAddress[2] & 0xff)
										+ "." + String.valueOf(bIPAddress[3] & 0xff) + "\t"
										+ "FID:" + SPUtils.getFID() + "\t"
										+ "UID:" + SPUtils.getUID();
	}
}
