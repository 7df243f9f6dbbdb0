package calbelia.mafamily.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.privivia.defuninstall.DeviceAdminManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.eye.LockActivity;
import calbelia.mafamily.act.eye.LockAuthActivity;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.db.model.LocationTrackModel;
import calbelia.mafamily.db.model.MsgModel;
import calbelia.mafamily.entity.LocationEntity;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.LocationUtis;
import calbelia.mafamily.utils.MapTag;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.WeekPlanManager;
import calbelia.mafamily.widgets.LockPhoneView;

/**
 * The app's background service. It takes this phone's pushes from the server (serviceHandler is
 * registered with UDPSocket), shows the lock screen (LockPhoneView over every window) on the
 * actions "lockphone", "pwdphone", "contactsphone" and "unlockphone", runs the weekly plans each
 * minute on a child's phone and reports this phone's battery each minute and its position every
 * five minutes, every ten seconds while a member traces it.
 */
public class MainService extends Service implements MapTag.BDLocListener {

	private static final int MINUTE = 1, LOCATE = 2, RELOCK = 3;

	public static Handler serviceHandler;
	/** Set when an answer to a sent invitation, an invitation, an application or an answer to a sent application arrives. */
	public static boolean reviewInviteFlag, inviteFlag, applyFlag, reviewApplyFlag;

	private WindowManager windowManager;
	private LockPhoneView lockView;
	private boolean locked;
	private boolean traced;
	private String fromUid;
	private WeekPlanManager weekPlanManager;

