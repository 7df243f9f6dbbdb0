/*
 * Shows a full-screen lock overlay with a clock, date and weekday, and buttons to unlock or to
 * dial. The overlay is added straight to the WindowManager, not set as the activity's content. A
 * background TimeThread posts a message every second to MyHandler, which rewrites the clock text
 * on the main thread. The dial button starts a worker that counts to 30 seconds. Unless
 * FS.phoneIsUse turns true or the count is stopped, it then finishes this screen, opens
 * IdleTipsActivity and reopens the lock screen five seconds later. The static unLockPhone and
 * lockPhone methods let other screens change the lock state through MainService and SPUtils.
 */
package calbelia.mafamily.act.eye;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.melvador.java.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 锁屏页面
 *
 */
public class LockActivity extends BaseActivity {
	public TextView currentTime;//时间
	private static OnLockActivityListener onLockActivityListener;
	/**
	 * Seconds counted by the dial worker; the worker stops once it reaches 30, and onPause resets
	 * it to 0.
	 */
	private int elapsed = 0;
	private Thread thread = null;
	/**
	 * Loop flag for the dial worker; clearing it in onRestart or onDestroy ends the loop at its
	 * next check.
	 */
	private boolean hasThread = false;
	private View overlay;	// 锁屏悬浮层，onDestroy时移除
	private TimeThread timeThread;	// 时钟线程，onDestroy时停止

    private MyHandler mHandler = new MyHandler(this);
    private static final int msgKey1 = 1;
    /**
     * Holds the activity only weakly, so a message still queued after the activity is gone does
     * nothing instead of touching a dead view.
     */
    static class MyHandler extends Handler {
        private final WeakReference<LockActivity> mOuter;

