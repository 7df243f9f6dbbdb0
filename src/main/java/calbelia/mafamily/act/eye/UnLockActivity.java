/*
 * Takes a six-digit code through ten digit buttons and unlocks the phone through
 * LockActivity.unLockPhone when the code matches. onCreate must run initData, initView and setView
 * in that order, because setView writes to the hint view that initView looks up. The expected code
 * is fixed unless SPUtils reports role 2, in which case the stored baby lock password is used.
 */
package calbelia.mafamily.act.eye;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 解锁界面
 *
 */

public class UnLockActivity extends BaseActivity {

	String currentPassWord = "";
	String lockPassWord = "123456";//解锁密码

	private TextView tishiTv;
	private ImageView p1,p2,p3,p4,p5,p6;
	/**
	 * Six indicator dots in entry order; dot i is filled once i+1 digits have been entered.
	 */
	private ImageView[] ps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//统计推送的打开率
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		setContentView(R.layout.act_unlock);
		initData();
		initView();
		setView();
	}

	private void initData(){
        if(SPUtils.getRole() != 2){
			lockPassWord = "123456";
        }else{
			lockPassWord = SPUtils.getBabyLockPwd();
        }
	}
	
	private void initView(){
		tishiTv = (TextView) findViewById(R.id.tishiTv);
		p1 = (ImageView) findViewById(R.id.p1);
		p2 = (ImageView) findViewById(R.id.p2);
		p3 = (ImageView) findViewById(R.id.p3);
		p4 = (ImageView) findViewById(R.id.p4);
		p5 = (ImageView) findViewById(R.id.p5);
		p6 = (ImageView) findViewById(R.id.p6);
		ps = new ImageView[]{p1,p2,p3,p4,p5,p6};
	}
	
	private void setView(){
        if(SPUtils.getRole() != 2){
			// For roles other than 2, the hint shows the same fixed code that initData expects.
			tishiTv.setText("解锁密码为：123456");
        }else{
			tishiTv.setText("请输入密码");
        }
	}
	
	/**
	 * Digits past the sixth are ignored, and validation runs after every press. For example, after
	 * 4 and 7, currentPassWord is "47" and dots 0 and 1 show d2.
	 */
	private void changePwd(int num){
		if(currentPassWord.length() < 6){
			tishiTv.setText("");
			currentPassWord += num;
			for (int i = 0; i < currentPassWord.length(); i++) {
				ps[i].setImageResource(R.drawable.d2);
			}
		}
		valiPwd();
	}
	
	private void valiPwd(){
		// Nothing happens before six digits. On a match, the own UID is sent as "IDto", so
		// unLockPhone also replies over UDP, and then this screen closes. On a mismatch, all six
		// dots reset to d1 and entry starts over.
		if(currentPassWord.length() == 6){
			if(currentPassWord.equals(lockPassWord)){
				Map<String, String> map = new HashMap<String, String>();
				map.put("IDto", SPUtils.getUID());
				LockActivity.unLockPhone(map);
				mActivity.finish();
			}else{
				tishiTv.setText("密码错误");
				for (int i = 0; i < 6; i++) {
					ps[i].setImageResource(R.drawable.d1);
				}
				currentPassWord = "";
			}
		}
	}
	
	public void num0OnClick(View v){
		changePwd(0);
	}
	public void num1OnClick(View v){
		changePwd(1);
	}
	public void num2OnClick(View v){
		changePwd(2);
	}
	public void num3OnClick(View v){
		changePwd(3);
	}
	public void num4OnClick(View v){
		changePwd(4);
	}
	public void num5OnClick(View v){
		changePwd(5);
	}
	public void num6OnClick(View v){
		changePwd(6);
	}
	public void num7OnClick(View v){
		changePwd(7);
	}
	public void num8OnClick(View v){
		changePwd(8);
	}
	public void num9OnClick(View v){
		changePwd(9);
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
