/*
 * Lists one member's recorded positions for a single day, from today back to seven days ago, and
 * opens a detail screen for a tapped position. The launching intent supplies the uid, the day
 * offset index and both date strings; loadData sends a TCPSocket request for that day, and the
 * reply reaches TrackListHandler, which passes the raw list to setData. setData drops positions
 * within 50 metres of the fix before them, shows the count in the title and binds
 * TrackListAdapter. The previous-day and next-day buttons move index within 0 to 7 and reload,
 * greying the button that has reached its limit. The handler is registered in onCreate and
 * unregistered in onDestroy.
 */
package calbelia.mafamily.act.map;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.calbelia.mafamily.R;
import com.melvador.android.net.NetUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.adapter.TrackListAdapter;
import calbelia.mafamily.model.TCPSocket;
import calbelia.mafamily.widgets.BaseActivity;

/**
 * 位置统计列表
 */
public class LocationTrackListActivity extends BaseActivity implements View.OnClickListener {

    private String uid;
    private ListView lv_trakList;
    private TextView norecordTv;
    private TrackListAdapter adapter;
    private List<Map<String, String>> tracks;
    private Button btn_nextday;
    private Button btn_preday;
    int count = 0;
    private Double distance;
    private TextView tv_date;
    /**
     * Day shown to the user as MM-dd, while mDate holds the same day as yyyy-MM-dd for the
     * request.
     */
    private String date;
    private String mDate;
    private TrackListHandler trackListHandler;
    private ImageView iv_headicon;
    /**
     * Days before today: 0 is today and 7 is the earliest day that can be shown.
     */
    private int index = 0;
    private TextView titleTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent intent = getIntent();
        // The launching intent must carry userid, mDate, date and index.
        Bundle bundle = intent.getExtras();
        uid = bundle.getString("userid");
        mDate = bundle.getString("mDate");
        date = bundle.getString("date");
        index = bundle.getInt("index");
        initView();
        // The handler is registered before loadData so the reply to the first request has a
        // receiver.
        trackListHandler = new TrackListHandler(this);
        TCPSocket.getInstance().registerCallBackHandler(trackListHandler);
        loadData(uid, mDate);
    }

    public void initView() {
        setContentView(R.layout.act_tracklist);
        titleTv = (TextView) findViewById(R.id.title).findViewById(R.id.newTitleTv);
        titleTv.setText("位置统计");
        lv_trakList = (ListView) findViewById(R.id.lv_trackList);

        btn_preday = (Button) findViewById(R.id.btn_preday);
        btn_nextday = (Button) findViewById(R.id.btn_nextday);

        // The second check runs after this one and recolours both buttons; at index 7 it keeps
        // the previous-day button grey.
        if (index == 7) {
            btn_preday.setBackgroundColor(Color.parseColor("#d9d9d9"));
        } else {
            btn_preday.setBackgroundColor(Color.parseColor("#ff0091ff"));
            btn_nextday.setBackgroundColor(Color.parseColor("#ff0091ff"));
        }

        if (index == 0) {
            btn_nextday.setBackgroundColor(Color.parseColor("#d9d9d9"));
        } else {
            btn_nextday.setBackgroundColor(Color.parseColor("#ff0091ff"));
            btn_preday.setBackgroundColor(Color.parseColor(index == 7 ? "#d9d9d9" : "#ff0091ff"));
        }


        tv_date = (TextView) findViewById(R.id.tv_date);

        iv_headicon = (ImageView) findViewById(R.id.iv_headicon);
        FS.getInstance().loadIcon(mActivity, iv_headicon, uid, 0);
        tv_date.setText(date);
        norecordTv = (TextView) findViewById(R.id.norecordTv);
        lv_trakList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> conView, View v, int position, long id) {

                // Each detail screen gets the tapped position's coordinates, time and type, plus
                // the LastTime of the next entry in the thinned list as NextTime; the final row
                // instead gets isLast true and no NextTime.
                Intent intent = new Intent(LocationTrackListActivity.this, LocationTrackListDetailsActivity.class);
                Bundle bundle = new Bundle();


                boolean isLast;
                if (position == tracks.size() - 1) {
                    isLast = true;
                } else {
                    isLast = false;
                    bundle.putString("NextTime", tracks.get(position + 1).get("LastTime"));
                }

                bundle.putString("Latitude", tracks.get(position).get("Latitude"));
                bundle.putString("Longitude", tracks.get(position).get("Longitude"));
                bundle.putString("LastTime", tracks.get(position).get("LastTime"));
                bundle.putInt("position", position);
                bundle.putString("LocType", tracks.get(position).get("LocType"));
                bundle.putBoolean("isLast", isLast);
                intent.putExtras(bundle);
                startActivity(intent);


            }
        });
    }

    public void backOnClick(View v) {
        finish();
    }

    public void clickButton(View view) {
        switch (view.getId()) {

            // Moving to the previous day raises index. Example: tapping at index 6 gives index 7,
            // reloads the day seven days back, and greys and disables this button.
            case R.id.btn_preday: {
                if (index < 7) {

                    ++index;

                    mDate = getDate(index);
                    date = getTime(index);
                    tv_date.setText(date);
                    loadData(uid, mDate);

                    if (index == 7) {
                        btn_preday.setBackgroundColor(Color.parseColor("#d9d9d9"));
                        btn_preday.setEnabled(false);
                    } else {
                        btn_preday.setBackgroundColor(Color.parseColor("#ff0091ff"));
                        btn_nextday.setBackgroundColor(Color.parseColor("#ff0091ff"));
                        btn_preday.setEnabled(true);
                        btn_nextday.setEnabled(true);

                    }
                } else {


                    btn_preday.setEnabled(false);

                }

                break;
            }
            case R.id.btn_nextday: {

                // Moving toward today lowers index; reaching 0 greys and disables the next-day
                // button, and any other result re-enables both.
                if (index > 0) {
                    --index;
                    mDate = getDate(index);
                    date = getTime(index);
                    tv_date.setText(date);
                    loadData(uid, mDate);
                    if (index == 0) {
                        btn_nextday.setBackgroundColor(Color.parseColor("#d9d9d9"));
                        btn_nextday.setEnabled(false);
                    } else {
                        btn_nextday.setBackgroundColor(Color.parseColor("#ff0091ff"));
                        btn_preday.setBackgroundColor(Color.parseColor("#ff0091ff"));
                        btn_preday.setEnabled(true);
                        btn_nextday.setEnabled(true);

                    }
                } else {

                    btn_nextday.setEnabled(false);

                }

                break;
            }
            default:
                break;
        }

    }


    public String getNowTime(long milliseconds) {
        Date now = new Date(milliseconds);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");//可以方便地修改日期格式
        return dateFormat.format(now);
    }

    public static String getTodayDate(long milliseconds) {
        Date now = new Date(milliseconds);
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");//可以方便地修改日期格式
        return dateFormat.format(now);
    }

    private String getTime(int index) {
        // Subtracts index whole days of milliseconds from now; with index at most 7 the product,
        // at most 604,800,000, stays within int range. Example: index 1 gives 86,400,000 ms, which
        // is yesterday formatted as MM-dd.
        int day = 1000 * 60 * 60 * 24 * index;
        return getTodayDate(System.currentTimeMillis() - day);
    }

    private String getDate(int index) {
        // Same offset as getTime, formatted as yyyy-MM-dd for the request.
        int day = 1000 * 60 * 60 * 24 * index;
        return getNowTime(System.currentTimeMillis() - day);
    }

    private void loadData(String uid, String date) {
        if (NetUtils.isNetConnected(this)) {
            // The request takes the start of the day as a full timestamp, so yyyy-MM-dd becomes
            // yyyy-MM-dd 00:00:00. When offline only a toast appears and the current list stays.
            date = date + " 00:00:00";
            TCPSocket.getInstance().get_locationdetails(uid, date);
        } else {
            Toast.makeText(this, "网络异常", Toast.LENGTH_LONG).show();
        }


    }

    private void setData(List<Map<String, String>> trackList) {
        // A null list shows the no-record text and resets the title; any non-null list replaces
        // tracks, so an empty one binds an empty adapter with a count of 0.
        tracks = new ArrayList<Map<String, String>>();
        if (trackList != null) {
            norecordTv.setVisibility(View.GONE);
            lv_trakList.setVisibility(View.VISIBLE);

            if (trackList.size() > 1) {

                LatLng point1 = new LatLng(
                        Double.parseDouble(trackList.get(0)
                                .get("Latitude")) / 1000000,
                        Double.parseDouble(trackList.get(0)
                                .get("Longitude")) / 1000000); // 上一个点
                // The first fix is always kept. Latitude and Longitude arrive as strings scaled by
                // one million, so dividing by 1000000 gives degrees; for example 31230000 becomes
                // 31.23.
                tracks.add(trackList.get(0));
                // Each later fix is compared with the fix just before it in the raw list, not with
                // the last kept one, and is kept when the gap exceeds 50 metres. Example: fixes at
                // 0, 30 and 90 metres along a line give gaps of 30 and 60, so fix 1 is dropped and
                // fix 2 kept.
                for (int i = 0; i < trackList.size() - 1; i++) {
                    LatLng point2 = new LatLng(
                            Double.parseDouble(trackList.get(i)
                                    .get("Latitude")) / 1000000,
                            Double.parseDouble(trackList.get(i)
                                    .get("Longitude")) / 1000000);
                    //获取两点之间的距离
                    LatLng point3 = new LatLng(
                            Double.parseDouble(trackList.get(i + 1)
                                    .get("Latitude")) / 1000000,
                            Double.parseDouble(trackList.get(i + 1)
                                    .get("Longitude")) / 1000000);
                    distance = DistanceUtil.getDistance(point2, point3);
                    if (distance > 50) {
                        tracks.add(trackList.get(i + 1));
                    }
                }


            } else if (trackList.size() == 1) {
                // A single fix is used as it is, without any distance check.
                tracks = trackList;
            }
            StringBuilder text_buffer = new StringBuilder(32);
            text_buffer.append("位置统计共");
            text_buffer.append(tracks.size());
            text_buffer.append("条");
            SpannableStringBuilder style = new SpannableStringBuilder(text_buffer);
            // Index 4 skips the first four characters, so the smaller, translucent style covers 共,
            // the count and 条; for example 3 fixes give 位置统计共3条, styled from character 4 to 7.
            style.setSpan(new RelativeSizeSpan(0.875f), 4, text_buffer.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#99FFFFFF")),
                    4,
                    text_buffer.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleTv.setText(style);
            adapter = new TrackListAdapter(LocationTrackListActivity.this, tracks);
            lv_trakList.setAdapter(adapter);
        } else {
            norecordTv.setVisibility(View.VISIBLE);
            lv_trakList.setVisibility(View.GONE);
            titleTv.setText("位置统计");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The avatar is loaded again on every resume, on top of the load in initView.
        FS.getInstance().loadIcon(mActivity, iv_headicon, uid, 0);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering and clearing queued messages stop replies from reaching setData after the
        // activity is destroyed.
        TCPSocket.getInstance().unregisterCallBackHandler(trackListHandler);
        trackListHandler.removeCallbacksAndMessages(null);
        trackListHandler = null;

    }

    /**
     *  静态Handler内部类，避免内存泄漏
     *
     */
    static class TrackListHandler extends Handler {

        /**
         * Weak reference so pending replies do not keep the activity alive after it finishes.
         */
        private WeakReference<LocationTrackListActivity> trackListReference;

        public TrackListHandler(LocationTrackListActivity trackListActivity) {
            trackListReference = new WeakReference<LocationTrackListActivity>(trackListActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            LocationTrackListActivity activity = trackListReference.get();
            switch (msg.what) {
                // 30216 carries the day's raw position list in msg.obj; 30217 reports a failed
                // fetch.
                case 30216:
                    List<Map<String, String>> list = (List<Map<String, String>>) msg.obj;
                    activity.setData(list);
                    break;
                case 30217:
                    Toast.makeText(activity, "获取位置记录错误，请稍后再试", Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
        }
    }

}
