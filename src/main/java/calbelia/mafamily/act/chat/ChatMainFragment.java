package calbelia.mafamily.act.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.melvador.java.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.db.model.MsgModel;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseFragment;

/**
 * 家庭聊天室: the family's text messages from msgTable, oldest first. A message sent here goes to
 * the family through UDPSocket and is kept at once. MainService keeps the ones that arrive and
 * sends com.calbelia.MsgBroadcast, on which the list is read again.
 */
public class ChatMainFragment extends BaseFragment {
	private static ChatMainFragment _instance = null;

	public static ChatMainFragment getInstance() {
		if (_instance == null) {
			_instance = new ChatMainFragment();
		}
		return _instance;
	}

	private ListView msgLv;
	private EditText msgEt;
	private final List<String> lines = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private MsgReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_chat, container, false);
		((TextView) rootView.findViewById(R.id.title).findViewById(R.id.newTitleTv)).setText("家庭聊天室");
		msgLv = (ListView) rootView.findViewById(R.id.msgLv);
		msgEt = (EditText) rootView.findViewById(R.id.msgEt);
		rootView.findViewById(R.id.sendBtn).setOnClickListener(this);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, lines);
		msgLv.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sendBtn) {
			send();
		}
		super.onClick(v);
	}

	private void send() {
		String text = msgEt.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			return;
		}
		String fid = SPUtils.getFID();
		String uid = SPUtils.getUID();
		UDPSocket.getInstance(mActivity).sendChatMessage(fid, uid, text);
		new MsgModel(mActivity).insert(fid, uid, FS.getInstance().self().getNickname(),
				TimeUtils.getCurrentTimeString(), text);
		msgEt.setText("");
		refresh();
	}

	private void refresh() {
		lines.clear();
		for (Map<String, String> m : new MsgModel(mActivity).queryByFid(SPUtils.getFID())) {
			lines.add(m.get("nickname") + "  " + m.get("time") + "\n" + m.get("text"));
		}
		adapter.notifyDataSetChanged();
		msgLv.setSelection(lines.size() - 1);
	}

	@Override
	public void onSelfResume() {
		MobclickAgent.onPageStart("ChatMainFragment");
		receiver = new MsgReceiver();
		getActivity().registerReceiver(receiver, new IntentFilter("com.calbelia.MsgBroadcast"));
		refresh();
	}

	@Override
	public void onSelfPause() {
		MobclickAgent.onPageEnd("ChatMainFragment");
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onSelfDetach() {
	}

	private class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	}
}
