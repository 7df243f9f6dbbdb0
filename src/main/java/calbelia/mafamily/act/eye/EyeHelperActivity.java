package calbelia.mafamily.act.eye;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.utils.ImageLoaderUtil;
import calbelia.mafamily.widgets.BaseActivity;

public class EyeHelperActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_eye_helper);
		TextView titleTv = (TextView) findViewById(R.id.title).findViewById(
				R.id.newTitleTv);
		titleTv.setText("护眼建议");
		LinearLayout lay=(LinearLayout)findViewById(R.id.layout);
		String time=getIntent().getStringExtra("time");
		// The "time" extra must be a decimal integer string; null or other text throws
		// NumberFormatException.
		int t=Integer.parseInt(time);
		ImageView iv=new ImageView(this);
	    LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	    iv.setScaleType(ScaleType.FIT_XY);
		// Below 30 shows h1, 30 to 59 shows h2, 60 and above h3.
		if(t<30){
			// The resource id number, not a name, is appended to the base image URL.
			ImageLoaderUtil.getInstance().display(FS.getInstance().getImageUrl()+R.drawable.h1, iv);
		}else if(t>=30&&t<60){
			ImageLoaderUtil.getInstance().display(FS.getInstance().getImageUrl()+R.drawable.h2, iv);
		}else{
			ImageLoaderUtil.getInstance().display(FS.getInstance().getImageUrl()+R.drawable.h3, iv);
		}
		lay.addView(iv,lp);
	}

	public void backOnClick(View v) {
		mActivity.finish();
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
