/*
 * Bottom-anchored dialog for choosing a lock duration or a delay duration in minutes, then passing
 * the choice to a Dialogcallback as zero-padded seconds. The constructor inflates the layout and
 * wires five buttons in each of two radio groups. It also preselects the button that matches the
 * stored lock time. Clicking a button in one group clears the other group, and the fifth button of
 * each group opens a TimePickerDialog whose result becomes that button's text. The OK handler
 * reads whichever button is checked, converts its minutes with valueToString and calls the
 * callback, so setDialogCallback must be called before OK for anything to be reported.
 */
package calbelia.mafamily.widgets;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.melvador.android.utils.ActivityUtils;

import calbelia.mafamily.utils.SPUtils;

public class SetLockDialog implements View.OnClickListener {
	private Context context;
	private Dialog dialog;
	private RadioGroup lockRg;
	private RadioGroup deyRg;
	private Button okBtn;
	private Button cancelBtn;
	private int currentType = 0;// 0 未定义,1 锁定,2 锁定自定义,3 延迟，4 延迟自定义
	private Dialogcallback dialogcallback;
	/**
	 * Minutes parsed from the checked button's text during OK; both this and currentType go back
	 * to 0 once OK finishes.
	 */
	private int currentValue = 0;

	/**
	 * Largest value with 1, 2, ... 9 decimal digits, ending at Integer.MAX_VALUE so that sizeOfInt
	 * stops at index 9 at the latest for any int.
	 */
	static final int[] sizeTable = {9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999, Integer.MAX_VALUE};
	/**
	 * Recolors every button of both groups whenever either group's selection changes, so the
	 * checked button stands out and any cleared button returns to the plain color.
	 */
	final RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			for (int i = 0; i < lockRg.getChildCount(); i++) {
				RadioButton r = (RadioButton) lockRg.getChildAt(i);
				if (r.isChecked())
					r.setTextColor(0xff00b7ff);
				else
					r.setTextColor(0xff333333);
			}
			for (int i = 0; i < deyRg.getChildCount(); i++) {
				RadioButton r = (RadioButton) deyRg.getChildAt(i);
				if (r.isChecked())
					r.setTextColor(0xff00b7ff);
				else
					r.setTextColor(0xff333333);
			}
		}
	};

	/**
	 * Clicking any delay button clears the lock group, keeping at most one selection across the
	 * two groups; only the fifth delay button opens the picker, with type 4.
	 */
	final View.OnClickListener onDeyRadioListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			clearRadioGroup(lockRg);
			if (v.getId() == R.id.deyRdo5) {
				currentType = 4;
				showPicker(currentType);
			}
		}
	};

	/**
	 * Mirror of the delay listener: it clears the delay group, and the fifth lock button opens the
	 * picker with type 2.
	 */
	View.OnClickListener onLockRadioListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			clearRadioGroup(deyRg);
			if (v.getId() == R.id.lockRdo5) {
				currentType = 2;
				showPicker(currentType);
			}
		}
	};

	/**
	 * Scans for a checked child and clears the whole group once one is found; every child is cast
	 * to RadioButton, so any other child type makes the cast throw.
	 */
	private void clearRadioGroup(RadioGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton r = (RadioButton) group.getChildAt(i);
			if (r.isChecked()) {
				group.clearCheck();
				break;
			}
		}
	}

	/**
	 * The picker opens at 0:00 in 24-hour mode, and its hour and minute become total minutes on
	 * the matching custom button: for example, 1:30 gives 90, which OK later parses. Type 2
	 * targets the lock button and any other value targets the delay button.
	 */
	private void showPicker(final int type) {
		TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				int min = hourOfDay * 60 + minute;
				if (type == 2)
					((RadioButton) dialog.findViewById(R.id.lockRdo5)).setText("" + min);
				else
					((RadioButton) dialog.findViewById(R.id.deyRdo5)).setText("" + min);
			}
		}, 0, 0, true);

		timePickerDialog.setTitle("自定义");
		timePickerDialog.setCancelable(true);
		timePickerDialog.show();
	}

	public SetLockDialog(Context ctx) {
		context = ctx;
		dialog = new Dialog(context, R.style.lockDialog);


		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = ActivityUtils.mScreenWidth;
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.setlockstyle);

		dialog.setContentView(R.layout.dlg_setlock);
		lockRg = (RadioGroup) dialog.findViewById(R.id.lockRg);
		deyRg = (RadioGroup) dialog.findViewById(R.id.deyRg);

		okBtn = (Button) dialog.findViewById(R.id.okBtn);
		cancelBtn = (Button) dialog.findViewById(R.id.cancelBtn);

		okBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);

		RadioButton lockRdo1 = (RadioButton) dialog.findViewById(R.id.lockRdo1);
		lockRdo1.setOnClickListener(onLockRadioListener);
		RadioButton lockRdo2 = (RadioButton) dialog.findViewById(R.id.lockRdo2);
		lockRdo2.setOnClickListener(onLockRadioListener);
		RadioButton lockRdo3 = (RadioButton) dialog.findViewById(R.id.lockRdo3);
		lockRdo3.setOnClickListener(onLockRadioListener);
		RadioButton lockRdo4 = (RadioButton) dialog.findViewById(R.id.lockRdo4);
		lockRdo4.setOnClickListener(onLockRadioListener);
		RadioButton lockRdo5 = (RadioButton) dialog.findViewById(R.id.lockRdo5);
		lockRdo5.setOnClickListener(onLockRadioListener);

		RadioButton deyRdo1 = (RadioButton) dialog.findViewById(R.id.deyRdo1);
		deyRdo1.setOnClickListener(onDeyRadioListener);
		RadioButton deyRdo2 = (RadioButton) dialog.findViewById(R.id.deyRdo2);
		deyRdo2.setOnClickListener(onDeyRadioListener);
		RadioButton deyRdo3 = (RadioButton) dialog.findViewById(R.id.deyRdo3);
		deyRdo3.setOnClickListener(onDeyRadioListener);
		RadioButton deyRdo4 = (RadioButton) dialog.findViewById(R.id.deyRdo4);
		deyRdo4.setOnClickListener(onDeyRadioListener);
		RadioButton deyRdo5 = (RadioButton) dialog.findViewById(R.id.deyRdo5);
		deyRdo5.setOnClickListener(onDeyRadioListener);

		// Both groups share one listener so that highlighting always covers the two groups
		// together.
		lockRg.setOnCheckedChangeListener(checkedChangeListener);
		deyRg.setOnCheckedChangeListener(checkedChangeListener);

		// stored lock time is in seconds, the buttons show minutes
		int time = Integer.parseInt(SPUtils.getLockTime(SPUtils.getMySelf("myuid")));
		// For example, a stored 900 seconds is 15 minutes and checks the first lock button, while
		// 600 gives 10, which matches none and is shown on the custom button instead. A
		// non-numeric stored value makes parseInt throw here.
		time = (time / 60);
		if (time == 15)
			lockRdo1.setChecked(true);
		else if (time == 30)
			lockRdo2.setChecked(true);
		else if (time == 45)
			lockRdo3.setChecked(true);
		else if (time == 60)
			lockRdo4.setChecked(true);
		else {
			lockRdo5.setText("" + time);
			lockRdo5.setChecked(true);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each group is scanned for its checked button. Numeric text is taken as minutes and
		// reported as type 1 (lock) or 3 (delay) in seconds: for example, 15 becomes 900 and the
		// string "0900". Text of "+" shows a toast and reports nothing. OK leaves the dialog open.
		case R.id.okBtn: {
			RadioButton r;
			for (int j = 0; j < lockRg.getChildCount(); j++) {
				r = (RadioButton) lockRg.getChildAt(j);
				if (r.isChecked()) {
					currentType = 1;
					if (r.getText().toString().equals("+")) {
						currentType = 2;
						Toast.makeText(context, "参数错误", 1000).show();
						break;
					} else {
						currentValue = Integer.parseInt(r.getText().toString());
						if (dialogcallback != null) {
							dialogcallback.dialogdo(currentType, valueToString(currentValue * 60));
						}
						break;
					}
				}
			}
			for (int j = 0; j < deyRg.getChildCount(); j++) {
				r = (RadioButton) deyRg.getChildAt(j);
				if (r.isChecked()) {
					currentType = 3;
					if (r.getText().toString().equals("+")) {
						currentType = 4;
						Toast.makeText(context, "参数错误", 1000).show();
						break;
					} else {
						currentValue = Integer.parseInt(r.getText().toString());
						if (dialogcallback != null) {
							dialogcallback.dialogdo(currentType, valueToString(currentValue * 60));
						}
						break;
					}
				}
			}
			// Reset so that the next OK starts again from the undefined state.
			currentType = 0;
			currentValue = 0;
		}
		break;

		case R.id.cancelBtn:
			dialog.dismiss();
			break;

		}
	}

	/**
	 * Left-pads to at least four digits using the digit count: 900 has 3 digits and becomes
	 * "0900", 60 becomes "0060", and 5400 stays "5400".
	 */
	private String valueToString(int value) {
		String s = "";
		switch (sizeOfInt(value)) {
		case 1:
			s = "000" + value;
			break;
		case 2:
			s = "00" + value;
			break;
		case 3:
			s = "0" + value;
			break;

		default:
			s = "" + value;
			break;
		}
		return s;
	}

	/**
	 * Counts the decimal digits of a non-negative value by finding the first threshold it does not
	 * exceed: 900 passes 9 and 99 and stops at 999, index 2, which gives 3.
	 */
	static int sizeOfInt(int x) {
		int i = 0;
		while (x > sizeTable[i])
			i++;

		return i + 1;
	}

	public void show() {
		dialog.show();
	}

	/**
	 * hide keeps the dialog and its selections for a later show, whereas dismiss closes it.
	 */
	public void hide() {
		dialog.hide();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public void setDialogCallback(Dialogcallback dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

	/**
	 * Receives type 1 or 3 from OK and the duration as a padded seconds string.
	 */
	public interface Dialogcallback {
		public void dialogdo(int type, String value);
	}

}
