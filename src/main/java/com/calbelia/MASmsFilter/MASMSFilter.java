/*
 * Wraps a native spam-SMS filtering library as a process-wide singleton. InitEngine must run once
 * on the main thread with the application context. The constructor copies the bundled asset
 * databases into files/data and then initializes the native engine on the files directory;
 * getInstance returns null until then. After that, checkSpamSMS classifies a message and notifies
 * the optional listener. The add, remove and get methods map the public codes OPS_WHITE_NUMBER and
 * OPS_BLACK_NUMBER to the native codes 0 (white) and 1 (black) and pass {name, number} pairs to
 * the engine.
 */
package com.calbelia.MASmsFilter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 垃圾短信过滤引擎 在使用使必须在Application中InitEngine才能使用
 * 
 */
public class MASMSFilter {
	/**
	 * Set once by InitEngine and read under the class lock by getInstance.
	 */
	private static MASMSFilter INSTANCE = null;
	static {
		// Runs when the class initializes, so the library is loaded before any native method can
		// be called.
		System.loadLibrary("masmsfilter");
	}
    /**
     * These public list selectors are mapped by the helpers to the native codes 0 and 1. Any other
     * value makes the public list methods return false or null.
     */
    public static  int OPS_WHITE_NUMBER = 1;
    public static int OPS_BLACK_NUMBER  = 2;
	private native boolean msfeInitializeEng(String sPath);

	private native boolean msfeFinalizeEng();

	private native boolean msfeAddBalckNumber(String[] sBlackNumber);

	private native int msfeAddWhiteNumbers(String[][] sWhiteNumbers);

	private native boolean msfeRemoveAllNumber(int ops);

	private native boolean msfeRemoveNumber(int ops, String[] number);
	
	private native String[] msfeGetNumbers(int ops);
	
	private native int msfeAddWhiteNumbersFromContacts(String[][] sWhiteNumbers);
	
	private native boolean msfeRemoveWhiteNumbersFromContacts();

	private native String[] msfeGetNumbersWithFilter(int ops, String filter);
	
	private native String[] msfeGetNumbersWithHidden(int ops);
	
	private native String[] msfeGetNumbersAll(int ops);

	private native int msfeCheckSpamSMS(String sContext, String sPhoneNo);

	private Context m_ctx = null;

	private MASMSFilter(Context ctx) {
		m_ctx = ctx;
		// The database files are copied first because the native engine is then initialized on the
		// files directory that contains the data folder.
		MoveDngDBFiles();
		msfeInitializeEng(EgnPath());
	}

	public static void InitEngine(Context ctx) {
        // Rejects calls made off the main thread or with any context other than the application
        // one, which the singleton then keeps for the life of the process.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            throw new IllegalArgumentException("MASMSFilter only can init in main thread!");
        }
        if (ctx != ctx.getApplicationContext()) {
            throw new IllegalArgumentException("MASMSFilter only can init with Application context!");
        }

