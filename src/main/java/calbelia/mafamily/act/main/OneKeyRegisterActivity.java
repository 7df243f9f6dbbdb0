/*
 * A one-tap registration screen. A tap reads the device phone number and checks that it is a
 * mobile number, then uses it as both username and password: MyHandler is registered with
 * UDPSocket, a registration request goes out, the progress view is shown and a 10-second timeout
 * thread starts. Each server reply comes back through MyHandler, which sends the next request in
 * the chain: registration, then registration key, then login, then family member list, then
 * loginInfo2. The last reply opens FrameworkActivity. Any failure cancels the timeout, hides
 * progress and unregisters the handler, then sends the user to manual registration or to login.
 * The FS singleton holds the other activities that goLogin and goFrame finish.
 */
package calbelia.mafamily.act.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.entity.LoginEntitiy;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.PhoneInfoUtils;
import calbelia.mafamily.utils.PhoneNumUtil;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

public class OneKeyRegisterActivity extends BaseActivity {
	private TextView oneKeyRegTv;
	private TextView acountLogTv;
	/**
	 * Set on each tap and used as both username and password for registration and login. It stays
	 * null until the first tap, so goLogin before any tap passes null extras.
	 */
	private String telStr = null;

	private View progressView;
	/**
	 * Holds at most one pending timeout thread: setTimeOut replaces it, and cancelTimeOut
	 * interrupts it and clears it.
	 */
	private Thread thdTimeout = null;