        public MyHandler(LockActivity act) {
            mOuter = new WeakReference<>(act);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LockActivity outer;
            if ((outer = mOuter.get()) != null) {
                switch (msg.what) {
                    case msgKey1:
                        long sysTime = System.currentTimeMillis();
                        // 截取 HH:mm
                        String sysTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(sysTime));
                        // The formatted string is 19 characters, so cutting from index 11 to
                        // length minus 3 keeps positions 11 through 15; "...09:05:30" becomes
                        // "09:05".
                        sysTimeStr = sysTimeStr.substring(11, sysTimeStr.length() - 3);
                        outer.currentTime.setText(sysTimeStr);
                        break;
                }
            }
        }
    }

	/**
	 * Latest created instance, kept statically so the dial worker and unLockPhone can finish the
	 * lock screen from outside the activity.
	 */
	private static LockActivity act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		//统计推送的打开率
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		act = this;
		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		LayoutParams layoutParams = new LayoutParams();
		// The view is added as a system-level window of this type at the screen origin, so it is
		// drawn apart from the activity's own window; onDestroy must remove it through the overlay
		// field or it stays on screen.
		layoutParams.type = LayoutParams.TYPE_SYSTEM_ERROR;
		layoutParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		layoutParams.x = 0;
		layoutParams.y = 0;
		LayoutInflater inflater = LayoutInflater.from(FS.getInstance());
		View v = inflater.inflate(R.layout.act_lock, null);
		v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		v.findViewById(R.id.unlockBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {	// 点击进入解锁界面
				Intent it = new Intent(LockActivity.this,UnLockActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				FS.getInstance().startActivity(it);
			}
		});
		if (thread != null) {	// 如果存在thread就释放并且赋值为null
			thread.interrupt();
			thread = null;
			elapsed = 0;
		}
		
		v.findViewById(R.id.callBtn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {	// 点击拨号图标 --- 实现30秒内没有拨号进入空闲提示界面
				Intent intent = new Intent("android.intent.action.CALL_BUTTON");
			    startActivity(intent);
				hasThread = true;
				// Each pass sleeps one second and then increments elapsed, so the branch below
				// fires after the 30th sleep, while elapsed is 29. It then clears hasThread, and
				// the increment to 30 ends the loop. An interrupt is only logged, so stopping
				// relies on hasThread being false.
				thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						while(hasThread && !FS.phoneIsUse && elapsed<30){
							try {
								Thread.sleep(1000L);
								if (elapsed >= 29) {
									if (act != null && !act.isFinishing()) {
										act.finish();
									}
									Intent i = new Intent(FS.getInstance(),IdleTipsActivity.class);
									i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									FS.getInstance().startActivity(i);
									// Five seconds after the idle tips screen opens, the lock
									// screen is started again, but only if
									// FS.getInstance().idleTipsActivity is not null at that
									// moment.
									TimerTask timertask = new TimerTask() {
										@Override
										public void run() {
												if(FS.getInstance().idleTipsActivity != null){
													Intent i = new Intent(FS.getInstance(),LockActivity.class);
													// A freshly built Intent carries no flags, so the
													// three flags are added each time.
													if((i.getFlags()&Intent.FLAG_ACTIVITY_NEW_TASK) == 0){
														i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
													}
													FS.getInstance().startActivity(i);
												}
										}
									};
									Timer t = new Timer();
									t.schedule(timertask, 5*1000);
									// Records the locked state before the loop ends.
									SPUtils.setIsLockedState(true);
									hasThread = false;
								}
								elapsed++;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				});
				thread.start();
			}
		});
		currentTime = (TextView) v.findViewById(R.id.currentTime);	// 当前时间
		// The clock text first updates one second after start, since TimeThread sleeps before its
		// first post.
		timeThread = new TimeThread();
		timeThread.start();
		TextView currentDate = (TextView) v.findViewById(R.id.currentDate);
		currentDate.setText(getCurDate());
		TextView currentWeek = (TextView) v.findViewById(R.id.currentWeek);
		currentWeek.setText(getCurWeek());
		LockActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		windowManager.addView(v, layoutParams);
		overlay = v;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Clearing hasThread before the interrupt stops the dial countdown when the activity comes
		// back to the foreground.
		hasThread = false;
		if (thread != null) {	// 如果存在thread就释放并且赋值为null
			thread.interrupt();
			thread = null;
		}
	}

	// 解锁手机
	public static void unLockPhone(Map<String, String> map) {
		// Only a live instance is finished; the service request and flag resets below run even
		// when no lock screen exists.
		if (act != null && !act.isFinishing()) {
			act.finish();
		}
		Intent intent = new Intent(FS.getInstance(),MainService.class);
		intent.setAction("unlockphone");
		FS.getInstance().startService(intent);
		SPUtils.setIsLockedState(false);
		SPUtils.setIsLockedByHand(false);
		FS.lockPlanTag = false;
		// A null map skips the network reply; UnLockActivity passes its own UID under "IDto".
		if (map != null) {
			UDPSocket.getInstance(FS.getInstance()).sendAnswerUnLockRequest(map.get("IDto"));
		}
	}
	// 锁定手机
	public static void lockPhone(Map<String, String> map) {
		// Marks the lock as manual before asking MainService to lock; a non-null map adds the
		// sender's "IDfr" value as "fromuid".
		SPUtils.setIsLockedByHand(true);
		Intent intent = new Intent(FS.getInstance(),MainService.class);
		intent.setAction("lockphone");
		if (map != null) {
			intent.putExtra("fromuid", map.get("IDfr"));
		}
		FS.getInstance().startService(intent);
	}

	/**
	 * The listener is held statically, so one listener is shared across instances and outlives any
	 * single activity.
	 */
	public static OnLockActivityListener getOnLockActivityListener() {
		return onLockActivityListener;
	}

	public static void setOnLockActivityListener(
			OnLockActivityListener onLockActivityListener) {
		LockActivity.onLockActivityListener = onLockActivityListener;
	}

	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
		// Zeroing elapsed restarts the dial worker's 30-second count each time this activity is
		// paused.
		elapsed = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (thread != null) {	// 如果存在thread就释放并且赋值为null
			thread.interrupt();
			thread = null;
		}
		hasThread = false;
		// The interrupt makes TimeThread leave its loop through the InterruptedException path.
		timeThread.interrupt();
		if (overlay != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		}
	}


	public class TimeThread extends Thread {
		public void run() {
			do {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = msgKey1;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					return;	// onDestroy
				}
			} while (true);
		}
	}

	/**
	 * 锁屏界面的回调
	 *
	 */
	public interface OnLockActivityListener {
		public void oncallback();
	}
	
	private String getCurDate(){
		String date=TimeUtils.getToDayDate3();
		// Drops the first five characters of the string from TimeUtils.getToDayDate3.
		return date.substring(5, date.length());
	}

	private String getCurWeek(){
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, read here in the GMT+8 zone; each
		// number maps to the matching Chinese weekday name, and no other value can occur.
		Calendar c = Calendar.getInstance();
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String mWay = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
		if ("1".equals(mWay)) {
			mWay = "星期日";
		} else if ("2".equals(mWay)) {
			mWay = "星期一";
		} else if ("3".equals(mWay)) {
			mWay = "星期二";
		} else if ("4".equals(mWay)) {
			mWay = "星期三";
		} else if ("5".equals(mWay)) {
			mWay = "星期四";
		} else if ("6".equals(mWay)) {
			mWay = "星期五";
		} else if ("7".equals(mWay)) {
			mWay = "星期六";
		}
		return mWay;
	}
}
