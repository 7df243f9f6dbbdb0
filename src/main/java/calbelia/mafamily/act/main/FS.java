package calbelia.mafamily.act.main;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.calbelia.mafamily.R;
import com.melvador.widget.dialog.DialogUtil;

import com.melvador.android.net.HttpUtils;
import com.melvador.android.net.JSONParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.map.BMapOfflineActivity;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.db.provider.ActionProvider;
import calbelia.mafamily.db.provider.ClickActionProvider;
import calbelia.mafamily.entity.ActionEntity;
import calbelia.mafamily.entity.ActionEntity3;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UserLogoManager;
import calbelia.mafamily.service.LockSercive;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.URLUtils;

/**
 * The application: holds the own user, the family lists and the open screens that others close.
 */
public class FS extends Application {

	private static FS instance;

	public static boolean isMainEye;
	public static boolean lockPlanTag;
	public static boolean lock_status;
	public static boolean phoneIsUse;

	public Activity mFrameworkActivity;
	public Activity mLoginActivity;
	public Activity mRegActivity;
	public Activity mLoginRegActivity;
	public Activity mOneKeyRegActivity;
	public Activity mMyCenterActivity;
	public Activity idleTipsActivity;

	/** The whole family, self included. */
	public List<UserInfoEntity> mMemberAll = new ArrayList<UserInfoEntity>();
	/** The members online now. */
	public List<UserInfoEntity> mOlMember = new ArrayList<UserInfoEntity>();
	/** The members that have never been online (no phone logged in with the account yet). */
	public List<UserInfoEntity> mNeverOnlineMember = new ArrayList<UserInfoEntity>();
	public List<UserInfoEntity> mMemberManage = new ArrayList<UserInfoEntity>();
	public List<UserInfoEntity> mEyeMember = new ArrayList<UserInfoEntity>();

	private UserInfoEntity mSelf;

	// Filled by MainService from the server's pushes; each entry is the pushed map.
	private List<Map<String, String>> mInvitationList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> mBeInvitationList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> mApplyforList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> mBeApplyforList = new ArrayList<Map<String, String>>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static FS getInstance() {
		return instance;
	}

	public static boolean getLoginState() {
		return SPUtils.getLoginState();
	}

	/** The own user; built from the stored account the first time. */
	public UserInfoEntity self() {
		if (mSelf == null) {
			mSelf = new UserInfoEntity(SPUtils.getUID(), SPUtils.getFID(), SPUtils.getMySelf("myname"),
					SPUtils.getRole(), SPUtils.getMySelf("myphone"));
			mSelf.setScLockPwd(SPUtils.getBabyLockPwd());
		}
		return mSelf;
	}

	/** Loads the family kept on the phone into mMemberAll. */
	public void updateDBData() {
		mMemberAll = new UserModel(this).queryAll();
	}

	public boolean isOnline(String uid) {
		for (UserInfoEntity u : mOlMember) {
			if (u.getUid().equals(uid)) {
				return true;
			}
		}
		return false;
	}

	public boolean checkNeverOnlineList(UserInfoEntity user) {
		for (UserInfoEntity u : mNeverOnlineMember) {
			if (u.getUid().equals(user.getUid())) {
				return true;
			}
		}
		return false;
	}

	public String getRoleStr(int role) {
		switch (role) {
		case 0:
			return "管理员";
		case 1:
			return "家长";
		case 2:
			return "宝贝";
		default:
			return "游客";
		}
	}

	/** Counts one use of a page or button code in clickTable. */
	public static void insertDBAction(int actionCode) {
		String[] args = new String[] { String.valueOf(actionCode) };
		Cursor c = instance.getContentResolver().query(ClickActionProvider.ACTION_URI,
				new String[] { ClickActionProvider.CLICK_NUM }, ClickActionProvider.ACTION_NUM + "=?", args, null);
		int count = 0;
		boolean exists = false;
		if (c != null) {
			if (c.moveToFirst()) {
				exists = true;
				count = c.getInt(0);
			}
			c.close();
		}
		ContentValues values = new ContentValues();
		values.put(ClickActionProvider.CLICK_NUM, count + 1);
		if (exists) {
			instance.getContentResolver().update(ClickActionProvider.ACTION_URI, values,
					ClickActionProvider.ACTION_NUM + "=?", args);
		} else {
			values.put(ClickActionProvider.ACTION_NUM, actionCode);
			instance.getContentResolver().insert(ClickActionProvider.ACTION_URI, values);
		}
	}

	/** Sends this device's details (gpc_device.php). */
	public void doApplyRegInfo2Server() {
		HttpUtils.startHttpPost(URLUtils.URL_REGISTER, URLUtils.getRegisterPara(this, SPUtils.getUID()), null);
	}

	/** Tells the server that this user is online (gpc_online.php). */
	public void doApplyOnlineInfo2Server() {
		HttpUtils.startHttpPost(URLUtils.URL_ONLINE, URLUtils.getOnlinePara(this, SPUtils.getUID()), null);
	}

