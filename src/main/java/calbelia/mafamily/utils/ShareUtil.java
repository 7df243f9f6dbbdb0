package calbelia.mafamily.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calbelia.mafamily.R;

/**
 * Invites someone to the family by SMS.
 */
public class ShareUtil {

	private static ShareUtil instance;

	public static ShareUtil getInstance() {
		if (instance == null) {
			instance = new ShareUtil();
		}
		return instance;
	}

	/** Opens the SMS app with the invitation text. */
	public void setSMS(Context context) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", "我在用" + context.getString(R.string.app_name) + "守护家人，下载安装后用帐号"
				+ SPUtils.getUID() + "申请加入我的家庭吧！");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
