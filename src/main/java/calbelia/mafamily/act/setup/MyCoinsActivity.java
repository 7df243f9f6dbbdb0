/*
 * Shows the user's coin screen. initView fills the header (nickname, avatar, coin count, level)
 * and the earn-coins link. onCreate then asks MyTaskUtils for the coin log, which comes back to
 * MyHandler as message 11 carrying an ArrayList. The handler hands that list to setData, which
 * fills the record list. onResume and onPause report the screen to analytics.
 */
package calbelia.mafamily.act.setup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.adapter.CoinsLogAdapter;
import calbelia.mafamily.entity.CoinLogEntity;
import calbelia.mafamily.utils.LevelEntityUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

public class MyCoinsActivity extends BaseActivity{
	/**
	 * Created during field initialisation, so the handler already exists when onCreate passes it
	 * to getCoinLog.
	 */
	private MyHandler handler = new MyHandler(this);
	private View title,userInfo;
	private TextView titleTv,nameTv,levelTv,coinsNumTv;
	private CoinsLogAdapter adapter;
	private ImageView headIv;
	private ListView recLv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, which runs next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_my_coins);
		initView();
		// The request is made after initView, so recLv is already bound when the result message
		// arrives.
		MyTaskUtils.getInstance().getCoinLog(handler);
	}
	
	
	public void backOnClick(View v){
		mActivity.finish();
	}
	private void initView(){
		title = findViewById(R.id.title);
		titleTv = (TextView) title.findViewById(R.id.newTitleTv);
		titleTv.setText("我的金币");
		userInfo = findViewById(R.id.userinfo);
		nameTv = (TextView) userInfo.findViewById(R.id.nameTv);
		levelTv = (TextView) userInfo.findViewById(R.id.levelTv);
		coinsNumTv = (TextView) userInfo.findViewById(R.id.coinsNumTv);
		headIv = (ImageView) userInfo.findViewById(R.id.headIv);
		
		//头像、昵称/等级、金币
		nameTv.setText(FS.getInstance().self().getNickname());
		FS.getInstance().loadIcon(mActivity, headIv, SPUtils.getUID(), 0);
		recLv = (ListView) findViewById(R.id.recordList);
		coinsNumTv.setText(LevelEntityUtils.getInstance().getCoinStr());
		levelTv.setText(LevelEntityUtils.getInstance().getLevelStr());
		
		LinearLayout ll_mycoin_earncoin = (LinearLayout)findViewById(R.id.ll_mycoin_earncoin);
		ll_mycoin_earncoin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyCoinsActivity.this, MyTaskActivity.class));
				// Finishing here means going back from the task screen does not return to this
				// screen.
				MyCoinsActivity.this.finish();
			}
		});
	}

	/**
	 * Builds a new adapter on each delivery, replacing any list shown before.
	 */
	private void setData(ArrayList<CoinLogEntity> CoinLogList){
		adapter = new CoinsLogAdapter(mActivity,CoinLogList);
		recLv.setAdapter(adapter);
	}
	/**
	 * Declared static and holding only a WeakReference, so a pending message does not keep a
	 * finished activity alive; if the activity has been collected, the message is dropped.
	 */
	static class MyHandler extends Handler {
        private final WeakReference<MyCoinsActivity> mOuter;
        public MyHandler(MyCoinsActivity act){
            mOuter=new WeakReference<MyCoinsActivity>(act);
        }
        @Override  
                public void handleMessage(Message msg){  
                    super.handleMessage(msg);
                    MyCoinsActivity outer=mOuter.get();  
                    if(outer!=null){  
                        switch (msg.what) {
						case 11:
							@SuppressWarnings("unchecked")
							ArrayList<CoinLogEntity> CoinLogList = (ArrayList<CoinLogEntity>)msg.obj;
							// A null or empty log leaves the list without an adapter, so it shows
							// nothing.
							if(CoinLogList!=null&&CoinLogList.size()>0)
							outer.setData(CoinLogList);
							break;
						}  
                    }
                }  
        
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
