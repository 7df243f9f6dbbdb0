/*
 * Bound service that counts elapsed seconds. onCreate starts a one-thread scheduler that, while
 * running is true, adds one to mDurationTime each second after a 50 ms delay. It posts the new
 * count as arg1 of a message with what 40019 to MainEyeFragment.vHandler whenever that handler is
 * set. Clients get the instance through TimerServiceBinder, and onDestroy clears running so later
 * ticks skip the count.
 */
package calbelia.mafamily.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;

import com.melvador.android.base.L;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import calbelia.mafamily.act.eye.MainEyeFragment;

/**
 * 游客时间统计
 */
public class VisitorService extends Service {
	/**
	 * Seconds counted since onCreate, written only on the scheduler thread.
	 */
	public int mDurationTime = 0;
	/**
	 * Checked on every tick, so clearing it stops counting and posting without cancelling the
	 * task.
	 */
	public boolean running = false;
	public int mDelayedTime = 0;
	ScheduledExecutorService mDelayedExecutor;
	int mSafeTime = 0;

	/**
	 * TimerService 后台服务的Binder实现
	 */
	public class TimerServiceBinder extends Binder {

		public VisitorService getTimerService() {
			return VisitorService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind makes a new binder, but every binder returns this same service instance.
		return new TimerServiceBinder();
	}

	/**
	 * 服务创建时执行
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		L.d("启动游客Service");
		mDelayedExecutor = Executors.newScheduledThreadPool(1);
		executeDurationTime();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
		L.d("退出游客Service");
	}
	/**
	 * 每秒累加游客时长并通知界面
	 */
	public void executeDurationTime() {
		running = true;
		mDelayedExecutor.scheduleAtFixedRate(new Runnable() {

			@Override
			public void run() {
				if (running) {
					mDurationTime = mDurationTime + 1;
					// A null handler skips the post for that tick while the count keeps going.
					if (MainEyeFragment.vHandler != null) {
						Message msg = MainEyeFragment.vHandler.obtainMessage();
						msg.what = 40019;
						msg.arg1 = mDurationTime;
						msg.sendToTarget();
					}
				}
			}
		}, 50L, 1000, TimeUnit.MILLISECONDS);

	}

}
