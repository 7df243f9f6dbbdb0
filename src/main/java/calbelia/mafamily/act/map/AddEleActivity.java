/*
 * Lets the user add or edit a location reminder, which is a circular area on a Baidu map. onCreate
 * reads the intent extras, binds the views, sets up the map and then fills the form, and each step
 * relies on what the one before it set. A map tap sets touchPoint and the seek bar sets the
 * radius; both redraw through drawRange. saveOnClick sends the center and radius through
 * EleListUtils. EleHandler stays registered with UDPSocket until onDestroy and handles the reply
 * by showing a confirmation dialog or a toast.
 */
package calbelia.mafamily.act.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.calbelia.mafamily.R;
import com.melvador.android.utils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.db.model.ClickModuleModel;
import calbelia.mafamily.entity.EleEntity;
import calbelia.mafamily.entity.LocationEntity;
import calbelia.mafamily.entity.MemberInfoEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.EleListUtils;
import calbelia.mafamily.utils.LevelEntityUtils;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

public class AddEleActivity extends BaseActivity {

	private MapView mMapView = null;
	private BaiduMap mMapController = null;
	protected Circle mCircleEle = null;

	private TextView miTv;
	private LatLng touchPoint;
	private LocationEntity currentLocation;
	/**
	 * Reminder being edited, taken from the "ele" extra. When it is null a new reminder is being
	 * added, and that choice picks the title, the save call and the name-field rules.
	 */
	private EleEntity currentEle;
	private SeekBar mSeekBar;
	private EleHandler eleHandler;
	private FrameLayout mapLayout;
	private MemberInfoEntity memberInfo;
	private TextView titleTv = null;
	private View title;
	private EditText eleNameEt;

