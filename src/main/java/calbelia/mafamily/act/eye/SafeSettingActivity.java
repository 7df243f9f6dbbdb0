/*
 * Loads a web page for editing the allowed-app list and passes it the package names that
 * ListSettingUtils reports as installed. getPkNames joins the names, and the result is URL-encoded
 * and appended as a query parameter. The page then loads in a WebView with JavaScript enabled.
 * When NetUtils reports no network, a toast is shown and nothing is loaded.
 */
package calbelia.mafamily.act.eye;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import calbelia.mafamily.entity.SecurityAppEntity;
import calbelia.mafamily.utils.ListSettingUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 白名单设置界面，用WEBVIEW显示
 *
 */
public class SafeSettingActivity extends BaseActivity {
	private String URL_SECURITY_APP="http://client.example/page/gpc_security.php";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		//统计推送的打开率
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		setContentView(R.layout.act_help_safesettingactivity);
		mTag = 180100;
		((TextView)findViewById(R.id.title).findViewById(R.id.newTitleTv)).setText("白名单设置");
		WebView webView=(WebView)findViewById(R.id.act_help_safe_webView1);
		webView.getSettings().setJavaScriptEnabled(true);

		StringBuilder buf = new StringBuilder(URL_SECURITY_APP);
		buf.append("?");
		try {
			// UTF-8 encoding turns the commas into %2C; if encoding fails, the address ends with
			// "?" and the page loads without the parameter.
			buf.append("pk_name="+URLEncoder.encode(getPkNames(),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        // A network state of 0 is treated as offline.
        if ( NetUtils.getInstance().netstate() == 0 ) {
	           Toast.makeText(mActivity, "您的网络已断开，检查后重试！", Toast.LENGTH_SHORT).show(); 
        }else{
        	webView.loadUrl(buf.toString());
        }
	}
	public void backOnClick(View v) {
		mActivity.finish();
	}
	/**
	 * Joins names with commas and no trailing comma, so a, b, c gives "a,b,c"; an empty list gives
	 * "", leaving the parameter empty.
	 */
	private String getPkNames(){
		String datas = "";
		List<SecurityAppEntity> pks = ListSettingUtils.getInstance().getAllApk(mActivity);
		for(int i=0;i<pks.size();i++){
			if(i != pks.size()-1){
				datas += pks.get(i).getPkName()+",";
			}else{
				datas += pks.get(pks.size()-1).getPkName();
			}
		}
		return datas;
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
