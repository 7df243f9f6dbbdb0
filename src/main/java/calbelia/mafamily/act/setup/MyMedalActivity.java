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
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 我的勋章: the medals of the level info and how many of each.
 */
public class MyMedalActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_level_list);
		((TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv)).setText("我的勋章");
		((TextView) findViewById(R.id.infoTv)).setText(LevelEntityUtils.getInstance().getMedalStr());
		findViewById(R.id.expPb).setVisibility(View.GONE);
		ArrayList<String> medals = new ArrayList<String>();
		IntegralLevelEntity le = LevelEntityUtils.getInstance().getLevelEntity();
		if (le != null && le.getMedals() != null) {
			for (MedalEntity me : le.getMedals()) {
				medals.add(MedalPanelContainer.getMedalName(me.getMedalID() - 1) + " ×" + me.getMedalNum()
						+ (me.isHasAward() ? "（新获得）" : ""));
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
