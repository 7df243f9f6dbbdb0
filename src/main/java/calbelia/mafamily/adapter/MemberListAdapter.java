package calbelia.mafamily.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.mafamily.R;

import java.util.List;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.member.MemberInfoActivity;
import calbelia.mafamily.entity.UserInfoEntity;

/**
 * One row per family member: avatar, nickname, uid and role. The avatar opens the member's
 * details; the row itself is handled by the list's item listener.
 */
public class MemberListAdapter extends BaseAdapter {
	private Context context;
	private List<UserInfoEntity> all;

	public MemberListAdapter(Context ctx, List<UserInfoEntity> list) {
		this.context = ctx;
		this.all = list;
	}

	@Override
	public int getCount() {
		return all.size();
	}

	@Override
	public Object getItem(int position) {
		return all.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_member_list, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.nameTv);
		TextView uid = (TextView) convertView.findViewById(R.id.tvUID);
		TextView role = (TextView) convertView.findViewById(R.id.roleTv);
		ImageView icon = (ImageView) convertView.findViewById(R.id.iconIv);
		ImageView arrow = (ImageView) convertView.findViewById(R.id.arrowIv);

		final UserInfoEntity member = all.get(position);
		name.setText(member.getNickname());
		uid.setText(member.getUid());
		role.setText(FS.getInstance().getRoleStr(member.getRole()));
		// Children in the secondary colour, parents in the main colour.
		int color = context.getResources().getColor(member.getRole() == 2 ? R.color.secondary_color : R.color.main_color);
		role.setBackgroundColor(color);
		name.setTextColor(color);
		arrow.setImageResource(R.drawable.arrow1);
		FS.getInstance().loadIcon(context, icon, member.getUid(), 1);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MemberInfoActivity.class);
				intent.putExtra("member", member);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
