package calbelia.mafamily.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.mafamily.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import calbelia.mafamily.act.eye.SafeSettingActivity;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.service.LockSercive;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;
import calbelia.mafamily.utils.SystemUtils;
import calbelia.mafamily.utils.WallPaperUtils;

/**
 * The setup page's lock-screen entries: the wallpaper, the replacement lock screen (LockSercive with PullLockView),
 * the safe-app white list and the settings guide.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenSetupTest {

	private ServiceController<LockSercive> service;

	private static int centre(Bitmap b) {
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** The lock screens laid over the other windows. */
	private List<View> overlays() {
		return StandIn.overlays(service.get(), PullLockView.class);
	}

	/** Hands the service the starts that its receivers and views made. */
	private void deliver() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		while ((started = shadowOf(FS.getInstance()).getNextStartedService()) != null) {
			service.withIntent(started).startCommand(0, 0);
		}
	}

	private static void confirm(int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void chosenWallpaperShowsOnTheLockScreenWhichASwipeEnds() throws Exception {
		SPUtils.setDataKeepTag(true);
		WallPaperSelectActivity select = Robolectric.buildActivity(WallPaperSelectActivity.class).setup().get();
		// a photo from an app whose provider gives no answer is refused
		select.findViewById(R.id.photosLL).performClick();
		shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://photos.example/1")));
		assertEquals("选择文件不正确!", ShadowToast.getTextOfLatestToast());
		((ViewPager) select.findViewById(R.id.wallpaperVp)).setCurrentItem(1);
		select.findViewById(R.id.selectTv).performClick();
		confirm(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(select.isFinishing());
		select.findViewById(R.id.selectTv).performClick();
		confirm(DialogInterface.BUTTON_POSITIVE);
		assertTrue(select.isFinishing());
		assertEquals(1, SPUtils.getWallPaperPosition());
		int second = centre(BitmapFactory.decodeResource(FS.getInstance().getResources(), R.drawable.bg_pull_lock2));
		assertEquals(second, centre(BitmapFactory.decodeFile(WallPaperUtils.getImageFile().getPath())));

		LockSettingActivity setting = Robolectric.buildActivity(LockSettingActivity.class).setup().get();
		setting.findViewById(R.id.lockOpenBtn).performClick();
		assertTrue(SPUtils.getLockStart());
		assertTrue(SPUtils.getLockSetted());
		Intent start = shadowOf(FS.getInstance()).getNextStartedService();
		assertEquals(LockSercive.class.getName(), start.getComponent().getClassName());
		service = Robolectric.buildService(LockSercive.class, start).create().startCommand(0, 0);

		FS.getInstance().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		deliver();
		View lock = overlays().get(0);
		Bitmap shown = ((BitmapDrawable) ((ImageView) lock.findViewById(R.id.pullBackIv)).getDrawable()).getBitmap();
		assertEquals(second, centre(shown));

		// an SMS that comes while it shows
		Intent sms = new Intent(LockSercive.ACTION_SMS_RECEIVED);
		sms.putExtra("pdus", new Object[] { pdu("13900000000", "回家吃饭") });
		FS.getInstance().sendBroadcast(sms);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13900000000:回家吃饭", ((TextView) lock.findViewById(R.id.pullMsgTv)).getText().toString());

		// a short pull leaves it, a pull of more than a quarter of its height ends it
		lock.layout(0, 0, 400, 800);
		pull(lock, 700, 600);
		deliver();
		assertEquals(1, overlays().size());
		pull(lock, 700, 100);
		deliver();
		assertTrue(overlays().isEmpty());

		// turned off, the screen going off brings no lock
		Robolectric.buildActivity(LockSettingActivity.class).setup().get().findViewById(R.id.lockCloseBtn)
				.performClick();
		FS.getInstance().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		deliver();
		assertTrue(overlays().isEmpty());

		// the service ends while its lock screen shows: the lock screen goes with it
		service.withIntent(new Intent(LockSercive.LOCK_ACTION)).startCommand(0, 0);
		assertEquals(1, overlays().size());
		service.destroy();
		assertTrue(overlays().isEmpty());
	}

	private static void pull(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, toY, 0));
	}

	/** A GSM SMS-DELIVER PDU from a national number, in the 7-bit alphabet or UCS-2 for other text. */
	private static byte[] pdu(String from, String text) throws Exception {
		StringBuilder sb = new StringBuilder("00040B81");
		String digits = from + "F";
		for (int i = 0; i + 1 < digits.length(); i += 2) {
			sb.append(digits.charAt(i + 1)).append(digits.charAt(i));
		}
		byte[] ucs2 = text.getBytes("UTF-16BE");
		sb.append("0008").append("42101010101000").append(String.format("%02X", ucs2.length));
		for (byte b : ucs2) {
			sb.append(String.format("%02X", b));
		}
		byte[] pdu = new byte[sb.length() / 2];
		for (int i = 0; i < pdu.length; i++) {
			pdu[i] = (byte) Integer.parseInt(sb.substring(2 * i, 2 * i + 2), 16);
		}
		return pdu;
	}

	@Test
	public void whiteListPageNamesTheInstalledSecurityApps() {
		SPUtils.setDataKeepTag(true);
		PackageInfo cleaner = new PackageInfo();
		cleaner.packageName = "com.cleanmaster.mguard_cn";
		shadowOf(FS.getInstance().getPackageManager()).installPackage(cleaner);
		SafeSettingActivity page = Robolectric.buildActivity(SafeSettingActivity.class).setup().get();
		assertEquals("http://127.0.0.1:" + SPUtils.getHttpPort() + "/page/gpc_security.php?pk_name=com.cleanmaster.mguard_cn",
				shadowOf((WebView) page.findViewById(R.id.act_help_safe_webView1)).getLastLoadedUrl());

		shadowOf((ConnectivityManager) FS.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		page = Robolectric.buildActivity(SafeSettingActivity.class).setup().get();
		assertEquals("您的网络已断开，检查后重试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void usageAccessGuideLiesOverItsSettingsScreen() {
		SPUtils.setDataKeepTag(true);
		Intent usage = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
		ResolveInfo settings = new ResolveInfo();
		settings.activityInfo = new ActivityInfo();
		settings.activityInfo.packageName = "com.android.settings";
		settings.activityInfo.name = "UsageAccessSettings";
		shadowOf(FS.getInstance().getPackageManager()).addResolveInfoForIntent(usage, settings);

		// as the help page's item asks it
		Activity help = Robolectric.buildActivity(Activity.class).create().get();
		assertTrue(SystemUtils.getInstance().AskPermissionOnL(help));
		// the guide, started last, over the settings screen
		Intent guide = shadowOf(help).getNextStartedActivity();
		assertEquals(usage.getAction(), shadowOf(help).getNextStartedActivity().getAction());
		SetGuideActivity shown = Robolectric.buildActivity(SetGuideActivity.class, guide).setup().get();
		assertEquals("找到本应用，允许查看应用使用情况",
				((TextView) shown.findViewById(R.id.setGuideTv)).getText().toString());
		shown.findViewById(R.id.setGuideLayout).performClick();
		assertTrue(shown.isFinishing());
		if (shadowOf(shown).getNextStartedActivity() != null) {
			fail("the usage guide includes no screen");
		}
	}
}
