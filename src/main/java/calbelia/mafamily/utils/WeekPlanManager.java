/*
 * Sends a target's weekly lock-phone plans to a server, either over the shared UDPSocket or
 * through encoded HTTP posts, and checks locally stored plans against the clock to lock or unlock
 * the phone. The add, change and delete calls check that fields are present before sending; the
 * HTTP variants report the outcome to a caller's Handler as one of the public message codes.
 * loopWeekPlan is meant to be called repeatedly: it reads every plan from WeekPlanDBModel and
 * keeps per-plan trigger flags in SPUtils, plus the static FS.lockPlanTag, across calls.
 */
package calbelia.mafamily.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.melvador.android.net.HttpUtils;
import com.melvador.android.net.JSONParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import calbelia.mafamily.act.eye.LockActivity;
import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.db.model.WeekPlanDBModel;
import calbelia.mafamily.entity.WeekPlanBean;
import calbelia.mafamily.model.UDPSocket;

public class WeekPlanManager {
	/**
	 * Taken from UDPSocket.getInstance in the constructor, so every manager built with a context
	 * shares the socket that instance returns.
	 */
	private UDPSocket socket;
	private Context context;
	/**
	 * Reset on each loopWeekPlan pass and set only when the current time falls inside some enabled
	 * plan's window for today.
	 */
	private boolean lockPlanTag = false;

	/**
	 * Message codes for the Handlers passed to doAddPlanPolicy, doUpdatePlanPolicy and
	 * doDelPlanPolicy; each pair is told apart only by its value.
	 */
	public static final int ADDPLAN_SUCCESS = 741;
	public static final int ADDPLAN_ERROR = 742;
	public static final int UPDATEPLAN_SUCCESS = 743;
	public static final int UPDATEPLAN_ERROR = 744;
	public static final int DELPLAN_SUCCESS = 745;
	public static final int DELPLAN_ERROR = 746;

	public WeekPlanManager(Context context) {
		this.context = context;
		socket = UDPSocket.getInstance(context);
	}

	/**
	 * Fields are checked in a fixed order; the first null one shows a toast naming it and nothing
	 * is sent, so at most one message appears per call.
	 */
	public void addWeekPlan(WeekPlanBean plan) {
		if (plan.getFamily_id() == null) {
			ToastShow("Family_id is null");
		} else if (plan.getUser_id() == null) {
			ToastShow("getUser_id is null");
		} else if (plan.getTarget_id() == null) {
			ToastShow("getTarget_id is null");
		} else if (plan.getStart_time() == null) {
			ToastShow("getStart_time is null");
		} else if (plan.getEnd_time() == null) {
			ToastShow("getEnd_time is null");
		} else if (plan.getWeek() == null) {
			ToastShow("getWeek is null");
		} else if (plan.getEnabled() == null) {
			ToastShow("getEnabled is null");
		} else {
			socket.add_LockPhone_Strategy(plan.getFamily_id(),
					plan.getUser_id(), plan.getTarget_id(),
					plan.getStart_time(), plan.getEnd_time(), plan.getWeek(),
					plan.getEnabled());
		}
	}

	/**
	 * Sends every plan in one socket call; an empty list returns before anything is sent, and the
	 * elements themselves are not null-checked.
	 */
	public void addWeekPlan(List<WeekPlanBean> planlist) {
		if (planlist.size() > 0) {

		} else {
			return;
		}
		List<Map<String, Object>> maps = new ArrayList<Map<String, Object>>();

		// 只要针对同一个宝贝的列表
		String family_id = planlist.get(0).getFamily_id();
		String user_id = planlist.get(0).getUser_id();
		String target_id = planlist.get(0).getTarget_id();

		// Only the time, day and enabled fields are taken from each element; keys such as
		// "starttime" and "WeekDay" are what add_LockPhone_Strategy_All receives.
		for (int i = 0; i < planlist.size(); i++) {
			Map<String, Object> map = new HashMap<>();
			map.put("starttime", planlist.get(i).getStart_time());
			map.put("stoptime", planlist.get(i).getEnd_time());
			map.put("WeekDay", planlist.get(i).getWeek());
			map.put("Enabled", planlist.get(i).getEnabled());
			maps.add(map);
		}

		// Family, user and target ids come from the first element only, so the list must hold
		// plans for a single target.
		socket.add_LockPhone_Strategy_All(planlist.get(0).getFamily_id(),
				planlist.get(0).getUser_id(), planlist.get(0).getTarget_id(),
				maps);
	}

