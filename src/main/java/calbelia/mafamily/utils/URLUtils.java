/*
 * Holds the service endpoint addresses and builds the form-parameter maps sent to them. Most
 * builders share an identity set: uid, IMEI, IMSI, UUID and a key that getKey hashes from those
 * values. They then add request-specific fields, taking device data from PhoneInfoUtils and stored
 * user data from SPUtils. getJsonData and getClickJsonData serialize activity reports into a JSON
 * array keyed by the current day. The task and award builders skip the identity set and send a
 * from tag plus a data payload built by MyTaskUtils.
 */
package calbelia.mafamily.utils;

import android.content.Context;

import com.melvador.android.base.L;
import com.melvador.java.utils.TimeUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.entity.ActionEntity;
import calbelia.mafamily.entity.ActionEntity3;

public class URLUtils {

    /**
     * Base for the registration, online, activity, update, feedback and page endpoints; URL_API is
     * the base only for the growth upload and task fetch.
     */
    public static final String URL_CLIENT= "http://client.service.example/";

    public static final String URL_API= "http://api.service.example/";
    
    public static final String URL_REGISTER = URL_CLIENT+"api/gpc_device.php";
    public static final String URL_ONLINE = URL_CLIENT+"api/gpc_online.php";
    public static final String URL_ACTION = URL_CLIENT+"api/gpc_activity.php";
    public static final String URL_APK_UPDATE = URL_CLIENT + "api/gpc_update.php";
    public static final String URL_FEEDBACK = URL_CLIENT+"api/gpc_feedback.php";
    /**
     * Mutable static fields that this class never assigns; they hold whatever other code last
     * stored.
     */
    public static String downloadPath;
    public static String updateVersionName;
    public static final String URL_DISCLAIMER = URL_CLIENT+"page/gpc_protocol.php";
    public static final String URL_USER_GUIDE = URL_CLIENT+"page/gpc_manual.php";
    public static final String URL_HELPER = URL_CLIENT+"page/gpc_help.php";
    public static final String URL_HELPER_NEW = URL_CLIENT+"page/gpc_help.php?os=android";
    public static final String URL_GROWUP = URL_CLIENT+"page/gpc_help.php";
    public static final String URL_HELPER_1 = URL_CLIENT+"page/gpc_help.php?os=android&open=1";
    public static final String URL_HELPER_2 = URL_CLIENT+"page/gpc_help.php?os=android&open=2";
    public static final String URL_HELPER_3 = URL_CLIENT+"page/gpc_help.php?os=android&open=3";
    public static final String URL_NEW_ACTIVITY = URL_CLIENT+"api/gpc_get_promotion.php";
    public static final String URL_GROWTH_UPLOAD = URL_API+"api/gpc_set_api.php";
    /**
     * Ends with '?', so callers append query parameters directly.
     */
    public static final String URL_TASK_GET = URL_API+"api/gpc_get_api.phps?";
    
    public static Map<String,String> getActionPara(Context context,List<ActionEntity> datas) {

        Map<String, String> map = new HashMap<String, String>();

        // The uid comes from stored user data under "myuid", not from a parameter, and the same
        // stored value is hashed into key.
        map.put("uid", SPUtils.getMySelf("myuid"));

        map.put("imei", PhoneInfoUtils.getIMEI(context));

        map.put("imsi", PhoneInfoUtils.getIMSI(context));

        map.put("uuid", PhoneInfoUtils.getMyUUID(context));
        
        map.put("key", getKey(context,SPUtils.getMySelf("myuid")));
        
        map.put("data", getJsonData(datas));

        return map;
    }
    
    public static Map<String,String> getActionClickPara(Context context,List<ActionEntity3> datas) {

        Map<String, String> map = new HashMap<String, String>();

        map.put("uid", SPUtils.getMySelf("myuid"));

        map.put("imei", PhoneInfoUtils.getIMEI(context));

        map.put("imsi", PhoneInfoUtils.getIMSI(context));

        map.put("uuid", PhoneInfoUtils.getMyUUID(context));
        
        map.put("key", getKey(context,SPUtils.getMySelf("myuid")));
        
        // Same fields as getActionPara; only the serialized entity type differs.
        map.put("data", getClickJsonData(datas));

        return map;
    }
    
    public static String getClickJsonData(List<ActionEntity3> datas) {
        String str = "[";
        if (!datas.isEmpty()) {
            for (ActionEntity3 data : datas) {
                str += data.toString() + ",";
            }
            // Removes the trailing comma; this is skipped for an empty list, which therefore gives
            // "[]".
            str = str.substring(0, str.length() - 1);
        }
        str += "]";
        str = "[{\"" + getCurrentDateString() + "\":" + str + "}]";
        L.d("str= " + str);
        return str;
    }

    public static String getJsonData(List<ActionEntity> datas) {
        // Joins each entity's toString with commas, so entities printing {a} and {b} give
        // [{a},{b}], wrapped as [{"<day>":[{a},{b}]}]; the result is JSON only if each toString
        // is.
        String str = "[";
        if (!datas.isEmpty()) {
            for (ActionEntity data : datas) {
                str += data.toString() + ",";
            }
            str = str.substring(0, str.length() - 1);
        }
        str += "]";
        str = "[{\"" + getCurrentDateString() + "\":" + str + "}]";
        L.d("str= " + str);
        return str;
    }