	private final PhoneStateListener phoneListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			FS.phoneIsUse = state != TelephonyManager.CALL_STATE_IDLE;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		weekPlanManager = new WeekPlanManager(this);
		serviceHandler = new ServiceHandler();
		UDPSocket.getInstance(this).registerCallBackHandler(serviceHandler);
		LocationUtis.getInstance().setLocListener(this);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_CALL_STATE);
		serviceHandler.sendEmptyMessage(MINUTE);
		serviceHandler.sendEmptyMessage(LOCATE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if ("lockphone".equals(action)) {
			if (intent.getStringExtra("fromuid") != null) {
				fromUid = intent.getStringExtra("fromuid");
			}
			locked = true;
			showLockView(true);
			// a plan's lock begins: its tip, once
			if (FS.lockPlanTag && SPUtils.getCanShowAuthTips()) {
				SPUtils.setCanShowAuthTips(false);
				startActivity(new Intent(this, LockAuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} else if ("pwdphone".equals(action)) {
			showLockView(false);
		} else if ("contactsphone".equals(action)) {
			// The lock screen steps aside for the dialer; it comes back after 30 s unless a call is on.
			removeLockView();
			startActivity(callIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			serviceHandler.sendEmptyMessageDelayed(RELOCK, 30000);
		} else if ("unlockphone".equals(action)) {
			locked = false;
			removeLockView();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		UDPSocket.getInstance(this).unregisterCallBackHandler(serviceHandler);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,
				PhoneStateListener.LISTEN_NONE);
		LocationUtis.getInstance().setLocListener(null);
		serviceHandler.removeCallbacksAndMessages(null);
		serviceHandler = null;
		removeLockView();
		super.onDestroy();
	}

	private void showLockView(boolean isLockview) {
		removeLockView();
		lockView = new LockPhoneView(this, isLockview);
		LayoutParams layoutParams = new LayoutParams();
		layoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
		layoutParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowManager.addView(lockView, layoutParams);
	}

	private void removeLockView() {
		if (lockView != null) {
			windowManager.removeView(lockView);
			lockView = null;
		}
	}

	/** The dialer with the number of the parent who locked the phone, when the family list has it. */
	private Intent callIntent() {
		for (UserInfoEntity u : FS.getInstance().mMemberAll) {
			if (u.getUid().equals(fromUid) && u.getTelephone() != null) {
				return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + u.getTelephone()));
			}
		}
		return new Intent("android.intent.action.CALL_BUTTON");
	}

	/** This phone's position, in micro-degrees. */
	@Override
	public void onUploadLocation(LocationEntity loc) {
		if (FS.getLoginState()) {
			String lat = String.valueOf(Math.round(loc.getLatitude() * 1E6));
			String lng = String.valueOf(Math.round(loc.getLongitude() * 1E6));
			if (NetUtils.getInstance().netstate() == 0) {
				// kept until the main screen sends it (FrameworkActivity.sendOfflineData)
				LocationTrackModel.insertTrack(this, SPUtils.getFID(), SPUtils.getUID(), lat, lng, loc.getDatetime(),
						LocationUtis.getInstance().getTag());
			} else {
				UDPSocket.getInstance(this).sendLocationReport(lat, lng, LocationUtis.getInstance().getTag(),
						loc.getDatetime());
			}
		}
	}

	private void reportBattery() {
		Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (FS.getLoginState() && battery != null) {
			UDPSocket.getInstance(this).sendBatteryReport(String.valueOf(battery.getIntExtra(
					BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100)));
		}
	}

	/** Adds a pushed family request to its list and tells the screens. */
	private void addRequest(List<Map<String, String>> list, Map<String, String> request) {
		list.add(request);
		sendMsgBroadcast();
	}

	private void sendMsgBroadcast() {
		Intent intent = new Intent("com.calbelia.MsgBroadcast");
		intent.putExtra("HasNewChatMessage", SPUtils.getTagBoolValue("HasNewChatMessage"));
		sendBroadcast(intent);
	}

	/** The phone's default notification sound, for a chat message. */
	private void playNotifySound() {
		MediaPlayer player = MediaPlayer.create(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}

	private class ServiceHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Map<String, String> map = msg.obj instanceof Map ? (Map<String, String>) msg.obj : null;
			switch (msg.what) {
			case MINUTE:
				if (FS.getLoginState() && SPUtils.getRole() == 2) {
					Map<String, String> me = new HashMap<String, String>();
					me.put("IDto", SPUtils.getUID());
					weekPlanManager.loopWeekPlan(me);
				}
				reportBattery();
				// at the start of the next minute, so that no minute (00:00 re-arms the plans) is skipped
				sendEmptyMessageDelayed(MINUTE, 60000 - System.currentTimeMillis() % 60000);
				break;
			case LOCATE:
				if (FS.getLoginState()) {
					LocationUtis.getInstance().requestLocation();
				}
				sendEmptyMessageDelayed(LOCATE, traced ? 10000 : 300000);
				break;
			case RELOCK:
				if (locked && FS.phoneIsUse) {
					sendEmptyMessageDelayed(RELOCK, 30000);
				} else if (locked) {
					showLockView(true);
				}
				break;
			case 60001: // 锁屏: seconds "0" until unlocked, else the unlock comes by itself when they are up
				removeMessages(60003);
				LockActivity.lockPhone(map);
				int seconds = Integer.parseInt(map.get("seconds"));
				if (seconds > 0) {
					sendMessageDelayed(obtainMessage(60003, map), seconds * 1000L);
				}
				break;
			case 60002: // 延时锁屏
				Toast.makeText(MainService.this, "家长将在" + Integer.parseInt(map.get("delay")) / 60 + "分钟后锁定手机",
						Toast.LENGTH_LONG).show();
				break;
			case 60003: // 解锁
				removeMessages(60003);
				LockActivity.unLockPhone(map);
				break;
			case 60004: // 宝贝锁屏密码
				SPUtils.setMySelf("mylockpwd", map.get("pwd"));
				FS.getInstance().self().setScLockPwd(map.get("pwd"));
				break;
			case 60005: // 防卸载请求
				Activity act = FS.getInstance().mFrameworkActivity;
				if (act != null) {
					DeviceAdminManager.getInstance().RequestAsAdmin(act);
				}
				break;
			case 60006: // 取消防卸载
				DeviceAdminManager.getInstance().RequestNotAsAdmin();
				break;
			case 60007: // 宝贝的防卸载状态
				SPUtils.setUninstallLocked(map.get("IDfr"), "1".equals(map.get("state")));
				break;
			case 60008: // 收到邀请
				inviteFlag = true;
				addRequest(FS.getInstance().getBeInvitationList(), map);
				break;
			case 60009: // 邀请已回复
				reviewInviteFlag = true;
				addRequest(FS.getInstance().getInvitationList(), map);
				break;
			case 60010: // 收到申请
				applyFlag = true;
				addRequest(FS.getInstance().getBeApplyforList(), map);
				break;
			case 60011: // 申请已回复
				reviewApplyFlag = true;
				addRequest(FS.getInstance().getApplyforList(), map);
				break;
			case 60012: // 聊天消息
				new MsgModel(MainService.this).insert(map.get("fid"), map.get("IDfr"), map.get("nickname"),
						map.get("time"), map.get("msg"));
				SPUtils.setTagBoolValue("HasNewChatMessage", true);
				sendMsgBroadcast();
				if (SPUtils.getMsgNotifyVoice()) {
					playNotifySound();
				}
				if (SPUtils.getMsgNotifyVerberate()) {
					((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
				}
				break;
			case 60013: // 开始追踪
			case 60014: // 结束追踪
				traced = msg.what == 60013;
				removeMessages(LOCATE);
				sendEmptyMessage(LOCATE);
				break;
			case 60015: // 成员变化
			case 912: // 手机号码已修改
				MemberListUtils.getInstance().getMembersUID(MainService.this, null);
				UDPSocket.getInstance(MainService.this).sendFamilyMemberListRequest(SPUtils.getFID(), SPUtils.getUID());
				break;
			default:
				break;
			}
		}
	}
}
