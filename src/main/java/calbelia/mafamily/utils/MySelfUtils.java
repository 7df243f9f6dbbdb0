package calbelia.mafamily.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import com.melvador.android.net.HttpUtils;
import com.melvador.android.net.JSONParser;
import com.melvador.widget.dialog.DialogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.service.UpdateService;

/**
 * Small things about oneself: click counts, whether to lead one to invite the family, the screen brightness, the
 * app's updates.
 */
public class MySelfUtils {

	private static MySelfUtils instance;
	private List<UserInfoEntity> members;

	public synchronized static MySelfUtils getInstance() {
		if (instance == null) {
			instance = new MySelfUtils();
		}
		return instance;
	}

	/** Counts a click on a page or button code (clickTable). */
	public void getTagClick(Context context, int code) {
		FS.insertDBAction(code);
	}

	public void setMembers(List<UserInfoEntity> members) {
		this.members = members;
	}

	/** A parent still alone in the family is led to add or invite members. */
	public boolean inviter() {
		return SPUtils.getRole() != 2 && (members == null || members.size() <= 1);
	}

	/** 0 manual, 1 automatic. */
	public void setBrightnessMode(int mode) {
		Settings.System.putInt(FS.getInstance().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
	}

	/** 0-255. */
	public int getSysScreenBrightness() {
		return Settings.System.getInt(FS.getInstance().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	public void setSysScreenBrightness(int brightness) {
		Settings.System.putInt(FS.getInstance().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
	}

	/** 自动亮屏: once turned on, the main screen adjusts the brightness when it next shows (FrameworkActivity.onResume). */
	public void showBrightnessSettingsDialog(Activity act) {
		DialogUtil.showTagDialog(act, "自动亮屏设置", "本应用将根据周围环境为您调整屏幕亮度，是否开启？", "开启", "取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SPUtils.setScrrenLight(SPUtils.getMySelf("myuid"), true);
					}
				}, null);
	}

	/**
	 * Asks the server for a newer version (gpc_update.php); a newer one is offered in a dialog (forced or not) that
	 * starts UpdateService on URLUtils.downloadPath. Asked by the user, an answer without a newer version is told.
	 */
	public void getUpdateApp(final Context context, final boolean userInitiated) {
		HttpUtils.startHttpPost(URLUtils.URL_APK_UPDATE, URLUtils.getApkUpdatePara(context, SPUtils.getMySelf("myuid")),
				new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult, String jsonStr) {

						try {
							if (isResult) {
								JSONObject jo = JSONParser.getJSONObject(jsonStr);

								// The reply is read as strings. For example, status "true" with no
								// version means up to date, and "false" means error; any other
								// combination shows the change log.
								final String status = JSONParser.getString(jo, "status");
								final String version = JSONParser.getString(jo, "version");
								// These static fields are written before any status check, so they
								// change even when no dialog follows.
								URLUtils.updateVersionName = JSONParser.getString(jo, "ext_version");
								String change_log = JSONParser.getString(jo, "change_log");
								
								URLUtils.downloadPath = JSONParser.getString(jo, "url");
								final String force = JSONParser.getString(jo, "force");
								
								JSONArray ja = JSONParser.getJSONArray(change_log);
								String log = "";
								if( "true".equals(status) && version == null ) {
									if (userInitiated)
										Toast.makeText(context, "当前为最新版本", Toast.LENGTH_SHORT).show();
								}
								else if("false".equals(status)){
									if (userInitiated)
										Toast.makeText(context, "数据出错", Toast.LENGTH_SHORT).show();
								}else{
									if( ja.length() > 0 ) {
										for( int i=0; i<ja.length(); i++ ) {
											// Each change-log entry becomes one line. For example,
											// ["a","b"] with ext_version "2.1" gives
											// "2.1\n\na\nb\n".
											log = log + JSONParser.getString(ja, i)+"\n";
										}
									}
									else {
										log = "无更新日志";
									}
									
									log = URLUtils.updateVersionName + "\n\n" + log;
									// A dialog appears only when both a version and a download url
									// were returned.
									if (version!=null&&URLUtils.downloadPath!=null) {
										TextView tv = new TextView(context);
										tv.setPadding(20, 20, 20, 20);
										tv.setText(log);
										
										// Only the exact string "true" selects the forced dialog.
										// Any other value, or none, gives the normal one.
										if ("true".equals(force)) {
											
											DialogUtil.showViewDialogAsForce(context, "新版本-强烈建议更新到此版本", tv, new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
														Intent intent = new Intent(context, UpdateService.class);
														context.startService(intent);
												}
											});
											
											
										} else {
											DialogUtil.showViewDialog(context, "新版本", tv,
													new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
														Intent intent = new Intent(context, UpdateService.class);
														context.startService(intent);
												}
											}, true);
										}
									}
								}
							}
						} catch (Exception e) {

						}
					}
				});

	}
}
