/*
 * Builds the sliding side menu. It inflates the layout and shows either the login and register
 * buttons or the nickname and uid, depending on FS.getLoginState(). Menu clicks either start
 * activities or hand a content fragment and its title to the host through
 * OnSlidingMenuClickListener, which onAttach requires the host to implement. A broadcast receiver,
 * registered in onActivityCreated and unregistered in onSelfDetach, toggles the new-chat dot. On
 * each resume the MAActivity entry is redrawn from SPUtils values and, when the network state is
 * nonzero, requested again from the server. A reply that passes status, expiry, version and
 * channel checks starts a background task that downloads two icons, stores the texts and file
 * paths in SPUtils, and redraws the entry.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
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
import calbelia.mafamily.utils.FileUtilsForDown;
import calbelia.mafamily.utils.HttpDownloader;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.PhoneInfoUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.UIDoAsyncTaskOnBackground;
import calbelia.mafamily.utils.URLUtils;
import calbelia.mafamily.widgets.BaseFragment;

import org.json.JSONObject;

public class MenuFragment extends BaseFragment implements MyCenterActivity.OnNemuIconListener {
	public final String TAG = MenuFragment.class.getSimpleName();

	private ImageView imChatNew;
	private ImageView menu_item_mgr_img;
	private ImageView imMAActivity;
	private ImageView imMAActivityIcon;
	private RadioButton rbMAActivity;
	private TextView tvMAActivity;
	private LinearLayout llMAActivity;
	
	private Button registBtn, loginBtn;
	private TextView nameTv, phoneTv;
	private ImageView iconIv;
	private FrameLayout headLayout;
	/**
	 * Set in onCreateView and never cleared here, so getInstants returns null before the first
	 * view is created and otherwise returns the most recently created instance.
	 */
	private static MenuFragment instants = null;
	private MsgReceiver receiver;
	private OnSlidingMenuClickListener onSlidingMenuClickListener;
	private int iTmsRefresh = 0;

	public static MenuFragment getInstants() {
		return instants;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must implement OnSlidingMenuClickListener, so attaching fails at once with a
		// ClassCastException naming the activity instead of leaving a listener that cannot be
		// used.
		try {
			onSlidingMenuClickListener = (OnSlidingMenuClickListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnSlidingMenuClickListener");
		}
		FS.getInstance().startMainService();
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(MSG_SEND);
		receiver = new MsgReceiver();
		// Registered on the activity, so onSelfDetach must unregister it from the same activity;
		// MSG_SEND broadcasts drive the chat dot through MsgReceiver.
		getActivity().registerReceiver(receiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		instants = this;
		View rootView = inflater.inflate(R.layout.fragment_menu,
				container, false);
		FS.insertDBAction(120000);
		mTag = 120000;
		// initView must run before initUI, because initUI writes to the views that initView looks
		// up.
		initView(rootView);
		initUI();
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	public void initUI() {
		// When logged in, the nickname goes above the uid; with a null nickname the uid moves to
		// the name line and the phone line is hidden.
		if (FS.getLoginState()) {
			loginBtn.setVisibility(View.GONE);
			registBtn.setVisibility(View.GONE);
			nameTv.setVisibility(View.VISIBLE);
			phoneTv.setVisibility(View.VISIBLE);

			if (FS.getInstance().self().getNickname() != null) {
				nameTv.setText(FS.getInstance().self().getNickname());
				phoneTv.setText(FS.getInstance().self().getUid());
			} else {
				nameTv.setText(FS.getInstance().self().getUid());
				phoneTv.setVisibility(View.GONE);
			}
			FS.getInstance().loadIcon(mActivity, iconIv,
					FS.getInstance().self().getUid(),0);
		} else {
			loginBtn.setVisibility(View.VISIBLE);
			registBtn.setVisibility(View.VISIBLE);
			nameTv.setVisibility(View.GONE);
			phoneTv.setVisibility(View.GONE);
		}
	}

	private void initView(View rootView) {
		headLayout = (FrameLayout) rootView
				.findViewById(R.id.menu_item_head_btn);
		iconIv = (ImageView) rootView.findViewById(R.id.iconIv);
		iconIv.setOnClickListener(this);
		nameTv = (TextView) rootView.findViewById(R.id.nameTv);
		phoneTv = (TextView) rootView.findViewById(R.id.phoneTv);
		loginBtn = (Button) rootView.findViewById(R.id.loginBtn);
		registBtn = (Button) rootView.findViewById(R.id.registBtn);
		imChatNew = (ImageView) rootView.findViewById(R.id.menu_item_chat_img);
		rbMAActivity = (RadioButton) rootView.findViewById(R.id.menu_item_new_activity_btn);
		tvMAActivity = (TextView) rootView.findViewById(R.id.menu_item_new_activity_tv);
		imMAActivity = (ImageView) rootView.findViewById(R.id.menu_item_new_activity_img);
		menu_item_mgr_img = (ImageView) rootView.findViewById(R.id.menu_item_mgr_img);
		// refreshDot reads imMAActivity, so this call has to follow that lookup above or it would
		// throw a NullPointerException.
		refreshDot();
		imMAActivityIcon = (ImageView) rootView.findViewById(R.id.menu_item_new_activity_imgicon);
		llMAActivity = (LinearLayout) rootView.findViewById(R.id.menu_item_new_activity_fl);
		registBtn.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		headLayout.setOnClickListener(this);
		rbMAActivity.setOnClickListener(this);
		rootView.findViewById(R.id.menu_item_eye_btn).setOnClickListener(this);
		
		// Role 2 hides member management and family-member info, and that button never gets a
		// click listener. Other roles get the listener and a guide dot that shows until the
		// "UserGuide" flag is stored, which happens on the settings click.
		if(SPUtils.getRole() == 2){
			rootView.findViewById(R.id.menu_item_manage_btn).setVisibility(View.GONE);
			rootView.findViewById(R.id.llFamilyMember_info).setVisibility(View.GONE);
		}else{
			rootView.findViewById(R.id.menu_item_manage_btn).setOnClickListener(this);
			if(!SPUtils.getUserGuideShowen("UserGuide")){
			    menu_item_mgr_img.setVisibility(View.VISIBLE);
            }else{
                menu_item_mgr_img.setVisibility(View.GONE);
            }
		}
		rootView.findViewById(R.id.menu_item_chat_btn).setOnClickListener(this);
		rootView.findViewById(R.id.menu_item_setup_btn)
				.setOnClickListener(this);
		rootView.findViewById(R.id.menu_item_feedback_btn).setOnClickListener(this);
		rootView.findViewById(R.id.menu_item_contact_btn).setOnClickListener(this);
		MyCenterActivity.setOnNemuIconListener(this);
	}

	private void refreshDot() {
		// A true NEWACTIVITY flag hides the new-activity dot; the flag is stored when the
		// new-activity entry is clicked.
		if(SPUtils.getTagBoolValue("NEWACTIVITY")){
			imMAActivity.setVisibility(View.INVISIBLE);
		}else{
			imMAActivity.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Two switches run on the view id. The first starts activities for the avatar, login and
		// register. The second swaps content through the listener. Ids matched by neither switch
		// only reach super.onClick.
		refreshDot();
		Intent intent;
		switch (v.getId()) {
		case R.id.iconIv:
			clickTag = 110200;
			// The avatar opens MyCenterActivity when FS.getLoginState() is true and LoginActivity
			// otherwise.
			if (FS.getLoginState()) {
				intent = new Intent(getActivity(), MyCenterActivity.class);
				startActivity(intent);
			} else {
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.loginBtn:
			clickTag = 120100;
			intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.registBtn:
			clickTag = 120200;
			intent = new Intent(getActivity(), OneKeyRegisterActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

		Fragment fragment;
		String title;
		switch (v.getId()) {
		case R.id.menu_item_eye_btn:
			// FS.isMainEye is set true only for this entry; every other content entry sets it back
			// to false.
			FS.isMainEye = true;
			fragment = MainEyeFragment.getInstance();
			clickTag = 120300;
			title = "视力保护";
			if (onSlidingMenuClickListener != null) {
				onSlidingMenuClickListener.onSlidingMenuClick(fragment, title);
			}
			break;
		case R.id.menu_item_chat_btn:
			FS.isMainEye = false;
			// The new-message flag and dot are cleared before the login check, so they clear even
			// when only the toast appears.
			SPUtils.setTagBoolValue("HasNewChatMessage", false);
			imChatNew.setVisibility(View.INVISIBLE);
			clickTag = 120500;
			fragment = ChatMainFragment.getInstance();
			title = "家庭聊天室";
			// Chat also needs the login state; without it a short toast is shown and the content
			// is not swapped.
			if (onSlidingMenuClickListener != null && FS.getInstance().getLoginState()) {
				onSlidingMenuClickListener.onSlidingMenuClick(fragment,
						title);
			} else {
				Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.menu_item_manage_btn:
			FS.isMainEye = false;
			fragment = MainMemberFragment.getInstance();
			clickTag = 120600;
			title = "成员管理";
			if (onSlidingMenuClickListener != null) {
				onSlidingMenuClickListener.onSlidingMenuClick(fragment, title);
			}
			break;
		case R.id.menu_item_setup_btn:
			FS.isMainEye = false;
			fragment = MainSetupFragment.getInstance();
			clickTag = 120700;
			title = "设置";
			if (onSlidingMenuClickListener != null) {
				onSlidingMenuClickListener.onSlidingMenuClick(fragment, title);
			}
			// Opening settings removes the guide dot for good by storing the UserGuide flag.
			menu_item_mgr_img.setVisibility(View.GONE);
			SPUtils.setUserGuideShowen("UserGuide", true);
			break;
		case R.id.menu_item_feedback_btn:
			FS.isMainEye = false;
			fragment = MainDeedbackFragment.getInstance();
			title = "意见反馈";
			if (onSlidingMenuClickListener != null) {
				onSlidingMenuClickListener.onSlidingMenuClick(fragment, title);
			}
			break;
		case R.id.menu_item_contact_btn:
			FS.isMainEye = false;
			fragment = ContactFragment.getInstance();
			title = "联系我们";
			if (onSlidingMenuClickListener != null) {
				onSlidingMenuClickListener.onSlidingMenuClick(fragment, title);
			}
			break;
		case R.id.menu_item_new_activity_btn:
			// Started with request code 112; the dot is cleared and NEWACTIVITY is stored at click
			// time, not when that activity returns.
			startActivityForResult(new Intent(getActivity(),MAActivityActivity.class),112);
			SPUtils.setTagBoolValue("NEWACTIVITY", true);
			imMAActivity.setVisibility(View.INVISIBLE);
			break;
		}
		// super.onClick runs after both switches for every click.
		super.onClick(v);
	}

	@Override
	public void onSelfResume() {
		// onPageStart here pairs with onPageEnd in onSelfPause.
		MobclickAgent.onPageStart("MainScreen");  
		onRefreshUI();
	}
	
	@Override
	public void onSelfPause() {
		MobclickAgent.onPageEnd("MainScreen");  
	}

	public void onRefreshUI() {
		// as initUI: the user id while there is no nickname
		nameTv.setText(FS.getInstance().self().getNickname() != null ? FS.getInstance().self().getNickname()
				: FS.getInstance().self().getUid());
		phoneTv.setText(FS.getInstance().self().getUid());
		refreshMAActivity();
	}
	
	/**
	 * Redraws the entry from stored values first. With a network state other than 0 it then asks
	 * the server again, and the reply updates the entry later through taskDownloadMAActivity.
	 */
	public void refreshMAActivity(){
		refreshMAActivityMenu();
		if(NetUtils.getInstance().netstate() != 0 ){
			getCalbeliaActivity();
		}
		iTmsRefresh++;
	}
	
	public void refreshMAActivityMenu(){
		// The entry shows only while HasMoannActivity is true and the network state is nonzero.
		// Its label and side icon come from values saved by doAfterTask, and the icon is decoded
		// from the saved file path. Otherwise the row is made INVISIBLE, so it keeps its space,
		// while the button and label are GONE.
		if(SPUtils.getTagBoolValue("HasMoannActivity") && NetUtils.getInstance().netstate() != 0 ){
			rbMAActivity.setVisibility(View.VISIBLE);
			tvMAActivity.setVisibility(View.VISIBLE);
			llMAActivity.setVisibility(View.VISIBLE);
			tvMAActivity.setText(SPUtils.getTagStringValue("HasMoannActivity_short_title"));
			String path = SPUtils.getTagStringValue("HasMoannActivity_icon_side");
			Drawable dr = Drawable.createFromPath(path);
			imMAActivityIcon.setImageDrawable(dr);
		}else{
			rbMAActivity.setVisibility(View.GONE);
			tvMAActivity.setVisibility(View.GONE);
			llMAActivity.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onIconChange() {
		FS.getInstance().loadIcon(mActivity, iconIv,
				FS.getInstance().self().getUid(),0);
	}
	
	private void getCalbeliaActivity(){
		// The flag is cleared before the request, so a failed, rejected or expired reply leaves
		// the entry hidden at the next refreshMAActivityMenu; only a successful download sets it
		// true again.
		SPUtils.setTagBoolValue("HasMoannActivity", false);
		HttpUtils.startHttpPost("http://client.promo.example/api/gpc_get_promotion.php", URLUtils.getCalbeliaActivityPara(getActivity(),""),
				new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult,
							String jsonStr) {
						if (isResult) {
							try {
								final JSONObject jo = JSONParser.getJSONObject(jsonStr);
								String status = JSONParser.getString(jo, "status");
								String title = JSONParser.getString(jo, "title");
								String short_title = JSONParser.getString(jo, "short_title");
								String icon = JSONParser.getString(jo, "icon");
								String icon_side = JSONParser.getString(jo, "icon_side");
								String version = JSONParser.getString(jo, "version");
								String channel = JSONParser.getString(jo, "channel");
								String full_url = JSONParser.getString(jo, "full_url");
								String expire_time = JSONParser.getString(jo, "expire_time");
								boolean isShowMAActivity = false;
								// Any status other than the string "true", or an empty version,
								// ends handling without starting a download.
								if (!"true".equals(status)){
									return;
								}
								else if (TextUtils.isEmpty(version) ){
									return;
								}
								// Show only if not expired, the app version is high enough and the channel matches
								try {
									// A failure to parse the expiry, the local version or the
									// server version lands in the empty catch and leaves
									// isShowMAActivity false.
									String strvcode = PhoneInfoUtils.getVersionCode(FS
											.getInstance());
									String strchannel = PhoneInfoUtils
											.getVersionChannel(FS.getInstance());
									// Expiry compares Unix seconds: with expire_time 1000, a
									// current time of 999 passes and 1000 returns.
									long seconds = System.currentTimeMillis() / 1000;
									long expireSeconds = Long.parseLong(expire_time);
									if (seconds >= expireSeconds) {
										return;
									}
									int vcode = Integer.parseInt(strvcode);
									int vsrvcode = Integer.parseInt(version);
									// The local version code must be at least the server version:
									// local 12 against server 10 passes, local 9 does not. An
									// empty channel accepts every build; otherwise the local
									// channel must equal one comma-separated entry, ignoring case.
									if (vcode >= vsrvcode) {
										if (!TextUtils.isEmpty(channel)) {
											String[] strchns = channel.split(",");
											if (strchns != null
													&& strchns.length > 0) {
												for (String s : strchns) {
													if (s.equalsIgnoreCase(strchannel)) {
														isShowMAActivity = true;
														break;
													}
												}
											}
										} else {
											isShowMAActivity = true;
										}
									}
								} catch (Exception e) {
								}

								if (isShowMAActivity) {
									try {
										taskDownloadMAActivity task = new taskDownloadMAActivity();
										// The order matters: doTask reads title, short_title,
										// full_url, the icon URL and the side icon URL by index 0
										// to 4.
										Object[] params = {title,short_title,full_url,icon,icon_side};
										task.execute(params);
									} catch (Exception e) {
									}
								}
							} catch (Exception e) {
							}
						}
					}
				});
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSelfDetach() {
		// Pairs with the registration in onActivityCreated.
		getActivity().unregisterReceiver(receiver);
	}

	public interface OnSlidingMenuClickListener {
		public void onSlidingMenuClick(Fragment f, String name);
	}

	public static final String MSG_SEND = "com.calbelia.MsgBroadcast";

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing HasNewChatMessage extra reads as false and hides the dot.
			if (intent.getAction().equals(MSG_SEND)) {
				boolean isNewMsg = intent.getExtras().getBoolean(
						"HasNewChatMessage");

				if (isNewMsg) {
					imChatNew.setVisibility(View.VISIBLE);
				} else {
					imChatNew.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * Downloads the two icons off the UI thread: doTask fills the fields, and doAfterTask saves
	 * them only on success.
	 */
	private class taskDownloadMAActivity extends UIDoAsyncTaskOnBackground {

		String title = "";
		String short_title = "";
		String full_url = "";
		String icon = "";
		String icon_side = "";
		
		@Override
		public Object doTask(Object... params) {
			FileUtilsForDown fileUtils = new FileUtilsForDown();
			HttpDownloader dp = new HttpDownloader();
			try {
				title = (String)params[0];
				short_title = (String)params[1];
				full_url = (String)params[2];
				// The stored icon and icon_side are local file paths under getSDPATH(), not the
				// server URLs, and they match the folder and names passed to downFile.
				icon = fileUtils
						.getSDPATH()
						+ "MABaby"
						+ File.separator
						+ "MAFamily/MAActivityIcon.png";
				icon_side = fileUtils
						.getSDPATH()
						+ "MABaby"
						+ File.separator
						+ "MAFamily/MAActivityIconSide.png";
				// If the first download throws an IOException, the second is skipped and "error"
				// is returned.
				dp.downFile((String)params[3], "MABaby" + File.separator
						+ "MAFamily/", "MAActivityIcon.png");
				dp.downFile((String)params[4], "MABaby" + File.separator
						+ "MAFamily/", "MAActivityIconSide.png");
			} catch (IOException e) {
				e.printStackTrace();
				return "error";
			}
			return "success";
		}

		@Override
		public void doProgressUpdate(Object... values) {
		}

		@Override
		public void doBeforeCanceled() {
		}

		@Override
		public void doAfterTask(Object result) {
			// Only "success", compared ignoring case, stores all five values and sets
			// HasMoannActivity before redrawing; "error" leaves the flag false.
			if(((String)result).compareToIgnoreCase("success") == 0){
				SPUtils.setTagStringValue("HasMoannActivity_title", title);
				SPUtils.setTagStringValue("HasMoannActivity_short_title", short_title);
				SPUtils.setTagStringValue("HasMoannActivity_full_url", full_url);
				SPUtils.setTagStringValue("HasMoannActivity_icon", icon);
				SPUtils.setTagStringValue("HasMoannActivity_icon_side", icon_side);
				SPUtils.setTagBoolValue("HasMoannActivity", true);
				refreshMAActivityMenu();
			}else{
				SPUtils.setTagBoolValue("HasMoannActivity", false);
			}
		}

		@Override
		public void doBeforeTask() {
		}
	}
}