    public static String getCurrentDateString() {

        Calendar calendar = Calendar.getInstance();
        
        // Calendar.MONTH is zero-based, hence +1; the key is the year followed by
        // TimeUtils.timeFormat of the month and of the day, in the device's default time zone.
        return calendar.get(Calendar.YEAR)+TimeUtils.timeFormat(calendar.get(Calendar.MONTH)+1)+TimeUtils.timeFormat(calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static Map<String, String> getRegisterPara(Context context, String uid){

        Map<String, String> map = new HashMap<String, String>();
        
        map.put("uid", uid);

        map.put("imei", PhoneInfoUtils.getIMEI(context));

        map.put("imsi", PhoneInfoUtils.getIMSI(context));
        
        map.put("uuid", PhoneInfoUtils.getMyUUID(context));
        
        map.put("key", getKey(context,uid));

        // Only registration adds the SIM number, OS release, device model and version channel to
        // the identity set.
        map.put("sim_num", PhoneInfoUtils.getPhoneNumber(context));

        map.put("os_name", "android");

        map.put("os_version", PhoneInfoUtils.getRelease());

        map.put("cs_version", PhoneInfoUtils.getVersionCode(context));
        
        map.put("cs_channel", PhoneInfoUtils.getVersionChannel(context));

        map.put("device", PhoneInfoUtils.getPhoneModel());

        return map;
    }

    public static Map<String, String> getOnlinePara(Context context, String uid) {

        Map<String, String> map = new HashMap<String, String>();

        map.put("uid", uid);

        map.put("imei", PhoneInfoUtils.getIMEI(context));

        map.put("imsi", PhoneInfoUtils.getIMSI(context));
        
        map.put("uuid", PhoneInfoUtils.getMyUUID(context));
        
        map.put("key", getKey(context,uid));

        // role is sent empty when the stored UID is "0" and otherwise carries the stored role as
        // text; this checks SPUtils.getUID(), not the uid argument.
        map.put("role", "0".equals(SPUtils.getUID()) ? "" : SPUtils.getRole()+"");

        map.put("os_name", "android");

        map.put("cs_version", PhoneInfoUtils.getVersionCode(context));
        
        map.put("cs_channel", PhoneInfoUtils.getVersionChannel(context));

        return map;
    }

    public static Map<String, String> getApkUpdatePara(Context context, String uid) {

        Map<String, String> map = new HashMap<String, String>();

        map.put("uid", uid);

        map.put("imei", PhoneInfoUtils.getIMEI(context));

        map.put("imsi", PhoneInfoUtils.getIMSI(context));
        
        map.put("uuid", PhoneInfoUtils.getMyUUID(context));
        
        map.put("key", getKey(context,uid));

        map.put("os_name", "android");

        map.put("cs_version", PhoneInfoUtils.getVersionCode(context));
        
        L.i("当前版本号= "+map.get("cs_version"));

        return map;
    }
    
    public static Map<String, String> getDeedBackPara(Context context, String uid, String telephone, String content) {

        Map<String, String> map = new HashMap<String, String>();

        map.put("uid", uid);

        map.put("imei", PhoneInfoUtils.getIMEI(context));

        map.put("imsi", PhoneInfoUtils.getIMSI(context));
        
        map.put("uuid", PhoneInfoUtils.getMyUUID(context));
        
        map.put("key", getKey(context,uid));
        
        map.put("telephone", telephone);
        
        // telephone and content are passed through exactly as the caller supplies them.
        map.put("content", content);

        return map;
    }
    
    public static String getKey(Context context,String uid) {
        String key = "";
        String uuid = PhoneInfoUtils.getMyUUID(context);
        String imei = PhoneInfoUtils.getIMEI(context);
        String imsi = PhoneInfoUtils.getIMSI(context);
        // For uuid "U", imei "I", imsi "S" and uid "7", the string before hashing is
        // "UmoIfamilySan7"; changing any value, separator or the order changes the hash.
        key = uuid+"mo"+imei+"family"+imsi+"an"+uid;
        // getBytes() uses the platform default charset, which matters only when the identifiers
        // contain non-ASCII characters.
        return MD5.getMD5(key.getBytes());
    }

    public static Map<String, String> getCalbeliaActivityPara(Context context,
            String uid) {
        
        Map<String, String> map = new HashMap<String, String>();

        map.put("uid", uid);

        map.put("imei", PhoneInfoUtils.getIMEI(context));

        map.put("imsi", PhoneInfoUtils.getIMSI(context));
        
        map.put("uuid", PhoneInfoUtils.getMyUUID(context));
        
        map.put("key", URLUtils.getKey(context,uid));
        
        // Sends the version channel under "channel", whereas getRegisterPara and getOnlinePara use
        // "cs_channel".
        map.put("channel", PhoneInfoUtils.getVersionChannel(context));

        return map;
    }

    /** 获取任务 */
    public static Map<String, String> getIntegralPara(Context context,
            String uid) {

        Map<String, String> map = new HashMap<String, String>();

        // No identity fields or key are sent here; the from tag selects the operation and data
        // carries the MyTaskUtils payload.
        map.put("from", "integral");

        map.put("uid", uid);

        map.put("data",MyTaskUtils.getInstance().getJsonDatas(context, uid));

        return map;
    }

    /** 获取领取任务 */
    public static Map<String, String> getAwardPara(Context context,
            String uid, String code, int codeTag) {

        Map<String, String> map = new HashMap<String, String>();
        
        map.put("from", "integral_get_award");

        map.put("uid", uid);

        // The payload is built for the stored "myuid" while the uid field takes the argument, so
        // the two can differ.
        map.put("data",MyTaskUtils.getInstance().getAward3DES(context,SPUtils.getMySelf("myuid"),code,codeTag));

        return map;
    }

    }
