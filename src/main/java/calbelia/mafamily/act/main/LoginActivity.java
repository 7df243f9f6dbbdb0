/*
 * Runs account and password sign-in. The form is prefilled from this activity's private
 * preferences or from the launching intent, then checked locally. The request is sent over the
 * shared UDPSocket, with loginHandler registered as its reply callback. Each request also starts a
 * ten-second background timer; if no reply stops it, the timer unregisters the handler and posts a
 * toast through toastHandler. MyHandler stores the replies through SPUtils and FS and asks for the
 * family member list. On message 413 it opens FrameworkActivity and finishes this screen. FS holds
 * this instance from onCreate until onDestroy clears it.
 */
package calbelia.mafamily.act.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.melvador.android.base.L;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.List;

import calbelia.mafamily.db.model.ClickModuleModel;
import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.entity.LoginEntitiy;
import calbelia.mafamily.entity.UserInfoEntity;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.MemberListUtils;
import calbelia.mafamily.utils.MySelfUtils;
import calbelia.mafamily.utils.MyTaskUtils;
import calbelia.mafamily.utils.NetUtils;
import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 登录功能
 * 
 *         简单的帐号密码登录界面。提供，帐号，密码，登录，快速注册等选项
 */

public class LoginActivity extends BaseActivity {

    private TextView titleTv;

    // timeout控制线程
    private Thread thdTimeout = null;
    // 登录回复消息回调Handler
    private final MyHandler loginHandler = new MyHandler(this);

    private View title;
    private TextView progressTv;
    private View progressView;
    private EditText usernameEt;
    private ImageView usernameIv;
    private EditText passwordEt;
    private ImageView passwordIv;
    /**
     * Set only by login() from the two boxes and read later by MyHandler, so replies are handled
     * with the values of the latest attempt, not whatever the boxes hold when the reply arrives.
     */
    String username;
    String password = null;

