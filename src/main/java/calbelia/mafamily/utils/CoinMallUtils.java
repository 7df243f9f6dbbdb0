/*
 * Client for the mall endpoints: fetches paged goods lists and a user's exchanged goods, submits
 * an exchange, fetches the ids of goods already exchanged, and caches goods images as files. Each
 * reply is decrypted with TripleDESUtil using a key pair that matches its request: page and "all"
 * for the public list, stored myuid and myirad for per-user calls. The reply is then parsed with
 * JSONParser and turned into a Handler message whose what is one of the constants below. The image
 * helpers work on their own: loadImage fetches a Bitmap, getImgName derives a file name,
 * saveImgToSD writes under getGoodsImgPath, and getSDBitmap reads it back.
 */
package calbelia.mafamily.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.melvador.android.net.HttpUtils;
import com.melvador.android.net.JSONParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calbelia.mafamily.act.main.FS;
import calbelia.mafamily.entity.GoodsListEntity;
import calbelia.mafamily.entity.MallGoodsEntity;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class CoinMallUtils {
	
	/**
	 * Codes are grouped per request: 601-603 goods list, 604-605 exchange, 606-608 exchanged
	 * goods, 609-611 exchanged ids. SUCCESS messages carry their result as obj, EXCHANGE_FAIL
	 * carries the server msg, and the other error and null codes carry nothing.
	 */
	public static final int GOODLIST_SUCCESS=601;
	public static final int GOODLIST_ERROR=602;
	public static final int GOODLIST_NULL=603;
	
	public static final int EXCHANGE_SUCCESS=604;
	public static final int EXCHANGE_FAIL=605;
	
	public static final int EXCHANGED_SUCCESS=606;
	public static final int EXCHANGED_ERROR=607;
	public static final int EXCHANGED_NULL=608;
	
	public static final int GETCHANGEDID_SUCCESS=609;
	public static final int GETCHANGEDID_ERROR=610;
	public static final int GETCHANGEDID_NULL=611;
	
	private static CoinMallUtils instance=null;
	
	/**
	 * Created lazily without synchronization; the class holds no instance state, so a duplicate
	 * from a race behaves the same.
	 */
	public static CoinMallUtils getInstance() {
		if (instance==null) {
			instance = new CoinMallUtils();
		}
		return instance;
	}
	
	public void getGoodsList(final int page,final Handler handler) {
		
		// For page 2 the query is 2_all_IntegralMallGoodsList; the decrypt below uses the same
		// page string and "all" as its key pair.
		String str = page+"_all_IntegralMallGoodsList";
		HttpUtils.startHttpGet("http://api.parentcare.example/api/gpc_get_api.phps?"+str, 
	                new HttpUtils.HttpResultCallback() {
							
						@Override
						public void result(String url, boolean isResult, String jsonStr) {
							
							if (isResult) {
								String json = TripleDESUtil.CBCDecode(""+page, "all", jsonStr);
								if (TextUtils.isEmpty(json)) {
									if (handler!=null) {
										handler.obtainMessage(GOODLIST_ERROR).sendToTarget();
									}
								}else {
									// Keeps text up to the last closing brace, dropping anything
									// decrypted after the JSON object. With no brace at all,
									// lastIndexOf returns -1 and the string becomes empty.
									json = json.substring(0, json.lastIndexOf("}")+1);
									JSONObject jo = JSONParser.getJSONObject(json);
									String status = JSONParser.getString(jo, "status");
									// A reply with a non-empty status field is treated as an
									// error; a normal list reply carries no status.
									if (!TextUtils.isEmpty(status)) {
										if (handler!=null) {
											handler.obtainMessage(GOODLIST_ERROR).sendToTarget();
										}
									}else {
										
										int totalPage = JSONParser.getInt(jo, "total_page");
										// total_page 0 is reported as GOODLIST_NULL rather than as
										// an empty list.
										if (totalPage==0) {
											if (handler!=null) {
												handler.obtainMessage(GOODLIST_NULL).sendToTarget();
											}
										}else {
											// This local shadows the page parameter, so the entity
											// records the page the server reports, not the one
											// requested.
											int page = JSONParser.getInt(jo, "page");
											int goods_amount = JSONParser.getInt(jo, "goods_amount");
											String goods = JSONParser.getString(jo, "goods");
											JSONArray ja = JSONParser.getJSONArray(goods);
											List<GoodsListEntity> goodsList=new ArrayList<GoodsListEntity>();
											for (int i = 0; i < ja.length(); i++) {
												JSONObject object = JSONParser.getJSONObject(ja, i);
												int id = JSONParser.getInt(object, "gid");
												String name = JSONParser.getString(object, "name");
												int type = JSONParser.getInt(object, "type");
												int amount = JSONParser.getInt(object, "amount");
												int sale_amount = JSONParser.getInt(object, "sale_amount");
												int price = JSONParser.getInt(object, "price");
												int limit_quantity = JSONParser.getInt(object, "limit_quantity");
												int limit_level = JSONParser.getInt(object, "limit_level");
												String image = JSONParser.getString(object, "image");
												String instru = JSONParser.getString(object, "instruction");
												int isEntity = JSONParser.getInt(object, "is_entity");
												// Uses the constructor with stock, price and limit
												// fields; getExchangedGoods uses a different one for
												// order records.
												GoodsListEntity goods1 = new GoodsListEntity(id, name, type, amount, 
																						sale_amount, price, limit_quantity, 
																						limit_level, image, instru, isEntity);
												goodsList.add(goods1);
											}
											MallGoodsEntity entity=new MallGoodsEntity(totalPage, page, goods_amount, goodsList);
											if (handler!=null) {
												handler.obtainMessage(GOODLIST_SUCCESS, entity).sendToTarget();
											}
										}
									}
								}
							}else {
								if (handler!=null) {
									handler.obtainMessage(GOODLIST_ERROR).sendToTarget();
								}
							}
						}
			});
	}

	public String getGoodsImgPath(Context c) {
		
		// Starts from the app's internal files directory and switches to external storage only
		// while it is mounted, so images saved under one state are not found at the path returned
		// in the other.
		String path = c.getFilesDir().getAbsolutePath();
		path = path+File.separator+"MABaby/MAFamilyGoodsImage";
	    String state = Environment.getExternalStorageState();  
		//SD卡已经挂载  
		if (Environment.MEDIA_MOUNTED.equals(state)) {  
			path=Environment.getExternalStorageDirectory()+File.separator+"MABaby/MAFamilyGoodsImage";
		}  
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Returned without a trailing separator, and returned even if mkdirs failed.
		return path;
	}
	
	/**
	 * Returns null when the file is missing or BitmapFactory cannot decode it.
	 */
	public Bitmap getSDBitmap(String url) {
		Bitmap bitmap=null;
		try {
			FileInputStream inputStream = new FileInputStream(url);
			bitmap=BitmapFactory.decodeStream(inputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Performs a blocking HTTP GET on the calling thread, so it must run off the main thread.
	 * Returns null on a protocol or I/O error or an undecodable body.
	 */
	public Bitmap loadImage(String url) {
		Bitmap bitmap=null;
		 
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		HttpResponse httpResponse;
		try {
			httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			InputStream inputStream = httpEntity.getContent();
			bitmap = BitmapFactory.decodeStream(inputStream);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 100 into the goods image folder under photoName.
	 * Opening the stream creates or truncates the file, so a null bitmap leaves an empty file; on
	 * an I/O error the partial file is deleted.
	 */
	public void saveImgToSD(String photoName,Bitmap bitmap) {

		File file = new File(getGoodsImgPath(FS.getInstance()), photoName);
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
			if (bitmap != null
					&& bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
				fileOutputStream.flush();
			}
		} catch (FileNotFoundException e) {
			file.delete();
			e.printStackTrace();
		} catch (IOException e) {
			file.delete();
			e.printStackTrace();
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns the last slash-separated segment: a/b/c.jpg gives c.jpg. Because split drops
	 * trailing empty strings, a/b/ gives b. Input made only of slashes gives a zero-length array
	 * and so an empty name, as do null and empty input.
	 */
	public String getImgName(String url){
		String urlStr="";
		if (!TextUtils.isEmpty(url)) {
			String urls[]=url.split("\\/");
			if (urls.length==0) {} else {
			urlStr=urls[urls.length-1];
			}
		}
		
		return urlStr;
	}
	
	/**
	 * Encrypted with myuid and myirad, the same pair doExchangeGoods uses to decrypt the reply;
	 * uid is also sent in clear.
	 */
	private static Map<String , String> getExchangePara(String goodsId,int isEntity,String phone,String address,String linkman){
    	
    	Map<String, String> map = new HashMap<String, String>();
    		map.put("from", "integral_buy_goods");
    		map.put("uid", SPUtils.getMySelf("myuid"));
    		map.put("data", TripleDESUtil.CBCEncode(SPUtils.getMySelf("myuid"),SPUtils.getMySelf("myirad"), 
    								getExchangeJson(goodsId,isEntity,phone,address,linkman)));
    	return map;
    }
	
	private static String getExchangeJson(String goodsId,int isEntity,String phone,String address,String linkman){
    	
    	Map<String, String> map = new HashMap<String, String>();
    		map.put("uid", SPUtils.getMySelf("myuid"));
    		map.put("goods_id", goodsId);
    		// Contact fields are sent only when isEntity is 1; for any other value, phone, address
    		// and linkman are ignored.
    		if (isEntity==1) {
    			map.put("phone", phone);
    			map.put("address", address);
    			map.put("linkman", linkman);
    		}
    	return MyTaskUtils.getInstance().map2json(map);
	}
	
	public void doExchangeGoods(String goodsId,int isEntity,String phone,String address,String linkman,final Handler handler) {
		
		HttpUtils.startHttpPost("http://api.parentcare.example/api/gpc_set_api.php", getExchangePara(goodsId, isEntity, phone, address, linkman), new HttpUtils.HttpResultCallback() {
			
			@Override
			public void result(String url, boolean isResult, String jsonStr) {
				if (isResult) {
					if (!TextUtils.isEmpty(jsonStr)) {
						String json = TripleDESUtil.getJsonObjStr(SPUtils.getMySelf("myuid"), SPUtils.getMySelf("myirad"), jsonStr);
						JSONObject jo = JSONParser.getJSONObject(json);
						String status = JSONParser.getString(jo, "status");
						String msg = JSONParser.getString(jo, "msg");
						if (handler!=null) {
							// Only the exact statuses true and false produce a message, each
							// carrying the server's msg. A network failure, an empty reply or any
							// other status sends nothing, so the handler may never hear back.
							if ("true".equals(status)) {
								handler.obtainMessage(EXCHANGE_SUCCESS,msg).sendToTarget();
							}else if ("false".equals(status)) {
								handler.obtainMessage(EXCHANGE_FAIL,msg).sendToTarget();
							}
						}
					}
				}
			}
		});
	}
	
	public void getExchangedGoods(final int page,final Handler handler){
		
		// Embeds the stored uid, the myirad value and the page: uid u1, value r, page 1 gives
		// u1_r_1_IntegralMallGoodsUser.
		String str = SPUtils.getMySelf("myuid")+"_"+SPUtils.getMySelf("myirad")
				+"_"+page+"_IntegralMallGoodsUser";
		HttpUtils.startHttpGet("http://api.parentcare.example/api/gpc_get_api.phps?"+str, 
	                new HttpUtils.HttpResultCallback() {
							
						@Override
						public void result(String url, boolean isResult, String jsonStr) {
							
							if (isResult) {
								String json = TripleDESUtil.CBCDecode(SPUtils.getMySelf("myuid"), SPUtils.getMySelf("myirad"), jsonStr);
								if (TextUtils.isEmpty(json)) {
									if (handler!=null) {
										handler.obtainMessage(EXCHANGED_ERROR).sendToTarget();
									}
								}else {
									// Unlike getGoodsList, the decrypted text is parsed without
									// trimming after the last closing brace.
									JSONObject jo = JSONParser.getJSONObject(json);
									String status = JSONParser.getString(jo, "status");
									if (!TextUtils.isEmpty(status)) {
										if (handler!=null) {
											handler.obtainMessage(EXCHANGED_ERROR).sendToTarget();
										}
									}else {
										
										int totalPage = JSONParser.getInt(jo, "total_page");
										if (totalPage==0) {
											if (handler!=null) {
												handler.obtainMessage(EXCHANGED_NULL).sendToTarget();
											}
										}else {
											int page = JSONParser.getInt(jo, "page");
											int goods_amount = JSONParser.getInt(jo, "goods_amount");
											String goods = JSONParser.getString(jo, "goods");
											JSONArray ja = JSONParser.getJSONArray(goods);
											List<GoodsListEntity> goodsList=new ArrayList<GoodsListEntity>();
											for (int i = 0; i < ja.length(); i++) {
												JSONObject object = JSONParser.getJSONObject(ja, i);
												String name = JSONParser.getString(object, "name");
												int price = JSONParser.getInt(object, "price");
												String image = JSONParser.getString(object, "image");
												String sn = JSONParser.getString(object, "sn");
												String courier_name = JSONParser.getString(object, "courier_name");
												String courier_number = JSONParser.getString(object, "courier_number");
												String date = JSONParser.getString(object, "date");
												String instru = JSONParser.getString(object, "instruction");
												String detail = JSONParser.getString(object, "detail");
												// Order records use the constructor taking serial
												// number, courier name and number, date and detail
												// instead of the stock fields.
												GoodsListEntity goods1 = new GoodsListEntity(name, price, image, 
																						instru, sn, courier_name, 
																						courier_number, date, detail);
												goodsList.add(goods1);
											}
											// Shares MallGoodsEntity with the goods list, so a
											// receiver must tell the two apart by message code.
											MallGoodsEntity entity=new MallGoodsEntity(totalPage, page, goods_amount, goodsList);
											if (handler!=null) {
												handler.obtainMessage(EXCHANGED_SUCCESS, entity).sendToTarget();
											}
										}
									}
								}
							}else {
								if (handler!=null) {
									handler.obtainMessage(EXCHANGED_ERROR).sendToTarget();
								}
							}
						}
			});
	}
	

	/**
	 * @notes 获取用户已兑换商品的id列表
	 * @param handler
	 */
	public void getChangedId(final Handler handler){
		
		String str = SPUtils.getMySelf("myuid")+"_"+SPUtils.getMySelf("myirad")+"_IntegralMallGoodsIdUser";
		HttpUtils.startHttpGet("http://api.parentcare.example/api/gpc_get_api.phps?"+str, 
	                new HttpUtils.HttpResultCallback() {
							
						@Override
						public void result(String url, boolean isResult, String jsonStr) {
							
							// A failed request sends no message here, unlike the two list
							// requests.
							if (isResult) {
								String json = TripleDESUtil.CBCDecode(SPUtils.getMySelf("myuid"), 
										SPUtils.getMySelf("myirad"), jsonStr);
								if (TextUtils.isEmpty(json)) {
									if (handler!=null) {
										handler.obtainMessage(GETCHANGEDID_ERROR).sendToTarget();
									}
								}else {
									// A JSON object reply is treated as an error; only a bare
									// array is accepted.
									if (json.startsWith("{")) {
										if (handler!=null) {
											handler.obtainMessage(GETCHANGEDID_ERROR).sendToTarget();
										}
									}else if (json.startsWith("[")) {
										int end = json.lastIndexOf("]");
										// Strips the brackets and splits on commas without JSON
										// parsing: [3,7,12] gives "3", "7" and "12" as strings,
										// and quoted ids keep their quotes. For [] the split of an
										// empty string yields one empty element, so SUCCESS is
										// sent carrying that single empty string.
										String[] ids = json.substring(1, end).split(",");
										if (ids.length==0) {
											if (handler!=null) {
												handler.obtainMessage(GETCHANGEDID_ERROR).sendToTarget();
											}
										}else {
											if (handler!=null) {
												handler.obtainMessage(GETCHANGEDID_SUCCESS, ids).sendToTarget();
											}
										}
									}
								}
							}
						}
			});
	}

}
