package com.melvador.widget.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The side menu of the main screen: the menu (behind view) lies under the content view. showMenu
 * slides the content aside until only behindOffset pixels of it show, showContent slides it back.
 * While it slides, the menu follows at behindScrollScale of the content's speed and is darkened by
 * fadeDegree, and the shadow drawable lines the content's edge. A swipe from the touch area that
 * touchModeAbove names opens the menu; touching the content that stays visible closes it.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final float STEP = 0.125f;

	private View mMenu;
	private View mContent;
	private int mMode = LEFT;
	private int mShadowWidth;
	private Drawable mShadow;
	private int mBehindOffset;
	private float mFadeDegree;
	private boolean mFadeEnabled;
	private float mScrollScale;
	private int mTouchMode = TOUCHMODE_MARGIN;
	/** How far the menu is open: 0 shows the content, 1 the menu. */
	private float mOpen;
	private float mTarget;
	private float mDownX;
	private boolean mTracking;
	private final int mSlop;
	private final Paint mFadePaint = new Paint();

	private final Runnable mSlide = new Runnable() {
		public void run() {
			mOpen = mTarget > mOpen ? Math.min(mTarget, mOpen + STEP) : Math.max(mTarget, mOpen - STEP);
			place();
			if (mOpen != mTarget) {
				postDelayed(this, 16);
			}
		}
	};

	public SlidingMenu(Context context) {
		super(context);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
	}

	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				mMode == LEFT ? Gravity.LEFT : Gravity.RIGHT));
		place();
	}

	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		place();
	}

	/** LEFT or RIGHT: the side the menu opens on. */
	public void setMode(int mode) {
		mMode = mode;
		if (mMenu != null) {
			((LayoutParams) mMenu.getLayoutParams()).gravity = mode == LEFT ? Gravity.LEFT : Gravity.RIGHT;
			requestLayout();
		}
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** The width of the content that stays in sight while the menu is open. */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setBehindScrollScale(float scale) {
		mScrollScale = scale;
	}

	/** TOUCHMODE_MARGIN: a swipe from the edge opens the menu; FULLSCREEN: from anywhere; NONE: never. */
	public void setTouchModeAbove(int mode) {
		mTouchMode = mode;
	}

	public void showMenu() {
		slideTo(1);
	}

	public void showContent() {
		slideTo(0);
	}

	public boolean isMenuShowing() {
		return mTarget == 1;
	}

	private void slideTo(float target) {
		mTarget = target;
		removeCallbacks(mSlide);
		post(mSlide);
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	/** The x of the content's edge on the menu side. */
	private float contentEdge() {
		return mMode == LEFT ? mOpen * menuWidth() : getWidth() - mOpen * menuWidth();
	}

	private void place() {
		if (mContent == null || mMenu == null) {
			return;
		}
		int sign = mMode == LEFT ? 1 : -1;
		mContent.setTranslationX(sign * mOpen * menuWidth());
		mMenu.setTranslationX(-sign * (1 - mOpen) * menuWidth() * mScrollScale);
		mMenu.setVisibility(mOpen > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mMenu != null) {
			mMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, getMeasuredWidth() - mBehindOffset), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		place();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOpen <= 0) {
			return;
		}
		int edge = (int) contentEdge();
		int h = getHeight();
		if (mFadeEnabled) {
			mFadePaint.setColor((int) (mFadeDegree * (1 - mOpen) * 255) << 24);
			if (mMode == LEFT) {
				canvas.drawRect(0, 0, edge, h, mFadePaint);
			} else {
				canvas.drawRect(edge, 0, getWidth(), h, mFadePaint);
			}
		}
		if (mShadow != null) {
			if (mMode == LEFT) {
				mShadow.setBounds(edge - mShadowWidth, 0, edge, h);
			} else {
				mShadow.setBounds(edge, 0, edge + mShadowWidth, h);
			}
			mShadow.draw(canvas);
		}
	}

	private boolean onContent(float x) {
		return mMode == LEFT ? x >= contentEdge() : x <= contentEdge();
	}

	private boolean mayOpenFrom(float x) {
		int margin = getWidth() / 10;
		return mTouchMode == TOUCHMODE_FULLSCREEN
				|| (mTouchMode == TOUCHMODE_MARGIN && (mMode == LEFT ? x <= margin : x >= getWidth() - margin));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mTracking = isMenuShowing() ? onContent(mDownX) : mayOpenFrom(mDownX);
			return isMenuShowing() && mTracking;
		case MotionEvent.ACTION_MOVE:
			float dx = (ev.getX() - mDownX) * (mMode == LEFT ? 1 : -1);
			return mTracking && !isMenuShowing() && dx > mSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTracking) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			mTracking = false;
			if (isMenuShowing()) {
				showContent();
			} else if ((ev.getX() - mDownX) * (mMode == LEFT ? 1 : -1) > mSlop) {
				showMenu();
			}
		}
		return true;
	}
}