    private TextView acountTipsTv;
    private TextView pwdTipsTv;
    private View actNor;
    private View actSure;
    private View actErr;
    private View pwdNor;
    private View pwdSure;
    private View pwdErr;
    UserModel userModel;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android rejects it once content has
        // been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 友盟推送，启动服务
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.act_login_acount);
        // Lets other code reach this screen through FS; onDestroy sets it back to null.
        FS.getInstance().mLoginActivity = this;

        userModel = new UserModel(mActivity);

        // 初始化view
        initView();
    }

    // 初始化界面
    private void initView() {
        usernameEt = (EditText) findViewById(R.id.usernameEt);
        usernameIv = (ImageView) findViewById(R.id.usernameIv);
        passwordEt = (EditText) findViewById(R.id.passwordEt);
        passwordIv = (ImageView) findViewById(R.id.passwordIv);
        title = findViewById(R.id.title);
        titleTv = (TextView) title.findViewById(R.id.newTitleTv);
        titleTv.setText("用户登录");
        progressView = findViewById(R.id.progressView);
        progressTv = (TextView) progressView.findViewById(R.id.progressTv);
        // App启动时填充用户帐号(密码不保存)
        SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
        // These locals shadow the username and password fields, which stay untouched here. The
        // stored strings "0" and "null" are turned into empty text so the boxes don't show them.
        String username = sharedPref.getString("username", "");
        String password = sharedPref.getString("password", "");
        if (username.equals("0"))
            username = "";
        if (password.equals("null"))
            password = "";

        // 届时密码就就清空
        if (getIntent().hasExtra("username") && getIntent().hasExtra("password")) {
            username = getIntent().getStringExtra("username");
            password = "";
        }

        usernameEt.setText(username);
        passwordEt.setText(password);
        // 展示提示语
        acountTipsTv = (TextView) findViewById(R.id.acountTipsTv);
        pwdTipsTv = (TextView) findViewById(R.id.pwdTipsTv);
        actNor = findViewById(R.id.actNor);
        actSure = findViewById(R.id.actSure);
        actErr = findViewById(R.id.actErr);
        pwdNor = findViewById(R.id.pwdNor);
        pwdSure = findViewById(R.id.pwdSure);
        pwdErr = findViewById(R.id.pwdErr);
        // 焦点获取,失焦
        usernameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setActSure();
                } else {
                    setActNor();
                }
            }
        });
        // 触摸事件获取焦点
        usernameEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setActSure();
                }
                return false;
            }
        });
        // 焦点获取,失焦
        passwordEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setPwdSure();
                } else {
                    setPwdNor();
                }
            }
        });
        passwordEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setPwdSure();
                }
                return false;
            }
        });
    }

    // 帐户框正常状态
    private void setActNor() {
        actNor.setVisibility(View.VISIBLE);
        actSure.setVisibility(View.GONE);
        actErr.setVisibility(View.GONE);
        acountTipsTv.setVisibility(View.INVISIBLE);
        usernameIv.setImageResource(R.drawable.acount_no);
    }

    // 帐户框正确状态
    private void setActSure() {
        actNor.setVisibility(View.GONE);
        actSure.setVisibility(View.VISIBLE);
        actErr.setVisibility(View.GONE);
        acountTipsTv.setVisibility(View.INVISIBLE);
        usernameIv.setImageResource(R.drawable.acount_yes);
    }

    // 密码框正常状态
    private void setPwdNor() {
        pwdNor.setVisibility(View.VISIBLE);
        pwdSure.setVisibility(View.GONE);
        pwdErr.setVisibility(View.GONE);
        pwdTipsTv.setVisibility(View.INVISIBLE);
        passwordIv.setImageResource(R.drawable.pwd_no);
    }

    // 密码框正确状态
    private void setPwdSure() {
        pwdNor.setVisibility(View.GONE);
        pwdSure.setVisibility(View.VISIBLE);
        pwdErr.setVisibility(View.GONE);
        pwdTipsTv.setVisibility(View.INVISIBLE);
        passwordIv.setImageResource(R.drawable.pwd_yes);
    }

    // 登录
    public void loginOnClick(View v) {
        login();
    }

    // 忘记密码
    public void forgetOnClick(View v) {
        Intent intent = new Intent(mActivity, PasswordResetActivity.class); // 重置密码界面
        startActivity(intent);
    }

    // 注册
    public void registOnClick(View v) {
        Intent intent = new Intent(mActivity, RegisterActivity.class); // 注册界面
        startActivity(intent);
    }

    // 返回
    public void backOnClick(View v) {
        mActivity.finish();
    }

    // 登录的网络连接
    private void login() {
        // Copies both boxes into the fields MyHandler reads when replies arrive.
        username = usernameEt.getText().toString();
        password = passwordEt.getText().toString();
        new ClickModuleModel(mActivity).insertAction();
        // 先保存自己的信息
        SPUtils.saveSelf(new UserInfoEntity(username, null, null, -1, username));
        if (validate(username, password)) {
            // 显示进度条
            progressShow();
            // 开始连接超时控制
            setTimeOut();
            // 发送登录请求
            UDPSocket.getInstance(mActivity).registerCallBackHandler(loginHandler);
            UDPSocket.getInstance(mActivity).sendLoginRequest(username, password);
            // Only the account is remembered. The password key is removed, so the next initView
            // finds no stored password. commit() writes synchronously.
            SharedPreferences sharedPref = getPreferences(MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("username", username);
            editor.remove("password");
            editor.commit();
        }
    }

    // 验证
    private boolean validate(String username, String password) {
        // Checks run in order and stop at the first failure, so only one message shows. For
        // example, with no network nothing else is checked. A 10-character account with an empty
        // password reports only the account length.
        boolean valid = false;
        if (NetUtils.getInstance().netstate() == 0) {
            setActErr("当前没有网络连接,请检查后重试");
        } else if (TextUtils.isEmpty(username)) {
            setActErr("帐号不能为空!");
        } else if (username.length() != 11) {
            setActErr("帐号长度为11位!");
        } else if (TextUtils.isEmpty(password)) {
            setPwdErr("密码不能为空!");
        } else if (password.length() > 16 || password.length() < 6) {
            setPwdErr("密码长度为6~16位之间!");
        } else {
            valid = true;
        }
        return valid;
    }

    // 显示进度条
    private void progressShow() {
        progressView.setVisibility(View.VISIBLE);
        progressTv.setText("正在登录...");
    }

    private void progressDismiss() {
        progressView.setVisibility(View.GONE);
    }

    // 展示错误提示
    private void setActErr(String message) {
        actNor.setVisibility(View.GONE);
        actSure.setVisibility(View.GONE);
        actErr.setVisibility(View.VISIBLE);
        acountTipsTv.setVisibility(View.VISIBLE);
        acountTipsTv.setText(message);
        // An opaque ARGB red used for both error tips.
        acountTipsTv.setTextColor(0xFFF44336);
    }

    private void setPwdErr(String message) {
        pwdNor.setVisibility(View.GONE);
        pwdSure.setVisibility(View.GONE);
        pwdErr.setVisibility(View.VISIBLE);
        pwdTipsTv.setVisibility(View.VISIBLE);
        pwdTipsTv.setText(message);
        pwdTipsTv.setTextColor(0xFFF44336);
    }

    /**
     * 连接超时
     */
    private void setTimeOut() {
        // Stops any earlier timer first, so only one timer thread exists and a second tap restarts
        // the full ten seconds.
        cancelTimeOut();
        thdTimeout = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 10000 ms is ten seconds. An interrupt during the sleep jumps to the catch
                    // and skips the steps below; this is how cancelTimeOut stops the timer.
                    Thread.sleep(10000);
                    // 取消UDP请求
                    UDPSocket.getInstance(getApplicationContext()).unregisterCallBackHandler(loginHandler);
                    loginHandler.removeCallbacksAndMessages(null);
                    // This runs on the timer thread, so the UI work is posted to toastHandler,
                    // which was created on the main thread and handles messages there.
                    toastHandler.obtainMessage(123).sendToTarget();
                } catch (InterruptedException e) {
                    L.e("maf", "error--", e);
                }
            }
        });
        thdTimeout.start();
    }

    /**
     * 取消超时控制
     */
    private void cancelTimeOut() {
        if (thdTimeout != null) {
            // interrupt() wakes the sleeping timer, and join waits up to 3600 ms for it to end;
            // join returns as soon as the thread finishes.
            thdTimeout.interrupt();
            try {
                thdTimeout.join(3600);
            } catch (InterruptedException e) {
                L.e("maf", "error--", e);
            }
            thdTimeout = null;
        }
    }

    /**
     * Handles only message 123, which is posted by the timeout thread: it hides the spinner and
     * shows a network toast.
     */
    private Handler toastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 123:
                progressDismiss();
                Toast.makeText(mActivity, "网络状况不好，请检测网络，稍后再试", Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the timer and detaches and clears loginHandler, so no queued reply reaches the
        // destroyed screen. It also drops the FS reference set in onCreate.
        cancelTimeOut();
        UDPSocket.getInstance(getApplicationContext()).unregisterCallBackHandler(loginHandler);
        loginHandler.removeCallbacksAndMessages(null);
        FS.getInstance().mLoginActivity = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 页面记录
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Static, holding the activity through a WeakReference, so queued messages don't keep a
     * finished screen alive; a collected activity makes the message a no-op.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<LoginActivity> mOuter;

        public MyHandler(LoginActivity act) {
            mOuter = new WeakReference<LoginActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginActivity outer = mOuter.get();
            if (outer == null) {
                return;
            }
            LoginEntitiy login = null;
            switch (msg.what) {
            /*
             * 家庭成员列表应答
             */
            case 11101:
                // The timeout is stopped here or on failure, not on the login reply, so the ten
                // seconds cover the login reply and this member-list reply together. loginInfo2
                // gets loginHandler, so its answers also come back to this switch.
                outer.cancelTimeOut();
                outer.progressDismiss();
                SPUtils.setLoginState(true);
                MemberListUtils.getInstance().setMembers((List) msg.obj);
                MyTaskUtils.getInstance().loginInfo2(outer.username, outer.password, outer.loginHandler);
                MySelfUtils.getInstance().setMembers((List) msg.obj);
                break;

            /*
             * 登陆成功应答
             */
            case 10000:
                // Copies the profile into FS.self(), with the typed account used as both uid and
                // telephone. It then sends the member-list and phone-number requests, using the
                // FID and UID read from SPUtils.
                login = (LoginEntitiy) msg.obj;

                SPUtils.setPassWord(outer.password);
                SPUtils.saveSelf(login.myInfo);// 存起来自己的
                MemberListUtils.getInstance().setCurrentUser(login.myInfo);
                FS.getInstance().self().setUid(outer.username);
                FS.getInstance().self().setTelephone(outer.username);
                FS.getInstance().self().setRole(login.myInfo.getRole());
                FS.getInstance().self().setNickname(login.myInfo.getNickname());
                FS.getInstance().self().setFid(SPUtils.getFID());
                // 真正的把信息上传到服务器
                FS.getInstance().doApplyOnlineInfo2Server();
                UDPSocket.getInstance(outer).sendFamilyMemberListRequest(SPUtils.getFID(), SPUtils.getUID());
                UDPSocket.getInstance(FS.getInstance()).sendUserPhoneNumber(SPUtils.getFID(),
                        SPUtils.getUID());
                // Marks this account as launched.
                SPUtils.setIsLaunch(outer.username, true);
                break;

            case 10001: // 请求失败
                outer.cancelTimeOut();
                outer.progressDismiss();
                // The failure text from msg.obj is always shown under the password box, whatever
                // field it concerns.
                String errStr = (String) msg.obj;
                outer.setPwdErr(errStr);
                break;

            case 30303: // 宝贝登录成功
            {
                // Fixes the role at 2 and the uid at the typed account before saving. Unlike the
                // login reply, it takes the FID from the reply entity rather than from SPUtils.
                UserInfoEntity baby = (UserInfoEntity) msg.obj;
                MemberListUtils.getInstance().setCurrentUser(baby);
                baby.setUid(outer.username);
                baby.setRole(2);
                SPUtils.setPassWord(outer.password);
                SPUtils.saveSelf(baby);
                Toast.makeText(outer, "宝贝登录成功", Toast.LENGTH_SHORT).show();

                FS.getInstance().self().setRole(2);
                FS.getInstance().self().setUid(outer.username);
                FS.getInstance().self().setNickname(
                        FS.getInstance().getRoleStr(2));
                FS.getInstance().self().setFid(baby.getFid());
                // 真正的把信息上传到服务器
                FS.getInstance().doApplyOnlineInfo2Server();

                // 发送家庭成员列表请求
                UDPSocket.getInstance(outer).sendFamilyMemberListRequest(baby.getFid(), baby.getUid());

                SPUtils.setIsLaunch(outer.username, true);
                break;
            }

            case 413: // 跳到家庭界面
            {
                // Finishes any FrameworkActivity or RegActivity held by FS, so only the new
                // FrameworkActivity remains. finish() only schedules teardown, so startActivity
                // after it still runs.
                MemberListUtils.getInstance().getMembersUID(outer, outer.loginHandler);
                if (FS.getInstance().mFrameworkActivity != null)
                    FS.getInstance().mFrameworkActivity.finish();
                if (FS.getInstance().mRegActivity != null)
                    FS.getInstance().mRegActivity.finish();

                Intent intent = new Intent(outer, FrameworkActivity.class);
                outer.finish();
                outer.startActivity(intent);
                break;
            }

            case 10307:
                // Stores the string in msg.obj through SPUtils.setUidByPhoneNum.
                SPUtils.setUidByPhoneNum((String) msg.obj);
                break;

            case 10308: // 提示信息
                // Appending "" turns a null msg.obj into the text "null" instead of throwing.
                Toast.makeText(outer, msg.obj + "", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
            }
        }
    }
}
