/*
 * Keeps user avatar images: a map from user id to the logo identity last reported, a
 * soft-reference bitmap cache keyed by file name, and a list of Handlers to notify. At
 * construction it scans the logo directory and registers each file whose name has two
 * underscore-separated parts. addUserLogo records an identity, decodes the bitmap into the cache
 * and posts ON_USER_LOGO_CHANGED to each registered Handler. getUserLogo then reads from the
 * cache, falling back to a shared default drawable. addToRefreshUserLogo requests an icon over
 * TCPSocket once per user until clearToRefreshList empties the pending set.
 */
package calbelia.mafamily.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.calbelia.mafamily.R;
import com.melvador.android.base.L;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.utils.MD5;
import calbelia.mafamily.utils.SPUtils;

public class UserLogoManager
{
	/**
	 * Sent as Message.what to every registered Handler when a user's logo is added; msg.obj
	 * carries the user id.
	 */
	public static final int ON_USER_LOGO_CHANGED = 40206;
	/**
	 * Created lazily by getInstance, which holds the class lock while doing so.
	 */
	private static UserLogoManager g_Mgr = null;
	
	/**
	 * Handlers told about logo changes; the list is also the lock for every read and change of
	 * itself.
	 */
	private List<android.os.Handler> m_lstCallBackHandler = null;
	/**
	 * Pairs a user id with its last reported logo identity, which is sent back with icon requests.
	 */
	private class UserLogo
	{
		public String UserId;
		public String LogoIdentity;
	}
	public static synchronized UserLogoManager getInstance()
	{
		if (g_Mgr==null)
		{
			g_Mgr = new UserLogoManager();
		}
		
		return g_Mgr;
	}
	private Drawable m_UserLogo_Default = null;
	/**
	 * Zero-length array used only as the monitor for creating and reloading the default drawable.
	 */
	private byte[] m_UserLogo_Default_lock = new byte[0];
	/**
	 * Prefers external storage when it is mounted, otherwise the app files directory.
	 */
	public synchronized String UserLogoFilesPath()
	{
		String strLogoFilesDirectory = FS.getInstance().getFilesDir().getAbsolutePath() + File.separator
				+ "MABaby" + File.separator + "MAFamilyUserLogo";
		
		String state = Environment.getExternalStorageState() ;
		// With external storage mounted, the path becomes the external root plus
		// MABaby/MAFamilyUserLogo instead of the internal one.
		if(Environment.MEDIA_MOUNTED.equals(state)){
			//SDCard
			strLogoFilesDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() +File.separator +"MABaby/MAFamilyUserLogo";
		}
		File f = new File(strLogoFilesDirectory);
		// Creates the directory on first use so callers can list or decode in it at once; a failed
		// mkdirs is not reported.
		if (!f.exists())
		{
			f.mkdirs();
		}
		return strLogoFilesDirectory;
	}
	
	
	//上线文件读取文件列表，更新缓存
	private void RefreshLogoFolder()
	{
		File f = new File(this.UserLogoFilesPath());
		// listFiles returns null when the path is not a readable directory, hence the check below.
		File[] files = f.listFiles();
		if(files!=null){
			for (int i = files.length - 1; i >= 0; i--)
			{
				File file = files[i];
				String fileName = file.getName();
				//文件名称更改后的逻辑 UserID_
				String names[] = fileName.split("_");
				// "123_abc" gives two parts and registers user 123 with identity abc; "123",
				// "1_2_3" and "123_" are skipped, since split drops trailing empty strings.
				if (names!=null&&names.length == 2){
					addUserLogo(names[0], names[1]);
				}
			}
		}
	}
	/**
	 * The handler list must exist before RefreshLogoFolder, because addUserLogo locks on it; it is
	 * empty then, so the startup scan posts no messages.
	 */
	private UserLogoManager()
	{
		m_lstCallBackHandler = new ArrayList<android.os.Handler>();
		
		toRefreshUserLogo = new HashMap<String, String>();
		RefreshLogoFolder();
	}
	
