/*
 * Builds the settings screen: inflates the layout, wires the rows to onClick and the five switches
 * to OnChanged, and seeds each switch from SPUtils. Switches one to four write their new state
 * straight back to SPUtils. The fifth switch opens a confirm dialog whose buttons either store the
 * new saving-mode value or restore both the stored value and the switch. Row clicks start other
 * activities, check for updates, open the store listing, or show a SetLockDialog whose callback
 * saves a lock duration. onSelfResume and onSelfPause bracket page analytics, and onSelfResume
 * also refreshes whether the safety-guide row is shown.
 */
package calbelia.mafamily.act.setup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.melvador.android.base.L;
import com.melvador.widget.dialog.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import calbelia.mafamily.act.eye.SafeSettingActivity;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.map.BMapOfflineActivity;
import calbelia.mafamily.lockscreen.LockSettingActivity;
import calbelia.mafamily.lockscreen.WallPaperSelectActivity;
import calbelia.mafamily.utils.ListSettingUtils;
import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseFragment;
import calbelia.mafamily.widgets.SetLockDialog;
import calbelia.mafamily.widgets.WiperSwitchButton;


public class MainSetupFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, WiperSwitchButton.OnChangedListener{

	public static final String ADRIAN = "MainSetupFragment";
	
	private static MainSetupFragment _instance = null;
	/**
	 * Lazily creates one shared instance in a static field, so every later call returns the same
	 * fragment object and its view fields are reassigned each time onCreateView runs again.
	 */
	public static MainSetupFragment getInstance(){
		if( _instance == null ){
			_instance = new MainSetupFragment();
		}
		return _instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	private View rootView;
	private LayoutInflater mInflater;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		// attachToRoot is false because the fragment machinery adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.fragment_setup,container,false);
		// mTag is assigned before super.onCreateView runs, so the base class already sees this
		// value if it reads it there.
		mTag = 150000;
		initView(rootView);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	private FrameLayout pagerBtn;
	private FrameLayout updateBtn;
	private FrameLayout offlineMapBtn;
	private FrameLayout guideBtn;
	private FrameLayout aboutBtn;
	private FrameLayout starBtn;
	private FrameLayout deekbackBtn;	//去应用商店评星
	private FrameLayout timeOutBtn;
	private FrameLayout wallPaperBtn;
	private WiperSwitchButton s1;
	private WiperSwitchButton s2;
	private WiperSwitchButton s3;
	private WiperSwitchButton s4;
	private WiperSwitchButton s5;
	private TextView tv_updateversion;
	private FrameLayout fl_safeguide;
	private ImageView iv_setup_dot;		//软件引导红点提示
	private FrameLayout lockSetGuide;	//锁屏设置
	private SetLockDialog setLockDialog;
	
	/**
	 * Every looked-up view is used without a null check, so each id must exist in fragment_setup.
	 */
	private void initView(View rootView){
		TextView top_title = (TextView)rootView.findViewById(R.id.title).findViewById(R.id.newTitleTv);
		top_title.setText("设置");
		
		s1 = (WiperSwitchButton)rootView.findViewById(R.id.switch1);
		s2 = (WiperSwitchButton)rootView.findViewById(R.id.switch2);
		s3 = (WiperSwitchButton)rootView.findViewById(R.id.switch3);
		s4 = (WiperSwitchButton)rootView.findViewById(R.id.switch4);
		s5 = (WiperSwitchButton)rootView.findViewById(R.id.switch5);
		deekbackBtn = (FrameLayout) rootView.findViewById(R.id.deekbackBtn);
		pagerBtn = (FrameLayout) rootView.findViewById(R.id.pagerBtn);
		updateBtn = (FrameLayout) rootView.findViewById(R.id.updateBtn);
		offlineMapBtn = (FrameLayout) rootView.findViewById(R.id.offlineMapBtn);
		timeOutBtn = (FrameLayout)rootView.findViewById(R.id.timeOutBtn);
		// Role 2 hides the timeout row; the delay-lock row further down reads the role from FS
		// instead of SPUtils.
		if(SPUtils.getRole()==2){
			timeOutBtn.setVisibility(View.GONE);
		}
		
		pagerBtn.setOnClickListener(this);
		updateBtn.setOnClickListener(this);
		deekbackBtn.setOnClickListener(this);
		offlineMapBtn.setOnClickListener(this);
		
		// States are restored before the listeners are registered, so these setChecked calls are
		// not reported back through OnChanged.
		s1.setChecked(SPUtils.getMsgNotifyVoice());
		s2.setChecked(SPUtils.getMsgNotifyVerberate());
		s3.setChecked(SPUtils.getIsWarningShow());
		s4.setChecked(SPUtils.getLockStart());
		// The fifth switch shows the inverse of saving mode: checked means saving mode is off and
		// GPS stays in use.
		s5.setChecked(!SPUtils.getSavingMode());
		//状态监听
		s1.setOnChangedListener(this);
		s2.setOnChangedListener(this);
		s3.setOnChangedListener(this);
		s4.setOnChangedListener(this);
		s5.setOnChangedListener(this);
		
		tv_updateversion = (TextView)rootView.findViewById(R.id.tv_version);
		tv_updateversion.setText("版本"+getVersion());
		iv_setup_dot = (ImageView) rootView.findViewById(R.id.iv_setup_dot);
		
		// The red dot stays visible until the guide row is clicked once, which stores IsShowGuide
		// as true.
		boolean b = SPUtils.getTagBoolValue("IsShowGuide");
		if (b == false) {
			iv_setup_dot.setVisibility(View.VISIBLE);
		}else {iv_setup_dot.setVisibility(View.INVISIBLE);}
		
		fl_safeguide = (FrameLayout)rootView.findViewById(R.id.fl_safeguide);
		fl_safeguide.setOnClickListener(this);
		
		lockSetGuide = (FrameLayout) rootView.findViewById(R.id.lockSetGuide);
		lockSetGuide.setOnClickListener(this);
		
		wallPaperBtn = (FrameLayout) rootView.findViewById(R.id.wallPaperBtn);
		wallPaperBtn.setOnClickListener(this);
		
		//设置 - 自动亮屏设置
		FrameLayout fl_setup_autolight = (FrameLayout) rootView.findViewById(R.id.fl_setup_autolight);
		fl_setup_autolight.setOnClickListener(this);
		
		//设置 - 关屏时间
		FrameLayout fl_setup_delaylock = (FrameLayout) rootView.findViewById(R.id.fl_setup_delaylock);
		fl_setup_delaylock.setOnClickListener(this);
		if(FS.getInstance().self().getRole() == 2){
			fl_setup_delaylock.setVisibility(View.GONE);
		}else{
			fl_setup_delaylock.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; super.onClick still runs after every click,
		// including ids with no case here.
		switch (v.getId()) {
			case R.id.lockSetGuide:
				startActivity(new Intent(getActivity(), LockSettingActivity.class));
				break;
			case R.id.wallPaperBtn:
				startActivity(new Intent(getActivity(), WallPaperSelectActivity.class));
				break;
			case R.id.offlineMapBtn:
				startActivity(new Intent(getActivity(), BMapOfflineActivity.class));
				break;
			case R.id.fl_safeguide:
				startActivity(new Intent(getActivity(), SafeSettingActivity.class));
				break;
			case R.id.pagerBtn:
				MySelfUtils.getInstance().getTagClick(getActivity(), 150300);
				startActivity(new Intent(getActivity(), UserGuideActivity.class));
				// The dot is hidden at once and the flag is persisted, so initView keeps it hidden
				// on later visits.
				iv_setup_dot.setVisibility(View.INVISIBLE);
				SPUtils.setTagBoolValue("IsShowGuide", true);
				break;
			case R.id.updateBtn:
				MySelfUtils.getInstance().getTagClick(getActivity(), 150400);
				MySelfUtils.getInstance().getUpdateApp(getActivity(),true);
				
				break;
			case R.id.deekbackBtn:
				// If no installed app can handle the market URI, startActivity throws
				// ActivityNotFoundException and a toast is shown instead of crashing.
				try {
				     Intent intent2 = new Intent("android.intent.action.VIEW",  
				                         Uri.parse("market://details?id=com.calbelia.mafamily"));  
				     // With this flag, the store screen is cleared from this task when the task is
				     // reset.
				     intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET); 
				     startActivity(intent2);
				 } catch (ActivityNotFoundException anfe) {  
					 Toast.makeText(getActivity(), "您未安装应用商店，建议您安装之后再来评星",Toast.LENGTH_SHORT).show();  
				 } 
				break;
			case R.id.fl_setup_autolight:
				// Guards against the fragment being detached, because the brightness dialog needs
				// a live activity.
				if (getActivity()!=null) {
					MySelfUtils.getInstance().showBrightnessSettingsDialog(getActivity());
				}
				break;
			case R.id.fl_setup_delaylock:
				// A new dialog is built on each click and kept in a field so dialogCallback can
				// dismiss it; the callback is attached after show().
				setLockDialog=new SetLockDialog(getActivity());
				setLockDialog.show();
				setLockDialog.setDialogCallback(dialogCallback);
				break;
			default:
				break;
		}
		super.onClick(v);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		buttonView.getId();
	}

	@Override
	public void onSelfResume() {
		MobclickAgent.onPageStart("MainScreen"); // 手动统计页面("MainScreen"为页面名称，可自定义)
		if(!ListSettingUtils.getInstance().isShowSafeApp(getActivity())){
			fl_safeguide.setVisibility(View.GONE);
		}else{
			fl_safeguide.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onSelfPause() {
		MobclickAgent.onPageEnd("MainScreen"); // 保证 onPageEnd 在onPause
														// 之前调用,因为 onPause
														// 中会保存信息
	}

	@Override
	public void onSelfDetach() {
		
	}
	/**
	 * Reads versionName of this app's own package; it returns null if the lookup fails, and the
	 * error is logged.
	 */
	public String getVersion(){
        String version = null;
        //PackageManager(context 包管理) 对应androidmanifest.xml
        PackageManager pm=getActivity().getPackageManager();
        try {
            /*参数1： 传入“包名”
             * 参数2:    代表想要获取其中的信息(版本号等信息)
             * 返回 PackageInfo 这个类，保存着本应用在 androidmanifest.xml 所配置的信息 */
            PackageInfo info= pm.getPackageInfo(getActivity().getPackageName(), 0);
            version=info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            L.e("maf", "error--", e);
        }
        return version;
	}
	/**
	 * Handles the lock-duration dialog's result. For a logged-in user, s must parse as an integer,
	 * or parseInt throws NumberFormatException. For example, s = "0030" parses to 30, which is
	 * nonzero. With type 1 or 2, the original string "0030" is saved under the myuid key and the
	 * dialog closes. Any other type does nothing and leaves the dialog open. Users who are not
	 * logged in only see a toast echoing type and s.
	 */
	private final SetLockDialog.Dialogcallback dialogCallback = new SetLockDialog.Dialogcallback() {
		
		@Override
		public void dialogdo(int type, String s) {
			if(FS.getLoginState()){			
				// A zero duration ("0000") means none was picked, and the dialog stays open.
				if(Integer.parseInt(s) != 0){
					if (type ==1||type==2) {
						SPUtils.setLockTime(SPUtils.getMySelf("myuid"), s);
						setLockDialog.dismiss();
					}
				}else{
					Toast.makeText(FS.getInstance(), "请设置时长", Toast.LENGTH_SHORT).show();
				}
			}
			else 			
			    Toast.makeText(getActivity(), "游客= "+type+": "+ s, Toast.LENGTH_SHORT).show(); 
		}
	};

	@Override
	public void OnChanged(WiperSwitchButton wiperSwitch, boolean checkState) {
		// Switches one to four persist their state immediately. The fifth waits for the user's
		// answer in a dialog.
		switch (wiperSwitch.getId()) {
		case R.id.switch1://消息声音提醒
			SPUtils.setMsgNotifyVoice(checkState);
			break;
		case R.id.switch2://消息震动提醒
			SPUtils.setMsgNotifyVerberate(checkState);
			break;
		case R.id.switch3:
			SPUtils.setIsWarningShow(checkState);
			break;
		case R.id.switch4:
			SPUtils.setLockStart(checkState);
			break;
		case R.id.switch5://省电模式
			// Because the switch is inverted, unchecking it (checkState false) asks to enter
			// saving mode, so openSavingMode gets true. Checking it asks to leave, so
			// quitSavingMode gets false.
			if( !checkState){
				openSavingMode(!checkState);
			}
			else{
				quitSavingMode(!checkState);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Confirm stores checkState as the saving mode. Cancel stores its opposite and sets s5 back to
	 * checkState, which is the position it had before the flip.
	 */
	private void openSavingMode( final boolean checkState)
	{ 
		DialogUtil.showTagDialog(getActivity(), "关闭GPS定位", 
				"关闭GPS定位模式，会禁用GPS定位，可能导致定位不准确，但是省电。是否关闭？",
				 "确认", "取消", 
				new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SPUtils.setSavingMode(checkState);
					dialog.dismiss();
				}},
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// 取消
						SPUtils.setSavingMode(!checkState);
						s5.setChecked(checkState);
						dialog.dismiss();
					}
				});
	}
	private void quitSavingMode( final boolean checkState)
	{ 
		DialogUtil.showTagDialog(getActivity(), "打开GPS定位", 
				"打开GPS定位模式，会采用GPS定位，可能导致手机费电，但定位准确，是否打开？",
				 "确认", "取消", 
				new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SPUtils.setSavingMode(checkState);
	
					// After saving mode is turned off, the system location settings are opened so
					// the user can switch GPS on there.
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			        startActivity(intent);
					dialog.dismiss();
				}},
				new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// 取消
						SPUtils.setSavingMode(!checkState);
						s5.setChecked(checkState);
						dialog.dismiss();
					}
				});
		
	}
	
	//通过广播切换GPS开关
	private void controlGPS(boolean value )
	{
		// Broadcasts the requested GPS state, then reads the allowed location providers. If "gps"
		// is not among them, it sends a second broadcast to the system settings widget provider.
		Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
		intent.putExtra("enabled", value);
		FS.getInstance().sendBroadcast(intent);

		String str = Settings.Secure.getString(FS.getInstance().getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if( !str.contains("gps"))
		{
			Intent poke = new Intent();
			poke.setClassName("com.android.settings",
	
					"com.android.settings.widget.SettingsAppWidgetProvider");
	
			poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
			poke.setData(Uri.parse("3"));
			FS.getInstance().sendBroadcast(poke);
		}
	}
}
