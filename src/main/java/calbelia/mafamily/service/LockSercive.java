package calbelia.mafamily.service;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.NewMessageEntity;
import calbelia.mafamily.lockscreen.PullLockView;
import calbelia.mafamily.utils.AppInfoUtils;
import calbelia.mafamily.utils.SPUtils;

/**
 * Shows a full-screen PullLockView overlay while started with LOCK_ACTION and removes it on
 * UNLOCK_ACTION. Screen events re-arm the lock only when locking is enabled in SPUtils and
 * FS.phoneIsUse is false.
 */
public class LockSercive extends Service {

	private static final String LOCK_NAME = "ma_lock";
	public static final String LOCK_ACTION = "lock";
	public static final String UNLOCK_ACTION = "unlock";
	public static final String ACTION_SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	public static final String ACTION_MISSED_CALL = "com.android.phone.NotificationMgr.MissedCall_intent";

	private Context mContext;
	private Intent maLockIntent = null;
	private WindowManager mWinMng;
	private PullLockView screenView;
	private Intent maLockIntent2;
	private KeyguardManager mKeyguardManager = null;
	private KeyguardLock mKeyguardLock = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mWinMng = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		
		// This intent carries LOCK_ACTION, so the receivers' startService calls go back through
		// onStartCommand into addView.
		maLockIntent2 = new Intent(mContext, LockSercive.class);
		maLockIntent2.setAction(LOCK_ACTION);
		maLockIntent = new Intent(this, LockSercive.class);
		maLockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		IntentFilter mScreenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		this.registerReceiver(mScreenOnReceiver, mScreenOnFilter);
		IntentFilter mScreenOffFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
		this.registerReceiver(mScreenOffReceiver, mScreenOffFilter);
		IntentFilter mSMSFilter = new IntentFilter(ACTION_SMS_RECEIVED);
		this.registerReceiver(mNewSMSReceiver, mSMSFilter);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY restarts can deliver a null intent. Then nothing is shown until the next
		// screen event.
		if (intent != null) {
			String action = intent.getAction();
			if (TextUtils.equals(action, LOCK_ACTION)) {
				addView();
			} else if (TextUtils.equals(action, UNLOCK_ACTION)) {
				removeView();
			}
		}
		return START_STICKY;
	}

	private void getName () {
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo cinfo =  am.getRunningTasks(1).get(0);
		ComponentName component = cinfo.topActivity;
		Log.i("msg", component.getPackageName() + ":::" + component.getClassName());
		String brand = Build.BRAND.toString();
		Log.i("msg", brand);
	}
	

	public void addView() {
		// Repeated LOCK starts reuse the attached view instead of stacking overlays, but
		// lock_status is still set each time.
		if (screenView == null) {
			screenView = new PullLockView(mContext);
			LayoutParams param = new LayoutParams();
			// system error window type, drawn above the keyguard
			param.type = LayoutParams.TYPE_SYSTEM_ERROR;
			param.format = PixelFormat.RGBA_8888;
			param.width = LayoutParams.MATCH_PARENT;
			param.height = LayoutParams.MATCH_PARENT;
			param.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_FULLSCREEN;

			mWinMng.addView(screenView, param);
		}
		FS.lock_status = true;
	}

	public void removeView() {
		// WindowManager.removeView throws for a view that is not attached. Clearing the field lets
		// the next addView build a fresh view.
		if (screenView != null) {
			screenView.Destory();
			mWinMng.removeView(screenView);
			screenView = null;
		}
		FS.lock_status = false;
	}

	private BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) && SPUtils.getLockStart() && !FS.phoneIsUse) {
					// Each event creates a new KeyguardLock and overwrites the field, then starts
					// the overlay.
					mKeyguardManager = (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);
					mKeyguardLock = mKeyguardManager.newKeyguardLock(LOCK_NAME);
					mKeyguardLock.disableKeyguard();
					startService(maLockIntent2);
			}
		}
	};

	private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.SCREEN_OFF") && SPUtils.getLockStart() && !FS.phoneIsUse) {
				// Dropping the old overlay on screen off makes the following LOCK start build a
				// new PullLockView.
				removeView();
					mKeyguardManager = (KeyguardManager) context.getSystemService(KEYGUARD_SERVICE);
					mKeyguardLock = mKeyguardManager.newKeyguardLock(LOCK_NAME);
					mKeyguardLock.disableKeyguard();
					startService(maLockIntent2);
			}
		}
	};
	 
	private BroadcastReceiver mNewSMSReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();

			// Messages are forwarded only while the overlay is up.
			if (action.equals(ACTION_SMS_RECEIVED) && FS.lock_status) {

				SmsMessage msg = null;
				Bundle bundel = intent.getExtras();
				Object[] smspdu = (Object[]) bundel.get("pdus");
				// Each PDU is decoded separately, so a multi-part SMS posts one entity per part.
				for (Object element : smspdu) {
					msg = SmsMessage.createFromPdu((byte[]) element);
					String title = msg.getDisplayOriginatingAddress();
					String content = msg.getDisplayMessageBody();
					long time = msg.getTimestampMillis();
					Date tiemDate = new Date(time);
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
					String startTime = formatter.format(tiemDate);
					String desc = ":";
					String titleAppName = AppInfoUtils.getSMSAppPkg();
					String message = title + desc + content;
					NewMessageEntity entity = new NewMessageEntity(titleAppName, title, content, startTime, message);
					entity.setType(3);
					PullLockView.handler.obtainMessage(8, entity).sendToTarget();

				}
			}
		};
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Matches the three registrations in onCreate. Unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(mScreenOnReceiver);
		unregisterReceiver(mScreenOffReceiver);
		unregisterReceiver(mNewSMSReceiver);
		// the overlay goes with this instance; the restarted one adds its own at the next screen event
		removeView();
		// restart the service so the lock screen stays available
		Intent service = new Intent(this,LockSercive.class);
		this.startService(service);
	}
}
