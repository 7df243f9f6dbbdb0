package calbelia.mafamily.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.calbelia.mafamily.R;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.UserInfoEntity;

/**
 * All preferences of the app, in one prefs file. The own account is stored under the keys of
 * getMySelf ("myuid", "myfid", "myurad", "myfrad", "myirad", "myrole", "myname", "myphone",
 * "mylockpwd", "myavatar"); values that belong to a member are keyed by name + "_" + uid.
 */
public class SPUtils {

	public static final String MYUID = "myuid";
	private static final String FILE = "mafamily";

	private static SharedPreferences sp() {
		return FS.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
	}

	private static String getString(String key, String def) {
		return sp().getString(key, def);
	}

	private static void putString(String key, String value) {
		sp().edit().putString(key, value).commit();
	}

	private static boolean getBool(String key, boolean def) {
		return sp().getBoolean(key, def);
	}

	private static void putBool(String key, boolean value) {
		sp().edit().putBoolean(key, value).commit();
	}

	private static int getInt(String key, int def) {
		return sp().getInt(key, def);
	}

	private static void putInt(String key, int value) {
		sp().edit().putInt(key, value).commit();
	}

	// ---------------- server ----------------

	public static String getServerHost() {
		return getString("server_host", FS.getInstance().getString(R.string.server_host));
	}

	public static int getUdpPort() {
		return getInt("server_udp_port", FS.getInstance().getResources().getInteger(R.integer.server_udp_port));
	}

	public static int getTcpPort() {
		return getInt("server_tcp_port", FS.getInstance().getResources().getInteger(R.integer.server_tcp_port));
	}

	public static int getHttpPort() {
		return getInt("server_http_port", FS.getInstance().getResources().getInteger(R.integer.server_http_port));
	}

	public static void setServer(String host, int udpPort, int tcpPort, int httpPort) {
		sp().edit().putString("server_host", host).putInt("server_udp_port", udpPort)
				.putInt("server_tcp_port", tcpPort).putInt("server_http_port", httpPort).commit();
	}

	// ---------------- own account ----------------

	/** Never null: "" while the key is not stored. */
	public static String getMySelf(String key) {
		return getString(key, "");
	}

	public static void setMySelf(String key, String value) {
		putString(key, value);
	}

	/** "0" means a visitor. */
	public static String getUID() {
		return getString(MYUID, "0");
	}

	public static String getFID() {
		return getString("myfid", "0");
	}

	/** 0 admin parent, 1 parent, 2 child, -1 unknown. */
	public static int getRole() {
		return getInt("myrole", -1);
	}

	public static void saveSelf(UserInfoEntity self) {
		sp().edit().putString(MYUID, self.getUid()).putString("myfid", self.getFid())
				.putInt("myrole", self.getRole()).putString("myname", self.getNickname())
				.putString("myphone", self.getTelephone()).putString("mylockpwd", self.getScLockPwd())
				.putString("myavatar", self.getIcon()).commit();
	}

	public static void setPassWord(String pwd) {
		putString("mypwd", pwd);
	}

	/** Stores the own phone number the server reports for this account. */
	public static void setUidByPhoneNum(String phone) {
		putString("myphone", phone);
	}

	/** The child's lock password, from saveSelf or setMySelf("mylockpwd", ..). */
	public static String getBabyLockPwd() {
		return getString("mylockpwd", "123456");
	}

	public static boolean getLoginState() {
		return getBool("loginState", false);
	}

	public static void setLoginState(boolean state) {
		putBool("loginState", state);
	}

	// ---------------- free-form flags ----------------

	public static boolean getTagBoolValue(String tag) {
		return getBool(tag, false);
	}

	public static void setTagBoolValue(String tag, boolean value) {
		putBool(tag, value);
	}

	public static String getTagStringValue(String tag) {
		return getString(tag, "");
	}

	public static void setTagStringValue(String tag, String value) {
		putString(tag, value);
	}

	// ---------------- one-time prompts ----------------

	public static boolean isDisclaimerChecked(String key) {
		return getBool(key, false);
	}

	public static void setDisclaimer(String key, boolean checked) {
		putBool(key, checked);
	}

	public static boolean getUserGuideShowen(String key) {
		return getBool(key, false);
	}

	public static void setUserGuideShowen(String key, boolean showen) {
		putBool(key, showen);
	}

	public static boolean isMIUItipsShow(String key) {
		return getBool(key, false);
	}

	public static void setMIUItipsShow(String key, boolean show) {
		putBool(key, show);
	}

	public static boolean isAndroidLtipsShow(String key) {
		return getBool(key, false);
	}

	public static void setAndroidLtipsShow(String key, boolean show) {
		putBool(key, show);
	}

	/** True once the guard picture of this key has been shown. */
	public static boolean getGuardShowen(String key) {
		return getBool("guard_" + key, false);
	}

