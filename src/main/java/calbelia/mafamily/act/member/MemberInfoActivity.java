package calbelia.mafamily.act.member;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * A family member's details, from the extra "member" (UserInfoEntity).
 */
public class MemberInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_member_info);
		((TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv)).setText("成员信息");
		UserInfoEntity member = (UserInfoEntity) getIntent().getSerializableExtra("member");
		((TextView) findViewById(R.id.nameTv)).setText(member.getNickname());
		((TextView) findViewById(R.id.tvUID)).setText(member.getUid());
		TextView roleTv = (TextView) findViewById(R.id.roleTv);
		roleTv.setText(FS.getInstance().getRoleStr(member.getRole()));
		roleTv.setBackgroundColor(getResources().getColor(member.getRole() == 2 ? R.color.secondary_color : R.color.main_color));
		((TextView) findViewById(R.id.tv_phonenumber)).setText("手机号码：" + member.getTelephone());
		FS.getInstance().loadIcon(this, (ImageView) findViewById(R.id.iconIv), member.getUid(), 1);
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
}
