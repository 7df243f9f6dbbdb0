/*
 * Background task that downloads one avatar by URL (params[0]) and, if it decodes, saves it
 * through IconImageUtils under the MD5-based name for the given uid. That save also records the
 * name for the uid. Nothing is returned.
 */
package calbelia.mafamily.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/**
 * 下载网络图片的异步类
 *
 */
public class IconImageLoadTask extends AsyncTask<String, Void, Void> {

    private String uid = null;

    public IconImageLoadTask(String uid) {
        this.uid = uid;
    }

    @Override
    protected Void doInBackground(String... params) {
        String url = params[0];
        // An empty URL or a null uid skips all work; a null URL would throw here.
        if (!url.equals("") && uid != null) {
            Bitmap bitmap = IconImageUtils.getInstance().loadImage(url);
            if (bitmap != null) {
                IconImageUtils.getInstance().saveImgToSD(uid, IconImageUtils.getInstance().getIconName(url), bitmap);
            }
        }
        return null;
    }

}
