/*
 * Runs as a thread that answers discovery datagrams from a PC tool. run opens a UDP socket on port
 * 33345 and loops on receive, handing each datagram as text to processPCFinderMsg. That method
 * replies to the sender on port 33346 with the phone's IP, build details, FID and UID.
 * SetServiceIpAddress must supply the address before any request is answered, and StopService ends
 * the loop from another thread.
 */
package calbelia.mafamily.utils.finderwithinwifi;

import android.os.Build;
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

import calbelia.mafamily.utils.SPUtils;

/**
 * MAPhoneFinderService:这是供PC工具用的。当PC将自身IP告诉本服务所在手机时，本服务将自身IP和信息告诉PC端。
 * */
public class MAPhoneFinderService extends Thread {
	public static final String MARDTag = "MABaby_Wifi_Be_Finder";

	private static final int PORT = 33345; // for local
	private static final int PORT_REMOTE = 33346; // for remote

	private List<Handler> m_lstCallBackHandler;

	/**
	 * One receive buffer is reused for every datagram. Anything in a datagram beyond 1024 bytes is
	 * lost.
	 */
	private byte[] msg = new byte[1024];
	private byte bIPAddress[];
	
	public MAPhoneFinderService() {
		m_lstCallBackHandler = new ArrayList<Handler>();
		this.life = false;
	}

	/**
	 * Returns false for a handler already in the list. A new handler has its pending messages
	 * removed before it is added.
	 */
	public boolean registerCallBackHandler(Handler aHandler) {
		synchronized (m_lstCallBackHandler) {
			if (!this.m_lstCallBackHandler.contains(aHandler)) {
				aHandler.removeCallbacksAndMessages(null);
				return this.m_lstCallBackHandler.add(aHandler);
			} else {
				return false;
			}
		}
	}

	public boolean unregisterCallBackHandler(Handler aHandler) {
		synchronized (m_lstCallBackHandler) {
			if (this.m_lstCallBackHandler.contains(aHandler)) {
				aHandler.removeCallbacksAndMessages(null);
				return this.m_lstCallBackHandler.remove(aHandler);
			} else {
				return false;
			}
		}
	}

	public void unregisterCallBackHandler_ALL() {
		synchronized (m_lstCallBackHandler) {
			for (Handler h : m_lstCallBackHandler) {
				h.removeCallbacksAndMessages(null);
			}
			this.m_lstCallBackHandler.clear();
		}
	}

	/**
	 * Each overload posts one new message to every registered handler while holding the list lock,
	 * so register and unregister calls wait until the loop ends.
	 */
	public void helpSendingMessageOut(int what, int arg1, int arg2, Object obj) {
		synchronized (m_lstCallBackHandler) {
			for (Handler h : m_lstCallBackHandler) {
				h.obtainMessage(what, arg1, arg2, obj).sendToTarget();

			}
		}
	}

	public void helpSendingMessageOut(int what) {
		synchronized (m_lstCallBackHandler) {
			for (Handler h : m_lstCallBackHandler) {
				h.obtainMessage(what).sendToTarget();
			}
		}
	}

	public void helpSendingMessageOut(int what, Object obj) {
		synchronized (m_lstCallBackHandler) {
			for (Handler h : m_lstCallBackHandler) {
				h.obtainMessage(what, obj).sendToTarget();
			}
		}
	}

	public void helpSendingMessageOut(int what, int arg1, int arg2) {
		synchronized (m_lstCallBackHandler) {
			for (Handler h : m_lstCallBackHandler) {
				h.obtainMessage(what, arg1, arg2).sendToTarget();
			}
		}
	}

	// Sets the phone IP address reported to the PC tool.
	public void SetServiceIpAddress(byte ipaddr[]){
		bIPAddress = ipaddr;
	}
	
	volatile DatagramSocket dSocket = null;
	DatagramPacket dPacket = null;
	// set by StopService from another thread, so a stop asked before or during InitService still holds
	private volatile boolean life;

	private void InitService() throws SocketException, UnknownHostException {
		Log.e(MARDTag, "MAPhoneFinderService.InitService()() ===>");
		// Priority 7 is above Thread.NORM_PRIORITY (5). The 20 s receive timeout below makes the
		// loop recheck life at least that often, even when no traffic arrives.
		this.setPriority(7);
		// create a packet for receiving
		this.dPacket = new DatagramPacket(this.msg, this.msg.length);
		this.dSocket = new DatagramSocket(PORT);
		// set time out
		this.dSocket.setSoTimeout(20000);
		Log.e(MARDTag, "MAPhoneFinderService.InitService()() <===");
	}

