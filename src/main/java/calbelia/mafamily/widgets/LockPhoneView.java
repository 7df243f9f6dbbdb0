/*
 * A full-screen FrameLayout with two modes, picked once by the constructor flag. Lock mode shows a
 * clock, the date, the weekday and two buttons. The buttons send MainService intents with action
 * strings through FS.getInstance().startService. A TimeThread posts message 290 every second, and
 * the static MyHandler writes the HH:mm text into the static currentTime. Unlock mode shows six
 * indicators and a digit pad. changePwd builds currentPassWord, and valiPwd compares it with
 * lockPassWord once six digits are in. A match calls LockActivity.unLockPhone; a mismatch resets
 * the input.
 */
package calbelia.mafamily.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.melvador.java.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import calbelia.mafamily.act.eye.LockActivity;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.SPUtils;

public class LockPhoneView extends FrameLayout {

	/**
	 * Static because the static MyHandler has no outer instance; the most recently built lock view
	 * overwrites it.
	 */
	private static TextView currentTime;
	/**
	 * Handler() binds to the looper of the thread that builds the view, so the clock text is set
	 * on that thread.
	 */
	private MyHandler myHandler;
	private Thread timeThread;	// 时钟线程，视图移除时停止
	/**
	 * Grows one digit per keypress, up to six characters.
	 */
	private String currentPassWord = "";// 当前已输入的密码
	/**
	 * Replaced in initUnlockView according to SPUtils.getRole().
	 */
	private String lockPassWord = "123456";
	private TextView tishiTv;
	/**
	 * Six indicators; index i changes when the (i+1)th digit is entered.
	 */
	private ImageView[] ps;
	private Context context;

	public LockPhoneView(Context context, boolean isLockview) {
		super(context);
		this.context = context;
		// Fields for the other mode stay null: tishiTv and ps in lock mode, myHandler and
		// timeThread in unlock mode.
		if (isLockview) {
			initLockView();
		} else {
			initUnlockView();
		}
	}