	public boolean registerCallBackHandler(android.os.Handler aHandler)
	{
		//防止出现重复的注册
		boolean bRet = false;
		synchronized (m_lstCallBackHandler)
		{
			// A new handler has its pending callbacks and messages dropped first; one already
			// registered is left alone and false is returned.
			if (!m_lstCallBackHandler.contains(aHandler))
			{
				aHandler.removeCallbacksAndMessages(null);
				bRet = m_lstCallBackHandler.add(aHandler);
			}
		}
		return bRet;
	}
	public boolean unregisterCallBackHandler(android.os.Handler aHandler)
	{
		boolean bRet = false;
		synchronized (m_lstCallBackHandler)
		{
			// A handler never registered returns false and its queue is not touched.
			if (m_lstCallBackHandler.contains(aHandler))
			{
				aHandler.removeCallbacksAndMessages(null);
				bRet = m_lstCallBackHandler.remove(aHandler);
			}
		}
		return bRet;
	}
	public void unregisterCallBackHandler_ALL()
	{
		synchronized (m_lstCallBackHandler)
		{
			for (Handler h : m_lstCallBackHandler)
			{
				h.removeCallbacksAndMessages(null);
			}
			
			m_lstCallBackHandler.clear();
		}
	}
	
	//1、头像变化，或者第一次加载
	//2、界面刷新，图片已经被回收
	private void addBitmapToCache(String filePath){  
		// The literal name "null" makes no cache entry. decodeFile gives null for a missing or
		// undecodable file, and that null is still cached inside the SoftReference.
		if(!filePath.equals("null")){
			Bitmap bitmap = BitmapFactory.decodeFile(this.UserLogoFilesPath()+"/"+filePath);
			SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bitmap); 
			synchronized (imageFilePathCache) {
				imageFilePathCache.put(filePath, softBitmap);
			}
		}
	}  
	private void delBitmapFromCache(String filePath){
		SoftReference<Bitmap> softBitmap ;
		synchronized (imageFilePathCache) {
			softBitmap= imageFilePathCache.remove(filePath);
		}
		// Recycling here makes any drawable still showing this bitmap invalid; getBitmapByfilePath
		// notices that through isRecycled.
		if (softBitmap != null) {  
            Bitmap bitmap = softBitmap.get();  
            if (bitmap != null) {  
                bitmap.recycle();  
            }  
            softBitmap.clear();  
        } 
		
	}

	private Bitmap getBitmapByfilePath(String filePath){
        Bitmap bitmap = null;
		if("null".equals(filePath)){
			bitmap = null;
		}else{
			// Decodes on a cache miss, decodes again if the collector cleared the reference, and
			// if the bitmap found is recycled, drops the entry and recurses to decode a fresh
			// copy.
			SoftReference<Bitmap> softBitmap = imageFilePathCache.get(filePath);
			if(softBitmap ==null){
				addBitmapToCache(filePath);
			}
			softBitmap = imageFilePathCache.get(filePath);
			bitmap = softBitmap.get();
			if(bitmap==null){
				addBitmapToCache(filePath);
				softBitmap = imageFilePathCache.get(filePath);
				bitmap = softBitmap.get();
			}
			//bitmap是回收状态时，重新加载
			if(bitmap!=null&&bitmap.isRecycled()){
				delBitmapFromCache(filePath);
				bitmap = this.getBitmapByfilePath(filePath);
			}
		}
		return bitmap;
	}
	
	//利用软引用(图片)
	private Map<String, SoftReference<Bitmap>> imageFilePathCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	private Map<String, UserLogo> mapUserLogo = new HashMap<String, UserLogoManager.UserLogo>();
	/**
	 * User ids whose icon was requested since the last clearToRefreshList; key and value are both
	 * the id.
	 */
	private Map<String, String> toRefreshUserLogo;
	
	//原则上，每一界面进入的时候，需要调用清空buffer，然后再请求不同的用户
	public void clearToRefreshList(){
		L.e("ulm-tag", "ulm-clear user todo list");
		synchronized (toRefreshUserLogo) {
			toRefreshUserLogo.clear();
		}
	}
	
	public void addToRefreshUserLogo(String aFID ,String aUID)
	{
		//如果已经在buffer里面了，则不用刷了
		//先在buffer里面，buffer同则判断，这是做了同步的
		synchronized (toRefreshUserLogo) {
			if(toRefreshUserLogo.containsKey(aUID)){
				return ;
			}
		}
		//否则需要重新拿icon,不存在buffer里面，取
		UserLogo ul;
		synchronized (mapUserLogo) {
			ul = mapUserLogo.get(aUID);
		}
		
		//add family id
		//如果有头像信息，则采用配合identity的方式返回，如果是首次重新获取，则不配对identity取
		if(ul!=null){
			// A known user sends its stored identity; an unknown user sends "0" as the identity.
			TCPSocket.getInstance().sendGetIcon(aFID,ul.UserId,ul.LogoIdentity);
		}else{
			TCPSocket.getInstance().sendGetIcon(aFID,aUID,"0");
		}
		synchronized (toRefreshUserLogo) {
			// Recorded only after the request is sent; later calls for this id return early until
			// the list is cleared.
			this.toRefreshUserLogo.put(aUID, aUID);
		}
	}
	
	//for cache image
	public void addUserLogo(String aUserID, String aUserLogoIdentity){
		
		UserLogo ul = new UserLogo();
		ul.UserId = aUserID;
		ul.LogoIdentity = aUserLogoIdentity;
		//首先在map中找，因为需要保存对应关系，后面再根据identity 判断
		synchronized (mapUserLogo)
		{
			// A later call for the same user replaces the earlier identity.
			mapUserLogo.put(ul.UserId, ul);
		}
		
		//buffer中更新当前的头像
		// 组成文件名称后面再去buffer取
		addBitmapToCache(SPUtils.getMD5ImgUrl(aUserID));
		//TODO: 根据不同的类型，返回不同的头像
		//通知调用者，可以刷新这个用户
		synchronized (m_lstCallBackHandler){
			// Each handler gets its own message with arg1 0 and the user id as obj, posted while
			// the list lock is held.
			for (Handler h : m_lstCallBackHandler)
			{
				Message msg = h.obtainMessage();
				msg.what = ON_USER_LOGO_CHANGED;
				msg.arg1 = 0;	//带有类型信息，可以根据具体返回不同的图像，当前可以不用
				msg.obj = aUserID;
				msg.sendToTarget();
			}
		}
	}
	//for cache image
	public void addUserLogo_depretecd(String aUserID, String aUserLogoIdentity)
	{
		UserLogo ul = new UserLogo();
		ul.UserId = aUserID;
		ul.LogoIdentity = aUserLogoIdentity;
		UserLogo ulold = null;
		//首先在map中找，因为需要保存对应关系，后面再根据identity 判断
		synchronized (mapUserLogo)
		{
			ulold = mapUserLogo.put(ul.UserId, ul);
		}
		
		File f = new File(UserLogoFilesPath());
		File[] files = f.listFiles();
		//如果identity不同，则删除对应UID的图像(相同UID，旧的图像，新的图像文件名称不同)
		for (int i = files.length - 1; i >= 0; i--)
		{
			File file = files[i];
			String fileName = file.getName();
			String names[] = fileName.split("_");
			if (names.length == 2)
			{
				String userId = names[0];
				String identidfy = names[1];
				
				// Deletes from disk and cache each file of this user whose identity part differs
				// from the new one, comparing both parts without case.
				if (userId.equalsIgnoreCase(aUserID)
						&& !identidfy.equalsIgnoreCase(aUserLogoIdentity))
				{
					delBitmapFromCache(file.getName());
					file.delete();
				}
			}
		}
		
		//buffer中更新当前的头像
		// 组成文件名称后面再去buffer取
		addBitmapToCache(MD5.getMD5FromUrl(aUserID));
		//TODO: 根据不同的类型，返回不同的头像
		//通知调用者，可以刷新这个用户
		synchronized (m_lstCallBackHandler)
		{
			for (Handler h : m_lstCallBackHandler)
			{
				Message msg = h.obtainMessage();
				msg.what = ON_USER_LOGO_CHANGED;
				msg.arg1 = 0;	//带有类型信息，可以根据具体返回不同的图像，当前可以不用
				msg.obj = aUserID;
				msg.sendToTarget();
			}
		}
	}
	
	/*
	 * 调整策略，这里逻辑为，
	 * 1、getUserLogo每次从buffer中取头像数据
	 * 1.1 先在map中取，如果没有说明没有头像，直接返回默认
	 * 1.2 如果map中有数据。说明，设置过头像，直接从buffer中拿，第一次的话，会放到buffer里面，之后直接从这里面拿
	 * 2、addUserLogo，每次添加，都会刷新map和buffer里面对应的uid的值
	 * */
	public synchronized Drawable getUserLogo(String aUID)
	{
		Drawable dr = null ;
		Bitmap bmp = null;
		UserLogo ul;
		synchronized (mapUserLogo)
		{
			ul = mapUserLogo.get(aUID);
		}
		//只有map里面找到了侧认为有logo
		if (ul!=null){
			//get Bitmap from Buffer,
			//one UID map one FID ,Use UID to get the right image
			bmp = getBitmapByfilePath(SPUtils.getMD5ImgUrl(aUID));
			if(bmp!=null){
				dr = new BitmapDrawable(bmp);
			}
		}
		//没有logo，返回默认图像
		if (dr == null)
			dr = getDefaultUserLogo();
		
		return dr;
	}
	
	/*
	 * 读取对应的图像
	 * */
	public synchronized Drawable getUserLogByXml(String aUID){
		Drawable dr = null ;
		Bitmap bmp = null;
		UserLogo ul;
		synchronized (mapUserLogo)
		{
			ul = mapUserLogo.get(aUID);
		}
		//直接从Buffer中读取
		bmp = getBitmapByfilePath(SPUtils.getMD5ImgUrl(aUID));
		if(bmp!=null){
			dr = new BitmapDrawable(bmp);
		}
		//没有logo，返回默认图像
		if (dr == null)
			dr = getDefaultUserLogo();
		
		return dr;
	}

	@SuppressWarnings("deprecation")
	private Drawable getDefaultUserLogo()
	{
		// Decodes the resource once and reuses it; if its bitmap was recycled, the callback is
		// cleared and a fresh drawable decoded. Shares lock and field with
		// getDefaultUserLogoAsBitmap.
		synchronized (m_UserLogo_Default_lock)
		{
			if (m_UserLogo_Default == null)
			{
				Bitmap bmp = BitmapFactory.decodeResource(FS.getInstance().getResources(), R.drawable.he);
				
				m_UserLogo_Default = new BitmapDrawable(bmp);
			}

			//默认图像已被回收时重新加载
			BitmapDrawable bitmapDrawable = (BitmapDrawable)m_UserLogo_Default;   
			if (bitmapDrawable.getBitmap().isRecycled()) 
			{
				m_UserLogo_Default.setCallback(null);
				m_UserLogo_Default = null;

				Bitmap bmp = BitmapFactory.decodeResource(FS.getInstance().getResources(), R.drawable.he);
				m_UserLogo_Default = new BitmapDrawable(bmp);
			}

			return m_UserLogo_Default;
		}
	
	}
	
	@SuppressWarnings("deprecation")
	private Bitmap getDefaultUserLogoAsBitmap()
	{
		// Same lazy load and reload as getDefaultUserLogo, returning the bitmap inside the shared
		// drawable.
		synchronized (m_UserLogo_Default_lock)
		{
			if (m_UserLogo_Default == null)
			{
				Bitmap bmp = BitmapFactory.decodeResource(FS.getInstance().getResources(), R.drawable.he);
				
				m_UserLogo_Default = new BitmapDrawable(bmp);
			}

			//默认图像已被回收时重新加载
			BitmapDrawable bitmapDrawable = (BitmapDrawable)m_UserLogo_Default;   
			if (bitmapDrawable.getBitmap().isRecycled()) 
			{
				m_UserLogo_Default.setCallback(null);
				m_UserLogo_Default = null;

				Bitmap bmp = BitmapFactory.decodeResource(FS.getInstance().getResources(), R.drawable.he);
				m_UserLogo_Default = new BitmapDrawable(bmp);
			}

			return ((BitmapDrawable)m_UserLogo_Default).getBitmap();
		}
	
	}
}