	/**
	 * Runs on the service thread after the loop ends. Closing a socket that StopService already
	 * closed has no further effect.
	 */
	private void UninitService() {
		Log.e(MARDTag, "MAPhoneFinderService.UninitService() ===>");
		this.dSocket.close();
		this.dSocket = null;
		this.dPacket = null;
		Log.e(MARDTag, "MAPhoneFinderService.UninitService() <===");
	}
	public void StopService(){
		Log.e(MARDTag, "MAPhoneFinderService.StopService() ===>");
		this.life = true;
		// a receive waits up to 20 s: closed now, it ends at once and frees the port for the next service
		DatagramSocket socket = this.dSocket;
		if (socket != null) {
			socket.close();
		}
		Log.e(MARDTag, "MAPhoneFinderService.StopService() <===");
	}

	public void run() {
		try {
			this.InitService();

			// Every exception inside the loop is printed and the loop continues. This covers the
			// receive timeout, StopService's close, and failures in processPCFinderMsg.
			while (!this.life) {
				try {
					this.dSocket.receive(this.dPacket);
					String strRcvData = new String(this.dPacket.getData(), 0,
							this.dPacket.getLength());
					processPCFinderMsg(strRcvData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Skipped if InitService throws, because that exception goes straight to the outer
			// catch.
			this.UninitService();
		} catch (Exception eInit) {
			eInit.printStackTrace();
		}
	}
	
	private byte[] StrToIpB(String s) {
	     String[] sip = s.split("\\.");
	     byte[] bt={(byte) (Integer.valueOf(sip[0]) & 0xff),(byte)(Integer.valueOf(sip[1]) & 0xff),
		    		  (byte)(Integer.valueOf(sip[2]) & 0xff),(byte)(Integer.valueOf(sip[3]) & 0xff)};
	     return bt;
	 }
	
	/**
	 * Masking with 0xff turns a stored byte such as -64 back into 192 before it is printed.
	 */
	private String IpBtoStr(byte[] b){
		return String.valueOf(b[0] & 0xff) + "." + 
				String.valueOf(b[1] & 0xff) + "." +
				String.valueOf(b[2] & 0xff) + "." + 
				String.valueOf(b[3] & 0xff);
	}
	
	private void processPCFinderMsg(String strMsg){
		if(!strMsg.startsWith("MA-PCTOOLS-FINDER-PHONE")){
			return;
		}
		
		String []arrInfo = strMsg.split("\t");
		if(arrInfo.length <= 1){
			return;
		}
		if(arrInfo[1].startsWith("PCIP:") != true){
			return;
		}
		// The PCIP value is only logged. The reply goes to the datagram's source address instead.
		String strIP = arrInfo[1].replace("PCIP:", "");
		
		Log.e(MARDTag, strIP );
		
		InetAddress pcAddress = this.dPacket.getAddress();
		if (pcAddress == null) {
			return;
		}
		
		String strResp = getPhoneInfo();
		try {
			DatagramPacket dPacketE = new DatagramPacket(strResp.getBytes(), strResp.getBytes().length, 
											pcAddress, PORT_REMOTE);
			// Sent from the listening socket, so the reply leaves from port 33345.
			dSocket.send(dPacketE);
		} catch (SocketException e1) {
			e1.printStackTrace();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Builds tab-separated key:value fields after the MA-PCTOOLS-CATCH-PHONE prefix. If bIPAddress
	 * is unset or shorter than four bytes, this throws, and the receive loop catches it.
	 */
	private String getPhoneInfo(){
		String strExt = "\tPHONEIP:" + String.valueOf(bIPAddress[0] & 0xff) + "." + 
				String.valueOf(bIPAddress[1] & 0xff) + "." +
				String.valueOf(bIPAddress[2] & 0xff) + "." + 
				String.valueOf(bIPAddress[3] & 0xff);
		strExt += "\tPHONEMODEL:" + Build.MODEL;
		strExt += "\tPHONERELVER:" + Build.VERSION.RELEASE;
		strExt += "\tPHONEMANUFACTURER:" + Build.MANUFACTURER;
		strExt += "\tFID:" + SPUtils.getFID();
		strExt += "\tUID:" + SPUtils.getUID();
		return "MA-PCTOOLS-CATCH-PHONE" + strExt;
	}
}
