package com.melvador.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

/**
 * The app's dialogs, over android.app.AlertDialog and ProgressDialog.
 */
public class DialogUtil {

	/** A dialog without title; the caller sets its content. */
	public static Dialog getCustomDialog(Context context) {
		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	public static Dialog getProgressDialog(Context context, String msg) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		return dialog;
	}

	/** onOk may be null; withCancel adds a 取消 button. */
	public static void showDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener onOk, boolean withCancel) {
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", onOk);
		if (withCancel) {
			b.setNegativeButton("取消", null);
		}
		b.show();
	}

	public static void showTagDialog(Context context, String title, String msg, String posText,
			String negText, DialogInterface.OnClickListener pos, DialogInterface.OnClickListener neg) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(posText, pos)
				.setNegativeButton(negText, neg).show();
	}

	public static void showViewDialog(Context context, String title, View view,
			DialogInterface.OnClickListener onOk, boolean withCancel) {
		AlertDialog.Builder b = new AlertDialog.Builder(context).setTitle(title).setView(view)
				.setPositiveButton("确定", onOk);
		if (withCancel) {
			b.setNegativeButton("取消", null);
		}
		b.show();
	}

	/** Cannot be dismissed but by its button. */
	public static void showViewDialogAsForce(Context context, String title, View view,
			DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(context).setTitle(title).setView(view).setPositiveButton("确定", onOk)
				.setCancelable(false).show();
	}
}