	/**
	 * Deleting needs only the ids and the plan id; times and days are not checked.
	 */
	public void deleteWeekPlan(WeekPlanBean plan) {
		if (plan.getFamily_id() == null) {
			ToastShow("Family_id is null");
		} else if (plan.getUser_id() == null) {
			ToastShow("getUser_id is null");
		} else if (plan.getTarget_id() == null) {
			ToastShow("getTarget_id is null");
		} else if (plan.getPlan_id() == null) {
			ToastShow("getPlan_id is null");
		} else {
			socket.delete_LockPhone_Strategy(plan.getFamily_id(),
					plan.getUser_id(), plan.getTarget_id(), plan.getPlan_id());
		}
	}

	/**
	 * Like the single add, but plan_id is also required so the socket call can name the plan being
	 * replaced.
	 */
	public void changeWeekPlan(WeekPlanBean plan) {
		if (plan.getFamily_id() == null) {
			ToastShow("Family_id is null");
		} else if (plan.getUser_id() == null) {
			ToastShow("getUser_id is null");
		} else if (plan.getTarget_id() == null) {
			ToastShow("getTarget_id is null");
		} else if (plan.getPlan_id() == null) {
			ToastShow("getPlan_id is null");
		} else if (plan.getStart_time() == null) {
			ToastShow("getStart_time is null");
		} else if (plan.getEnd_time() == null) {
			ToastShow("getEnd_time is null");
		} else if (plan.getWeek() == null) {
			ToastShow("getWeek is null");
		} else if (plan.getEnabled() == null) {
			ToastShow("getEnabled is null");
		} else {
			socket.change_LockPhone_Strategy(plan.getFamily_id(),
					plan.getUser_id(), plan.getTarget_id(), plan.getPlan_id(),
					plan.getStart_time(), plan.getEnd_time(), plan.getWeek(),
					plan.getEnabled());
		}
	}

	/**
	 * Passes the three ids straight to the socket; any loaded plans arrive through whatever
	 * UDPSocket does with its reply.
	 */
	public void loadWeekPlan(String aFID, String aUID, String aTID) {
		socket.loadLockstrategy(aFID, aUID, aTID);
	}

	public void loadWeekPlanByBaby(String aFID, String aUID) {
	}

