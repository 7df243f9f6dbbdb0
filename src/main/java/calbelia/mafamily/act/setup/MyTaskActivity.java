package calbelia.mafamily.act.setup;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Map;

import calbelia.mafamily.entity.IntegralLevelEntity;
import calbelia.mafamily.utils.LevelEntityUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 我的任务: level, experience and coins of the level info, and the task rewards not yet received.
 */
public class MyTaskActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_level_list);
		((TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv)).setText("我的任务");
		LevelEntityUtils leu = LevelEntityUtils.getInstance();
		((TextView) findViewById(R.id.infoTv)).setText(leu.getLevelStr() + " " + leu.getLevelName() + "\n"
				+ leu.getExpStr() + "\n" + leu.getCoinStr());
		((ProgressBar) findViewById(R.id.expPb)).setProgress(leu.getExpProgress());
		ArrayList<String> tasks = new ArrayList<String>();
		IntegralLevelEntity le = leu.getLevelEntity();
		if (le != null && le.getNotreceive_coins() != null) {
			for (Map.Entry<String, Integer> e : le.getNotreceive_coins().entrySet()) {
				tasks.add(e.getKey() + "：+" + e.getValue() + "金币");
			}
		}
		((ListView) findViewById(R.id.levelLv)).setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, tasks));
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
