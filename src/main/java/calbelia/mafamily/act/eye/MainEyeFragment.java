/*
 * Shows one eye-protection page per member in a ViewPager: minutes of phone use, lock state, and
 * buttons to lock, unlock or plan the week. On each refresh it rebuilds the member list (children,
 * then other adults, then self() last), inflates one page for each member for roles 0 and 1, and
 * rebinds the shared view fields to the selected page, so those fields only ever point at one
 * page. Requests go out through UDPSocket and TCPSocket, and eyeHandler applies the replies by
 * message code, caching lock state in SPUtils and updating views only for currentUser. A broadcast
 * receiver and a chain of tips open dialogs and setup hints; onSelfDetach removes the handlers and
 * the receiver.
 */
package calbelia.mafamily.act.eye;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.melvador.android.base.L;
import com.melvador.android.utils.ActivityUtils;
import com.melvador.java.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.main.LoginActivity;
import calbelia.mafamily.act.main.MAActivityActivity;
import calbelia.mafamily.act.main.MenuFragmentNew;
import calbelia.mafamily.act.map.MainMapFragment;
import calbelia.mafamily.act.member.ApplyForActivity;
import calbelia.mafamily.act.member.CaptureActivity;
import calbelia.mafamily.act.member.InvitationDialogActivity;
import calbelia.mafamily.act.member.MemberInfoActivity;
import calbelia.mafamily.act.member.ReviewApplyActivity;
import calbelia.mafamily.act.member.ReviewInvitationDialogActivity;
import calbelia.mafamily.act.setup.MyCenterActivity;
import calbelia.mafamily.adapter.EyePagerAdapter;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.entity.AppInfo;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.entity.WeekPlanBean;
import calbelia.mafamily.model.TCPSocket;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.AppDetailsManager;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.StartDetectionUtils;
import calbelia.mafamily.utils.UIUtils;
import calbelia.mafamily.utils.WeekPlanManager;
import calbelia.mafamily.utils.code.CodeUtils;
import calbelia.mafamily.widgets.ArcProgressbar;
import calbelia.mafamily.widgets.BaseFragment;
import calbelia.mafamily.widgets.SetLockDialog;

