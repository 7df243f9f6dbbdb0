/*
 * Shows a feedback form with a free-text box and a phone box, and posts the entry to a feedback
 * endpoint through HttpUtils. Submitting runs vali() first, which rejects blank text. ok() then
 * sends the stored "myuid" value, the phone text and the trimmed feedback, and clears both boxes
 * only when the callback reports success. The help button opens HelperActivity. The keyboard is
 * forced up on the feedback box at creation and hidden again in onPause.
 */
package calbelia.mafamily.act.setup;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.melvador.android.net.HttpUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.URLUtils;
import calbelia.mafamily.widgets.BaseActivity;

public class MainDeedbackActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText feedbackEt, telEt;
	private Button questionBtn, okBtn;
	private SpannableString msp;
	private InputMethodManager imm;
	private TextView customserviceTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android throws once content has been added to
		// the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PushAgent.getInstance(this).onAppStart();
		setContentView(R.layout.fragment_feedback);
		initView();
	}

	private void initView() {

		View title = findViewById(R.id.title);
		((TextView) title.findViewById(R.id.newTitleTv)).setText("意见反馈");
		FrameLayout rightBtn = (FrameLayout) title.findViewById(R.id.rightBtn);
		rightBtn.setVisibility(View.GONE);

		feedbackEt = (EditText) findViewById(R.id.feedbackEt);
		telEt = (EditText) findViewById(R.id.telEt);
		questionBtn = (Button) findViewById(R.id.questionBtn);
		okBtn = (Button) findViewById(R.id.okBtn);
		customserviceTv = (TextView) findViewById(R.id.tv_custom_service);

		questionBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		customserviceTv.setText(getResources().getString(
				R.string.custom_service_text));
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		feedbackEt.requestFocus();
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why onPause
		// calls hideKeyBoard().
		imm.showSoftInput(feedbackEt, imm.SHOW_FORCED);
	}

	public void backOnClick(View view) {
		mActivity.finish();
	}

	@Override
	public void onClick(View v) {
		// Clicks from any other view fall through and do nothing.
		switch (v.getId()) {
		case R.id.okBtn:
			ok();
			break;
		case R.id.questionBtn:
			Intent intent = new Intent(this, HelperActivity.class);
			startActivity(intent);
			break;

		}

	}

	/**
	 * Only the feedback text is trimmed: "  hi " is sent as "hi", while the phone text goes out as
	 * typed.
	 */
	private void ok() {
		if (vali()) {
			HttpUtils.startHttpPost("http://client.feedback.example/api/gpc_feedback.php",URLUtils.getDeedBackPara(this, SPUtils.getMySelf("myuid"),
					telEt.getText().toString(), feedbackEt.getText().toString()
							.trim()), new HttpUtils.HttpResultCallback() {

						@Override
						public void result(String url, boolean isResult,
								String jsonStr) {
							// A failed post shows nothing and leaves both boxes filled, so the
							// user can send again.
							if (isResult) {
								Toast.makeText(MainDeedbackActivity.this,
										"感谢您的反馈，我们会尽快处理", 1000).show();
								feedbackEt.setText("");
								telEt.setText("");
							}
						}
					});

		}
	}

	public void hideKeyBoard() {
		imm.hideSoftInputFromWindow(feedbackEt.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(telEt.getWindowToken(), 0);
	}

	/**
	 * Whitespace-only text counts as empty: "   " trims to "" and gives a toast and false. The
	 * phone box is never checked.
	 */
	private boolean vali() {
		boolean result = true;
		if (feedbackEt.getText().toString().trim().equals("")) {
			Toast.makeText(this, "请输入内容", 1000).show();
			result = false;
		}
		return result;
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
		// Closes the forced keyboard so it does not stay over whatever screen comes next.
		hideKeyBoard();
	}

}
