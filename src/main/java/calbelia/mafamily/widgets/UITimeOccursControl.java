/*
 * Scrollable 24-hour timeline that marks when each AppInfo in a list was in use. Every onDraw
 * paints the full 2880 by 185 pixel strip into a fresh bitmap: first the gray background, then the
 * hour labels, ticks and gray track, then orange bars for the list. It then copies the bitmap onto
 * the view at iCurrentLeft and iCurrentTop. Touch and trackball events go to a GestureDetector
 * whose scroll and fling callbacks shift those offsets, clamped so that the strip keeps covering
 * the view. setWasterTimes supplies the list, which is read on the next redraw; it does not
 * trigger one itself.
 */
package calbelia.mafamily.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.melvador.java.utils.TimeUtils;

import java.util.Calendar;
import java.util.List;

import calbelia.mafamily.entity.AppInfo;

public class UITimeOccursControl extends View implements GestureDetector.OnGestureListener {

    private static final int FLING_MIN_DISTANCE = 30, FLING_MIN_VELOCITY = 30;
    private static final int SCROLL_MIN_VELOCITY = 0;
    protected int iTouchX, iTouchY;
    protected int iTouchEX, iTouchEY;
    protected float iMovX, iMovY;
    protected float iMovEX, iMovEY;
    int iMoveX, iMoveY;
    private int iCurrentLeft;
    private int iCurrentTop;
    private int bkCol = 0xff555555;

    /**
     * Two pixels per minute, matching the tick grid: six 20-pixel zones of ten minutes make 120
     * pixels per hour and 2880 pixels for the day.
     */
    private static final float MINUTE_WIDTH = 2f;
    private static final int HOURS = 24;
    private static final int ZONE_PERHOUR = 6;
    private static final int ZONE_WIDTH = 20;
    private static final int GAP_HEITH = 40;
    private static final int CLICK_MAN_DISTANCE = 50;
    private static final int TIME_TAG_HEITH = 30;
    private static final int SPENT_TAG_HEITH = 15;
    private static final int TIME_TAG_FONT_HEITH = 15;

    private List<AppInfo> m_lst_WasterTimes = null;

    public UITimeOccursControl(Context context) {
        super(context);
        int iH = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Puts the current hour at the left edge, e.g. 14:00 gives -1680. The measured width is
        // still 0 here, so the lower clamp is -2880; onSizeChanged clamps again.
        iCurrentLeft = -((iH % HOURS) * (ZONE_WIDTH * ZONE_PERHOUR));
        if (iCurrentLeft < getMinCurrentLeft())
            iCurrentLeft = getMinCurrentLeft();
        else if (iCurrentLeft > getMaxCurrentLeft())
            iCurrentLeft = getMaxCurrentLeft();
    }

