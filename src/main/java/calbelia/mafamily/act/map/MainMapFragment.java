/*
 * Shows the current or a selected family member's location on a Baidu map, with a strip of member
 * avatars and a popup of address and actions above the marker. Position data arrives by three
 * routes: the local location listener for one's own fix, messages that UDPSocket posts to
 * mapHandler for members, and a background thread that polls a watched member's trace and state
 * every five seconds. Each route ends in drawIcon, which replaces the marker and reopens the
 * popup. The static currentUser, isLocTracing, isShowMe and isPaused are shared by these routes.
 * The thread is created in onAttach and started in onCreateView, and onSelfDetach tears down what
 * the earlier callbacks registered.
 */
package calbelia.mafamily.act.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.telephony.SmsManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.calbelia.mafamily.R;
import com.melvador.android.net.HttpUtils;
import com.melvador.android.net.JSONParser;
import com.melvador.android.utils.ActivityUtils;
import com.melvador.android.utils.BitmapUtils;
import com.melvador.java.utils.TimeUtils;
import com.melvador.widget.dialog.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.eye.MainEyeFragment;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.main.LoginActivity;
import calbelia.mafamily.act.member.ApplyForActivity;
import calbelia.mafamily.act.member.CaptureActivity;
import calbelia.mafamily.act.member.InvitationDialogActivity;
import calbelia.mafamily.act.member.ReviewApplyActivity;
import calbelia.mafamily.act.member.ReviewInvitationDialogActivity;
import calbelia.mafamily.entity.LocationEntity;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.service.MainService;
import calbelia.mafamily.utils.LocationUtis;
import calbelia.mafamily.utils.MapTag;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.UIUtils;
import calbelia.mafamily.utils.code.CodeUtils;
import calbelia.mafamily.widgets.MapBaseFragment;
import calbelia.mafamily.widgets.MemberView;

import org.json.JSONObject;

/**
 * Host activities must implement EyeMemberSelecter, since onAttach casts to it; picking a member
 * or oneself reports that user through it.
 */
