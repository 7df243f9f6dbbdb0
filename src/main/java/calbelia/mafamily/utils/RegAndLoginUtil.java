/*
 * Runs a phone-number sign-up that ends in a login, as a chain of UDP requests whose replies
 * arrive as messages on RegAndLoginHandler. The handlers follow the reply codes in order: key,
 * then registration, then login, then family member list. Each error reply cancels the 10 s
 * timeout, unregisters the handler through destory, and then opens the login screen or calls
 * gotoReg. The phone number in telStr serves as both username and password.
 */
package calbelia.mafamily.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.main.FrameworkActivity;
import calbelia.mafamily.act.main.LoginActivity;
import calbelia.mafamily.entity.LoginEntitiy;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UDPSocket;

/**
 * 描述:注册加登录公用类
 */
public class RegAndLoginUtil {
	public static final String REG = "REG";
	public static final String OKREG = "OKREG";

	public static final int PRO_SHOW = 11;
	public static final int PRO_DISMISS = 12;
	private Context con;

	/**
	 * Created on the first getInstance call. Later calls return it and ignore their Context, so
	 * con always stays the first caller's.
	 */
	private static RegAndLoginUtil instance = null;
	private String telStr;
	private String validateStr;
	private Thread thdTimeout = null;
	private List<Handler> viewCallBackHandler = null;
	private Handler RegAndLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The reply map's "key" entry is sent back together with the phone number. An empty
			// key ends the chain instead.
			case 188039:
				Map<String, String> hmRegedKey = (Map<String, String>) msg.obj;
				validateStr = hmRegedKey.get("key").trim();
				if (TextUtils.isEmpty(validateStr)) {
					Toast.makeText(con, "", Toast.LENGTH_SHORT).show();
					cancelTimeOut();
					destory();
					gotoReg();
				} else {
					UDPSocket.getInstance(con).sendRegisteredKey(telStr,
							validateStr);
				}

