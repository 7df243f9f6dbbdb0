/*
 * Detects the device vendor once, in a lazily created singleton, and offers methods that open
 * vendor-specific or stock settings screens, usually with a guide activity laid over them. The
 * constructor runs a chain of StartDetectionUtils checks and sets at most one IS_* flag. Methods
 * such as goStartSetting, goTrustList and goLockSetting branch on these flags and on miuiVersion.
 * Most launchers call startActivity for the target screen first and then startGuideView, so the
 * guide opens on top. The guide gets an integer view type and sometimes the target intent itself.
 * Other helpers check usage-stats access and report the foreground task.
 */
package calbelia.mafamily.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.melvador.android.base.L;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import calbelia.mafamily.act.eye.SafeSettingActivity;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.lockscreen.SetGuideActivity;

/**
 * 不同厂商之间的设置界面可能会不一样，为了适应所有的Android手机，本类中新增通用设置引导界面
 *
 */
public class SystemUtils {
	/**
	 * Created on the first getInstance call; the vendor flags stay fixed from then on for the life
	 * of the process.
	 */
	private static SystemUtils instance = null;
	/**
	 * Set only when the first detection branch matches and null otherwise; comparisons call
	 * equalsIgnoreCase on a literal, so a null value simply fails to match.
	 */
	private String miuiVersion = null;
	//小米（短版）
	private boolean IS_MIUI= false;
	//乐视
	private boolean IS_LETV= false;
	//华为
	private boolean IS_HUAWEI= false;
	//魅族
	private boolean IS_MEIZU= false;
	//三星
	private boolean IS_SAMSUNG= false;
	//vivo
	private boolean IS_VIVO = false;
	
		
	private SystemUtils() {    		    		
		
		// Branches are tested in order and the first match wins, so a device matching several
		// checks only gets the earliest flag; the final else just restates the field defaults.
		if(StartDetectionUtils.isMIUI())
		{
			//小米短版
			IS_MIUI= true;
			miuiVersion = StartDetectionUtils.getMIUIVersion();
		}
		else if(StartDetectionUtils.isLETV())
		{
			//乐视
			IS_LETV= true;
		}
		else if(StartDetectionUtils.isHUAWEI())
		{
			//华为
			IS_HUAWEI= true;
		}
		else if(StartDetectionUtils.isMEIZU())
		{
			//魅族标准版
			IS_MEIZU= true;
		}
		else if(StartDetectionUtils.isSAMSUNG())
		{
			//三星
			IS_SAMSUNG= true;
		}
		else if(StartDetectionUtils.isVIVO())
		{
			IS_VIVO = true;
		}else{
			IS_MIUI= false;
			IS_LETV= false;
			IS_HUAWEI = false;
			IS_MEIZU = false;
			IS_SAMSUNG = false;
			IS_VIVO = false;
		}
	}
	
	/**
	 * Lazy creation behind an unsynchronized null check; the first caller's detection result is
	 * reused by every later call.
	 */
	public static SystemUtils getInstance() {
		if (instance == null) {
			instance = new SystemUtils();
		}
		return instance;
	}

	
	public boolean isMIUI()
	{
		return IS_MIUI;
	}
	
	public boolean isLETV()
	{
		return IS_LETV;
	}
	
	public boolean isHUAWEI()
	{
		return IS_HUAWEI;
	}
	
	public boolean isMEIZU()
	{
		return IS_MEIZU;
	}
	
	public boolean isSAMSUNG()
	{
		return IS_SAMSUNG;
	}
	
	public boolean isVIVO() { return IS_VIVO; }
	
	private void startGuideView(Context ctx,int type)
	{
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as a service or
		// application context; the type travels under the "ViewType" extra for SetGuideActivity to
		// choose its content.
		Intent toSet = new Intent(ctx, SetGuideActivity.class);
    	toSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	toSet.putExtra("ViewType", type);
    	ctx.startActivity(toSet); 
	}
	
