package calbelia.mafamily.act.map;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.widgets.BaseActivity;

/**
 * The map SDK's offline city packages, opened from the setup page: each city with the size of its
 * package; tapping one starts its download.
 */
public class BMapOfflineActivity extends BaseActivity {

	private MKOfflineMap mOffline;
	private List<MKOLSearchRecord> cities;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_bmap_offline);
		TextView titleTv = (TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv);
		titleTv.setText("离线地图");

		mOffline = new MKOfflineMap();
		mOffline.init(new MKOfflineMapListener() {
			@Override
			public void onGetOfflineMapState(int type, int state) {
			}
		});
		cities = mOffline.getOfflineCityList();
		List<String> names = new ArrayList<String>();
		for (MKOLSearchRecord r : cities) {
			names.add(r.cityName + "  " + String.format("%.1fMB", r.size / 1048576.0));
		}
		ListView cityLv = (ListView) findViewById(R.id.cityLv);
		cityLv.setEmptyView(findViewById(R.id.emptyTv));
		cityLv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MKOLSearchRecord r = cities.get(position);
				if (mOffline.start(r.cityID)) {
					Toast.makeText(mActivity, "开始下载" + r.cityName, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mActivity, r.cityName + "离线地图下载失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void backOnClick(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		mOffline.destroy();
		super.onDestroy();
	}
}
