/*
 * Keeps one process-wide list of face packages. initFacePackage copies named assets into files/png
 * on a background thread and reports success or failure as Handler messages. loadAllFacePkgs scans
 * that same directory for .apk files and builds a FacePackage for each, holding its path and the
 * package info from DLUtils. It finds only files already present, so the copy has to finish first.
 */
package calbelia.mafamily.facesystem;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * FaceVessel类是存储表情包信息的类，从应用目录下的表情包文件为每一个表情包创建一个独立的FacePackage，
 * 并负责从assets中复制表情包文件。其中没有回收机制。
 */
public class FaceVessel {
    /**
     * FAIL messages carry the exception text as obj; SUCCESS messages carry nothing else.
     */
    public static final int FPKG_INIT_SUCCESS = 0x65;
    public static final int FPKG_INIT_FAIL = 0x66;
    private static FaceVessel faceVessel = null;
    /**
     * Shared by every caller of the singleton, and only ever appended to.
     */
    private List<FacePackage> m_AllPkgItem;

    private FaceVessel() {
        m_AllPkgItem = new ArrayList<>();
    }

    /**
     * Creates the one instance lazily. The second null check inside the lock stops two threads
     * that both saw null from each building an instance.
     */
    public static FaceVessel getInstance() {
        if (faceVessel == null) {
            synchronized (FaceVessel.class) {
                if (faceVessel == null) {
                    faceVessel = new FaceVessel();
                }
            }
        }
        return faceVessel;
    }

    /**
     * Creates files/png when absent so listFiles has a directory to read. Adds one FacePackage per
     * file whose lowercased name contains .apk anywhere, so Face.APK and a.apk.tmp both count.
     * Every call adds to the shared list without clearing it, and the list returned is that shared
     * list.
     */
    public List<FacePackage> loadAllFacePkgs(Context con) throws IOException {
        File file = new File(con.getFilesDir().getPath() + "/png/");
        if (!file.exists()) {
            file.mkdirs();
        }
        File[] pluginFiles = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.getName().toLowerCase().contains(".apk");
            }
        });
        for (File plgFile : pluginFiles) {
            FacePackage facePkgItem = new FacePackage();
            facePkgItem.setPluginPath(plgFile.getAbsolutePath());
            facePkgItem.setPackageInfo(DLUtils.getPackageInfo(con, facePkgItem.getPluginPath()));
            m_AllPkgItem.add(facePkgItem);
        }
        return m_AllPkgItem;
    }

    /**
     * 初始化表情包，将assets中的表情包复制到应用目录下。
     */
    public void initFacePackage(final Context con, final String[] apkName, final Handler handler) {
        // Copies on a new thread and reports through the handler. An asset is copied only when its
        // target file is missing, so a file already present is never refreshed.
        new Thread() {
            @Override
            public void run() {
                boolean failed = false;
                for (int i = 0; i < apkName.length; i++) {
                    File pngFile = new File(con.getFilesDir().getAbsolutePath()
                            + "/png/" + apkName[i]);
                    if (!pngFile.exists()) {
                        AssetManager am = con.getAssets();
                        InputStream is = null;
                        FileOutputStream fos = null;
                        try {
                            is = am.open(apkName[i]);
                            // files/png is otherwise made only by loadAllFacePkgs.
                            pngFile.getParentFile().mkdirs();
                            fos = new FileOutputStream(pngFile);
                            int byteread;
                            int bytesum = 0;
                            byte[] buffer = new byte[1024];
                            // Copies in 1024-byte chunks. A 2500-byte asset reads 1024, 1024, then
                            // 452 bytes, printing running totals 1024, 2048 and 2500.
                            while ((byteread = is.read(buffer)) != -1) {
                                bytesum += byteread;
                                System.out.println(bytesum);
                                fos.write(buffer, 0, byteread);
                            }
                            is.close();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            failed = true;
                            handler.obtainMessage(FPKG_INIT_FAIL, e.toString()).sendToTarget();
                        } catch (IOException e) {
                            failed = true;
                            // A part-copied file would count as copied on every later start.
                            pngFile.delete();
                            handler.obtainMessage(FPKG_INIT_FAIL, e.toString()).sendToTarget();
                        } finally {
                            // Closes whatever an exception left open before the closes in the try
                            // ran; errors from close are dropped.
                            try {
                                if (is != null) is.close();
                                if (fos != null) fos.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
                // 表情初始化完成
                if (!failed) {
                    handler.obtainMessage(FPKG_INIT_SUCCESS).sendToTarget();
                }
            }
        }.start();
    }
}
