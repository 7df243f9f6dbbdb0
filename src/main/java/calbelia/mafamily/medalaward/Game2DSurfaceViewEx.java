/*
 * Runs a dedicated drawing thread for this SurfaceView that calls the subclass's onDrawFrame with
 * a minimum interval between frames. The SurfaceHolder callbacks and the public onPause, onResume
 * and queueEvent calls set flags under one shared lock object, wake the thread, and then block
 * until it acknowledges the change. The thread waits on that lock until it is unpaused, has a
 * valid surface and has a positive size. Queued runnables run on the drawing thread before the
 * next frame is drawn. Size changes are posted through a Handler so onSurfaceChanged runs on the
 * thread that built the view. The thread starts in the constructor and is stopped in
 * onDetachedFromWindow.
 */
package calbelia.mafamily.medalaward;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melvador.android.base.L;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 带帧率的SurfaceView
 */
public abstract class Game2DSurfaceViewEx extends SurfaceView implements
		SurfaceHolder.Callback {

	/**
	 * This object is the single monitor for every flag below; callers and the drawing thread wait
	 * and notifyAll on it. threadExiting sets mExited under that lock, so every blocking call that
	 * loops on !mExited is released when the thread ends.
	 */
	private static class DrawingThreadManager {
		public synchronized void threadExiting(DrawingThread thread) {
			thread.mExited = true;
			notifyAll();
		}
	}

	/**
	 * 绘图线程
	 */
	private class DrawingThread extends Thread {

		/**
		 * 当前绘图是否暂停
		 */
		private boolean mPaused;
		/**
		 * 请求暂停？
		 */
		private boolean mRequestPaused;
		/**
		 * 渲染是否完成
		 */
		private boolean mRenderComplete;
		/**
		 * 外部事件队列
		 */
		private ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();
		/**
		 * 绘图线程是否已被请求退出
		 */
		private boolean mShouldExit;
		/**
		 * 绘图线程是否已推出
		 */
		private boolean mExited;
		/**
		 * SurfaceView SurfaceReady?
		 */
		private boolean mHasSurface;
		/**
		 * SurfaceView等待SurfaceReady?
		 */
		private boolean mWaitingforSurface;
		/**
		 * SurfaceView大小是否已被改变？
		 */
		private boolean mSizeChanged = true;

		/**
		 * SurfaceView宽度
		 */
		private int mWidth = 0;
		/**
		 * SurfaceView高度
		 */
		private int mHeight = 0;

		/**
		 * Holder
		 */
		SurfaceHolder surfaceHolder;

		/**
		 * 帧率
		 */
		private long mFrameRate;

		DrawingThread(SurfaceHolder aHolder, long aFrameRate) {
			surfaceHolder = aHolder;
			mFrameRate = aFrameRate;
		}

		@Override
		public void run() {

			setName("Game2DSurfaceViewEx-DrawingThread-" + getId());
			try {
				guardedRun();
			} catch (InterruptedException e) {
				// fall thru and exit normally
			} finally {
				// This is in finally so waiters are released even if a queued event throws out of
				// guardedRun.
				mDrawingThreadManager.threadExiting(this);
			}
		}

		/*
		 * 绘图线程主循环
		 */
		private void guardedRun() throws InterruptedException {
			// The size is copied into locals under the lock so that the message sent after the
			// lock is released carries a matching width and height.
			boolean sizeChanged = false;
			int w = 0;
			int h = 0;
			Runnable event = null;
			// The pacing measures from one pre-sleep timestamp to the next, so it includes the
			// sleep and draw time of the previous frame.
			long afterDrawMills = System.currentTimeMillis();
			while (true) {
				synchronized (mDrawingThreadManager) {

					// This loop only runs while the lock is held. Each state change ends in
					// notifyAll so that blocked callers re-check their wait conditions.
					while (true) {
						if (mShouldExit) {
							return;
						}

						// 有外部事件请求
						if (!mEventQueue.isEmpty()) {
							// Events are taken one per pass in FIFO order. They are checked before
							// the pause and surface conditions, so they still run while the view
							// is paused or has no surface.
							event = mEventQueue.remove(0);
							break;
						}

						// 请求暂停
						if (mPaused != mRequestPaused) {
							// Adopting the requested state is the acknowledgement that lets
							// onPause and onResume return.
							mPaused = mRequestPaused;
							// 激活调用者并唤醒睡眠的工作线程
							mDrawingThreadManager.notifyAll();
						}

						// 没有Surface时标记为正在等待Surface
						if (!mHasSurface && !mWaitingforSurface) {
							// This flag is the handshake that surfaceDestroyed waits for. It is
							// only set here, under the lock, so no frame is being drawn at that
							// moment.
							mWaitingforSurface = true;
							mDrawingThreadManager.notifyAll();
						}

						// Surface已就绪，结束等待
						if (mHasSurface && mWaitingforSurface) {
							mWaitingforSurface = false;
							mDrawingThreadManager.notifyAll();
						}

						// 标记上一帧渲染完成
						if (!mRenderComplete) {
							// mRenderComplete is cleared just before each frame, so it becomes
							// true only on the pass after a frame has finished. That releases
							// onWindowResize and onResume.
							mRenderComplete = true;
							mDrawingThreadManager.notifyAll();
						}

						if (!readyToDraw()) {
							// This wait has no timeout; only a notifyAll from a caller or from the
							// thread itself wakes it.
							mDrawingThreadManager.wait();
						} else {

							// SurfaceView大小被改变？
							if (mSizeChanged) {
								sizeChanged = true;
								w = mWidth;
								h = mHeight;
								mSizeChanged = false;
							}
							mDrawingThreadManager.notifyAll();
							break;
						}
					}
				}

				// 有外部事件？
				if (event != null) {
					// The event runs outside the lock, so other threads are not blocked while it
					// runs. The continue skips drawing, so pending events drain before the next
					// frame.
					event.run();
					event = null;
					continue;
				}

				// 通知SurfaceView大小被改变
				if (sizeChanged) {
					// arg1 carries the width and arg2 carries the height, as SurfaceHandler reads
					// them.
					mHandler.obtainMessage(SurfaceHandler.SURFACE_CHANGED,
							w, h).sendToTarget();
					sizeChanged = false;
				}
				long nowDrawMills = System.currentTimeMillis();
				long iSleepMills = nowDrawMills - afterDrawMills;

				// 按帧间隔等待
				if (mFrameRate - iSleepMills > 0) {
					try {
						Thread.sleep(mFrameRate - iSleepMills);
					} catch (InterruptedException e) {
					}
				}
				afterDrawMills = nowDrawMills;
				mRenderComplete = false;
				doDrawFrameInternal();
			}
		}

		private void doDrawFrameInternal() {
			// The frame is drawn while holding the holder's monitor, so other code that locks the
			// same holder cannot overlap a frame.
			synchronized (surfaceHolder) {
				onDrawFrameInternal(surfaceHolder);
			}
		}

		private void onDrawFrameInternal(SurfaceHolder aHolder) {
			try {
				// An Exception from onDrawFrame is logged and the loop goes on to the next frame;
				// Errors are not caught here.
				onDrawFrame(aHolder);
			} catch (Exception ex) {
				L.e("maf", "error--", ex);
			}
		}

		/**
		 * 添加一个外部事件
		 */
		public void queueEvent(Runnable r) {
			if (r == null) {
				throw new IllegalArgumentException("r must not be null");
			}
			synchronized (mDrawingThreadManager) {
				mEventQueue.add(r);
				mDrawingThreadManager.notifyAll();
			}
		}

		/**
		 * 请求线程退出
		 */
		public void requestExitAndWait() {
			synchronized (mDrawingThreadManager) {
				mShouldExit = true;
				mDrawingThreadManager.notifyAll();
				// The thread ends only after it re-enters the lock loop and sees mShouldExit. An
				// interrupt re-sets the flag and the wait continues.
				while (!mExited) {
					try {
						mDrawingThreadManager.wait();
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}

		/**
		 * 窗口改变通知
		 */
		public void onWindowResize(int w, int h) {
			synchronized (mDrawingThreadManager) {
				mWidth = w;
				mHeight = h;
				mSizeChanged = true;
				mRenderComplete = false;
				mDrawingThreadManager.notifyAll();
				// The caller returns after the thread finishes a frame at the new size, or once
				// the thread pauses, exits or cannot draw, for example because no surface exists
				// yet.
				while (!mExited && !mPaused && !mRenderComplete
						&& mDrawingThread != null
						&& mDrawingThread.ableToDraw()) {
					try {
						mDrawingThreadManager.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}

		/**
		 * 判断绘图能否正常进行
		 */
		public boolean ableToDraw() {
			return readyToDraw();
		}

		/**
		 * 是否已经完成SurfaceView创建？
		 */
		private boolean hasValidSurface() {
			Surface surface = surfaceHolder.getSurface();
			return (surface != null && surface.isValid());
		}

		/**
		 * 判断完成绘图的依茨
		 */
		private boolean readyToDraw() {
			// The size check keeps drawing from starting until surfaceChanged has reported
			// non-zero dimensions, even if a surface already exists.
			return !mPaused && mHasSurface && mWidth > 0 && mHeight > 0
					&& hasValidSurface();
		}

		/**
		 * SurfaceView已完成创建
		 */
		public void surfaceCreated() {
			synchronized (mDrawingThreadManager) {
				mHasSurface = true;
				mDrawingThreadManager.notifyAll();
				// The caller waits until the thread has seen the surface and cleared its waiting
				// flag.
				while (mWaitingforSurface && !mExited) {
					try {
						mDrawingThreadManager.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}

		/**
		 * SurfaceView已完成销毁
		 */
		public void surfaceDestroyed() {
			synchronized (mDrawingThreadManager) {
				mHasSurface = false;
				mDrawingThreadManager.notifyAll();
				// The caller waits until the thread sets mWaitingforSurface, which happens only
				// between frames. The surface is therefore not torn down in the middle of
				// onDrawFrame.
				while ((!mWaitingforSurface) && (!mExited)) {
					try {
						mDrawingThreadManager.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}

		/**
		 * 绘图线程暂停
		 */
		public void onPause() {
			synchronized (mDrawingThreadManager) {
				mRequestPaused = true;
				mDrawingThreadManager.notifyAll();
				while ((!mExited) && (!mPaused)) {
					try {
						mDrawingThreadManager.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}

		/**
		 * 绘图线程继续
		 */
		public void onResume() {
			synchronized (mDrawingThreadManager) {
				mRequestPaused = false;
				mRenderComplete = false;
				mDrawingThreadManager.notifyAll();
				// The caller returns once the thread has adopted the unpaused state, because
				// mPaused then reads false.
				while ((!mExited) && (mPaused) && (!mRenderComplete)) {
					try {
						mDrawingThreadManager.wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			}
		}
	}

	/**
	 * 一个对象管理所有的绘图线程
	 */
	private final DrawingThreadManager mDrawingThreadManager = new DrawingThreadManager();
	/**
	 * 绘图线程
	 */
	private DrawingThread mDrawingThread;
	/**
	 * 窗口事件处理器
	 */
	private SurfaceHandler mHandler;

	/**
	 * 重载初始化方法
	 */
	public abstract void doSubInit();

	public abstract void onDrawFrame(SurfaceHolder aHolder);

	public Game2DSurfaceViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Game2DSurfaceViewEx(Context context) {
		super(context);
		init();
	}

	/**
	 * 置析构时请求绘图线程退出
	 */
	@Override
	protected void finalize() throws Throwable {
		try {
			if (mDrawingThread != null) {
				mDrawingThread.requestExitAndWait();
			}
		} finally {
			super.finalize();
		}
	}

	/**
	 * The running drawing thread keeps this view reachable, so finalize never comes while it runs;
	 * it is asked to exit when the view leaves its window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// This blocks the calling thread until the drawing thread has finished its current frame
		// or event and left its loop.
		mDrawingThread.requestExitAndWait();
		super.onDetachedFromWindow();
	}

	/**
	 * 在绘图线程处理外部的事件
	 */
	public void queueEvent(Runnable r) {
		// The runnable executes on the drawing thread ahead of the next frame.
		mDrawingThread.queueEvent(r);
	}

	/**
	 * 通知绘图线程继续工作
	 */
	public void onResume() {
		mDrawingThread.onResume();
	}

	/**
	 * 通知绘图线程暂停工作
	 */
	public void onPause() {
		mDrawingThread.onPause();
	}

	/**
	 * 初始化当前SurfaceView
	 */
	private void init() {
		// The callback and the handler are set up before any subclass hook. doSubInit and
		// initFrameRate are called from the superclass constructor, so subclass field initializers
		// have not run yet when they are called.
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		mHandler = new SurfaceHandler(this);
		doSubInit();
		int iRate = this.initFrameRate();
		// The value from initFrameRate is the minimum number of milliseconds between frames, not
		// frames per second.
		mDrawingThread = new DrawingThread(holder, iRate);
		mDrawingThread.start();
	}

	/**
	 * 取得两帧之间的最小间隔（毫秒）
	 */
	public abstract int initFrameRate();

	/**
	 * 大小已改变事件
	 * 
	 * @param w
	 * @param h
	 */
	public abstract void onSurfaceChanged(int w, int h);

	/**
	 * 创建之后的外部提示事件
	 */
	public abstract void onSurfaceCreated();

	/**
	 * 窗口销毁之前的外部提示事件
	 */
	public abstract void onSurfaceDestroy();

	/**
	 * SurfaceView大小变化回调
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// This blocks the caller until a frame at the new size is drawn or the thread cannot draw.
		// onSurfaceChanged arrives later through the handler.
		mDrawingThread.onWindowResize(w, h);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The drawing thread is told first, so it is already leaving its wait when the subclass
		// hook runs.
		mDrawingThread.surfaceCreated();
		onSurfaceCreated();
	}

	/**
	 * 窗口销毁之前通知绘图线程暂停
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// By the time this returns, the thread has stopped drawing. Removing messages drops any
		// queued SURFACE_CHANGED, so onSurfaceChanged is not delivered after onSurfaceDestroy for
		// sizes posted earlier.
		mDrawingThread.surfaceDestroyed();
		mHandler.removeCallbacksAndMessages(null);
		onSurfaceDestroy();
	}

	/**
	 * 在主线程中执行SurfaceView的大小改变事件
	 */

	private static class SurfaceHandler extends Handler {
		public static final int SURFACE_CHANGED = 0x01;

		/**
		 * A weak reference means queued messages do not keep the view reachable.
		 */
		private final WeakReference<Game2DSurfaceViewEx> mGameView;

		public SurfaceHandler(Game2DSurfaceViewEx aGameView) {
			mGameView = new WeakReference<Game2DSurfaceViewEx>(aGameView);
		}

		/**
		 * 处理SurfaceView事件
		 */
		@Override
		public void handleMessage(Message msg) {
			// Only SURFACE_CHANGED is handled; messages with any other what value are ignored.
			switch (msg.what) {
			case SURFACE_CHANGED:
				Game2DSurfaceViewEx view = mGameView.get();
				if (view != null) {
					view.onSurfaceChanged(msg.arg1, msg.arg2);
				}
				break;
			}
		}
	}
}