	// 手机端循环判断
	public void loopWeekPlan(Map<String, String> macaddress_babyid) {
		lockPlanTag = false;
		// The clock is pinned to GMT+8, so windows are compared in that zone whatever the device's
		// own zone is.
		List<WeekPlanBean> planList = WeekPlanDBModel.queryAll(context);
		Calendar calendar = Calendar.getInstance(TimeZone
				.getTimeZone("GMT+8:00"));
		int h = calendar.get(Calendar.HOUR_OF_DAY);
		int m = calendar.get(Calendar.MINUTE);
		// Only a pass that lands on minute 00:00 resets every plan's stored flag to true, letting
		// each plan trigger once more that day.
		if (h == 0 && m == 0) {// 时间到0点的时候，把所有锁定计划打开
			for (int i = 0; i < planList.size(); i++) {
				SPUtils.setWeekPlanClose(planList.get(i).getPlan_id(),
						planList.get(i).getWeek(),
						planList.get(i).getStart_time(),
						planList.get(i).getEnd_time(), true);
			}
		}
		for (int i = 0; i < planList.size(); i++) {
			// Enabled must be exactly "1"; a null value here throws.
			if (planList.get(i).getEnabled().equals("1")) {
				int day = calendar.get(Calendar.DAY_OF_WEEK);
				int day_cn = 0;
				// Maps Calendar days to 1 = Monday through 7 = Sunday, the digits the week string
				// is searched for.
				switch (day) {
				case Calendar.SUNDAY:
					day_cn = 7;
					break;
				case Calendar.MONDAY:
					day_cn = 1;
					break;
				case Calendar.TUESDAY:
					day_cn = 2;
					break;
				case Calendar.WEDNESDAY:
					day_cn = 3;
					break;
				case Calendar.THURSDAY:
					day_cn = 4;
					break;
				case Calendar.FRIDAY:
					day_cn = 5;
					break;
				case Calendar.SATURDAY:
					day_cn = 6;
					break;
				default:
					break;
				}
				// A substring test: week "135" matches on Wednesday, because day_cn 3 gives "3".
				if (planList.get(i).getWeek().indexOf(day_cn + "") != -1) {
					// 获取当前时间，转换成总分钟
					h = calendar.get(Calendar.HOUR_OF_DAY);
					m = calendar.get(Calendar.MINUTE);
					int now = h * 60 + m;
					// 开始时间和结束时间转换成总分钟
					int start_h = Integer.parseInt(planList.get(i)
							.getStart_time().substring(0, 2));
					int start_m = Integer.parseInt(planList.get(i)
							.getStart_time().substring(3, 5));
					// Times must read as "HH:mm": "08:30" gives 8*60+30 = 510, and an end of
					// "10:00" gives 600.
					int start = start_h * 60 + start_m;
					int end_h = Integer.parseInt(planList.get(i).getEnd_time()
							.substring(0, 2));
					int end_m = Integer.parseInt(planList.get(i).getEnd_time()
							.substring(3, 5));
					int end = end_h * 60 + end_m;
					// The window includes its start and excludes its end: at 09:15, now is 555,
					// inside 510 to 600; at 10:00, now is 600 and falls outside. A window whose
					// end is not after its start never matches.
					if (now >= start && now < end) { // 当前时间在锁定时间段
						lockPlanTag = true;
					}
					if (now >= start && now < end) { // 当前时间在锁定时间段
						// The stored flag is true only until the plan first triggers each day, so
						// the block below runs once per plan per reset.
						if (SPUtils.isWeekPlanClose(planList.get(i)
								.getPlan_id(), planList.get(i).getWeek(),
								planList.get(i).getStart_time(),
								planList.get(i).getEnd_time())) {
							// After the flag is cleared, the lock lasts only while this static
							// flag stays true, so clearing FS.lockPlanTag during the window keeps
							// the plan from relocking until the midnight reset.
							FS.lockPlanTag = true;
							// 没有关闭就锁定手机，关闭计划锁定
							SPUtils.setWeekPlanClose(planList.get(i)
									.getPlan_id(), planList.get(i).getWeek(),
									planList.get(i).getStart_time(),
									planList.get(i).getEnd_time(), false);
							// The key is plan id, week, start and end joined together; if it
							// matches the last recorded one the tip is suppressed, otherwise the
							// key is stored and the tip allowed.
							if ((SPUtils.getWeekPlanTime())
									.equals(planList.get(i).getPlan_id()
											+ planList.get(i).getWeek()
											+ planList.get(i).getStart_time()
											+ planList.get(i).getEnd_time())) {
								SPUtils.setCanShowAuthTips(false);
								// 提示框已经提示了就不用在提示了
							} else {
								SPUtils.setWeekPlanTime(
										planList.get(i).getPlan_id(),
										planList.get(i).getWeek(),
										planList.get(i).getStart_time(),
										planList.get(i).getEnd_time());
								SPUtils.setCanShowAuthTips(true);
							}
							// Stops at the first plan that triggers, so later plans are neither
							// checked nor cleared on this pass.
							break;
						}
					}
				}
			}
		}
		// Locking needs both the static flag, set by a trigger now or earlier, and this pass's
		// finding that the time is inside a window.
		if (FS.lockPlanTag && lockPlanTag) {// 计划锁定中就锁定
			LockActivity.lockPhone(macaddress_babyid);
			SPUtils.setIsLockedByHand(false);// 计划锁定不算手动锁定，计划结束时才能解锁
		} else if (!SPUtils.getIsLockedByHand()) {// 没有手动锁定就解锁
			LockActivity.unLockPhone(macaddress_babyid);
			FS.lockPlanTag = false;
		}
	}

