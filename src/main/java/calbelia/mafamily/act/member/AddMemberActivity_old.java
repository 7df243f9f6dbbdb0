/*
 * Adds a family member by phone number. The user picks a child or parent role and may enter a
 * password; the request goes out through the shared UDPSocket singleton. Replies come back through
 * addHandler, which is registered in initData and removed in onDestroy. On one reply code the
 * member is stored in the local database and the static listener is told; another reply code leads
 * to an invite request. The role field and the last entered telphone are shared between the click
 * handler and addHandler.
 */
package calbelia.mafamily.act.member;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.melvador.widget.dialog.DialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.PhoneNumUtil;
import calbelia.mafamily.widgets.BaseActivity;

public class AddMemberActivity_old extends BaseActivity {
	private RadioGroup addGroup;	
	private TextView descTv;
	private EditText telphoneEt, passwordEt;

	private Dialog progressDialog;
	private UserModel userModel;
	/**
	 * Starts at 2 to match the default child text. The radio listener changes it, and both
	 * outgoing requests and the saved entity read it.
	 */
	private int role = 2;//2代表宝贝，1代表家长
	
	/**
	 * Kept as a field because addHandler reuses it in the invite request after the add reply
	 * arrives.
	 */
	String telphone = null;
	/**
	 * Static, so one listener is shared by every instance and survives this activity;
	 * setOnMemberChangeListener replaces it.
	 */
	static private OnMemberChangeListener onMemberChangeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView, so this line
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		setContentView(R.layout.act_add_member_old);
		
