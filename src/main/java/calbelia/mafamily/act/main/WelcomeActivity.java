/*
 * Runs the launch screen. It shows a launch image, starts analytics and push, may resend
 * registration info and updates the database through FS. It then routes to ViewPagerActivity,
 * LoginRegActivity or FrameworkActivity, based on the stored disclaimer flag, the login state and
 * the stored uid. Without ads the routing runs in a runnable 1500 ms after onCreate. With ads a
 * ProxyAD splash is shown, and next() routes when the ad is dismissed, when no ad loads, or 3000
 * ms after a resume if the ad is not GDT; the routed flag limits this to once. When the stored uid
 * is empty, "0" or "-1", routing is handed to LoginUtils.versionUpdate, whose replies reach
 * MyHandler.
 */
package calbelia.mafamily.act.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.melvador.android.base.L;
import com.melvador.android.utils.ActivityUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.List;

import calbelia.mafamily.act.ads.ADConstants;
import calbelia.mafamily.act.ads.ADStatusListener;
import calbelia.mafamily.act.ads.DisplayAD;
import calbelia.mafamily.act.ads.ProxyAD;
import calbelia.mafamily.act.ads.RealAD;
import calbelia.mafamily.utils.DataKeepUtil;
import calbelia.mafamily.utils.ImageCache;
import calbelia.mafamily.utils.LoginUtils;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.PhoneInfoUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 欢迎界面，负责登录动作
 */
public class WelcomeActivity extends BaseActivity implements ADStatusListener {
	/**
	 * Passed to LoginUtils and MemberListUtils so their results come back as messages handled
	 * below.
	 */
	private MyHandler handler = new MyHandler(this);

