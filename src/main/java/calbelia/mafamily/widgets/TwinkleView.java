/*
 * Draws one centered line of text from styled attributes and sweeps a band of the slide color
 * across it with a gradient shader that is rebuilt on every animator tick. The constructor starts
 * the endless animator, whose listener updates mIndex and mShader, and onDraw applies whichever
 * shader is current. stopAnimatorAndChangeColor freezes the text in the solid slide color, while
 * startAnimator and resetControl restart the sweep.
 */
package calbelia.mafamily.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.calbelia.mafamily.R;

public class TwinkleView extends View {

    private Paint mTextPaint;
    private String mStringToShow;
    private ValueAnimator animator;
    private Shader mShader;
    private int mTextSize;
    private float mTextHeight;

    private static final int mUpdateStep = 15;
    private float mIndex = 0;
    int mDefaultColor;
    int mSlideColor;
    private int mWidth, mHeight;
    private static final int mMinWidth = 90, mMaxWidth = 600;
    private static final int mSlideIconOffSetTop = 2;// 控制canvas.drawText位置

    public TwinkleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.TwinkleView);
        // Attribute indices follow the order of the TwinkleView styleable; the text size defaults
        // to 20 and the two colors default to the given ARGB values.
        mStringToShow = mTypedArray.getString(0);
        mTextSize = (int) mTypedArray.getDimension(1, 20);
        mDefaultColor = mTypedArray.getColor(2, 0xFF888888);
        mSlideColor = mTypedArray.getColor(3, 0xFFFFFFFF);
        mTypedArray.recycle();


        // Moves the gradient position from 90 to 600 every 1.8 s, forever.
        animator = ValueAnimator.ofFloat(mMinWidth, mMaxWidth);
        animator.setDuration(1800);
        animator.addUpdateListener(mAnimatorUpdateListener);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.start();


        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mSlideColor);
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so when onDraw subtracts half of it the baseline moves down by half
        // the glyph height, which centers the text on the view's middle.
        mTextHeight = mTextPaint.ascent();

        setFocusable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before the first animator tick mShader is null, so the text is drawn in the paint's
        // plain slide color.
        mTextPaint.setShader(mShader);
        canvas.drawText(mStringToShow, mWidth / 2, mHeight / 2 - mTextHeight / 2 - mSlideIconOffSetTop, mTextPaint);
    }

    public void stopAnimatorAndChangeColor() {
        animator.cancel();
        // A gradient whose two stops share one color paints solid slide color, replacing the
        // moving band.
        mShader = new LinearGradient(0, 100, mIndex, 100, new int[]{mSlideColor, mSlideColor}, null, Shader.TileMode.CLAMP);
        invalidate();
    }

    public void startAnimator() {
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // the lock screen holding it is removed and not shown again: its animator ends here
        animator.cancel();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = MeasureSpec.getSize(widthMeasureSpec);
        mHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mIndex = Float.parseFloat(animation.getAnimatedValue().toString());


            // Vertical gradient from y mIndex up to mIndex - 300 with eight evenly spaced stops.
            // The two middle slide-color stops form a bright band between default-color edges: for
            // example, at mIndex 400 the band lies between about y 229 and 271.
            mShader = new LinearGradient(100, mIndex, 100, mIndex - mMaxWidth / 2, new int[]{mDefaultColor, mDefaultColor, mDefaultColor, mSlideColor, mSlideColor, mDefaultColor, mDefaultColor, mDefaultColor}, null, Shader.TileMode.CLAMP);

            // postInvalidate schedules the redraw through the view's message queue.
            postInvalidate();
        }
    };

    /**
     * Restarts the sweep and moves the view back to x 0 before redrawing.
     */
    public void resetControl() {
        animator.start();
        setX(0);
        invalidate();
    }

}
