/*
 * Fetches HTTP resources with HttpURLConnection. download reads a text body into a String. The
 * file methods delete any old copy, get a stream from getInputStreamFromURL, and hand it to
 * FileUtilsForDown to write under its base directory. getInputStreamFromURL stores the URL in the
 * url field, and updateFile relies on that to open a second connection for the content length, so
 * the stream must be obtained first.
 */
package calbelia.mafamily.utils;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {
    /**
     * Last URL opened by any method; shared between calls on this instance.
     */
    private URL url = null;

    /**
     * 根据URL下载文件
     */
    public String download(String urlStr) {
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader buffer = null;
        // Any failure ends reading, and the text gathered so far, possibly empty, is returned.
        try {
            url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            // readLine strips line terminators, so the returned text has its line breaks removed.
            while ((line = buffer.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (buffer != null) {
                    buffer.close();
                }
            } catch (IOException e) {
            }
        }
        return sb.toString();
    }

    public int downFile(String urlStr, String path, String fileName) throws IOException {
        FileUtilsForDown fileUtils = new FileUtilsForDown();
        if (fileUtils.isFileExist(path + fileName)) {
            fileUtils.deleteFile(path + fileName);
        }
        InputStream input = getInputStreamFromURL(urlStr);
        File resultFile = fileUtils.write2FileFromInput(path, fileName, input);
        // write2FileFromInput either returns a File or throws, so this method yields 0 or an
        // IOException.
        if (resultFile == null) {
            return -1;
        }
        return 0;
    }


    /**
     * @param urlStr
     * @param path
     * @param fileName
     * @param listener
     * @return
     * @throws IOException
     */
    public int updateFile(String urlStr, String path, String fileName,
                        FileUtilsForDown.ProgressListener listener) throws IOException {
        FileUtilsForDown fileUtils = new FileUtilsForDown();
        if (fileUtils.isFileExist(path + fileName)) {
            fileUtils.deleteFile(path + fileName);
        }
        InputStream input = getInputStreamFromURL(urlStr);
        // url was set by getInputStreamFromURL just above; getContentLength is -1 when the server
        // sends no length.
        File file = fileUtils.write3FileFromInput(path, fileName, input, url
                .openConnection().getContentLength(), listener);
        if (file == null) {
            return -1;
        }
        return 0;
    }

    /**
     * 保持自我下载的
     */
    public int downFiletoself(String urlStr, String path, String fileName, Handler hd)
            throws IOException {
        // Same steps as downFile; hd is not read.
        FileUtilsForDown fileUtils = new FileUtilsForDown();
        if (fileUtils.isFileExist(path + fileName)) {
            fileUtils.deleteFile(path + fileName);
        }
        InputStream input = getInputStreamFromURL(urlStr);
        File resultFile = fileUtils.write2FileFromInput(path, fileName, input);
        if (resultFile == null) {
            return -1;
        }
        return 0;
    }

    // 根据URL得到输入流
    public InputStream getInputStreamFromURL(String urlStr) throws IOException {
        InputStream in = null;
        url = new URL(urlStr);
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
        in = urlConn.getInputStream();
        return in;
    }

}
