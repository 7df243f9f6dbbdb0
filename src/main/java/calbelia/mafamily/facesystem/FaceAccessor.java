/*
 * Keeps one shared instance that reads face images and descriptions from a separate APK file.
 * loadFaceImgResApk builds a Resources object over that file, then initData fills maps from tag to
 * resource id and a cache of soft-referenced drawables. Tags take the form "/ma`fg_00" plus a
 * two-digit index, matching what DFA.tagForCode returns. loadFaceImgResApk must run before the tag
 * lookups.
 */
package calbelia.mafamily.facesystem;

import android.app.Application;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.melvador.android.base.L;

import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FaceAccessor {
	private static FaceAccessor accessor; // 全局单例
	private String m_FacePkgDesc; // 表情包对应的描述
	private int m_FaceNum; // 表情个数
	private Map<String, Integer> m_FaceTag2Res;
	private Map<Integer, SoftReference<Drawable>> m_FaceRes2Drawable;
	private Map<String, Integer> m_FaceTag2Des;
	private List<String> tagList;
	private Resources m_FacePkgResources;

	private FaceAccessor() {
		m_FaceTag2Res = new HashMap<String, Integer>();
		m_FaceRes2Drawable = new HashMap<Integer, SoftReference<Drawable>>();
		m_FaceTag2Des = new HashMap<String, Integer>();
	}

	/**
	 * The outer null check skips locking once the instance exists; the inner check stops two
	 * threads that both saw null from each creating one.
	 */
	public static FaceAccessor getInstance() {
		if (accessor == null)
			synchronized (FaceAccessor.class) {
				if (accessor == null)
					accessor = new FaceAccessor();
			}
		return accessor;
	}

	public void loadFaceImgResApk(Application application, String apkPath) {
		AssetManager assetManager = null;
		try {
			// The AssetManager is created and pointed at apkPath through reflection, so resources
			// come from that file rather than from the app's own package.
			assetManager = AssetManager.class.newInstance();
			Method addAssetPath = assetManager.getClass().getMethod("addAssetPath",
					String.class);
			addAssetPath.invoke(assetManager, apkPath);
		} catch (InstantiationException e) {
			// Each failure is only logged; the method still goes on to build Resources and run
			// initData.
			L.e("maf", "error--", e);
		} catch (IllegalAccessException e) {
			L.e("maf", "error--", e);
		} catch (NoSuchMethodException e) {
			L.e("maf", "error--", e);
		} catch (IllegalArgumentException e) {
			L.e("maf", "error--", e);
		} catch (InvocationTargetException e) {
			L.e("maf", "error--", e);
		}
		if (m_FacePkgResources != null) {
			m_FacePkgResources = null;
		}
		Resources superRes = application.getResources();
		m_FacePkgResources = new Resources(assetManager,
				superRes.getDisplayMetrics(), superRes.getConfiguration());
		initData();
	}

	private void initData() {
		m_FacePkgDesc = m_FacePkgResources
				.getString(0x7f030000);
		// The face count is the first element of an int array resource in the package.
		m_FaceNum = m_FacePkgResources.getIntArray(0x7f040000)[0];
		tagList = new ArrayList<String>();
		for (int i = 0; i < m_FaceNum; i++) {
			// Indexes below 10 get an extra zero, so 7 becomes "/ma`fg_0007" and 23 becomes
			// "/ma`fg_0023".
			if (i < 10) {
				tagList.add("/ma`fg_000" + i);
			} else {
				tagList.add("/ma`fg_00" + i);
			}
			// resource ids inside the face package: drawables and descriptions are consecutive
			m_FaceTag2Res.put(tagList.get(i), 2130837504 + i);
			m_FaceTag2Des.put(tagList.get(i), 2130903041 + i);
			Drawable drawable = m_FacePkgResources.getDrawable(2130837504 + i);
			SoftReference<Drawable> sr_drawable = new SoftReference<Drawable>(
					drawable);
			m_FaceRes2Drawable.put(2130837504 + i, sr_drawable);
		}
	}

	public String getFacePkgDesc() {
		return m_FacePkgDesc;
	}

	public int getFaceNum() {
		return m_FaceNum;
	}

	public String getFaceDesc(String faceMatchTag) {
		// A tag not created by initData returns a null Integer, and unboxing it throws
		// NullPointerException.
		int des = m_FaceTag2Des.get(faceMatchTag);
		return m_FacePkgResources.getString(des);
	}

	public Drawable getFaceDrawable(String faceMatchTag) {
		int res = m_FaceTag2Res.get(faceMatchTag);
		// Decodes a new drawable on every call instead of using the soft-reference cache.
		return m_FacePkgResources.getDrawable(res);
	}

	public SoftReference<Drawable> getFaceSRdrawable(String faceMatchTag) {
		int res = m_FaceTag2Res.get(faceMatchTag);

		/** 返回软引用表情 */
		SoftReference<Drawable> sr_drawable = m_FaceRes2Drawable.get(res);

		// The garbage collector may already have cleared this reference, so calling get() on it
		// can return null.
		return sr_drawable;
	}

	public List<Face> getAllFace() {
		List<Face> faceList = new ArrayList<Face>();
		for (int i = 0; i < m_FaceNum; i++) {
			Face face = new Face();
			String tag = tagList.get(i);
			face.setTag(tag);
			face.setDes(getFaceDesc(tag));
			face.setRes(getFaceDrawable(tag));
			faceList.add(face);
		}
		return faceList;
	}

	public List<Face> getAllSRface() {
		List<Face> faceList = new ArrayList<Face>();
		for (int i = 0; i < m_FaceNum; i++) {
			Face face = new Face();
			String tag = tagList.get(i);
			face.setTag(tag);
			face.setDes(getFaceDesc(tag));
			// d is null when the cached drawable has been reclaimed, which leaves that Face
			// without an image.
			Drawable d = getFaceSRdrawable(tag).get();
			face.setRes(d);
			faceList.add(face);
		}
		return faceList;
	}
}
