package calbelia.mafamily.act.setup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.utils.AbroadLoginUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 修改手机号码: the new number and its verification code (zone 86) through AbroadLoginUtils.
 */
public class ChangeTelActivity extends BaseActivity {

	private EditText telEt, codeEt;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == AbroadLoginUtils.UPDATE_SUC) {
				String tel = telEt.getText().toString().trim();
				SPUtils.setUidByPhoneNum(tel);
				FS.getInstance().self().setTelephone(tel);
				Toast.makeText(ChangeTelActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_member_edit2);
		((TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv)).setText("修改手机号码");
		telEt = (EditText) findViewById(R.id.firstEt);
		codeEt = (EditText) findViewById(R.id.secondEt);
		telEt.setHint("新手机号码");
		codeEt.setHint("验证码");
		telEt.setInputType(InputType.TYPE_CLASS_PHONE);
		codeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
		findViewById(R.id.okBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		AbroadLoginUtils.getInstance().doChangeTelNo(this, handler, telEt.getText().toString().trim(),
				codeEt.getText().toString().trim(), "86");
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
