/*
 * Side-menu fragment that shows the signed-in user's avatar, nickname, level, coins and medals.
 * Each menu tap either starts an activity or hands a fragment and title to the host through
 * OnSlidingMenuClickListener, which the host activity must implement. onAttach also registers a
 * MsgReceiver that shows or hides the chat badge when a MSG_SEND broadcast arrives. onRefreshUI
 * fills in level data and then calls refreshMAActivity, which draws the promotion entry from
 * stored SPUtils values and, when online, posts a request. A reply that qualifies starts
 * taskDownloadMAActivity, which downloads two icons, stores the promotion fields under the
 * HasMoannActivity keys and redraws the entry.
 */
package calbelia.mafamily.act.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.melvador.android.base.L;
import com.melvador.android.net.HttpUtils;
import com.melvador.android.net.JSONParser;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;

import calbelia.mafamily.act.chat.ChatMainFragment;
import calbelia.mafamily.act.eye.MainEyeFragment;
import calbelia.mafamily.act.member.MainMemberFragment;
import calbelia.mafamily.act.setup.ContactFragment;
import calbelia.mafamily.act.setup.MainDeedbackFragment;
import calbelia.mafamily.act.setup.MainSetupFragment;
import calbelia.mafamily.act.setup.MyCenterActivity;
import calbelia.mafamily.act.setup.MyCoinsActivity;
import calbelia.mafamily.act.setup.MyMedalActivity;
import calbelia.mafamily.utils.FileUtilsForDown;
import calbelia.mafamily.utils.HttpDownloader;
import calbelia.mafamily.utils.LevelEntityUtils;
import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.PhoneInfoUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.UIDoAsyncTaskOnBackground;
import calbelia.mafamily.utils.URLUtils;
import calbelia.mafamily.widgets.BaseFragment;

import org.json.JSONObject;

/**
 * Implements OnNemuIconListener so MyCenterActivity can ask it to reload the avatar; initView
 * registers this instance for that.
 */
public class MenuFragmentNew extends BaseFragment implements MyCenterActivity.OnNemuIconListener {
	public final String TAG = MenuFragmentNew.class.getSimpleName();
	
	private TextView nicknameTv;
	private TextView levelTv;
	private TextView levelNameTv;
	private TextView menuCoinTv;
	private TextView menuMedalTv;
	private ImageView noGetCoinsIv;
	private ImageView noGetMedalIv;
	private LinearLayout llinfo;
	private LinearLayout llmenuMedal;
	private LinearLayout llmenuIcon;
	private ImageView iconIv;
	private RadioButton rbMAActivity;
	private FrameLayout headLayout;
	private LinearLayout llMAActivity;
	private ImageView imMAActivityIcon;
	private ImageView imChatNew;
	private ImageView imMAActivity;
	private TextView tvMAActivity;
	private ImageView menu_item_mgr_img;
	/**
	 * Action string the receiver is registered for; a sender must use exactly this value for the
	 * chat badge to update.
	 */
	public final static String MSG_SEND = "com.calbelia.MsgBroadcast";
	private MsgReceiver receiver ;
	/**
	 * Returns the fragment whose view was created most recently, or null before the first
	 * onCreateView; initUI and onRefreshUI return early when that instance has no activity.
	 */
	public static MenuFragmentNew getInstants() {
		return instants;
	}
	private static MenuFragmentNew instants = null;
	
