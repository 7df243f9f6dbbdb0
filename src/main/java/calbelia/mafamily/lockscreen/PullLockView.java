package calbelia.mafamily.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.melvador.java.utils.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import calbelia.mafamily.entity.NewMessageEntity;
import calbelia.mafamily.service.LockSercive;
import calbelia.mafamily.utils.WallPaperUtils;

/**
 * The replacement lock screen that LockSercive lays over the system one: the chosen wallpaper,
 * a clock, the SMS that arrive while it shows (handler what 8, obj NewMessageEntity) and an
 * upward swipe of a quarter of its height, which asks LockSercive to remove it.
 */
public class PullLockView extends FrameLayout {

	private static PullLockView current;

	public static Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 8 && current != null) {
				current.msgTv.setText(((NewMessageEntity) msg.obj).getContent());
				current.msgTv.setVisibility(View.VISIBLE);
			}
		}
	};

	private TextView timeTv;
	private TextView msgTv;
	private float downY;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			timeTv.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
			postDelayed(this, 1000);
		}
	};

	public PullLockView(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.view_pull_lock, this);
		((ImageView) view.findViewById(R.id.pullBackIv)).setImageBitmap(
				BitmapFactory.decodeFile(WallPaperUtils.getImageFile().getPath()));
		timeTv = (TextView) view.findViewById(R.id.currentTime);
		msgTv = (TextView) view.findViewById(R.id.pullMsgTv);
		String date = TimeUtils.getToDayDate3();
		((TextView) view.findViewById(R.id.currentDate)).setText(date.substring(5));
		SimpleDateFormat week = new SimpleDateFormat("EEEE", Locale.CHINA);
		week.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		((TextView) view.findViewById(R.id.currentWeek)).setText(week.format(new Date()));
		tick.run();
		current = this;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP && downY - event.getY() > getHeight() / 4) {
			Intent intent = new Intent(getContext(), LockSercive.class);
			intent.setAction(LockSercive.UNLOCK_ACTION);
			getContext().startService(intent);
		}
		return true;
	}

	public void Destory() {
		removeCallbacks(tick);
		if (current == this) {
			current = null;
		}
	}
}
