package com.melvador.java.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * Line files under the external storage root; paths are relative to it.
 */
public class FileUtils {

	private static File file(String halfPath) {
		return new File(Environment.getExternalStorageDirectory(), halfPath);
	}

	/** The lines of the file, or null when it cannot be read. */
	public static ArrayList<String> readFileToListHalfPath(String halfPath, String charset) {
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file(halfPath)), charset));
			ArrayList<String> lines = new ArrayList<String>();
			String line;
			while ((line = r.readLine()) != null) {
				lines.add(line);
			}
			r.close();
			return lines;
		} catch (Exception e) {
			return null;
		}
	}

	/** Writes the lines, one a line, on a background thread. */
	public static void writeFileAsync(final String halfPath, final ArrayList<String> lines, final boolean append) {
		new Thread() {
			@Override
			public void run() {
				try {
					File f = file(halfPath);
					f.getParentFile().mkdirs();
					Writer w = new OutputStreamWriter(new FileOutputStream(f, append), "UTF-8");
					for (String line : lines) {
						w.write(line);
						w.write('\n');
					}
					w.close();
				} catch (Exception e) {
				}
			}
		}.start();
	}
}
