/*
 * Runs the intro screen: three full-screen images in a ViewPager, with a row of three dots, a
 * disclaimer checkbox, a link to the disclaimer text and a login link, all taken from the
 * disclaimer view. The checkbox sets isAgree, which goLogin and goRegister read before they store
 * the disclaimer flag through SPUtils and open LoginRegActivity. Login is reached by tapping the
 * link. Register is reached automatically 1000 ms after the third page is selected. If isAgree is
 * false at that point, the screen stays and a toast is shown.
 */
package calbelia.mafamily.act.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

import calbelia.mafamily.act.setup.DisclaimerActivity;
import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

public class ViewPagerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; called afterwards it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.act_viewpager);
		//获取用户点击事件
		MySelfUtils.getInstance().getTagClick(mActivity, 170100);
		// The checkbox, text, login link and dots are all looked up inside this view, so it must
		// be assigned before doviewpager runs initDot.
		disclaimer = findViewById(R.id.disclaimer);
		disclaimerCB = (CheckBox) disclaimer.findViewById(R.id.disclaimerCB);
		disclaimerStr = new SpannableString("我已阅读并同意  使用协议");
		// The text is 7 characters, two spaces and 4 characters, so 0..9 covers the lead-in and
		// spaces and 9..13 covers the last four characters, the agreement link.
		disclaimerStr.setSpan(new ForegroundColorSpan(0xCC000000), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		disclaimerStr.setSpan(new ForegroundColorSpan(0xff0091ff), 9,13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		disclaimerTv = (TextView) disclaimer.findViewById(R.id.disclaimerTv);
		disclaimerTv.setText(disclaimerStr);
		loginTv = (TextView) disclaimer.findViewById(R.id.tv_vp_login);
		disclaimerCB.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
				// Only the color of the 9..13 range depends on the checkbox: one blue when
				// checked, red when unchecked. isAgree follows the box.
				if (isChecked) {
					isAgree=true;
					disclaimerStr.setSpan(new ForegroundColorSpan(0xCC000000), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					disclaimerStr.setSpan(new ForegroundColorSpan(0xff01b0ec), 9,13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					disclaimerTv.setText(disclaimerStr);
				} else {
					isAgree=false;
					disclaimerStr.setSpan(new ForegroundColorSpan(0xCC000000), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					disclaimerStr.setSpan(new ForegroundColorSpan(0xfff44336), 9,13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					disclaimerTv.setText(disclaimerStr);
				}
			}
		});
		
		disclaimerTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ViewPagerActivity.this, DisclaimerActivity.class));
			}
		});
		
		loginTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goLogin();
			}
		});
		// Runs last because initDot inside it reads the disclaimer view assigned above.
		doviewpager();
	}
	
	private ImageView dot1,dot2,dot3;
	/**
	 * Starts true, so the flow can proceed before the checkbox is ever toggled; after that it
	 * mirrors the checkbox.
	 */
	private boolean isAgree = true;
	private View disclaimer;
	private CheckBox disclaimerCB;
	private SpannableString disclaimerStr;
	private TextView disclaimerTv;
	private TextView registerTv;
	private TextView loginTv;
	/**
	 * Pages and dots share indexes: page i is mViewList.get(i) and its dot is mDotList.get(i).
	 */
	ArrayList<View> mViewList = new ArrayList<View>();
	ArrayList<View> mDotList = new ArrayList<View>();
	
	/**
	 * Called only from the delayed runnable posted when the third page is selected. With agreement
	 * it saves the flag, opens LoginRegActivity and finishes this screen. Otherwise nothing is
	 * opened and setDisAgree runs.
	 */
	private void goRegister(){
		if(isAgree){
			SPUtils.setDisclaimer("disclaimer", isAgree);
			startActivity(new Intent(ViewPagerActivity.this, LoginRegActivity.class));
			finish();
		}else{
			setDisAgree();
		}
		
	}
	
	private void goLogin(){
		if(isAgree){
			SPUtils.setDisclaimer("disclaimer", isAgree);
			startActivity(new Intent(ViewPagerActivity.this, LoginRegActivity.class));
			finish();
		}else{
			setDisAgree();
		}
	}
	
	/**
	 * Reached only from the else branches above, so the value saved under "disclaimer" is always
	 * false here.
	 */
	private void setDisAgree(){
		SPUtils.setDisclaimer("disclaimer", isAgree);
		Toast.makeText(mActivity, getResources().getString(R.string.view_disclaimer), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The dots come from the disclaimer view. Their order in mDotList must match the page order,
	 * because onPageSelected indexes it by page position.
	 */
	private void initDot(){
		//生成新的底部三个点，用于切换指示
		dot1 = (ImageView) disclaimer.findViewById(R.id.dot1);
		dot2 = (ImageView) disclaimer.findViewById(R.id.dot2);
		dot3 = (ImageView) disclaimer.findViewById(R.id.dot3);
		mDotList.add(dot1);
		mDotList.add(dot2);
		mDotList.add(dot3);
		// Every dot is unlit first, then the first is lit, because page 0 is shown on start.
		resetDot();
		mDotList.get(0).setBackgroundResource(R.drawable.dot_shi);
	}
	
	public void doviewpager() {
		initDot();
		// Three pages are built to match the three dots. Changing one count without the other
		// makes mDotList.get(position) throw.
		for (int i = 0; i < 3; i++) {
			// Each page is a plain ImageView stretched to fill the pager over a white background;
			// images 1 to 3 go to pages 0 to 2.
			ImageView myim = new ImageView(mActivity);
			myim.setScaleType(ScaleType.FIT_XY);
			myim.setBackgroundResource(android.R.color.white);
			if(i==0){
				myim.setImageResource(R.drawable.maf_shan_1);
			}else if(i==1){
				myim.setImageResource(R.drawable.maf_shan_2);
			}else if(i==2){
				myim.setImageResource(R.drawable.maf_shan_3);
			}
			mViewList.add(myim);
		}
		// The adapter reads mViewList directly, so the list is filled before setAdapter.
		ViewPager myvp = (ViewPager) findViewById(R.id.pager);
		viewAdapter myap = new viewAdapter();
		myvp.setAdapter(myap);
		myvp.setOnPageChangeListener(new MyPagerChangeListener());
	}

	/**
	 * viewpager适配器
	 */
	private class viewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Follows the list size, 3 as built in doviewpager.
			return mViewList.size();
		}
		
		/**
		 * The page views are built once and kept in mViewList, so this only attaches the stored
		 * view. It returns that same view as the key, which is what isViewFromObject compares by
		 * identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mViewList.get(position), 0);
			return mViewList.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViewList.get(position));
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

	}
	
	//重置所有指示点，表示未选中
	private void resetDot(){
		// Dots are only switched between the two backgrounds; none are added or removed.
		int size = mDotList.size();
		for(int i=0; i<size; i++){
			mDotList.get(i).setBackgroundResource(R.drawable.dot_xu);
		}
	}
	
	private class MyPagerChangeListener implements OnPageChangeListener {
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		@Override
		public void onPageSelected(int position) {
			
			// Unlights all dots, then lights the one at position. For example, position 2 lights
			// dot3, records tag 170300 and posts goRegister for 1000 ms later. Each selection of
			// page 2 posts another call, and swiping away does not cancel it.
			resetDot();
			mDotList.get(position).setBackgroundResource(R.drawable.dot_shi);
			switch (position) {
			case 0://点亮第一个底部点
				//获取用户点击事件
				MySelfUtils.getInstance().getTagClick(mActivity, 170100);
				break;

			case 1://点亮第二个底部点
				//获取用户点击事件
				MySelfUtils.getInstance().getTagClick(mActivity, 170200);
				break;
				
			case 2://点亮第三个底部点
				//获取用户点击事件
				MySelfUtils.getInstance().getTagClick(mActivity, 170300);
				
				//延迟跳转
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						goRegister();
					}
				}, 1000);
				break;

			default:
				break;
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause are paired with MobclickAgent so the analytics library can time the
		// session.
		MobclickAgent.onResume(this);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

}
