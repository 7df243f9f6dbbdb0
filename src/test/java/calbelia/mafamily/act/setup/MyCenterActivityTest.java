package calbelia.mafamily.act.setup;

import static calbelia.mafamily.utils.StandIn.dialogAfter;
import static calbelia.mafamily.utils.StandIn.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import calbelia.mafamily.model.Phone;
import calbelia.mafamily.model.UserLogoManager;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StandIn;

/** 个人中心 of a parent, opened from the menu. */
@RunWith(RobolectricTestRunner.class)
public class MyCenterActivityTest {

	private static final String ME = "13800000001", NEW_TEL = "13900000009";
	private StandIn standIn;
	private MyCenterActivity center;

	@Before
	public void start() throws Exception {
		standIn = new StandIn();
		standIn.register(ME);
		standIn.login(ME);
		SPUtils.setLoginState(true);
		center = Robolectric.buildActivity(MyCenterActivity.class).setup().get();
	}

	@After
	public void stop() {
		standIn.stop();
	}

	private static void idleUntil(Activity act) throws InterruptedException {
		for (int i = 0; i < 250 && !act.isFinishing(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the new avatar is decoded from its file
	public void nicknameAndAvatarChange() throws Exception {
		TextView nick = (TextView) center.findViewById(R.id.tv_mycenter_nickname);
		assertEquals("新用户", nick.getText().toString());
		nick.performClick();
		AlertDialog edit = dialogAfter(null);
		((EditText) shadowOf(edit).getView()).setText("小明");
		edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		for (int i = 0; i < 250 && !"小明".equals(nick.getText().toString()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("小明", nick.getText().toString());
		// kept: the next visit, after the app starts again, shows it
		assertEquals("小明", SPUtils.getMySelf("myname"));

		// a picture of the gallery, cropped to 200 x 200
		Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
		center.findViewById(R.id.iv_mycenter_headicon).performClick();
		shadowOf(dialogAfter(edit)).getView().findViewById(R.id.iv_album).performClick();
		ShadowActivity shadow = shadowOf(center);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		for (int i = 0; i < 250 && SPUtils.getMD5ImgUrl(ME).equals("null"); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		File icon = new File(UserLogoManager.getInstance().UserLogoFilesPath(), ME + "_1");
		assertEquals(icon.getName(), SPUtils.getMD5ImgUrl(ME));
		Phone other = new Phone(SPUtils.getUdpPort());
		other.send("sendGetIcon", ME, "target", ME, "identity", "0");
		assertArrayEquals(Files.readAllBytes(icon.toPath()),
				Base64.getDecoder().decode(other.await(60102).get("data").getAsString()));
		other.close();
	}

	@Test
	public void myCodeHoldsMyUid() throws Exception {
		center.findViewById(R.id.rl_mycode).performClick();
		AlertDialog dialog = dialogAfter(null);
		assertEquals(ME, ((TextView) shadowOf(dialog).getView().findViewById(R.id.tv_mycode_uid)).getText().toString());
		Bitmap code = ((BitmapDrawable) ((ImageView) shadowOf(dialog).getView().findViewById(R.id.iv_dl_qrcode))
				.getDrawable()).getBitmap();
		int[] pixels = new int[code.getWidth() * code.getHeight()];
		code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
		assertEquals(ME, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
	}

	@Test
	public void passwordChangesOnlyWithTheOldOne() throws Exception {
		center.findViewById(R.id.rl_updatePwd).performClick();
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, started(ChangePwdActivity.class))
				.setup().get();
		EditText old = (EditText) change.findViewById(R.id.firstEt), pwd = (EditText) change.findViewById(R.id.secondEt);
		old.setText("wrong1");
		pwd.setText("secret88");
		change.findViewById(R.id.okBtn).performClick();
		for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("原密码错误或新密码不是6~16位", ShadowToast.getTextOfLatestToast());
		old.setText(ME);
		change.findViewById(R.id.okBtn).performClick();
		idleUntil(change);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		Phone phone = new Phone(SPUtils.getUdpPort());
		phone.send("sendLoginRequest", "", "user", ME, "pwd", "secret88");
		phone.await(10000);
		phone.close();
	}

	@Test
	public void phoneNumberChangesWithTheTextedCode() throws Exception {
		center.findViewById(R.id.rl_updateNumber).performClick();
		ChangeTelActivity change = Robolectric.buildActivity(ChangeTelActivity.class, started(ChangeTelActivity.class))
				.setup().get();
		((EditText) change.findViewById(R.id.firstEt)).setText(NEW_TEL);
		// the code that the stand-in's SMS service texts to the new number
		String texted = StandIn.sms(change.findViewById(R.id.codeBtn), NEW_TEL);
		EditText code = (EditText) change.findViewById(R.id.secondEt);
		code.setText(texted.equals("0000") ? "1111" : "0000");
		change.findViewById(R.id.okBtn).performClick();
		for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// with the server out of reach the screen says so
		int http = StandIn.http(0);
		change.findViewById(R.id.okBtn).performClick();
		assertEquals("网络状况不好，请检测网络，稍后再试", StandIn.toast("网络状况不好，请检测网络，稍后再试"));
		StandIn.http(http);
		code.setText(texted);
		change.findViewById(R.id.okBtn).performClick();
		idleUntil(change);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(NEW_TEL, SPUtils.getMySelf("myphone"));
	}

	/** The gallery's pictures: each has a file. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { "/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg" });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