	private String eleName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_add_ele);

		// initData must come first because initView reads eleName and currentEle. setData must
		// come last because it uses the seek bar and the map controller.
		initData();
		initView();
		initMapViewController();
		setData();
	}

	private void setData() {
		if (currentEle == null) {
			setEle("添加位置提醒", getProgress(), "");
		} else {
			setEle("修改位置提醒", Integer.valueOf(currentEle.getRadius()), currentEle.getDesc());
			// Stored coordinates are integer microdegrees, so 39915000 becomes 39.915. touchPoint
			// is set before setProgress because a progress change fires onProgressChanged, which
			// draws around touchPoint.
			touchPoint = new LatLng(Double.valueOf(currentEle.getLatitude())
					/ 1E6, Double.valueOf(currentEle.getLongitude())
					/ 1E6);
			// The seek bar holds the radius minus 200, so a stored radius of 500 gives progress
			// 300. For a radius of 200 the progress does not change and no listener fires, so the
			// explicit drawRange below is still needed.
			mSeekBar.setProgress(Integer.valueOf(currentEle.getRadius()) - 200);
			this.drawRange(touchPoint, getProgress());
		}

	}

	/**
	 * Clears every overlay, then adds one translucent circle of the given radius in metres and the
	 * current user's avatar marker. The guard checks the field touchPoint, not pt, so moving the
	 * slider before any tap only shows the prompt.
	 */
	private void drawRange(LatLng pt, int progress) {
		if (this.touchPoint == null) {
			Toast.makeText(mActivity, "请选择位置提醒中心点", Toast.LENGTH_SHORT).show();
			return;
		}
		this.mMapController.clear();

		OverlayOptions ooC = new CircleOptions().center(pt).radius(progress)
				.fillColor(0x800080ff).stroke(new Stroke(3, 0xff0080ff));
		mCircleEle = (Circle) this.mMapController.addOverlay(ooC);
		Bitmap marker = this.getOverlayDrawable(MemberListUtils.getInstance()
				.getCurrentUser().getUid());

		drawIcon(marker);
	}

	/**
	 * 初始化地图控制器
	 */
	private void initMapViewController() {
		// 隐藏地图上的缩放控件
		this.mMapView.showZoomControls(false);
		// 隐藏比例尺
		this.mMapView.showScaleControl(false);

		mMapController = mMapView.getMap();
		// Zoom is limited to levels 3 through 19 and starts at 16. A passed currentLocation only
		// moves the view; it does not set a center.
		mMapController.setMaxAndMinZoomLevel(19f, 3f);
		mMapController.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				// A tap replaces the center and redraws it with the current radius.
				touchPoint = point;
				drawRange(touchPoint, getProgress());
			}
		});
		mMapController.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
		if (currentLocation != null) {
			LatLng point = new LatLng(currentLocation.getLatitude(),
					currentLocation.getLongitude());
			MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
			mMapController.animateMapStatus(u);
		}
	}

	private void initData() {
		eleHandler = new EleHandler(this);
		UDPSocket.getInstance(mActivity).registerCallBackHandler(eleHandler);
		Intent intent = this.getIntent();
		currentLocation = (LocationEntity) intent.getExtras().getSerializable(
				"location");
		eleName = intent.getStringExtra("eleName");
		currentEle = (EleEntity) intent.getSerializableExtra("ele");
		// If no current member record is found, a fallback is built from the stored uid and urad
		// and from FS's own role. Saving uses only its uid.
		this.memberInfo = MemberListUtils.getInstance().getCurMemberURAD(
				mActivity);
		if (this.memberInfo == null) {
			memberInfo = new MemberInfoEntity(SPUtils.getMySelf("myuid"),
					SPUtils.getMySelf("myurad"), null, FS
							.getInstance().self().getRole(), null, null);
		}

	}

	/**
	 * Radius in metres: progress 0 maps to 200, which is the smallest radius.
	 */
	public int getProgress() {
		return this.mSeekBar.getProgress() + 200;
	}

	private void initView() {
		this.title = findViewById(R.id.title);
		this.titleTv = (TextView) this.title.findViewById(R.id.newTitleTv);
		this.mMapView = (MapView) this.findViewById(R.id.mapView);
		this.miTv = (TextView) this.findViewById(R.id.miTv);
		this.mSeekBar = (SeekBar) this.findViewById(R.id.seekBar);
		this.eleNameEt = (EditText) this.findViewById(R.id.eleNameEt);
		this.mapLayout = (FrameLayout) this.findViewById(R.id.mapLayout);

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				miTv.setText(progress + 200 + "米");
				drawRange(AddEleActivity.this.touchPoint,
						AddEleActivity.this.getProgress());
			}
		});

		// The two fixed reminder names, whether given by the caller or taken from the reminder
		// being edited, are shown but made unfocusable so they cannot be changed. Any other preset
		// name from the caller clears the field so the user can type freely.
		if (!TextUtils.isEmpty(eleName)) {
			if ("到家提醒".equals(eleName) || "到校提醒".equals(eleName)) {
				eleNameEt.setText(eleName);
				eleNameEt.setFocusable(false);
			} else {
				eleNameEt.setText("");
				eleNameEt.setFocusable(true);
			}
		} else {
			if (currentEle != null) {
				eleNameEt.setText(currentEle.getDesc());
				if (currentEle.getDesc().equals("到家提醒")
						|| currentEle.getDesc().equals("到校提醒")) {
					eleNameEt.setFocusable(false);
				} else {
					eleNameEt.setFocusable(true);
				}

			} else {
				eleNameEt.setFocusable(true);
			}
		}
	}

	private void setEle(String title, int r, String eleName) {
		this.miTv.setText(r + "米");
		this.titleTv.setText(title);
	}

	/**
	 * Save button handler. Coordinates are scaled to integer microdegrees (116.404 becomes
	 * 116404000) and passed longitude first, then the radius and the name. A new reminder goes
	 * through doAddEle; an existing one goes through doUpdateEle with its cid. The reply arrives
	 * at eleHandler.
	 */
	public void saveOnClick(View v) {
		String eleName = eleNameEt.getText().toString().trim();
		if (validate(eleName)) {
			if (currentEle == null) {
				if (TextUtils.isEmpty(eleName) && !TextUtils.isEmpty(this.eleName)) {
					EleListUtils.getInstance().doAddEle(memberInfo.getUid(),
							"" + (int) (touchPoint.longitude * 1E6),
							"" + (int) (touchPoint.latitude * 1E6),
							"" + getProgress(),
							this.eleName,
							"1", eleHandler);
				} else {
					EleListUtils.getInstance().doAddEle(memberInfo.getUid(),
							"" + (int) (touchPoint.longitude * 1E6),
							"" + (int) (touchPoint.latitude * 1E6),
							"" + getProgress(), eleName,
							"1", eleHandler);
				}

			} else {
				if (TextUtils.isEmpty(eleName)) {
					EleListUtils.getInstance().doUpdateEle(memberInfo.getUid(),
							currentEle.getCid(),
							"" + (int) (touchPoint.longitude * 1E6),
							"" + (int) (touchPoint.latitude * 1E6),
							"" + getProgress(), currentEle.getDesc(),
							"1", eleHandler);
				} else {
					EleListUtils.getInstance().doUpdateEle(memberInfo.getUid(),
							currentEle.getCid(),
							"" + (int) (touchPoint.longitude * 1E6),
							"" + (int) (touchPoint.latitude * 1E6),
							"" + getProgress(), eleName, "1",
							eleHandler);
				}

			}
		}
	}

	/**
	 * Returns true only when a center exists and the trimmed name is non-empty. A missing center
	 * is reported before the name is checked.
	 */
	private boolean validate(String eleName) {
		boolean b = false;
		if (touchPoint != null) {
			b = true;
			if (eleName.equals("")) {
				b = false;
				Toast.makeText(mActivity, "请输入位置提醒的名称", Toast.LENGTH_SHORT)
						.show();
			}
		} else {

			Toast.makeText(mActivity, "请选择位置提醒中心点", Toast.LENGTH_SHORT).show();
		}
		return b;
	}

	public void backOnClick(View v) {
		mActivity.finish();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops new replies from being posted. Queued messages are then
		// dropped so that no dialog is built for a closing activity.
		UDPSocket.getInstance(mActivity).unregisterCallBackHandler(eleHandler);
		eleHandler.removeCallbacksAndMessages(null);
		eleHandler = null;
		mMapController.clear();
		mMapView.onDestroy();
		super.onDestroy();
	}

	/**
	 * Places the marker at touchPoint rather than at a passed position, then recenters the map on
	 * it.
	 */
	public void drawIcon(Bitmap marker) {

		OverlayOptions ooM = new MarkerOptions().position(touchPoint).icon(
				BitmapDescriptorFactory.fromBitmap(marker));
		Marker mMarker = (Marker) mMapController.addOverlay(ooM);
		marker.recycle();
		mMapController.setMapStatus(MapStatusUpdateFactory
				.newLatLng(touchPoint));
	}

	/**
	 * Inflates the icon layout, loads the avatar for uid into it (or the default header when uid
	 * is null) and renders the view into a bitmap.
	 */
	public Bitmap getOverlayDrawable(final String uid) {
		View v = LayoutInflater.from(mActivity).inflate(
				R.layout.item_map_icon, null);
		ImageView iv = (ImageView) v.findViewById(R.id.iconIv);
		ImageView view = (ImageView) v.findViewById(R.id.iconBgIv);

		if (null != uid) {
			FS.getInstance().loadIcon(mActivity, iv, uid, 0);
		} else {
			iv.setImageResource(R.drawable.ic_defheader);
		}
		return BitmapUtils.getBitmapFromView(v);
	}

	/**
	 * Holds the activity only through a WeakReference so that queued messages do not keep it
	 * alive. Messages that arrive after it has been collected are ignored.
	 */
	static class EleHandler extends Handler {

		private WeakReference<AddEleActivity> eleActivity;

		public EleHandler(AddEleActivity activity) {
			eleActivity = new WeakReference<AddEleActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final AddEleActivity activity = eleActivity.get();
			if (activity != null) {
				AlertDialog.Builder d;
				switch (msg.what) {
				// Shows a dialog that cannot be cancelled and closes the activity when confirmed.
				// Unless code 7 is disposable, the click count is also raised and sent to the
				// server.
				case 751://添加
					d = new AlertDialog.Builder(activity);
					d.setTitle("提示");
					d.setMessage("设置成功");
					d.setCancelable(false);
					d.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								activity.finish();
							}
						});
					d.show();
					//统计任务
					if(!LevelEntityUtils.getInstance().isDisposableCode(7))
					{
						ClickModuleModel cmodel = new ClickModuleModel(activity);
						cmodel.updateClickTimes("_ele_times",SPUtils.getMySelf("myuid"),1);
						MyTaskUtils.getInstance().doClickMedule2Server(activity);
					}
					break;
				case 752:
					Toast.makeText(activity, "添加失败", Toast.LENGTH_SHORT).show();
					break;
				case 753: // 修改
					
					d = new AlertDialog.Builder(activity);
					d.setTitle("提示");
					d.setMessage("修改成功");
					d.setCancelable(false);
					d.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									activity.finish();
								}
							});
					d.show();
					break;
				case 754:
					Toast.makeText(activity, "修改失败", Toast.LENGTH_SHORT).show();
					break;
				
				// Handled exactly like 751, including the click-count update.
				case 188035:
					d = new AlertDialog.Builder(activity);
					d.setTitle("提示");
					d.setMessage("设置成功");
					d.setCancelable(false);
					d.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								activity.finish();
							}
						});
					d.show();
					//统计任务
					if(!LevelEntityUtils.getInstance().isDisposableCode(7))
					{
						ClickModuleModel cmodel = new ClickModuleModel(activity);
						cmodel.updateClickTimes("_ele_times",SPUtils.getMySelf("myuid"),1);
						MyTaskUtils.getInstance().doClickMedule2Server(activity);
					}
					break;
					case 188038:
						d = new AlertDialog.Builder(activity);
						d.setTitle("提示");
						d.setMessage("修改成功");
						d.setCancelable(false);
						d.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										activity.finish();
									}
								});
						d.show();
						break;

				case 50010:
					// The error text arrives as a String in msg.obj and is shown unchanged.
					String errStr = (String) msg.obj;
					Toast.makeText(activity, errStr, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}
}
