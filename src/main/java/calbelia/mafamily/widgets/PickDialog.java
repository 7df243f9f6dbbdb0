/*
 * Wraps a Dialog that holds two NumberPickers, one for hours (0 to 23) and one for minutes (0 to
 * 59). The constructor builds and configures everything. show, hide and dismiss pass straight
 * through to the dialog, and a Dialogcallback can be stored for later use.
 */
package calbelia.mafamily.widgets;

import android.app.Dialog;
import android.content.Context;

import com.calbelia.mafamily.R;

import net.simonvt.numberpicker.NumberPicker;

public class PickDialog {

	private Dialog dialog;
	private NumberPicker pick_h;
	private NumberPicker pick_m;
	private Context context;

	private Dialogcallback dialogcallback;

	public void setDialogCallback(Dialogcallback dialogback) {
		this.dialogcallback = dialogback;
	}

	public PickDialog(final Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.dateDialog);
		dialog.setContentView(R.layout.dlg_pick);
		pick_h = (NumberPicker) dialog.findViewById(R.id.pick_h);
		pick_m = (NumberPicker) dialog.findViewById(R.id.pick_m);
		// The limits are inclusive: hours 0 to 23 and minutes 0 to 59.
		pick_h.setMaxValue(23);
		pick_m.setMaxValue(59);
		pick_h.setMinValue(0);
		pick_m.setMinValue(0);
		// Making the pickers focusable, also in touch mode, lets them take focus when touched.
		pick_h.setFocusable(true);
		pick_m.setFocusable(true);
		pick_h.setFocusableInTouchMode(true);
		pick_m.setFocusableInTouchMode(true);
	}

	int sex = 1;// 默认

	public void show() {
		dialog.show();
	}

	public void hide() {
		dialog.hide();
	}

	public void dismiss() {
		dialog.dismiss();
	}

	public interface Dialogcallback {
		void dialogdo(int hour);
	}
}
