/*
 * Keeps files under one base directory: the external storage root when it is mounted, otherwise
 * the app's internal files directory from FS. Callers pass names relative to that base, and each
 * method adds the base in front. The write methods create the directory, then the file, then copy
 * an InputStream into it in fixed-size chunks. One of them also reports percent progress to a
 * listener. current and progress are instance fields reset on each progress write, so two such
 * writes running at once on one instance would share them.
 */
package calbelia.mafamily.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import calbelia.mafamily.act.main.FS;

/**
 * 文件增加修改，下载升级文件
 */
public class FileUtilsForDown {
    /**
     * Ends in "/" so every method can append a relative name straight onto it.
     */
    private String SDPATH;

    /**
     * Read chunk size, 8192 bytes.
     */
    private int FILESIZE = 4096 * 2;

    public String getSDPATH () {
        return SDPATH;
    }

    /**
     * Storage state is checked only here, so a later mount or unmount does not change SDPATH for
     * this instance.
     */
    public FileUtilsForDown () {
        // 默认使用应用内部文件目录
        String selectFileDir = FS.getInstance().getFilesDir().getAbsolutePath()
                + "/";
        // SD卡已挂载时使用外部存储目录
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            selectFileDir = Environment.getExternalStorageDirectory() + "/";
        }
        SDPATH = selectFileDir;
    }

    /**
     * 在SD卡上创建文件
     * 
     * @throws IOException
     */
    public File createFile (String fileName) throws IOException {
        File file = new File(SDPATH + fileName);
        // The boolean result is ignored: if the file already exists it is returned as is, and a
        // FileOutputStream opened on it later truncates it.
        file.createNewFile();
        return file;
    }

    /**
     * 删除SD卡上的文件
     * 
     * @param fileName
     */
    public boolean deleteFile (String fileName) throws IOException {
        File file = new File(SDPATH + fileName);
        return file.delete();
    }

    /**
     * 在SD卡上创建目录
     * 
     * @param dirName
     */
    public File createDir (String dirName) {
        File dir = new File(SDPATH + dirName);
        dir.mkdirs();
        return dir;
    }

    /**
     * 判断SD卡上的文件夹是否存在
     */
    public boolean isFileExist (String fileName) {
        File file = new File(SDPATH + fileName);
        return file.exists();
    }

    /**
     * 得到文件大小
     *
     * @return
     */
    public long getFileSize(String fullPathName) {
        // The argument is still resolved against SDPATH; length() gives 0 for a missing file.
        File file = new File(SDPATH + fullPathName);
        return file.length();
    }

    private int current = 0;
    private int progress = 0;

    public interface ProgressListener {
        public void getProgress (int progress);
    }

    /**
     * 同上，显示下载的进度
     * 
     * @param path
     * @param fileName
     * @param input
     * @return
     * @throws IOException
     */
    public File write3FileFromInput (String path, String fileName,
            InputStream input, int length, ProgressListener listener)
            throws IOException {
        File file = null;
        OutputStream output = null;
        // The directory must exist first, because createNewFile throws IOException when the parent
        // is missing.
        createDir(path);
        file = createFile(path + fileName);
        output = new FileOutputStream(file);
        byte buffer[] = new byte[FILESIZE];
        int count;
        current = 0;
        try {
            while ((count = input.read(buffer, 0, FILESIZE)) > 0) {
                output.write(buffer, 0, count);
                current += count;
                // The long cast keeps current * 100 from overflowing int on large downloads; for
                // example current 5,000,000 of length 20,000,000 gives 25.
                progress = (int) ((long) current * 100 / length);
                // Called after every chunk, on the thread doing the read.
                listener.getProgress(progress);
            }
        } finally {
            // Output is closed even if a read throws; input is not closed here and stays the
            // caller's to close.
            output.close();
        }
        return file;
    }

    /**
     * 将一个InputStream流中的数据写入SD卡
     * 
     * @param path
     * @param fileName
     * @param input
     * @return
     * @throws IOException
     */
    public File write2FileFromInput (String path, String fileName,
            InputStream input) throws IOException {
        File file = null;
        OutputStream output = null;
        createDir(path);
        file = createFile(path + fileName);
        output = new FileOutputStream(file);
        byte buffer[] = new byte[FILESIZE];
        int count;
        try {
            while ((count = input.read(buffer, 0, FILESIZE)) > 0) {
                output.write(buffer, 0, count);
            }
        } finally {
            output.close();
        }
        return file;
    }
}
