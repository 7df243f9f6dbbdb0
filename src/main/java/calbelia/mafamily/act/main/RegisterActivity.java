/*
 * Registers a new account that uses the phone number as both user name and default password, then
 * signs in and opens FrameworkActivity. registerOnClick validates the number, registers regHandler
 * with the shared UDPSocket, sends the registration request, shows the progress view and starts a
 * 10-second timeout thread. From then on regHandler drives the flow by message code: several
 * branches send the next request and save the user to SPUtils and FS.getInstance().self(). Every
 * failure path and the timeout hide the progress view and unregister the handler through destory,
 * and a number reported as bound is sent to LoginActivity instead.
 */
package calbelia.mafamily.act.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.melvador.android.base.L;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.db.model.ClickModuleModel;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.entity.LoginEntitiy;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.PhoneInfoUtils;
import calbelia.mafamily.utils.PhoneNumUtil;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

public class RegisterActivity extends BaseActivity {

	private EditText telEt; // 输入手机号的文本输入框
	/**
	 * At most one timeout thread exists at a time, because setTimeOut cancels the previous one
	 * before starting another.
	 */
	private Thread thdTimeout = null;// 超时线程
	/**
	 * Set on each register click and reused as user name and password by every later request and
	 * save.
	 */
	private String telStr = null;

	private TextView titleTv;
	private View progressView;
	private View title, telNor, telSure, telErr;
	private TextView tipsTv;
	UserModel userModel;
	public static final String SMS_SEND_STATUS_ACTION = "calbelia.mafamily.act.main.intent.action.SMS_SEND_STATUS_ACTION";

	private static class MyHandler extends Handler {
		private final WeakReference<RegisterActivity> mOuter;