	private ImageView launchIv;//默认图标
	private DisplayAD disSplash;
	private ViewGroup act_welcome_container;
	/**
	 * Set only by next(); the 1500 ms no-ad runnable does not check or set it.
	 */
	private boolean routed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_welcome2);

		launchIv = (ImageView) findViewById(R.id.launchIv);
		//加载默认图标，解决由于广告图片加载失败时无图标问题
		ImageCache ic = new ImageCache();
		// The image is decoded into a fresh cache and read back. If the cache returns null, the
		// app icon is shown instead. The cache is cleared after the bitmap is set.
		ic.addBitmap(String.valueOf(R.drawable.maf_shan_big), 
				BitmapFactory.decodeResource(getResources(), R.drawable.maf_shan_big));
		Bitmap bitmap = ic.getBitmapFromCache(String.valueOf(R.drawable.maf_shan_big));
		if(bitmap != null){
			launchIv.setImageBitmap(bitmap);
		}else{
			launchIv.setImageResource(R.drawable.icon);
		}
		ic.clear();
		
		
		//是否展示广告图
		ADConstants.getIsShowAD();
		
		DataKeepUtil.getInstance().setDataKeepTag();//运营统计
		
		MobclickAgent.setDebugMode( false );

		MobclickAgent.updateOnlineConfig( this );
		// 开启消息
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.enable();
				
		ActivityUtils.initScreen(mActivity);

		// Registration info is resent only when the stored version channel or the stored version
		// differs from the one PhoneInfoUtils reports.
		if (!SPUtils.getVersionChannel().equals(PhoneInfoUtils.getVersionChannel(mActivity)) || !SPUtils
				.getVersion().equals(PhoneInfoUtils.getVersion(mActivity))) {
			FS.getInstance().doApplyRegInfo2Server();
		}
		act_welcome_container = (ViewGroup) this.findViewById(R.id.act_welcome_container);
		
		FS.getInstance().updateDBData();
		
		if(!SPUtils.getIsShowAD()){
			new Handler().postDelayed(new Runnable(){
				public void run() {
					// These are separate ifs, so more than one can act. With the disclaimer
					// checked, no login and getRegIsFirst false, LoginRegActivity opens and the
					// last branch then also calls logout. If getRegIsFirst is true, only logout
					// and finish run.
					if (!SPUtils.isDisclaimerChecked("disclaimer")){
						startActivity(new Intent(getApplication(), ViewPagerActivity.class));
						finish();
					}
					if(SPUtils.isDisclaimerChecked("disclaimer") && !FS.getLoginState()){
						if(!SPUtils.getRegIsFirst()){
							startActivity(new Intent(getApplication(), LoginRegActivity.class));
							finish();
						}
					}
					if (FS.getLoginState()) {// 判断是否处于已登录状态(自动登录)
						// With a stored uid of "0", "-1" or empty, no activity is started here.
						// The route is then decided by the messages versionUpdate sends to
						// handler.
						if(SPUtils.getMySelf("myuid").equals("0")||SPUtils.getMySelf("myuid").equals("-1")||TextUtils.isEmpty(SPUtils.getMySelf("myuid"))){
							//版本升级
							LoginUtils.getInstance().versionUpdate(mActivity, handler);
						}else{
							
							MemberListUtils.getInstance().initCurMember();
							startActivity(new Intent(getApplication(), FrameworkActivity.class));
							LoginUtils.getInstance().getDeviceInfo(SPUtils.getMySelf("myfid"), SPUtils.getMySelf("myfrad"), null);
							mActivity.finish();
						}
					} else if(SPUtils.isDisclaimerChecked("disclaimer")) {
						FS.getInstance().logout();
						finish();
					}
				}
			}, 1500);
		}else {//展示真正的广告
			// The splash is created once and told to report back through this activity's
			// ADStatusListener methods.
			if (disSplash == null) {
            	disSplash = new ProxyAD(this, "YOUR_AD_APP_ID", "YOUR_AD_SPLASH_POS_ID");
            }
            disSplash.showSplashAd(act_welcome_container, this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		L.i("!RealAD.isGDT && SPUtils.getIsShowAD()" + (!RealAD.isGDT && SPUtils.getIsShowAD()));
		// For an ad that is not GDT, next() runs 3000 ms later on the UI thread whatever the ad
		// does. Every resume starts another such timer; next() routes only the first time.
		if(!RealAD.isGDT && SPUtils.getIsShowAD()){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						// An interrupted sleep is only printed; the UI-thread call to next() still
						// follows.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					WelcomeActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							next();
							
						}
					});
					
				}
			}).start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/** 广告倒计时结束回调接口 */
	@Override
	public void onADDismissed() {
		// Both ad outcomes lead to the same routing. The code passed to onNoAD is not used.
		next();
	}

	@Override
	public void onNoAD(int code) {
		next();
	}

	private void next() {
		L.i("WelcomeActivity#next");
		// the ad's callbacks and the timer of each resume all lead here: the routing runs once
		if (routed)
			return;
		routed = true;

		// Same routing as the no-ad runnable in onCreate, with a log before each branch.
		if (!SPUtils.isDisclaimerChecked("disclaimer")){
			L.i("!SPUtils.isDisclaimerChecked(\"disclaimer\") " + !SPUtils.isDisclaimerChecked("disclaimer"));
			startActivity(new Intent(getApplication(), ViewPagerActivity.class));
			finish();
		}
		if(SPUtils.isDisclaimerChecked("disclaimer") && !FS.getLoginState()){
			L.i("SPUtils.isDisclaimerChecked(\"disclaimer\") && !FS.getLoginState() " + (SPUtils.isDisclaimerChecked("disclaimer") && !FS.getLoginState()));
			if(!SPUtils.getRegIsFirst()){
				startActivity(new Intent(getApplication(), LoginRegActivity.class));
				finish();
			}
		}
		if (FS.getLoginState()) {// 判断是否处于已登录状态(自动登录)
			L.i("SPUtils.getMySelf(SPUtils.MYUID).equals(\"0\")||SPUtils.getMySelf(SPUtils.MYUID).equals(\"-1\")||TextUtils.isEmpty(SPUtils.getMySelf(SPUtils.MYUID))" +
					(SPUtils.getMySelf("myuid").equals("0")||SPUtils.getMySelf("myuid").equals("-1")||TextUtils.isEmpty(SPUtils.getMySelf("myuid"))));
			if(SPUtils.getMySelf("myuid").equals("0")||SPUtils.getMySelf("myuid").equals("-1")||TextUtils.isEmpty(SPUtils.getMySelf("myuid"))){
				//版本升级
				LoginUtils.getInstance().versionUpdate(mActivity, handler);
			}else{
				MemberListUtils.getInstance().initCurMember();
				startActivity(new Intent(getApplication(), FrameworkActivity.class));
				LoginUtils.getInstance().getDeviceInfo(SPUtils.getMySelf("myfid"), SPUtils.getMySelf("myfrad"), null);
				mActivity.finish();

			}
		} else if(SPUtils.isDisclaimerChecked("disclaimer")) {
			FS.getInstance().logout();
			finish();
		}
	}


	// 版本检测Handler
	static class MyHandler extends Handler {
		/**
		 * A weak reference lets the activity be collected while messages are pending.
		 * handleMessage drops any message that arrives after that.
		 */
		private final WeakReference<WelcomeActivity> mOuter;
		public MyHandler(WelcomeActivity act) {
			mOuter = new WeakReference<WelcomeActivity>(act);
		}
        
        @SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final WelcomeActivity outer = mOuter.get();
			if (outer != null) {
				switch (msg.what) {
				case 360:
					//获取设备信息
					LoginUtils.getInstance().getDeviceInfo(SPUtils.getMySelf("myfid"), SPUtils.getMySelf("myfrad"), null);
					SPUtils.setLoginState(true);
					//设置成员列表
					MemberListUtils.getInstance().setMembers((List) msg.obj);
					// The other screens FS still refers to are finished before this one hands over
					// to FrameworkActivity, so only the new FrameworkActivity remains.
					if (FS.getInstance().mFrameworkActivity != null) {
						FS.getInstance().mFrameworkActivity.finish();
					}
					if (FS.getInstance().mRegActivity != null) {
						FS.getInstance().mRegActivity.finish();
					}
					
					if (FS.getInstance().mLoginRegActivity != null) {
						FS.getInstance().mLoginRegActivity.finish();
					}
					Intent intent = new Intent(outer, FrameworkActivity.class);
					outer.finish();
					outer.startActivity(intent);
					break;

				case 413:
					//反馈按键点亮状态
					SPUtils.setIsLaunch(SPUtils.getMySelf("myuid"), true);
					SPUtils.setIsMyLaunch(SPUtils.getMySelf("myuid"), true);
					//单独获取成员列表的uid
					MemberListUtils.getInstance().getMembersUID(outer, outer.handler);
					break;
					
				case 414:
					FS.getInstance().logout();
					Toast.makeText(outer, "请重新登录", Toast.LENGTH_SHORT).show();
					break;
					
				case 642:
					//反馈按键点亮状态
					SPUtils.setIsLaunch(SPUtils.getMySelf("myuid"), true);
					SPUtils.setIsMyLaunch(SPUtils.getMySelf("myuid"), true);
					//单独获取成员列表的uid
					MemberListUtils.getInstance().getMembersUID(outer, outer.handler);
					//请求在线状态值
					FS.getInstance().doApplyOnlineInfo2Server();
					break;
					
				case 643:
					// Same result as the earlier logout case: logout and a toast asking the user
					// to log in again, in the opposite order.
					Toast.makeText(outer, "请重新登录", Toast.LENGTH_SHORT).show();
					FS.getInstance().logout();
					break;

				default:
					break;
				}
			}
		}

	}

}