    /**
     * Same starting offset as the single-argument constructor.
     */
    public UITimeOccursControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        int iH = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        iCurrentLeft = -((iH % HOURS) * (ZONE_WIDTH * ZONE_PERHOUR));
        if (iCurrentLeft < getMinCurrentLeft())
            iCurrentLeft = getMinCurrentLeft();
        else if (iCurrentLeft > getMaxCurrentLeft())
            iCurrentLeft = getMaxCurrentLeft();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Once the view is measured, the lower bound rises to width - 2880. With a width of 1080 it is
     * -1800, so a 22:00 start offset of -2640 becomes -1800 and the strip's right end meets the
     * view's right edge. The upper bound 0 does not change, so only the lower clamp is needed.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The constructor clamped the offset while the width was still 0.
        if (iCurrentLeft < getMinCurrentLeft())
            iCurrentLeft = getMinCurrentLeft();
    }

    /**
     * EXACTLY uses the given size, AT_MOST caps the 2880-pixel strip at the given size (for
     * example 1080), and UNSPECIFIED takes the full 2880.
     */
    private int measureWidth(int measureSpec) {

        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getZoneBound().width();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }


    /**
     * Same rule for height, using the strip's 185 pixels.
     */
    protected int measureHeight(int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = getZoneBound().height();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Returns a new 2880 by 185 rectangle on each call; it serves as the bitmap size, the
     * background area and the basis of the scroll limits.
     */
    protected Rect getZoneBound() {
        Rect rc = new Rect();

        rc.set(0, 0, HOURS * ZONE_PERHOUR * ZONE_WIDTH, 185);
        return rc;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect rcBkTabs = getZoneBound();
        // draw the whole timeline off-screen, then blit it at the scroll offset
        Bitmap bmp = Bitmap.createBitmap(rcBkTabs.width(), rcBkTabs.height(), Bitmap.Config.ARGB_8888);
        Canvas cvs = new Canvas(bmp);
        onDrawBackground(cvs);
        onDrawSelf(cvs);
        onDrawFront(cvs);
        // A negative iCurrentLeft shifts the strip left so that later hours come into view.
        // Recycling right after the draw frees the 2,131,200-byte ARGB bitmap (2880 × 185 × 4)
        // before the next frame allocates another.
        canvas.drawBitmap(bmp, iCurrentLeft, iCurrentTop, null);
        bmp.recycle();
    }

    protected void onDrawBackground(Canvas canvas) {
        Rect rcBkTabs = getZoneBound();
        Paint pt = new Paint();
        pt.setColor(bkCol);
        canvas.drawRect(rcBkTabs, pt);
    }

    /**
     * Returns a new paint on every call, so the color and stroke changes made in onDrawSelf and
     * onDrawFront never affect each other.
     */
    private Paint getTimeTagTextPaint() {
        Paint pFont = new Paint();
        pFont.setTextSize(20f);
        pFont.setFakeBoldText(true);
        pFont.setColor(Color.argb(0xff, 232, 232, 232));
        pFont.setAntiAlias(true);
        pFont.setFlags(Paint.ANTI_ALIAS_FLAG);
        return pFont;
    }

    protected void onDrawSelf(Canvas canvas) {
        Paint pt1 = getTimeTagTextPaint();
        for (int i = 0; i < HOURS; i++) {
            // Each hour starts 120 pixels to the right of the previous one, with its label
            // baseline at y 55.
            int iLeft = (i * ZONE_WIDTH * ZONE_PERHOUR);
            int iBottom = 55;
            String strTimeTag = String.format("%d:00", i);
            canvas.drawText(strTimeTag, iLeft, iBottom, pt1);

            for (int j = 0; j < ZONE_PERHOUR; j++) {
                int lw = 0;
                int lh = ZONE_WIDTH;
                // Ticks at the hour and half hour (zones 0 and 3) are 30 pixels long and the rest
                // are 20. lw is 0, so each tick is vertical, and by + lh keeps every bottom at y
                // 125: for example, a 20-pixel tick spans 105 to 125.
                if (j == 0 || j == 3) {
                    lh = ZONE_WIDTH + 10;
                }

                float bx = j * ZONE_WIDTH + iLeft;
                float ex = bx + lw;
                float by = TIME_TAG_HEITH - lh + 95;
                float ey = by + lh;
                canvas.drawLine(bx, by, ex, ey, pt1);
            }
        }

        Rect rc = getZoneBound();

        float lbx = 0;
        float lex = lbx + rc.width();
        float lby = 165;
        float ley = lby;
        pt1.setColor(Color.argb(0xff, 128, 128, 128));
        // A 15-pixel stroke centered on y 165 makes the track span about 157.5 to 172.5;
        // onDrawFront's bars use the same line and width on top of it.
        pt1.setStrokeWidth(SPENT_TAG_HEITH);
        canvas.drawLine(lbx, lby, lex, ley, pt1);
    }

    public void setWasterTimes(List<AppInfo> aList) {
        m_lst_WasterTimes = aList;
    }

    protected void onDrawFront(Canvas canvas) {
        if (m_lst_WasterTimes != null) {
            Paint pt1 = getTimeTagTextPaint();
            pt1.setColor(Color.argb(0xff, 255, 188, 108));
            pt1.setStrokeWidth(SPENT_TAG_HEITH);

            for (AppInfo mt : m_lst_WasterTimes) {
                long strBT = mt.getStartTime();
                long strET = mt.getEndTime();
                // Midnight of the start's day is found by taking the first ten characters of the
                // formatted start time, appending " 00:00:00" and parsing the result back to
                // milliseconds.
                String strDayBegin = TimeUtils.getDateTimeStr(strBT).substring(0, 10);
                long dtTodayBegin = TimeUtils.getTimeMillis(strDayBegin + " 00:00:00");
                // Durations are rounded up by one minute and start times are truncated to whole
                // minutes: 08:30:00 to 08:45:00 gives iStartM 510 and iDuring 16, a bar from x
                // 1020 to 1052.
                long iDuring = ((strET - strBT) / 1000 / 60) + 1;
                long iStartM = ((strBT - dtTodayBegin) / 1000 / 60);

                // An entry starting in the first minute of the day gives iStartM 0, and an end
                // more than a minute before its start gives iDuring 0 or less; neither case is
                // drawn.
                if (iStartM > 0 && iDuring > 0) {
                    float lbx = iStartM * MINUTE_WIDTH;
                    float lex = lbx + iDuring * MINUTE_WIDTH;
                    float lby = 165;
                    float ley = lby;
                    canvas.drawLine(lbx, lby, lex, ley, pt1);
                }
            }
        }
    }

    /**
     * Lowest left offset, where the strip's right end lines up with the view's right edge; the
     * highest is 0, with the strip's left end at the left edge.
     */
    public int getMinCurrentLeft() {
        return getMeasuredWidth() - getZoneBound().width();
    }

    public int getMaxCurrentLeft() {
        return 0;
    }

    public int getMinCurrentTop() {
        return getMeasuredHeight() - getZoneBound().height();
    }

    public int getMaxCurrentTop() {
        return 0;
    }

    /**
     * Created during instance initialization, before either constructor body runs, with this view
     * as the listener.
     */
    GestureDetector mGestureDetector = new GestureDetector(this);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Trackball motion goes through the same detector as touch.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return onTouchEvent(event);
    }

    /**
     * Returning true makes onTouchEvent claim the down event, so the view keeps receiving the
     * moves and the up event that the detector needs for scroll and fling. iMoveX and iMoveY seed
     * onScroll's per-event delta.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        iTouchX = (int) e.getX();
        iTouchY = (int) e.getY();
        iMoveX = (int) e.getX();
        iMoveY = (int) e.getY();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // Only flings spanning 30 pixels or more horizontally move the strip, by ten times the
        // horizontal span and half the vertical one: for example, a 100-pixel swipe to the right
        // shifts it 1000 pixels.
        if (Math.abs(e2.getX() - e1.getX()) >= FLING_MIN_DISTANCE) {

            iCurrentLeft += ((e2.getX() - e1.getX()) * 10.0);
            if (iCurrentLeft < getMinCurrentLeft())
                iCurrentLeft = getMinCurrentLeft();
            else if (iCurrentLeft > getMaxCurrentLeft())
                iCurrentLeft = getMaxCurrentLeft();

            iCurrentTop += ((e2.getY() - e1.getY()) * 0.5);
            if (iCurrentTop < getMinCurrentTop())
                iCurrentTop = getMinCurrentTop();
            else if (iCurrentTop > getMaxCurrentTop())
                iCurrentTop = getMaxCurrentTop();
            invalidate();
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // SCROLL_MIN_VELOCITY is 0, so this test passes for every scroll. The strip moves three
        // times the finger's horizontal travel since the last event, and iMoveX and iMoveY then
        // advance to e2 so that the next call measures only new movement.
        if (Math.abs(distanceX) >= SCROLL_MIN_VELOCITY) {
            iCurrentLeft += ((e2.getX() - iMoveX) * 3.0);
            if (iCurrentLeft < getMinCurrentLeft())
                iCurrentLeft = getMinCurrentLeft();
            else if (iCurrentLeft > getMaxCurrentLeft())
                iCurrentLeft = getMaxCurrentLeft();

            iCurrentTop += ((e2.getY() - iMoveY) * 0.5);
            if (iCurrentTop < getMinCurrentTop())
                iCurrentTop = getMinCurrentTop();
            else if (iCurrentTop > getMaxCurrentTop())
                iCurrentTop = getMaxCurrentTop();

            invalidate();
            iMoveX = (int) e2.getX();
            iMoveY = (int) e2.getY();
        }
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        iTouchEX = (int) e.getX();
        iTouchEY = (int) e.getY();
        return true;
    }

}
