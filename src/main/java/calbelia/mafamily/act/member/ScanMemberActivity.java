/*
 * Shows phones found on the local Wi‑Fi network by the MAPhoneFinderWithinWifi scan in a ListView,
 * and lets the user send add or invite requests through the UDPSocket singleton. onCreate creates
 * the member map, then initView, then initData, which registers one ScanHandler with UDPSocket and
 * another with the finder before starting the scan. Each found user arrives as a handler message
 * and goes to onGotScanMember. That method keys entries by IP, filters them against the logged-in
 * family ID from SPUtils, and rebuilds the row array and adapter. Replies from UDPSocket reach the
 * same handleMessage switch and open dialogs, and onDestroy stops the scan and unregisters both
 * handlers.
 */
package calbelia.mafamily.act.member;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.melvador.widget.dialog.DialogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.PhoneNumUtil;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.finderwithinwifi.MAPhoneFinderWithinWifi;
import calbelia.mafamily.widgets.BaseActivity;

public class ScanMemberActivity extends BaseActivity {

    /** 搜索到的家庭成员列表(同时存储扩展信息) */
    private Map<String, UserInfoInWifiops> m_scan_Members;
    /** 搜索到的家庭成员(用以在List上显示) */
    private UserInfoInWifiops[] arrMembers;
    private ListView lv_scan_members;
    /**
     * Replaced by a new adapter on every reloadListView call, so it always reads the current
     * arrMembers array.
     */
    private ScanMemberListAdepter lsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before initData starts the scan, because scan results are written into this
        // map; onDestroy clears it.
        m_scan_Members = new HashMap<String, ScanMemberActivity.UserInfoInWifiops>();

