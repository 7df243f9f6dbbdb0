/*
 * Shows seven radio buttons for today and the six days before it. init computes the dates once
 * into the shared dates array and labels each button with its day of month. r7 gets today and r1
 * the day six days back, so the buttons read oldest to newest. When a button is checked,
 * onCheckedChanged looks up that button's full date, shows it in a toast and passes it to the
 * optional OnChangeDate listener.
 */
package calbelia.mafamily.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.calbelia.mafamily.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateView extends FrameLayout implements RadioGroup.OnCheckedChangeListener {

	private View dateView;
	private RadioGroup group;
	private RadioButton r1, r2, r3, r4, r5, r6, r7;

	/**
	 * dates[i] is the yyyy-MM-dd date i days before the moment init ran, so dates[0] is today; it
	 * is filled once, and the labels do not change while the view exists.
	 */
	private String[] dates;

	/**
	 * Optional listener; while it is null, a selection only shows the toast.
	 */
	private OnChangeDate changeDate;

	public DateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DateView(Context context) {
		super(context);
		init(context);
	}

	public void init(Context context) {
		dateView = LayoutInflater.from(context).inflate(
				R.layout.item_date_group, null);
		group = (RadioGroup) dateView.findViewById(R.id.dateGroup);
		group.setOnCheckedChangeListener(this);
		r1 = (RadioButton) dateView.findViewById(R.id.r1);
		r2 = (RadioButton) dateView.findViewById(R.id.r2);
		r3 = (RadioButton) dateView.findViewById(R.id.r3);
		r4 = (RadioButton) dateView.findViewById(R.id.r4);
		r5 = (RadioButton) dateView.findViewById(R.id.r5);
		r6 = (RadioButton) dateView.findViewById(R.id.r6);
		r7 = (RadioButton) dateView.findViewById(R.id.r7);
		// Seven entries, one per radio button.
		dates = new String[7];
		for (int i = 0; i < 7; i++) {
			dates[i] = getDate(i);
		}
		// The last two characters of a yyyy-MM-dd string are the day of month, so a date ending in
		// -09 labels its button 09; the indexes run in reverse, so dates[0] goes to r7.
		r7.setText(dates[0].substring(dates[0].length() - 2, dates[0].length()));
		r6.setText(dates[1].substring(dates[1].length() - 2, dates[1].length()));
		r5.setText(dates[2].substring(dates[2].length() - 2, dates[2].length()));
		r4.setText(dates[3].substring(dates[3].length() - 2, dates[3].length()));
		r3.setText(dates[4].substring(dates[4].length() - 2, dates[4].length()));
		r2.setText(dates[5].substring(dates[5].length() - 2, dates[5].length()));
		r1.setText(dates[6].substring(dates[6].length() - 2, dates[6].length()));
		addView(dateView);
	}

	// 86400000 24小时
	private String getDate(int index) {
		// Computed in int: for index 6 this is 518,400,000 ms, well inside int range, and it is
		// widened to long in the subtraction below.
		int day = 24 * 60 * 60 * 1000 * index;
		return getNowTime(System.currentTimeMillis() - day);

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Stays empty if checkedId matches no button, for example -1 when the group is cleared,
		// and the listener then receives the empty string.
		String dateStr = "";
		if (checkedId == r1.getId()) {
			dateStr = dates[6];
			Toast.makeText(getContext(), dateStr, 1000).show();
		}
		if (checkedId == r2.getId()) {
			dateStr = dates[5];
			Toast.makeText(getContext(), dateStr, 1000).show();
		}
		if (checkedId == r3.getId()) {
			dateStr = dates[4];
			Toast.makeText(getContext(), dateStr, 1000).show();
		}
		if (checkedId == r4.getId()) {
			dateStr = dates[3];
			Toast.makeText(getContext(), dateStr, 1000).show();
		}
		if (checkedId == r5.getId()) {
			dateStr = dates[2];
			Toast.makeText(getContext(), dateStr, 1000).show();
		}
		if (checkedId == r6.getId()) {
			dateStr = dates[1];
			Toast.makeText(getContext(), dateStr, 1000).show();
		}
		if (checkedId == r7.getId()) {
			dateStr = dates[0];
			Toast.makeText(getContext(), dateStr, 1000).show();
		}
		// Runs after any toast, with the same string the toast showed.
		if (changeDate != null) {
			changeDate.onChange(dateStr);
		}
	}

	/**
	 * A new SimpleDateFormat is made on each call, and it formats in the device's default time
	 * zone.
	 */
	public String getNowTime(long milliseconds) {
		Date now = new Date(milliseconds);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(now);
	}

	public OnChangeDate getChangeDate() {
		return changeDate;
	}

	public void setChangeDate(OnChangeDate changeDate) {
		this.changeDate = changeDate;
	}

	/**
	 * Receives the checked date as yyyy-MM-dd, or an empty string when no button matched.
	 */
	public interface OnChangeDate {
		public void onChange(String date);
	}

}