	public static void setGuardShowen(String key, boolean showen) {
		putBool("guard_" + key, showen);
	}

	/** True while the offline-map tip is still to be shown. */
	public static boolean getOfflineMapTips(String key) {
		return getBool(key, true);
	}

	public static void setOfflineMapTips(String key, boolean show) {
		putBool(key, show);
	}

	// ---------------- per-uid values ----------------

	public static boolean getIsLaunch(String uid) {
		return getBool("isLaunch_" + uid, false);
	}

	public static void setIsLaunch(String uid, boolean value) {
		putBool("isLaunch_" + uid, value);
	}

	public static boolean getIsMyLaunch(String uid) {
		return getBool("isMyLaunch_" + uid, false);
	}

	public static void setIsMyLaunch(String uid, boolean value) {
		putBool("isMyLaunch_" + uid, value);
	}

	public static int getLaunchTimes(String uid) {
		return getInt("launchTimes_" + uid, 0);
	}

	public static void setLaunchTimes(String uid, int times) {
		putInt("launchTimes_" + uid, times);
	}

	public static String getCurDate(String uid) {
		return getString("curDate_" + uid, "");
	}

	public static void setCurDate(String uid, String date) {
		putString("curDate_" + uid, date);
	}

	/** Starts the day's counters of this uid again. */
	public static void cleanTask(String uid) {
		sp().edit().remove("launchTimes_" + uid).commit();
	}

	/** Seconds, as text; 15 minutes until set. */
	public static String getLockTime(String uid) {
		return getString("lockTime_" + uid, "900");
	}

	public static void setLockTime(String uid, String seconds) {
		putString("lockTime_" + uid, seconds);
	}

	public static boolean getScrrenLight(String uid) {
		return getBool("screenLight_" + uid, true);
	}

	public static void setScrrenLight(String uid, boolean value) {
		putBool("screenLight_" + uid, value);
	}

	public static boolean getIsFirstAddLockplan(String uid) {
		return getBool("firstAddLockplan_" + uid, true);
	}

	public static void setIsFirstAddLockplan(String uid, boolean value) {
		putBool("firstAddLockplan_" + uid, value);
	}

	/** Anti-uninstall state of a member. */
	public static boolean getUninstallLocked(String uid) {
		return getBool("uninstallLocked_" + uid, false);
	}

	public static void setUninstallLocked(String uid, boolean locked) {
		putBool("uninstallLocked_" + uid, locked);
	}

	/** Anti-uninstall state of this phone. */
	public static void setUninstallLocked(boolean locked) {
		setUninstallLocked(getUID(), locked);
	}

	/** The anti-uninstall ("防卸载") state: the same value as getUninstallLocked. */
	public static boolean getisdoxiezai(String uid) {
		return getUninstallLocked(uid);
	}

	public static boolean isLockUid(String uid) {
		return getBool("lockUid_" + uid, false);
	}

	public static void setLockUid(String uid, boolean locked) {
		putBool("lockUid_" + uid, locked);
	}

	/** The avatar file name of a uid; "null" while there is none. */
	public static String getMD5ImgUrl(String uid) {
		return getString("md5ImgUrl_" + uid, "null");
	}

	public static void setMD5ImgUrl(String uid, String iconFileName) {
		putString("md5ImgUrl_" + uid, iconFileName);
	}

	public static String getRefereeCode(String uid) {
		return getString("refereeCode_" + uid, "");
	}

	public static void setRefereeCode(String uid, String code) {
		putString("refereeCode_" + uid, code);
	}

	// ---------------- week plans ----------------

	/** True while the plan is still armed for its next period. */
	public static boolean isWeekPlanClose(String planId, String week, String start, String end) {
		return getBool("weekPlanClose_" + planId + week + start + end, true);
	}

	public static void setWeekPlanClose(String planId, String week, String start, String end, boolean value) {
		putBool("weekPlanClose_" + planId + week + start + end, value);
	}

	public static void setWeekPlanTime(String planId, String week, String start, String end) {
		putString("weekPlanTime", planId + week + start + end);
	}

	public static String getWeekPlanTime() {
		return getString("weekPlanTime", "");
	}

	/** True when a plan's lock begins whose tip (LockAuthActivity) has not been shown. */
	public static boolean getCanShowAuthTips() {
		return getBool("canShowAuthTips", false);
	}

	public static void setCanShowAuthTips(boolean value) {
		putBool("canShowAuthTips", value);
	}

	// ---------------- other values ----------------

	public static String getVersion() {
		return getString("version", "");
	}

	public static void setVersion(String version) {
		putString("version", version);
	}

	public static String getVersionChannel() {
		return getString("versionChannel", "");
	}

