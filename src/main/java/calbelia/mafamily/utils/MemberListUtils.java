package calbelia.mafamily.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calbelia.mafamily.R;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.melvador.android.net.HttpUtils;
import com.melvador.android.net.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.act.member.CaptureActivity;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.db.provider.DBMain;
import calbelia.mafamily.entity.MemberInfoEntity;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.code.CodeUtils;

/**
 * The family: the member list (kept in FS.mMemberAll and userTable too), the member now chosen on the pages,
 * and the members' random keys ("urad", membersTable) that member-scoped requests are encrypted with.
 */
public class MemberListUtils {

	private static MemberListUtils instance;
	private List<UserInfoEntity> members;
	private UserInfoEntity currentUser;

	public synchronized static MemberListUtils getInstance() {
		if (instance == null) {
			instance = new MemberListUtils();
		}
		return instance;
	}

	public List<UserInfoEntity> getMembers() {
		return members;
	}

	/** Keeps the list, and as the family of FS and of userTable. */
	public void setMembers(List<UserInfoEntity> members) {
		this.members = members;
		if (members == null) {
			return;
		}
		UserModel model = new UserModel(FS.getInstance());
		for (UserInfoEntity old : model.queryAll()) {
			model.deleteUserInfo(old.getUid());
		}
		for (UserInfoEntity m : members) {
			model.insertUserInfo(m);
		}
		FS.getInstance().mMemberAll = new ArrayList<UserInfoEntity>(members);
	}

	public UserInfoEntity getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(UserInfoEntity user) {
		currentUser = user;
	}

	/** Oneself is the member chosen first. */
	public void initCurMember() {
		currentUser = FS.getInstance().self();
	}

	/** The chosen member with its key, or null when membersTable does not hold it. */
	public MemberInfoEntity getCurMemberURAD(Context context) {
		if (currentUser == null) {
			return null;
		}
		Cursor c = DBMain.getInstance(context).getReadableDatabase().query("membersTable",
				new String[] { "_uid", "_urad", "_name", "_role", "_phone", "_avatar" }, "_uid=?",
				new String[] { currentUser.getUid() }, null, null, null);
		MemberInfoEntity member = null;
		if (c.moveToFirst()) {
			member = new MemberInfoEntity(c.getString(0), c.getString(1), c.getString(2), c.getInt(3), c.getString(4),
					c.getString(5));
		}
		c.close();
		return member;
	}

	/** The key of a member: from membersTable, one's own from SPUtils. */
	static String getURAD(Context context, String uid) {
		if (uid.equals(SPUtils.getMySelf("myuid"))) {
			return SPUtils.getMySelf("myurad");
		}
		Cursor c = DBMain.getInstance(context).getReadableDatabase().query("membersTable", new String[] { "_urad" },
				"_uid=?", new String[] { uid }, null, null, null);
		String urad = c.moveToFirst() ? c.getString(0) : "";
		c.close();
		return urad;
	}

	/** The family with the members' keys (kept in membersTable): 360 with the List of UserInfoEntity. */
	public void getMembersUID(final Context context, final Handler handler) {
		post("member_list", new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				if (!isResult) {
					return;
				}
				JSONArray array = JSONParser.getJSONArray(JSONParser.getJSONObject(jsonStr), "members");
				SQLiteDatabase db = DBMain.getInstance(context).getWritableDatabase();
				db.delete("membersTable", null, null);
				for (int i = 0; i < array.length(); i++) {
					JSONObject m = JSONParser.getJSONObject(array, i);
					ContentValues v = new ContentValues();
					v.put("_uid", JSONParser.getString(m, "uid"));
					v.put("_urad", JSONParser.getString(m, "urad"));
					v.put("_name", JSONParser.getString(m, "nickname"));
					v.put("_phone", JSONParser.getString(m, "telephone"));
					v.put("_role", JSONParser.getString(m, "role"));
					v.put("_avatar", JSONParser.getString(m, "icon"));
					db.insert("membersTable", null, v);
				}
				List<UserInfoEntity> list = users(array);
				setMembers(list);
				MyTaskUtils.send(handler, 360, list);
			}
		});
	}

	/** The members online now, into FS.mOlMember. */
	public void getMembersUID4Online(Context context, Handler handler) {
		post("online_list", new HttpUtils.HttpResultCallback() {
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				if (isResult) {
					FS.getInstance().mOlMember = users(
							JSONParser.getJSONArray(JSONParser.getJSONObject(jsonStr), "members"));
				}
			}
		});
	}

	/** Asks the member's state (10323 to every registered handler), so the pages show it. */
	public void requestStatusToNotifyEveryOnline(String uid) {
		UDPSocket.getInstance(FS.getInstance()).sendGetUserStateRequest(SPUtils.getUID(), uid);
	}

	/** The add-member popup at the top right, under anchor: scan a member's code, or show one's own. */
	public void showAddMember(final Activity act, View anchor) {
		View popupView = act.getLayoutInflater().inflate(R.layout.popview_addmember, null);
		final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setWidth(UIUtils.currentScreenX() / 2);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(act.getResources(), (Bitmap) null));
		popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT,
				(int) act.getResources().getDimension(R.dimen.hor_spacing8),
				(int) act.getResources().getDimension(R.dimen.oldaddmember_verspacing));
		popupView.findViewById(R.id.addmember_popview_scanner).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.startActivity(new Intent(act, CaptureActivity.class));
				popupWindow.dismiss();
			}
		});
		popupView.findViewById(R.id.addmember_popview_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View codeView = LayoutInflater.from(act).inflate(R.layout.dlg_mycode, null);
				try {
					((ImageView) codeView.findViewById(R.id.iv_dl_qrcode)).setImageBitmap(CodeUtils.getInstance(act)
							.qr_code(BarcodeFormat.QR_CODE));
				} catch (WriterException e) {
					e.printStackTrace();
				}
				FS.getInstance().loadIcon(act, (ImageView) codeView.findViewById(R.id.iv_mycode_headericon),
						FS.getInstance().self().getUid(), 1);
				((TextView) codeView.findViewById(R.id.tv_mycode_nickname)).setText(FS.getInstance().self().getNickname());
				((TextView) codeView.findViewById(R.id.tv_mycode_uid)).setText(FS.getInstance().self().getUid());
				new AlertDialog.Builder(act).setView(codeView).show();
				popupWindow.dismiss();
			}
		});
	}

	private static List<UserInfoEntity> users(JSONArray array) {
		return JsonUtils.JsonToEntity(array.toString(), new TypeToken<ArrayList<UserInfoEntity>>() {
		}.getType());
	}

	private static void post(String from, HttpUtils.HttpResultCallback cb) {
		MyTaskUtils.post(from, SPUtils.getMySelf("myuid"), SPUtils.getMySelf("myurad"), null, cb);
	}
}