	/**
	 * 锁定界面
	 */
	private void initLockView() {
		myHandler = new MyHandler();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the layout as this view's child, so view refers to
		// this.
		View view = inflater.inflate(R.layout.act_lock, this);
		currentTime = (TextView) view.findViewById(R.id.currentTime);
		// Started here and stopped in onDetachedFromWindow; the first tick comes one second later.
		timeThread = new TimeThread();
		timeThread.start();
		TextView currentDate = (TextView) view.findViewById(R.id.currentDate);
		// Date and weekday are set once; only the clock text refreshes each second.
		currentDate.setText(getCurDate());
		TextView currentWeek = (TextView) view.findViewById(R.id.currentWeek);
		currentWeek.setText(getCurWeek());
		//解开
		Button unlockBtn = (Button) view.findViewById(R.id.unlockBtn);
		unlockBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, MainService.class);
                i.setAction("pwdphone");
                FS.getInstance().startService(i);
            }
        });
		//求助
		Button callBtn = (Button) view.findViewById(R.id.callBtn);
		callBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, MainService.class);
                i.setAction("contactsphone");
                FS.getInstance().startService(i);
            }
        });
	}

	/**
	 * 获取当前月日
	 */
	private String getCurDate() {
		String time = TimeUtils.getToDayDate3();
		// Keeps the characters from index 5 to the end, so the returned string must have at least
		// five.
		return time.substring(5, time.length());
	}

	/**
	 * 获取当前日期是星期几
	 */
	private String getCurWeek() {
		Calendar c = Calendar.getInstance();
		// The weekday follows GMT+8, not the device zone: Sunday 20:00 UTC is already Monday 04:00
		// there.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		// Calendar numbers days 1 (Sunday) to 7 (Saturday); the number is compared as text.
		String tempWeek = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(tempWeek)) {
            return "星期日";
        } else if ("2".equals(tempWeek)) {
            return "星期一";
        } else if ("3".equals(tempWeek)) {
            return "星期二";
        } else if ("4".equals(tempWeek)) {
            return "星期三";
        } else if ("5".equals(tempWeek)) {
            return "星期四";
        } else if ("6".equals(tempWeek)) {
            return "星期五";
        } else if ("7".equals(tempWeek)) {
            return "星期六";
        } else {
			// Reached only for a value outside 1 to 7, which is returned as its digits.
			return tempWeek;
		}
	}

	/**
	 * 解锁界面
	 */
	private void initUnlockView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.act_unlock, this);
		// Role 2 reads the stored password from SPUtils.getBabyLockPwd; any other role keeps the
		// default.
		if (SPUtils.getRole()!=2) {
			lockPassWord= "123456";
		} else {
			lockPassWord = SPUtils.getBabyLockPwd();
		}
		tishiTv = (TextView) view.findViewById(R.id.tishiTv);
		ImageView p1 = (ImageView) view.findViewById(R.id.p1);
		ImageView p2 = (ImageView) view.findViewById(R.id.p2);
		ImageView p3 = (ImageView) view.findViewById(R.id.p3);
		ImageView p4 = (ImageView) view.findViewById(R.id.p4);
		ImageView p5 = (ImageView) view.findViewById(R.id.p5);
		ImageView p6 = (ImageView) view.findViewById(R.id.p6);
		ps = new ImageView[] { p1, p2, p3, p4, p5, p6 };

		// The hint follows the same role check as the password choice above.
		if (SPUtils.getRole()!=2) {
			tishiTv.setText("解锁密码为：123456");
		} else {
			tishiTv.setText("请输入密码");
		}

		view.findViewById(R.id.tv_num0).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						changePwd(0);

					}
				});
		view.findViewById(R.id.tv_num0).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						changePwd(0);
					}
				});
		// Each key sends its own digit to changePwd.
		view.findViewById(R.id.tv_num1).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						changePwd(1);
					}
				});
		view.findViewById(R.id.tv_num2).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						changePwd(2);
					}
				});
		view.findViewById(R.id.tv_num3).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						changePwd(3);
					}
				});
		view.findViewById(R.id.tv_num4).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						changePwd(4);
					}
				});
		view.findViewById(R.id.tv_num5).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						changePwd(5);
					}
				});
		view.findViewById(R.id.tv_num6).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						changePwd(6);
					}
				});
		view.findViewById(R.id.tv_num7).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						changePwd(7);
					}
				});
		view.findViewById(R.id.tv_num8).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						changePwd(8);
					}
				});
		view.findViewById(R.id.tv_num9).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						changePwd(9);
					}
				});

		//返回键
		view.findViewById(R.id.iv_back).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Sends the "lockphone" action the same way the lock-mode buttons send
                        // theirs.
                        Intent i = new Intent(context, MainService.class);
                        i.setAction("lockphone");
                        FS.getInstance().startService(i);
                    }
                });
	}

	/**
	 * Adds the digit only while fewer than six are entered, clears the hint and sets indicators 0
	 * to length-1. After "12", pressing 3 gives "123" and changes ps[0] to ps[2].
	 */
	private void changePwd(int num) {
		if (currentPassWord.length() < 6) {
			tishiTv.setText("");
			currentPassWord = currentPassWord + num;
			for (int i = 0; i < currentPassWord.length(); i++) {
				ps[i].setImageResource(R.drawable.d2);
			}
		}
		// Called on every press; valiPwd acts only at exactly six characters.
		valiPwd();
	}

	/**
	 * 验证密码
	 */
	private void valiPwd() {
		// Does nothing before the sixth digit.
		if (currentPassWord.length() == 6) {
			if (currentPassWord.equals(lockPassWord)) {
				Map<String, String> map = new HashMap<>();
				// The uid goes under key "IDto" in the map given to LockActivity.unLockPhone.
				map.put("IDto", SPUtils.getUID());
				LockActivity.unLockPhone(map);
			} else {
				// A mismatch resets all six indicators and empties the buffer, so the next press
				// starts a new entry.
				tishiTv.setText("密码错误");
				for (int i = 0; i < 6; i++) {
					ps[i].setImageResource(R.drawable.d1);
				}
				currentPassWord = "";
			}
		}
	}

	/**
	 * Handles only code 290 from TimeThread; any other code is ignored.
	 */
	static class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 290:
				long sysTime = System.currentTimeMillis();
				String sysTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date(sysTime));

				// In the 19-character "yyyy-MM-dd HH:mm:ss" form, index 11 up to length-3 (16)
				// keeps the five characters of HH:mm.
				sysTimeStr = sysTimeStr.substring(11,
						sysTimeStr.length() - 3);
				// Guards against an unset field, since the view is shared through a static.
				if (null != currentTime) {
					currentTime.setText(sysTimeStr);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// MainService builds a new view for each showing, so a removed one stops its clock for good
		if (timeThread != null) {
			// Wakes the thread out of sleep with InterruptedException, which ends run.
			timeThread.interrupt();
		}
	}

	/**
	 * Ticks every second until interrupted (onDetachedFromWindow).
	 */
	private class TimeThread extends Thread {
		@Override
		public void run() {
			while (true) {
				try {
					Thread.sleep(1000); // 休眠1秒
					// Sends the update through the handler's looper so the TextView is not touched
					// from this background thread.
					myHandler.obtainMessage(290)
							.sendToTarget();
				} catch (InterruptedException e) {
					// Returning ends the loop. An interrupt that arrives between sleeps leaves the
					// flag set, so the next sleep throws at once.
					return;
				}
			}
		}
	}

}