	/** Uploads the screen visits of actionTable (gpc_activity.php). */
	public void doApplyAction2Server() {
		List<ActionEntity> visits = new ArrayList<ActionEntity>();
		long last = 0;
		Cursor c = getContentResolver().query(ActionProvider.ACTION_URI, new String[] { ActionProvider.ID,
				ActionProvider.ACTION_NUM, ActionProvider.START_TIME, ActionProvider.END_TIME }, null, null,
				ActionProvider.ID);
		while (c.moveToNext()) {
			last = c.getLong(0);
			ActionEntity visit = new ActionEntity();
			visit.setActionNum(c.getInt(1));
			visit.setStartTime(c.getLong(2));
			visit.setEndTime(c.getLong(3));
			visits.add(visit);
		}
		c.close();
		if (!visits.isEmpty()) {
			upload(URLUtils.getActionPara(this, visits), ActionProvider.ACTION_URI, ActionProvider.ID, last);
		}
	}

	/** Uploads the click counts of clickTable (gpc_activity.php). */
	public void doApplyActionClick2Server() {
		List<ActionEntity3> clicks = new ArrayList<ActionEntity3>();
		long last = 0;
		Cursor c = getContentResolver().query(ClickActionProvider.ACTION_URI, new String[] { ClickActionProvider.ID,
				ClickActionProvider.ACTION_NUM, ClickActionProvider.CLICK_NUM }, null, null, ClickActionProvider.ID);
		while (c.moveToNext()) {
			last = c.getLong(0);
			clicks.add(new ActionEntity3(c.getString(1), c.getInt(2)));
		}
		c.close();
		if (!clicks.isEmpty()) {
			upload(URLUtils.getActionClickPara(this, clicks), ClickActionProvider.ACTION_URI, ClickActionProvider.ID,
					last);
		}
	}

	/** Posts the rows up to id last, and deletes them once the server took them. */
	private void upload(Map<String, String> para, final Uri table, final String id, final long last) {
		HttpUtils.startHttpPost(URLUtils.URL_ACTION, para, new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				if (isResult && "true".equals(JSONParser.getString(JSONParser.getJSONObject(jsonStr), "status"))) {
					getContentResolver().delete(table, id + "<=?", new String[] { String.valueOf(last) });
				}
			}
		});
	}

	/** Prefix of an image URI that names a drawable by its id. */
	public String getImageUrl() {
		return "drawable://";
	}

	/** The app's folder: on external storage when mounted, else in the files directory. */
	public String getParentPath() {
		File dir = new File(getFilesDir(), "MABaby");
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(), "MABaby");
		}
		return dir.getAbsolutePath();
	}

	/** Answers to the invitations this user sent (ReviewInvitationDialogActivity). */
	public List<Map<String, String>> getInvitationList() {
		return mInvitationList;
	}

	/** Invitations this user received (InvitationDialogActivity). */
	public List<Map<String, String>> getBeInvitationList() {
		return mBeInvitationList;
	}

	/** Answers to the applications this user sent (ReviewApplyActivity). */
	public List<Map<String, String>> getApplyforList() {
		return mApplyforList;
	}

	/** Applications to join this user's family (ApplyForActivity). */
	public List<Map<String, String>> getBeApplyforList() {
		return mBeApplyforList;
	}

	public void startMainService() {
		startService(new Intent(this, MainService.class));
		startService(new Intent(this, LockSercive.class));
	}

	/** Ends the login on this phone: the service stops, the main screen closes and the login opens. */
	public void logout() {
		SPUtils.setLoginState(false);
		mSelf = null; // the next login's own
		stopService(new Intent(this, MainService.class));
		if (mFrameworkActivity != null) {
			mFrameworkActivity.finish();
		}
		startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public void logout(Activity act) {
		logout();
		act.finish();
	}

	/** The map SDK stand-ins need no engine set up. */
	public void initEngineManager() {
	}

	/**
	 * Shows the user's icon (the default one until the server sent one) and asks the server for
	 * it; UserLogoManager tells its handlers when it arrives. type is not used yet.
	 */
	public void loadIcon(Context context, ImageView iv, String uid, int type) {
		iv.clearColorFilter();
		iv.setImageDrawable(UserLogoManager.getInstance().getUserLogo(uid));
		UserLogoManager.getInstance().addToRefreshUserLogo(SPUtils.getFID(), uid);
	}

	/** The icon of a member who is offline: the same, in grey. */
	public void loadOfflineIcon(Context context, ImageView iv, String uid, int type) {
		loadIcon(context, iv, uid, type);
		ColorMatrix grey = new ColorMatrix();
		grey.setSaturation(0);
		iv.setColorFilter(new ColorMatrixColorFilter(grey));
	}

	/** Shows the guide picture of key over the screen, once; a tap closes it. */
	public void showGuard(String key, int resId, Activity act) {
		if (!SPUtils.getGuardShowen(key)) {
			SPUtils.setGuardShowen(key, true);
			showPicture(resId, act);
		}
	}

	/** Shows the picture that tells how to let the app start by itself on the phone's system (key). */
	public void showStartTips(String key, int resId, Activity act) {
		showPicture(resId, act);
	}

	private void showPicture(int resId, Activity act) {
		final Dialog dialog = new Dialog(act, R.style.Dialog_Fullscreen);
		ImageView iv = new ImageView(act);
		iv.setImageResource(resId);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(iv);
		dialog.show();
	}

	/** On Wi-Fi, offers the offline city maps, once. */
	public void showOfflineMapTips(final Activity act) {
		SPUtils.setOfflineMapTips("offlineMap", false);
		DialogUtil.showTagDialog(act, "离线地图", "当前为WiFi网络，下载离线地图后查看地图可节省流量", "去下载", "以后再说",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						act.startActivity(new Intent(act, BMapOfflineActivity.class));
					}
				}, null);
	}
}
