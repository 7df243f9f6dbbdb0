/*
 * Shows one user's location track for a chosen day on an AMap map, keeping the Baidu map view in
 * the layout hidden. onCreate reads the user id, nickname and a fallback own position from the
 * intent, sets up the views and map listeners, registers with the TCPSocket singleton and requests
 * the day's records. The answer arrives in handler, which clears the map and draws numbered
 * markers, or a single "me" marker when there are no records. Tapping a marker works out a stay
 * duration and starts a reverse address lookup whose result goes through myHandler, which opens
 * the info window. The info window adapter reads the shared fields aLastTime, text and addStr, so
 * they must be set before showInfoWindow is called.
 */
package calbelia.mafamily.act.map;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.calbelia.mafamily.R;
import com.melvador.android.net.HttpUtils;
import com.melvador.android.net.JSONParser;
import com.melvador.android.net.NetUtils;
import com.melvador.java.utils.TimeUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.model.TCPSocket;
import calbelia.mafamily.utils.LocationUtis;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

public class LocationTrackActivityGaode extends BaseActivity implements
		View.OnClickListener{

	private Button preDayBtn;

	private Button nextDayBtn;

	private TextView dateTv;

	private com.baidu.mapapi.map.MapView BMapView;
	private TextView nameTv;
	private ImageView iconIv;
	private MapView AMapView;

	/**
	 * Day sent with requests and passed to the list screen; getDate sets it in yyyy-MM-dd form,
	 * and it is compared with TimeUtils.getToDayDate() to tell whether the shown day is today.
	 */
	private String mDate = TimeUtils.getToDayDate();
	/**
	 * Track records as maps with "Latitude" and "Longitude" (integer microdegrees as strings) and
	 * "LastTime". Track marker titles are indexes into this list.
	 */
	private List<Map<String, String>> clist = null;

	private AMap mAMap;
	private UiSettings mSetting;
	private TextView curTimeTv;
	private Marker currentMarker;
	private TextView timeTv;
	private TextView detailStrTv;
	/**
	 * text, aLastTime and addStr hold what the info window shows for the tapped marker; the marker
	 * click listener and myHandler fill them before the window opens.
	 */
	private String text;
	private String date;
	private String aLastTime;
	private String addStr;
	private Marker mSelfMarker;
	/**
	 * Position of the last tapped marker in degrees; the address callbacks read it after
	 * onMarkerClick has returned.
	 */
	private double latitude;
	private double longitude;
	private double distance;

	/**
	 * 上一页面传递过来的用户id（本地id）
	 */
	private String uid = null;

	private String nickname = null;

	/**
	 * 自己的定位信息
	 */
	private double latByBundle;
	private double lngByBundle;

	/**
	 * Set between onPause and onResume. While it is set, track results and address results are
	 * dropped, not queued.
	 */
	private boolean isPaused;

	/**
	 * Runs address results on the main thread. Message 1 carries the address string for the marker
	 * stored in currentMarker.
	 */
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(!isPaused){
					// addStr must be set before showInfoWindow, because the adapter reads it while
					// building the window.
					addStr = (String) msg.obj;
					currentMarker.showInfoWindow();
					Log.i("SDK",SPUtils.getMAPSDK());
					mAMap.moveCamera(CameraUpdateFactory.changeLatLng(currentMarker.getPosition()));
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_locationtrack);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		uid = bundle.getString("uid");
		nickname = bundle.getString("nickname");
		// getDouble yields 0.0 when a key is absent, so a missing position places the fallback
		// marker at 0,0.
		latByBundle = bundle.getDouble("lat");
		lngByBundle = bundle.getDouble("lng");

		initView();
		// mAMap must exist before loadData, because showLocationDetails draws on it when the
		// answer arrives.
		initMapViewController(savedInstanceState);
		// Track results come back through this handler as message 30216, or 30217 on error. It is
		// registered before the request so that no answer comes before it, and unregistered in
		// onDestroy.
		TCPSocket.getInstance().registerCallBackHandler(handler); //初始化回调函数
		loadData(uid, mDate);
	}

	private void initView() {
		BMapView = (com.baidu.mapapi.map.MapView) findViewById(R.id.localtrack_mapView);
		BMapView.setVisibility(View.GONE);
		AMapView = (MapView) findViewById(R.id.localtrack_AMapView);
		AMapView.setVisibility(View.VISIBLE);
		preDayBtn = (Button) findViewById(R.id.preDayBtn);
		nextDayBtn = (Button) findViewById(R.id.nextDayBtn);
		dateTv = (TextView) findViewById(R.id.dateTv);
		nameTv = (TextView) findViewById(R.id.nameTv);
		iconIv = (ImageView) findViewById(R.id.iconIv);
		nameTv.setText(nickname);
		FS.getInstance().loadIcon(mActivity, iconIv, uid, 1);

		// date is the MM-dd text shown on screen, while mDate is the request form of the same day.
		date = getTodayDate(System.currentTimeMillis());
		dateTv.setText(date);

	}

	public void backOnClick(View v) {
		finish();
	}

	/**
	 * Days back from today, kept in 0..7. With that range, getDate's millisecond product stays
	 * within int.
	 */
	private int index = 0;
	public void clickButton(View v) {
		switch (v.getId()) {
		case R.id.preDayBtn:
			// The previous-day button stops at 7. Reaching 7 greys it out and returns early,
			// leaving the next-day button's colour as set on earlier steps.
			if (index < 7) {
				index++;
				mDate = getDate(index);
				date = getTime(index);
				dateTv.setText(date);
				loadData(uid, mDate);
				if(index == 7){
					preDayBtn.setBackgroundColor(Color.parseColor("#d9d9d9"));
					return;
				}
				preDayBtn.setBackgroundColor(Color.parseColor("#ff0091ff"));
				nextDayBtn.setBackgroundColor(Color.parseColor("#ff0091ff"));
			} else {
				Toast.makeText(mActivity, "无记录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.nextDayBtn:
			// Mirrors the previous-day case; index 0 is today and greys out the next-day button.
			if (index > 0) {
				index--;
				mDate = getDate(index);
				date = getTime(index);
				dateTv.setText(date);
				loadData(uid, mDate);
				if(index == 0){
					nextDayBtn.setBackgroundColor(Color.parseColor("#d9d9d9"));
					return;
				}
				nextDayBtn.setBackgroundColor(Color.parseColor("#ff0091ff"));
				preDayBtn.setBackgroundColor(Color.parseColor("#ff0091ff"));
			} else {
				Toast.makeText(mActivity, "无记录", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.trackListBtn:
			// The same day as a list (位置统计).
			Intent intent = new Intent(mActivity, LocationTrackListActivity.class);
			intent.putExtra("userid", uid);
			intent.putExtra("mDate", mDate);
			intent.putExtra("date", date);
			intent.putExtra("index", index);
			startActivity(intent);
			break;
		default:
			break;
		}
	}


	private void initMapViewController(Bundle savedInstanceState) {
		// The AMap view needs onCreate with the saved state before getMap is called.
		AMapView.onCreate(savedInstanceState);
		mAMap = AMapView.getMap();
		mSetting = mAMap.getUiSettings();
		mSetting.setZoomControlsEnabled(false);
		mSetting.setScaleControlsEnabled(false);
		mAMap.moveCamera(CameraUpdateFactory.zoomTo(12));

		mAMap.setOnMapClickListener(new AMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				// A tap on empty map closes the open info window.
				if (currentMarker != null) {
					currentMarker.hideInfoWindow();
				}
			}
		});

		mAMap.setOnInfoWindowClickListener(new AMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {


			}
		});

		mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				// The "me" marker has no record list behind it, so it gets the current time and a
				// fixed 30-second stay.
				if(marker == mSelfMarker){
					latitude = mSelfMarker.getPosition().latitude;
					longitude = mSelfMarker.getPosition().longitude;
					aLastTime = TimeUtils.getCurrentTimeString();
					text = "停留0小时0分钟30秒";
					// 获取地址信息
					LocationUtis.getInstance().getAddrStr(latitude, longitude,
							new HttpUtils.HttpResultCallback() {


								@Override
								public void result(String url, boolean isResult,
										String jsonStr) {
									if (isResult) {
										try {
											JSONObject jresult = JSONParser
													.getJSONObject(jsonStr);
											JSONObject jregeocode = JSONParser
													.getJSONObject(jresult,
															LocationUtis.getInstance().getAddressTagWrapper());
											String strAddr = JSONParser.getString(
													jregeocode,
													LocationUtis.getInstance().getAddressTag());

											addStr = strAddr;
											Message msg = myHandler.obtainMessage();
											msg.what = 1;
											msg.arg1 = (int) (latitude * 1E6);
											msg.arg2 = (int) (longitude * 1E6);
											msg.obj = strAddr;
											myHandler
													.sendMessage(msg);
										} catch (Exception e) {
										}
									}
								}
							});
				}else{

					// Titles of track markers are record indexes. "me" or an empty title falls
					// back to record 0.
					int temp = 0;

					if(!marker.getTitle().equals("me") && !TextUtils.isEmpty(marker.getTitle())){
						temp = Integer.parseInt(marker.getTitle());
					}
					Map<String, String> curLoc = clist.get(temp);
					aLastTime = curLoc.get("LastTime");
					// Keeps the trailing HH:mm:ss of LastTime for transportTime.
					aLastTime = aLastTime.substring(aLastTime.length() - 8);
					// 最后一个点
					if (temp == clist.size() - 1) {
						// The last record's stay runs until now when the shown day is today, and
						// until 23:59:59 otherwise.
						if (mDate.equals(TimeUtils.getToDayDate())) {
							String lastTimeStr = TimeUtils
									.getDateTimeStr(System.currentTimeMillis());
							lastTimeStr = lastTimeStr
									.substring(lastTimeStr.length() - 8);
							int lastTime = transportTime(lastTimeStr)
									- transportTime(aLastTime);
							int hour = lastTime / 60 / 60;
							int minute = (lastTime - hour * 60 * 60) / 60;
							int second = (lastTime - hour * 60 * 60) % 60;
							text = "停留" + hour + "小时" + minute + "分钟" + second
									+ "秒";
						} else {
							int lastTime = transportTime("23:59:59")
									- transportTime(aLastTime);
							int hour = lastTime / 60 / 60;
							int minute = (lastTime - hour * 60 * 60) / 60;
							int second = (lastTime - hour * 60 * 60) % 60;
							text = "停留" + hour + "小时" + minute + "分钟" + second
									+ "秒";
						}
					} else {
						// 不是最后一个点
						String nextLastTime = clist.get(temp + 1).get("LastTime");
						nextLastTime = nextLastTime.substring(nextLastTime
								.length() - 8);
						int lastTime = transportTime(nextLastTime)
								- transportTime(aLastTime);
						// Example: aLastTime 08:15:30 (29730 s) and next 10:20:45 (37245 s) give
						// 7515 s, so hour 2, minute (7515-7200)/60 = 5, second 315 % 60 = 15,
						// shown as 停留2小时5分钟15秒.
						int hour = lastTime / 60 / 60;
						int minute = (lastTime - hour * 60 * 60) / 60;
						int second = (lastTime - hour * 60 * 60) % 60;
						text = "停留" + hour + "小时" + minute + "分钟" + second
								+ "秒";
					}

					// Records store microdegrees, so dividing by 1E6 gives degrees for the address
					// lookup.
					latitude = Double.parseDouble(curLoc
							.get("Latitude")) / 1E6;
					longitude = Double.parseDouble(curLoc
							.get("Longitude")) / 1E6;

					// 获取地址信息
					LocationUtis.getInstance().getAddrStr(latitude, longitude,
							new HttpUtils.HttpResultCallback() {



								@Override
								public void result(String url, boolean isResult,
										String jsonStr) {
									if (isResult) {
										try {
											JSONObject jresult = JSONParser
													.getJSONObject(jsonStr);
											JSONObject jregeocode = JSONParser
													.getJSONObject(jresult,
															LocationUtis.getInstance().getAddressTagWrapper());
											String strAddr = JSONParser.getString(
													jregeocode,
													LocationUtis.getInstance().getAddressTag());

											addStr = strAddr;
											Message msg = myHandler.obtainMessage();
											msg.what = 1;
											msg.arg1 = (int) (latitude * 1E6);
											msg.arg2 = (int) (longitude * 1E6);
											msg.obj = strAddr;
											myHandler
													.sendMessage(msg);
										} catch (Exception e) {
										}
									}
								}
							});
				}

				// Set right away so that the later address result in myHandler opens the window on
				// this marker.
				currentMarker = marker;
				// Returning true consumes the click. The window opens only after the address
				// arrives.
				return true;
			}
		});

		mAMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				View v = LayoutInflater.from(LocationTrackActivityGaode.this).inflate(R.layout.item_pop_track, null);
				curTimeTv = (TextView) v.findViewById(R.id.curTimeTv);
				timeTv = (TextView) v.findViewById(R.id.timeTv);
				detailStrTv = (TextView) v.findViewById(R.id.detailStrTv);
				// Shows the fields as they stood when showInfoWindow was called.
				curTimeTv.setText(aLastTime);
				timeTv.setText(text);
				detailStrTv.setText(addStr);

				return v;
			}

			@Override
			public View getInfoContents(Marker marker) {
				View v = LayoutInflater.from(LocationTrackActivityGaode.this).inflate(R.layout.item_pop_track, null);
				curTimeTv = (TextView) v.findViewById(R.id.curTimeTv);
				timeTv = (TextView) v.findViewById(R.id.timeTv);
				detailStrTv = (TextView) v.findViewById(R.id.detailStrTv);
				curTimeTv.setText(aLastTime);
				timeTv.setText(date);
				detailStrTv.setText(addStr);
				return v;
			}

		});
	}

	/**
	 * With no connection this only shows a toast, and the map keeps whatever it showed before.
	 */
	private void loadData(String uid, String date) {
		if (!NetUtils.isNetConnected(this))
			Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
		else {
			// Both requests ask for the day starting at its midnight.
			String datetime = date + " 00:00:00";
			TCPSocket.getInstance().get_locationdetails(uid, datetime);
			TCPSocket.getInstance().get_offlinelocation(uid, datetime);
		}
	}


	private String getTime(int index) {
		// Example: index 2 subtracts 172,800,000 ms, two days, from the current time.
		int day = 1 * 24 * 60 * 60 * 1000 * index;
		return getTodayDate(System.currentTimeMillis() - day);
	}


	private String getDate(int index) {
		int day = 24 * 60 * 60 * 1000 * index;
		return getNowTime(System.currentTimeMillis() - day);
	}

	/**
	 * Formats a millisecond time as yyyy-MM-dd, the request form.
	 */
	public String getNowTime(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	/**
	 * Formats a millisecond time as MM-dd, the display form.
	 */
	public static String getTodayDate(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
		return sdf.format(date);
	}


	/**
	 * Merges runs of nearby records into single numbered markers. From record i, the inner loop
	 * scans until the first record more than 150 m from record i. Records skipped this way share
	 * record i's marker, and the scan resumes at j. Example: records 1 and 2 lie within 150 m of
	 * record 0 and record 3 lies 400 m away; marker "1" goes at record 0 with title "0", and the
	 * next marker starts at record 3.
	 */
	private void generateLocationDetailOverlay(Object locationDetails) {
		if (!isPaused) {
			clist = (List<Map<String, String>>) locationDetails;
			LatLng p1 = null;
			LatLng p2 = null;

			int mLon1 = 0;
			int mLat1 = 0;

			int count = 0;
			int j;
			for (int i = 0; i < clist.size();) {
				Map<String, String> loc = clist.get(i);
				mLon1 = Integer.valueOf(loc.get("Longitude")).intValue();
				mLat1 = Integer.valueOf(loc.get("Latitude")).intValue();
				// If no record is far enough away, j ends at clist.size() and the outer loop stops
				// after this marker.
				for (j = i + 1; j < clist.size(); j++) {
					p1 = new LatLng(Double.parseDouble(loc.get("Latitude"))/1E6,
							Double.parseDouble(loc.get("Longitude"))/1E6);
					p2 = new LatLng(Double.parseDouble(clist.get(j).get("Latitude"))/1E6,
							Double.parseDouble(clist.get(j).get("Longitude"))/1E6);
					// 高德api算出间隔距离
					distance = AMapUtils.calculateLineDistance(p1, p2);
					if (distance > 150.0) {
						break;
					}
				}
				// The marker sits at record i itself, not at any of the merged records.
				p1 = new LatLng(mLat1/1E6, mLon1/1E6);

				View vTrack = LayoutInflater.from(this).inflate(R.layout.item_trackmap, null);
				TextView numtrackTv = (TextView) vTrack.findViewById(R.id.numberTv);
				numtrackTv.setText(++count+"");
				// The title holds the record index, while the icon shows the running marker
				// number; onMarkerClick parses the title.
				mAMap.addMarker(new MarkerOptions().position(p1).title(i+"")
						.icon(BitmapDescriptorFactory.fromView(vTrack))
						.anchor(0.5f, 0.5f));
				// 跳到内层循环停下的位置
				i = j;
			}

			// Centres on the last marker placed; an empty list places none and leaves the camera
			// as it was.
			if(p1 != null) {
				mAMap.moveCamera(CameraUpdateFactory.changeLatLng(p1));
			}
		}
	}

	private void showLocationDetails(int iCount, Object locationDetails) {
		if (!isPaused) {

			// A zero or negative count shows only the fallback own-position marker from the
			// intent, titled "me".
			if (iCount <= 0) {
				clearOverlay();
				LatLng p1 = new LatLng(latByBundle, lngByBundle);
				View vTrack = LayoutInflater.from(this).inflate(R.layout.item_trackmap, null);
				TextView numtrackTv = (TextView) vTrack.findViewById(R.id.numberTv);
				numtrackTv.setText("1");
				mSelfMarker = mAMap.addMarker(new MarkerOptions().position(p1).title("me")
						.icon(BitmapDescriptorFactory.fromView(vTrack))
						.anchor(0.5f, 0.5f));
			} else {
				clearOverlay();
				generateLocationDetailOverlay(locationDetails);
			}
		}
	}

	/**
	 * @功能 将时间转换成int
	 */
	private int transportTime(String time) {
		// Reads fixed positions of an HH:mm:ss string as seconds since midnight; for example,
		// 10:20:45 gives 37245.
		String hour = time.substring(0, 2);
		String minute = time.substring(3, 5);
		String seconds = time.substring(6, 8);
		return Integer.parseInt(hour) * 60 * 60 + Integer.parseInt(minute) * 60
				+ Integer.parseInt(seconds);
	}

	public void clearOverlay() {
		mAMap.clear();
	}

	@Override
	protected void onPause() {
		// Set before the map pauses so that late results stop drawing on it.
		isPaused = true;
		/**
		 * MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		 */
		super.onPause();
		AMapView.onPause();
	}

	@Override
	protected void onResume() {
		/**
		 * MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		 */
		AMapView.onResume();
		super.onResume();
		// Cleared only after the map view and activity have resumed.
		isPaused = false;
	}


	@Override
	protected void onDestroy() {
		// Unregistering and dropping pending messages keeps track results from reaching a
		// destroyed map.
		TCPSocket.getInstance().unregisterCallBackHandler(handler);
		handler.removeCallbacksAndMessages(null);
		mAMap.clear();
		/**
		 * MapView的生命周期与Activity同步，当activity销毁时需调用MapView.onDestroy()
		 */
		AMapView.onDestroy();

		super.onDestroy();
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// arg1 is the record count and obj the record list passed to showLocationDetails.
			case 30216:
				showLocationDetails(msg.arg1, msg.obj);
				break;
			case 30217:
				Toast.makeText(mActivity, "获取位置记录错误，请稍后再试", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
}