		public MyHandler(RegisterActivity act) {
			mOuter = new WeakReference<RegisterActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RegisterActivity outer = mOuter.get();
			if (outer != null) {

				switch (msg.what) {
				// Both 360 and 11101 take a member list from msg.obj; 360 stores it in
				// MySelfUtils, 11101 in MemberListUtils.
				case 360:
					MySelfUtils.getInstance().setMembers((List) msg.obj);
					break;
				// Fetches member UIDs with regHandler as the reply target, then leaves for
				// FrameworkActivity.
				case 413:
					MemberListUtils.getInstance().getMembersUID(outer,
							outer.regHandler);
					outer.goFrame();
					break;
				// The timeout is cancelled first; otherwise it could later run destory and show
				// the network error, and the following 11101 and 413 replies would be lost.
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
					UDPSocket.getInstance(outer)
							.sendFamilyMemberListRequest(SPUtils.getFID(),
									SPUtils.getUID());
					break;
				// On login failure the toast shows the text from msg.obj, and the user goes to
				// LoginActivity with the number prefilled.
				case 10001:
					outer.cancelTimeOut();
					outer.progressDismiss();
					String errStr = (String) msg.obj;
					Toast.makeText(outer, errStr, Toast.LENGTH_SHORT).show();
					outer.goLogin();
					break;
				// Marks the user logged in, stores the members and records one "_launch_times"
				// click for the saved uid. loginInfo2 is given regHandler, so its replies come
				// back here.
				case 11101:
					SPUtils.setLoginState(true);
					MemberListUtils.getInstance().setMembers((List) msg.obj);
					MyTaskUtils.getInstance().loginInfo2(outer.telStr,
							outer.telStr, outer.regHandler);
					SPUtils.setIsLaunch(outer.telStr, true);
					ClickModuleModel model = new ClickModuleModel(outer);
					model.updateClickTimes("_launch_times",
							SPUtils.getMySelf("myuid"), 1);
					MyTaskUtils.getInstance().doClickMedule2Server(outer);
					break;
				// 50004 and 50012 end the flow: stop the timeout, hide the progress view and
				// unregister before the error is shown.
				case 50004:
					outer.cancelTimeOut();
					outer.progressDismiss();
					outer.destory();
					String RegKeyErrStr = (String) msg.obj;
					outer.setTelErr(RegKeyErrStr);
					break;
				case 50012:
					outer.cancelTimeOut();
					outer.progressDismiss();
					outer.destory();
					String RegErrStr = (String) msg.obj;
					// 号码已绑定时直接转到登录
					if (RegErrStr.contains("绑定")) {
						Toast.makeText(outer, "此号码已经注册", Toast.LENGTH_SHORT)
								.show();
						outer.goLogin();
					} else {
						outer.setTelErr(RegErrStr);
					}
					break;
				// msg.obj is expected to map "UID" and "FID". The user is saved with the default
				// nickname and the UID as password, and a login is then sent with the number as
				// both name and password.
				case 100000:
					@SuppressWarnings("unchecked")
					Map<String, String> mapReg = (Map<String, String>) msg.obj;
					FS.getInstance().self().setNickname("新用户");
					SPUtils.setPassWord(mapReg.get("UID"));
					SPUtils.saveSelf(new UserInfoEntity(mapReg.get("UID"), mapReg
							.get("FID"), "新用户", 0, mapReg.get("UID")));
					// Example: for an 11-character number, the name meets the limit of at most 11
					// and the password fits 6 to 16, so the login goes out unless the network is
					// down.
					if (outer.validateStr(outer.telStr, outer.telStr)) {
						UDPSocket.getInstance(outer).sendLoginRequest(
								outer.telStr, outer.telStr);
					} else {
						outer.cancelTimeOut();
						outer.progressDismiss();
						outer.destory();
					}
					break;
				case 188039: // 注册操作中返回的验证码
					// A non-empty trimmed key is sent back with the number and the version
					// channel; an empty one ends the flow like the other failures.
					String validateStr = ((String) ((Map) msg.obj).get("key"))
							.trim();
					if (!TextUtils.isEmpty(validateStr)) {
						UDPSocket.getInstance(outer)
								.sendRegisteredKey(
										outer.telStr,
										validateStr,
										PhoneInfoUtils
												.getVersionChannel(outer));
					} else {
						outer.setTelErr("发生错误，注册失败");
						outer.cancelTimeOut();
						outer.progressDismiss();
						outer.destory();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Registered with UDPSocket only when the user taps register, not at creation, so a later tap
	 * attaches it again after destory removed it.
	 */
	private MyHandler regHandler = new MyHandler(this);

	/**
	 * Runs on the main thread, so the timeout thread posts message 123 here instead of touching
	 * views itself.
	 */
	private Handler viewHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 123) {
				progressDismiss();
				setTelErr("网络状况不好，请检测网络，稍后再试");
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();

		FS.getInstance().mRegActivity = this;

		setContentView(R.layout.act_register_new);

		mTag = 120200;
		initData();
		initView();
	}

	private void initData() {
		userModel = new UserModel(mActivity);
	}

	private void initView() {

		telEt = (EditText) findViewById(R.id.telEt);

		title = findViewById(R.id.title);
		titleTv = (TextView) title.findViewById(R.id.newTitleTv);
		titleTv.setText("注册");

		progressView = findViewById(R.id.progressView);
		tipsTv = (TextView) findViewById(R.id.tipsTv);

		telNor = findViewById(R.id.telNor);
		telSure = findViewById(R.id.telSure);
		telErr = findViewById(R.id.telErr);

		telEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setTelSure();
				} else {
					setTelNor();
				}
			}
		});
		telEt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setTelSure();
				}
				return false;
			}
		});
	}

	private void setTelNor() {
		telErr.setVisibility(View.GONE);
		telSure.setVisibility(View.GONE);
		telNor.setVisibility(View.VISIBLE);
		// The normal and selected states both restore the default-password hint that setTelErr
		// overwrites.
		tipsTv.setText("默认密码为您的手机号");
		tipsTv.setTextColor(0x7A000000);

	}

	private void setTelSure() {
		telErr.setVisibility(View.GONE);
		telSure.setVisibility(View.VISIBLE);
		telNor.setVisibility(View.GONE);
		tipsTv.setText("默认密码为您的手机号");
		tipsTv.setTextColor(0x7A000000);
	}

	public void progressShow() {
		progressView.setVisibility(View.VISIBLE);
	}

	public void progressDismiss() {
		progressView.setVisibility(View.GONE);
	}

	public void backOnClick(View v) {
		mActivity.finish();
	}

	public void registerOnClick(View v) {
		telStr = telEt.getText().toString().trim();
		if (validate(telStr)) {
			UDPSocket.getInstance(mActivity).registerCallBackHandler(
					regHandler);
			UDPSocket.getInstance(mActivity).sendRegistered(telStr, telStr);
			progressShow();
			setTimeOut();
		}
	}

	/**
	 * 将输入的注册MOBILE值进行判断
	 * 
	 * @param telStr
	 * @return 返回true通过，false重输
	 */
	private boolean validate(String telStr) {
		boolean result = false;
		// Network state is checked first; with no connection the number is not examined. A valid
		// number is also set as uid and telephone, with role 0 and the default nickname, on
		// FS.getInstance().self() before any request is sent.
		if (NetUtils.getInstance().netstate() == 0) {
			setTelErr("当前没有网络连接,请检查后重试");
		} else {
			if (!TextUtils.isEmpty(telStr)) {
				if (PhoneNumUtil.isMobileNo(telStr)) {
					result = true;
					FS.getInstance().self().setTelephone(telStr);
					FS.getInstance().self().setUid(telStr);
					FS.getInstance().self().setRole(0);
					FS.getInstance().self().setNickname("新用户");
				} else {
					setTelErr("请输入正确的手机号码");
				}
			} else {
				setTelErr("请输入手机号码");
			}
		}
		return result;
	}

	/**
	 * Any empty value, a name over 11 characters or a password outside 6 to 16 characters gives
	 * the generic failure tip. Example: a 12-character number fails the name limit.
	 */
	private boolean validateStr(String username, String password) {
		boolean result = false;
		if (username.equals("") || password.equals("")) {
			setTelErr("发生错误，注册失败");
		} else if (username.length() <= 11 && password.length() <= 16
				&& password.length() >= 6) {
			if (NetUtils.getInstance().netstate() == 0) {
				setTelErr("当前没有网络连接，请检查后重试");
			} else {
				result = true;
			}
		} else
			setTelErr("发生错误，注册失败");
		return result;
	}

	private void setTelErr(String str) {
		telErr.setVisibility(View.VISIBLE);
		telSure.setVisibility(View.GONE);
		telNor.setVisibility(View.GONE);
		tipsTv.setText(str);
		tipsTv.setTextColor(0xfff44336);
	}

	/**
	 * 跳转至登录界面,用于使手机号码已注册用户直接跳转进行登录
	 */
	private void goLogin() {
		// First finishes the framework and login activities held by FS.getInstance(), if set, so
		// the new LoginActivity opens prefilled with the number as both name and password.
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
		mActivity.finish();
	}

	private void goFrame() {
		if (FS.getInstance().mFrameworkActivity != null) {
			FS.getInstance().mFrameworkActivity.finish();
		}
		if (FS.getInstance().mLoginActivity != null) {
			FS.getInstance().mLoginActivity.finish();
		}
		final Intent intent = new Intent(mActivity, FrameworkActivity.class);
		mActivity.finish();
		startActivity(intent);
	}

	/**
	 * 当超时或者注册失败时，去除回调函数
	 */
	private void destory() {
		// Unregisters from UDPSocket and drops queued messages. It is called by the timeout
		// thread, the failure branches and onDestroy.
		UDPSocket.getInstance(mActivity).unregisterCallBackHandler(regHandler);
		regHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDestroy() {
		// The timeout is stopped before unregistering, so a pending timeout cannot post its
		// network error for a screen that is being destroyed.
		cancelTimeOut();
		destory();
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

	private void setTimeOut() {
		cancelTimeOut();
		thdTimeout = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A 10-second wait. cancelTimeOut interrupts this sleep, which jumps to the
					// catch and skips both destory and the error message.
					Thread.sleep(1000 * 10);
					destory();
					viewHandler.obtainMessage(123).sendToTarget();
				} catch (InterruptedException e) {
					L.e("maf", "error--", e);
				}
			}

		});
		thdTimeout.start();// 计时器开启

	}

	private void cancelTimeOut() {
		if (thdTimeout != null) {
			thdTimeout.interrupt();
			try {
				// Waits at most 3600 ms for the interrupted thread to end; it usually ends at
				// once, because the interrupt breaks its sleep.
				thdTimeout.join(100 * 36);
			} catch (InterruptedException e) {
				L.e("maf", "error--", e);
			}
			thdTimeout = null;
		}
	}
}
