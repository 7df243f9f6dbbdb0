/*
 * Shows a row of member items bottom-aligned in a LinearLayout and reports taps on them. Only the
 * list constructor supplies members. init inflates one item per user with a nickname and an icon.
 * The icon is loaded through FS as online or offline according to the uid. Each item gets a
 * listener that passes the tapped view, user and index to OnItemOnClick.
 */
package calbelia.mafamily.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbelia.mafamily.R;

import java.util.List;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.UserInfoEntity;

public class MemberView extends LinearLayout {

	private List<UserInfoEntity> mMembers = null;
	private FrameLayout[] memberLayout = null;
	private OnItemOnClick onItemOnClick;
 

	public MemberView(Context context,AttributeSet attrs) {
		super(context,attrs);
		// From XML mMembers is still null here, so init builds no items.
		init(context);
	}

	@SuppressLint("NewApi")
	public MemberView(Context context, AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		init(context);
	}

	public MemberView(Context context,List<UserInfoEntity> users) {
		super(context);
		// Must be set before init, which reads it. The list reference is kept, and clicks read it
		// later.
		mMembers = users;
		init(context);
	}

	private void init(final Context c) {
		setGravity(Gravity.BOTTOM);
		if (mMembers != null && !mMembers.isEmpty()) {
			memberLayout=new FrameLayout[mMembers.size()];
			for (int i=0;i<mMembers.size();i++) {
				// With a null root the item's own layout params are dropped, and addView gives it
				// LinearLayout defaults.
				memberLayout [i]= (FrameLayout) LayoutInflater.from(c).inflate(R.layout.item_map_member,null);
				TextView nameTv = (TextView) memberLayout[i].findViewById(R.id.nameTv);
				nameTv.setText(mMembers.get(i).getNickname());
				ImageView iconIv = (ImageView) memberLayout[i].findViewById(R.id.iconIv);
				// The uid's online state picks between loadIcon and loadOfflineIcon, both with the
				// same arguments.
				if (FS.getInstance().isOnline(mMembers.get(i).getUid())) {
					FS.getInstance().loadIcon(c, iconIv, mMembers.get(i).getUid(), 1);
				} else {
					FS.getInstance().loadOfflineIcon(c, iconIv, mMembers.get(i).getUid(), 1);
				}
				// A 20-pixel left gap; raw pixels, so the on-screen gap varies with density.
				memberLayout[i].setPadding(20, 0, 0, 0);
				addView(memberLayout[i]);
			}
			for (int j=0;j<memberLayout.length;j++) {
				// A final copy per item, so each listener keeps its own index; child order matches
				// the list order.
				final int position=j;
				memberLayout[position].setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The listener is read when tapped, so one set after construction still
						// works; with none set, taps do nothing.
						if (onItemOnClick!=null) {
							// Reads the held list at tap time, so the user is whatever sits at
							// that index then.
							onItemOnClick.onItemClick(v, mMembers.get(position), position);
						}
					}
				});
			}
		}
	}

	public static interface OnItemOnClick {
		public void onItemClick(View v,UserInfoEntity user,int position);
	}

	public OnItemOnClick getOnItemOnClick() {
		return onItemOnClick;
	}

	public void setOnItemOnClick(OnItemOnClick onItemOnClick) {
		this.onItemOnClick = onItemOnClick;
	}

}