        // initView must run first: scan results call reloadListView, which sets the adapter on
        // lv_scan_members, so the list view has to be found before any result can arrive.
        initView();
        initData();
    }

    public void backOnClick(View v) {
        // Finishing leads to onDestroy, which stops the scan and unregisters both handlers.
        mActivity.finish();
    }

    private void initView() {
        setContentView(R.layout.act_scan_member);
        ((TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv)).setText("附近的跟屁虫，扫描中...");
        lv_scan_members = (ListView) findViewById(R.id.lvScanMembers);
    }

    /** 响应扫描到成员事件 */
    private void onGotScanMember(MAPhoneFinderWithinWifi.UserInfoInWifi uinfo) {
        // The IP is the map key, so repeated reports from one device collapse into a single row.
        String strIP = uinfo.IP;
        // For an unseen IP there are three ways in. An empty FID or UID adds the row with sts 0,
        // and a FID or UID of "0" also adds it with sts 0. A FID different from the logged-in one
        // adds it with sts 1. Otherwise the device is in the user's own family and is not listed.
        // For example, with a logged-in FID of "7", a report with FID "7" and UID "12" is dropped,
        // while FID "9" gives an sts 1 row.
        if (!m_scan_Members.containsKey(strIP)) {
            // 去除重复的
            if (TextUtils.isEmpty(uinfo.FID) || TextUtils.isEmpty(uinfo.UID)) {
                // 增加新成员
                UserInfoInWifiops ui = new UserInfoInWifiops();
                ui.uinfo = uinfo;
                ui.ops = 0;
                ui.sts = 0;
                m_scan_Members.put(strIP, ui);
                // 更新显示
                reloadListView();
            } else if ("0".equals(uinfo.FID) || "0".equals(uinfo.UID)) { // 新用户
                // 增加新成员
                UserInfoInWifiops ui = new UserInfoInWifiops();
                ui.uinfo = uinfo;
                ui.ops = 0;
                ui.sts = 0;
                m_scan_Members.put(strIP, ui);
                // 更新显示
                reloadListView();
            } else if (!SPUtils.getFID().equals(uinfo.FID)) { // 跟当前登录用户不同的家庭ID
                // 增加新成员
                UserInfoInWifiops ui = new UserInfoInWifiops();
                ui.uinfo = uinfo;
                ui.ops = 0;
                // sts 1 makes getItemViewType pick the other-family row layout, which shows the
                // UID and invite buttons.
                ui.sts = 1;
                m_scan_Members.put(strIP, ui);
                // 更新显示
                reloadListView();
            }
        } else {
            // 检查状态信息是否有变化
            UserInfoInWifiops wifiops = m_scan_Members.get(strIP);
            // For an IP already listed, only a switch to the logged-in FID has an effect: the row
            // is removed. Other changes in the new report are not copied into the stored entry.
            if (SPUtils.getFID().equals(uinfo.FID)) {// 检查到是自身家庭ID 则删除之
                m_scan_Members.remove(strIP);
                // 更新显示
                reloadListView();
            }
        }
    }

    private ScanHandler scanHandler;

    private void initData() {
        // Receives the UDPSocket replies handled in the 80001, 80002, 50011 and 50021 cases of
        // handleMessage.
        scanHandler = new ScanHandler(this);
        UDPSocket.getInstance(getApplicationContext()).registerCallBackHandler(scanHandler);

        // 注册成员监听事件
        hd_ScanMember = new ScanHandler(this);
        // A second ScanHandler instance for the finder; both instances dispatch through the same
        // handleMessage switch.
        MAPhoneFinderWithinWifi.getInstance().registerCallBackHandler(hd_ScanMember);

        // 开始搜索
        MAPhoneFinderWithinWifi.getInstance().StartPCScan();
    }

    private Handler hd_ScanMember = null;

    /**
     * Pairs a scan result with the row state; sts is set only to 0 or 1 in onGotScanMember and
     * doubles as the list view type.
     */
    private static class UserInfoInWifiops {
        public MAPhoneFinderWithinWifi.UserInfoInWifi uinfo;
        // 操作状态
        public int ops;
        // 中心管理状态(0:未知 1：非同一家庭)
        public int sts;
    }

    /** 重新设定ListView */
    private void reloadListView() {
        // 重新构建数组
        arrMembers = null;
        // The array is rebuilt from HashMap values, so row order follows the map's iteration order
        // rather than discovery order.
        arrMembers = m_scan_Members.values().toArray(new UserInfoInWifiops[0]);

        lsAdapter = null;
        lsAdapter = new ScanMemberListAdepter();
        lv_scan_members.setAdapter(lsAdapter);
    }

    /**
     * Only notifies the current adapter; with noScroll false and at least one row it scrolls to
     * the last row, e.g. 4 rows gives setSelection(3).
     */
    private void refreshListView(boolean noScroll) {
        if (lsAdapter != null && arrMembers != null) {
            lsAdapter.notifyDataSetChanged();
            if (!noScroll)
                if (arrMembers.length > 0) {
                    lv_scan_members.setSelection(lsAdapter.getCount() - 1);
                }
        }
    }

    private class ScanMemberListAdepter extends BaseAdapter {
        @Override
        public int getCount() {
            // reloadListView assigns arrMembers before it creates the adapter, so the array is set
            // whenever this adapter is in use.
            return arrMembers.length;
        }

        @Override
        public Object getItem(int position) {
            return arrMembers[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // The Android adapter contract requires this count to be greater than every value
            // getItemViewType returns; sts values set here are 0 and 1.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            UserInfoInWifiops uiops = (UserInfoInWifiops) getItem(position);
            // ListView only passes a recycled convertView from a row of the same type, so the
            // holder cast in getView matches the layout that was inflated.
            return uiops.sts;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            UserInfoInWifiops uinfo = (UserInfoInWifiops) getItem(position);
            // Holders and click listeners are built only when a row is first inflated. The
            // listeners read the UID from the holder's own view at click time, so a recycled row
            // still sends the value it displays.
            if (convertView == null) {
                if (viewType == 0) { // 新的成员，内容：系统用户，UID(可编辑)，跟屁虫的型号，采用“加为跟屁虫”<->“加为爱心圈”按钮
                    convertView = View.inflate(mActivity, R.layout.act_scan_member_new, null);
                    NewMemberViewHolder viewHolder = new NewMemberViewHolder();
                    viewHolder.userlogo = (ImageView) convertView.findViewById(R.id.ivScanMember);
                    viewHolder.userDesc = (TextView) convertView.findViewById(R.id.tvScanMemberDesc);
                    viewHolder.userUID = (EditText) convertView.findViewById(R.id.etScanMemberUID);
                    viewHolder.phoneDesc = (TextView) convertView.findViewById(R.id.tvScanMemberPhone);
                    // 发送加入跟屁虫请求按钮
                    viewHolder.addAsBaby = (TextView) convertView.findViewById(R.id.tvAddAsBaby);
                    // 发送加入爱心圈请求按钮
                    viewHolder.addAsParent = (TextView) convertView.findViewById(R.id.tvAddAsParent);

                    // 显示客户信息
                    viewHolder.phoneDesc.setText(uinfo.uinfo.PhoneMANUFACTURER + " " + uinfo.uinfo.PhoneMODEL);
                    // 加入按钮监听事件设置
                    viewHolder.setupOnClick();
                    convertView.setTag(viewHolder);
                } else if (viewType == 1) { // 不同的家庭成员，内容：系统用户，UID，跟屁虫的型号，采用“邀请跟屁虫”<->“邀请爱心圈”按钮
                    convertView = View.inflate(mActivity, R.layout.act_scan_member_otherfamily, null);
                    OtherFamilyMemberViewHolder viewHolder = new OtherFamilyMemberViewHolder();
                    viewHolder.userlogo = (ImageView) convertView.findViewById(R.id.ivScanMember);
                    viewHolder.userDesc = (TextView) convertView.findViewById(R.id.tvScanMemberDesc);
                    viewHolder.userUID = (TextView) convertView.findViewById(R.id.tvScanMemberUID);
                    viewHolder.phoneDesc = (TextView) convertView.findViewById(R.id.tvScanMemberPhone);
                    // 发送邀请加入跟屁虫请求按钮
                    viewHolder.addAsBaby = (TextView) convertView.findViewById(R.id.tvAddAsBaby);
                    // 发送邀请加入爱心圈请求按钮
                    viewHolder.addAsParent = (TextView) convertView.findViewById(R.id.tvAddAsParent);

                    // 显示用户信息
                    viewHolder.userUID.setText(uinfo.uinfo.UID);
                    viewHolder.phoneDesc.setText(uinfo.uinfo.PhoneMANUFACTURER + " " + uinfo.uinfo.PhoneMODEL);
                    // 加入按钮监听事件设置
                    viewHolder.setupOnClick();
                    convertView.setTag(viewHolder);
                }
            } else {
                // On reuse only the phone text (and the UID text for type 1) is rewritten; the
                // editable UID field of a type 0 row is left as it is.
                if (viewType == 0) { // 新的成员，内容：系统用户，UID(可编辑)，跟屁虫的型号，采用“加为跟屁虫”<->“加为爱心圈”按钮
                    NewMemberViewHolder viewHolder = (NewMemberViewHolder) convertView.getTag();
                    // 显示客户信息
                    viewHolder.phoneDesc.setText(uinfo.uinfo.PhoneMANUFACTURER + " " + uinfo.uinfo.PhoneMODEL);
                } else if (viewType == 1) { // 不同的家庭成员，内容：系统用户，UID，跟屁虫的型号，采用“邀请跟屁虫”<->“邀请爱心圈”按钮
                    OtherFamilyMemberViewHolder viewHolder = (OtherFamilyMemberViewHolder) convertView.getTag();
                    // 显示客户信息
                    viewHolder.userUID.setText(uinfo.uinfo.UID);
                    viewHolder.phoneDesc.setText(uinfo.uinfo.PhoneMANUFACTURER + " " + uinfo.uinfo.PhoneMODEL);
                }
            }
            return convertView;
        }

        public class NewMemberViewHolder {
            public ImageView userlogo; // 系统头像
            public TextView userDesc; // 提示
            public EditText userUID; // UID
            public TextView phoneDesc; // 跟屁虫型号
            public TextView addAsBaby; // 加入跟屁虫
            public TextView addAsParent; // 加入爱心圈

            /** 设置响应事件 */
            public void setupOnClick() {
                addAsBaby.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The typed number is checked in two steps, first for emptiness and then
                        // with PhoneNumUtil.isMobileNo. Either failure shows a toast, refocuses
                        // the field and sends nothing.
                        if(TextUtils.isEmpty(NewMemberViewHolder.this.userUID.getText().toString())){
                            Toast.makeText(mActivity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                            NewMemberViewHolder.this.userUID.requestFocus();
                            return;
                        }

                        if(!PhoneNumUtil.isMobileNo(NewMemberViewHolder.this.userUID.getText().toString())){
                            Toast.makeText(mActivity, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                            NewMemberViewHolder.this.userUID.requestFocus();
                            return;
                        }

                        // 发送添加成员请求
                        UDPSocket.getInstance(getApplicationContext()).sendAddMemberRequest(
                                SPUtils.getFID(),
                                SPUtils.getUID(),
                                NewMemberViewHolder.this.userUID.getText().toString(),
                                NewMemberViewHolder.this.userUID.getText().toString(),
                                "2");
                        // The toast only reports that the request was handed to UDPSocket; any
                        // reply comes later as a message on scanHandler. The typed number is
                        // passed as both the third and fourth argument, and the last argument is
                        // "2" here but "1" in the addAsParent listener.
                        Toast.makeText(mActivity, "添加家庭成员请求已发出", Toast.LENGTH_SHORT).show();

                    }
                });
                addAsParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(TextUtils.isEmpty(NewMemberViewHolder.this.userUID.getText().toString())){
                            Toast.makeText(mActivity, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                            NewMemberViewHolder.this.userUID.requestFocus();
                            return;
                        }

                        // Same two-step validation as the addAsBaby button; the two listeners
                        // differ only in the final request argument.
                        if(!PhoneNumUtil.isMobileNo(NewMemberViewHolder.this.userUID.getText().toString())){
                            Toast.makeText(mActivity, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
                            NewMemberViewHolder.this.userUID.requestFocus();
                            return;
                        }

                        // 发送添加成员请求
                        UDPSocket.getInstance(getApplicationContext()).sendAddMemberRequest(
                                SPUtils.getFID(),
                                SPUtils.getUID(),
                                NewMemberViewHolder.this.userUID.getText().toString(),
                                NewMemberViewHolder.this.userUID.getText().toString(),
                                "1");
                        Toast.makeText(mActivity, "添加家庭成员请求已发出", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        public class OtherFamilyMemberViewHolder {
            public ImageView userlogo; // 系统头像
            public TextView userDesc; // 提示
            public TextView userUID; // UID
            public TextView phoneDesc; // 跟屁虫型号
            public TextView addAsBaby; // 邀请成为跟屁虫
            public TextView addAsParent; // 邀请成为爱心圈

            /** 设置响应事件 */
            public void setupOnClick() {
                addAsBaby.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 邀请跟屁虫
                        UDPSocket.getInstance(getApplicationContext()).sendInviteMemberRequest(SPUtils.getFID(), SPUtils.getUID(), OtherFamilyMemberViewHolder.this.userUID.getText().toString(), "2");
                        Toast.makeText(mActivity, "邀请已发出", Toast.LENGTH_SHORT).show();
                    }
                });
                addAsParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UDPSocket.getInstance(getApplicationContext()).sendInviteMemberRequest(SPUtils.getFID(), SPUtils.getUID(), OtherFamilyMemberViewHolder.this.userUID.getText().toString(), "1");
                        Toast.makeText(mActivity, "邀请已发出", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        public class SameFamilyMemberViewHolder {
            public ImageView userlogo; // 系统头像
            public TextView userDesc; // 提示
            public TextView userUID; // UID
        }
    }

    /**
     * Static with a WeakReference so queued messages do not keep the activity alive; once the
     * activity is gone, messages are ignored.
     */
    static class ScanHandler extends Handler {
        private WeakReference<ScanMemberActivity> scanrReference;

        public ScanHandler(ScanMemberActivity activity) {
            scanrReference = new WeakReference<ScanMemberActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ScanMemberActivity activity = scanrReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MAPhoneFinderWithinWifi.MSG_GOT_GPC_USER_WITHIN_WIFI:
                        // msg.obj carries the finder's user info for one device.
                        activity.onGotScanMember((MAPhoneFinderWithinWifi.UserInfoInWifi) msg.obj);
                        break;
                    case 80001: {
                        // For this code msg.obj is a Map whose "UID" entry is shown in the dialog;
                        // the dialog's click listener does nothing beyond closing it.
                        Map<String, String> map = (Map<String, String>) msg.obj;
                        // 有结果返回
                        DialogUtil.showDialog(activity, "提示", "添加" + map.get("UID") + "成功\n\n需要对方手机使用此用户帐号登录\"跟屁虫\"，您才能够看到对方的地理位置与手机使用情况！",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }, false);
                        break;
                    }
                    case 80002: {
                        // msg.obj is a String that is shown only in the failure dialog.
                        String obj = (String) msg.obj;
                        // arg1 == 1 marks success.
                        if (msg.arg1 == 1) {
                            // 邀请成功
                            DialogUtil.showDialog(activity, "提示", "已发送邀请\n\n当对方上线并接受邀请后，您才能看到对方的地理位置和手机使用情况", null, false);
                        } else {
                            // 邀请失败
                            DialogUtil.showDialog(activity, "提示", "邀请失败\n\n" + obj, null, false);
                        }
                        break;
                    }
                    case 50011: {
                        // The String in msg.obj is appended after the failure text.
                        DialogUtil.showDialog(activity, "提示", "添加失败\n\n" + (String)msg.obj, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }, false);
                        break;
                    }
                    case 50021: {
                        // The String in msg.obj is shown as the whole dialog text.
                        DialogUtil.showDialog(activity, "提示", (String) msg.obj, null, false);
                        break;
                    }
                }
            }
            return;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The scan is stopped and both handlers are unregistered before the map is cleared, so no
        // new result can be stored after teardown.
        MAPhoneFinderWithinWifi.getInstance().StopPCScan();
        MAPhoneFinderWithinWifi.getInstance().unregisterCallBackHandler(hd_ScanMember);
        hd_ScanMember = null;
        m_scan_Members.clear();
        UDPSocket.getInstance(getApplicationContext()).unregisterCallBackHandler(scanHandler);
        // Passing null removes every pending message and callback of scanHandler, so no UDP reply
        // queued before unregistering runs after destroy.
        scanHandler.removeCallbacksAndMessages(null);
        scanHandler = null;
        super.onDestroy();
    }
}
