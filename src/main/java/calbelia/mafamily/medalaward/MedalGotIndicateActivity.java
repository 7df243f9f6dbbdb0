/*
 * Shows a medal award screen. It reads the medal type from the intent extra "got_medal_type",
 * passes it to the MedalPanelContainer, and forwards resume and pause to that panel. When the
 * panel reports a decision, it opens MyMedalActivity only if the medal was accepted and a level
 * entity exists. In every case it then records that the medal page was shown and finishes.
 */
package calbelia.mafamily.medalaward;

import android.content.Intent;
import android.os.Bundle;

import com.calbelia.mafamily.R;

import calbelia.mafamily.act.setup.MyMedalActivity;
import calbelia.mafamily.utils.LevelEntityUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

public class MedalGotIndicateActivity extends BaseActivity {

	private MedalPanelContainer mViewContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.act_medal_gotindicate);		
		Intent it = getIntent();
		// Used when the extra is absent.
		int iMedalType = 2;
		if(it.hasExtra("got_medal_type"))
			iMedalType = it.getIntExtra("got_medal_type", 2);
		mViewContainer = (MedalPanelContainer) findViewById(R.id.sfPanel);
		mViewContainer.setMedalType(iMedalType);
		mViewContainer.setOnMedalAcceptListener(new MedalPanelContainer.MedalAcceptListener() {
			@Override
			public void onAcceptMedal(int medalType, boolean Accepted) {
				if(Accepted && LevelEntityUtils.getInstance().getLevelEntity() != null){
					Intent it = new Intent(MedalGotIndicateActivity.this,MyMedalActivity.class);
					startActivity(it);
				}
				// Runs whether or not the medal was accepted.
				SPUtils.setMedalPagePop(true);
				mActivity.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mViewContainer.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mViewContainer.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();		
	}
}
