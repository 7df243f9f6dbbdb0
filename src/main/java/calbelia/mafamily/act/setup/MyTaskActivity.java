package calbelia.mafamily.act.setup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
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
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 我的任务: level, experience and coins of the level info, and the task rewards not yet received; a tap on
 * one takes its coins.
 */
public class MyTaskActivity extends BaseActivity {

	private final ArrayList<String> codes = new ArrayList<String>();

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 11) {
				show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_level_list);
		((TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv)).setText("我的任务");
		((ListView) findViewById(R.id.levelLv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MyTaskUtils.getInstance().getAward(MyTaskActivity.this, "coin", Integer.parseInt(codes.get(position)),
						handler);
			}
		});
		show();
	}

	private void show() {
		LevelEntityUtils leu = LevelEntityUtils.getInstance();
		((TextView) findViewById(R.id.infoTv)).setText(leu.getLevelStr() + " " + leu.getLevelName() + "\n"
				+ leu.getExpStr() + "\n" + leu.getCoinStr());
		((ProgressBar) findViewById(R.id.expPb)).setProgress(leu.getExpProgress());
		ArrayList<String> tasks = new ArrayList<String>();
		codes.clear();
		IntegralLevelEntity le = leu.getLevelEntity();
		if (le != null && le.getNotreceive_coins() != null) {
			for (Map.Entry<String, Integer> e : le.getNotreceive_coins().entrySet()) {
				codes.add(e.getKey());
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
