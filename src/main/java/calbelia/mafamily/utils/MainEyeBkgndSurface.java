/*
 * Animated surface that draws a scaled background with two overlay images on each frame and plays
 * looping and one-shot sounds per eye state. onSurfaceCreate loads the bitmaps and sounds,
 * onSurfaceChanged records the size, doLogic advances the animation counters, doDraw paints with
 * those counters and that size, and onSurfaceDestroy recycles and releases everything. Bitmaps are
 * held by SoftReference and reloaded from resources on demand.
 */
package calbelia.mafamily.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;

import com.calbelia.mafamily.R;

import java.lang.ref.SoftReference;

import calbelia.mafamily.act.main.FS;

public class MainEyeBkgndSurface extends MABkgndSurfaceView {
	private int m_Format;
	private int m_Width;
	private int m_Height;

	/**
	 * Each bitmap is reloaded by its getter when the reference is null, cleared by the collector,
	 * or holds a recycled bitmap.
	 */
	private SoftReference<Bitmap> m_bmp_bkgnd;

	private SoftReference<Bitmap> m_bmp_Ghost1;
	/**
	 * Alpha of the first overlay, stepped by 25 between 5 and 255; the desc flag gives the
	 * direction.
	 */
	private int m_Ghost_Alpha = 5;
	private boolean m_Ghost_Alpha_desc = false;

	private SoftReference<Bitmap> m_bmp_Ghost2;
	/**
	 * Vertical offset of the second overlay, cycling 0, 2, 0, -2.
	 */
	private int m_Ghost_dY = 0;
	private boolean m_Ghost_dY_desc = false;

	private int m_Logic_TickCount = 0;

	/**
	 * Starts at 3, the state that setEyeState maps to the offline sound pair.
	 */
	private int m_EyeState = 3;
	
	private SoundPool m_SoundPool = null;
	
	/**
	 * Stream id of the looping background sound now playing, 0 when none; the other ids are sample
	 * ids from loadSound.
	 */
	private int idStreamRecentBkgnd;
	private int idNormalBkgnd;
	private int idNormalSpeak;
	private int idTiredBkgnd;
	private int idTiredSpeak;
	private int idUrgentBkgnd;
	private int idUrgentSpeak;
	private int idOfflineBkgnd;
	private int idOfflineSpeak;

