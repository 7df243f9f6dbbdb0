package calbelia.mafamily.act.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.melvador.android.base.L;
import com.melvador.android.utils.ActivityUtils;
import com.melvador.java.utils.TimeUtils;
import com.melvador.widget.dialog.DialogUtil;
import com.melvador.widget.slidingmenu.BaseSlidingFragmentActivity;
import com.melvador.widget.slidingmenu.SlidingMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import calbelia.mafamily.act.chat.ChatMainFragment;
import calbelia.mafamily.act.eye.MainEyeFragment;
import calbelia.mafamily.act.eye.SafeSettingActivity;
import calbelia.mafamily.act.map.MainMapFragment;
import calbelia.mafamily.act.member.AddMemberActivity_old;
import calbelia.mafamily.act.setup.MainDeedbackFragment;
import calbelia.mafamily.db.model.ClickModuleModel;
import calbelia.mafamily.db.model.LocationTrackModel;
import calbelia.mafamily.entity.LocationTrackBean;
import calbelia.mafamily.entity.RefreshInterfaceEntity;
import calbelia.mafamily.entity.SecurityAppEntity;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.lockscreen.LockSettingActivity;
import calbelia.mafamily.model.TCPSocket;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.model.UserLogoManager;
import calbelia.mafamily.utils.AppDetailsManager;
import calbelia.mafamily.utils.DataKeepUtil;
import calbelia.mafamily.utils.EventCollectingUtils;
import calbelia.mafamily.utils.LevelEntityUtils;
import calbelia.mafamily.utils.ListSettingUtils;
import calbelia.mafamily.utils.LoginUtils;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.PhoneInfoUtils;
import calbelia.mafamily.utils.RefreshNotifyUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.ShareUtil;
import calbelia.mafamily.utils.WallPaperUtils;


