package calbelia.mafamily.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.melvador.widget.dialog.DialogUtil;

import java.util.List;

import calbelia.mafamily.act.map.AddEleActivity;
import calbelia.mafamily.entity.EleEntity;
import calbelia.mafamily.entity.LocationEntity;
import calbelia.mafamily.utils.EleListUtils;
import calbelia.mafamily.utils.MemberListUtils;

/**
 * The location reminders of EleListActivity: a group row per reminder (name and radius) that opens
 * to two rows, edit (AddEleActivity with "ele" and "location") and delete (after a confirmation,
 * through EleListUtils, whose result 755/756 goes to the activity's handler). The address array
 * the activity passes is not shown; every caller passes null.
 */
public class EleListAdapter extends BaseExpandableListAdapter {

	private Context context;
	private List<EleEntity> list;
	private LocationEntity location;
	private Handler handler;

	public EleListAdapter(Context ctx, List<EleEntity> list, String[] addrs,
			LocationEntity location, Handler handler) {
		this.context = ctx;
		this.list = list;
		this.location = location;
		this.handler = handler;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 2;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_expandable_list_item_2, parent, false);
		}
		EleEntity ele = list.get(groupPosition);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(ele.getDesc());
		((TextView) convertView.findViewById(android.R.id.text2)).setText("半径" + ele.getRadius() + "米");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					android.R.layout.simple_list_item_1, parent, false);
		}
		final EleEntity ele = list.get(groupPosition);
		((TextView) convertView).setText(childPosition == 0 ? "修改" : "删除");
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (childPosition == 0) {
					Intent intent = new Intent(context, AddEleActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("ele", ele);
					bundle.putSerializable("location", location);
					intent.putExtras(bundle);
					context.startActivity(intent);
				} else {
					DialogUtil.showDialog(context, "提示", "确定删除" + ele.getDesc() + "？",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									EleListUtils.getInstance().doDeleteEle(MemberListUtils.getInstance()
											.getCurrentUser().getUid(), ele.getCid(), handler);
								}
							}, true);
				}
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
