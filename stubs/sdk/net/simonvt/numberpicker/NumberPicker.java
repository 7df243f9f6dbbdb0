package net.simonvt.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the simonvt NumberPicker backport: hands on to android.widget.NumberPicker.
 * setUnFocus drops the focus so a number typed in the field is taken as the value before it is
 * read.
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUnFocus() {
		clearFocus();
	}
}