		// A second call after success does nothing, so the context from the first call is the one
		// used.
		synchronized (MASMSFilter.class) {
			if (INSTANCE == null) {
				INSTANCE = new MASMSFilter(ctx);
			}
		}

	}
	/**
	 * Returns null until InitEngine has run.
	 */
	public static MASMSFilter getInstance() {
		synchronized (MASMSFilter.class) {
			return INSTANCE;
		}
	}

	private boolean MoveDngDBFiles() {
		String strDBPath = EgnDBFilesPath();
		File dir = new File(strDBPath);
		if (!dir.exists()) {
			dir.mkdir();
		}

		String strProb = "prob1.bin";
		boolean bRet = true;
		// prob.bin is built by joining three assets in order, while the other files are copied one
		// to one. The result is true only if every copy succeeded.
		bRet &= MoveProbAssetFileToLocalProb(strProb, "prob2.bin", "prob3.bin", new StringBuilder(strDBPath).append("/").append("prob.bin").toString());
		bRet &= MoveAssetFileToLocal("bn.bin", new StringBuilder(strDBPath).append("/").append("bn.bin").toString());
		bRet &= MoveAssetFileToLocal("li.bin", new StringBuilder(strDBPath).append("/").append("li.bin").toString());
		bRet &= MoveAssetFileToLocal("msg.bin", new StringBuilder(strDBPath).append("/").append("msg.bin").toString());
		bRet &= MoveAssetFileToLocal("ru.bin", new StringBuilder(strDBPath).append("/").append("ru.bin").toString());
		bRet &= MoveAssetFileToLocal("ver.bin", new StringBuilder(strDBPath).append("/").append("ver.bin").toString());
		bRet &= MoveAssetFileToLocal("wn.bin", new StringBuilder(strDBPath).append("/").append("wn.bin").toString());
		return bRet;
	}

	private boolean MoveAssetFileToLocal(String assetFile, String pathLocal) {
		return copyAssetsToLocal(pathLocal, assetFile);
	}

	private boolean MoveProbAssetFileToLocalProb(String prob1, String prob2, String prob3, String pathLocal) {
		return copyAssetsToLocal(pathLocal, prob1, prob2, prob3);
	}

	/** Writes the asset files one after another into pathLocal. */
	private boolean copyAssetsToLocal(String pathLocal, String... assetFiles) {
		boolean bRet = false;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			File file = new File(pathLocal);
			// An existing file is left untouched and counts as success, so assets are never copied
			// over an earlier copy.
			if (file.exists()) {

			} else {
				fos = new FileOutputStream(pathLocal);
				int iBufferSize = 8 * 1024;
				byte[] buffer = new byte[iBufferSize];
				int count = 0;
				// Each asset is appended to the same output stream; for example, prob1.bin,
				// prob2.bin and prob3.bin end up back to back in prob.bin.
				for (String assetFile : assetFiles) {
					is = m_ctx.getAssets().open(assetFile);
					while ((count = is.read(buffer, 0, iBufferSize)) > 0) {
						fos.write(buffer, 0, count);
					}
					is.close();
				}
				fos.close();
			}
			bRet = true;
		} catch (Exception e) {
			bRet = false;
			// A part-copied file would count as complete on every later start.
			new File(pathLocal).delete();
		} finally {
			// Closes whatever an exception left open, and ignores any errors from closing.
			try {
				if (fos != null) fos.close();
				if (is != null) is.close();
			} catch (Exception e) {
			}
		}
		return bRet;
	}

	private String EgnDBFilesPath() {
		return new StringBuilder(m_ctx.getFilesDir().getAbsolutePath()).append("/").append("data").toString();
	}

	private String EgnPath() {
		return m_ctx.getFilesDir().getAbsolutePath();
	}
	/**
	 * 检测短信是否垃圾短信
	 * @param smsContext 短信内容
	 * @param smsPhoneNo 短信电话号码
	 * @return  true为正常短信，false为垃圾短信
	 */
	public boolean checkSpamSMS(String smsContext, String smsPhoneNo) {
		boolean bRet = false;
		// When both the number and the content are empty, the native engine is not called and the
		// result stays false.
		if (TextUtils.isEmpty(smsPhoneNo)&&TextUtils.isEmpty(smsContext)) {
			// nothing to check
		}else {
			int iRet = msfeCheckSpamSMS(smsContext, smsPhoneNo);
			// The native engine returns 0 for a normal message, and any other code yields false.
			if (iRet == 0) {
				bRet = true;
			}
		}
		// The listener gets the same verdict that is returned, including in the empty-input case.
		if (m_Listener != null) {
			m_Listener.afterCheckSms(bRet, smsContext, smsPhoneNo);
		}
		return bRet;
	}

	private boolean addBlackNumber(String aName, String aPhoneNo) {
		boolean bRet = false;
		// An empty name is sent as the literal text "null". An empty number is refused before it
		// reaches the native side.
		if (TextUtils.isEmpty(aName)) {
			aName = "null";
		}
		if (TextUtils.isEmpty(aPhoneNo)) {
			bRet = false;
		} else {
			String[] s = new String[2];
			s[0] = aName;
			s[1] = aPhoneNo;
			bRet = msfeAddBalckNumber(s);
		}
		return bRet;
	}

	private boolean addWhiteNumber(String aName, String aPhoneNo) {
		boolean bRet = false;
		if (TextUtils.isEmpty(aName)) {
			aName = "null";
		}
		if (TextUtils.isEmpty(aPhoneNo)) {
			bRet = false;
		} else {
			String ss[][] = new String[1][2];
			ss[0][0] = aName;
			ss[0][1] = aPhoneNo;
			int iRet = msfeAddWhiteNumbers(ss);
			// Only a native result of exactly 1 counts as success.
			if (iRet == 1) {
				bRet = true;
			}
		}
		return bRet;
	}

	private List<String[]> getWhiteNumbers() {
		// The native list comes back flat, and each two consecutive strings form one pair:
		// {"Ann","123","Bob","456"} gives [{"Ann","123"},{"Bob","456"}]. A null result gives an
		// empty list.
		String[] nums = msfeGetNumbers(0);
		List<String[]> whiteNumbers = new ArrayList<String[]>();
	
		if (nums != null) {
			for (int i = 0; i < nums.length; i++, i++) {
				String[] numberItem = {nums[i], nums[i+1]};
				whiteNumbers.add(numberItem);
			}
			
			return whiteNumbers;
			
		} else {
			return whiteNumbers;
		}	
	}

	private List<String[]> getBlackNumbers() {
		// Uses the same pairing as getWhiteNumbers, here on native list 1.
		String[] nums = msfeGetNumbers(1);
		List<String[]> BlackNumbers = new ArrayList<String[]>();
	
		if (nums != null) {
			for (int i = 0; i < nums.length; i++, i++) {
				String[] numberItem = {nums[i], nums[i+1]};
				BlackNumbers.add(numberItem);
			}
			
			return BlackNumbers;
			
		} else {
			return BlackNumbers;
		}	
	}

	private boolean removeBlackNumber(String aName, String aPhoneNo) {
		boolean bRet = false;
		if (TextUtils.isEmpty(aName)) {
			aName = "null";
		}
		if (TextUtils.isEmpty(aPhoneNo)) {
			bRet = false;
		} else {
			String[] s = new String[2];
			s[0] = aName;
			s[1] = aPhoneNo;
			// Native code 1 selects the black list, as in getBlackNumbers and removeAllNumber.
			bRet = msfeRemoveNumber(1, s);
		}
		return bRet;
	}

	private boolean removeWhiteNumber(String aName, String aPhoneNo) {
		boolean bRet = false;
		if (TextUtils.isEmpty(aName)) {
			aName = "null";
		}
		if (TextUtils.isEmpty(aPhoneNo)) {
			bRet = false;
		} else {
			String[] s = new String[2];
			s[0] = aName;
			s[1] = aPhoneNo;
			// Native code 0 selects the white list.
			bRet = msfeRemoveNumber(0, s);
		}
		return bRet;
	}

	public boolean addNumber(String aName, String aPhoneNo, int ops) {
		boolean bRet = false;
		if (ops == OPS_WHITE_NUMBER) {
			bRet = addWhiteNumber(aName, aPhoneNo);
		} else if (ops == OPS_BLACK_NUMBER) {
			bRet = addBlackNumber(aName, aPhoneNo);
		}
		return bRet;
	}

	public boolean removeNumber(String aName, String aPhoneNo, int ops) {
		boolean bRet = false;
		if (ops == OPS_WHITE_NUMBER) {
			bRet = removeWhiteNumber(aName, aPhoneNo);
		} else if (ops == OPS_BLACK_NUMBER) {
			bRet = removeBlackNumber(aName, aPhoneNo);
		}
		return bRet;
	}

	public boolean removeAllNumber(int ops) {
		boolean bRet = false;
		if (ops == OPS_WHITE_NUMBER) {
			bRet = msfeRemoveAllNumber(0);
		} else if (ops == OPS_BLACK_NUMBER) {
			bRet = msfeRemoveAllNumber(1);
		}
		return bRet;
	}
	
	/**
	 * this function is to get all the numbers of one list as {name, number} pairs
	 * @param ops OPS_WHITE_NUMBER for the white list and OPS_BLACK_NUMBER for the black list
	 * @return null if ops is neither of them
	 */
	public List<String[]> getNumber(int ops){
		List<String[]> list = null;
		if (ops == OPS_WHITE_NUMBER){
			list = getWhiteNumbers();
		} else if (ops == OPS_BLACK_NUMBER){
			list=getBlackNumbers();
		}
		return list;
	}

	public int importContacts2WhiteNumber() {
		int iret = 0;
		// Columns are read by index below: 1 is display_name and 2 is data1, the phone number.
		// Rows are sorted by sort_key.
		String[] persons = new String[] { "_id", "display_name", "data1", "sort_key" };
		Cursor c = m_ctx.getContentResolver().query(Uri.parse("content://com.android.contacts/data/phones"), persons, "data1 is not null", null, "sort_key COLLATE LOCALIZED asc");

		try {
			String[] s = new String[2];

			// Each row is added separately, so a row without a name still goes in under "null".
			// The return value counts only the rows the engine accepted.
			while (c.moveToNext()) {

				s[0] = c.getString(1);
				s[1] = c.getString(2);
				if (addWhiteNumber(s[0], s[1])) {
					++iret;
				}

			}
		} finally {
			// Closed even if adding a number throws.
			c.close();
		}

		return iret;
	}

    /**
     * Optional; when it is null, checkSpamSMS skips the callback.
     */
    private MASmsFilterListener m_Listener = null;
    public void setListener(MASmsFilterListener aListener){
        m_Listener = aListener;
    }
}
