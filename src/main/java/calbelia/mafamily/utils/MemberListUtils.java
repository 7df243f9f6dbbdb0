package calbelia.mafamily.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.melvador.android.net.HttpUtils;
import com.melvador.android.net.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.db.provider.DBMain;
import calbelia.mafamily.entity.MemberInfoEntity;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UDPSocket;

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

	private static List<UserInfoEntity> users(JSONArray array) {
		return JsonUtils.JsonToEntity(array.toString(), new TypeToken<ArrayList<UserInfoEntity>>() {
		}.getType());
	}

	private static void post(String from, HttpUtils.HttpResultCallback cb) {
		MyTaskUtils.post(from, SPUtils.getMySelf("myuid"), SPUtils.getMySelf("myurad"), null, cb);
	}
}