	private void startGuideView(Context ctx,int type,Intent intentToSet)
	{
		// Same as the two-argument form, but a non-null intentToSet is nested under "intent" with
		// "isIncludeIntent" true, so the guide receives the target intent instead of it being
		// started here; a null intent yields the plain guide.
		Intent toSet = new Intent(ctx, SetGuideActivity.class);
    	toSet.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	toSet.putExtra("ViewType", type);
    	if (intentToSet != null) {
			toSet.putExtra("isIncludeIntent",true);
			toSet.putExtra("intent", intentToSet);
		}
    	L.i("startGuideView");
    	ctx.startActivity(toSet);
	}
	
	public synchronized void goNotifySetting(Context ctx){		
		// The settings screen is started before the guide, so the guide lands above it: KITKAT
		// (API 19) and newer get notification-listener settings with type 5, older releases get
		// accessibility settings with type 6.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			//4.4及以上
			Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
			ctx.startActivity(intent);
			startGuideView(ctx,5);
		}else{
			//低于4.4
			Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
			ctx.startActivity(intent);
			startGuideView(ctx, 6);
		}
				
	}
	
	//获取系统锁设置
	public void goLockSetting(Context ctx){		
		// With IS_MIUI set, developer settings open with guide type 7; otherwise the stock lock
		// chooser is addressed by explicit component, and any failure there is swallowed before
		// the guide is started, so no guide appears.
		if (IS_MIUI) {
			//小米手机
			Intent intent = new Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS");
			ctx.startActivity(intent);
			startGuideView(ctx,7);			
		} else {			
			//其它手机
			try {
				Intent intent =new Intent("/");   
				ComponentName cm=new ComponentName("com.android.settings",    
				"com.android.settings.ChooseLockGeneric");                 
				intent.setComponent(cm);   
				ctx.startActivity(intent);
				startGuideView(ctx,8);
			} catch (Exception e) {
			}
		}
	}	
		
	//获隐身模式
	public void goHideMode(Context ctx){		
		// Does nothing unless IS_MIUI; tries one activity class and, on any exception, a second
		// class in the same package, whose own failure propagates to the caller.
		if(IS_MIUI){
			try {  
				Intent itokeeper = new Intent();  
				ComponentName cm=new ComponentName("com.miui.powerkeeper","com.miui.poweroptimize.hidemode.PowerHideModeActivity");  
				itokeeper.setComponent(cm);          
				itokeeper.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				ctx.startActivity(itokeeper);
			}catch (Exception e) {  
				Intent itokeeper = new Intent(); 
				ComponentName cm=new ComponentName("com.miui.powerkeeper","com.miui.powerkeeper.ui.PowerHideModeActivity");  
				itokeeper.setComponent(cm);          
				itokeeper.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				ctx.startActivity(itokeeper);
			}  
		}
	}
	
	//判断有无访问使用情况
		@SuppressLint("NewApi")
		public boolean hasUsageAccess(Context ctx)
		{
			// Tells whether any activity resolves the usage-access settings action, not whether
			// access was granted; API levels below LOLLIPOP report true.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
			{ 
		        PackageManager packageManager  = ctx.getPackageManager();
		        Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS");
		        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		        return list.size() > 0;
		    }
			return true;
		}
		//判断权限是否开启
		@SuppressLint("NewApi")
		public boolean hasEnable(Context ctx)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Querying from time 0 to now covers all recorded history; a null or empty result
				// is read as missing usage-stats access, since the system returns no stats to apps
				// without it, while pre-LOLLIPOP always yields true.
				long ts = System.currentTimeMillis();
				UsageStatsManager usm = (UsageStatsManager) ctx.getApplicationContext().getSystemService("usagestats");
				List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, ts);  
				if (stats == null || stats.isEmpty()) {  
				   return false;  
				}
			}
			return true;
		}
	
		@TargetApi(Build.VERSION_CODES.LOLLIPOP)
		private boolean doAskPermissionOnL(Context ctx) {
			// True whenever the settings action resolves, even if startActivity throws, so true
			// means the screen exists rather than that it opened; false only when nothing
			// resolves.
			if (hasUsageAccess(ctx)) 
			{
				Intent intent = new Intent("android.settings.USAGE_ACCESS_SETTINGS"); 
				try {
					ctx.startActivity(intent);
					startGuideView(ctx, 146);
					return true; 

				} catch (Exception e) {
					return true; 
				}
				

			}
			return false; 
		}

		/**
		* 请求使用情况权限
		*/
		public synchronized boolean AskPermissionOnL(Context ctx) {
			// Below LOLLIPOP nothing is launched and false is returned.
			if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP)
			{
				return doAskPermissionOnL(ctx);
			}
			return false;
		}
		
	
		/**
		 * Returns false when the manager is not installed (no launch intent); otherwise true whenever
		 * startActivity returns without throwing.
		 */
		public synchronized boolean gotLetvLaunchBoot(Context ctx) 
	    {

			PackageManager packageManager = ctx.getPackageManager();  
			Intent intent = packageManager.getLaunchIntentForPackage("com.letv.android.supermanager");  
			if (intent == null) {
				return false;
			}
		    ctx.startActivity(intent);
			return true;
	    }
				
		public synchronized boolean goWhiteList(Context ctx) {
			boolean bOK=false;				
			// SafeSettingActivity opens only when ListSettingUtils allows it, and the result
			// reports whether it was started.
			if(ListSettingUtils.getInstance().isShowSafeApp(ctx))
			{
				Intent intent = new Intent(ctx,SafeSettingActivity.class);
				ctx.startActivity(intent);
				bOK=true;
			}		
			return bOK;			
		}
		
		public String getTopActivity(Context ctx) {
			ActivityManager manager = (ActivityManager) ctx.getSystemService(ctx.ACTIVITY_SERVICE);
			// getRunningTasks(1) asks for the single most recent task; the package of that task's
			// root activity, not necessarily its top one, is returned, or null when nothing is
			// reported.
			List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
			if (runningTaskInfos != null && !runningTaskInfos.isEmpty()){
				return runningTaskInfos.get(0).baseActivity.getPackageName();
			}
			return null;
		}

	public boolean startSystemSetting(Context ctx) {
		// 系统设置界面
		boolean bOK=false;
		// Any exception from startActivity, such as no matching activity, turns into false.
		try {
			Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
			ctx.startActivity(intent);
			bOK=true;
		}catch (Exception e) {
		}
		return bOK;
	}
	  
	public void getMIUIversion()
	{		
	}
	
	public boolean goStartSetting(Context ctx) {			
		boolean bOK=false;
		// The result is true whenever IS_MIUI is set, whichever screen starts; otherwise nothing
		// starts and false is returned.
		if(IS_MIUI){		
			bOK=true;
			// Example: miuiVersion "v7" matches case-insensitively and opens the permission editor
			// with guide type 2; "V8" or null falls through to this package's application-details
			// screen with guide type 1.
			if("V6".equalsIgnoreCase(miuiVersion) || "V7".equalsIgnoreCase(miuiVersion)){
				//小米版本为v6 or v7
				Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
				intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");	
				intent.putExtra("extra_pkgname", FS.getInstance().getPackageName());
				ctx.startActivity(intent);
				startGuideView(ctx,2);
			}else{
				//除V6,V7版本外的其它版本
				String pkgName=StartDetectionUtils.getPkgName(ctx);	
				Uri packageURI = Uri.parse("package:" + pkgName);
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
				ctx.startActivity(intent);
				startGuideView(ctx,1);
			}										
		}
		return bOK;	
	}

	/**
	 * As in goStartSetting, true only means IS_MIUI was set: V6/V7 open the auto-start manager
	 * with guide type 4, other versions open a permission editor keyed by this package's uid with
	 * guide type 3, and launch failures are swallowed in both paths.
	 */
	public synchronized boolean goTrustList(Context ctx) {	
		boolean bOK=false;	
		if(IS_MIUI){
			bOK=true;
			//小米手机							
			if("V6".equalsIgnoreCase(miuiVersion) || "V7".equalsIgnoreCase(miuiVersion)){	
				//小米版本为V6 or V7			
				try{
					Intent localIntent = new Intent();
					localIntent.setComponent(new ComponentName("com.miui.securitycenter","com.miui.permcenter.autostart.AutoStartManagementActivity"));
					ctx.startActivity(localIntent);
					startGuideView(ctx, 4);
				}catch(Exception e){
				}						
			}else{	
				//除V6,V7版本外的其它版本
				PackageManager pm= ctx.getPackageManager();							
				PackageInfo info=null;
				try {
					info=pm.getPackageInfo(FS.getInstance().getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {			
					e.printStackTrace();
				}			
				Intent i=new Intent("miui.intent.action.APP_PERM_EDITOR");
				i.setClassName("com.android.settings", "com.miui.securitycenter.permission.AppPermissionsEditor");			
				// The uid placed in extra_package_uid is taken from this package's
				// ApplicationInfo.
				i.putExtra("extra_package_uid", info.applicationInfo.uid);			
				try {
					ctx.startActivity(i);
					startGuideView(ctx,3);
				} catch (Exception e) {					
				}				
			}		
		}
		return bOK;	
	}	

	/**
	 * True whenever IS_MIUI is set, even if both attempts fail; the second class name is tried
	 * only after the first start throws.
	 */
	public boolean startMIUISecurity(Context ctx) {
		boolean bOK=false;
		//尝试获取系统的安全中心应用（不同版本，应用内的类名有所区别）
		if(IS_MIUI){
			bOK=true;
			try { 
				Intent i = new Intent(); 
				i.setClassName("com.miui.securitycenter","com.miui.securitycenter.ui.settings.SettingsActivity");
				i.setAction("miui.intent.action.APP_SETTINGS");  
				ctx.startActivity(i);
			} catch (Exception e) {
				try { 
					Intent i = new Intent(); 
					i.setClassName("com.miui.securitycenter","com.miui.securitycenter.settings.SettingsActivity");
					i.setAction("miui.intent.action.APP_SETTINGS");  
					ctx.startActivity(i);
				} catch (Exception e1) {
					e1.printStackTrace ();			
				}		
			}
		}
		return bOK;		
	}	
	
	//乐视自启动设置
	public boolean startPermissionAutoBootActivity(Context ctx) {
		boolean hasLetvsafe = false;
		try {
			// getApplicationInfo throws NameNotFoundException for an unknown package, leaving
			// hasLetvsafe false; GET_UNINSTALLED_PACKAGES also matches a package removed with its
			// data kept.
			hasLetvsafe = ctx.getPackageManager().getApplicationInfo("com.letv.android.letvsafe", PackageManager.GET_UNINSTALLED_PACKAGES) != null;
		} catch (PackageManager.NameNotFoundException e) {
		}
		final String ACTION_PERMISSION_AUTOBOOT = "com.letv.android.permissionautoboot";
		// True only after the action and guide type 145 have both been started.
		if (hasLetvsafe) { 
			Intent intent = new Intent(ACTION_PERMISSION_AUTOBOOT);
			ctx.startActivity(intent);
			startGuideView(ctx, 145);
			return true;
		}
		else
		{
			return false;
		}
	}
	
	//乐视权限管理
	public void startPermissionAppPermission(Context ctx) {
		// Same package check as startPermissionAutoBootActivity, but with a different action,
		// guide type 147 and no result; without the package nothing happens.
		boolean hasLetvsafe = false;
		try {
			hasLetvsafe = ctx.getPackageManager().getApplicationInfo("com.letv.android.letvsafe", PackageManager.GET_UNINSTALLED_PACKAGES) != null;
		} catch (PackageManager.NameNotFoundException e) {
		}
		final String ACTION_PERMISSION_AUTOBOOT = "com.letv.android.permissionandapps";
		if (hasLetvsafe) {
			Intent intent = new Intent(ACTION_PERMISSION_AUTOBOOT);
			ctx.startActivity(intent);
			startGuideView(ctx, 147);
		}
	}
	
	//华为受保护的应用
    public void startProtectApp(Context ctx) {
        try {
            // The activity is started by an am shell command in a separate process, and the
            // process's exit status is never read.
            String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
            // From JELLY_BEAN_MR1 (API 17) the current user's serial is appended after --user.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                cmd += " --user " + getUserSerial(ctx);
            }
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }
    
    //华为受保护的应用
    public String getUserSerial(Context ctx) {
        // Reflection reaches Process.myUserHandle and the user service's getSerialNumberForUser; a
        // serial of 0 comes back as "0", while a missing service or any caught reflective failure
        // yields an empty string.
        Object userManager = ctx.getSystemService("user");
        if (userManager == null) return "";
        try {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            return String.valueOf(userSerial);
        } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException ignored) {
        }
        return "";
    }
  //华为权限管理
    public void startPermission(Context ctx) {
        // Explicit component start with no catch, so an absent activity throws to the caller.
        Intent intent = new Intent("/");
        ComponentName cn = new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
        intent.setComponent(cn);
        ctx.startActivity(intent);
    }
    
    //华为系统管理
    public boolean startHUAWEISystemManager(Context ctx) {
		boolean bOK=false;
		// Any exception while starting is reported as false.
		try {
			Intent intent = ctx.getPackageManager().getLaunchIntentForPackage("com.huawei.systemmanager");
			ctx.startActivity(intent);
			bOK=true;
		} catch (Exception e) {
		}
		return bOK;
	}
    
  //魅族标准版开机自启动
	public synchronized boolean gotMeiLaunchSecurity(Context ctx) 
	{				
		PackageManager packageManager = ctx.getPackageManager();  
		Intent intent = packageManager.getLaunchIntentForPackage("com.meizu.safe");  
		// A null launch intent means the package is not installed or has no launcher activity,
		// giving false before any start.
		if (intent == null) {
			return false;
		}
		ctx.startActivity(intent);
		return true;
	}
	
	//魅族标准版锁屏权限
	public boolean startMEIZUPermission(Context ctx) {
		// True only when both the security activity and the guide (type 148) start without
		// throwing.
		boolean bOK=false;
		try { 
			Intent i = new Intent(); 
			i.setClassName("com.meizu.safe","com.meizu.safe.security.AppSecActivity");
			i.putExtra("packageName", "com.calbelia.mafamily"); 
			ctx.startActivity(i);
			startGuideView(ctx, 148);
			bOK=true;
		} catch (Exception e) {			
		}	
		return bOK;
	}
	
  //三星应用权限管理
	public boolean startSamsungAppPermmission(Context ctx) {
	 	boolean bOK=false;
		try { 
			// The settings intent is handed to the guide rather than started here; unlike
			// startSamsungSystemSetting, bOK is never set, so the result is false even when the
			// guide opens.
			Intent intent =new Intent("android.settings.SETTINGS"); 
			startGuideView(ctx,152,intent);
		}catch (Exception e) {
	 		e.printStackTrace ();
	 	}
	 	return bOK;
	}
	
  //三星系统应用管理
	public boolean startSamsungSystemSetting(Context ctx) {
		boolean bOK=false;
		try { 
			Intent intent =new Intent("android.settings.SETTINGS"); 
			startGuideView(ctx,153,intent);
			bOK=true;
		}catch (Exception e) {
	 		e.printStackTrace ();
	 	}
	 	return bOK;
	}
	
  //vivo开机自启动
	public boolean startVIVOLanuchboot(Context ctx) {
		boolean bOK=false;
		// The launch intent is null when the package is absent, and startGuideView then opens the
		// guide without a nested intent; these three methods differ only in guide type (149, 150,
		// 151), and each returns false.
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
		startGuideView(ctx, 149,intent);
		return bOK;
	}

	//vivo权限管理
	public boolean startVIVOAppPermission(Activity ctx) {
		boolean bOK = false;
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
		startGuideView(ctx, 150, intent);
		return bOK;
	}
	
	//vivo省电管理
	public boolean startVIVOPowersaving(Context ctx) {
		boolean bOK=false;
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage("com.iqoo.secure");
		startGuideView(ctx, 151,intent);
		return bOK;
	}
	
	/**
	 * Public label strings kept as Unicode escapes; several constants hold identical values, such
	 * as HUAWEI_USAGESTATE and L_USAGESTATE.
	 */
	public static final String HUAWEI_USAGESTATE = "\u6709\u6743\u9650\u67e5\u770b\u5e94\u7528\u8be6\u60c5\u7684\u5e94\u7528";
	public static final String HUAWEI_PERMISSIONS = "\u6743\u9650\u7ba1\u7406";
	public static final String HUAWEI_APPPROTECT = "\u53d7\u4fdd\u62a4\u7684\u5e94\u7528";
	public static final String NORMAL_SYSTEMLOCKSCREEN = "\u5173\u95ed\u7cfb\u7edf\u9501\u5c4f";
	public static final String NORMAL_INFORMATION = "\u5f00\u542f\u6d88\u606f\u901a\u77e5";
	public static final String NORMAL_WHITELIST = "\u767d\u540d\u5355\u8bbe\u7f6e";
	public static final String MEIZU_APPPERMISSION="\u5e94\u7528\u6743\u9650\u7ba1\u7406";
	public static final String MEIZU_POWERSAVING="\u7701\u7535\u6a21\u5f0f";
	public static final String MEIZU_CLEANAPP="\u5b89\u5168\u4e2d\u5fc3-\u5e94\u7528\u6e05\u7406";
	public static final String SAMSUNG_LAUNCHBOOT= "\u5f00\u673a\u81ea\u542f\u52a8";
	public static final String SAMSUNG_POWERSAVING="\u7701\u7535\u6a21\u5f0f";
	public static final String MIUI_OPENTRUSTAPP = "\u8bbe\u7f6e\u4fe1\u4efb\u5217\u8868\u81ea\u52a8\u542f\u52a8";
	public static final String MIUI_OPENFLOATINGWINDOW = "\u5c0f\u7c73\u6743\u9650\u8bbe\u7f6e";
	public static final String VIVO_LAUNCHBOOT= "\u5f00\u673a\u81ea\u542f\u52a8";
	public static final String VIVO_APPPERMISSION= "\u6743\u9650\u8bbe\u7f6e";
	public static final String VIVO_POWERSAVING= "\u7701\u7535\u7ba1\u7406";
	public static final String LETV_PERMISSIONS = "\u6743\u9650\u8bbe\u7f6e";
	public static final String LETV_LAUNCHBOOT= "\u5f00\u673a\u81ea\u542f\u52a8";
	public static final String L_USAGESTATE = "\u6709\u6743\u9650\u67e5\u770b\u5e94\u7528\u8be6\u60c5\u7684\u5e94\u7528";

    //获取当前activity名称
	public static String getCurrentActivityName(Context context) {

		// Null when no task is reported, as getTopActivity. Unlike getTopActivity, this returns the
		// top activity's class name.
		ActivityManager manage = (ActivityManager) context.getSystemService(context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manage.getRunningTasks(1);
		if (tasks.isEmpty()) {
			return null;
		}
		ComponentName info = tasks.get(0).topActivity;
		return info.getClassName();
	}
}
