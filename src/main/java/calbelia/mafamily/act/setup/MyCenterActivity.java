/*
 * Personal-center screen that shows the signed-in user's nickname, uid, phone number and avatar,
 * and lets the user rename, change the avatar, open the phone and password screens, view a QR-code
 * card, or log out. Data comes from FS.getInstance().self() in initData, so initData must run
 * before setData. Requests go out through UDPSocket (nickname, logout) and TCPSocket (avatar
 * upload). Replies come back as Messages to MyHandler, which initData registers with UDPSocket,
 * TCPSocket and UserLogoManager and onDestroy unregisters. The avatar path runs album or camera →
 * system crop → onActivityResult → uploadHeader → message 30205, with headPath, nickname and
 * progressDialog shared between the click code and the handler.
 */
package calbelia.mafamily.act.setup;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.calbelia.mafamily.R;
import com.melvador.android.utils.BitmapUtils;
import com.melvador.widget.dialog.DialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.TCPSocket;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.model.UserLogoManager;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.UIUtils;
import calbelia.mafamily.utils.code.CodeUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 
 * 个人中心
 * 
 * */

public class MyCenterActivity extends BaseActivity implements OnClickListener {
	private TextView tv_mycenter_nickname, tv_mycenter_uid, tv_phonenumber;
	private RelativeLayout rl_mycode, rl_updateNumber, rl_updatePwd;
	private ImageView iv_mycenter_headicon;
	private Button btn_exit;
	private Dialog progressDialog;
	/**
	 * Assigned once in initData; a successful rename changes it in place and saves it through
	 * SPUtils.saveSelf.
	 */
	private UserInfoEntity myInfo = null;
	/**
	 * Last nickname submitted in changeName; MyHandler reads it on reply 40001, so it must be set
	 * before the request is sent.
	 */
	String nickname = null;
	/**
	 * QR-code dialog, kept so onPause can dismiss it.
	 */
	private AlertDialog dialog;
	private FrameLayout rightFrabtn;// 更多右键, 修改昵称
	private PopupWindow mPopupWindow;

	/**
	 * Request codes passed to startActivityForResult; onActivityResult dispatches on them.
	 */
	private static final int SELECT_PIC_BY_TACK_PHOTO = 0;
	private static final int SELECT_PIC_BY_PICK_PHOTO = 1;
	private static final int PHOTO_ZOOM = 3;
	private int photoType = -1;// 选择相册的方式
	/**
	 * Path made by createIconFile when the avatar dialog opens. The camera writes here, the
	 * cropped bitmap is handed to BitmapUtils with it, uploadHeader sends it, and on success it is
	 * renamed into the logo directory.
	 */
	private String headPath = null;
	private Bitmap currentIcon = null;

