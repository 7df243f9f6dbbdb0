/*
 * Hosts a set of sprites keyed by integer tag on a drawing surface: it routes touches to them,
 * redraws only the areas marked dirty, and owns a SoundPool for effects. Most work is passed to
 * queueEvent, so sprite clicks and deletions, touch dispatch, dirty-rectangle recording, the pause
 * flag and the youCanDo hook all run later as queued runnables. Sprites report changed bounds
 * through mRectCalcListener into rcDirtyRects. onDrawFrame merges that list into one rectangle,
 * locks just that part of the surface and lets every sprite draw into it. The surface callbacks
 * fix the order of setup: sound loads on creation, the size is recorded before youCanDo is queued,
 * and destruction releases sound and frees all sprites.
 */
package calbelia.mafamily.medalaward;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;

public abstract class ControlPanelView2D extends Game2DSurfaceViewEx {
	public ControlPanelView2D(Context context, AttributeSet attrs)  {
		super(context, attrs);
	}

	public ControlPanelView2D(Context context) {
		super(context);
	}

	protected SoundPool m_SoundPool = null;

	/**
	 * Subclasses load their samples here; it is called after the load-complete listener is
	 * installed, so those loads report to onSoundPoolLoadComplete.
	 */
	public abstract void initSoundPool(SoundPool soundPool);

	public abstract void onSoundPoolLoadComplete(int sampleId, int status);

