/*
 * Manages user avatar files in a MABaby/MAFamilyUserLogo folder, on external storage when mounted
 * and otherwise in the internal files dir. Files are named by the MD5 of their image URL, and
 * SPUtils keeps, per uid, the name of the current file. downIconImgIfNotExits is the entry point.
 * When the file for a URL is missing and the uid is the logged-in user, it renames the previously
 * stored file to the new name. Otherwise it records the name and starts IconImageLoadTask, which
 * calls loadImage and then saveImgToSD off the main thread.
 */
package calbelia.mafamily.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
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

/**
 * 添加加载图片帮助类
 *
 *
 */
public class IconImageUtils {
	
	private IconImageUtils(){
		
	}
	private static IconImageUtils iconImageUtils; 
	
	/**
	 * Created lazily on first call; the class holds no per-instance state.
	 */
	public static IconImageUtils getInstance(){
		if(iconImageUtils == null){
			iconImageUtils = new IconImageUtils(); 
		}
		return iconImageUtils;
	}
	
	
    /**
     * Blocking network call, so it must run off the main thread. Returns null when url is null,
     * the request fails, or the body does not decode as an image.
     */
    public Bitmap loadImage(final String url) {
        Bitmap bitmap = null;
        if (url != null) {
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
        }
        return bitmap;
    }

    /**
     * 保存头像到SD卡
     *
     * @param uid
     *
     * @param sfile
     */
    public void saveImgToSD(String uid, String sfile, Bitmap bitmap) {
    	// Written as JPEG at quality 100 whatever the source format, using sfile exactly as given.
    	if(uid == null || bitmap == null || sfile == null){
    		return;
    	}
        StringBuilder sbImgPath = new StringBuilder(128);
        sbImgPath.append(UserLogoFilesPath());
        sbImgPath.append(File.separator);
        sbImgPath.append(sfile);
        FileOutputStream fileOutputStream = null;
        File photoFile = new File(sbImgPath.toString());
        try {
            fileOutputStream = new FileOutputStream(photoFile);
            if (null != bitmap
                    && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
                fileOutputStream.flush();
                // The uid's file name is recorded only after compress succeeded.
                SPUtils.setMD5ImgUrl(uid, sfile);
            }
        } catch (FileNotFoundException e) {
            // A partly written file is removed so a later exists() check does not treat it as a
            // complete avatar.
            if (photoFile != null) {
                photoFile.delete();
            }
            e.printStackTrace();
        } catch (IOException e) {
            if (photoFile != null) {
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

    /**
     * Creates the folder if missing; the mkdirs result is ignored, so the returned path may not
     * exist.
     */
    public synchronized String UserLogoFilesPath() {
        String selectFileDir = FS.getInstance().getFilesDir().getAbsolutePath() + File.separator + "MABaby" + File.separator + "MAFamilyUserLogo";
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            selectFileDir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + "MABaby/MAFamilyUserLogo";
        }
        File dirFile = new File(selectFileDir);

        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        return selectFileDir;
    }

    
    
    /**
     * 判断是否下载了头像
     */
    public void downIconImgIfNotExits(String uid, String imgURL) {
        // The MD5 of the URL, so the same URL always maps to the same file.
        String iconName = getIconName(imgURL);
        StringBuffer sbImgPath = new StringBuffer(128);
        sbImgPath.append(UserLogoFilesPath());
        sbImgPath.append(File.separator);
        sbImgPath.append(iconName);
        File imgFile = new File(sbImgPath.toString());
        boolean isExistFile = imgFile.exists();
        if (!isExistFile) {
            String uidLocal = SPUtils.getUID();
            // An older file is reused only for the logged-in user; getUID must not return null or
            // this call throws.
            if (uidLocal.equals(uid)) {
                StringBuffer sbLocaImgPath = new StringBuffer(64);
                sbLocaImgPath.append(IconImageUtils.getInstance().UserLogoFilesPath());
                sbLocaImgPath.append(File.separator);
                sbLocaImgPath.append(SPUtils.getMD5ImgUrl(uid));
                File localeFile = new File(sbLocaImgPath.toString());
                boolean isExistLocale = localeFile.exists();
                if (isExistLocale) {
                    File photoFile = new File(sbImgPath.toString());
                    // Moves the file saved under the previously recorded name to the new name, so
                    // no download is needed.
                    localeFile.renameTo(photoFile);
                    SPUtils.setMD5ImgUrl(uid, IconImageUtils.getInstance().getIconName(imgURL));
                    if(localeFile.exists()){
                        localeFile.delete();
                    }
                    return;
                }
            }
        }
        // Recorded before the download starts, so SPUtils can name a file that saveImgToSD has not
        // written yet.
        SPUtils.setMD5ImgUrl(uid, iconName);
        if(isExistFile) return;
        // Returns at once; the download runs on the AsyncTask.
        new IconImageLoadTask(uid).execute(imgURL);
    }
    

    /**
     * 判断头像下载到本地
     */
    public boolean whetherLocalImgeIn(String uid, String imgUrl) {
        String uidLocal = SPUtils.getUID();
        // Same reuse as in downIconImgIfNotExits, but it does not check whether the new name
        // already exists. Returns true when an old file was found and renamed.
        if (uidLocal.equals(uid)) {
            StringBuffer sbLocaImgPath = new StringBuffer(64);
            sbLocaImgPath.append(IconImageUtils.getInstance().UserLogoFilesPath());
            sbLocaImgPath.append(File.separator);
            sbLocaImgPath.append(SPUtils.getMD5ImgUrl(uid));
            File localeFile = new File(sbLocaImgPath.toString());
            boolean isExistLocale = localeFile.exists();
            if (isExistLocale) {
                StringBuffer photoPath = new StringBuffer(64);
                photoPath.append(IconImageUtils.getInstance().UserLogoFilesPath());
                photoPath.append(File.separator);
                photoPath.append(IconImageUtils.getInstance().getIconName(imgUrl));
                File photoFile = new File(photoPath.toString());
                localeFile.renameTo(photoFile);
                SPUtils.setMD5ImgUrl(uid, IconImageUtils.getInstance().getIconName(imgUrl));
                // The equals check keeps the file when old and new names match, because renaming
                // to itself leaves it in place.
                if(localeFile.exists() && !localeFile.equals(photoFile)){
                    localeFile.delete();
                }
                return true;
            }
        }
        return false;
    }


   public String getIconName(String imgURL,String unused){
        int pos = imgURL.lastIndexOf("/");
        String sfile = imgURL.substring(pos + 1);
        return sfile;
   }

    /**
     * 获取头像名字
     */
    public String getIconName(String imgURL) {
	   return  MD5.getMD5FromUrl(imgURL);
    }

    /**
     * 网络头像文件名按"_"拆分，取前半部分
     */
    public String getNetworkIconSplitName(String imgURL) {
        int pos = imgURL.lastIndexOf("/");
        String sfile = imgURL.substring(pos + 1);
        // For example ".../123_abc.jpg" gives "123"; any split into other than two parts gives
        // null.
        String[] strArr = sfile.split("_");
        return strArr.length == 2 ? strArr[0] : null;
    }

    /**
     * 本地头像文件名按"#"拆分，取后半部分
     */
    public String getLocalIconSplitName(String iconName) {
        // For example "x#y" gives "y"; any other count of parts gives null.
        String[] sfilehz = iconName.split("#");
        return 2 == sfilehz.length ? sfilehz[1] : null;
    }

}
