/*
 * A screen that adds or edits a circular location reminder on an AMap view. With no "ele" extra it
 * adds one; otherwise it edits that one. A map tap sets the centre and the seek bar sets the
 * radius to 200 plus its progress in metres; each change removes the old circle and redraws the
 * marker and circle. Save sends an add or change request over UDPSocket, with coordinates as
 * integer microdegree strings. eleHandler shows errors, or a dialog that opens EleListActivity.
 * onCreate must run initData before initMapViewController, which reads currentLocation, and
 * setData last, which needs the map and seek bar.
 */
package calbelia.mafamily.act.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.baidu.mapapi.map.MapView;
import com.calbelia.mafamily.R;
import com.melvador.android.utils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.EleEntity;
import calbelia.mafamily.entity.LocationEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.widgets.BaseActivity;

public class AddEleActivityGaode extends BaseActivity {

	private TextView miTv;
	private SeekBar mSeekBar;
	private EditText eleNameEt;
	private TextView titleTv;
	private View title;
	/**
	 * Null until the map is tapped or an existing reminder is loaded; drawRange and validate
	 * refuse to go on while it is null.
	 */
	private LatLng touchPoint;
	private LocationEntity currentLocation;
	private EleEntity currentEle;
	private FrameLayout mapLayout;
	
