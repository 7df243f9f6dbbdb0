/*
 * Lets the user choose a lock-screen wallpaper, either one of the built-in images listed in
 * WallPaperUtils.WallPaperIds or a picture from the gallery. onCreate builds one pager page and
 * one indicator dot per built-in id, checks page 0, and the page-change listener then moves the
 * checked box and filled dot to the selected page while tracking currentPos. The select button
 * stores type 0 and a gallery pick stores the path with type 1; both then open a confirm dialog.
 * Confirming rewrites the stored image files from the chosen source and finishes. Declining
 * restores the type and path read when the activity was created. A preview overlay shows the
 * current page over the live date, weekday and time, and the back key closes it before closing the
 * activity.
 */
package calbelia.mafamily.lockscreen;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.melvador.java.utils.TimeUtils;
import com.melvador.widget.dialog.DialogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import calbelia.mafamily.utils.SPUtils;
import calbelia.mafamily.utils.WallPaperUtils;
import calbelia.mafamily.widgets.BaseActivity;

public class WallPaperSelectActivity extends BaseActivity {

    private View title;
    private TextView titleTv;

    private TextView selectTv;
    private ViewPager wallpaperVp;
    private View dot;

    private ViewGroup dotLL;

    private LinearLayout photosLL;
    private LinearLayout proviewLL;

    /**
     * One inflated page per entry of WallPaperIds, so a list index is both a pager position and an
     * index into WallPaperIds. The adapter hands out these same views rather than creating new
     * ones.
     */
    private ArrayList<View> mPaperViewList;

    private PagerAdapter adapter;

    /**
     * Indicator views with the same indices as the pages. resetDots gives only the selected one
     * the filled background.
     */
    private View[] dots;

    private LayoutInflater mInflater;

    /**
     * Request code passed to the gallery picker and matched again in onActivityResult.
     */
    private static final int SELECT_PIC_BY_PICK_PHOTO = 1;
    private ImageView arrowIv;
    private TextView timeTv;
    private TextView dateTv;
    private TextView weekTv;
    private View proView;

    /**
     * Set only from a gallery result and null when the result gave no usable path. The confirm
     * branch for type 1 copies the image from this path.
     */
    private String selectedPath = null;
    // 打开时已保存的壁纸设置，取消确认时恢复
    private final int storedType = SPUtils.getWallPaperType();
    /**
     * As final field initializers these are read once, when the instance is constructed. A decline
     * after several picks therefore restores the values from opening time, not the previous pick.
     */
    private final String storedPath = SPUtils.getWallPaperPath();

    /**
     * Static, so the flag belongs to the class rather than each instance. onKeyDown reads it to
     * decide whether back hides the overlay or finishes.
     */
    private static boolean proviewShow = false;

    /**
     * Pager position of the shown built-in wallpaper. It starts at 0 to match setCurrentItem(0)
     * and the initially checked page, and both the preview and the confirm handler read it.
     */
    private int currentPos = 0;