	private void ToastShow(String aTips) {
		Toast.makeText(context, aTips, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The outer fields "from" and "uid" stay readable; the plan itself goes in "data", built by
	 * addData.
	 */
	private Map<String, String> getAddPlanPara(String target_uid,
			String start_time, String stop_time, String week, String enabled) {
		Map<String, String> para = new HashMap<String, String>();
		para.put("from", "add_policy");
		para.put("uid", SPUtils.getMySelf("myuid"));// UID

		para.put("data", addData(target_uid, start_time, stop_time, week, enabled));
		return para;
	}

	private String addData(String target_uid, String start_time,
			String stop_time, String week, String enabled) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", SPUtils.getMySelf("myuid"));
		map.put("target_uid", target_uid);
		map.put("start_time", start_time);
		map.put("stop_time", stop_time);
		map.put("week", week);
		map.put("enabled", enabled);
		String json = MyTaskUtils.getInstance().map2json(map);
		// The plan JSON is encoded with TripleDESUtil.CBCEncode using the stored "myuid" and
		// "myurad" values; the response is decoded with the same pair.
		return TripleDESUtil.CBCEncode(SPUtils.getMySelf("myuid"),
				SPUtils.getMySelf("myurad"), json);
	}

	/**
	 * Posts asynchronously and returns at once; the outcome reaches the handler only through the
	 * callback, and a null handler means no result is reported.
	 */
	public void doAddPlanPolicy(String target_uid, String start_time,
			String stop_time, String week, String enabled, final Handler handler) {

		HttpUtils.startHttpPost("http://api.family-lock.example/api/gpc_set_api.php",
				getAddPlanPara(target_uid, start_time, stop_time, week, enabled),
				new HttpUtils.HttpResultCallback() {

					@Override
					public void result(String url, boolean isResult, String jsonStr) {
						// A failed request, an empty decoded reply and any status other than the
						// exact string "true" all end in ADDPLAN_ERROR.
						if (isResult) {
							String json = TripleDESUtil.getJsonObjStr(
									SPUtils.getMySelf("myuid"),
									SPUtils.getMySelf("myurad"), jsonStr);

							if (!TextUtils.isEmpty(json)) {
								String status = JSONParser.getString(
										JSONParser.getJSONObject(json),
										"status");
								if ("true".equals(status)) {
									if (handler != null)
										handler.obtainMessage(ADDPLAN_SUCCESS)
												.sendToTarget();
								} else {
									if (handler != null)
										handler.obtainMessage(ADDPLAN_ERROR)
												.sendToTarget();
								}

							} else {
								if (handler != null)
									handler.obtainMessage(ADDPLAN_ERROR)
											.sendToTarget();
							}
						} else if (handler != null) {
							handler.obtainMessage(ADDPLAN_ERROR).sendToTarget();
						}
					}
				});
	}

	/**
	 * Same layout as the add parameters, with "update_policy" as the action.
	 */
	private Map<String, String> getUpdatePlanPara(String target_uid,
			String planId, String start_time, String stop_time, String week,
			String enabled) {
		Map<String, String> para = new HashMap<String, String>();
		para.put("from", "update_policy");
		para.put("uid", SPUtils.getMySelf("myuid"));// UID

		para.put("data", updateData(target_uid, planId, start_time, stop_time,
				week, enabled));
		return para;
	}

	/**
	 * Adds "pid" so the server can tell which plan to replace.
	 */
	private String updateData(String target_uid, String planId,
			String start_time, String stop_time, String week, String enabled) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", SPUtils.getMySelf("myuid"));
		map.put("target_uid", target_uid);
		map.put("pid", planId);
		map.put("start_time", start_time);
		map.put("stop_time", stop_time);
		map.put("week", week);
		map.put("enabled", enabled);
		String json = MyTaskUtils.getInstance().map2json(map);
		return TripleDESUtil.CBCEncode(SPUtils.getMySelf("myuid"),
				SPUtils.getMySelf("myurad"), json);
	}

