package calbelia.mafamily.act.setup;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import calbelia.mafamily.entity.IntegralLevelEntity;
import calbelia.mafamily.entity.MedalEntity;
import calbelia.mafamily.medalaward.MedalPanelContainer;
import calbelia.mafamily.utils.LevelEntityUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 我的勋章: the medals of the level info and how many of each. A medal whose award is not taken yet shows
 * the award panel instead, and its coins are taken; the panel's 查看勋章 comes back here.
 */
public class MyMedalActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntegralLevelEntity le = LevelEntityUtils.getInstance().getLevelEntity();
		if (LevelEntityUtils.getInstance().hasMedalAward()) {
			for (MedalEntity me : le.getMedals()) {
				if (me.isHasAward()) {
					LevelEntityUtils.getInstance().getAwardMedal(this);
					me.setHasAward(false);
					MyTaskUtils.getInstance().getAward(this, "medal", me.getMedalID(), null);
					break;
				}
			}
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_level_list);
		((TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv)).setText("我的勋章");
		((TextView) findViewById(R.id.infoTv)).setText(LevelEntityUtils.getInstance().getMedalStr());
		findViewById(R.id.expPb).setVisibility(View.GONE);
		ArrayList<String> medals = new ArrayList<String>();
		if (le != null && le.getMedals() != null) {
			for (MedalEntity me : le.getMedals()) {
				medals.add(MedalPanelContainer.getMedalName(me.getMedalID() - 1) + " ×" + me.getMedalNum());
			}
		}
		((ListView) findViewById(R.id.levelLv)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, medals));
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
