/*
 * Downloads an APK in a started service, shows percentage progress in a custom notification, and
 * opens the downloaded file with the package-installer MIME type once the download returns without
 * error. onCreate must run first because it builds the notification and manager that the download
 * task and its progress callback reuse. Each start command with a non-null URLUtils.downloadPath
 * launches a task. Its background step writes the file, and its completion step launches the
 * install view.
 */
package calbelia.mafamily.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.calbelia.mafamily.R;
import com.melvador.android.base.L;

import java.io.File;
import java.io.IOException;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.utils.FileUtilsForDown;
import calbelia.mafamily.utils.HttpDownloader;
import calbelia.mafamily.utils.UIDoAsyncTaskOnBackground;
import calbelia.mafamily.utils.URLUtils;

public class UpdateService extends Service{
	private static final int NOTIFICATION_ID = 18;
	private Notification notification=null;
	private NotificationManager manager=null;
	private int current;
    private boolean isStop = false;
	public void onCreate() {
		
		super.onCreate();
		notification=new Notification(R.drawable.icon, "下载进度条...", 
                System.currentTimeMillis());
		// The custom layout holds a progress bar capped at 100 and a text label; the progress
		// callback rewrites both in place.
		notification.contentView=new RemoteViews(getApplication().getPackageName(), R.layout.progress_update);  
		notification.contentView.setProgressBar(R.id.updateprogress_pb, 100, 0, false);  
		notification.contentView.setTextViewText(R.id.updateprogress_pro, "进度0%");  
		notification.contentIntent=PendingIntent.getActivity(this, 0, new Intent(this,
				UpdateService.class), 0);
		manager=(NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
	}
	
	private void initDownManager() {
		
		// The service goes in as params[0] and the URL as params[1]; doTask reads only params[1].
		// Repeated starts while a path is set each launch another download of the same file.
		new taskDoPkgUpdate().execute(new Object[]{this,URLUtils.downloadPath});
        	isStop=true;
        	// Posts the notification at 0% right away, so it shows before the first progress
        	// callback arrives.
        	manager.notify(NOTIFICATION_ID, notification);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		if (URLUtils.downloadPath!=null) {
			initDownManager();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		
		// Returning null makes the service start-only; binding clients get no interface.
		return null;
	}
	
	public void onDestroy() {
		
	    isStop = false ;
		// Removes the progress notification in case the download never reached 100%.
		manager.cancel(NOTIFICATION_ID);
		super.onDestroy();
	}
	
	private class taskDoPkgUpdate extends UIDoAsyncTaskOnBackground {
		
        @Override
        public Object doTask(Object... params) {
        		
        	HttpDownloader dp = new HttpDownloader();
        	try {
				// The target is a relative folder plus file name; doAfterTask rebuilds the same
				// path under getSDPATH() to open it, so both must change together.
				dp.updateFile((String) params[1], "MABaby"+File.separator+"MAFamily/",
						"MAFamily.apk", new FileUtilsForDown.ProgressListener() {
							
							@Override
							public void getProgress(int pro) {
								notification.contentView.setProgressBar(R.id.updateprogress_pb, 100, pro, false);  
								notification.contentView.setTextViewText(R.id.updateprogress_pro, "进度"+pro+"%"); 
								// Re-notifying with the same ID replaces the shown notification
								// instead of adding another one.
								manager.notify(NOTIFICATION_ID, notification);
								current = pro;
							    if (pro == 100) {
									isStop = false;
									manager.cancel(NOTIFICATION_ID);
							    }
							}
				});
        		// Success means only that updateFile returned without throwing an IOException.
        		return "success";
			} catch (IOException e) {
				L.e("maf", "error--",e);
			}
        		return "error";
        }

        @Override
        public void doProgressUpdate(Object... progress) {

        }

        @Override
        public void doBeforeCanceled() {
        }

        @Override
        public void doAfterTask(Object result) {
        		if(((String)result).compareToIgnoreCase("success")==0){
        			FileUtilsForDown fu=new FileUtilsForDown();
	        		Intent intent = new Intent(Intent.ACTION_VIEW);   
				intent.setDataAndType(Uri.fromFile(new File(fu.getSDPATH()+"MABaby"+File.separator+"MAFamily/MAFamily.apk")),  
					                                "application/vnd.android.package-archive"); 
				// Starting an activity from a Service context requires FLAG_ACTIVITY_NEW_TASK; a
				// freshly built intent has no flags, so it is always added here.
				if((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK)==0){
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				}
				startActivity(intent);
        		}
        }

        @Override
        public void doBeforeTask() {
    		Toast.makeText(FS.getInstance(),
				"下载工作已开始，完成后会弹出安装提示！", Toast.LENGTH_SHORT).show();
        }
	};
}
