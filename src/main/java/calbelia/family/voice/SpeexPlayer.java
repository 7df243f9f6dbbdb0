package calbelia.family.voice;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @Description:  语音播放的播放工具类
 */
public class SpeexPlayer {
	
	/**
	 * One static single-thread executor is shared by all players, so clips play one at a time in
	 * the order startPlay was called.
	 */
	private static ExecutorService executorPlayer = Executors.newSingleThreadExecutor();

	/**
	 * The animation belongs to a view, so it is started and stopped on the main thread.
	 */
	private static Handler uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * @param fileName: 需要播放的语音文件名 
	 * @param ad 播放时显示的动画
	 * @Description: 开始播放 
	 */
	
	public void startPlay(String fileName, AnimationDrawable ad){
		// Returns at once; decoding runs on the executor thread, the animation calls on the main thread.
		executorPlayer.submit(new RecordPlayThread(fileName,ad));
	}
	
	class RecordPlayThread implements Runnable {
		private String fileName = null;
		private AnimationDrawable animationDrawable = null;

		public RecordPlayThread(String filename,AnimationDrawable ad) {
			fileName = filename;
			animationDrawable = ad;
		}

		public void run() {

			// A null or empty file name plays nothing and leaves the animation untouched.
			if (!TextUtils.isEmpty(fileName)) {
			  try {
					SpeexDecoder speexdec = new SpeexDecoder(new File(fileName));
					if (speexdec != null) {
						speexdec.decode(new SpeexDecoder.VoiceListener(){  

			                @Override  
			                public void getVoice(final int isFinish) {  
			                    uiHandler.post(new Runnable() {
			                        @Override
			                        public void run() {
			                            // 0 starts the animation and 1 stops it; any other value is
			                            // ignored.
			                            if(isFinish == 1){  
			                            	animationDrawable.stop();
			                            }else if(isFinish == 0){  
			                            	animationDrawable.start();
			                            }  
			                        }
			                    });
			                }  
			            });  
					}
				} catch(Exception e) {
					// Any exception from decoding ends this task and is only printed.
					e.printStackTrace();
				}
			}
		}
	}
}
