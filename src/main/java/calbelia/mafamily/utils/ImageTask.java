/*
 * AsyncTask that caches images on disk under MABaby/MAFamilyHelpImage, named by the MD5 of their
 * URL. In read mode it tries the disk file, otherwise downloads and saves the image, and passes
 * the bitmap to the callback on the main thread. In download-only mode (constructed with false) it
 * only makes sure the file exists and delivers nothing. The public helpers can also be called
 * directly from a background thread.
 */
package calbelia.mafamily.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import calbelia.mafamily.act.main.FS;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageTask extends AsyncTask<String, Integer, Bitmap> {
    private ImageTaskCallBack listener;
    /**
     * true: load and return the bitmap; false: only fetch it to disk.
     */
    private boolean isRead = true;

    /**
     * 构造imagetask的参数.
     *
     * @param listener
     */
    public ImageTask(ImageTaskCallBack listener) {
        super();
        this.listener = listener;
        isRead = true;
    }

    /**
     * 根据不同的参数判断异步操作.
     *
     * @param isReader
     */
    public ImageTask(boolean isReader) {
        // With true here there is no listener, so a loaded bitmap is discarded.
        this.isRead = isReader;
        listener = null;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        // params[0] is the image URL.
        if (isRead) {
            // 先读取本地图片
            Bitmap bitmap = loadImageFromLocal(params[0]);
            if (bitmap != null) {
                return bitmap;
            } else {
                bitmap = loadImage(params[0]);
                if (bitmap != null) {
                    // Saved before returning so the next load is served from disk.
                    saveImgToSD(params[0], bitmap);
                    return bitmap;
                }
            }
        } else {
            downloadBitmap(params[0]);
        }
        return null;
    }

    public void downloadBitmap(String str) {
        // Check, then download: two tasks on the same URL may both download, and saveImgToSD's
        // existence check keeps the first file written.
        boolean exits = isBitmapExists(str);
        if (!exits) {
            Bitmap bitmap = loadImage(str);
            if (bitmap != null) {
                saveImgToSD(str, bitmap);
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);

        if (null != listener && null != result) {
            listener.getBitmap(result);
        }
    }

    /**
     * 拿到SD卡上的图片路径
     *
     * @return
     */
    public String getBitmapImagePath(String url) {
        // The MD5 name has no file extension.
        String iamgeName = MD5.getMD5FromUrl(url);
        StringBuilder sbImgPath = new StringBuilder(128);
        String uerLogoFolder = UserLogoFilesPath();
        // Null when the folder cannot be created; callers then report no file or skip saving.
        if (uerLogoFolder == null) {
            return null;
        }
        sbImgPath.append(uerLogoFolder);
        sbImgPath.append(File.separator);
        sbImgPath.append(iamgeName);
        return sbImgPath.toString();
    }

    /**
     * 先判断SD卡上有没有图片
     *
     * @param url
     * @return
     */
    public Bitmap loadImageFromLocal(String url) {
        Bitmap bitmap = null;
        boolean exists = isBitmapExists(url);
        if (exists) {
            try {
                String imagePath = getBitmapImagePath(url);
                if (imagePath == null) {
                    return null;
                }
                File file = new File(imagePath);
                FileInputStream fileInputStream = new FileInputStream(file);
                // decodeStream returns null for an unreadable file, and doInBackground then falls
                // back to the network.
                bitmap = BitmapFactory.decodeStream(fileInputStream);
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }


    public boolean isBitmapExists(String str) {
        String imagePath = getBitmapImagePath(str);
        if (imagePath == null) {
            return false;
        }
        File file = new File(imagePath);
        return file.exists();
    }

    /**
     * Unlike IconImageUtils.loadImage there is no null check on url.
     */
    public Bitmap loadImage(String url) {
        Bitmap bitmap = null;
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            HttpEntity entity = response.getEntity();
            bitmap = BitmapFactory.decodeStream(entity.getContent());
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public String UserLogoFilesPath() {
        String selectFileDir = FS.getInstance().getFilesDir().getAbsolutePath() + File.separator + "MABaby" + File.separator + "MAFamilyHelpImage";
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            selectFileDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + "MABaby/MAFamilyHelpImage";
        }
        File dirFile = new File(selectFileDir);
        if (!dirFile.exists()) {
            // Unlike IconImageUtils, failure to create the folder returns null instead of the
            // path.
            if (!dirFile.mkdirs()) {
                return null;
            }
        }
        return selectFileDir;
    }

    /**
     * Synchronized on this instance only; separate ImageTask instances do not wait for each other.
     */
    public synchronized void saveImgToSD(String url, Bitmap bitmap) {
        if (bitmap == null || url == null) {
            return;
        }
        String imagePath = getBitmapImagePath(url);
        if (imagePath == null) {
            return;
        }
        File photoFile = new File(imagePath);
        // An existing file is never overwritten; the first saved copy is kept.
        if (photoFile.exists()) {
            return;
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(photoFile);
            if (null != bitmap
                    && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                fileOutputStream.flush();
            }
        } catch (FileNotFoundException e) {
            // A partly written file is removed so isBitmapExists does not report it.
            if (photoFile != null && photoFile.exists()) {
                photoFile.delete();
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (photoFile != null && photoFile.exists()) {
                photoFile.delete();
            }
            e.printStackTrace();
        } finally {
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface ImageTaskCallBack {
        /**
         * The return value is ignored by onPostExecute.
         */
        Bitmap getBitmap(Bitmap bitmap);
    }

}
