/*
 * Lets a user reset the account password by phone number in two steps. getValiOnClick checks the
 * typed number and asks for a code through the shared UDPSocket. registerOnClick then sends the
 * number with the typed code and opens LoginRegActivity. resetHandler is registered with UDPSocket
 * when the screen is created, unregistered in onDestroy, and turns the reset result into a toast.
 * Focus and touch listeners switch each field's normal, selected and error indicators, the
 * validate methods switch them to the error state with a tip, and a timer locks the code button
 * for a 60-second countdown after each request.
 */
package calbelia.mafamily.act.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import calbelia.mafamily.db.model.UserModel;
import calbelia.mafamily.model.UDPSocket;
import calbelia.mafamily.utils.PhoneNumUtil;
import calbelia.mafamily.widgets.BaseActivity;

public class PasswordResetActivity extends BaseActivity {

    private EditText valiEt;   //输入验证码的文本输入框
    private EditText telEt;    //输入手机号的文本输入框
    /**
     * Button that requests a code; during the countdown it is disabled and its label shows the
     * seconds left.
     */
    private TextView valiBtn;
    /**
     * Captured when a code is requested and submitted later by registerOnClick, so editing telEt
     * after requesting has no effect on the submit; it stays null until a valid request.
     */
    private String telStr = null;
    private TextView titleTv;
    /**
     * Each field has three indicator views (normal, selected, error), and every set* method leaves
     * exactly one of each trio visible.
     */
    private View title, telNor, telSure, telErr, valNor, valSure, valErr;
    private TextView valtips;
    private TextView phoneNumtips;
    /**
     * Non-null only while a countdown runs; the tick that reaches zero cancels the timer and
     * clears both fields.
     */
    private Timer timer;
    private TimerTask task;
    public static final String SMS_SEND_STATUS_ACTION = "calbelia.mafamily.act.main.intent.action.SMS_SEND_STATUS_ACTION";
    UserModel userModel;

