/*
 * Shows the selected family member's location reminders in an expandable list, with shortcut rows
 * for adding the home-arrival and school-arrival reminders. Each resume or new intent calls
 * sendData, which asks LoginUtils.getEle for the list and names eleListHandler as the reply
 * target. The same handler is registered with UDPSocket and handed to EleListAdapter, so list
 * replies, errors and delete results all come back to EleListHandler. The handler stores the list
 * in eles and calls setData, which rebuilds the adapter and hides each shortcut row whose reminder
 * already exists. initData must run before any request, because it creates the handler and reads
 * the location that every add screen receives.
 */
package calbelia.mafamily.act.map;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.melvador.widget.dialog.DialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.List;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.adapter.EleListAdapter;
import calbelia.mafamily.db.model.EZoneDBModel;
import calbelia.mafamily.entity.EleEntity;
import calbelia.mafamily.entity.LocationEntity;
import calbelia.mafamily.entity.MemberInfoEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.LoginUtils;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

public class EleListActivity extends BaseActivity {

    private FrameLayout noDataLayout;
    private LinearLayout dataLayout;
    private ExpandableListView eleLv;
    private EleListAdapter adapter;
    /**
     * Last list delivered by the handler; case 188036 overwrites it even when the reply is empty,
     * before deciding whether to call setData.
     */
    List<EleEntity> eles;
    /**
     * Location passed in by the launching screen under "location"; forwarded unchanged to every
     * AddEleActivity and to the adapter.
     */
    private LocationEntity currentLocation;
    String addrs[] = null;
    private EleListHandler eleListHandler;
    /**
     * Shortcut rows for adding the home and school reminders; setData hides each one once a
     * reminder with exactly that description exists, and case 646 shows both.
     */
    private LinearLayout ll_ele_home;
    private LinearLayout ll_ele_school;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.act_ele_list);
        // initData comes first so the handler exists and the location is read before any view
        // setup or request uses them.
        initData();
        initView();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        TextView newTitleTv = (TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv);
        newTitleTv.setText("位置提醒");
        noDataLayout = (FrameLayout) findViewById(R.id.noDataLayout);
        dataLayout = (LinearLayout) findViewById(R.id.dataLayout);
        eleLv = (ExpandableListView) findViewById(R.id.eleLv);
        eleLv.setGroupIndicator(null);
        TextView tv_ele_addhome = (TextView) findViewById(R.id.tv_ele_addhome);
        tv_ele_addhome.setOnClickListener(this);
        TextView tv_ele_addschool = (TextView) findViewById(R.id.tv_ele_addschool);
        tv_ele_addschool.setOnClickListener(this);

        ll_ele_home = (LinearLayout) findViewById(R.id.ll_ele_home);
        ll_ele_school = (LinearLayout) findViewById(R.id.ll_ele_school);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_ele_addhome: {
                // 任何地图SDK下都进入AddEleActivity
                if (SPUtils.getMAPSDK().equals("AMap")) {
                }
                // Opens the add screen prefilled with the home-arrival reminder name and the
                // current location; the school case below differs only in the name it passes.
                Intent intent1 = new Intent(mActivity,
                        AddEleActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("eleName", "到家提醒");
                bundle1.putSerializable("location", currentLocation);
                intent1.putExtras(bundle1);
                startActivity(intent1);
                break;
            }
            case R.id.tv_ele_addschool: {
                // 任何地图SDK下都进入AddEleActivity
                if (SPUtils.getMAPSDK().equals("AMap")) {
                }
                Intent intent1 = new Intent(mActivity,
                        AddEleActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("eleName", "到校提醒");
                bundle1.putSerializable("location", currentLocation);
                intent1.putExtras(bundle1);
                startActivity(intent1);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sendData();
    }

    /**
     * Requests the reminder list for the selected member; the reply arrives later on
     * eleListHandler, not as a return value. With network state 0 it only shows a toast and leaves
     * the shown list as it is.
     */
    private void sendData() {
        if (NetUtils.getInstance().netstate() == 0)
            Toast.makeText(mActivity, "没网了！", Toast.LENGTH_SHORT).show();
        else {
            String uid = null;
            String urad = null;
            MemberInfoEntity curMember = MemberListUtils.getInstance().getCurMemberURAD(mActivity);
            // With no selected member, falls back to the logged-in user's own uid and urad from
            // preferences and the role from FS, so the user's own reminders are requested.
            if (curMember == null) {
                curMember = new MemberInfoEntity(SPUtils.getMySelf("myuid"), SPUtils.getMySelf("myurad"), null, FS.getInstance().self().getRole(), null, null);
            }
            uid = curMember.getUid();
            urad = curMember.getUrad();
            LoginUtils.getInstance().getEle(this, uid, urad, eleListHandler);
        }
    }

    private void initData() {
        eleListHandler = new EleListHandler(this);
        // Registering with UDPSocket lets messages with the codes handled below reach this screen
        // from that socket too.
        UDPSocket.getInstance(mActivity)
                .registerCallBackHandler(eleListHandler);
        currentLocation = (LocationEntity) this.getIntent()
                .getSerializableExtra("location");
    }

    @Override
    protected void onDestroy() {
        // Unregistering and clearing queued messages keep any reply from being handled after the
        // activity is gone; the field is then nulled, so sendData must not run after this point.
        UDPSocket.getInstance(mActivity)
                .unregisterCallBackHandler(eleListHandler);
        eleListHandler.removeCallbacksAndMessages(null);
        eleListHandler = null;
        super.onDestroy();
    }

    public void backOnClick(View v) {
        mActivity.finish();
    }

    /**
     * Unlike the shortcut rows, this passes no eleName, so the add screen opens without a preset
     * reminder name; the tag number is reported through MySelfUtils before navigating.
     */
    public void addEleOnClick(View v) {
        MySelfUtils.getInstance().getTagClick(this.mActivity, 130300);
        // 任何地图SDK下都进入AddEleActivity
        if (SPUtils.getMAPSDK().equals("AMap")) {
        }
        Intent intent = new Intent(mActivity, AddEleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("location", currentLocation);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    private void setData(List<EleEntity> eles, String addrs[]) {
        eleLv.setVisibility(View.VISIBLE);

        // Builds a fresh adapter on each call, sharing the handler so delete replies triggered
        // from rows come back to EleListHandler.
        adapter = new EleListAdapter(mActivity, eles, addrs,
                currentLocation, eleListHandler);
        eleLv.setAdapter(adapter);

        // Clears the remembered reminder name when no entry's description matches it. Example:
        // stored name A with entries B and C never breaks, i reaches 1 == size - 1, and the name
        // is reset to empty. An empty list skips the loop, so the stored name is kept.
        if (!SPUtils.getELENAME().equals("")) {
            for (int i = 0; i < eles.size(); i++) {
                if (SPUtils.getELENAME().equals(eles.get(i).getDesc())) {
                    break;
                }
                if (i == eles.size() - 1) {
                    SPUtils.setELENAME("");
                }
            }
        }
        // A row stays visible only if no entry has exactly its description; an entry that matches
        // the home text is not also checked against the school text.
        boolean isShowHome = true;
        boolean isShowSchool = true;
        for (int i = 0; i < eles.size(); i++) {
            if (eles.get(i).getDesc().equals("到家提醒")) {
                isShowHome = false;
            } else {
                if (eles.get(i).getDesc().equals("到校提醒")) {
                    isShowSchool = false;
                }
            }
        }

        if (isShowHome) {
            ll_ele_home.setVisibility(View.VISIBLE);

        } else {
            ll_ele_home.setVisibility(View.GONE);
        }
        if (isShowSchool) {
            ll_ele_school.setVisibility(View.VISIBLE);

        } else {
            ll_ele_school.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendData();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
       MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
       MobclickAgent.onPause(this);
    }

    /**
     *  静态Handler内部类，避免内存泄漏
     *
     */
    static class EleListHandler extends Handler{

        /**
         * Weak reference so a queued message does not keep a finished activity alive; messages
         * arriving after it is collected are ignored.
         */
        private WeakReference<EleListActivity> eleReference;

        public EleListHandler(EleListActivity activity) {
            eleReference = new WeakReference<EleListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            EleListActivity activity = eleReference.get();
            if (activity != null) {
                switch (msg.what) {
                    // Codes 647 and 188036 both deliver a reminder list in msg.obj; 188036 skips
                    // setData for a null or empty list, so the rows already shown stay in place.
                    case 647:
                      List<EleEntity>   eles = (List<EleEntity>) msg.obj;
                        activity.eles = eles;
                        activity.setData(eles, activity.addrs);
                        activity.adapter.notifyDataSetChanged();
                        break;
                    case 188036:
                        activity.eles = (List<EleEntity>) msg.obj;
                        if (activity.eles == null || activity.eles.isEmpty()) {

                        } else {
                            activity.setData(activity.eles, activity.addrs);
                            activity.adapter.notifyDataSetChanged();
                        }
                        break;
                    // Shows both add rows and hides the list while keeping its space, since
                    // INVISIBLE is used rather than GONE.
                    case 646:
                        activity.ll_ele_home.setVisibility(View.VISIBLE);
                        activity.ll_ele_school.setVisibility(View.VISIBLE);
                        activity.eleLv.setVisibility(View.INVISIBLE);
                        break;
                    // Both error codes carry a ready-made message string in msg.obj.
                    case 50009:
                        String errorReason = (String) msg.obj;
                        Toast.makeText(activity, errorReason, 1000).show();
                        break;
                    case 50010:
                        errorReason = (String) msg.obj;
                        Toast.makeText(activity, errorReason, 1000).show();
                        break;
                    // Delete succeeded for the entry whose id is in msg.obj: the list is requested
                    // again and the local EZone record with that id is removed.
                    case 188037:
                        String bid = (String) msg.obj;
                        activity.sendData();
                        DialogUtil.showDialog(activity, "提示", "删除成功", null, false);
                        EZoneDBModel.deleteEzone(activity, bid);
                        break;
                    case 756:
                        Toast.makeText(activity, "删除失败", Toast.LENGTH_SHORT).show();
                        break;
                    // Here the local record removed is keyed by the current user's uid rather than
                    // by an entry id.
                    case 755:
                        activity.sendData();
                        DialogUtil.showDialog(activity, "提示", "删除成功", null, false);
                        EZoneDBModel.deleteEzone(activity, MemberListUtils.getInstance().getCurrentUser().getUid());
                        break;


                    default:
                        break;
                }
            }
        }
    }


}
