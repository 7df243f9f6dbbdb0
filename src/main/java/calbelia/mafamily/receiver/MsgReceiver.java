package calbelia.mafamily.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.member.ApplyForActivity;
import calbelia.mafamily.act.member.InvitationDialogActivity;
import calbelia.mafamily.act.member.ReviewApplyActivity;
import calbelia.mafamily.act.member.ReviewInvitationDialogActivity;
import calbelia.mafamily.service.MainService;

/**
 * Opens the family request dialogs on "com.calbelia.MsgBroadcast". Each dialog opens only while
 * its MainService flag is set and its FS list is non-empty, and at most once until the member page
 * resets the counters on resume.
 */
public class MsgReceiver extends BroadcastReceiver {

	public static int invitetimes;
	public static int reviewinvite;
	public static int applytimes;
	public static int reviewapply;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"com.calbelia.MsgBroadcast".equals(intent.getAction())) {
			return;
		}
		if (MainService.reviewInviteFlag && reviewinvite == 0 && !FS.getInstance().getInvitationList().isEmpty()) {
			start(context, ReviewInvitationDialogActivity.class);
			reviewinvite++;
		}
		if (MainService.inviteFlag && invitetimes == 0 && !FS.getInstance().getBeInvitationList().isEmpty()) {
			start(context, InvitationDialogActivity.class);
			invitetimes++;
		}
		if (MainService.applyFlag && applytimes == 0 && !FS.getInstance().getBeApplyforList().isEmpty()) {
			start(context, ApplyForActivity.class);
			applytimes++;
		}
		if (MainService.reviewApplyFlag && reviewapply == 0 && !FS.getInstance().getApplyforList().isEmpty()) {
			start(context, ReviewApplyActivity.class);
			reviewapply++;
		}
	}

	private void start(Context context, Class<?> cls) {
		Intent it = new Intent(context, cls);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(it);
	}
}