    private ImageView backIv;
    private ImageView lockBatIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PushAgent.getInstance(this).onAppStart();
        setContentView(R.layout.act_wallpaper_select);
        mInflater = getLayoutInflater();
        // Order matters: initView must bind wallpaperVp and dotLL before initList and initDots use
        // them. initList must create mPaperViewList and the adapter before initPaperView reads the
        // list.
        initView();
        initList();
        initDots();
        initPaperView(0,true);
        setListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for this request code is handled. A cancelled pick leaves the
        // stored settings untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_PIC_BY_PICK_PHOTO) {
                Uri selectedImage = data.getData();
                // Asks the content resolver for the MediaStore DATA column, which holds the picked
                // image's file path.
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                Cursor cursor = this.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                // No cursor, no row or no path column leave the path null.
                selectedPath = null;
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (cursor.moveToFirst() && columnIndex >= 0)
                        selectedPath = cursor.getString(columnIndex);
                    cursor.close();
                }
                // Path and type are written before the dialog opens, so declining must undo them.
                if (selectedPath != null) {
                    SPUtils.setWallPaperPath(selectedPath);
                    SPUtils.setWallPaperType(1);
                    showTips();
                } else {
                    Toast.makeText(this, "选择文件不正确!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void setListener() {
        proviewLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proviewShow = true;
                proView.setVisibility(View.VISIBLE);
                dateTv.setText(getCurDate());
                weekTv.setText(getCurWeek());
                timeTv.setText(getCurTime());
                // The preview always shows the built-in image at currentPos, even right after a
                // gallery pick.
                int id = WallPaperUtils.WallPaperIds[currentPos];
                backIv.setImageResource(id);
                backIv.setVisibility(View.VISIBLE);
                lockBatIv.setVisibility(View.VISIBLE);
                arrowIv.setImageResource(R.anim.slider_tip_anim);
            }
        });

        proView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proviewShow = false;
                proView.setVisibility(View.GONE);
            }
        });

        photosLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image comes back through onActivityResult with request code 1.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
            }
        });

        selectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 means built-in. Which image is used is read from currentPos only when the
                // dialog is confirmed.
                SPUtils.setWallPaperType(0);
                showTips();
            }
        });
    }



    /**
     * Has the public View-parameter signature Android requires for a layout onClick handler.
     */
    public void backOnClick(View v) {
        mActivity.finish();
    }

    private void showTips() {
        DialogUtil.showTagDialog(this, "更改壁纸", "确定选择这张图片作为跟屁虫锁屏壁纸？", "确定", "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads back the type the caller just stored (1 from the gallery, 0 from the
                // select button) to choose the image source. Both branches remove the old image
                // files and call setImageDate before storing the new image.
                if (SPUtils.getWallPaperType() == 1) {//用户自己选择的图片
                    WallPaperUtils.removeImageFiles();
                    WallPaperUtils.setImageDate();
                    WallPaperUtils.storeImages(mActivity, selectedPath);
                } else {
                    // The position is saved only for a built-in choice.
                    SPUtils.setWallPaperPosition(currentPos);
                    WallPaperUtils.removeImageFiles();
                    WallPaperUtils.setImageDate();
                    int id = WallPaperUtils.WallPaperIds[currentPos];
                    WallPaperUtils.storeImages(mActivity, id);
                }
                dialog.dismiss();
                finish();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining restores the type and path stored before this choice, which the image
                // files still hold.
                SPUtils.setWallPaperType(storedType);
                SPUtils.setWallPaperPath(storedPath);
                dialog.dismiss();
            }
        });
    }

    /**
     * Sets the page's image and checkbox state. setChecked runs before the new listener is
     * attached, so a state change here fires the listener left by an earlier call. Any fired
     * listener calls notifyDataSetChanged, which through getItemPosition makes the pager rebuild
     * its pages.
     */
    private void initPaperView(int position,boolean check) {
        View currentView = mPaperViewList.get(position);
        ImageView wallpaperIv = (ImageView) currentView.findViewById(R.id.wallpaperIv);
        CheckBox selectCB = (CheckBox) currentView.findViewById(R.id.selectCB);
        wallpaperIv.setImageResource(WallPaperUtils.WallPaperIds[position]);

        selectCB.setChecked(check);
        selectCB.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initDots() {
        // Sized from WallPaperIds so there is exactly one dot per page.
        int size = WallPaperUtils.WallPaperIds.length;
        dots = null;
        dots = new View[size];
        dotLL.removeAllViews();

        for (int i = 0; i < size; i++) {
            dot = new View(this);

            View view = new View(this);

            // The plain LayoutParams constructor takes raw pixels, so each dot is 12×12 px
            // whatever the screen density.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(12, 12);
            dot.setLayoutParams(layoutParams);

            dots[i] = dot;
            if (i == 0) {
                dots[i].setBackgroundResource(R.drawable.dot_shi);
            } else {
                dots[i].setBackgroundResource(R.drawable.dot_xu);
            }
            dotLL.addView(dots[i]);
            // A 12×12 spacer follows every dot, including the last. With 5 wallpapers dotLL ends
            // up with 10 children.
            dotLL.addView(view, 12, 12);
        }
    }

    private void initList() {
        mPaperViewList = new ArrayList<View>();

        int size = WallPaperUtils.WallPaperIds.length;
        for (int i = 0; i < size; i++) {
            // Inflated with no parent; the adapter attaches each view when the pager asks for that
            // page.
            mPaperViewList.add(mInflater.inflate(R.layout.item_wallpaper, null));
        }
        adapter = new WallPaperAdapter();
        wallpaperVp.setAdapter(adapter);
        // A limit equal to the page count keeps every page attached while swiping.
        wallpaperVp.setOffscreenPageLimit(size);
        wallpaperVp.setPageMargin(getResources().getDimensionPixelSize(R.dimen.hor_spacing24));
        wallpaperVp.setCurrentItem(0);

        wallpaperVp.setOnPageChangeListener(myOnPageChangeListener);
    }

    private void initView() {
        title = findViewById(R.id.title);
        titleTv = (TextView) title.findViewById(R.id.newTitleTv);
        titleTv.setText("更换壁纸");

        selectTv = (TextView) findViewById(R.id.selectTv);

        wallpaperVp = (ViewPager) findViewById(R.id.wallpaperVp);

        photosLL = (LinearLayout) findViewById(R.id.photosLL);
        proviewLL = (LinearLayout) findViewById(R.id.proviewLL);
        dotLL = (ViewGroup) findViewById(R.id.dotLL);

        proView = findViewById(R.id.proView);
        dateTv = (TextView) proView.findViewById(R.id.currentDate);
        timeTv = (TextView) proView.findViewById(R.id.currentTime);
        weekTv = (TextView) proView.findViewById(R.id.currentWeek);

        backIv = (ImageView) proView.findViewById(R.id.backIv);
        lockBatIv = (ImageView) proView.findViewById(R.id.lockBatIv);

        arrowIv = (ImageView) proView.findViewById(R.id.arrowIv);
    }

    //获取当前时分
    private String getCurTime() {
      // 以yyyy-MM-dd HH:mm:ss格式获取当前时间
      Locale locale = Locale.getDefault();
      SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss", locale);
      Date curDate = new Date(System.currentTimeMillis());
      String time = formatter.format(curDate);
  
      //截取从第11位到倒数第3位的字符串
      String curTime = time.substring(11, time.length()-3);
      return curTime;
    }

    //获取当前月日
    private String getCurDate() {
      String date = TimeUtils.getToDayDate3();
      String curDate = date.substring(5, date.length());
      return curDate;
    }

    //获取当前星期
    private String getCurWeek() {
      Calendar c = Calendar.getInstance();
      // The weekday is computed in the fixed GMT+8 zone, whereas getCurTime formats in the
      // device's default zone.
      c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
      // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which the chain below maps
      // to Chinese weekday names.
      String curWeek = String.valueOf(c.get(Calendar.DAY_OF_WEEK));
      if ("1".equals(curWeek)) {
        curWeek = "星期日";
      } else if ("2".equals(curWeek)) {
        curWeek = "星期一";
      } else if ("3".equals(curWeek)) {
        curWeek = "星期二";
      } else if ("4".equals(curWeek)) {
        curWeek = "星期三";
      } else if ("5".equals(curWeek)) {
        curWeek = "星期四";
      } else if ("6".equals(curWeek)) {
        curWeek = "星期五";
      } else if ("7".equals(curWeek)) {
        curWeek = "星期六";
      }
      return curWeek;
    }

    private class WallPaperAdapter extends PagerAdapter {

        /**
         * Counts the remaining getItemPosition calls that must report POSITION_NONE after a
         * refresh.
         */
        private int mChildCount = 0;

        @Override
        public int getCount() {
            return mPaperViewList.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(mPaperViewList.get(position), 0);
            return mPaperViewList.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object)    {
            ((ViewPager)container).removeView(mPaperViewList.get(position));
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            return container==object;
        }

        @Override
        public void notifyDataSetChanged() {
            // With 5 pages the next five getItemPosition calls return POSITION_NONE, one per page,
            // so the pager destroys and re-instantiates each page. After that, calls fall back to
            // the default result.
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemPosition(Object object) {
            if ( mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private final ViewPager.OnPageChangeListener myOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            if (currentPos == 0) {
                initPaperView(0,false);
            }
            // Unchecks the previous page while currentPos still holds its position, then updates
            // currentPos and checks the new page.
            initPaperView(currentPos,false);
            currentPos = pos;
            initPaperView(pos,true);
            resetDots(pos);
        }
    };

    private void resetDots(int pos) {
        for (int i = 0; i < dots.length; i++) {
            // The selected dot gets the filled background, and every other index gets the hollow
            // one.
            dots[pos].setBackgroundResource(R.drawable.dot_shi);
            if (pos != i) {
                dots[i].setBackgroundResource(R.drawable.dot_xu);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // While the preview overlay is shown, back only hides it; otherwise back finishes
                // the activity.
                if (proviewShow) {
                    proviewShow = false;
                    proView.setVisibility(View.GONE);
                } else {
                    mActivity.finish();
                }
            }
            break;
        }
        // Returning true for back stops the default back handling, while all other keys go to the
        // superclass.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
