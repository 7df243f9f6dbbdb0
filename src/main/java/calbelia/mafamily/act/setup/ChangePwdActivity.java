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

import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 修改密码: the old and the new password go to the server; the new one is stored once it agrees.
 */
public class ChangePwdActivity extends BaseActivity {

	private EditText oldEt, newEt;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 60106: // 密码已修改
				SPUtils.setPassWord(newEt.getText().toString());
				Toast.makeText(ChangePwdActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 60100: // 错误
				Toast.makeText(ChangePwdActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_member_edit2);
		((TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv)).setText("修改密码");
		oldEt = (EditText) findViewById(R.id.firstEt);
		newEt = (EditText) findViewById(R.id.secondEt);
		oldEt.setHint("原密码");
		newEt.setHint("新密码（6-16位）");
		oldEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		findViewById(R.id.okBtn).setOnClickListener(this);
		UDPSocket.getInstance(this).registerCallBackHandler(handler);
	}

	@Override
	public void onClick(View v) {
		UDPSocket.getInstance(this).sendChangePassword(SPUtils.getUID(), oldEt.getText().toString(),
				newEt.getText().toString());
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

	@Override
	protected void onDestroy() {
		UDPSocket.getInstance(this).unregisterCallBackHandler(handler);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