	/**
	 * Mirrors doAddPlanPolicy, answering with UPDATEPLAN_SUCCESS or UPDATEPLAN_ERROR.
	 */
	public void doUpdatePlanPolicy(String target_uid, String planId,
			String start_time, String stop_time, String week, String enabled,
			final Handler handler) {

		HttpUtils.startHttpPost("http://api.family-lock.example/api/gpc_set_api.php", getUpdatePlanPara(
				target_uid, planId, start_time, stop_time, week, enabled),
				new HttpUtils.HttpResultCallback() {

					@Override
					public void result(String url, boolean isResult, String jsonStr) {
						if (isResult) {
							String json = TripleDESUtil.getJsonObjStr(
									SPUtils.getMySelf("myuid"),
									SPUtils.getMySelf("myurad"), jsonStr);

							if (!TextUtils.isEmpty(json)) {
								String status = JSONParser.getString(
										JSONParser.getJSONObject(json),
										"status");
								if ("true".equals(status)) {
									if (handler != null)
										handler.obtainMessage(
												UPDATEPLAN_SUCCESS)
												.sendToTarget();
								} else {
									if (handler != null)
										handler.obtainMessage(UPDATEPLAN_ERROR)
												.sendToTarget();
								}
							} else {
								if (handler != null)
									handler.obtainMessage(UPDATEPLAN_ERROR)
											.sendToTarget();
							}
						} else if (handler != null) {
							handler.obtainMessage(UPDATEPLAN_ERROR).sendToTarget();
						}
					}
				});
	}

	private Map<String, String> getDelPlanPara(String target_uid, String planId) {
		Map<String, String> para = new HashMap<String, String>();
		para.put("from", "delete_policy");
		para.put("uid", SPUtils.getMySelf("myuid"));// UID
		para.put("data", delData(target_uid, planId));
		return para;
	}

	/**
	 * Carries only the ids a delete needs, encoded with the same key pair.
	 */
	private String delData(String target_uid, String planId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", SPUtils.getMySelf("myuid"));
		map.put("target_uid", target_uid);
		map.put("pid", planId);
		String json = MyTaskUtils.getInstance().map2json(map);
		return TripleDESUtil.CBCEncode(SPUtils.getMySelf("myuid"),
				SPUtils.getMySelf("myurad"), json);
	}

	/**
	 * Mirrors the other posts, answering with DELPLAN_SUCCESS or DELPLAN_ERROR.
	 */
	public void doDelPlanPolicy(String target_uid, String planId,
			final Handler handler) {

		HttpUtils.startHttpPost("http://api.family-lock.example/api/gpc_set_api.php", getDelPlanPara(target_uid,
				planId), new HttpUtils.HttpResultCallback() {

			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				// The reply is decoded before its "status" is read; if decoding gives an empty
				// string, the result counts as a failure.
				if (isResult) {
					String json = TripleDESUtil.getJsonObjStr(
							SPUtils.getMySelf("myuid"),
							SPUtils.getMySelf("myurad"), jsonStr);

					if (!TextUtils.isEmpty(json)) {
						String status = JSONParser.getString(
								JSONParser.getJSONObject(json), "status");
						if ("true".equals(status)) {
							if (handler != null)
								handler.obtainMessage(DELPLAN_SUCCESS)
										.sendToTarget();
						} else {
							if (handler != null)
								handler.obtainMessage(DELPLAN_ERROR)
										.sendToTarget();
						}
					} else {
						if (handler != null)
							handler.obtainMessage(DELPLAN_ERROR).sendToTarget();
					}
				} else if (handler != null) {
					handler.obtainMessage(DELPLAN_ERROR).sendToTarget();
				}
			}
		});
	}

}