	/**
	 * The Baidu view is only hidden; all map work goes through aMapView.
	 */
	private MapView mMapView = null;
	private com.amap.api.maps.MapView aMapView = null;
	private AMap mAMap;
	private Marker aMapMark;
	private UiSettings aSetting;
	/**
	 * Callers remove the old circle before drawRange adds a new one, so that only one circle is
	 * shown.
	 */
	private Circle aCircle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_add_ele);
		initData();
		initView();
		initMapViewController(savedInstanceState);
		setData();
	}

	private void setData() {
		if (currentEle == null) {
			setEle("添加位置提醒", getProgress(), "");
		} else {
			setEle("修改位置提醒", Integer.valueOf(currentEle.getRadius()),
					currentEle.getDesc());
			// Stored coordinates are microdegrees; for example "39908823" / 1000000 gives
			// 39.908823.
			touchPoint = new LatLng(Double.valueOf(currentEle.getLatitude()) / 1000000,
					Double.valueOf(currentEle.getLongitude()) / 1000000);
			// A radius of 350 sets progress 150, and getProgress adds the 200 back.
			mSeekBar.setProgress(Integer.valueOf(currentEle.getRadius()) - 200);
			// A radius of 200 leaves progress at 0, so the listener does not fire and draw it.
			if (aCircle == null) {
				drawRange(touchPoint, getProgress());
			}
			mAMap.moveCamera(CameraUpdateFactory.changeLatLng(touchPoint));
		}
	}

	/**
	 * The progress argument is already in metres. This method moves the marker and adds a circle
	 * but does not remove the previous one.
	 */
	private void drawRange(LatLng pt, int progress) {
		if (touchPoint == null) {
			Toast.makeText(mActivity, "请选择位置提醒中心点", Toast.LENGTH_SHORT).show();
			return;
		}
		aMapMark.setPosition(pt);
        CircleOptions circleOptions=new CircleOptions();
         circleOptions.center(pt).radius(progress)
                .fillColor(0x800080ff).strokeColor(0x800080ff);
		aCircle = mAMap.addCircle(circleOptions);
	}

	private void initMapViewController(Bundle savedInstanceState) {
		aMapView.onCreate(savedInstanceState);
		mAMap=aMapView.getMap();
		mAMap.moveCamera(CameraUpdateFactory.zoomTo(15.0F));  
		aSetting=mAMap.getUiSettings();
		aSetting.setScaleControlsEnabled(false);
		aSetting.setZoomControlsEnabled(false);
		MarkerOptions markOptions=new MarkerOptions();
		// Needs the "location" extra: currentLocation is dereferenced here.
		Bitmap marker = getOverlayDrawable(currentLocation.getUid());
		markOptions.icon(BitmapDescriptorFactory.fromBitmap(marker)).anchor(.5f, .5f);
		marker.recycle();
		aMapMark=mAMap.addMarker(markOptions);
	    // A tap moves the centre and redraws the circle at the current radius.
	    mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {
			@Override
			public void onMapClick(LatLng point) {
				touchPoint = point;
				if (aCircle != null) {
					aCircle.remove();
				}
				drawRange(touchPoint, getProgress());
			}
		});
	}

	private void initData() {
		UDPSocket.getInstance(mActivity).registerCallBackHandler(eleHandler);
		currentLocation = (LocationEntity) getIntent().getSerializableExtra("location");
		currentEle = (EleEntity) getIntent().getSerializableExtra("ele");

	}

	public int getProgress() {
		// Maps seek-bar progress 0..max to a radius of 200..max+200 metres; progress 0 gives 200.
		return mSeekBar.getProgress() + 200;
	}

	private void initView() {
		title = findViewById(R.id.title);
		titleTv = (TextView) title.findViewById(R.id.newTitleTv);

		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.setVisibility(View.GONE);
		
		aMapView = (com.amap.api.maps.MapView) findViewById(R.id.aMapView);
		aMapView.setVisibility(View.VISIBLE);
		
		miTv = (TextView) findViewById(R.id.miTv);
		mSeekBar = (SeekBar) findViewById(R.id.seekBar);
		eleNameEt = (EditText) findViewById(R.id.eleNameEt);

		mapLayout = (FrameLayout) findViewById(R.id.mapLayout);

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
				if (aCircle != null) {
					aCircle.remove();
				}
				// Uses the same +200 offset as getProgress so the label matches the drawn radius.
				miTv.setText((progress + 200) + "米");
				drawRange(touchPoint, getProgress());
			}
		});
	}

	private void setEle(String title, int r, String eleName) {
		miTv.setText(r + "米");
		titleTv.setText(title);
		eleNameEt.setText(eleName);
	}

	public void saveOnClick(View v) {
		String eleName = eleNameEt.getText().toString().trim(); 
		if (validate(eleName)) {
			if (currentEle == null) {// 添加地址
				// The coordinate times 1e6 is cast to int, which truncates; for example 39.9088235
				// becomes 39908823.
				UDPSocket.getInstance(mActivity).sendAddElectronic(currentLocation.getUid(),
						(int)(touchPoint.latitude * 1000000) + "", (int)(touchPoint.longitude * 1000000) + "",
						getProgress() + "", eleName);
			} else {// 更改地址
				UDPSocket.getInstance(mActivity).sendChangeElectronic(currentLocation.getUid(),
						currentEle.getCid(), (int)(touchPoint.latitude * 1000000) + "", (int)(touchPoint.longitude * 1000000) + "",
						getProgress() + "", "1", eleName);
			}
		}
	}
	/**
	 * Requires both a chosen centre and a non-empty trimmed name, and shows a toast for whichever
	 * is missing.
	 */
	private boolean validate(String eleName){
		boolean result = false;
		if (touchPoint == null) {
			Toast.makeText(mActivity, "请选择位置提醒中心点", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (eleName.equals("")) {
			Toast.makeText(mActivity, "请输入位置提醒的名称", Toast.LENGTH_SHORT).show();
			return false;
		}else {
			result = true;
		}
		return result;
	}
	public void backOnClick(View v) {
		mActivity.finish();
	}

	@Override
	protected void onResume() {
		aMapView.onResume();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		aMapView.onPause();
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters from UDPSocket and clears queued messages so that no reply reaches a
		// destroyed screen.
		UDPSocket.getInstance(mActivity).unregisterCallBackHandler(eleHandler);
		eleHandler.removeCallbacksAndMessages(null);
		aMapView.onDestroy();
		super.onDestroy();
	}

	private final Handler eleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 50010:
				// Shows the server's error text as it is; the screen stays open so the user can
				// retry.
				String errStr = (String) msg.obj;
				Toast.makeText(mActivity, errStr, Toast.LENGTH_SHORT).show();
				break;
			case 188035:
				// A dialog that cannot be cancelled, so the user can leave only through the
				// button, which opens the reminder list and finishes this screen.
				AlertDialog.Builder d = new AlertDialog.Builder(mActivity);
				d.setTitle("提示");
				d.setMessage("设置成功");
				d.setCancelable(false);
				d.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mActivity, EleListActivity.class);
						startActivity(intent);
						mActivity.finish();
					}
				});
				d.show();
				break;
			case 188038:
				// Same flow as the add reply, with the edit confirmation text.
				AlertDialog.Builder dMod = new AlertDialog.Builder(mActivity);
				dMod.setTitle("提示");
				dMod.setMessage("修改成功");
				dMod.setCancelable(false);
				dMod.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mActivity, EleListActivity.class);
						startActivity(intent);
						mActivity.finish();
					}
				});
				dMod.show();
				break;
			}

		}
	};
	
	/**
	 * Inflates the marker layout and renders it to a bitmap. A null uid uses the default header
	 * image; otherwise FS loads the icon for that uid.
	 */
	public Bitmap getOverlayDrawable(String uid) {
		View v= LayoutInflater.from(mActivity).inflate(R.layout.item_map_icon, null);
		ImageView iv = (ImageView) v.findViewById(R.id.iconIv);
		ImageView iconBgIv = (ImageView) v.findViewById(R.id.iconBgIv);
		if (uid != null) {
			FS.getInstance().loadIcon(mActivity, iv,
					uid, 0);
		}else {
			iv.setImageResource(R.drawable.ic_defheader);
		}
		return BitmapUtils.getBitmapFromView(v);
	}
}