	@Override
	public void onAttach(Activity activity) {
		try {
			// The cast fails at once, with a message naming the activity, when the host does not
			// implement OnSlidingMenuClickListener.
			onSlidingMenuClickListener = (OnSlidingMenuClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSlidingMenuClickListener");
		}
		// Asks FS to start the main service every time the fragment attaches.
		FS.getInstance().startMainService();
		//收消息的广播
		IntentFilter filter=new IntentFilter();
		filter.addAction(MSG_SEND);
		receiver=new MsgReceiver();
		// Registered on the host activity; onSelfDetach unregisters this same receiver object, so
		// the field must not be replaced between the two calls.
		getActivity().registerReceiver(receiver, filter);
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Set before inflation, so getInstants() returns this fragment from the moment its view is
		// built.
		instants = this;
		View rootView = inflater.inflate(R.layout.fragment_menu_new, container, false);
		// initView must run before initUI, because initUI writes into the views that initView
		// looks up.
		initView(rootView);
		// 初始化界面
		initUI();
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	/**
	 * Fills in only the parts that depend on login; with no login, llinfo keeps its layout
	 * visibility and the nickname and avatar stay unset. A null nickname falls back to the uid,
	 * while an empty nickname is shown as empty.
	 */
	public void initUI() {
		Activity act = this.getActivity();
		if(act == null) return;
		
		if(FS.getLoginState()) {
			llinfo.setVisibility(View.VISIBLE);
			if(FS.getInstance().self().getNickname()!=null){
				nicknameTv.setText(FS.getInstance().self().getNickname());
			}else{
				nicknameTv.setText(FS.getInstance().self().getUid()); 
			}
			// Loads the avatar by uid into iconIv; onIconChange repeats the same call when
			// MyCenterActivity reports a change.
			FS.getInstance().loadIcon(FS.getInstance(), iconIv,FS.getInstance().self().getUid(), 0);
		}

	}
	
	
	private void initView(View rootView) {
		headLayout = (FrameLayout) rootView.findViewById(R.id.menu_item_head_btn);
		iconIv = (ImageView) rootView.findViewById(R.id.iconIv);
		iconIv.setOnClickListener(this);						//头像
		nicknameTv = (TextView) rootView.findViewById(R.id.tv_menu_nickname);
		levelTv = (TextView) rootView.findViewById(R.id.tv_menu_level);
		levelNameTv = (TextView) rootView.findViewById(R.id.tv_menu_levelname);
		menuCoinTv =  (TextView) rootView.findViewById(R.id.tv_menu_coin);
		menuMedalTv =  (TextView) rootView.findViewById(R.id.tv_menu_medal);
		llmenuIcon = (LinearLayout) rootView.findViewById(R.id.ll_menu_coin);
		llmenuMedal = (LinearLayout) rootView.findViewById(R.id.ll_menu_medal);
		llinfo = (LinearLayout) rootView.findViewById(R.id.ll_info);
		noGetCoinsIv = (ImageView) rootView.findViewById(R.id.award_coins_noget);
		noGetMedalIv = (ImageView) rootView.findViewById(R.id.award_medal_noget);
		imChatNew= (ImageView) rootView.findViewById(R.id.menu_item_chat_img);
		rbMAActivity= (RadioButton) rootView.findViewById(R.id.menu_item_new_activity_btn);
		tvMAActivity= (TextView) rootView.findViewById(R.id.menu_item_new_activity_tv);
		imMAActivity= (ImageView) rootView.findViewById(R.id.menu_item_new_activity_img);
		menu_item_mgr_img= (ImageView) rootView.findViewById(R.id.menu_item_mgr_img);
		// Runs here because imMAActivity was looked up just above; the dot stays visible until the
		// promotion entry has been tapped once and NEWACTIVITY is set.
		refreshDot();
		imMAActivityIcon= (ImageView) rootView.findViewById(R.id.menu_item_new_activity_imgicon);
		llMAActivity= (LinearLayout) rootView.findViewById(R.id.menu_item_new_activity_fl);
		llmenuIcon.setOnClickListener(this);
		llmenuMedal.setOnClickListener(this);
		headLayout.setOnClickListener(this);
		rbMAActivity.setOnClickListener(this);
		rootView.findViewById(R.id.menu_item_eye_btn).setOnClickListener(this);
		// Role 2 hides member management and never attaches its listener, so the matching case in
		// onClick never runs for that role. For other roles the guide marker stays visible until
		// the UserGuide flag is set by the settings tap.
		if( SPUtils.getRole() == 2 ) {
			rootView.findViewById(R.id.menu_item_manage_btn).setVisibility(View.GONE);
			rootView.findViewById(R.id.llFamilyMember_info).setVisibility(View.GONE);
		}else{
			rootView.findViewById(R.id.menu_item_manage_btn).setOnClickListener(this);
			boolean isUserInfo=SPUtils.getUserGuideShowen("UserGuide");
			if(!isUserInfo){
				menu_item_mgr_img.setVisibility(View.VISIBLE);
			}else{
				menu_item_mgr_img.setVisibility(View.GONE);
			}
			}
		rootView.findViewById(R.id.menu_item_chat_btn).setOnClickListener(this);
		rootView.findViewById(R.id.menu_item_setup_btn).setOnClickListener(this);
		rootView.findViewById(R.id.menu_item_feedback_btn).setOnClickListener(this);
		rootView.findViewById(R.id.menu_item_contact_btn).setOnClickListener(this);
		
		// Registers through a static setter on MyCenterActivity, so avatar changes made there
		// reach this fragment.
		MyCenterActivity.setOnNemuIconListener(this);
	}
	
	/**
	 * NEWACTIVITY true means the promotion has already been opened, so the dot is made INVISIBLE
	 * and still keeps its space in the layout.
	 */
	private void refreshDot(){
		boolean isShowenew=SPUtils.getTagBoolValue("NEWACTIVITY");
		if(isShowenew){
			imMAActivity.setVisibility(View.INVISIBLE);
		}else{
			imMAActivity.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		refreshDot();
		switch (v.getId()) {
		case R.id.iconIv:{
			// An avatar tap opens the personal center when logged in and login/registration
			// otherwise.
			MySelfUtils.getInstance().getTagClick(getActivity(), 110200);
			if(FS.getLoginState()){
				Intent intent = new Intent(getActivity(),MyCenterActivity.class);
				startActivity(intent);
			}else{
				Intent intent=new Intent(getActivity(),LoginRegActivity.class);
				startActivity(intent);
			}
		}
			break;
		case R.id.ll_menu_coin:
			// Coins and medals open only after LevelEntityUtils holds level data; before that the
			// tap does nothing.
			if (LevelEntityUtils.getInstance().getLevelEntity() != null) {
				Intent toCoins=new Intent(getActivity(),MyCoinsActivity.class);
				startActivity(toCoins);
			}
			break;
		case R.id.ll_menu_medal:
			if (LevelEntityUtils.getInstance().getLevelEntity() != null) {
				Intent toMedal=new Intent(getActivity(),MyMedalActivity.class);
				startActivity(toMedal);
			}
			break;
		default:
			break;
		}
				
		Fragment fragment=null;
		String title="";
		switch (v.getId()) {

		case R.id.menu_item_eye_btn:
			// Each content entry sets FS.isMainEye first; it is true only for this eye-protection
			// screen.
			FS.isMainEye = true;
			fragment=MainEyeFragment.getInstance();
			MySelfUtils.getInstance().getTagClick(getActivity(), 120300);
			title="视力保护";
			if(onSlidingMenuClickListener != null) onSlidingMenuClickListener.onSlidingMenuClick(fragment, title);
			break;
		case R.id.menu_item_chat_btn:
			FS.isMainEye = false;
			// The chat badge flag is cleared and the badge hidden even when the user is not logged
			// in and only sees the login toast.
			SPUtils.setTagBoolValue("HasNewChatMessage", false);
			imChatNew.setVisibility(View.INVISIBLE);
			MySelfUtils.getInstance().getTagClick(getActivity(), 120500);
			fragment=ChatMainFragment.getInstance();
			title="家庭聊天室";
			// Chat needs both a host listener and a login; a missing listener also leads to the
			// login toast.
			if(onSlidingMenuClickListener !=null && FS.getLoginState()){
				onSlidingMenuClickListener.onSlidingMenuClick(fragment, title);
			}else{
				Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.menu_item_manage_btn:
			FS.isMainEye = false;
			fragment=MainMemberFragment.getInstance();
			MySelfUtils.getInstance().getTagClick(getActivity(), 120600);
			title="成员管理";
			if(onSlidingMenuClickListener != null) onSlidingMenuClickListener.onSlidingMenuClick(fragment, title);
			break;
		case R.id.menu_item_setup_btn:
			FS.isMainEye = false;
			fragment=MainSetupFragment.getInstance();
			MySelfUtils.getInstance().getTagClick(getActivity(), 120700);
			title="设置";
			if(onSlidingMenuClickListener != null) onSlidingMenuClickListener.onSlidingMenuClick(fragment, title);
			// Tapping settings is what marks the user guide as seen, so the marker by member
			// management is hidden from then on.
			menu_item_mgr_img.setVisibility(View.GONE);
			SPUtils.setUserGuideShowen("UserGuide", true);
			break;
		case R.id.menu_item_feedback_btn:
			FS.isMainEye = false;
			fragment=MainDeedbackFragment.getInstance();
			title="意见反馈";
			MySelfUtils.getInstance().getTagClick(getActivity(), 120800);
			if(onSlidingMenuClickListener != null) onSlidingMenuClickListener.onSlidingMenuClick(fragment, title);
			break;
		case R.id.menu_item_contact_btn:
			FS.isMainEye = false;
			MySelfUtils.getInstance().getTagClick(getActivity(), 150500);
			fragment=ContactFragment.getInstance();
			title="联系我们";
			if(onSlidingMenuClickListener != null) onSlidingMenuClickListener.onSlidingMenuClick(fragment, title);
			break;
		case R.id.menu_item_new_activity_btn:
			// The dot is cleared as soon as the activity is started, not when it returns a result.
			startActivityForResult(new Intent(getActivity(), MAActivityActivity.class), 112);
			SPUtils.setTagBoolValue("NEWACTIVITY", true);
			imMAActivity.setVisibility(View.INVISIBLE);
			break;
		}
		super.onClick(v);
	}

	/**
	 * Receives the fragment and title chosen by a menu tap; the host decides how to show them.
	 */
	public interface OnSlidingMenuClickListener{
		void onSlidingMenuClick(Fragment fragment,String title);
		
	}

	private OnSlidingMenuClickListener onSlidingMenuClickListener;
	
	@Override
	public void onSelfResume() {
		MobclickAgent.onPageStart("MainScreen");
		onRefreshUI();
	}

	@Override
	public void onSelfPause() {
		MobclickAgent.onPageEnd("MainScreen"); 
	}
	
	/**
	 * Unlike initUI, sets the nickname without checking the login state. Level, coin and medal
	 * text changes only when level data exists; otherwise the previous text stays.
	 */
	public void onRefreshUI() {
		Activity act = this.getActivity();
		if(act == null) return;
			
		// as initUI: the user id while there is no nickname
		nicknameTv.setText(FS.getInstance().self().getNickname() != null ? FS.getInstance().self().getNickname()
				: FS.getInstance().self().getUid());
		if (LevelEntityUtils.getInstance().getLevelEntity() != null) {				
			levelTv.setText(LevelEntityUtils.getInstance().getLevelStr());
			levelNameTv.setText(LevelEntityUtils.getInstance().getLevelName());
			menuCoinTv.setText(LevelEntityUtils.getInstance().getCoinStr());
			menuMedalTv.setText(LevelEntityUtils.getInstance().getMedalStr());
			// 奖章是否领取
			LevelEntityUtils.getInstance().setViewVisible(noGetMedalIv);				
		}		
		// Always ends by redrawing the promotion entry, which may also start a network fetch.
		refreshMAActivity();
		
	}

	/**
	 * Draws from the stored state first, then fetches fresh data when netstate() is nonzero; a
	 * successful fetch redraws again after its downloads. Offline, only the stored state is shown.
	 */
	public void refreshMAActivity(){
		refreshMAActivityMenu();
		if (NetUtils.getInstance().netstate() != 0) {
			getCalbeliaActivity();
		}
		iTmsRefresh++;
	}

	/**
	 * 更新活动菜单
	 */
	public void refreshMAActivityMenu(){
		// The entry shows only after a download has succeeded and while the network is up. The
		// side icon is decoded from the local path that taskDownloadMAActivity stored;
		// Drawable.createFromPath returns null for a missing or unreadable file, which leaves the
		// icon empty.
		if(SPUtils.getTagBoolValue("HasMoannActivity") && NetUtils.getInstance().netstate() != 0){
			rbMAActivity.setVisibility(View.VISIBLE);
        	tvMAActivity.setVisibility(View.VISIBLE);
        	llMAActivity.setVisibility(View.VISIBLE);
        	tvMAActivity.setText(SPUtils.getTagStringValue("HasMoannActivity_short_title"));
			String path = SPUtils.getTagStringValue("HasMoannActivity_icon_side");
			Drawable dr = Drawable.createFromPath(path);
			imMAActivityIcon.setImageDrawable(dr);
		}else{
			// When hidden, the button and text are GONE but the row is INVISIBLE, so the row keeps
			// its space.
			rbMAActivity.setVisibility(View.GONE);
        	tvMAActivity.setVisibility(View.GONE);
        	llMAActivity.setVisibility(View.INVISIBLE);
		} 
	}
	
	@Override
	public void onIconChange() {
		// Reloads the avatar by uid, the same call that initUI makes.
		FS.getInstance().loadIcon(FS.getInstance(), iconIv, FS.getInstance().self().getUid(), 0);
	}
	
	/**
	 * The callback goes on only when status is "true", a version is given, the current time is
	 * before expire_time, the app's version code is at least version, and channel is empty or
	 * lists this build's channel. A reply that does not qualify leaves the stored promotion as it
	 * was.
	 */
	private void getCalbeliaActivity(){
		HttpUtils.startHttpPost("http://client.example/api/gpc_get_promotion.php"
                 , URLUtils.getCalbeliaActivityPara(FS.getInstance(), SPUtils.getMySelf("myuid")), 
                 new HttpUtils.HttpResultCallback() {                     
                     @Override
                     public void result(final String url, final boolean isResult,
                             final String jsonStr) {
                         if (isResult) {
                             try {
            					 boolean isShowMAActivity = false;
								 JSONObject jo = JSONParser.getJSONObject(jsonStr);
								 String id = JSONParser.getString(jo, "id");
								 String open = JSONParser.getString(jo, "open");
                                 String status = JSONParser.getString(jo, "status");
                               	 String title =  JSONParser.getString(jo, "title");
                               	 String short_title =  JSONParser.getString(jo, "short_title");
                               	 String icon =  JSONParser.getString(jo, "icon");
                               	 String icon_side =  JSONParser.getString(jo, "icon_side");
                               	 String version =  JSONParser.getString(jo, "version");
                               	 String channel =  JSONParser.getString(jo, "channel");
                                 String full_url =  JSONParser.getString(jo, "full_url");
                                 String expire_time =  JSONParser.getString(jo, "expire_time");
                                 // Every field arrives as a string, so status must be the exact
                                 // text "true".
                                 if("true".equals(status)){       
                                	 if(TextUtils.isEmpty(version)){
                                		 return;
                                	 }
                                	 try{
                                		 String strvcode = PhoneInfoUtils.getVersionCode(FS.getInstance());
                                		 String strchannel = PhoneInfoUtils.getVersionChannel(FS.getInstance());
                                		 // Epoch seconds, compared with expire_time read as epoch
                                		 // seconds; equal times count as expired.
                                		 long seconds=System.currentTimeMillis()/1000;
                                		 long expireSeconds = Long.parseLong(expire_time);
                                		 if(seconds>=expireSeconds){
                                			 return;
                                		 }
                                		 // A version that fails to parse throws into the catch
                                		 // below, which leaves isShowMAActivity false, so nothing
                                		 // is downloaded.
                                		 int vcode = Integer.parseInt(strvcode);
                                		 int vsrvcode = Integer.parseInt(version);
                                		 if(vcode<vsrvcode){
                                			 return;
                                		 }                                		 
                                		 if(!TextUtils.isEmpty(channel)){
                                    		 // Channels are comma-separated and matched ignoring
                                    		 // case; for example, "a,b" with build channel "B"
                                    		 // qualifies, while "a,b" with "c" does not.
                                    		 String[] strchns = channel.split(",");
                                    		 if(strchns!=null && strchns.length>0){
                                    			 for(String channelName:strchns){
                                    				 if(channelName.equalsIgnoreCase(strchannel)){
                                    					 isShowMAActivity = true;
                                    					 break;
                                    				 }
                                    			 }
                                    		 }
                                    	 }else{
                                    		 isShowMAActivity = true;
                                    	 }
                                	 }catch(Exception e){
                                		 
                                	 }
                                	 if(isShowMAActivity){
                                		// The argument order must match the indices that doTask
                                		// reads: title, short title, full URL, icon URL, side icon
                                		// URL, id, open.
                                		new taskDownloadMAActivity().execute(title,short_title,full_url,icon,icon_side, id, open);
                                	 }
                                 }
							} catch (Exception e) {
								
							}                           
                         }
                     }
             });
	}
	
	/**
	 * The fields carry the values from doTask to doAfterTask, which saves them.
	 */
	private class taskDownloadMAActivity extends UIDoAsyncTaskOnBackground{

		String title = "";
		String short_title = "";
		String full_url = "";
		String icon = "";
		String icon_side = "";
		String id = "";
		String open = "";

		@Override
		public Object doTask(Object... params) {
			FileUtilsForDown fileUtils = new FileUtilsForDown();
			HttpDownloader dp = new HttpDownloader();
			try {
				title = (String) params[0];
				short_title = (String) params[1];
				full_url = (String) params[2];
				// The stored icon values are local paths under the SD path with fixed file names,
				// not the server URLs; the downloads go to the same folder and names.
				icon = fileUtils.getSDPATH() + "MABaby"+File.separator+"MAFamily/MAActivityIcon.png";
				icon_side = fileUtils.getSDPATH() + "MABaby"+File.separator+"MAFamily/MAActivityIconSide.png";
				dp.downFile((String) params[3],"MABaby"+File.separator+"MAFamily/","MAActivityIcon.png");
				dp.downFile((String) params[4],"MABaby"+File.separator+"MAFamily/","MAActivityIconSide.png");
				id = (String) params[5];
				open = (String) params[6];
				// Only an IOException leads to "error"; id and open are read after both downloads,
				// so a failed download leaves them at their previous values.
				return "success";
			} catch (IOException e) {
				L.e("maf", "error--", e);
				return "error";
			}
		}

		@Override
		public void doProgressUpdate(Object... values) {
			
		}

		@Override
		public void doBeforeCanceled() {
			
		}

		@Override
		public void doAfterTask(Object taskResult) {
			String strResult = (String) taskResult;
			if(strResult.compareToIgnoreCase("success") == 0){
				SPUtils.setTagStringValue("HasMoannActivity_title", title);
				SPUtils.setTagStringValue("HasMoannActivity_short_title", short_title);
				SPUtils.setTagStringValue("HasMoannActivity_full_url", full_url);
				SPUtils.setTagStringValue("HasMoannActivity_icon", icon);
				SPUtils.setTagStringValue("HasMoannActivity_icon_side", icon_side);
				SPUtils.setTagBoolValue("HasMoannActivity", true);
				SPUtils.setTagStringValue("MoannActivityId", id);
				// Opens the promotion on its own only when the reply's open is "true",
				// getMAAward() is set and the network is up; setMAAward(false) then stops it from
				// opening again until that flag is set once more.
				if(open.equals("true") && SPUtils.getMAAward() && NetUtils.getInstance().netstate() != 0){
					if(!TextUtils.isEmpty(SPUtils.getTagStringValue("HasMoannActivity_full_url")) 
							&& !TextUtils.isEmpty(SPUtils.getTagStringValue("HasMoannActivity_title"))){
						// by the application: the main screen may have replaced this menu meanwhile
						FS.getInstance().startActivity(new Intent(FS.getInstance(), MAActivityActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						SPUtils.setMAAward(false);
					}					
				}
				// Redraws the entry at once with the values just saved, so the new title and side
				// icon appear without waiting for the next resume.
				refreshMAActivityMenu();				
			}else{
				SPUtils.setTagBoolValue("HasMoannActivity", false);
			}
		}

		@Override
		public void doBeforeTask() {
			
		}
		
	}

	/**
	 * The broadcast carries no data: the badge follows the HasNewChatMessage flag, which the
	 * sender must set before sending and which the chat tap clears.
	 */
	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action=intent.getAction();
			if(action.equals(MSG_SEND)){
				boolean isNewMsg=SPUtils.getTagBoolValue("HasNewChatMessage");
				if(isNewMsg){
					imChatNew.setVisibility(View.VISIBLE);
				}else{
					imChatNew.setVisibility(View.INVISIBLE);
				}
				
			}
		}
		
	}
	/**
	 * Incremented once per refreshMAActivity call.
	 */
	private int iTmsRefresh = 0;
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSelfDetach() {
		// Unregisters, through the host activity, the receiver that onAttach registered, so
		// getActivity() must be non-null when this runs.
		getActivity().unregisterReceiver(receiver); 
	}	
	

}