public class FrameworkActivity extends BaseSlidingFragmentActivity implements MenuFragmentNew.OnSlidingMenuClickListener,
        MainEyeFragment.MapMemberSelecter, MainMapFragment.EyeMemberSelecter {
    private MyHandler handler = new MyHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        L.i("FrameWorkActivity#onCreate");
        FS.getInstance().initEngineManager();
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        FS.getInstance().mFrameworkActivity = this;
        setContentView(R.layout.frame_content);// 设置内容View
        setBehindContentView(R.layout.frame_menu);// 设置侧边栏View
        initSlidingMenu(this);

        String Fid = SPUtils.getFID();
        String Uid = SPUtils.getUID();
        if ("0".equals(Fid))
            Fid = FS.getInstance().self().getFid();
        if ("0".equals(Uid))
            Uid = FS.getInstance().self().getUid();
        UDPSocket.getInstance(FS.getInstance()).sendMemberOnlineListRequest(Fid, Uid);
        UserLogoManager.getInstance().clearToRefreshList();
        IntentFilter filter = new IntentFilter("com.calbelia.com.activities");
        registerReceiver(broadcastReceiver, filter);
        imm = (InputMethodManager) getApplication().getSystemService(INPUT_METHOD_SERVICE);// 获得系统软键盘管理

        MyTaskUtils.getInstance().IntegralLevelInfo(handler);

        saveScreenData();

        if (TextUtils.isEmpty(SPUtils.getRefereeCode(SPUtils.getMySelf("myuid"))))
            RefreshNotifyUtils.getInstance().getReferee(SPUtils.getMySelf("myuid"),
                    SPUtils.getMySelf("myurad"));

        // 刷新桌面的应用信息
        if (!TimeUtils.isToday(SPUtils.getDeskAppDate()))
            AppDetailsManager.getInstance().getDeskPkg(me);
        SPUtils.setFristRecordSucceed(true);
    }

    /**
     * 当界面准备就绪后的操作
     */
    private void lateAction() {
        FS.getInstance().doApplyActionClick2Server();

        FS.getInstance().doApplyAction2Server();

        MySelfUtils.getInstance().getUpdateApp(me, false);

        // 尝试上传离线数据
        sendOfflineData();

        // 收集数据处理
        EventCollectingUtils.getInstance(me).keepEvent(3, null);
        EventCollectingUtils.getInstance(me).sendEventLog();
    }

    private SlidingMenu mSlidingMenu;
    private AlertDialog dialog;
    private InputMethodManager imm;
    private FrameworkActivity me;

    /**
     * 保存系统的分辨率
     */
    private void saveScreenData() {
        SPUtils.setScreenHeight(ActivityUtils.getScreenHeight(me));
        SPUtils.setScreenWidth(ActivityUtils.getScreenWidth(me));

        if (TextUtils.isEmpty(SPUtils.getImageDate())) {
            WallPaperUtils.setImageDate();
            WallPaperUtils.storeImages(me, R.drawable.bg_pull_lock3);
            SPUtils.setWallPaperType(0);
        } else {
            WallPaperUtils.restoreImages();
        }
    }

    /**
     * 离线情况下发送保存过的位置数据
     */
    private void sendOfflineData() {
        if (NetUtils.getInstance().netstate() != 0) {
            List<LocationTrackBean> locationBeans = LocationTrackModel.queryTrackAll(me);
            if (locationBeans.size() > 0)
                TCPSocket.getInstance().send_OfflineLocList(locationBeans);
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.calbelia.com.activities")) {
                String strActType = intent.getStringExtra("maactivity");
                if (!TextUtils.isEmpty(strActType) && strActType.equals("choujiang")) {
                    Fragment fragment = MainDeedbackFragment.getInstance();
                    String title = "意见反馈";
                    onSlidingMenuClick(fragment, title);
                }

            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        if (guideDialog != null && guideDialog.isShowing())
            guideDialog.dismiss();
        FS.getInstance().mFrameworkActivity = null;
        super.onDestroy();
    }

    private void initSlidingMenu(Activity act) {
        int mScreenWidth = ActivityUtils.getScreenWidth(act);
        mSlidingMenu = getSlidingMenu();
        mSlidingMenu.setMode(SlidingMenu.LEFT);
        mSlidingMenu.setShadowWidth(mScreenWidth / 40);
        mSlidingMenu.setBehindOffset(mScreenWidth / 5);
        mSlidingMenu.setFadeDegree(0.35f);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
        mSlidingMenu.setFadeEnabled(true);
        mSlidingMenu.setBehindScrollScale(0.333f);
    }

    public void menuOnClick(View v) {
        mSlidingMenu.showMenu();
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        SPUtils.setTagBoolValue("ShowGuide", true);
        SPUtils.setTagBoolValue("NoMedalGet", true);
    }

    public void menuBackOnClick(View v) {
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        goMainEye();
    }

    private void pageJump() {
        // 跳转: on coming back, a new menu reads the role again; the page the user left stays unless another page is asked for
        FragmentTransaction mFragementTransaction = getSupportFragmentManager().beginTransaction();
        mFragementTransaction.replace(R.id.menu, new MenuFragmentNew());
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null || SPUtils.getPageNum() == 2) {
            if (SPUtils.getPageNum() == 2)
                mFragementTransaction.replace(R.id.content, ChatMainFragment.getInstance());
            else
                mFragementTransaction.replace(R.id.content, new MainEyeFragment());
            FS.isMainEye = SPUtils.getPageNum() != 2;
        }
        mFragementTransaction.commit();
        SPUtils.savePageNum(0);
        if (SPUtils.getGuideStep() && MySelfUtils.getInstance().inviter()) {
            if (guideDialog != null) {
                if (guideDialog.isShowing())
                    guideDialog.dismiss();
                guideDialog = null;
            }
            showGuide();
        } else {
            if (!SPUtils.getLockSetted()) {
                // asked once: backing out of it leaves the main screen
                if (!lockAsked)
                    startActivity(new Intent(me, LockSettingActivity.class));
                lockAsked = true;
            } else {
                if (SPUtils.getIsFirstLaunch()) {
                    showSafeApp();
                    SPUtils.setIsFirstLaunch(false);
                }
            }
        }
    }

    private void showSafeApp() {
        List<SecurityAppEntity> pkgs = ListSettingUtils.getInstance().getAllApk(me);
        if (pkgs.size() == 0)
            return;
        DialogUtil.showTagDialog(this, "设置白名单提示", "您的手机安装了安全清理软件，为保证跟屁虫在后台实时运行，需设置白名单，是否查看帮助？", "查看", "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(me, SafeSettingActivity.class));
                        dialog.dismiss();
                        MySelfUtils.getInstance().getTagClick(me, 180200);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        MySelfUtils.getInstance().getTagClick(me, 180300);
                    }
                });
    }

    private Dialog guideDialog;
    private boolean lockAsked;

    private void showGuide() {
        // 显示引导页，引导两个功能：添加好友、邀请好友
        guideDialog = new Dialog(me, R.style.Dialog_Fullscreen);
        guideDialog.setContentView(R.layout.act_guide);
        FrameLayout fl_guide_jump = (FrameLayout) guideDialog.findViewById(R.id.fl_guide_jump);
        FrameLayout fl_guide_share = (FrameLayout) guideDialog.findViewById(R.id.fl_guide_share);
        FrameLayout fl_guide_add = (FrameLayout) guideDialog.findViewById(R.id.fl_guide_add);
        fl_guide_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guideDialog.dismiss();
                if (!SPUtils.getLockSetted()) {
                    startActivity(new Intent(me, LockSettingActivity.class));
                    lockAsked = true;
                } else {
                    showSafeApp();
                    SPUtils.setIsFirstLaunch(false);
                }
                SPUtils.setGuideStep(false);
            }
        });

        fl_guide_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(me, AddMemberActivity_old.class));
                MySelfUtils.getInstance().getTagClick(me, 160200);
                guideDialog.dismiss();
                SPUtils.setGuideStep(false);
            }
        });

        fl_guide_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SPUtils.setGuideStep(true);
                ShareUtil.getInstance().setSMS(me);
                MySelfUtils.getInstance().getTagClick(me, 160100);
                guideDialog.dismiss();
            }
        });

        guideDialog.show();
    }

    private void goMainEye() {
        // 跳转
        FragmentTransaction mFragementTransaction = getSupportFragmentManager().beginTransaction();
        mFragementTransaction.replace(R.id.menu, new MenuFragmentNew());
        if (getSupportFragmentManager().findFragmentById(R.id.content) != MainEyeFragment.getInstance())
            mFragementTransaction.replace(R.id.content, MainEyeFragment.getInstance());
        mFragementTransaction.commit();
        FS.isMainEye = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == 224) {
            mSlidingMenu.showContent();
            FS.isMainEye = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (FS.isMainEye) {
                ActivityUtils.exitSystem(this);
                SPUtils.setIsLaunch(SPUtils.getMySelf("myuid"), true);
                SPUtils.setIsMyLaunch(SPUtils.getMySelf("myuid"), true);
            } else {
                goMainEye();
            }
        }
        return false;
    }

    // The member chosen on one page is the one the other page shows when the user switches to it.
    @Override
    public void setMapUser(UserInfoEntity user) {
        MainMapFragment.getInstance().updateUser(user);
    }

    @Override
    public void setEyeUser(UserInfoEntity u) {
        MainEyeFragment.getInstance().updateUser(u);
    }

    @Override
    public void onSlidingMenuClick(Fragment fragment, String title) {
        // 收起MenuFragment侧边栏
        mSlidingMenu.showContent();
        if (getSupportFragmentManager().findFragmentById(R.id.content) == fragment)
            return;
        // 跳转
        FragmentTransaction mFragementTransaction = getSupportFragmentManager().beginTransaction();
        mFragementTransaction.replace(R.id.content, fragment);
        mFragementTransaction.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        DataKeepUtil.getInstance().gotoWelcome(this);
        if (FS.getLoginState()) {

            if (PhoneInfoUtils.getVersion(me).equals(SPUtils.getVersion())) {
                SPUtils.setIsToServer(false);
                // 获取桌面应用信息
                AppDetailsManager.getInstance().LogAppDetails();
            }
            SPUtils.setVersion(PhoneInfoUtils.getVersion(me));
            SPUtils.setVersionChannel(PhoneInfoUtils.getVersionChannel(me));

            String date = MyTaskUtils.getInstance().getNowTime(System.currentTimeMillis());
            if (!SPUtils.getCurDate(SPUtils.getUID()).equals(date)) {
                SPUtils.cleanTask(SPUtils.getUID());
                SPUtils.setCurDate(SPUtils.getUID(), date);
            }
            if (NetUtils.getInstance().netstate() != 0
                    && SPUtils.getLaunchTimes(SPUtils.getUID()) < 6
                    && SPUtils.getIsLaunch(SPUtils.getMySelf("myuid"))) {
                SPUtils.setLaunchTimes(SPUtils.getUID(), SPUtils.getLaunchTimes(SPUtils.getUID()) + 1);
                ClickModuleModel model = new ClickModuleModel(me);
                int value = model.getClickTimes("_launch_times",
                        SPUtils.getMySelf("myuid"));
                model.updateClickTimes("_launch_times", SPUtils.getMySelf("myuid"), value + 1);
                SPUtils.setIsLaunch(SPUtils.getMySelf("myuid"), false);
                MyTaskUtils.getInstance().doClickMedule2Server(me);
            }
            if (NetUtils.getInstance().netstate() == 0) {
                Toast.makeText(me, "网络连接断开，请检查", Toast.LENGTH_SHORT).show();
            } else {
                if (SPUtils.getIsMyLaunch(SPUtils.getMySelf("myuid"))) {
                    RefreshNotifyUtils.getInstance().getRefreshInterface(SPUtils.getMySelf("myuid"),
                            SPUtils.getMySelf("myurad"), handler);
                }
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SPUtils.getScrrenLight(SPUtils.getMySelf("myuid"))) {
                        MySelfUtils.getInstance().setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                        if (MySelfUtils.getInstance()
                                .getSysScreenBrightness() <= 128) {
                            MySelfUtils.getInstance()
                                    .setSysScreenBrightness(255);
                            TimerTask task = new TimerTask() {
                                public void run() {
                                    MySelfUtils.getInstance()
                                            .setSysScreenBrightness(30);
                                }
                            };
                            Timer timer = new Timer();
                            timer.schedule(task, 1000);
                        } else {
                            MySelfUtils.getInstance()
                                    .setSysScreenBrightness(30);
                            TimerTask task = new TimerTask() {
                                public void run() {
                                    MySelfUtils.getInstance().setSysScreenBrightness(255);
                                }
                            };
                            Timer timer = new Timer();
                            timer.schedule(task, 1000);
                        }
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MySelfUtils.getInstance().setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                                SPUtils.setScrrenLight(SPUtils.getMySelf("myuid"), false);
                                Toast.makeText(FS.getInstance(),
                                        "跟屁虫已根据周围环境为您调整到最佳舒适度",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }, 2000);
                    }
                }

            }, 1000);
        }
        pageJump();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    static class MyHandler extends Handler {

        private final WeakReference<FrameworkActivity> mOuter;

        private MyHandler(FrameworkActivity act) {
            mOuter = new WeakReference<FrameworkActivity>(act);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            FrameworkActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    case 11:
                        MenuFragmentNew.getInstants().onRefreshUI();
                        if (LevelEntityUtils.getInstance().hasMedalAward()) {
                            SPUtils.setTagBoolValue("NoMedalGet", false);
                            Intent msgIntent = new Intent();
                            msgIntent.setAction("com.calbelia.MsgBroadcast");
                            msgIntent.putExtra("HasNewChatMessage", SPUtils.getTagBoolValue("NoMedalGet"));
                            outer.sendBroadcast(msgIntent);
                        }
                        outer.lateAction();
                        break;
                    case 360:
                        RefreshNotifyUtils.getInstance().doAddNotify(SPUtils.getMySelf("myuid"),
                                SPUtils.getMySelf("myurad"), "member", null);
                        List<UserInfoEntity> members = MemberListUtils.getInstance().getMembers();
                        for (UserInfoEntity userInfoEntity : members) {
                            MemberListUtils.getInstance().requestStatusToNotifyEveryOnline(
                                    userInfoEntity.getUid());
                        }
                        break;
                    case 647:
                        RefreshNotifyUtils.getInstance().doAddNotify(SPUtils.getMySelf("myuid"),
                                SPUtils.getMySelf("myurad"), "fence", null);
                        break;
                    case 649:
                        RefreshNotifyUtils.getInstance().doAddNotify(SPUtils.getMySelf("myuid"),
                                SPUtils.getMySelf("myurad"), "device", null);
                        break;
                    case 12:
                        outer.lateAction();
                        break;
                    case 791:
                        // 刷新接口
                        RefreshInterfaceEntity entity = (RefreshInterfaceEntity) msg.obj;
                        if (entity.getCommend() == 1) {
                            View view = outer.getLayoutInflater().inflate(R.layout.dlg_getcoins, null);
                            ImageView iv_getcoins = (ImageView) view.findViewById(R.id.iv_getcoins);
                            iv_getcoins.setImageResource(R.drawable.trans_sharecoins);
                            outer.dialog = new AlertDialog.Builder(outer).setView(view).show();
                            outer.dialog.setCanceledOnTouchOutside(true);

                            AnimationDrawable animationDrawable = (AnimationDrawable) iv_getcoins.getDrawable();
                            animationDrawable.start();
                            RefreshNotifyUtils.getInstance().doAddNotify(SPUtils.getMySelf("myuid"),
                                    SPUtils.getMySelf("myurad"), "commend", null);
                            SPUtils.setIsMyLaunch(SPUtils.getMySelf("myuid"), false);
                        }
                        if (entity.getDevice() == 1) {
                            LoginUtils.getInstance().getDeviceInfo(SPUtils.getMySelf("myfid"),
                                    SPUtils.getMySelf("myfrad"), outer.handler);
                        }
                        if (entity.getFence() == 1) {
                            LoginUtils.getInstance().getEle(outer, SPUtils.getMySelf("myuid"),
                                    SPUtils.getMySelf("myurad"), outer.handler);
                        }
                        if (entity.getLogin() == 1) {
                            FS.getInstance().logout();
                        }
                        if (entity.getMember() == 1) {
                            MemberListUtils.getInstance().getMembersUID(outer, outer.handler);
                        }
                        MemberListUtils.getInstance().getMembersUID4Online(outer, outer.handler);

                        if (entity.getPolicy() == 1) {
                            LoginUtils.getInstance().getLockPolicy(outer, SPUtils.getMySelf("myuid"),
                                    SPUtils.getMySelf("myurad"), null);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

}
