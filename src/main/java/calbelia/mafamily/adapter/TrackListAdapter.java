package calbelia.mafamily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * The points of a day's track in LocationTrackListActivity: each row shows the point's time and its
 * position in degrees (the map gives "Latitude" and "Longitude" in micro-degrees).
 */
public class TrackListAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, String>> list;

	public TrackListAdapter(Context ctx, List<Map<String, String>> list) {
		this.context = ctx;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_2, parent, false);
		}
		Map<String, String> track = list.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(track.get("LastTime"));
		((TextView) convertView.findViewById(android.R.id.text2)).setText("("
				+ Double.parseDouble(track.get("Latitude")) / 1E6 + ", "
				+ Double.parseDouble(track.get("Longitude")) / 1E6 + ")");
		return convertView;
	}
}
