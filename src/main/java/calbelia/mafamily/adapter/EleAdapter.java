/*
 * Shows a list of EleEntity items. Each row has the entity's description and its coordinates
 * written as "(longitude, latitude)". Rows are inflated from item_ele, and their two TextViews are
 * cached in a ViewHolder stored as the view's tag.
 */
package calbelia.mafamily.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calbelia.mafamily.R;

import java.util.List;

import calbelia.mafamily.entity.EleEntity;

public class EleAdapter extends BaseAdapter {

	private Context context;
	private List<EleEntity> list;
	private String[] addrs = null;

	ViewHolder holder = null;

	public EleAdapter(Context ctx, List<EleEntity> list, String[] addrs) {
		this.context = ctx;
		this.list = list;
		this.addrs = addrs;
	}

	public final class ViewHolder {
		public TextView addr;
		public TextView name;

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of throwing.
		return list == null ? 0 : list.size();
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

		// Only a new row inflates the layout and looks up its views. A recycled convertView
		// already carries its ViewHolder in the tag, which skips findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_ele, null);
			holder.addr = (TextView) convertView.findViewById(R.id.addrTv);
			holder.name = (TextView) convertView.findViewById(R.id.eleNameTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EleEntity currentEle = list.get(position);

		holder.name.setText(currentEle.getDesc());

		// Longitude comes first: if getLongitude gives 116.4 and getLatitude gives 39.9, the row
		// reads "(116.4, 39.9)".
		holder.addr.setText("(" + currentEle.getLongitude() + ", "
				+ currentEle.getLatitude() + ")");

		return convertView;
	}

}