	public static void setVersionChannel(String channel) {
		putString("versionChannel", channel);
	}

	/** "AMap" or the other map SDK (""). */
	public static String getMAPSDK() {
		return getString("mapSDK", "");
	}

	public static void setMAPSDK(String sdk) {
		putString("mapSDK", sdk);
	}

	public static String getELENAME() {
		return getString("eleName", "");
	}

	public static void setELENAME(String name) {
		putString("eleName", name);
	}

	public static String getImageDate() {
		return getString("imageDate", "");
	}

	public static void setImageDate(String date) {
		putString("imageDate", date);
	}

	/** Epoch ms up to which this phone's app use is recorded in appDetailsTab (0: never recorded). */
	public static long getAppDetailsTime() {
		return sp().getLong("appDetailsTime", 0);
	}

	public static void setAppDetailsTime(long time) {
		sp().edit().putLong("appDetailsTime", time).commit();
	}

	/** yyyy-MM-dd of the last launcher-package refresh. */
	public static String getDeskAppDate() {
		return getString("deskAppDate", "");
	}

	public static void setDeskAppDate(String date) {
		putString("deskAppDate", date);
	}

	/** 0: a built-in wallpaper (position), 1: a picked picture (path). */
	public static int getWallPaperType() {
		return getInt("wallPaperType", 0);
	}

	public static void setWallPaperType(int type) {
		putInt("wallPaperType", type);
	}

	/** Index into WallPaperUtils.WallPaperIds; until set, bg_pull_lock3, the one the first start stores. */
	public static int getWallPaperPosition() {
		return getInt("wallPaperPosition", 2);
	}

	public static void setWallPaperPosition(int position) {
		putInt("wallPaperPosition", position);
	}

	public static String getWallPaperPath() {
		return getString("wallPaperPath", "");
	}

	public static void setWallPaperPath(String path) {
		putString("wallPaperPath", path);
	}

	public static void setScreenWidth(int width) {
		putInt("screenWidth", width);
	}

	public static void setScreenHeight(int height) {
		putInt("screenHeight", height);
	}

	public static int getPageNum() {
		return getInt("pageNum", 0);
	}

	public static void savePageNum(int num) {
		putInt("pageNum", num);
	}

	public static boolean getSavingMode() {
		return getBool("savingMode", false);
	}

	public static void setSavingMode(boolean value) {
		putBool("savingMode", value);
	}

	public static boolean getLockStart() {
		return getBool("lockStart", false);
	}

	public static void setLockStart(boolean value) {
		putBool("lockStart", value);
	}

	public static boolean getIsWarningShow() {
		return getBool("isWarningShow", false);
	}

	public static void setIsWarningShow(boolean value) {
		putBool("isWarningShow", value);
	}

	public static boolean getMsgNotifyVoice() {
		return getBool("msgNotifyVoice", false);
	}

	public static void setMsgNotifyVoice(boolean value) {
		putBool("msgNotifyVoice", value);
	}

	public static boolean getMsgNotifyVerberate() {
		return getBool("msgNotifyVerberate", false);
	}

	public static void setMsgNotifyVerberate(boolean value) {
		putBool("msgNotifyVerberate", value);
	}

	public static boolean getGuideStep() {
		return getBool("guideStep", true);
	}

	public static void setGuideStep(boolean value) {
		putBool("guideStep", value);
	}

	public static boolean getIsFirstLaunch() {
		return getBool("isFirstLaunch", true);
	}

	public static void setIsFirstLaunch(boolean value) {
		putBool("isFirstLaunch", value);
	}

	public static boolean getIsLockedByHand() {
		return getBool("isLockedByHand", false);
	}

	public static void setIsLockedByHand(boolean value) {
		putBool("isLockedByHand", value);
	}

	public static void setIsLockedState(boolean value) {
		putBool("isLockedState", value);
	}

	public static boolean getMAAward() {
		return getBool("maAward", true);
	}

	public static void setMAAward(boolean value) {
		putBool("maAward", value);
	}

	public static boolean getDataKeepTag() {
		return getBool("dataKeepTag", false);
	}

	public static void setDataKeepTag(boolean value) {
		putBool("dataKeepTag", value);
	}

	public static boolean getIsShowAD() {
		return getBool("isShowAD", false);
	}

	public static boolean getRegIsFirst() {
		return getBool("regIsFirst", false);
	}

	public static boolean getLockSetted() {
		return getBool("lockSetted", false);
	}

	public static void setLockSetted(boolean value) {
		putBool("lockSetted", value);
	}

	public static void setIsToServer(boolean value) {
		putBool("isToServer", value);
	}

	public static void setFristRecordSucceed(boolean value) {
		putBool("fristRecordSucceed", value);
	}

	public static void setMedalPagePop(boolean value) {
		putBool("medalPagePop", value);
	}
}