    /**
     * Holds the activity weakly, so a result delivered after the screen is gone is dropped instead
     * of keeping the activity alive.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<PasswordResetActivity> mOuter;

        public MyHandler(PasswordResetActivity act) {
            mOuter = new WeakReference<PasswordResetActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PasswordResetActivity outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    // Only 70021 is acted on: arg1 of 0 shows the short success toast, and any
                    // other value shows the longer failure toast.
                    case 70021:
                        if (msg.arg1 == 0) {
                            Toast.makeText(outer,
                                    "密码重置成功!\n密码重置为您的手机号码。",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(
                                    outer,
                                    "密码重置失败!\n请稍后再试，或者联系软件服务商。\nQQ群：100000000\n客 服：400-000-0000",
                                    Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Built by the field initializer, so it already exists when initData registers it with
     * UDPSocket during onCreate.
     */
    private MyHandler resetHandler = new MyHandler(this);

   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.act_password_reset_new);
        mTag = 120200;
        initData();
        initView();
    }

    private void initData(){
        userModel = new UserModel(mActivity);
        UDPSocket.getInstance(mActivity).registerCallBackHandler(
                resetHandler);
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops UDPSocket from posting new results, and
        // removeCallbacksAndMessages(null) then drops any that were already queued.
        UDPSocket.getInstance(mActivity).unregisterCallBackHandler(
                resetHandler);
        resetHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        valiEt = (EditText) findViewById(R.id.valiEt);
        valiEt.setFocusableInTouchMode(true);
        telEt = (EditText) findViewById(R.id.telEt);
        telEt.setFocusableInTouchMode(true);
        valiBtn = (TextView) findViewById(R.id.valiBtn);
        title = findViewById(R.id.title);
        titleTv = (TextView) title.findViewById(R.id.newTitleTv);
        titleTv.setText("找回密码");

        valtips = (TextView) findViewById(R.id.valtips);
        phoneNumtips = (TextView) findViewById(R.id.phoneNumtips);

        telNor = findViewById(R.id.telNor);
        telSure = findViewById(R.id.telSure);
        telErr = findViewById(R.id.telErr);
        valNor = findViewById(R.id.valNor);
        valSure = findViewById(R.id.valSure);
        valErr = findViewById(R.id.valErr);

        valiBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getValiOnClick();
            }
        });
        valiEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setValSure();
                } else {
                    setValNor();
                }

            }
        });
        // ACTION_DOWN marks the field selected at once; returning false lets the EditText still
        // handle the touch and take focus.
        valiEt.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setValSure();
                }
                return false;
            }
        });
        telEt.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setTelSure();
                } else {
                    setTelNor();
                }
            }
        });
        telEt.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setTelSure();
                }
                return false;
            }
        });
    }

    private void setTelNor() {
        telNor.setVisibility(View.VISIBLE);
        telSure.setVisibility(View.GONE);
        telErr.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the tip's space in the layout, so showing an error does
        // not shift the form.
        phoneNumtips.setVisibility(View.INVISIBLE);
    }

    private void setTelSure() {
        telNor.setVisibility(View.GONE);
        telSure.setVisibility(View.VISIBLE);
        telErr.setVisibility(View.GONE);
        phoneNumtips.setVisibility(View.INVISIBLE);
    }

    private void setValNor() {
        valNor.setVisibility(View.VISIBLE);
        valSure.setVisibility(View.GONE);
        valErr.setVisibility(View.GONE);
        valtips.setVisibility(View.INVISIBLE);
    }

    private void setValSure() {
        valNor.setVisibility(View.GONE);
        valSure.setVisibility(View.VISIBLE);
        valErr.setVisibility(View.GONE);
        valtips.setVisibility(View.INVISIBLE);
    }

    public void backOnClick(View v) {

        mActivity.finish();
    }

    int second = 0;

    /**
     * If validate fails, only the error tip is shown: no request is sent and no countdown starts.
     */
    private void getValiOnClick() {
        telStr = telEt.getText().toString().trim();
        if (validate(telStr)) {
            // the server texts the code to the number; the app never has it
            UDPSocket.getInstance(mActivity).sendResetPasswordReq(telStr,
                    telStr);
            // Example: second starts at 60, the first tick 20 ms later makes it 59 and shows
            // "59秒后重新获取", and about 60 seconds later the tick that makes it 0 re-enables the
            // button.
            second = 60;
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    // The decrement runs on the Timer's background thread; the label update is
                    // posted to the UI thread because views may only be touched there.
                    second--;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            valiBtn.setTextColor(getResources().getColor(R.color.black5));
                            valiBtn.setText(second + "秒后重新获取");
                            valiBtn.setEnabled(false);
                            // At zero, the countdown text written just above is replaced in the
                            // same runnable, so the button never displays 0 seconds.
                            if (second <= 0) {
                                valiBtn.setTextColor(getResources().getColor(R.color.main_color));
                                valiBtn.setText("获取验证码");
                                valiBtn.setEnabled(true);
                                // The null check covers a runnable that was already queued when an
                                // earlier one cancelled and cleared the timer.
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                    task = null;
                                }
                            }
                        }
                    });
                }
            };
            // First tick after 20 ms, then one tick every 1000 ms.
            timer.schedule(task, 20, 1000);
        }
    }

    /**
     * Sends telStr from the code request together with the typed code, and opens LoginRegActivity
     * right after sending, without waiting for the resetHandler toast.
     */
    public void registerOnClick(View v) {
        String valiStr = valiEt.getText().toString().trim();
        if (validateStr(valiStr)) {
            UDPSocket.getInstance(mActivity).sendResetPasswordSubmit(telStr,
                    telStr, valiStr);
            Intent intent = new Intent(this, LoginRegActivity.class);// 跳转到登录注册界面
            startActivity(intent);
        }
    }

    /**
     * True for any non-empty trimmed code; no length or format check is done here.
     */
    private boolean validateStr(String valiStr) {
        boolean result = false;
        if (!TextUtils.isEmpty(valiStr)) {
            result = true;
        } else {
            setValErr("请输入验证码");
        }
        return result;
    }

    private void setValErr(String str) {
        valNor.setVisibility(View.GONE);
        valSure.setVisibility(View.GONE);
        valErr.setVisibility(View.VISIBLE);
        valtips.setVisibility(View.VISIBLE);
        valtips.setText(str);
        valtips.setTextColor(0xfff44336);
    }

    /**
     * An empty number and a number rejected by PhoneNumUtil get different tips; only a number that
     * passes both checks returns true.
     */
    private boolean validate(String telStr) {
        boolean result = false;
        if (!TextUtils.isEmpty(telStr)) {
            if (PhoneNumUtil.isMobileNo(telStr)) {
                result = true;
            } else {
                setTelErr("请输入正确的手机号码");
            }
        } else {
            setTelErr("请输入手机号码");
        }
        return result;
    }

    private void setTelErr(String str) {
        telNor.setVisibility(View.GONE);
        telSure.setVisibility(View.GONE);
        telErr.setVisibility(View.VISIBLE);
        phoneNumtips.setVisibility(View.VISIBLE);
        phoneNumtips.setText(str);
        phoneNumtips.setTextColor(0xfff44336);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
