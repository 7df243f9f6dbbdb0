/*
 * Static factories that build dialogs and return them without showing them. The first two put a
 * 20-size white-on-black TextView, with the launcher icon drawn above the text, into a dialog from
 * DialogUtil.getCustomDialog. They differ only in the text. The third builds a lock dialog from
 * the dlg_setlock layout, anchored to the bottom of the screen.
 */
package calbelia.mafamily.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.melvador.android.utils.ActivityUtils;
import com.melvador.widget.dialog.DialogUtil;

public class FSDialog {
	public static  Dialog getWelcomeActivity(Context context)
	{
		Dialog dialog = DialogUtil.getCustomDialog(context);
		TextView tv=new TextView(context);
		tv.setText("欢迎页面");
		tv.setTextSize(20f);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(Color.BLACK);
		Drawable drawable =  context.getResources().getDrawable(R.drawable.ic_launcher);
		// setCompoundDrawables draws only within bounds set beforehand, so the icon is sized here
		// to its minimum width and height.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawables(null,drawable, null, null);
		dialog.setContentView(tv);
		return dialog;
	}
	/**
	 * Same construction as getWelcomeActivity, but it shows the caller's content instead of fixed
	 * text.
	 */
	public static  Dialog getDialog(Context context, String content)
	{
		Dialog dialog = DialogUtil.getCustomDialog(context);
		TextView tv=new TextView(context);
		tv.setText(content);
		tv.setTextSize(20f);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(Color.BLACK);
		Drawable drawable =  context.getResources().getDrawable(R.drawable.ic_launcher);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawables(null,drawable, null, null);
		dialog.setContentView(tv);
		return dialog;
	}
    public static Dialog getSetLockDialog(Context context) {
        Dialog dialog = new Dialog( context, R.style.lockDialog);
        Window window=dialog.getWindow();
        WindowManager.LayoutParams lp=dialog.getWindow().getAttributes();
        // The width comes from ActivityUtils.mScreenWidth; bottom gravity pins the dialog to the
        // screen's lower edge, and setlockstyle supplies its window animations.
        lp.width=ActivityUtils.mScreenWidth;
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.setlockstyle);
        dialog.setContentView(R.layout.dlg_setlock);
        return  dialog;
    }
}