	public MainEyeBkgndSurface(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainEyeBkgndSurface(Context context) {
		super(context);
	}

	@Override
	public void doDraw(Canvas c) {
		// The background must be painted first so the overlays land on top of it.
		doBkgndDraw(c);
		doGhost1Draw(c);
		doGhost2Draw(c);
		doGhostTextDraw(c);

		return;
	}

	private void doBkgndDraw(Canvas c) {
		c.save();

		Matrix matrix = new Matrix();

		Bitmap bmp = getBkgnd();

		// Takes the larger ratio so the image covers both dimensions, then centers it. Example: a
		// 1080x1920 view and a 1000x1000 bitmap give ratios 1.08 and 1.92, so 1.92; the width
		// becomes 1920 and x = 540 - 960 = -420, so 420 px is cut off on each side.
		float scaleWidth = ((float) m_Width) / bmp.getWidth();
		float scaleHeight = ((float) m_Height) / bmp.getHeight();
		if (scaleWidth < scaleHeight)
			scaleWidth = scaleHeight; // 按比例缩放
		matrix.postScale(scaleWidth, scaleWidth);
		float newWidth = bmp.getWidth() * scaleWidth;
		float newHeight = bmp.getHeight() * scaleWidth;

		float boardPosX;
		float boardPosY; // 按比例定位

		boardPosX = m_Width / 2 - newWidth / 2;
		boardPosY = m_Height / 2 - newHeight / 2;

		matrix.postTranslate(boardPosX, boardPosY);

		c.drawBitmap(bmp, matrix, null);

		c.restore();

		return;
	}

	private void doGhost1Draw(Canvas c) {
		c.save();

		Matrix matrix = new Matrix();

		Bitmap bmp = getGhost1();

		// Covers at least 1/2.5 of the view and sits at the bottom left. Example: a 1080x1920 view
		// and a 400x400 bitmap give 1.92, a height of 768 and y = 1152.
		float scaleWidth = (((float) m_Width) / (float) 2.5) / bmp.getWidth();
		float scaleHeight = (((float) m_Height) / (float) 2.5) / bmp.getHeight();
		if (scaleWidth < scaleHeight)
			scaleWidth = scaleHeight; // 按比例缩放
		matrix.postScale(scaleWidth, scaleWidth);
		float newHeight = bmp.getHeight() * scaleWidth;

		float boardPosX; // 按比例定位
		float boardPosY;

		boardPosX = 1;
		boardPosY = m_Height - newHeight;

		matrix.postTranslate(boardPosX, boardPosY);

		Paint pt = new Paint();
		pt.setAntiAlias(true);
		// The alpha changed by doLogic makes this overlay fade in and out.
		pt.setAlpha(m_Ghost_Alpha);

		c.drawBitmap(bmp, matrix, pt);

		c.restore();

		return;
	}

	private void doGhost2Draw(Canvas c) {
		c.save();

		Matrix matrix = new Matrix();

		Bitmap bmp = getGhost2();

		// Covers at least 1/3.2 of the view, right-aligned at the top, with y taken from
		// m_Ghost_dY so it bobs.
		float scaleWidth = (((float) m_Width) / (float) 3.2) / bmp.getWidth();
		float scaleHeight = (((float) m_Height) / (float) 3.2) / bmp.getHeight();
		if (scaleWidth < scaleHeight)
			scaleWidth = scaleHeight; // 按比例缩放
		matrix.postScale(scaleWidth, scaleWidth);
		float newWidth = bmp.getWidth() * scaleWidth;

		float boardPosX; // 按比例定位
		float boardPosY;

		boardPosX = m_Width - newWidth;
		boardPosY = m_Ghost_dY;

		matrix.postTranslate(boardPosX, boardPosY);

		c.drawBitmap(bmp, matrix, null);

		c.restore();

		return;
	}

	private void doGhostTextDraw(Canvas c) {
		return;
	}

	@Override
	public int initFrameRate() {
		return 75;
	}

	@Override
	public void doSubInit() {
		return;
	}

	@Override
	public void doLogic() {
		// The alpha changes every 2nd tick and the bob every 3rd. Starting at 5 and rising by 25,
		// the alpha reaches exactly 255 after ten steps, then falls back to 5, so the clamps only
		// flip the direction.
		m_Logic_TickCount++;

		if (m_Logic_TickCount % 2 == 0) {
			if (m_Ghost_Alpha >= 255) {
				m_Ghost_Alpha = 255;
				m_Ghost_Alpha_desc = true;
			} else if (m_Ghost_Alpha <= 5) {
				m_Ghost_Alpha = 5;
				m_Ghost_Alpha_desc = false;
			}

			if (m_Ghost_Alpha_desc) {
				m_Ghost_Alpha -= 25;
			} else {
				m_Ghost_Alpha += 25;
			}
		}

		// Sequence: 0 to 2, then 2 to 0 with desc set, then 0 to -2, then -2 to 0 with desc
		// cleared; each value holds for three ticks.
		if (m_Logic_TickCount % 3 == 0) {
			if (m_Ghost_dY == 2) {
				m_Ghost_dY = 0;
				m_Ghost_dY_desc = true;
			} else if (m_Ghost_dY == -2) {
				m_Ghost_dY = 0;
				m_Ghost_dY_desc = false;
			} else if (m_Ghost_dY == 0) {
				if (m_Ghost_dY_desc) {
					m_Ghost_dY = -2;
				} else {
					m_Ghost_dY = 2;
				}
			}
		}

		return;
	}

	/**
	 * Stops the previous looping stream, then for states 0 to 3 starts that state's looping
	 * background at priority 1 and one-shot speech at priority 0. Other values only stop the old
	 * loop.
	 */
	public void setEyeState(int aState) {
		m_EyeState = aState;

		if (idStreamRecentBkgnd != 0)
			stopSound(idStreamRecentBkgnd);

		switch (m_EyeState) {
		case 0:
			idStreamRecentBkgnd = playSound(idNormalBkgnd, true, 1);
			playSound(idNormalSpeak, false, 0);
			break;
		case 1:
			idStreamRecentBkgnd = playSound(idTiredBkgnd, true, 1);
			playSound(idTiredSpeak, false, 0);
			break;
		case 2:
			idStreamRecentBkgnd = playSound(idUrgentBkgnd, true, 1);
			playSound(idUrgentSpeak, false, 0);
			break;
		case 3:
			idStreamRecentBkgnd = playSound(idOfflineBkgnd, true, 1);
			playSound(idOfflineSpeak, false, 0);
			break;
		default:
			break;
		}

		return;
	}

	public int getEyeState() {
		return m_EyeState;
	}

	private void loadGhost2() {
		Bitmap bmp = BitmapFactory.decodeResource(FS.getInstance()
				.getResources(), R.drawable.eye_normal_1_ballon);
		m_bmp_Ghost2 = new SoftReference<Bitmap>(bmp);
	}

	private void unloadGhost2() {
		// Recycles a live bitmap, then clears and nulls the reference so the next getter call
		// reloads it.
		Bitmap bitmap = m_bmp_Ghost2.get();

		if ((bitmap != null) && (!bitmap.isRecycled())) {
			bitmap.recycle();
		}

		m_bmp_Ghost2.clear();
		m_bmp_Ghost2 = null;
	}

	private Bitmap getGhost2() {
		Bitmap bitmap;

		if (m_bmp_Ghost2 == null) {
			loadGhost2();
		}

		bitmap = m_bmp_Ghost2.get();
		if (bitmap == null) {
			loadGhost2();
			bitmap = m_bmp_Ghost2.get();
		}

		// A recycled bitmap cannot be drawn; unloading nulls the reference, so the recursive call
		// takes the load path.
		if ((bitmap != null) && (bitmap.isRecycled())) {
			unloadGhost2();
			bitmap = getGhost2();
		}

		return bitmap;
	}

	private void loadGhost1() {
		Bitmap bmp = BitmapFactory.decodeResource(FS.getInstance()
				.getResources(), R.drawable.eye_normal_1_rainbow);
		m_bmp_Ghost1 = new SoftReference<Bitmap>(bmp);
	}

	private void unloadGhost1() {
		Bitmap bitmap = m_bmp_Ghost1.get();

		if ((bitmap != null) && (!bitmap.isRecycled())) {
			bitmap.recycle();
		}

		m_bmp_Ghost1.clear();
		m_bmp_Ghost1 = null;
	}

	/**
	 * Same lazy reload path as getGhost2.
	 */
	private Bitmap getGhost1() {
		Bitmap bitmap;

		if (m_bmp_Ghost1 == null) {
			loadGhost1();
		}

		bitmap = m_bmp_Ghost1.get();
		if (bitmap == null) {
			loadGhost1();
			bitmap = m_bmp_Ghost1.get();
		}

		if ((bitmap != null) && (bitmap.isRecycled())) {
			unloadGhost1();
			bitmap = getGhost1();
		}

		return bitmap;
	}

	private void loadBkgnd() {
		Bitmap bmp = BitmapFactory.decodeResource(FS.getInstance()
				.getResources(), R.drawable.eye_normal_1);
		m_bmp_bkgnd = new SoftReference<Bitmap>(bmp);
	}

	private void unloadBkgnd() {
		Bitmap bitmap = m_bmp_bkgnd.get();

		if ((bitmap != null) && (!bitmap.isRecycled())) {
			bitmap.recycle();
		}

		m_bmp_bkgnd.clear();
		m_bmp_bkgnd = null;
	}

	/**
	 * Same lazy reload path as getGhost2.
	 */
	private Bitmap getBkgnd() {
		Bitmap bitmap;

		if (m_bmp_bkgnd == null) {
			loadBkgnd();
		}

		bitmap = m_bmp_bkgnd.get();
		if (bitmap == null) {
			loadBkgnd();
			bitmap = m_bmp_bkgnd.get();
		}

		if ((bitmap != null) && (bitmap.isRecycled())) {
			unloadBkgnd();
			bitmap = getBkgnd();
		}

		return bitmap;
	}

	private void loadSound() {
		// The pool plays up to 10 streams at once on the music stream; each load returns a sample
		// id at once while decoding continues in the background.
		m_SoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

		idNormalBkgnd = m_SoundPool.load(FS.getInstance(),
				R.raw.normalbkgnd, 0);
		idNormalSpeak = m_SoundPool.load(FS.getInstance(),
				R.raw.normalspeak, 0);
		idTiredBkgnd = m_SoundPool.load(FS.getInstance(), R.raw.tiredbkgnd,
				0);
		idTiredSpeak = m_SoundPool.load(FS.getInstance(),
				R.raw.tiredspeak, 0);
		idUrgentBkgnd = m_SoundPool.load(FS.getInstance(),
				R.raw.urgentbkgnd, 0);
		idUrgentSpeak = m_SoundPool.load(FS.getInstance(),
				R.raw.urgentspeak, 0);
		idOfflineBkgnd = m_SoundPool.load(FS.getInstance(),
				R.raw.offlinebkgnd, 0);
		idOfflineSpeak = m_SoundPool.load(FS.getInstance(),
				R.raw.offlinespeak, 0);

		// Reset so that setEyeState does not stop a stream id from an earlier pool.
		idStreamRecentBkgnd = 0;

		return;
	}

	private void unloadSound() {
		m_SoundPool.release();
		m_SoundPool = null;
	}

	/**
	 * A loop value of -1 repeats forever and 0 plays once; the result is the new stream id, or 0
	 * when the pool is gone.
	 */
	private int playSound(int aSoundID, boolean isLoop, int iPriority) {
		if (m_SoundPool != null) {
			return m_SoundPool.play(aSoundID, 3.0f, 3.0f, iPriority,
					isLoop ? -1 : 0, 1.0f);
		} else {
			return 0;
		}
	}

	/**
	 * Does nothing once unloadSound has released the pool.
	 */
	private void stopSound(int aStreamID) {
		if (m_SoundPool != null) {
			m_SoundPool.stop(aStreamID);
		}

		return;
	}

	@Override
	public void onSurfaceCreate() {
		// Loads everything up front so the first frame does not decode resources; the getters
		// would still load lazily.
		loadBkgnd();
		loadGhost1();
		loadGhost2();
		loadSound();

		return;
	}

	@Override
	public void onSurfaceDestroy() {
		// Each unload dereferences its field, so this expects onSurfaceCreate or a getter to have
		// set them first.
		unloadBkgnd();
		unloadGhost1();
		unloadGhost2();
		unloadSound();

		return;
	}

	@Override
	public void onSurfaceChanged(int format, int width, int height) {
		// The draw methods read m_Width and m_Height; until this runs both are 0, which gives zero
		// scales.
		m_Format = format;
		m_Width = width;
		m_Height = height;
		return;
	}

}
