/*
 * Runs a one-second countdown on a java.util.Timer, decrementing the public second field and
 * passing each new value to a CallBack, either on the timer thread or on an Activity's UI thread.
 * The countdown keeps going past zero until timerDispose cancels the timer, clears both fields and
 * resets second to SECOND.
 */
package calbelia.mafamily.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class TelPresenter {

    private Timer timer;
    private TimerTask task;

    public static final int SECOND = 30;
    public int second = SECOND;

    public void setSecond(int second) {
        this.second = second;
    }

    public int getSecond() {
        return second;
    }

    public void countDown(CallBack callBack){
        if(timer == null){
            timer = new Timer();
        }
        if(task == null){
            task = new TimerTask() {
                @Override
                public void run() {
                    second--;
                    callBack.onProgress(second);
                }
            };
        }
        // The first tick comes 20 ms after scheduling, then every 1000 ms on the timer's thread,
        // so from 30 the callback sees 29, 28 and so on; a TimerTask cannot be scheduled twice, so
        // call timerDispose before another countDown.
        timer.schedule(task, 20, 1000);
    }

    /**
     * 倒计时
     * @param weakReference
     * @param callBack
     */
    public void countDown(WeakReference<Activity> weakReference, CallBack callBack){
        // If the activity is already collected, nothing is scheduled; otherwise the task holds it
        // strongly and posts each decrement to its UI thread.
        final Activity activity = weakReference.get();
        if(activity != null) {
            if (timer == null) {
                timer = new Timer();
            }
            if (task == null) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                second--;
                                callBack.onProgress(second);
                            }
                        });

                    }
                };
            }
            timer.schedule(task, 20, 1000);
        }
    }

    /**
     * 关闭倒计时
     */
    public void timerDispose(){
        if(timer != null){
            // Resetting to SECOND discards any value given to setSecond.
            second = SECOND;
            timer.cancel();
            timer = null;
            task = null;
        }
    }

    public interface CallBack{
        void onProgress(int i);
    }
}