public class MainMapFragment extends MapBaseFragment implements
		View.OnClickListener {
	/**
	 * Lazily created shared instance; getInstance returns the same object until this field is
	 * reset, while other code here also constructs fresh instances with new.
	 */
	private static MainMapFragment _instance = null;

	public static MainMapFragment getInstance() {
		if (_instance == null) {
			_instance = new MainMapFragment();
		}
		return _instance;
	}

	/**
	 * Callback to the host activity, told which user the map is now showing whenever the selection
	 * changes or the page resumes.
	 */
	public interface EyeMemberSelecter {
		public void setEyeUser(UserInfoEntity u);
	}

	public static final String SMS_SEND_ACTIOIN_WEIZHI = "SMS_SEND_ACTIOIN_WEIZHI";

	/**
	 * Static, so the watched user outlives any one fragment instance and is reused on resume; a
	 * null value is replaced by myInfo in onSelfResume.
	 */
	private static UserInfoEntity currentUser;
	private UserInfoEntity myInfo;
	/**
	 * Every member except oneself, filled by initData and handed to the avatar strip.
	 */
	private List<UserInfoEntity> members;
	// 获取地址字符串
	private String addStr;

	protected MapView mMapView = null;
	protected BaiduMap mMapController = null;
	/**
	 * The marker last placed by drawIcon; the marker click listener compares against it to decide
	 * between toggling the popup and showing a title toast.
	 */
	protected Marker mLocMarker = null;
	private TextView tvSwitch = null;

	private View title;
	private TextView titleTv;
	private ImageView imChatNew;
	private FrameLayout rightFraBtn;

	private MemberView memberView;
	private FrameLayout myIconBtn;
	private TextView nameTv;
	private ImageView iconIv;
	private HorizontalScrollView hsv;

	private ServiceReceiver serviceReceiver;
	private MsgReceiver receiver;
	ProgressDialog pd;

	private ImageView mapProtectIBtn;

	// 窗口
	private PopupWindow mPopupWindow;

	/**
	 * Set in onAttach from the host activity; item clicks and resume check it for null before
	 * calling it.
	 */
	private EyeMemberSelecter eyeCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// mapHandler must be registered before any request goes out, or UDPSocket replies would
		// have no handler to reach; onSelfDetach unregisters it.
		UDPSocket.getInstance(getActivity()).registerCallBackHandler(mapHandler);
		try {
			eyeCallback = (EyeMemberSelecter) activity;
		} catch (ClassCastException e) {
			// Rethrown with a message naming the activity so a host lacking the interface fails at
			// attach time rather than on the first click.
			throw new ClassCastException(activity.toString() + " must implement EyeMemberSelecter");
		}
		// Set before the thread is built so its loop condition is true when onCreateView starts
		// it; clearing it later ends the loop.
		isLocTracing = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Each pass waits ten half-second sleeps, about five seconds, checking the flag
				// between them so a stop takes effect within roughly half a second instead of
				// waiting out the full interval.
				while (isLocTracing) {
					try {
						if (!isLocTracing) {
							return;
						}
						Thread.sleep(500);
						if (!isLocTracing) {
							return;
						}
						Thread.sleep(500);
						if (!isLocTracing) {
							return;
						}
						Thread.sleep(500);
						if (!isLocTracing) {
							return;
						}
						Thread.sleep(500);
						if (!isLocTracing) {
							return;
						}
						Thread.sleep(500);
						if (!isLocTracing) {
							return;
						}
						Thread.sleep(500);
						if (!isLocTracing) {
							return;
						}
						Thread.sleep(500);
						if (!isLocTracing) {
							return;
						}
						Thread.sleep(500);
						if (!isLocTracing) {
							return;
						}
						Thread.sleep(500);
						if (!isLocTracing) {
							return;
						}
						Thread.sleep(500);
						if (!isLocTracing) {
							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Polling only runs while logged in and watching someone other than oneself;
					// with netstate 0 no request is sent and the loop simply waits for the next
					// pass.
					if (currentUser != null && FS.getLoginState()) {
						if(!SPUtils.getUID().equals(currentUser.getUid())) {

							if(NetUtils.getInstance().netstate() != 0) {

								// Both requests go to the watched member; replies come back
								// through UDPSocket, presumably to mapHandler.
								UDPSocket.getInstance(FS.getInstance()).sendGetUserTraceRequest(SPUtils.getUID(), currentUser.getUid());
								UDPSocket.getInstance(FS.getInstance()).sendGetUserStateRequest(SPUtils.getUID(), currentUser.getUid());
							}
						}
					}
				}
			}
		});
	}

	/**
	 * The two receivers registered here stay registered until onSelfDetach unregisters them, so
	 * these calls and those must stay paired.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FS.getInstance().initEngineManager();

		receiver = new MsgReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calbelia.MsgBroadcast");
		// MsgReceiver drives the unread-chat dot and the invitation and application dialogs.
		getActivity().registerReceiver(receiver, filter);

		serviceReceiver = new ServiceReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		// Turning the screen off stops trace polling through ServiceReceiver.
		getActivity().registerReceiver(serviceReceiver, intentFilter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_map, container,
				false);

		mTag = 130000;
		FS.insertDBAction(mTag);

		// 启动服务
		FS.getInstance().startMainService();

		// 获取位置//
		LocationUtis.getInstance().setLocationListener(locListener);
		// The order matters: setData reads myInfo and members from initData and the views from
		// initView, and the map must exist before any location callback reaches drawIcon.
		initData();
		initView(rootView);
		initMapViewController();
		setData();
		// Starting the polling thread here depends on onAttach having created it and set
		// isLocTracing.
		thread.start();
		// The offline-map tip is shown only once guard 5 has been shown, the stored tip flag
		// allows it, and netstate returns 2.
		if (SPUtils.getGuardShowen("5") && SPUtils.getOfflineMapTips("offlineMap") && NetUtils.getInstance().netstate() == 2) {
			FS.getInstance().showOfflineMapTips(getActivity());
		}
		return rootView;
	}

	/**
	 * Takes the logged-in user from FS and copies mMemberAll without the entry whose uid matches
	 * one's own.
	 */
	private void initData() {
		myInfo = FS.getInstance().self();
		members = new ArrayList<UserInfoEntity>();
		for (UserInfoEntity u : FS.getInstance().mMemberAll) {
			if (!u.getUid().equals(FS.getInstance().self().getUid())) {
				members.add(u);
			}
		}
	}

	/**
	 * Binds the title bar, map view, own-avatar button and avatar scroll strip, and makes this
	 * fragment the click listener for the add button, own avatar and the eye button.
	 */
	private void initView(View rootView) {
		title = rootView.findViewById(R.id.title);
		titleTv = (TextView) title.findViewById(R.id.newTitleTv);
		titleTv.setText("位置");

		imChatNew = (ImageView) title.findViewById(R.id.msg_noread);

		rightFraBtn = (FrameLayout) title.findViewById(R.id.rightFraBtn);
		rightFraBtn.setVisibility(View.VISIBLE);
		rightFraBtn.setOnClickListener(this);

		mMapView = (MapView) rootView.findViewById(R.id.mapView);

		myIconBtn = (FrameLayout) rootView.findViewById(R.id.myIconBtn);
		nameTv = (TextView) rootView.findViewById(R.id.nameTv);
		iconIv = (ImageView) rootView.findViewById(R.id.iconIv);

		myIconBtn.setOnClickListener(this);

		hsv = (HorizontalScrollView) rootView.findViewById(R.id.hsv);

		mapProtectIBtn = (ImageView) rootView
				.findViewById(R.id.mapProtectEyeIBtn);
		mapProtectIBtn.setOnClickListener(this);
	}

	/**
	 * When logged in with role 2, the add button is hidden and disabled and no member strip is
	 * built; other roles get the strip only if members is non-empty.
	 */
	private void setData() {
		if (FS.getLoginState()) {
			if (myInfo.getRole() != 2) {
				if (!members.isEmpty()) {
					memberView = new MemberView(getActivity(), members);
					hsv.addView(memberView);
					memberView.setOnItemOnClick(onItemOnClick);
					if (getActivity() != null) {
						FS.getInstance().showGuard("5", R.drawable.guard5, getActivity());
					}
				}
			} else {
				rightFraBtn.setVisibility(View.GONE);
				rightFraBtn.setEnabled(false);
			}
			nameTv.setText(myInfo.getNickname());
			FS.getInstance().loadIcon(getActivity(), iconIv, myInfo.getUid(),
					1);
		} else {
			// Logged-out users see only a guest label and no avatar is loaded.
			nameTv.setText("游客");
		}

	}

	/**
	 * Picking a member from the strip; double clicks are ignored and with no network only a toast
	 * appears.
	 */
	private final MemberView.OnItemOnClick onItemOnClick = new MemberView.OnItemOnClick() {

		@Override
		public void onItemClick(View v, UserInfoEntity member, int position) {
			if (!ActivityUtils.isFastDoubleClick()) {
				if(NetUtils.getInstance().netstate() == 0){
					Toast.makeText(getActivity(), "当前没有网络连接,请检查后重试", Toast.LENGTH_SHORT).show();
				}else {
					if (eyeCallback != null) {
						eyeCallback.setEyeUser(member);
						// StopTrace must run before updateUser, because it compares against the
						// previous currentUser to stop tracing the member being left.
						StopTrace(member);
						updateUser(member);
					}
					// Members in FS's never-online list cannot answer, so the map is cleared and
					// the user asked to install the app on that phone instead of sending a
					// request.
					if (FS.getInstance().checkNeverOnlineList(member)) {
						Toast.makeText(getActivity(), "请给对方手机安装跟屁虫并登录", Toast.LENGTH_SHORT).show();
						mapClear();
					} else {
						requestMemberLoction(member);
					}
				}
			}
		}
	};

	/**
	 * Shows a fresh progress dialog, asks UDPSocket for the member's location and saves the
	 * member's uid and nickname under the "data" preferences; the reply arrives in mapHandler and
	 * drawIcon dismisses the dialog.
	 */
	private void requestMemberLoction(UserInfoEntity u) {
		// Any earlier dialog is dismissed first so repeated requests never stack dialogs.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		pd = new ProgressDialog(getActivity());
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正在获取位置");
		pd.show();
		UDPSocket.getInstance(getActivity()).sendGetMemberLocation(u.getUid());
		// The trackBtn handler reads these values back, so the track screen opens for the last
		// member requested.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("uid", u.getUid());
		editor.putString("nickname", u.getNickname());
		editor.commit();
	}

	/**
	 * Returns false only when the uid appears in FS.mOlMember; an empty list therefore marks
	 * everyone offline.
	 */
	private boolean isOffLine(UserInfoEntity user) {
		for (UserInfoEntity u : FS.getInstance().mOlMember) {
			if (user.getUid().equals(u.getUid())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Receives the address found for a member whose position came in through mapHandler's 10323
	 * branch and applies it on the main thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				// Nothing is drawn while paused, and the text views exist only while a member
				// popup has been built.
				if (!isPaused) {
					if (addressTv != null) {
						addStr = (String) msg.obj;
						addressTv.setText(addStr);
					}
					if (curTimeTv != null) {
						curTimeTv.setText(curTimeStr);
					}
					// The entity is rebuilt from the longitude, latitude and curTimeStr stored by
					// mapHandler, attributed to currentUser.
					if (isLocTracing) {
						LocationEntity location = new LocationEntity(
								currentUser.getUid(), SPUtils.getFID(),
								longitude, latitude, curTimeStr, addStr);
						currentLocation = location;
						Bitmap marker = getOverlayDrawable(location.getUid());
						drawIcon(location, marker);
					}
				}
				break;
			}
		}

	};

	/**
	 * Removes the popup and all overlays, unless the page is paused.
	 */
	private void mapClear() {
		if (!isPaused) {
			hidePopView();
			mMapController.clear();
		}
	}

	private Thread thread = null;
	/**
	 * Volatile because the polling thread reads it while the UI thread and receivers clear it.
	 */
	private volatile boolean isLocTracing = false;

	/**
	 * clickTag is set per branch before super.onClick runs at the end; branches that return early
	 * skip super.onClick.
	 */
	@Override
	public void onClick(View v) {
		clickTag = 0;
		Intent intent;
		switch (v.getId()) {

		case R.id.rightFraBtn:// 右边加号
			clickTag = 110700;
			// Logged in, the add button opens a popup offering the QR scanner or one's own QR
			// card; either way trace polling is stopped.
			if (FS.getLoginState()) {
				// 屏幕右上角弹窗 弹框
				View popupView = getActivity().getLayoutInflater().inflate(
						R.layout.popview_addmember, null);
				// Half the screen wide and focusable, anchored at the top right using dimension
				// resources for the offsets.
				mPopupWindow = new PopupWindow(popupView,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
						true);
				mPopupWindow.setWidth(UIUtils.currentScreenX() / 2);
				mPopupWindow.setTouchable(true);
				mPopupWindow.setOutsideTouchable(true);
				// 設置外部点击消失
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable(
						getResources(), (Bitmap) null));
				mPopupWindow
						.showAtLocation(
								rightFraBtn,
								Gravity.TOP | Gravity.RIGHT,
								(int) getResources().getDimension(
										R.dimen.hor_spacing8),
								(int) getResources().getDimension(
										R.dimen.oldaddmember_verspacing));

				LinearLayout addmember_popview_scanner = (LinearLayout) popupView
						.findViewById(R.id.addmember_popview_scanner);
				addmember_popview_scanner
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(getActivity(),
										CaptureActivity.class);
								startActivity(intent);
								if (mPopupWindow != null)
									mPopupWindow.dismiss();
							}
						});
				LinearLayout addmember_popview_code = (LinearLayout) popupView
						.findViewById(R.id.addmember_popview_code);
				addmember_popview_code
						.setOnClickListener(new View.OnClickListener() {

							// Builds one's own card: a QR image from CodeUtils, the avatar,
							// nickname and uid, shown in an AlertDialog kept in dialog so
							// onSelfPause can dismiss it.
							@Override
							public void onClick(View v) {
								View codeView = LayoutInflater
										.from(mActivity).inflate(
												R.layout.dlg_mycode, null);

								ImageView imageView = (ImageView) codeView
										.findViewById(R.id.iv_dl_qrcode);
								try {
									imageView.setImageBitmap(CodeUtils
											.getInstance(mActivity).qr_code(
													(BarcodeFormat.QR_CODE)));
								} catch (WriterException e) {
									e.printStackTrace();
								}
								ImageView iv_mycode_headericon = (ImageView) codeView
										.findViewById(R.id.iv_mycode_headericon);
								FS.getInstance().loadIcon(mActivity,
										iv_mycode_headericon,
										FS.getInstance().self().getUid(), 1);
								TextView tv_mycode_nickname = (TextView) codeView
										.findViewById(R.id.tv_mycode_nickname);
								tv_mycode_nickname.setText(FS.getInstance()
										.self().getNickname());
								TextView tv_mycode_uid = (TextView) codeView
										.findViewById(R.id.tv_mycode_uid);
								tv_mycode_uid.setText(FS.getInstance().self()
										.getUid());
								dialog = new AlertDialog.Builder(mActivity)
										.setView(codeView).show();

								if (mPopupWindow != null)
									mPopupWindow.dismiss();

							}
						});
				// Clearing the flag ends the polling thread, and stopLocTracing tells the server
				// to stop tracing the watched member.
				isLocTracing = false;
				stopLocTracing();
			} else {
				Toast.makeText(getActivity(), "请登录", Toast.LENGTH_SHORT).show();
				intent = new Intent(getActivity(), LoginActivity.class);
				startActivity(intent);
				// 停止定位追踪
				isLocTracing = false;
				stopLocTracing();
			}
			break;

		// Centers on oneself: isShowMe lets the next fix from LocationUtis through locListener,
		// which draws it and dismisses the progress dialog.
		case R.id.myIconBtn:

			clickTag = 130200;
			if (!ActivityUtils.isFastDoubleClick()) {
				if(NetUtils.getInstance().netstate() == 0){
					Toast.makeText(getActivity(), "当前没有网络连接,请检查后重试", Toast.LENGTH_SHORT).show();
					return;
				}else {
					if (pd != null) {
						pd.dismiss();
						pd = null;
					}
					pd = new ProgressDialog(getActivity());
					pd.setCanceledOnTouchOutside(false);
					pd.setMessage("正在获取位置");
					pd.show();
					isShowMe = true;
					// When logged in, the selection switches to oneself, again stopping the old
					// trace before updateUser.
					if (FS.getLoginState()) {
						if (eyeCallback != null) {
							eyeCallback.setEyeUser(myInfo);
							StopTrace(myInfo);
							updateUser(myInfo);
						}
					}
					LocationUtis.getInstance().requestLocation();
				}
			} else {
				return;
			}
			break;

		// Opens the track screen for oneself centered on currentLocation, which must already hold
		// a fix since its coordinates are read unguarded.
		case R.id.myTrackBtn:
			if (FS.getLoginState()) {
				intent = new Intent(getActivity(), LocationTrackActivityGaode.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid", myInfo.getUid());
				bundle.putString("nickname", myInfo.getNickname());
				bundle.putDouble("lat", currentLocation.getLatitude());
				bundle.putDouble("lng", currentLocation.getLongitude());
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(getActivity(), "您好，请先登录！", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		// Replaces this page with the eye fragment in the R.id.content container.
		case R.id.mapProtectEyeIBtn: {
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.content, new MainEyeFragment());
			transaction.commit();
			break;
		}
		// Switches the stored map SDK to "AMap" and replaces this page with a new map page
		// (MainMapFragment is also the AMap page).
		case 1: {
			SPUtils.setMAPSDK("AMap");
			FragmentTransaction transac = getFragmentManager()
					.beginTransaction();
			transac.replace(R.id.content, new MainMapFragment());
			transac.commit();
			break;
		}
		case R.id.eleBtn:

			// The reminders listed, added and drawn are those of the member on the map.
			MemberListUtils.getInstance().setCurrentUser(currentUser);
			intent = new Intent(getActivity(), EleListActivity.class);
			intent.putExtra("location", currentLocation);
			startActivity(intent);

			break;
		// Falls back to one's own uid and nickname when requestMemberLoction has never stored a
		// member.
		case R.id.trackBtn:

			SharedPreferences sharedPreferences = getActivity()
					.getSharedPreferences("data", Context.MODE_PRIVATE);
			String uID = sharedPreferences.getString("uid",
					myInfo.getUid());
			String nickName = sharedPreferences.getString("nickname",
					myInfo.getNickname());

			intent = new Intent(getActivity(),
					LocationTrackActivityGaode.class);
			Bundle bundle1 = new Bundle();

			bundle1.putString("uid", uID);
			bundle1.putString("nickname", nickName);
			bundle1.putDouble("lat", currentLocation.getLatitude());
			bundle1.putDouble("lng", currentLocation.getLongitude());
			intent.putExtras(bundle1);
			startActivity(intent);
			break;
		// Asks for confirmation, then texts "DW#" plus the uid of the shown location; sendSMS uses
		// that uid as the phone number.
		case R.id.smsBtn:

			DialogUtil.showDialog(getActivity(), "短信定位",
					"离线状态下定位，将会发送一条短信给成员手机，获取最新位置，是否继续？", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String ms = "DW#" + currentLocation.getUid();
							sendSMS(currentLocation.getUid(), ms,
									SMS_SEND_ACTIOIN_WEIZHI);
						}
					}, true);
			break;
		}
		super.onClick(v);
	}

	/**
	 * Sends a trace stop only when the watched user is someone other than oneself; no request goes
	 * out for one's own location.
	 */
	private void stopLocTracing() {
		if (currentUser != null && !currentUser.getUid().equals(myInfo.getUid())) {
			UDPSocket.getInstance(FS.getInstance()).sendGetUserTraceStopRequest(SPUtils.getUID(), currentUser.getUid());
		}
	}

	/**
	 * Hides zoom and scale controls, limits zoom to 3 through 19 and starts at 16; map clicks are
	 * ignored.
	 */
	private void initMapViewController() {
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);
		mMapController = mMapView.getMap();
		mMapController.setMaxAndMinZoomLevel(19.0f, 3.0f);
		BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
			}
		};
		mMapController.setOnMapClickListener(mapClickListener);

		mMapController.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The own marker toggles the popup using isShowPopView; any other marker just
				// toasts its title.
				if (marker == mLocMarker) {
					LatLng point = marker.getPosition();
					if (!isShowPopView) {
						showPopView(point);
					} else {
						hidePopView();
					}
				} else {
					Toast.makeText(FS.getInstance(), marker.getTitle(), Toast.LENGTH_LONG)
							.show();
				}
				// Returning true marks the click as handled by this listener.
				return true;
			}
		});

		mMapController.setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
		isPaused = false;

	}

	// 显示弹出层
	private LinearLayout popView = null;
	/**
	 * Tracks whether popView is attached to the map so a marker click can toggle it.
	 */
	private boolean isShowPopView = false;

	/**
	 * Replaces any open popup: logged out, or when the location is one's own, the personal popup
	 * is used, otherwise the member popup with guard 6.
	 */
	private void showPopView(LatLng point) {
		if (!isPaused) {
			hidePopView();
			isShowPopView = true;
			if (FS.getLoginState()) {
				if (currentLocation.getUid().equals(myInfo.getUid()))
					showMyPopView(point);
				else {
					showMemberPopView(point);
					if (getActivity() != null) {
						FS.getInstance().showGuard("6", R.drawable.guard6, getActivity());
					}
				}
			} else {
				showMyPopView(point);
			}
			// Attached in map mode at the point, so it moves with the map, shifted up 60 pixels
			// from the point.
			MapViewLayoutParams layoutParam = new MapViewLayoutParams.Builder()
					.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode)
					.position(point).yOffset(-60).build();
			mMapView.addView(popView, layoutParam);
		}
	}

	/**
	 * True means the next fix from locListener is drawn; it is cleared after one draw and whenever
	 * a member is being watched.
	 */
	private boolean isShowMe = true;

	/**
	 * Fills the personal popup from currentLocation first, then replaces the address once the
	 * reverse lookup replies.
	 */
	private void showMyPopView(LatLng point) {
		popView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.item_pop, null);
		addrTv = (TextView) popView.findViewById(R.id.addStrTv);
		timeTv = (TextView) popView.findViewById(R.id.timeTv);
		myTrackBtn = (Button) popView.findViewById(R.id.myTrackBtn);
		myTrackBtn.setOnClickListener(this);
		addrTv.setText(currentLocation.getAddrStr());
		timeTv.setText(currentLocation.getDatetime().trim());

		LocationUtis.getInstance().getAddrStr(currentLocation,
				new HttpUtils.HttpResultCallback() {

					@Override
					public void result(String url, boolean isResult,
							String jsonStr) {
						try {
							if (isResult) {
								// The address sits under a wrapper key and an inner key, both
								// supplied by LocationUtis; a null or empty address shows a
								// failure text and parse errors are swallowed, keeping the earlier
								// text.
								JSONObject jo = JSONParser
										.getJSONObject(jsonStr);
								JSONObject result = JSONParser.getJSONObject(
										jo,
										LocationUtis.getInstance()
												.getAddressTagWrapper());
								String addrStr = JSONParser.getString(result,
										LocationUtis.getInstance()
												.getAddressTag());

								addrTv.setText(addrStr == null
										|| addrStr.equals("") ? "获取位置失败"
										: addrStr);
							}
						} catch (Exception e) {
						}
					}
				});
	}

	private TextView addrTv;
	private TextView timeTv;
	private Button myTrackBtn;

	/**
	 * The member popup stores its address and time views in addressTv and curTimeTv, which
	 * myHandler updates later.
	 */
	private void showMemberPopView(LatLng point) {
		popView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.item_pop_member_view, null);
		addressTv = (TextView) popView.findViewById(R.id.addStrTv);
		curTimeTv = (TextView) popView.findViewById(R.id.timeTv);
		eleBtn = (Button) popView.findViewById(R.id.eleBtn);
		trackBtn = (Button) popView.findViewById(R.id.trackBtn);
		smsBtn = (Button) popView.findViewById(R.id.smsBtn);

		eleBtn.setOnClickListener(this);
		trackBtn.setOnClickListener(this);
		smsBtn.setOnClickListener(this);
		// The SMS button is bound but hidden, so the smsBtn branch of onClick is not reached from
		// this popup.
		smsBtn.setVisibility(View.GONE);
		// A placeholder shows until the reverse lookup below replies.
		addressTv.setText("获取中...");
		curTimeTv.setText(currentLocation.getDatetime());

		LocationUtis.getInstance().getAddrStr(currentLocation,
				new HttpUtils.HttpResultCallback() {

					@Override
					public void result(String url, boolean isResult,
							String jsonStr) {
						try {
							if (isResult) {
								JSONObject jo = JSONParser
										.getJSONObject(jsonStr);
								JSONObject result = JSONParser.getJSONObject(
										jo,
										LocationUtis.getInstance()
												.getAddressTagWrapper());
								String addrStr = JSONParser.getString(result,
										LocationUtis.getInstance()
												.getAddressTag());

								addressTv
										.setText(addrStr == null
												|| addrStr.equals("") ? "获取位置失败"
												: addrStr);
							}
						} catch (Exception e) {
						}
					}
				});
		

	}

	private TextView addressTv;
	private TextView curTimeTv;

	// 跟屁虫
	private Button trackBtn;

	// 电子围栏
	private Button eleBtn;

	// 短信定位
	private Button smsBtn;
	// 获取当前时间
	private String curTimeStr;

	/**
	 * Last member coordinates in degrees, written by mapHandler's 10323 branch and read by
	 * myHandler.
	 */
	private double latitude;
	private double longitude;

	/**
	 * Does nothing while paused or when no popup is attached; otherwise detaches it and resets the
	 * toggle state.
	 */
	private void hidePopView() {
		if (!isPaused) {
			if (popView != null) {
				isShowPopView = false;
				mMapView.removeView(popView);
				popView = null;
			}
		}
	}

	private Activity needActivity() {
		return getActivity();
	}

	// 刷新定位地图
	public void drawIcon(LocationEntity loc, Bitmap aIcon) {
		// A paused page draws nothing, and the progress dialog stays up in that case.
		if (!isPaused) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
			// Clearing first keeps at most one marker on the map.
			mMapController.clear();
			LatLng point = new LatLng(loc.getLatitude(), loc.getLongitude());
			OverlayOptions ooM = new MarkerOptions().position(point).icon(
					BitmapDescriptorFactory.fromBitmap(aIcon));
			mLocMarker = (Marker) (mMapController.addOverlay(ooM));
			// The bitmap is recycled as soon as the marker is created, so callers must pass a
			// fresh bitmap for each call, as getOverlayDrawable does.
			aIcon.recycle();
			// The popup reads currentLocation, so callers set it before calling drawIcon.
			showPopView(point);
			mMapController.setMapStatus(MapStatusUpdateFactory
					.newLatLng(point));
		}
	}

	// 发送定位短信
	public void sendSMS(String phonenumber, String msg, String action) {
		// 如果SIM卡状态可用
		if (NetUtils.getInstance().isCanUseSim()) {
			// Nothing is sent unless NetUtils reports a usable SIM; the fixed suffix is added to
			// every message body.
			SmsManager sms = SmsManager.getDefault();
			sms.sendTextMessage(phonenumber, null, msg + "#--[跟屁虫]",
					null, null);
			Toast.makeText(getActivity(), "定位短信已发出！\n请稍后，等待对方回复...",
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), "请检查您的手机卡是否可用",
					5000).show();
		}

	}

	/**
	 * Inflates the marker layout, loads the avatar as online or offline according to FS.isOnline,
	 * and renders the view to a bitmap; with a null uid the layout's default image stays.
	 */
	public Bitmap getOverlayDrawable(String uid) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_map_icon, null);
		ImageView iv = (ImageView) v.findViewById(R.id.iconIv);
		ImageView bgiv = (ImageView) v.findViewById(R.id.iconBgIv);

		if (uid != null) {
			if (FS.getInstance().isOnline(uid)) {
				FS.getInstance().loadIcon(getActivity(), iv, uid, 0);
			} else {
				FS.getInstance().loadOfflineIcon(getActivity(), iv, uid, 0);
			}
		}
		return BitmapUtils.getBitmapFromView(v);
	}

	// 应用是否暂停
	@Override
	public void onSelfPause() {
		// Set first so drawing and popup calls made later are ignored while the page is hidden.
		isPaused = true;
		mMapView.onPause();
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		hidePopView();
		mMapController.clear();
		MobclickAgent.onPageEnd("MainScreen");
		// Closes the QR card dialog if one was opened.
		if(dialog!=null){
			dialog.dismiss();
		}
	}

	@Override
	public void onSelfResume() {
		// Reset so MsgReceiver may open each invitation or application dialog once more after this
		// resume.
		invitetimes = 0;
		reviewinvite = 0;
		applytimes = 0;
		reviewapply = 0;
		mMapView.onResume();

		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
		hidePopView();
		mMapController.clear();
		isPaused = false;
		// With no network only a toast appears; currentUser and the selection keep their old
		// values.
		if (NetUtils.getInstance().netstate() == 0) {
			Toast.makeText(getActivity(), "当前没有网络连接,请检查后重试", Toast.LENGTH_SHORT).show();

		} else {
			// Always requests one's own fix; if a member is watched, isShowMe is cleared below
			// before any fix arrives, so the own fix is not drawn.
			isShowMe = true;
			LocationUtis.getInstance().requestLocation();

			if (currentUser == null) {
				currentUser = myInfo;
			}
			// Role 2 users can only watch themselves, whatever was selected before.
			if(FS.getInstance().self().getRole() == 2){
				currentUser = myInfo;
			}
			if (FS.getLoginState()) {
				if (eyeCallback != null) {
					eyeCallback.setEyeUser(currentUser);
				}

				// Watching someone else asks for their location unless they are in the
				// never-online list.
				if (!currentUser.getUid().equals(myInfo.getUid())) {
					isShowMe = false;
					if (FS.getInstance().checkNeverOnlineList(currentUser)) {
						Toast.makeText(getActivity(), "请给对方手机安装跟屁虫并登录", Toast.LENGTH_SHORT).show();
					} else {
						requestMemberLoction(currentUser);
					}

					MobclickAgent.onPageStart("MainScreen");
				}

			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Only stores the user; callers pair it with StopTrace, which must run first.
	 */
	public void updateUser(UserInfoEntity u) {
		currentUser = u;
	}

	/**
	 * Stops the server trace of the previous user when switching to a different one, unless that
	 * previous user was oneself.
	 */
	public void StopTrace(UserInfoEntity u) {

		if (currentUser != null && !currentUser.getUid().equals(u.getUid())) {
			if (!currentUser.getUid().equals(SPUtils.getUID())) {
				UDPSocket.getInstance(FS.getInstance()).sendGetUserTraceStopRequest(SPUtils.getUID(), currentUser.getUid());
			}
		}
	}

	private boolean isPaused;

	/**
	 * The location the marker and popups describe; locListener and mapHandler write it, and the
	 * popups, buttons and SMS read it.
	 */
	private LocationEntity currentLocation;
	private final MapTag.FSLocListener locListener = new MapTag.FSLocListener() {
		@Override
		public void onReceiveLocation(LocationEntity loc) {
			// Fixes arriving while isShowMe is false are dropped.
			if (isShowMe) {
				currentLocation = loc;

				// The fix is kept even when the activity is gone, but is drawn only while it is
				// alive.
				if (getActivity() != null && !getActivity().isFinishing()) {
					Bitmap marker = null;
					if (FS.getLoginState()) {
						marker = getOverlayDrawable(myInfo.getUid());
					} else {
						marker = getOverlayDrawable(null);
					}
					MainMapFragment.this.drawIcon(currentLocation, marker);
				}
				// One-shot: after a draw, later fixes wait for the next request.
				isShowMe = false;
				return;
			}
		}
	};
	private AlertDialog dialog;

	@Override
	public void reset() {

	}

	private String uID;

	private String nickName;

	/**
	 * Teardown runs in order: stop polling and the server trace, drop the location listener, free
	 * the map, detach mapHandler from UDPSocket and flush its queue, then unregister both
	 * receivers.
	 */
	@Override
	public void onSelfDetach() {
		isLocTracing = false;
		stopLocTracing();
		LocationUtis.getInstance().setLocationListener(null);
		mMapController.clear();
		mMapView.onDestroy();
		UDPSocket.getInstance(FS.getInstance()).unregisterCallBackHandler(mapHandler);
		// Removing pending messages stops queued replies from drawing on a destroyed map.
		mapHandler.removeCallbacksAndMessages(null);
		getActivity().unregisterReceiver(receiver);
		getActivity().unregisterReceiver(serviceReceiver);
	}

	/**
	 * On screen off, stops the polling thread and the server trace; nothing here restarts the
	 * thread.
	 */
	public class ServiceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				isLocTracing = false;
				stopLocTracing();
			}
		}
	}

	/**
	 * Per-resume counters, so each dialog type opens at most once between resumes, only when its
	 * MainService flag is set and its list is non-empty.
	 */
	private int invitetimes;
	private int reviewinvite;
	private int applytimes;
	private int reviewapply;

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.calbelia.MsgBroadcast")) {
				boolean isNewMsg = intent.getExtras().getBoolean(
						"HasNewChatMessage");

				// The broadcast's HasNewChatMessage extra alone decides whether the unread dot is
				// visible.
				if (isNewMsg) {
					imChatNew.setVisibility(View.VISIBLE);
				} else {
					imChatNew.setVisibility(View.INVISIBLE);
				}
				if (MainService.reviewInviteFlag && reviewinvite == 0) {
					if (!FS.getInstance().getInvitationList().isEmpty()) {
						Intent itt = new Intent(mActivity,
								ReviewInvitationDialogActivity.class);
						startActivity(itt);
						reviewinvite++;
					}
				}

				if (MainService.inviteFlag && invitetimes == 0) {
					if (!FS.getInstance().getBeInvitationList().isEmpty()) {
						Intent it = new Intent(mActivity,
								InvitationDialogActivity.class);
						startActivity(it);
						invitetimes++;
					}
				}

				if (MainService.applyFlag && applytimes == 0) {
					if (!FS.getInstance().getBeApplyforList().isEmpty()) {
						Intent it = new Intent(mActivity,
								ApplyForActivity.class);
						startActivity(it);
						applytimes++;
					}
				}

				if (MainService.reviewApplyFlag && reviewapply == 0) {
					if (!FS.getInstance().getApplyforList().isEmpty()) {
						Intent it = new Intent(mActivity,
								ReviewApplyActivity.class);
						startActivity(it);
						reviewapply++;
					}
				}
			}

		}
	}

	/**
	 * Runs UDPSocket replies on the main thread; each branch that draws sets currentLocation first
	 * because drawIcon's popup reads it.
	 */
	private Handler mapHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 30087:
				String lasttime = TimeUtils.getCurrentTimeString();

				// Coordinates come as integers scaled by one million, for example arg1 39908000
				// gives latitude 39.908; obj carries the uid and the address starts as a
				// placeholder.
				double lng = (double) msg.arg2 / 1000000;
				double lat = (double) msg.arg1 / 1000000;

				LocationEntity locc = new LocationEntity((String) msg.obj,
						SPUtils.getFID(), lng, lat, lasttime, "未知位置");
				currentLocation = locc;

				Bitmap markerr = getOverlayDrawable(currentLocation.getUid());
				drawIcon(locc, markerr);
				break;
			case 10323:

				Map<String, String> mInfoMap = (Map<String, String>) msg.obj;
				String strLocInfo = mInfoMap.get("theXY");
				// theXY is "longitude#latitude" in millionths, for example "116397000#39908000"
				// gives 116.397 and 39.908; the value "gpc2.0" skips the update entirely.
				if (!strLocInfo.equals("gpc2.0")) {
					curTimeStr = mInfoMap.get("theXYtime");
					String lon = strLocInfo.substring(0,
							strLocInfo.indexOf("#"));
					String lati = strLocInfo.substring(
							strLocInfo.indexOf("#") + 1, strLocInfo.length());

					longitude = Double.parseDouble(lon) / 1000000;
					latitude = Double.parseDouble(lati) / 1000000;

					String strPoint = mInfoMap.get("Point");
					// When Point is "iOS", a fixed offset of 0.00677 is added to the longitude
					// before the address lookup.
					if (strPoint.equals("iOS")) {

						longitude += 0.00677;

					}
					// The lookup answers off this handler, so its result is passed to myHandler as
					// message 101 to reach the views and draw the marker.
					LocationUtis.getInstance().getAddrStr(latitude, longitude,
							new HttpUtils.HttpResultCallback() {

								@Override
								public void result(String url,
										boolean isResult, String jsonStr) {
									if (isResult) {
										try {
											JSONObject jo = JSONParser
													.getJSONObject(jsonStr);
											JSONObject result = JSONParser
													.getJSONObject(
															jo,
															LocationUtis
																	.getInstance()
																	.getAddressTagWrapper());
											String address = JSONParser
													.getString(
															result,
															LocationUtis
																	.getInstance()
																	.getAddressTag());
											addStr = address;
											if (myHandler != null) {
												Message message = myHandler
														.obtainMessage();
												message.what = 101;
												message.obj = address;
												message.sendToTarget();
											}
										} catch (Exception e) {
										}
									}
								}
							});

				}
				break;
			case 50023: // 开启定位

				LocationEntity loc = (LocationEntity) msg.obj;
				// The reply is drawn even for an offline member, with a toast saying the position
				// is historical.
				if (isOffLine(currentUser)) {
					Toast.makeText(getActivity(), "对方不在线,已显示历史记录",
							Toast.LENGTH_SHORT).show();
				}

				currentLocation = loc;
				Bitmap marker = getOverlayDrawable(loc.getUid());
				drawIcon(loc, marker);
				break;
			case 50024: // 开启失败
				if (pd != null) {
					pd.dismiss();
					pd = null;
				}
				// The progress dialog is always dismissed, but the map is cleared and a reason
				// shown only when the watched member is not online; the toast text is chosen by
				// the ending of the failure string, with a network error as fallback.
				if (!FS.getInstance().isOnline(currentUser.getUid())) {

					hidePopView();
					mMapController.clear();
					String FailStr = (String) msg.obj;
					String tips;
					if (FailStr.endsWith("系统中不存在此用户")) {
						tips = "请给对方手机安装跟屁虫并登录";
					} else if (FailStr.endsWith("没找到相应记录数据")) {
						tips = "对方不在线,未查到历史记录";
					} else {
						tips = "网络错误！";
					}

					Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}
		}
	};

}
