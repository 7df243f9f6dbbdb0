/*
 * Same feedback form as the activity, as a fragment served through a lazily created static
 * instance. getInstance() creates the object on its first call and returns that same object on
 * every later call. onCreateView inflates the form and wires it on each call. Submitting
 * validates, posts and clears as in the activity. Page timing and keyboard hiding hang on the base
 * class's onSelfResume, onSelfPause and onSelfDetach hooks.
 */
package calbelia.mafamily.act.setup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.melvador.android.net.HttpUtils;
import com.umeng.analytics.MobclickAgent;

import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.URLUtils;
import calbelia.mafamily.widgets.BaseFragment;

public class MainDeedbackFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Set once by getInstance() and never reset, so view fields from an earlier onCreateView stay
	 * on this object until the next inflation.
	 */
	private static MainDeedbackFragment _instance = null;

	public static MainDeedbackFragment getInstance() {
		if (_instance == null) {
			_instance = new MainDeedbackFragment();
		}
		return _instance;
	}

	private LayoutInflater mInflater;
	private View rootView;
	private EditText feedbackEt, telEt;
	private Button questionBtn, okBtn;
	private SpannableString msp;
	private InputMethodManager imm;
	private TextView customserviceTv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mInflater = inflater;
		rootView = inflater.inflate(R.layout.fragment_feedback, container,
				false);
		initView(rootView);

		// The base class's return value is ignored; the inflated form is what gets returned.
		super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	private void initView(View rootView) {

		View title = rootView.findViewById(R.id.title);
		((TextView) title.findViewById(R.id.newTitleTv)).setText("帮助与反馈");
		// This title bar's right-hand button is looked up under rightFraBtn and hidden.
		FrameLayout rightBtn = (FrameLayout) title
				.findViewById(R.id.rightFraBtn);
		rightBtn.setVisibility(View.GONE);

		feedbackEt = (EditText) rootView.findViewById(R.id.feedbackEt);
		telEt = (EditText) rootView.findViewById(R.id.telEt);
		questionBtn = (Button) rootView.findViewById(R.id.questionBtn);
		okBtn = (Button) rootView.findViewById(R.id.okBtn);
		customserviceTv = (TextView) rootView
				.findViewById(R.id.tv_custom_service);

		questionBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		customserviceTv.setText(getResources().getString(
				R.string.custom_service_text));
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);

		feedbackEt.requestFocus();
		// This toggles rather than forces: if the keyboard is already showing, it gets hidden
		// instead.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.okBtn:
			ok();
			break;
		case R.id.questionBtn:
			Intent intent = new Intent(getActivity(), HelperActivity.class);
			startActivity(intent);
			break;

		}

	}

	/**
	 * Sends the same fields as the activity, with only the feedback text trimmed.
	 */
	private void ok() {
		if (vali()) {
			HttpUtils.startHttpPost("http://client.feedback.example/api/gpc_feedback.php",URLUtils.getDeedBackPara(getActivity(), SPUtils.getMySelf("myuid"),
					telEt.getText().toString(), feedbackEt.getText().toString()
							.trim()), new HttpUtils.HttpResultCallback() {

						@Override
						public void result(String url, boolean isResult,
								String jsonStr) {
							// Fields are cleared only on success, so after a failed post the text
							// stays for another try. The page may be gone by now, so the toast
							// goes through the activity it was on (mActivity).
							if (isResult) {
								Toast.makeText(mActivity, "感谢您的反馈，我们会尽快处理", 1000)
										.show();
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
	 * Blank or whitespace-only text returns false after a toast. The phone box may be left empty.
	 */
	private boolean vali() {
		boolean result = true;
		if (feedbackEt.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), "请输入内容", 1000).show();
			result = false;
		}
		return result;
	}

	@Override
	public void onSelfResume() {
		// Uses the same page name as onPageEnd so that the start and end calls pair up.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面
	}

	@Override
	public void onSelfPause() {
		MobclickAgent.onPageEnd("MainScreen");
		// Hides the keyboard for both boxes when the page pauses.
		hideKeyBoard();
	}

	@Override
	public void onSelfDetach() {
		// Also hides the keyboard on detach, for the case where the fragment leaves without
		// passing through onSelfPause.
		hideKeyBoard();
	}
}
