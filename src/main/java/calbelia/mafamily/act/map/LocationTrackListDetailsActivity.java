package calbelia.mafamily.act.map;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.calbelia.mafamily.R;
import com.melvador.android.net.HttpUtils;
import com.melvador.android.net.JSONParser;
import com.melvador.android.utils.BitmapUtils;
import com.melvador.java.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import calbelia.mafamily.utils.LocationUtis;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * One point of a day's track, opened from LocationTrackListActivity: the point on the map numbered
 * as in the list, its time, how long the member stayed (until the next point; for the last point
 * until now today, or until 23:59:59 of an earlier day), its address and location type.
 */
public class LocationTrackListDetailsActivity extends BaseActivity {

	private MapView mMapView;
	private TextView detailStrTv;

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				detailStrTv.setText((String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_tracklist_details);
		Bundle bundle = getIntent().getExtras();
		String lastTime = bundle.getString("LastTime");
		// Coordinates come as integer micro-degrees, e.g. "39915000" is 39.915.
		LatLng point = new LatLng(Double.parseDouble(bundle.getString("Latitude")) / 1E6,
				Double.parseDouble(bundle.getString("Longitude")) / 1E6);

		TextView titleTv = (TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv);
		titleTv.setText("位置详情");
		((TextView) findViewById(R.id.curTimeTv)).setText(lastTime);
		((TextView) findViewById(R.id.timeTv)).setText(getStayText(lastTime,
				bundle.getBoolean("isLast") ? null : bundle.getString("NextTime")));
		((TextView) findViewById(R.id.locTypeTv)).setText("定位类型：" + bundle.getString("LocType"));
		detailStrTv = (TextView) findViewById(R.id.detailStrTv);
		detailStrTv.setText("获取中...");

		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.showZoomControls(false);
		mMapView.showScaleControl(false);
		BaiduMap map = mMapView.getMap();
		View vTrack = LayoutInflater.from(this).inflate(R.layout.item_trackmap, null);
		((TextView) vTrack.findViewById(R.id.numberTv)).setText(bundle.getInt("position") + 1 + "");
		Bitmap marker = BitmapUtils.getBitmapFromView(vTrack);
		map.addOverlay(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromBitmap(marker)));
		marker.recycle();
		map.setMapStatus(MapStatusUpdateFactory.zoomTo(16));
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(point));

		LocationUtis.getInstance().getAddrStr(point.latitude, point.longitude,
				new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult, String jsonStr) {
						if (isResult) {
							JSONObject result = JSONParser.getJSONObject(JSONParser.getJSONObject(jsonStr),
									LocationUtis.getInstance().getAddressTagWrapper());
							String addrStr = JSONParser.getString(result, LocationUtis.getInstance().getAddressTag());
							myHandler.obtainMessage(1, addrStr == null || addrStr.equals("") ? "获取位置失败" : addrStr)
									.sendToTarget();
						}
					}
				});
	}

	/**
	 * Times are "yyyy-MM-dd HH:mm:ss"; nextTime is null for the day's last point.
	 */
	private String getStayText(String lastTime, String nextTime) {
		long end;
		if (nextTime != null) {
			end = TimeUtils.getTimeMillis(nextTime);
		} else if (lastTime.startsWith(TimeUtils.getToDayDate())) {
			end = System.currentTimeMillis();
		} else {
			end = TimeUtils.getTimeMillis(lastTime.substring(0, 10) + " 23:59:59");
		}
		int seconds = (int) ((end - TimeUtils.getTimeMillis(lastTime)) / 1000);
		return "停留" + seconds / 3600 + "小时" + seconds % 3600 / 60 + "分钟" + seconds % 60 + "秒";
	}

	public void backOnClick(View v) {
		finish();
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
		myHandler.removeCallbacksAndMessages(null);
		mMapView.onDestroy();
		super.onDestroy();
	}
}
