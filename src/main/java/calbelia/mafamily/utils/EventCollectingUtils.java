package calbelia.mafamily.utils;

import android.content.Context;

import com.melvador.android.net.HttpUtils;
import com.melvador.android.net.JSONParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.entity.ActionEntity3;

/**
 * Counts events of the app by type and sends the counts with the click statistics (gpc_activity.php).
 */
public class EventCollectingUtils {

	private static EventCollectingUtils instance;
	private final Context context;
	private final Map<Integer, Integer> events = new LinkedHashMap<Integer, Integer>();

	private EventCollectingUtils(Context context) {
		this.context = context;
	}

	public synchronized static EventCollectingUtils getInstance(Context context) {
		if (instance == null) {
			instance = new EventCollectingUtils(context.getApplicationContext());
		}
		return instance;
	}

	/** Counts one event of the type; the data has no field in the upload. */
	public void keepEvent(int type, Object data) {
		add(type, 1);
	}

	private synchronized void add(int type, int n) {
		Integer had = events.get(type);
		events.put(type, had == null ? n : had + n);
	}

	/** Sends the counts kept so far; they are kept again when the server does not take them. */
	public synchronized void sendEventLog() {
		if (events.isEmpty()) {
			return;
		}
		final List<ActionEntity3> sent = new ArrayList<ActionEntity3>();
		for (Map.Entry<Integer, Integer> e : events.entrySet()) {
			sent.add(new ActionEntity3(String.valueOf(e.getKey()), e.getValue()));
		}
		events.clear();
		HttpUtils.startHttpPost(URLUtils.URL_ACTION, URLUtils.getActionClickPara(context, sent),
				new HttpUtils.HttpResultCallback() {
					@Override
					public void result(String url, boolean isResult, String jsonStr) {
						if (!isResult || !"true".equals(JSONParser.getString(JSONParser.getJSONObject(jsonStr), "status"))) {
							for (ActionEntity3 e : sent) {
								add(e.getActionNum(), e.getCount());
							}
						}
					}
				});
	}
}