				break;
			case 50004:
				cancelTimeOut();
				destory();
				String RegKeyErrStr = (String) msg.obj;
				Toast.makeText(con, RegKeyErrStr, Toast.LENGTH_SHORT).show();
				gotoReg();
				break;
			// Registration was accepted, so UID and FID are stored first. The login request then
			// uses the phone number as both name and password.
			case 100000:
				Map<String, String> hmReg = (Map<String, String>) msg.obj;
				SPUtils.setPassWord(hmReg.get("UID"));
				SPUtils.saveSelf(new UserInfoEntity(hmReg.get("UID"), hmReg.get("FID"),
						"新用户", 0, hmReg.get("UID")));
				// validate needs the number to be 6 to 11 characters long. An 11-digit number
				// passes both the 11 limit and the 6 to 16 limit, but a 12-digit number fails.
				if (validate(telStr, telStr)) {
					UDPSocket.getInstance(con).sendLoginRequest(telStr, telStr);
				} else {
					cancelTimeOut();
					destory();
				}
				break;
			// A failure text containing 绑定 is treated as "number already registered", so the login
			// screen opens with the number prefilled.
			case 50012:
				cancelTimeOut();
				destory();
				String RegErrStr = (String) msg.obj;
				if (RegErrStr.contains("绑定")) {
					Toast.makeText(con, "此号码已经注册", Toast.LENGTH_SHORT).show();
					gotoLogin();
				} else {
					Toast.makeText(con, RegErrStr, Toast.LENGTH_SHORT).show();
					gotoReg();
				}
				break;
			// Only the timeout is cancelled here. The handler stays registered so that the family
			// member list reply (11101) still reaches it.
			case 10000:
				cancelTimeOut();
				LoginEntitiy login = (LoginEntitiy) msg.obj;
				SPUtils.setPassWord(telStr);
				SPUtils.saveSelf(login.myInfo);
				FS.getInstance().self().setUid(telStr);
				FS.getInstance().self().setTelephone(telStr);
				FS.getInstance().self().setRole(login.myInfo.getRole());
				FS.getInstance().self().setNickname(FS.getInstance().getRoleStr(1));
				FS.getInstance().self().setFid(SPUtils.getFID());
				FS.getInstance().doApplyOnlineInfo2Server();
				Toast.makeText(con, "登录成功", Toast.LENGTH_SHORT).show();
				// 登录成功之后，初始化家庭成员列表
				UDPSocket.getInstance(con).sendFamilyMemberListRequest(
						SPUtils.getFID(), SPUtils.getUID());
				break;
			case 10001:
				cancelTimeOut();
				destory();
				String errStr = (String) msg.obj;
				Toast.makeText(con, errStr, Toast.LENGTH_SHORT).show();
				gotoLogin();
				break;
			case 11101:
				// the chain ends here: a later member list (or login) of the app is not this one's
				destory();
				gotoFrame();
			default:
				break;
			}
		}

		private void gotoFrame() {
			if (FS.getInstance().mFrameworkActivity != null){
				FS.getInstance().mFrameworkActivity.finish();
			}
			if (FS.getInstance().mLoginActivity != null){
				FS.getInstance().mLoginActivity.finish();
			}
			con.startActivity(new Intent(con, FrameworkActivity.class));
		}

		private void gotoReg() {
		}

		private void gotoLogin() {
			if (FS.getInstance().mFrameworkActivity != null){
				FS.getInstance().mFrameworkActivity.finish();
			}
			if (FS.getInstance().mLoginActivity != null){
				FS.getInstance().mLoginActivity.finish();
			}
			Intent toLogin = new Intent(con, LoginActivity.class);
			toLogin.putExtra("username", telStr);
			toLogin.putExtra("password", telStr);
			con.startActivity(toLogin);
		}
	};

	/**
	 * Receives the timeout thread's message 124, so the toast is shown on this handler's looper
	 * rather than on the timer thread.
	 */
	private Handler viewHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 124:
				Toast.makeText(con, "网络状况不好，请检测网络，稍后再试", Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}
	};

	private RegAndLoginUtil(Context con) {
		this.con = con;
		viewCallBackHandler = new ArrayList<Handler>();
	}

	public static RegAndLoginUtil getInstance(Context con) {
		if (instance == null) {
			instance = new RegAndLoginUtil(con);
		}
		return instance;
	}

	/**
	 * 开始注册和登录
	 * 
	 * @param telStr
	 */
	public void startRegAndLogin(String telStr) {
		// When there is no network, nothing is registered or sent, and no timeout thread is
		// started.
		if (NetUtils.getInstance().netstate() == 0) {
			Toast.makeText(con, "当前没有网络连接,请检查后重试", Toast.LENGTH_SHORT).show();
		} else {
			this.telStr = telStr;
			UDPSocket.getInstance(con).registerCallBackHandler(
					RegAndLoginHandler);
			// The timer starts before the first send, so a reply that never arrives still ends the
			// chain after 10 s.
			setTimeOut();
			UDPSocket.getInstance(con).sendRegistered(telStr, telStr);
		}
	}

	/**
	 * Also called from the timeout thread. After this runs, late replies in the chain are no
	 * longer handled.
	 */
	public void destory() {
		UDPSocket.getInstance(con).unregisterCallBackHandler(RegAndLoginHandler);
		RegAndLoginHandler.removeCallbacksAndMessages(null);
	}

	private boolean validate(String username, String password) {
		if (username.equals("") || password.equals("")) {
			Toast.makeText(con, "发生错误，注册失败", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (username.length() > 11 || password.length() > 16
				|| password.length() < 6) {
			Toast.makeText(con, "发生错误，注册失败", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (NetUtils.getInstance().netstate() == 0) {
			Toast.makeText(con, "当前没有网络连接，请检查后重试", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;

	}

	/**
	 * Any earlier timer is cancelled first, so at most one runs at a time. If it sleeps the full
	 * 10 s, it unregisters the handler and posts message 124.
	 */
	private void setTimeOut() {
		cancelTimeOut();
		thdTimeout = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(10000);
					destory();
					viewHandler.obtainMessage(124).sendToTarget();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thdTimeout.start();
	}

	/**
	 * The interrupt wakes the sleeping timer, whose catch skips both destory and the toast. The
	 * join then waits at most 3600 ms for that thread to end.
	 */
	private void cancelTimeOut() {
		if (this.thdTimeout != null) {
			this.thdTimeout.interrupt();
			try {
				this.thdTimeout.join(3600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.thdTimeout = null;
		}
	}
}