	/**
	 * The socket singletons and UserLogoManager hold this handler; it reaches the activity only
	 * through a WeakReference.
	 */
	private MyHandler centerHandler = new MyHandler(this);
	/**
	 * Static, so one listener of each kind is shared by all instances and outlives them; both are
	 * called after a successful avatar update.
	 */
	private static OnNemuIconListener onNemuIconListener;// 修改头像监听
	private static OnEyeIconListener onEyeIconListener;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_mycenter);
		// initData fills myInfo and setView finds the views; setData needs both, so this order
		// must stay.
		initData();
		setView();
		setData(myInfo);

	}

	private void initData() {
		// Exposes this instance through FS; onDestroy sets it back to null.
		FS.getInstance().mMyCenterActivity = this;
		myInfo = FS.getInstance().self();
		// Registers the same handler with all three message sources, so nickname, avatar and logo
		// replies all reach MyHandler.
		UDPSocket ds = UDPSocket.getInstance(mActivity);
		ds.registerCallBackHandler(centerHandler);
		TCPSocket.getInstance().registerCallBackHandler(centerHandler);
		UserLogoManager.getInstance().registerCallBackHandler(centerHandler);//在最开始注册
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		if (dialog != null) {// 在页面消失的时候免得用户点别的地方导致mmyCode页面不消失，影响用户体验
			dialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Mirrors initData so the singletons stop delivering to this handler once the screen is
		// gone.
		UDPSocket ds = UDPSocket.getInstance(mActivity);
		ds.unregisterCallBackHandler(centerHandler);
		TCPSocket.getInstance().unregisterCallBackHandler(centerHandler);
		UserLogoManager.getInstance().unregisterCallBackHandler(centerHandler);
		FS.getInstance().mMyCenterActivity = null;
	}

	private void setView() {
		tv_mycenter_nickname = (TextView) findViewById(R.id.tv_mycenter_nickname);
		tv_mycenter_uid = (TextView) findViewById(R.id.tv_mycenter_uid);
		tv_phonenumber = (TextView) findViewById(R.id.tv_phonenumber);

		rl_mycode = (RelativeLayout) findViewById(R.id.rl_mycode);
		rl_updateNumber = (RelativeLayout) findViewById(R.id.rl_updateNumber);
		rl_updatePwd = (RelativeLayout) findViewById(R.id.rl_updatePwd);
		iv_mycenter_headicon = (ImageView) findViewById(R.id.iv_mycenter_headicon);
		btn_exit = (Button) findViewById(R.id.btn_exit);

		tv_mycenter_nickname.setOnClickListener(this);
		rl_mycode.setOnClickListener(this);
		rl_updateNumber.setOnClickListener(this);
		rl_updatePwd.setOnClickListener(this);
		iv_mycenter_headicon.setOnClickListener(this);
		// Colours the exit text on press and move, and on ACTION_UP restores it and asks for
		// logout confirmation.
		btn_exit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					btn_exit.setTextColor(getResources().getColor(
							R.color.third_color_press));
					break;
				case MotionEvent.ACTION_UP:
					btn_exit.setTextColor(getResources().getColor(
							R.color.third_color));
					DialogUtil.showDialog(mActivity, "提示", "确定要退出吗？",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									UDPSocket ds = UDPSocket.getInstance(mActivity);
									// The server is told of the logout first, then FS clears the
									// local session.
									ds.sendLogoutToServer();
									FS.getInstance().logout(mActivity);
								}
							}, true);
					break;
				case MotionEvent.ACTION_MOVE:
					btn_exit.setTextColor(getResources().getColor(
							R.color.third_color_press));
					break;
				}
				// Returning false leaves the event unconsumed.
				return false;
			}
		});

		// 更多
		rightFrabtn = (FrameLayout) findViewById(R.id.rightFrabtn);
		// popwin
		View popupView = getLayoutInflater().inflate(
				R.layout.popview_mycenter, null);
		LinearLayout mycenter_updatenickname = (LinearLayout) popupView
				.findViewById(R.id.mycenter_updatenickname);
		mycenter_updatenickname.setOnClickListener(this);
		// Focusable popup for the "more" menu; its one item, mycenter_updatenickname, is routed to
		// this activity's onClick.
		mPopupWindow = new PopupWindow(popupView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setWidth(UIUtils.currentScreenX() / 2);
		// Outside touches only dismiss a PopupWindow once a background drawable is set, so an
		// empty BitmapDrawable is given.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		// 更多讯息键
		rightFrabtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Anchors the popup at the top-right of the window, offset by two dimension
				// resources.
				mPopupWindow.showAtLocation(
						v,
						Gravity.RIGHT | Gravity.TOP,
						(int) getResources().getDimension(
								R.dimen.hor_spacing8),
						(int) getResources().getDimension(
								R.dimen.oldaddmember_verspacing));
			}
		});

	}

	@Override
	public void onClick(View v) {
		// clickTag comes from BaseActivity; each case sets its code before super.onClick(v) runs
		// at the end.
		clickTag = 0;
		switch (v.getId()) {
		case R.id.tv_mycenter_nickname:
			// 修改昵称
			clickTag = 110202;
			changeName(myInfo);
			break;
		case R.id.iv_mycenter_headicon:// 修改头像
			// The upload sends both fid and uid, so the avatar can only change once both are
			// known; until then only a toast appears.
			if(FS.getInstance().self().getFid()!=null && FS.getInstance().self().getUid() != null){
				clickTag = 110201;
				final AlertDialog alertDialog = new AlertDialog.Builder(this)
						.create();
				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.dlg_headerpic, null);
				alertDialog.setView(view);
				alertDialog.show();
				ImageView iv_album = (ImageView) view.findViewById(R.id.iv_album);
				ImageView iv_camera = (ImageView) view.findViewById(R.id.iv_camera);

				// The file name is made when the dialog opens, so the camera and later crop steps
				// of one attempt share the same path.
				headPath = createIconFile(myInfo.getUid());
				iv_album.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						photoType = SELECT_PIC_BY_PICK_PHOTO;
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
					}
				});
				iv_camera.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						photoType = SELECT_PIC_BY_TACK_PHOTO;
						// EXTRA_OUTPUT makes the camera write the full photo to headPath;
						// doTakePhoto then crops from that file.
						Intent intent = new Intent(
								android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(headPath)));
						startActivityForResult(intent, SELECT_PIC_BY_TACK_PHOTO);
					}
				});
			}else{

				Toast.makeText(this, "正在同步您的个人信息，请稍后再更新头像！", Toast.LENGTH_SHORT).show();

			}

			break;

		case R.id.rl_updateNumber:
			// 修改手机号码
			clickTag = 110203;
			Intent intent = new Intent(mActivity, ChangeTelActivity.class);
			startActivity(intent);

			break;

		case R.id.rl_updatePwd:
			// 修改密码
			Intent intent1 = new Intent(mActivity, ChangePwdActivity.class);
			startActivity(intent1);
			break;
		case R.id.rl_mycode:
			/******************我的二维码******************/
			View codeView = mActivity.getLayoutInflater().inflate(R.layout.dlg_mycode, null);
			ImageView iv_dl_qrcode = (ImageView) codeView.findViewById(R.id.iv_dl_qrcode);
			// If QR encoding fails, the exception is only printed and the dialog still opens
			// without a code image.
			try {
				iv_dl_qrcode.setImageBitmap(CodeUtils.getInstance(FS.getInstance()).qr_code(BarcodeFormat.QR_CODE));
			} catch (WriterException e) {
				e.printStackTrace();
			}

			ImageView iv_mycode_headericon = (ImageView) codeView.findViewById(R.id.iv_mycode_headericon);
			FS.getInstance().loadIcon(mActivity, iv_mycode_headericon,
					myInfo.getUid(), 1);

			TextView tv_mycode_nickname = (TextView) codeView.findViewById(R.id.tv_mycode_nickname);
			tv_mycode_nickname.setText(myInfo.getNickname());

			TextView tv_mycode_uid = (TextView) codeView.findViewById(R.id.tv_mycode_uid);
			tv_mycode_uid.setText(myInfo.getUid());
			// Kept in the field so onPause can close it.
			dialog = new AlertDialog.Builder(this)
					.setView(codeView)
					.show();

			break;

		// Same as tapping the nickname; changeName also dismisses the popup.
		case R.id.mycenter_updatenickname:// 更多中修改昵称
			changeName(myInfo);
			break;
		}
		super.onClick(v);
	}

	/** 创建存储头像的临时文件名 */
	private String createIconFile(String uid) {
		// Name is "FS_" + uid + a 14-digit timestamp + ".jpg"; uid "u7" gives FS_u7 followed by 14
		// digits and .jpg.
		String imageName = "FS_" + uid
				+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ ".jpg";
		String iconPath = new StringBuilder()
				.append(FS.getInstance().getParentPath()).append("/icon/")
				.toString();
		File dir = new File(iconPath);
		// The icon directory under FS's parent path is created on first use; the mkdirs result is
		// not checked.
		if (!dir.exists())
			dir.mkdirs();
		iconPath = dir.getPath() + "/" + imageName;
		return iconPath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so nothing is uploaded.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECT_PIC_BY_TACK_PHOTO) {
				doTakePhoto();
			}
			if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
				doPickPhoto(data);
			}
			// The crop intent sets return-data, so the bitmap arrives in the extras under "data";
			// without extras, nothing is uploaded.
			if (requestCode == PHOTO_ZOOM && data != null
					&& data.getExtras() != null) {
				currentIcon = data.getExtras().getParcelable("data");
				BitmapUtils.zoomImageWithRecycle(currentIcon, headPath,
						15 * 1.0);// 压缩图片
				uploadHeader();
			}
		}
	}

	/** 上传头像 */
	private void uploadHeader() {
		// The handler dismisses this dialog on 30205, 30206 or 50013.
		progressDialog = DialogUtil.getProgressDialog(mActivity, "正在修改");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		TCPSocket.getInstance().sendUpdateIcon(myInfo.getFid(), myInfo.getUid(), headPath);
	}

	/** 拍照 */
	private void doTakePhoto() {
		String status = Environment.getExternalStorageState();
		// The camera wrote to external storage, so the photo is cropped only while it is mounted;
		// otherwise the attempt stops after a log line.
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			Log.v("TestFile",
					"SD card is not avaiable/writeable right now.");
			return;
		}
		startPhotoZoom(Uri.fromFile(new File(headPath)));
	}

	/** 从相册选择 */
	private void doPickPhoto(Intent data) {
		// Looks up the DATA column for the picked URI only to check that a file path exists; the
		// crop gets the original URI.
		Uri selectedImage = data.getData();
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(selectedImage,
				filePathColumn, null, null, null);
		String picPath = null;
		if (cursor != null && cursor.moveToFirst()) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picPath = cursor.getString(columnIndex);
		}
		if (cursor != null) {
			cursor.close();
		}
		// A null DATA column, or no row at all, means the picked item has no local file path, so
		// it is rejected and not cropped.
		if (picPath != null) {
			startPhotoZoom(selectedImage);
		} else {
			Toast.makeText(this, "选择文件不正确!", Toast.LENGTH_LONG).show();

		}
	}

	public void startPhotoZoom(Uri uri) {

		// Asks for a 1:1 crop scaled to 200×200 pixels and returned inside the result intent; the
		// result comes back with PHOTO_ZOOM.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, PHOTO_ZOOM);
	}

	private void changeName(final UserInfoEntity myInfo) {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		// Logs action 110202 as soon as the dialog opens, whether or not the user confirms.
		FS.insertDBAction(110202);
		final EditText et = new EditText(mActivity);
		et.setHint("请输入新昵称");
		// The nickname is capped at 8 characters while typing.
		et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });

		DialogUtil.showViewDialog(mActivity, "修改昵称", et,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// Trimmed first, so an input of only spaces becomes empty and is rejected
						// by nameValidate.
						nickname = et.getText().toString().trim();
						if (nameValidate(nickname)) {
							progressDialog = DialogUtil.getProgressDialog(
									mActivity, "正在修改");
							progressDialog.show();
							// The reply 40001 in MyHandler shows the new name and saves it.
							UDPSocket.getInstance(mActivity).sendChangeNickName(myInfo.getFid(),
									myInfo.getUid(), myInfo.getUid(), nickname);
						}
					}
				}, true);
	}

	/** 输入昵称验证处理 */
	private boolean nameValidate(String nickname) {
		boolean isChecked = false;
		// A null or empty name shows a prompt and returns false, so no request is sent.
		if (nickname != null && nickname.length() != 0) {
			isChecked = true;
		} else {
			DialogUtil.showDialog(mActivity, "提示", "请输入新昵称", null, false);
		}
		return isChecked;
	}

	/** 初始化设置图像 */
	private void setData(UserInfoEntity user) {

		// Users with role 2 get no logout button.
		if (myInfo.getRole() == 2) {
			btn_exit.setVisibility(View.GONE);
		} else {
			btn_exit.setVisibility(View.VISIBLE);
		}
		tv_mycenter_nickname.setText(user.getNickname());
		tv_mycenter_uid.setText(user.getUid());
		tv_phonenumber.setText(user.getTelephone());
		FS.getInstance().loadIcon(mActivity, iv_mycenter_headicon, myInfo.getUid(), 0);
	}

	/**
	 * Public with a single View argument, the signature an XML android:onClick handler needs.
	 */
	public void backOnClick(View view) {
		mActivity.finish();
	}

	/** 用户中心头像 **/
	private static class MyHandler extends Handler {
		/**
		 * Weak, so queued messages do not keep a finished activity in memory.
		 */
		private final WeakReference<MyCenterActivity> mOuter;

		public MyHandler(MyCenterActivity act) {
			mOuter = new WeakReference<MyCenterActivity>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyCenterActivity outer = mOuter.get();
			// Once the activity has been collected, messages are dropped.
			if (outer == null)
				return;

			switch (msg.what) {
			case 30205:
				// 更新头像成功
				if (outer.progressDialog != null) {
					outer.progressDialog.dismiss();
				}
				// msg.obj is a String used as a name suffix: uid "u7" and obj "3" give the logo
				// directory + "/u7_3".
				String iconNum = (String) msg.obj;
				String strSelfLogoFile=UserLogoManager.getInstance().UserLogoFilesPath() + "/" + outer.myInfo.getUid() + "_" + iconNum;
				File fl = new File(outer.headPath);
				// The view is loaded from headPath before the rename; only an existing file is
				// moved, and its new name is stored per uid in SPUtils.
				outer.iv_mycenter_headicon.setImageURI(Uri.fromFile(fl));
				if(fl.exists()){
					File flt = new File(strSelfLogoFile);
					fl.renameTo(flt);
					SPUtils.setMD5ImgUrl(outer.myInfo.getUid(), flt.getName());
				}
				// Registers the new logo with UserLogoManager, then notifies both static listeners
				// if set.
				UserLogoManager.getInstance().addUserLogo(outer.myInfo.getUid(),(String) msg.obj);
				if(getOnNemuIconListener()!=null){
					getOnNemuIconListener().onIconChange();
				}
				if(getOnEyeIconListener()!=null){
					getOnEyeIconListener().onIconChange();
				}
				break;
			// Both codes mean the update failed: close the progress dialog and show an error.
			case 30206:// 更新头像错误
			case 50013:
				if (outer.progressDialog != null) {
					outer.progressDialog.dismiss();
				}
				DialogUtil.showDialog(outer, "提示", "修改失败", null, false);
				break;

			case 40001:
				// 更新昵称成功
				if (outer.progressDialog != null) {
					outer.progressDialog.dismiss();
				}
				// Uses the last submitted name, so a second rename sent before this reply would
				// show the newer value.
				outer.tv_mycenter_nickname.setText(outer.nickname);
				outer.myInfo.setNickname(outer.nickname);
				SPUtils.saveSelf(outer.myInfo);
				break;
			// Any other logo change reloads the avatar from FS.
			case UserLogoManager.ON_USER_LOGO_CHANGED:
				FS.getInstance().loadIcon(outer, outer.iv_mycenter_headicon, outer.myInfo.getUid(),
						0);
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * Callback for avatar changes, registered through setOnEyeIconListener.
	 */
	public interface OnEyeIconListener {
		 void onIconChange();
	 }
	
	/**
	 * Second avatar-change callback, registered through setOnNemuIconListener.
	 */
	public interface OnNemuIconListener {
		 void onIconChange();
	 }

	public static OnNemuIconListener getOnNemuIconListener() {
		return onNemuIconListener;
	}

	/**
	 * Replaces any earlier listener; pass null to remove it.
	 */
	public static void setOnNemuIconListener(OnNemuIconListener onNemuIconListener) {
		MyCenterActivity.onNemuIconListener = onNemuIconListener;
	}

	public static OnEyeIconListener getOnEyeIconListener() {
		return onEyeIconListener;
	}

	/**
	 * Replaces any earlier listener; pass null to remove it.
	 */
	public static void setOnEyeIconListener(OnEyeIconListener onEyeIconListener) {
		MyCenterActivity.onEyeIconListener = onEyeIconListener;
	}

}