	protected void loadSound() {
		// Up to 10 streams can play at once, on the music audio stream.
		m_SoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		m_SoundPool
				.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool,
							int sampleId, int status) {
						ControlPanelView2D.this.onSoundPoolLoadComplete(
								sampleId, status);
					}
				});
		initSoundPool(m_SoundPool);
	}

	/**
	 * Precondition: loadSound has run since the last unload, which onSurfaceCreated and
	 * onSurfaceDestroy arrange.
	 */
	protected void unloadSound() {
		m_SoundPool.release();
		m_SoundPool = null;
	}

	/**
	 * A loop value of -1 repeats until stopped and 0 plays once, at rate 1; the returned stream ID
	 * is what stopSound takes, and 0 comes back when there is no pool.
	 */
	protected int playSound(int aSoundID, boolean isLoop, int iPriority) {
		return m_SoundPool != null ? m_SoundPool.play(aSoundID, 3, 3,
				iPriority, isLoop ? -1 : 0, 1f) : 0;
	}

	protected void stopSound(int aStreamID) {
		if (m_SoundPool != null)
			m_SoundPool.stop(aStreamID);
	}

	/**
	 * SparseArray keeps keys sorted, so valueAt runs from lowest to highest tag; drawing follows
	 * that order and touch dispatch reverses it.
	 */
	protected SparseArray<GameSprite> mGameSprites = new SparseArray<GameSprite>();
	protected int mGameSpriteTag = 0;
	/**
	 * Click and delete reports are queued instead of handled at once, so they take their turn in
	 * the queue with touch dispatch and other queued work.
	 */
	protected GameSprite.IGameSpriteAction spriteAction = new GameSprite.IGameSpriteAction() {
		@Override
		public void onClick(final GameSprite aSprite) {
			queueEvent(new Runnable() {
				@Override
				public void run() {
					ControlPanelView2D.this.onSpriteClick(aSprite);
				}
			});
		}

		@Override
		public void onDeleted(final GameSprite aSprite) {
			queueEvent(new Runnable() {
				@Override
				public void run() {
					// The sprite leaves mGameSprites before the subclass hook runs, so later
					// frames no longer draw it.
					mGameSprites.remove(aSprite.getTag());
					System.gc();
					ControlPanelView2D.this.onSpriteDeleted(aSprite);
				}
			});
		}

	};
	public abstract void onSpriteClick(GameSprite aSprite);

	public abstract void onSpriteDeleted(GameSprite aSprite);

	@Override
	public void onPause() {
		super.onPause();
		queueEvent(new Runnable() {
			@Override
			public void run() {
				isPaused = true;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		queueEvent(new Runnable() {
			@Override
			public void run() {
				// Every sprite is marked for redraw, and only then is isPaused cleared, all in one
				// queued step.
				for (int i = 0; i < mGameSprites.size(); i++) {
					GameSprite sp = mGameSprites.valueAt(i);
					sp.needRedraw();
				}
				isPaused = false;
			}
		});
	}

	protected boolean isPaused = false;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The framework may recycle the event after this method returns, so the queued runnable
		// works on a copy and recycles it itself; returning true claims the whole gesture for this
		// view.
		final MotionEvent evt = MotionEvent.obtain(event);
		queueEvent(new Runnable() {
			@Override
			public void run() {
				// 从最后加入的sprite开始分发，有sprite处理后即停止
				for (int i = mGameSprites.size() - 1; i >= 0; i--) {
					// The highest tag gets the first chance, the reverse of draw order, so the
					// sprite drawn on top handles the touch first.
					GameSprite sp = mGameSprites.valueAt(i);
					if (sp.onTouchEvent(evt)) {
						break;
					}
				}
				evt.recycle();
			}
		});
		return true;
	}

	@Override
	public int initFrameRate() {
		return 20;
	}

	@Override
	public void doSubInit() {

	}

	protected ArrayList<Rect> rcDirtyRects = new ArrayList<Rect>();
	/**
	 * Records the sprite's current bounds as dirty unless an already recorded rectangle fully
	 * contains them; an equal rectangle counts as containing, while partial overlaps are still
	 * added.
	 */
	protected GameSprite.IGameSpriteRectCalcListener mRectCalcListener = new GameSprite.IGameSpriteRectCalcListener() {
		@Override
		public void onSpriteRectNeedCalc(IGameSprite aSprite) {
			final IGameSprite asp = aSprite;
			queueEvent(new Runnable() {
				@Override
				public void run() {
					Rect rc = new Rect(asp.getLeft(), asp.getTop(),
							asp.getRight(), asp.getBottom());
					for (Rect r : rcDirtyRects) {
						if (r.contains(rc)) {
							return;
						}
					}
					rcDirtyRects.add(rc);
				}
			});
		}
	};

	@Override
	public void onDrawFrame(SurfaceHolder aHolder) {
		if (rcDirtyRects.size() > 0) {
			// Copying then clearing means rectangles recorded during this frame wait for the next
			// one.
			ArrayList<Rect> rcs = new ArrayList<Rect>(rcDirtyRects);
			rcDirtyRects.clear();
			// 合并所有dirty rect
			if (rcs.size() > 0) {
				// When the dirty areas add up to at least 0.66 of the surface, the list becomes
				// the full screen: on 1080 by 1920 (2,073,600 px), rectangles totalling 1,400,000
				// px give about 0.675. Overlapping areas are counted twice in this sum.
				int allZera = mWidth * mHeight;
				int rcsZera = 0;
				for (Rect rc : rcs) {
					rcsZera += rc.width() * rc.height();
				}
				if ((float) rcsZera / allZera >= 0.66) {
					rcs.clear();
					rcs.add(new Rect(0, 0, mWidth, mHeight));
				}

				// Either way the list collapses to its bounding union, so (0,0,100,100) and
				// (200,200,300,300) become (0,0,300,300), and one lock covers both, gap included.
				Rect rcAll = new Rect(0, 0, 0, 0);
				for (Rect rc : rcs) {
					rcAll.union(rc);
				}
				rcs.clear();
				rcs.add(rcAll);
			}
			Canvas c = null;
			// 绘制所有dirty rect
			for (Rect rc : rcs) {
				for (int iTimes = 0; iTimes < 1; iTimes++) {
					// Only the locked region is redrawn. Each sprite gets rc so it can skip itself
					// when outside it, and the finally block posts the canvas even if a sprite
					// throws.
					c = aHolder.lockCanvas(rc);
					if (c != null) {
						try {
							c.save();
							for (int i = 0; i < mGameSprites.size(); i++) {
								GameSprite sp = mGameSprites.valueAt(i);
								sp.doDraw(c, rc);
							}
							c.restore();
						} finally {
							if (c != null)
								aHolder.unlockCanvasAndPost(c);
						}
					}
				}
			}
		}

	}

	protected int mWidth, mHeight;
	protected float perW = 0, perH = 0;

	public abstract void youCanDo();

	@Override
	public void onSurfaceChanged(int width, int height) {
		mWidth = width;
		mHeight = height;
		// One percent of each dimension, e.g. 10.8 for a width of 1080. youCanDo is queued only
		// after these are set, so it sees the new size.
		perW = mWidth / 100f;
		perH = mHeight / 100f;
		queueEvent(new Runnable() {
			@Override
			public void run() {
				ControlPanelView2D.this.youCanDo();
			}
		});
	}

	@Override
	public void onSurfaceCreated() {
		loadSound();
	}

	@Override
	public void onSurfaceDestroy() {
		// Sound goes first, then every sprite gets freeMe before the array is emptied;
		// onSurfaceCreated loads sound again for the next surface.
		unloadSound();
		for (int i=0;i<mGameSprites.size();i++)
		{
			GameSprite sp = mGameSprites.valueAt(i);
			sp.freeMe();
		}
		mGameSprites.clear();
		System.gc();
	}
}