		// Runs before initView so the UDP handler is registered before the user can send anything.
		initData();
		initView();
	}

	private void initData() {
		userModel = new UserModel(mActivity);
		UDPSocket.getInstance(mActivity).registerCallBackHandler(addHandler);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the handler and clears its queued messages so that late socket replies
		// cannot reach a finished activity.
		UDPSocket.getInstance(getApplicationContext()).unregisterCallBackHandler(addHandler);
		addHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void initView() {
		View title = findViewById(R.id.title);
		TextView titleTv = (TextView)title.findViewById(R.id.newTitleTv);
		titleTv.setText("添加成员");
		
		addGroup = (RadioGroup) findViewById(R.id.addGroup);
		descTv = (TextView) findViewById(R.id.descTv);
		telphoneEt = (EditText) findViewById(R.id.usernameEt);
		passwordEt = (EditText) findViewById(R.id.passwordEt);
		
		addGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Two separate ifs; a checked id matching neither button leaves the role and
				// description unchanged.
				if (checkedId == R.id.addRb0) {
					role = 2;
					descTv.setText("宝贝角色的手机，接受家长手机管理");
				} 
				if (checkedId == R.id.addRb1) {
					role = 1;
					descTv.setText("家长角色的手机，可以了解宝贝手机使用时长和位置");
				}
			}
			
		});
	}
	
	public void backOnClick(View v){
		this.mActivity.finish();
	}
	
	public void addMemberOnClick(View v){
		telphone = telphoneEt.getText().toString().trim();
		String password = passwordEt.getText().toString().trim();
	
		// The request goes out only if validate passes and getPwd does not return its "err"
		// sentinel. Every rejection has already shown a toast.
		if (validate(telphone)) {
			String pwd = getPwd(telphone, password);
			if (!pwd.equals("err")) {
				progressDialog = DialogUtil.getProgressDialog(mActivity, "正在添加...");
				progressDialog.setCancelable(true);
				progressDialog.show();
				// The family id and own uid come from FS's self record. The role is sent as a
				// string, for example "2".
				UDPSocket.getInstance(mActivity).sendAddMemberRequest(FS.getInstance().self().getFid(), FS.getInstance().self().getUid(), pwd, telphone, "" + role);
			}
		}
	}
	
	public void scanMemberOnClick(View v){
		this.mActivity.finish();
		// finish only schedules the close, so starting the scan activity afterwards still works.
		Intent it = new Intent(this, ScanMemberActivity.class);
		startActivity(it);
	}
	
	// 未填写密码时以手机号作为密码
	private String getPwd(String tel,String pwd){
		// A non-empty password must be 6 to 18 chars. "abc" (length 3) gives a toast and "err". A
		// typed "err" is also only 3 chars, so it cannot pass as a real password.
		if (!pwd.equals("")) {
			if (pwd.length() > 18 || pwd.length() < 6) {
				Toast.makeText(this.mActivity, "请输入6~18位的密码！", Toast.LENGTH_SHORT).show();
				return "err";
			}else {
				return pwd;
			}
		}else {
			return tel;
		}
	}
	
	private boolean validate(String telphone) {
		// Checks run in order: empty, mobile format, equal to own uid (case-insensitive), then no
		// network. Only the first failing check shows its toast.
		if (!telphone.equals("")) {
			if (!PhoneNumUtil.isMobileNo(telphone)) {
				Toast.makeText(this.mActivity, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
				return false;
			} else if (FS.getInstance().self().getUid().equalsIgnoreCase(telphone)) {
				Toast.makeText(this.mActivity, "自己不能添加自己，也没有必要！", Toast.LENGTH_SHORT).show();
				return false;
			} else 
			if (NetUtils.getInstance().netstate() == 0) {
				Toast.makeText(this.mActivity, "当前没有网路连接", Toast.LENGTH_SHORT).show();
				return false;
			}
			return true;
		} else {
			Toast.makeText(this.mActivity, "请输入对方手机号码", Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	
	private final Handler addHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			String roleName = null;
			switch (msg.what) {
			// For code 50011, the spinner closes and an invite for the same phone and role is sent
			// at once.
			case 50011:
				progressDialog.dismiss();
				UDPSocket.getInstance(mActivity).sendInviteMemberRequest(FS.getInstance().self().getFid(), FS.getInstance().self().getUid(), telphone, "" + role);
				break;

			case 50021:
				DialogUtil.showDialog(mActivity, "提示", (String)msg.obj, null, false);
				break;

			// For code 80001, msg.obj is read as a map with "UID" and "FID" keys. The UID fills
			// both the first and last entity fields.
			case 80001:
				progressDialog.dismiss();
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>)msg.obj;
				if (role == 2) {
					roleName = "宝贝";
				} else {
					roleName = "家长";
				}
				
				UserInfoEntity user = new UserInfoEntity(map.get("UID"), map.get("FID"), roleName, role, map.get("UID"));
				userModel.insertUserInfo(user);
				// Runs after the insert so FS reloads data that already contains the new member.
				FS.getInstance().updateDBData();
				
				if (null != onMemberChangeListener) {
					onMemberChangeListener.onAddMember();
				}
				
				// The dialog's button is the only path that closes the activity after a successful
				// add.
				DialogUtil.showDialog(mActivity, "提示", "添加"+roleName+" " + map.get("UID") + "成功" + "\n\n需要对方手机也下载安装\"跟屁虫\"，并使用此用户帐号登录\"跟屁虫\"，您才能够看到对方的地理位置与手机使用情况！", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mActivity.finish();
					}
				}, false);
				break;

			case 80002:
				// arg1 equal to 1 means the invite was sent; any other value shows msg.obj as the
				// reason.
				if(msg.arg1 == 1)
					DialogUtil.showDialog(mActivity, "提示", "已发送邀请" + "\n\n当对方上线并接受邀请后，您才能看到对方的地理位置和手机使用情况", null, false);
				else
					DialogUtil.showDialog(mActivity, "提示", "邀请失败" + "\n\n" + (String) msg.obj, null, false);
				break;

			default:
				break;
			}
		}
	};
	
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

	/**
	 * Static accessors for the shared listener; they hold no state tied to an instance.
	 */
	public static OnMemberChangeListener getOnMemberChangeListener() {
		return onMemberChangeListener;
	}

	public static void setOnMemberChangeListener(
			OnMemberChangeListener onMemberChangeListener) {
		AddMemberActivity_old.onMemberChangeListener = onMemberChangeListener;
	}
	
	public interface OnMemberChangeListener{
		public void onAddMember();
	}
	
	
	
}
