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
import calbelia.mafamily.utils.PhoneNumUtil;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 修改手机号码: the new number, a verification code texted to it, and the change (zone 86) through AbroadLoginUtils.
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
			} else if (msg.what == AbroadLoginUtils.UPDATE_ERR) {
				Toast.makeText(ChangeTelActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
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
		findViewById(R.id.codeBtn).setVisibility(View.VISIBLE);
		findViewById(R.id.codeBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String tel = telEt.getText().toString().trim();
		if (v.getId() != R.id.codeBtn) {
			AbroadLoginUtils.getInstance().doChangeTelNo(this, handler, tel, codeEt.getText().toString().trim(), "86");
		} else if (PhoneNumUtil.isMobileNo(tel)) {
			// the code comes by SMS to the new number
			AbroadLoginUtils.getInstance().doResponseCode(this, SPUtils.getMySelf("myuid"), tel, "86", "",
					"update_phone");
		} else {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		}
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