	/**
	 * Registered with UDPSocket only once a valid number has been read; destory unregisters it.
	 */
	private MyHandler oneKeyRegHandler = new MyHandler(this);
	UserModel userModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		// Published on FS so other code can reach this screen; onDestroy clears it.
		FS.getInstance().mOneKeyRegActivity = this;
		setContentView(R.layout.act_onekey_register);
		initData();
		initView();
	}

	private void initData() {
		userModel = new UserModel(mActivity);
	}
	private void initView() {
		oneKeyRegTv = (TextView) findViewById(R.id.oneKeyRegTv);
		acountLogTv = (TextView) findViewById(R.id.acountLogTv);
		progressView = findViewById(R.id.progressView);
		oneKeyRegTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A netstate of 0 is treated as having no connection.
				if (NetUtils.getInstance().netstate() == 0) {
					Toast.makeText(mActivity, "当前没有网络连接,请检查后重试", Toast.LENGTH_SHORT).show();
				}else{
					telStr = PhoneNumUtil.deleteHead(PhoneInfoUtils.getPhoneNumber(mActivity));
					if (validate(telStr)) {
						// The handler is registered before the request is sent so that no reply
						// arrives with nobody listening; the timeout starts only after the request
						// is out.
						UDPSocket.getInstance(mActivity).registerCallBackHandler(oneKeyRegHandler);
						UDPSocket.getInstance(mActivity).sendRegistered(telStr, telStr);
						progressShow();
						setTimeOut();
					}else {
						// No readable or valid number falls back to the manual RegisterActivity.
						goReg();
					}
				}
				
			}
		});
		acountLogTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goLogin();
			}
		});
	}
	/**
	 * Beyond returning the check result, a valid number is written into FS.self() as telephone and
	 * uid, with role 0 and the default nickname, before the server has answered.
	 */
	private boolean validate(String telStr){
		boolean result = false;
		if (TextUtils.isEmpty(telStr) || !PhoneNumUtil.isMobileNo(telStr)) {
			return false;
		}else {
			FS.getInstance().self().setTelephone(telStr);
			FS.getInstance().self().setUid(telStr);
			FS.getInstance().self().setRole(0);
			FS.getInstance().self().setNickname("新用户");
			result = true;
		}	
		return result;
	}
	private void goReg() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}
	private void goLogin() {
		// Finishes any existing framework or login screen so that only the new LoginActivity
		// remains; telStr goes under both the username and password extras.
		if (FS.getInstance().mFrameworkActivity != null) {
			FS.getInstance().mFrameworkActivity.finish();
		}
		if (FS.getInstance().mLoginActivity != null) {
			FS.getInstance().mLoginActivity.finish();
		}
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("username", telStr);
		intent.putExtra("password", telStr);
		startActivity(intent);
	}
	private void goFrame() {
		if (FS.getInstance().mFrameworkActivity != null) {
			FS.getInstance().mFrameworkActivity.finish();
		}
		if (FS.getInstance().mLoginActivity != null) {
			FS.getInstance().mLoginActivity.finish();
		}
		Intent intent = new Intent(mActivity, FrameworkActivity.class);
		// Unlike goLogin, this also finishes the current screen.
		mActivity.finish();
		startActivity(intent);
	}
	public void progressShow() {
		progressView.setVisibility(View.VISIBLE);
	}

	public void progressDismiss() {
		progressView.setVisibility(View.GONE);

	}
	/**
	 * Static, holding only a weak reference, so queued messages do not keep a destroyed activity
	 * alive; messages that arrive after collection are dropped.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<OneKeyRegisterActivity> mOuter;

		public MyHandler(OneKeyRegisterActivity act) {
			mOuter = new WeakReference<OneKeyRegisterActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final OneKeyRegisterActivity outer = mOuter.get();
			if (outer == null) {
				return;
			}

			switch (msg.what) {
			// Stores the returned UID as the password and saves a self entity built from UID and
			// FID. It then logs in with telStr if validateStr accepts it; otherwise it stops the
			// flow.
			case 100000:
				Map<String, String> mapReg = (Map<String, String>) msg.obj;
				FS.getInstance().self().setNickname("新用户");
				SPUtils.setPassWord(mapReg.get("UID"));
				SPUtils.saveSelf(new UserInfoEntity(mapReg.get("UID"), mapReg
						.get("FID"), "新用户", 0, mapReg.get("UID")));

				if (outer.validateStr(outer.telStr, outer.telStr)) {
					UDPSocket.getInstance(outer).sendLoginRequest(
							outer.telStr, outer.telStr);
				}else {
					outer.cancelTimeOut();
					outer.progressDismiss();
					outer.destory();
				}
				break;
			// A non-empty trimmed key is sent back with sendRegisteredKey; an empty one ends the
			// flow and opens manual registration.
			case 188039:
				Map<String, String> map = (Map<String, String>) msg.obj;
				String key = map.get("key");
				String validateStr = key.trim();
				if (!TextUtils.isEmpty(validateStr)) {
					UDPSocket.getInstance(outer).sendRegisteredKey(outer.telStr, validateStr);
				}else {
					outer.cancelTimeOut();
					outer.progressDismiss();
					outer.destory();
					outer.goReg();
				}
				break;
			case 50004:
				outer.progressDismiss();
				outer.cancelTimeOut();
				outer.destory();
				String RegKeyErrStr = (String) msg.obj;
				Toast.makeText(outer, RegKeyErrStr, Toast.LENGTH_SHORT)
						.show();
				outer.goReg();
				break;
			// Cancels the timeout but keeps the handler registered, because the member-list reply
			// must still arrive here. The user info is saved, FS.self() is updated, and the member
			// list is requested with the FID and UID read back from SPUtils.
			case 10000:
				outer.cancelTimeOut();
				outer.progressDismiss();
				LoginEntitiy login = (LoginEntitiy) msg.obj;
				SPUtils.setPassWord(outer.telStr);
				SPUtils.saveSelf(login.myInfo);
				MemberListUtils.getInstance().setCurrentUser(login.myInfo);
				FS.getInstance().self().setUid(outer.telStr);
				FS.getInstance().self().setTelephone(outer.telStr);
				FS.getInstance().self().setRole(login.myInfo.getRole());
				FS.getInstance().self().setNickname("新用户");
				FS.getInstance().self().setFid(SPUtils.getFID());
				FS.getInstance().doApplyOnlineInfo2Server();
				Toast.makeText(outer, "登录成功", Toast.LENGTH_SHORT).show();
				UDPSocket.getInstance(outer).sendFamilyMemberListRequest(SPUtils.getFID(), SPUtils.getUID());
				break;
			case 10001:
				outer.cancelTimeOut();
				outer.destory();
				outer.progressDismiss();
				String errStr = (String) msg.obj;
				Toast.makeText(outer, errStr, Toast.LENGTH_SHORT).show();
				outer.goLogin();
				break;
			case 11101:
				SPUtils.setLoginState(true);
				MemberListUtils.getInstance().setMembers((List) msg.obj);
				// Passes this same handler, so the reply to loginInfo2 also comes back through
				// this switch.
				MyTaskUtils.getInstance().loginInfo2(outer.telStr, outer.telStr, outer.oneKeyRegHandler);
				break;
			case 413:
				outer.goFrame();
				break;
			case 50012:
				outer.cancelTimeOut();
				outer.progressDismiss();
				outer.destory();
				String RegErrStr = (String) msg.obj;
				// An error containing that word is shown as an already-registered number and leads
				// to login; any other error leads to manual registration.
				if (RegErrStr.contains("绑定")) {
					Toast.makeText(outer, "此号码已经注册", Toast.LENGTH_SHORT)
					.show();
					outer.goLogin();
					break;
				}	
				Toast.makeText(outer, RegErrStr, Toast.LENGTH_SHORT)
						.show();
				outer.goReg();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 校验注册信息
	 */
	private boolean validateStr(String username, String password) {
		boolean result = false;
		// With the 11-digit telStr as both arguments, for example "13800138000", the username
		// passes the 11-character limit and the password of length 11 lies within 6 to 16, so only
		// the network check can still fail.
		if (username.equals("") || password.equals("")) {
			Toast.makeText(mActivity, "发生错误，注册失败", Toast.LENGTH_SHORT)
					.show();

		} else if (username.length() > 11 || password.length() > 16
				|| password.length() < 6) {
			Toast.makeText(mActivity, "发生错误，注册失败", Toast.LENGTH_SHORT).show();
		} else if (NetUtils.getInstance().netstate() == 0) {
			Toast.makeText(mActivity, "当前没有网络连接，请检查后重试", Toast.LENGTH_SHORT)
					.show();
		} else {
			result = true;
		}
		return result;
	}
	/**
	 * Called both on failure paths and in onDestroy; it also drops any messages still queued on
	 * the handler.
	 */
	private void destory() {
		UDPSocket.getInstance(mActivity).unregisterCallBackHandler(oneKeyRegHandler);
		oneKeyRegHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onDestroy() {
		cancelTimeOut();
		destory();
		FS.getInstance().mOneKeyRegActivity = null;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Sleeps 10000 ms, then unregisters the handler and posts 124 to viewHandler. If cancelTimeOut
	 * interrupts it during the sleep, it exits without doing either.
	 */
	private void setTimeOut() {
		cancelTimeOut();
		thdTimeout = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(10000);
					destory();
					viewHandler.obtainMessage(124)
							.sendToTarget();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thdTimeout.start();
	}

	private void cancelTimeOut() {
		if (thdTimeout != null) {
			thdTimeout.interrupt();
			try {
				// Waits up to 3600 ms for the old thread to finish, so that an old timeout cannot
				// overlap the one setTimeOut starts next.
				thdTimeout.join(3600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			thdTimeout = null;
		}
	}
	
	/**
	 * Created during construction on the main thread, so message 124 is handled where the progress
	 * view and toast may be touched.
	 */
	private Handler viewHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// server did not answer in time
			case 124:
				progressDismiss();
				Toast.makeText(mActivity,"网络状况不好，请检测网络，稍后再试" ,Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