public class MainEyeFragment extends BaseFragment implements View.OnClickListener,
		MyCenterActivity.OnEyeIconListener {
	/**
	 * Created on first use; after that getInstance returns the same fragment, so every caller
	 * shares one set of fields and page state.
	 */
	private static MainEyeFragment _instance = null;

	public static MainEyeFragment getInstance() {
		if (_instance == null)
			_instance = new MainEyeFragment();
		return _instance;
	}

	public MainEyeFragment() {
	}

	private View rootView;
	View quickiconview;
	private ViewPager mPager; // 页卡内容
	private ArrayList<View> viewList; // pagerview
	TextView[] dots; // 存储小点的控件
	TextView dot; // 小点控件
	private ImageView levelIv;
	private int currentIndex = 0; // 当前页卡编号
	private ImageView imgTips1;
	private ImageView imgTips2;
	private ImageView imgTips3;
	private View title;
	private View tipsView;
	private View tipsAndroidLView;
	private TextView titleTv;
	private FrameLayout rightFraBtn;
	private LayoutInflater mInflater;
	private ArcProgressbar levelBar;
	private TextView levelTv;
	private TextView hoursTv;
	private TextView minutesTv;
	private TextView descTv;
	private TextView nameTv;
	private Button lockBtn;
	private RelativeLayout levelBtn;
	private RelativeLayout weekBtn;
	private RelativeLayout eyeLayout;
	private LinearLayout headLayout;
	private LinearLayout timeLayout;
	private UserInfoEntity currentUser;
	private ImageView lockIv;

	private UserModel userModel;

	/**
	 * Sets page order: index i in this list is pager page i and the member shown there;
	 * initEyeMember rebuilds it on each create and refresh.
	 */
	private List<UserInfoEntity> mEyeMember = null; // 有效保护成员

	/**
	 * Static, so the member last chosen by paging outlives new instances; updateUser sets it and
	 * getNowPosition uses it to pick the page after a refresh.
	 */
	private static UserInfoEntity eyeUser;

	private MapMemberSelecter mapCallback;
	/**
	 * Full scale of levelBar: MAX_TIME minutes map to MAX_LEVEL progress units, and the same
	 * product is added to 150 for the moving circle's angle.
	 */
	public static final int MAX_LEVEL = 240;
	public static final int MAX_TIME = 90;
	private MsgReceiver receiver;
	/**
	 * One-shot counters for the four dialogs MsgReceiver can open: a dialog opens only while its
	 * counter is 0, and onRefreshUI sets all four back to 0.
	 */
	private int invitetimes;
	private int reviewinvite;
	private int applytimes;
	private int reviewapply;
	private List<WeekPlanBean> weekPlanLists;
	private AlertDialog dialog;
	private Map<String, String> recordmap;
	private TextView elesTv;
	private TextView tishiTv;
	private ImageView imChatNew;
	private SetLockDialog setLockDialog;
	/**
	 * State for the double-press guard in the lockBtn touch listener; the listener is rebuilt on
	 * each page bind, but these fields carry over between pages.
	 */
	private boolean flag = false;
	private long firstClick, lastClick;
	private int count;

	@Override
	public void onAttach(Activity activity) {
		// Registers eyeHandler with both sockets so their messages reach this fragment;
		// onSelfDetach removes both registrations.
		super.onAttach(activity);

		UDPSocket.getInstance(getActivity()).registerCallBackHandler(
				eyeHandler);
		TCPSocket.getInstance().registerCallBackHandler(eyeHandler);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// The host activity must implement MapMemberSelecter; the rethrown ClassCastException
			// names the activity that does not.
			mapCallback = (MapMemberSelecter) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement MapMemberSelecter");
		}
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Listens only for the com.calbelia.MsgBroadcast action; the receiver stays registered
		// until onSelfDetach.
		receiver = new MsgReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.calbelia.MsgBroadcast");
		getActivity().registerReceiver(receiver, mFilter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_eye, container, false);
		// Action code for this page, passed to FS.insertDBAction; clicks on the page use codes in
		// the same range, such as 110400 for a lock press.
		mTag = 110000;
		FS.insertDBAction(mTag);

		// Order matters: initView binds the header fields first, the member list must exist before
		// initViewList counts pages from it, and initEyeView(0) must bind page 0's views before
		// setData(0) writes to them.
		initView(rootView); // 初始化头部
		initEyeMember();
		initViewList(); // 初始化内容View列表
		initEyeView(0); // 初始化当前页View
		setData(0);
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	// 初始化Eye成员
	private void initEyeMember() {
		// Builds a new list on each call and publishes it as FS.getInstance().mEyeMember. Example:
		// members [self adult, child B, adult C] give [B, C, self]. When logged out or mMemberAll
		// is empty, only self() is added, so the list always has at least one entry and self() is
		// always last.
		mEyeMember = null;
		mEyeMember = new ArrayList<UserInfoEntity>();
		if (FS.getLoginState() && !FS.getInstance().mMemberAll.isEmpty()) {
			// 先保存宝贝user
			for (UserInfoEntity u : FS.getInstance().mMemberAll) {
				if (u.getRole() == 2)
					mEyeMember.add(u);
			}
			// 再保存大人user
			for (UserInfoEntity u : FS.getInstance().mMemberAll) {
				// Adults other than self() come after all children; self() is skipped here because
				// it is added at the end.
				if (u.getRole() != 2) {

					if (!u.getUid()
							.equals(FS.getInstance().self().getUid())) {
						Log.i("size",
								u.getUid()
										+ " : "
										+ FS.getInstance().self().getUid());
						mEyeMember.add(u); // 去掉当前user

					}
				}
			}

		}
		mEyeMember.add(FS.getInstance().self()); // 最后加上当前user的保护状态
		FS.getInstance().mEyeMember = mEyeMember;
	}

	@Override
	public void onSelfResume() {
		// Each resume restarts page statistics, sends a start-time request when logged in, and
		// rebuilds the whole pager through onRefreshUI.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
		if (FS.getLoginState()) {
			UDPSocket.getInstance(FS.getInstance()).sendStartTimeRequest(
					SPUtils.getFID(), SPUtils.getUID()); // 开机时间
		}
		onRefreshUI();
	}

	@Override
	public void onSelfPause() {
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// 初始化头部
	private void initView(View rootView) {

		// Binds the header, the quick-icon bar and the two hint panels. These sit outside the
		// pager, so swiping pages does not rebind them.
		title = rootView.findViewById(R.id.title);
		titleTv = (TextView) title.findViewById(R.id.newTitleTv);
		titleTv.setText("视力保护");
		imChatNew = (ImageView) title.findViewById(R.id.msg_noread);
		rightFraBtn = (FrameLayout) title.findViewById(R.id.rightFraBtn);

		// The add-member button is shown here; setData hides and disables it again for role 2.
		rightFraBtn.setVisibility(View.VISIBLE);
		rightFraBtn.setOnClickListener(this);

		mPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		quickiconview = rootView.findViewById(R.id.quickiconview);
		quickLocBtn = (ImageView) quickiconview.findViewById(R.id.quickLocBtn);
		tipsLayout1 = (FrameLayout) quickiconview
				.findViewById(R.id.img_tips_layout1);
		tipsLayout2 = (FrameLayout) quickiconview
				.findViewById(R.id.img_tips_layout2);
		tipsLayout3 = (FrameLayout) quickiconview
				.findViewById(R.id.img_tips_layout3);

		imgTips1 = (ImageView) quickiconview.findViewById(R.id.img_tips1);
		imgTips2 = (ImageView) quickiconview.findViewById(R.id.img_tips2);
		imgTips3 = (ImageView) quickiconview.findViewById(R.id.img_tips3);
		// The frame and its image both go to onClick, where each pair moves the three-step tips
		// chain forward.
		tipsLayout1.setOnClickListener(this);
		tipsLayout2.setOnClickListener(this);
		tipsLayout3.setOnClickListener(this);
		imgTips1.setOnClickListener(this);
		imgTips2.setOnClickListener(this);
		imgTips3.setOnClickListener(this);
		viewpagerLayout = (RelativeLayout) rootView
				.findViewById(R.id.viewpagerLayout);

		tipsView = rootView.findViewById(R.id.tipsView);
		TextView titleTv = (TextView) tipsView.findViewById(R.id.dlg_title);
		TextView contentTv = (TextView) tipsView.findViewById(R.id.dlg_content);
		TextView cancelTv = (TextView) tipsView
				.findViewById(R.id.tipsCancelTv);
		TextView agreeTv = (TextView) tipsView.findViewById(R.id.tipsAgreeTv);
		titleTv.setText("自启动设置");
		contentTv
				.setText("小米系统手机需要设置自启动和开启悬浮窗才能实时定位和锁屏");
		cancelTv.setText("关闭");
		agreeTv.setText("去瞧瞧");
		titleTv.getPaint().setFakeBoldText(true);
		// Either button hides the hint and records miui as shown, so handler case 4 will not show
		// this panel again.
		cancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tipsView.setVisibility(View.GONE);
				SPUtils.setMIUItipsShow("miui", true);
			}
		});

		agreeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tipsView.setVisibility(View.GONE);
				if (getActivity() != null) {
					FS.getInstance().showStartTips("miui",
							R.drawable.miui_go_setting, getActivity());
				}
				SPUtils.setMIUItipsShow("miui", true);

			}
		});

		tipsAndroidLView = rootView.findViewById(R.id.tipsAndroidLView);
		TextView titleAndroidLTv = (TextView) tipsAndroidLView
				.findViewById(R.id.dlg_title);
		TextView contentAndroidLTv = (TextView) tipsAndroidLView
				.findViewById(R.id.dlg_content);
		TextView cancelAndroidLTv = (TextView) tipsAndroidLView
				.findViewById(R.id.tipsCancelTv);
		TextView agreeAndroidLTv = (TextView) tipsAndroidLView
				.findViewById(R.id.tipsAgreeTv);
		titleAndroidLTv.setText("手机应用使用情况设置");
		contentAndroidLTv
				.setText("跟屁虫需要您允许上报手机应用使用情况给家长端，以便家长更好地了解您的手机情况");
		cancelAndroidLTv.setText("关闭");
		agreeAndroidLTv.setText("去瞧瞧");
		titleAndroidLTv.getPaint().setFakeBoldText(true);
		// As with the MIUI hint, both buttons set androidLPkgs so handler case 4 skips this panel
		// from then on; only the agree button asks AppDetailsManager for the permission.
		cancelAndroidLTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tipsAndroidLView.setVisibility(View.GONE);
				SPUtils.setAndroidLtipsShow("androidLPkgs", true);
			}
		});

		agreeAndroidLTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tipsAndroidLView.setVisibility(View.GONE);// 关闭提示

				AppDetailsManager.getInstance().AskPermissionOnL();
				SPUtils.setAndroidLtipsShow("androidLPkgs", true);

			}
		});

		// Replaces the fragment in R.id.content with a new MainMapFragment. No back-stack entry is
		// added, so Back does not undo this transaction.
		quickLocBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragmentManager fragmentManager = getFragmentManager();

				FragmentTransaction transaction = fragmentManager
						.beginTransaction();
				// Replaces the fragment in R.id.content with the map page.
				transaction.replace(
						R.id.content,
						new MainMapFragment());
				transaction.commit();
			}
		});

		// Registers for icon-change callbacks, which arrive in onIconChange.
		MyCenterActivity.setOnEyeIconListener(this);
		showMAActivity();
	}

	private ImageView imageView;
	private RelativeLayout viewpagerLayout;

	private ImageView quickLocBtn;

	private FrameLayout tipsLayout1;

	private FrameLayout tipsLayout2;

	private FrameLayout tipsLayout3;

	private void showMAActivity() {
		// Creates a new ImageView on every call. It is added only when an activity flag is stored,
		// the network state is not 0, and the icon has not been dismissed (ShowMoannIcon is
		// false); otherwise it stays detached and invisible.
		imageView = new ImageView(getActivity());
		if (SPUtils.getTagBoolValue("HasMoannActivity")
				&& (NetUtils.getInstance().netstate() != 0)
				&& !SPUtils.getTagBoolValue("ShowMoannIcon")) {
			// 事先设置好LayoutParams
			RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
					UIUtils.dip2px(48), UIUtils.dip2px(48));
			lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp1.setMargins(0, UIUtils.dip2px(60), 0, 0);
			// Id 1234 ties this icon to the 1234 case in onClick, which hides it and sets
			// ShowMoannIcon for good.
			imageView.setId(1234);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			String path = SPUtils.getTagStringValue("HasMoannActivity_icon");

			// The image comes from a file path kept in preferences; Drawable.createFromPath
			// returns null for a missing or unreadable file, which leaves the icon blank.
			Drawable dr = Drawable.createFromPath(path);
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageDrawable(dr);

			viewpagerLayout.addView(imageView, lp1);

			imageView.setOnClickListener(this);
		} else
			imageView.setVisibility(View.INVISIBLE);
	}

	// 初始化小点
	private void initDots(View rootView) {
		// The array is sized to the page count even when no dots are drawn. Dots appear only for a
		// logged-in user whose role is not 2 and who has more than one member, the same test
		// onPageSelected applies before it reads the array.
		dots = null;
		dots = new TextView[viewList.size()];

		ViewGroup group = (ViewGroup) rootView.findViewById(R.id.viewGroup);
		group.removeAllViews();
		if (FS.getLoginState() && (SPUtils.getRole() != 2)
				&& mEyeMember.size() > 1) {
			for (int i = 0; i < viewList.size(); i++) {
				// Each dot is a 15x15 TextView followed by an empty 15x15 spacer; page 0's dot
				// starts with the selected drawable.
				dot = new TextView(getActivity());
				TextView kong = new TextView(getActivity());
				dot.setLayoutParams(new ViewGroup.LayoutParams(15, 15));
				dots[i] = dot;
				if (i == 0) {
					dots[i].setBackgroundResource(R.drawable.dot);
				} else {
					dots[i].setBackgroundResource(R.drawable.dot2);
				}
				group.addView(dots[i]);
				group.addView(kong, 15, 15);
			}
		}
	}

	// 初始化Pager内容
	private void initViewPagerData() {
		// A new adapter over the current viewList replaces the old one, and the listener is
		// attached again so swipes rebind views through initEyeView.
		EyePagerAdapter adapter = new EyePagerAdapter(viewList);
		mPager.setAdapter(adapter);
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(myOnPageChangeListener);
	}

	private void sendToServer() {

		// Runs only for a logged-in user who has a currentUser. An online member gets a state
		// request and a usage-time request; an offline one gets a TCP request for app records
		// since midnight today, plus the offline icon. Results are handled in eyeHandler cases
		// 10323, 40019 and 30207.
		if ((FS.getLoginState()) && (currentUser != null)) {
			if (FS.getInstance().isOnline(currentUser.getUid())) { // 在线
				UDPSocket.getInstance(getActivity()).sendGetUserStateRequest(
						FS.getInstance().self().getUid(), currentUser.getUid());
				UDPSocket.getInstance(FS.getInstance()).sendGetUserTimeRequest(
						SPUtils.getFID(), currentUser.getUid());
				onlineStatusTv.setText("在线");
				onlineStatusTv.setTextColor(COLOR_MAIN);
			} else { // 离线
				String time = TimeUtils.getToDayDate() + " 00:00:00"; // 今天开始时间
				TCPSocket.getInstance().get_appdetails(currentUser.getUid(),
						time);
				onlineStatusTv.setText("离线");
				onlineStatusTv.setTextColor(COLOR_B6);
				FS.getInstance().loadOfflineIcon(mActivity, iconIv,
						currentUser.getUid(), 0);
			}
		}

	}

	// 初始化Pager内容列表
	private void initViewList() {
		// Roles 0 and 1 get one pager_eye page for each entry in mEyeMember, so page i shows
		// member i; any other role gets a single page. Pages are inflated with no parent, and the
		// old list is dropped rather than reused.
		viewList = null;
		viewList = new ArrayList<View>();
		if (SPUtils.getRole() == 0 || SPUtils.getRole() == 1) {
			for (@SuppressWarnings("unused")
			UserInfoEntity entity : mEyeMember) {
				viewList.add(mInflater.inflate(R.layout.pager_eye, null));
			}
		} else {
			viewList.add(mInflater.inflate(R.layout.pager_eye, null));
		}
	}

	// 页面切换监听
	private ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// A swipe rebinds every shared view field to the new page, fills it, and passes the chosen
		// member to the host activity and eyeUser. The selected dot gets the dot drawable and all
		// others get dot2, behind the same guard initDots uses to decide whether dots exist.
		@Override
		public void onPageSelected(int position) {
			// 初始化页View
			initEyeView(currentIndex = position);
			setData(position);
			if (mapCallback != null) {
				mapCallback.setMapUser(mEyeMember.get(position));
				updateUser(mEyeMember.get(position));
			}
			if (FS.getLoginState() && (SPUtils.getRole() != 2)
					&& mEyeMember.size() > 1) {
				for (int i = 0; i < dots.length; i++) {
					dots[position].setBackgroundResource(R.drawable.dot);
					if (position != i)
						dots[i].setBackgroundResource(R.drawable.dot2);
				}

			}
		}
	};

	ImageView iconIv;
	private TextView onlineStatusTv;

	// 初始化页View
	private void initEyeView(int position) {
		// Points every page-level field at the views of viewList[position], so later setters such
		// as setLevel and setUILockState write to that page only. Sizing example: a 1080x1920
		// screen gives the bar a 756x576 area and a 736 px diameter.
		View currentView = viewList.get(position);
		iconIv = (ImageView) currentView.findViewById(R.id.iconIv);
		levelIv = (ImageView) currentView.findViewById(R.id.levelIv);
		nameTv = (TextView) currentView.findViewById(R.id.nameTv);
		timeLayout = (LinearLayout) currentView.findViewById(R.id.timeLayout);
		hoursTv = (TextView) currentView.findViewById(R.id.hoursTv);
		hour = (TextView) currentView.findViewById(R.id.hour);
		minutesTv = (TextView) currentView.findViewById(R.id.minutesTv);
		minute = (TextView) currentView.findViewById(R.id.minute);

		descTv = (TextView) currentView.findViewById(R.id.descTv);
		lockIv = (ImageView) currentView.findViewById(R.id.lockIv);
		lockBtn = (Button) currentView.findViewById(R.id.lockBtn);
		levelBtn = (RelativeLayout) currentView.findViewById(R.id.levelBtn);
		levelTv = (TextView) currentView.findViewById(R.id.levelTv);
		weekBtn = (RelativeLayout) currentView.findViewById(R.id.weekBtn);
		openTv = (TextView) currentView.findViewById(R.id.openTv);
		eyeLayout = (RelativeLayout) currentView.findViewById(R.id.eyeLayout);
		headLayout = (LinearLayout) currentView.findViewById(R.id.headLayout);
		tishiTv = (TextView) currentView.findViewById(R.id.tishiTv);
		elesTv = (TextView) currentView.findViewById(R.id.elesTv);
		onlineStatusTv = (TextView) currentView
				.findViewById(R.id.onlineStatusTv);

		// The typeface is loaded from assets again on every page bind.
		Typeface typeFace = Typeface.createFromAsset(FS.getInstance()
				.getAssets(), "fonts/helveticaneue.otf");
		hoursTv.setTypeface(typeFace);
		minutesTv.setTypeface(typeFace);

		int sw = ActivityUtils.mScreenWidth;
		int sh = ActivityUtils.mScreenHeight;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (sw * 0.7), (int) (sh * 0.3));
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		levelBar = new ArcProgressbar(getActivity());
		// The fixed id 1 lets the 0 and 90' labels anchor LEFT_OF and RIGHT_OF the bar, and lets
		// the removal step below find the bar when the page is bound again.
		levelBar.setId(1);
		levelBar.setDiameter((int) (sw * 0.7) - 20);

		TextView t0 = new TextView(getActivity());
		t0.setTextColor(Color.WHITE);
		t0.setText("0");
		RelativeLayout.LayoutParams t0Lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		t0Lp.addRule(RelativeLayout.LEFT_OF, levelBar.getId());
		t0Lp.addRule(RelativeLayout.ALIGN_BOTTOM, levelBar.getId());
		// A negative margin of 20 px pulls each label 20 px in toward the bar's edge.
		t0Lp.setMargins(0, 0, -20, 0);

		TextView t90 = new TextView(getActivity());
		t90.setTextColor(Color.WHITE);
		t90.setText("90'");
		RelativeLayout.LayoutParams t90Lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		t90Lp.addRule(RelativeLayout.RIGHT_OF, levelBar.getId());
		t90Lp.addRule(RelativeLayout.ALIGN_BOTTOM, levelBar.getId());
		t90Lp.setMargins(-20, 0, 0, 0);
		// A page bound again drops the bar and the two labels added the last time, so they do not stack.
		View added = eyeLayout.findViewById(levelBar.getId());
		if (added != null)
			eyeLayout.removeViews(eyeLayout.indexOfChild(added), 3);
		eyeLayout.addView(levelBar, lp);

		eyeLayout.addView(t0, t0Lp);
		eyeLayout.addView(t90, t90Lp);

		// Until a usage time arrives, the bar shows full scale in white.
		levelBar.setProgress(MAX_LEVEL);
		levelBar.setProgressColor(Color.WHITE);
		// 绑定事件
		lockBtn.setOnClickListener(this);
		// The listener returns true for every event, and the lock or unlock action fires on
		// ACTION_DOWN, not on release.
		lockBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// A press more than 800 ms after firstClick starts a new count and clears flag.
					// Two presses within 800 ms set flag, and the lock action below is skipped
					// while flag is true.
					if ((firstClick != 0)
							&& (System.currentTimeMillis() - firstClick > 800)) { // 判断上次点击超过800毫秒，则视为初始点击
						count = 0;
						flag = false;
					}
					count++;
					if (count == 1) {
						firstClick = System.currentTimeMillis();
					} else if (count == 2) {
						lastClick = System.currentTimeMillis();
						// 两次点击小于800ms 视为点击快速回调执行
						if (lastClick - firstClick < 800) {
							flag = true;
						}
					}
					// For a logged-in user: if SPUtils records no lock for currentUser, a
					// SetLockDialog opens and its result goes to dialogCallback; if a lock is
					// recorded, an unlock request is sent.
					if (flag == false) {
						FS.insertDBAction(110400);

						if (FS.getLoginState() && currentUser != null) {
							boolean isLock = SPUtils.isLockUid(currentUser
									.getUid());
							if (isLock == false) {
								setLockDialog = new SetLockDialog(getActivity());
								setLockDialog.setDialogCallback(dialogCallback);
								setLockDialog.show();
								;
							} else
								unLockToServer(); // 解锁
						}
					}

				}
				case MotionEvent.ACTION_MOVE: {

					break;
				}
				case MotionEvent.ACTION_UP:
					break;
				}
				return true;
			}
		});
		levelBtn.setOnClickListener(this);
		weekBtn.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		headLayout.setOnClickListener(this);

		userModel = new UserModel(getActivity());
	}

	/**
	 * Fills the page that initEyeView bound for member position and decides which controls it
	 * shows. For roles 0 and 1: another adult hides the lock and week buttons, a child shows the
	 * week button and loads its plan, and self() shows only the lock button. Role 2 always shows
	 * self() with the lock, week and add buttons hidden. A logged-out user sees a placeholder with
	 * uid 0.
	 */
	private void setData(int position) {
		// Once the first tip has been seen, every call schedules the delayed setup hints.
		if (SPUtils.getTagBoolValue("imgTips1")) {
			startGuide();
		}

		if ((FS.getLoginState())) {
			if (SPUtils.getRole() != 2) {
				// The message marker is forced visible until ShowGuide is set; after that
				// MsgReceiver may hide it.
				if (!SPUtils.getTagBoolValue("ShowGuide"))
					imChatNew.setVisibility(View.VISIBLE);
			}
			if (SPUtils.getTagBoolValue("imgTips1") == false) {
				if (SPUtils.getRole() != 2)
					tipsLayout1.setVisibility(View.VISIBLE);
			}

			if ((SPUtils.getRole() == 0) || (SPUtils.getRole() == 1)) { // 大人

				currentUser = mEyeMember.get(position); // 当前userModel
				if ((currentUser.getRole() != 2)
						&& !(currentUser.getUid()
								.equals(FS.getInstance().self().getUid()))) {

					lockBtn.setVisibility(View.GONE);
					weekBtn.setVisibility(View.GONE);
					elesTv.setVisibility(View.VISIBLE);
					onlineStatusTv.setVisibility(View.VISIBLE);

				}
				if (currentUser.getRole() == 2) {
					weekBtn.setVisibility(View.VISIBLE);
					elesTv.setVisibility(View.VISIBLE);
					onlineStatusTv.setVisibility(View.VISIBLE);

					// The plan reply comes back later as handler case 13111, which sets openTv
					// again. Here openTv uses the plan list received from an earlier reply.
					new WeekPlanManager(mActivity).loadWeekPlan(
							SPUtils.getFID(), SPUtils.getUID(),
							currentUser.getUid());

					if (weekPlanLists != null) {
						for (int i = 0; i < weekPlanLists.size(); i++) {
							if (weekPlanLists.get(i).getEnabled().equals("1") && openTv != null  )
								if (currentUser.getUid().equals(
										weekPlanLists.get(i).getTarget_id()))

									openTv.setText("已开启");
						}
					}
				}
				if (currentUser.getUid().equals(
						FS.getInstance().self().getUid())) {

					weekBtn.setVisibility(View.GONE);
					lockBtn.setVisibility(View.VISIBLE);
					elesTv.setVisibility(View.GONE);
					onlineStatusTv.setVisibility(View.GONE);
				}

				nameTv.setText(currentUser.getNickname());
				FS.getInstance().loadIcon(mActivity, iconIv,
						currentUser.getUid(), 0);
				// The server requests and the lock button state both depend on currentUser, so it
				// must be assigned before these calls.
				sendToServer();
				setUILockState(currentUser.getUid());
			} else if (SPUtils.getRole() == 2) { // 宝贝
				currentUser = FS.getInstance().self(); // 当前userModel
				lockBtn.setVisibility(View.GONE);
				weekBtn.setVisibility(View.GONE);
				rightFraBtn.setVisibility(View.GONE);
				elesTv.setVisibility(View.GONE);

				weekBtn.setEnabled(false);
				rightFraBtn.setEnabled(false);
				nameTv.setText(currentUser.getNickname());

				onlineStatusTv.setVisibility(View.GONE);
				FS.getInstance().loadIcon(mActivity, iconIv,
						currentUser.getUid(), 0);
				sendToServer();
				setUILockState(currentUser.getUid());
			}
		} else { // 游客
			// Guests send no server requests; the placeholder keeps currentUser non-null for the
			// click handlers.
			currentUser = new UserInfoEntity(); // 当前userModel
			currentUser.setFid("0");
			currentUser.setUid("0");
			currentUser.setNickname("游客");
			currentUser.setTelephone("0");
			nameTv.setText("游客");
			levelTv.setText("视力状态良好");
		}
	}

	/**
	 * Seconds arrive as a decimal string and are rounded down to whole minutes: "125" gives 2. A
	 * non-numeric value is caught and logged, and the page stays unchanged.
	 */
	private void setUITime(String seconds) {
		try {
			int Seconds = Integer.valueOf(seconds);
			int min = Seconds / 60;

			setLevel(min);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private TextView hour, minute, openTv;

	/**
	 * Maps minutes of continuous use to bands: under 30 white, 30 to 59 yellow, 60 to 90 red, and
	 * above 90 red with the bar capped at full. Hours are always hidden here, unlike in
	 * setOffLineData.
	 */
	private void setLevel(int min) {
		hoursTv.setVisibility(View.GONE); // 不显示
		hour.setVisibility(View.GONE);

		if (min <= MAX_TIME) {
			if (min < 30) { // 良好

				levelBar.setProgressColor(Color.WHITE);
				levelBar.setStartCircleColor(Color.WHITE);
				levelBar.setEndCircleColor(0xff227caa);
				levelTv.setText("视力状态良好");
				levelTv.setTextColor(Color.WHITE);
				tishiTv.setText("");
				levelIv.setImageResource(R.drawable.eye_new);
			}

			else if (min >= 30 && min < 60) { // 轻度疲劳

				levelBar.setProgressColor(COLOR_Y);
				levelBar.setStartCircleColor(COLOR_Y);
				levelBar.setEndCircleColor(0xff227caa);
				levelTv.setText("视力中度疲劳");
				levelTv.setTextColor(COLOR_Y);
				levelIv.setImageResource(R.drawable.eye2_new);
				if (currentUser.getRole() != 2)
					tishiTv.setText("您的眼睛已经轻度疲劳，快放下手机休息一下。");
				else
					tishiTv.setText("宝贝的眼睛已经轻度疲劳，快提醒宝贝注意。");

			} else { // 重度疲劳
				levelBar.setProgressColor(COLOR_R);
				levelBar.setStartCircleColor(COLOR_R);
				levelBar.setEndCircleColor(0xff227caa);

				levelTv.setText("视力重度疲劳");
				levelTv.setTextColor(COLOR_R);
				levelIv.setImageResource(R.drawable.eye3_new);
				if (currentUser.getRole() != 2)
					tishiTv.setText("您的眼睛已经极度疲劳，快放下手机，避免视力伤害！");
				else
					tishiTv.setText("宝贝的眼睛已经极度疲劳，快开启视力保护避免伤害！");

			}
			minutesTv.setText(" " + min);
			// Integer arithmetic: 45 min gives progress 240*45/90 = 120 and angle 150+120 = 270; 1
			// min gives 240/90 = 2 because the fraction is dropped. At 90 min the bar is full at
			// 240.
			levelBar.setProgress(MAX_LEVEL * min / MAX_TIME);
			levelBar.setAngleOfMoveCircle(150 + MAX_LEVEL * min / MAX_TIME);
		} else { // 超过max警戒
			// Above MAX_TIME the display is clamped: 120 minutes shows 90 and a full red bar, and
			// the end circle turns red as well.
			minutesTv.setText(" " + MAX_TIME);
			levelBar.setProgress(MAX_LEVEL);
			levelBar.setProgressColor(COLOR_R);
			levelBar.setStartCircleColor(COLOR_R);
			levelBar.setEndCircleColor(COLOR_R);
			levelTv.setText("视力重度疲劳");
			levelTv.setTextColor(COLOR_R);
			levelIv.setImageResource(R.drawable.eye3_new);
			if (currentUser.getRole() != 2)
				tishiTv.setText("您的眼睛已经极度疲劳，快放下手机，避免视力伤害！");
			else
				tishiTv.setText("宝贝的眼睛已经极度疲劳，快开启视力保护避免伤害！");
		}

		descTv.setText("已连续使用手机");

	}

	public static final int COLOR_R = 0xfffe6456;
	public static final int COLOR_Y = 0xffffce6d;
	public static final int COLOR_MAIN = 0xff0091ff;
	public static final int COLOR_B6 = 0x8f000000;

	// 设置UI锁状态
	private void setUILockState(String currentUid) {
		// Reads the lock flag cached in SPUtils for the uid, not live state; eyeHandler updates
		// that cache in cases 10116, 10323 and 188031. Both branches enable the button again,
		// which clears the pending state set by timeLockToServer and unLockToServer.
		boolean isLock = SPUtils.isLockUid(currentUid);
		if (isLock) {

			lockIv.setVisibility(View.VISIBLE);
			lockBtn.setText("点击解锁");
			lockBtn.setBackgroundResource(R.drawable.btn_style_gray_bg);
			lockBtn.setEnabled(true);
		} else {

			lockIv.setVisibility(View.GONE);
			lockBtn.setText("立即保护");
			lockBtn.setBackgroundResource(R.drawable.btn_style_bg);
			lockBtn.setEnabled(true);
		}
	}

	// 锁定超时处理
	private void lockTimeKeeping(final String currentUid, final String failText) {
		// After 30 s the button is restored from the cached lock flag, but only if the page still
		// shows the same uid; if a reply has already arrived, this just repeats the same state.
		// The Handler uses the looper of the calling thread, which here is the UI thread.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (currentUser.getUid().equals(currentUid)) { // 如果是当前用户，则回调处理
					setUILockState(currentUid);
				}
			}
		}, 30 * 1000);
	}

	private void setOffLineData(List<AppInfo> GetAppInfosbyUID) {

		// Adds up end minus start of each record in milliseconds, then splits the total into hours
		// within a day and minutes within an hour. Example: 5,400,000 ms gives 1 h 30 min with
		// hours shown; 1,200,000 ms gives 0 h, so hours are hidden and 20 is shown. An empty list
		// shows 0 minutes.
		long time = 0;
		long differ;
		for (AppInfo info : GetAppInfosbyUID) {
			differ = info.getEndTime() - info.getStartTime();
			time += differ;
		}
		long hours = (time % (24 * 3600 * 1000)) / (3600 * 1000);
		long minutes = (time % (3600 * 1000)) / (60 * 1000);

		if (hours < 1) {
			hoursTv.setVisibility(View.GONE);
			hour.setVisibility(View.GONE);
			minutesTv.setText(" " + minutes);
		} else {
			hoursTv.setVisibility(View.VISIBLE);
			hour.setVisibility(View.VISIBLE);
			hoursTv.setText(hours + "");
			minutesTv.setText(minutes + "");
		}

		// Offline usage does not set the fatigue bands; the bar is reset to full white.
		levelBar.setProgress(MAX_LEVEL);
		levelBar.setProgressColor(Color.WHITE);
		descTv.setText("今天累计使用手机");
		onlineStatusTv.setText("离线");
		onlineStatusTv.setTextColor(COLOR_B6);

	}

	@Override
	public void onClick(View v) {
		// Each branch sets clickTag before super.onClick(v) runs at the end. The lockBtn case only
		// sets the tag, because its action is in the touch listener.
		switch (v.getId()) {
		// The activity icon from showMAActivity: it is hidden and ShowMoannIcon is set, so
		// showMAActivity does not add it again.
		case 1234:
			imageView.setVisibility(View.GONE);
			SPUtils.setTagBoolValue("ShowMoannIcon", true);
			startActivity(new Intent(getActivity(), MAActivityActivity.class));
			break;
		case R.id.rightFraBtn: // 添加用户
			clickTag = 110700;

			if (FS.getLoginState()) {
				View popupView = getActivity().getLayoutInflater().inflate(
						R.layout.popview_addmember, null);
				mPopupWindow = new PopupWindow(popupView,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						true);
				mPopupWindow.setTouchable(true);
				mPopupWindow.setOutsideTouchable(true);
				// The width is half the screen; the empty BitmapDrawable gives the popup a
				// background so a touch outside can dismiss it.
				mPopupWindow.setWidth(UIUtils.currentScreenX() / 2);
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable(
						getResources(), (Bitmap) null));
				mPopupWindow.showAtLocation(rightFraBtn, Gravity.TOP
						| Gravity.RIGHT, (int) getResources().getDimension(
						R.dimen.hor_spacing8), (int) getResources()
						.getDimension(R.dimen.oldaddmember_verspacing));

				LinearLayout addmember_popview_scanner = (LinearLayout) popupView
						.findViewById(R.id.addmember_popview_scanner);
				addmember_popview_scanner
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),
										CaptureActivity.class);
								startActivity(intent);
								if (mPopupWindow != null) {
									mPopupWindow.dismiss();
								}
							}
						});

				LinearLayout addmember_popview_code = (LinearLayout) popupView
						.findViewById(R.id.addmember_popview_code);
				addmember_popview_code
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Builds a dialog with the QR code from CodeUtils and self()'s
								// icon, nickname and uid; a WriterException is logged and the
								// image stays empty. The dialog is kept in dialog so onPause can
								// close it.
								View codeView = LayoutInflater.from(
										mActivity).inflate(R.layout.dlg_mycode,
										null);
								// 展示我的二维码
								ImageView imageView = (ImageView) codeView
										.findViewById(R.id.iv_dl_qrcode);
								try {
									Bitmap bitmap = CodeUtils
											.getInstance(mActivity).qr_code(
													BarcodeFormat.QR_CODE);
									imageView.setImageBitmap(bitmap);
								} catch (WriterException e) {
									e.printStackTrace();
								}
								// 头像
								ImageView iv_mycode_headericon = (ImageView) codeView
										.findViewById(R.id.iv_mycode_headericon);

								FS.getInstance().loadIcon(mActivity,
										iv_mycode_headericon,
										FS.getInstance().self().getUid(), 1);

								// 昵称
								TextView tv_mycode_nickname = (TextView) codeView
										.findViewById(R.id.tv_mycode_nickname);
								tv_mycode_nickname.setText(FS.getInstance()
										.self().getNickname());

								// UID
								TextView tv_mycode_uid = (TextView) codeView
										.findViewById(R.id.tv_mycode_uid);
								tv_mycode_uid.setText(FS.getInstance().self()
										.getUid());

								dialog = new AlertDialog.Builder(mActivity)
										.setView(codeView).show();
								if (mPopupWindow != null) {
									mPopupWindow.dismiss();
								}
							}
						});
			} else {
				Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.timeLayout: // 时间
			clickTag = 110100;
			// Role 2 gets no history screen; other roles open HistoryTimeActivity for currentUser.
			if (FS.getLoginState() && (currentUser != null)) { // 历史时间
				if (SPUtils.getRole() == 2) {
				} else {
					Intent intent = new Intent(getActivity(),
							HistoryTimeActivity.class);
					intent.putExtra("currentUser", currentUser);
					startActivity(intent);
				}
			}
			break;
		case R.id.headLayout: // head
			clickTag = 110200;
			// For self() this opens MyCenterActivity and for another member MemberInfoActivity;
			// guests, or a missing currentUser, go to login.
			if ((currentUser != null) && FS.getLoginState()) {
				if (currentUser.getUid()
						.equals(FS.getInstance().self().getUid())) {
					Intent intent2 = new Intent(getActivity(),
							MyCenterActivity.class);
					startActivity(intent2);

				} else {
					Intent intent = new Intent(getActivity(),
							MemberInfoActivity.class);
					intent.putExtra("member", currentUser);
					startActivity(intent);
				}
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.levelBtn: // level
			clickTag = 110300;
			if (currentUser != null) { // 视力小助手
				// The time extra is the minutes text with its leading space trimmed, such as "45";
				// for a member who is not online it is "0".
				if (FS.getInstance().isOnline(currentUser.getUid())) { // 在线
					Intent intent = new Intent(getActivity(),
							EyeHelperActivity.class);
					intent.putExtra("time", ("" + minutesTv.getText()).trim());
					startActivity(intent);

				} else {
					Intent intent = new Intent(getActivity(),
							EyeHelperActivity.class);
					intent.putExtra("time", "0");
					startActivity(intent);
				}
			}
			break;
		case R.id.weekBtn: // week
			clickTag = 110500;
			if (FS.getLoginState() && (currentUser != null)) {
				Intent intent = new Intent(getActivity(), WeekPlanActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("tuser", currentUser);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.lockBtn: // lock
			clickTag = 110400;
			break;

		// Tips chain: tip 1 sets imgTips1 so setData stops showing it, tip 2 leads to tip 3, and
		// closing tip 3 starts the delayed hints.
		case R.id.img_tips_layout1:
		case R.id.img_tips1:
			SPUtils.setTagBoolValue("imgTips1", true);
			tipsLayout1.setVisibility(View.GONE);
			tipsLayout2.setVisibility(View.VISIBLE);
			break;

		case R.id.img_tips_layout2:
		case R.id.img_tips2:

			tipsLayout2.setVisibility(View.GONE);
			tipsLayout3.setVisibility(View.VISIBLE);
			break;
		case R.id.img_tips_layout3:
		case R.id.img_tips3:
			tipsLayout3.setVisibility(View.GONE);
			startGuide();
			break;
		default:
			break;

		}
		super.onClick(v);

	}

	/**
	 * Waits 2 s on a worker thread so the UI thread is not blocked, then sends message 4 to
	 * handler, which runs on the thread that created the fragment. An interrupted sleep is logged
	 * and the message is still sent.
	 */
	private void startGuide() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(4).sendToTarget();
			}
		}).start();
	}

	/**
	 * A static handler shared by all instances; its only case logs the guest's usage time and does
	 * not change any view.
	 */
	public static final Handler vHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 40019: // 游客时长更新
				int arg1 = msg.arg1;
				// arg1 is seconds: whole minutes within the hour and the remaining seconds. For
				// example, 3725 gives 2 and 5.
				int minutes = (arg1 % (3600)) / (60);
				int seconds = (arg1 >= 60) ? (arg1 % 60) : arg1;
				L.d("游客时长" + minutes +"分"+ seconds + "秒");
				break;
			}
		};
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Shows the guard3 image only while the fragment is attached to an activity.
			case 3: // 弹guard3
				if (getActivity() != null) {
					FS.getInstance().showGuard("3", R.drawable.guard3,
							getActivity());
				}
				break;

			// The MIUI hint comes first when auto-start is not set up and the hint was never
			// dismissed. Otherwise the Android L usage hint shows if it was never dismissed and
			// the permission is still needed. Each message shows at most one hint.
			case 4: // 弹引导
				if (!StartDetectionUtils.hasSetting(FS.getInstance())&&!SPUtils.isMIUItipsShow("miui")) {

					tipsView.setVisibility(View.VISIBLE);
				} else {
					if ((!SPUtils.isAndroidLtipsShow("androidLPkgs"))
							&& (AppDetailsManager.getInstance()
									.isNeedAskingPermissionOnL())) {
						tipsAndroidLView.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		};
	};

	// 网络回调处理
	private final Handler eyeHandler = new Handler() {
		// Shared by UDPSocket and TCPSocket. Each case caches its result in SPUtils or a field,
		// and changes views only when the reply concerns currentUser, since the bound views belong
		// to that member's page.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Unlock reply: the uid in IDfr is cached as unlocked even when that member is not on
			// screen.
			case 10116: { // 解锁
				Map<String, String> unLockMap = (Map<String, String>) msg.obj;
				String lockState = unLockMap.get("lockState");
				SPUtils.setLockUid(unLockMap.get("IDfr"), false);
				if (currentUser != null
						&& !TextUtils.isEmpty(unLockMap.get("IDfr"))
						&& unLockMap.get("IDfr").equals(currentUser.getUid())) {
					setUILockState(currentUser.getUid());
				}
				break;
			}
			case 10323: { // 用户状态
				Map<String, String> anStateMap = (Map<String, String>) msg.obj;
				String aUid = anStateMap.get("IDfr");
				// IsLock "1" means locked and any other value means unlocked. The battery level is
				// shown only when it is a known value and the uid is in mOlMember; otherwise it
				// reads unknown.
				SPUtils.setLockUid(aUid, anStateMap.get("IsLock").equals("1"));
				if (currentUser != null && aUid.equals(currentUser.getUid())) {
					setUILockState(currentUser.getUid());
					String electricity = anStateMap.get("Ele");
					if (!"未知".equals(electricity)
							&& !"unknown".equals(electricity)
							&& !TextUtils.isEmpty(electricity)
							&& isOnLine(aUid)) {
						elesTv.setText("电量：" + electricity + "%");
					} else {
						elesTv.setText("电量：未知");
					}
					onlineStatusTv.setText("在线");
					onlineStatusTv.setTextColor(COLOR_MAIN);
				}
				break;
			}
			case 11101:
				MenuFragmentNew.getInstants().initUI();
				break;
			case 13111: // 周计划
				// Each plan is stamped with currentUser's uid as its target, which lets setData
				// reuse this list for that member; openTv reads enabled if any plan has enabled
				// "1".
				weekPlanLists = (List<WeekPlanBean>) msg.obj;
				openTv.setText("未开启");
				for (int i = 0; i < weekPlanLists.size(); i++) {
					weekPlanLists.get(i).setTarget_id(currentUser.getUid());
					if (weekPlanLists.get(i).getEnabled().equals("1"))
						openTv.setText("已开启");
				}
				break;
			case 30207: // 离线应用使用记录
				// An arg1 above 0 marks a non-empty list. The records are applied only for another
				// member whose uid matches the first record.
				if (msg.arg1 > 0) {
					List<AppInfo> appInfos = (List<AppInfo>) msg.obj;
					if (currentUser != null
							&& !currentUser.getUid().equals(
									FS.getInstance().self().getUid())
							&& appInfos.get(0).getUid()
									.equals(currentUser.getUid())) {
						setOffLineData(appInfos);
					}
				}
				break;
			case 30208:
				Toast.makeText(getActivity(), "没有查到累计使用记录！",
						Toast.LENGTH_SHORT).show();
				break;
			case 40019: { // 使用时长
				// The usage time is applied only when its UID matches the member on screen,
				// because a reply for another member would overwrite this page.
				Map<String, String> map = (Map<String, String>) msg.obj;
				if (currentUser != null
						&& map.get("UID").equals(currentUser.getUid())) {
					setUITime(map.get("Seconds"));
				}
				break;
			}
			// Lock reply: mirrors 10116, caching IDfr as locked and refreshing the button when
			// that member is on screen.
			case 188031: { // 加锁
				Map<String, String> map2 = (Map<String, String>) msg.obj;
				String lockState = map2.get("lockState");
				SPUtils.setLockUid(map2.get("IDfr"), true);
				if (currentUser != null
						&& map2.get("IDfr").equals(currentUser.getUid())) {
					setUILockState(currentUser.getUid());
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private PopupWindow mPopupWindow;

	/**
	 * True only when some entry in mOlMember has this uid; ID must not be null.
	 */
	private boolean isOnLine(String ID) { // 是否真的在线
		boolean result = false;

		for (UserInfoEntity u : FS.getInstance().mOlMember) {
			if (ID.equals(u.getUid())) {
				result = true;
				break;
			}
		}
		return result;
	}

	// 定时锁处理
	private void timeLockToServer(int type, String arg1) {
		// A zero duration ("0000") means none was chosen. Types 1 and 2 send a timed lock and put the button
		// into a pending state for up to 30 s. Types 3 and 4 send a delayed lock without touching
		// the button. Any other type does nothing.
		if (Integer.parseInt(arg1) != 0) {
			// Reached only when arg1 parses to a non-zero number; "0030" parses to 30, and a
			// non-numeric arg1 throws NumberFormatException before this point.
			if (type == 1 || type == 2) {
				lockBtn.setText("护眼中...");
				lockBtn.setEnabled(false);
				lockBtn.setBackgroundResource(R.drawable.btn_style_gray_bg);
				// The 30 s fallback restores the button if no lock reply arrives.
				lockTimeKeeping(currentUser.getUid(), "护眼失败");

				UDPSocket.getInstance(getActivity()).sendTimeLock(
						FS.getInstance().self().getUid(), currentUser.getUid(),
						arg1);
			}
			if (type == 3 || type == 4) {
				UDPSocket.getInstance(getActivity()).sendDelayedLock(
						FS.getInstance().self().getUid(), currentUser.getUid(),
						arg1);
			}
		} else {
			Toast.makeText(mActivity, "请设置时长", 1000).show();

		}
	}

	private final SetLockDialog.Dialogcallback dialogCallback = new SetLockDialog.Dialogcallback() {

		@Override
		public void dialogdo(int type, String arg1) {
			// The dialog is dismissed first, then the chosen type and duration are sent; guests
			// only see a toast with both values.
			setLockDialog.dismiss();
			if (FS.getLoginState()) {
				timeLockToServer(type, arg1);
			} else {
				Toast.makeText(getActivity(),
						"游客= " + (type) + ": " + arg1, 1000)
						.show();
			}
		}

	};

	// 解锁
	private void unLockToServer() {
		// Only roles 0 and 1 send an unlock. The button stays pending until a 10116 reply or the
		// 30 s fallback in lockTimeKeeping restores it. Role 2 and guests only see a toast.
		if (FS.getLoginState()) {
			if ((SPUtils.getRole() == 0) || (SPUtils.getRole() == 1)) {
				lockBtn.setText("解锁中...");
				lockBtn.setEnabled(false);
				lockBtn.setBackgroundResource(R.drawable.btn_style_gray_bg);
				lockTimeKeeping(currentUser.getUid(), "解锁失败");

				UDPSocket.getInstance(getActivity()).sendUnLockRequest(
						FS.getInstance().self().getUid(), currentUser.getUid());
			} else if (SPUtils.getRole() == 2) { // 宝贝端
				Toast.makeText(getActivity(), "宝贝端", 1000).show();

			}
		} else {
			Toast.makeText(getActivity(), "游客", 1000).show();

		}
	}

	// 刷新界面
	public void onRefreshUI() {
		// Rebuilds everything: members, remembered position, pages, page 0 bindings and data, dots
		// and adapter, then moves the pager to currentIndex. Setting the counters to zero lets
		// MsgReceiver open each dialog again.
		initEyeMember();
		getNowPosition();
		initViewList();
		initEyeView(0);
		int iCdx = 0;
		if (currentUser != null) {
			int idx = 0;
			for (UserInfoEntity u : mEyeMember) {
				currentUser = mEyeMember.get(idx);
				if (u.getUid().equals(currentUser.getUid())) {
					iCdx = idx;
					break;
				}
				idx++;
			}
		}
		setData(0);
		setData(iCdx);
		initDots(rootView);
		initViewPagerData();
		mPager.setCurrentItem(currentIndex);
		showMAActivity();
		invitetimes = 0;
		reviewinvite = 0;
		applytimes = 0;
		reviewapply = 0;
	}

	// 根据上次选中的成员确定当前页
	private void getNowPosition() {
		// When logged in with no remembered member, page 0 is chosen and passed to the host.
		// Otherwise currentIndex becomes the last index whose uid matches eyeUser; if none match,
		// currentIndex keeps its previous value.
		if (FS.getLoginState()) {
			if (eyeUser == null) {
				currentIndex = 0;
				eyeUser = mEyeMember.get(0);
				if (mapCallback != null) {
					mapCallback.setMapUser(eyeUser);
				}
			} else {
				int size = mEyeMember.size();
				for (int i = 0; i < size; i++) {
					if (eyeUser.getUid().equals(mEyeMember.get(i).getUid())) {
						currentIndex = i;
					}
				}
			}
		}
	}

	@Override
	public void onIconChange() {
		// Reloads currentUser's icon into the iconIv of the page bound most recently.
		FS.getInstance().loadIcon(mActivity, iconIv, currentUser.getUid(), 0);
	}

	public void updateUser(UserInfoEntity u) {
		eyeUser = u;
	}

	public void reset() {
	}

	@Override
	public void onSelfDetach() {
		// Undoes onAttach and onActivityCreated: the handlers are unregistered, queued messages
		// are dropped so none reach views after detach, and the receiver is removed.
		UDPSocket.getInstance(getActivity()).unregisterCallBackHandler(
				eyeHandler);
		TCPSocket.getInstance().unregisterCallBackHandler(eyeHandler);
		eyeHandler.removeCallbacksAndMessages(null);
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the QR code dialog opened from onClick.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Implemented by the host activity; setMapUser receives the member chosen by paging, or the
	 * first member on the first refresh.
	 */
	public interface MapMemberSelecter {
		void setMapUser(UserInfoEntity user);
	}

	// 消息广播接收
	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The unread marker hides only when there is no new message and ShowGuide is set. Each
			// of the four dialogs opens when its MainService flag is set, its list is not empty,
			// and it has not been opened since the last onRefreshUI.
			if (intent.getAction().equals("com.calbelia.MsgBroadcast")) {
				boolean isNewMsg = intent.getExtras().getBoolean(
						"HasNewChatMessage");
				if (!isNewMsg && SPUtils.getTagBoolValue("ShowGuide")) {
					imChatNew.setVisibility(View.INVISIBLE);
				} else {
					imChatNew.setVisibility(View.VISIBLE);
				}
				if (MainService.reviewInviteFlag && reviewinvite == 0
						&& !FS.getInstance().getInvitationList().isEmpty()) {
					startActivity(new Intent(mActivity,
							ReviewInvitationDialogActivity.class));
					reviewinvite++;
				}
				if (MainService.inviteFlag && invitetimes == 0
						&& !FS.getInstance().getBeInvitationList().isEmpty()) {
					startActivity(new Intent(mActivity,
							InvitationDialogActivity.class));
					invitetimes++;
				}
				if (MainService.applyFlag && applytimes == 0
						&& !FS.getInstance().getBeApplyforList().isEmpty()) {
					startActivity(new Intent(mActivity, ApplyForActivity.class));
					applytimes++;
				}
				if (MainService.reviewApplyFlag && reviewapply == 0
						&& !FS.getInstance().getApplyforList().isEmpty()) {
					startActivity(new Intent(mActivity,
							ReviewApplyActivity.class));
					reviewapply++;
				}
			}
		}
	}
}
