package calbelia.mafamily.widgets;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.melvador.android.net.HttpUtils;

/**
 * The app's web page view, as the layouts name it. The pages on the code's server hosts (*.example) come from the
 * server of the app's setting, as HttpUtils sends its requests.
 */
public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void loadUrl(String url) {
		String host = Uri.parse(url).getHost();
		super.loadUrl(host != null && host.endsWith(".example") ? HttpUtils.toServer(url) : url);
	}
}
