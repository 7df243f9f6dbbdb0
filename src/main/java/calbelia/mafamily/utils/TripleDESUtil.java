/*
 * Encrypts and decrypts strings with Triple DES in CBC mode, deriving both key and IV from a uid
 * and a random string. Encoding URL-encodes the text, pads it with zero bytes to a multiple of 8,
 * encrypts it and returns Base64. Decoding reverses those steps, and the getJson helpers then cut
 * off the leftover zero padding. Both sides must pass the same uid and random, because
 * getSourceKey turns them into one string that feeds the key via getKeyBytes and the IV via
 * getIVBytes. Any failure is logged and becomes an empty string.
 */
package calbelia.mafamily.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.melvador.android.base.L;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class TripleDESUtil {
	
	/**
	 * Algorithm name for SecretKeyFactory; MODE_CBC adds no padding, so cipher input must already
	 * be a multiple of 8 bytes long.
	 */
	private static final String METHOD = "DESEDE";
	private static final String MODE_CBC = "DESEDE/CBC/NoPadding"; 
    
	public static String CBCEncode(String uid, String random, String encodeData) {
		
		String result = "";
    	
		try {
			// Padding is done by bytesEnTrans because the cipher adds none; every failure below,
			// including a non-numeric uid, is caught and yields "".
			byte[] data = bytesEnTrans(URLEncoder.encode(encodeData, "UTF-8").getBytes("UTF-8"));
			byte[] key = getKeyBytes(uid, random);
			byte[] keyiv = getIVBytes(uid, random);
			result = Base64.encodeToString(des3EncodeCBC(key, keyiv, data), Base64.NO_WRAP);
			
		} catch (Exception e) {
			 L.e("maf", "error--", e);
		}
		return result;
    }
    
    public static String CBCDecode(String uid, String random, String decodeData) {
    	
    	String result = "";
    	
		try {
			// Ciphertext whose length is not a multiple of 8 makes doFinal throw, which ends in
			// the empty result; the URL-decoded text still ends with the zero-byte padding as
			// U+0000 characters.
			byte[] datas = Base64.decode(decodeData, Base64.NO_WRAP);
	    	byte[] key = getKeyBytes(uid, random);
	    	byte[] keyiv = getIVBytes(uid, random);
	    	byte[] bCBCDeStr = des3DecodeCBC(key, keyiv, datas);
	    	result = URLDecoder.decode(new String(bCBCDeStr,"UTF-8"),"UTF-8");
		} catch (Exception e) {
			L.e("maf","error--", e);
		}
		return result;
		
    }
     
    //解密后截取到最后一个 '}' 为止，去掉补齐用的零字节
    public static String getJsonObjStr(String uid, String random, String decodeData) {

        String result=CBCDecode(uid, random, decodeData);
        
        if( TextUtils.isEmpty(result) ){
            return "";
        }else{
            // Keeps text up to and including the last '}', which drops the trailing U+0000
            // padding; if there is no '}', lastIndexOf gives -1 and the result is "".
            return result.substring(0,result.lastIndexOf('}')+1);
        }
        
    }
    
    public static String getJsonArrStr(String uid, String random, String decodeData) {

        String result=CBCDecode(uid, random, decodeData);
        
        if( TextUtils.isEmpty(result) ){
            return "";
        }else{
            return result.substring(0,result.lastIndexOf(']')+1);
        }
    }
    
    private static String getSourceKey(String uid, String random){
         // Long.parseLong throws for a non-numeric uid; for uid "123" and random "ab", 123*3 =
         // 369, so t = "369ab", and the long product wraps on overflow.
         String t =Long.parseLong(uid)*uid.length()+random;
         
         String e=MD5.getMD5(t.getBytes());
        
         return uid +e +random;
    }
    
    private static byte[] getKeyBytes(String uid, String random){
        String sourceKey=getSourceKey(uid, random);
        sourceKey=MD5.getMD5(sourceKey.getBytes());
        return Base64.decode(sourceKey, Base64.NO_WRAP);
    }
    
    private static byte[] getIVBytes(String uid, String random){
        byte[] keyiv = null;
        try {
            String sourceKey=getSourceKey(uid, random);
            // The IV is the last 8 characters of the source key, which equal the last 8 of random
            // whenever random has at least 8 characters; it has to encode to 8 bytes for a DESede
            // IV.
            String ivkey=sourceKey.substring(sourceKey.length()-8,sourceKey.length());
            keyiv = ivkey.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
             L.e("maf","error--", e);
        }
        return keyiv;
    }
    
    //根据DES—CBC padding 规则 给原始字符串赋值
    private static byte[] bytesEnTrans(byte[] src) { 
        int srcLen = src.length; 
        // Always adds 1 to 8 zero bytes: 13 bytes become 16, and 16 become 24 since 16%8 is 0.
        int dstLen =8-srcLen%8+srcLen; 
        byte[] dst = new byte[dstLen]; 

        System.arraycopy(src, 0, dst, 0, srcLen); 

        return dst; 
    }
    
    

    //把Unicode 码 值解码为String
    public static String decodeUnicode(String unicodeStr)  
    {  
        if (unicodeStr == null)  
        {  
            return null;  
        }  
        StringBuffer retBuf = new StringBuffer();  
        int maxLoop = unicodeStr.length();  
        for (int i = 0; i < maxLoop; i++)  
        {  
            if (unicodeStr.charAt(i) == '\\')  
            {  
                if ((i < maxLoop - 5)  
                        && ((unicodeStr.charAt(i + 1) == 'u') || (unicodeStr  
                                .charAt(i + 1) == 'U')))  
                    try  
                    {  
                        retBuf.append((char) Integer.parseInt(unicodeStr.substring(  
                                i + 2, i + 6), 16));  
                        i += 5;  
                    }  
                    catch (NumberFormatException e)  
                    {  
                        retBuf.append(unicodeStr.charAt(i));  
                    }  
                else  
                    retBuf.append(unicodeStr.charAt(i));  
            }  
            else  
            {  
                retBuf.append(unicodeStr.charAt(i));  
            }  
        }  
        return retBuf.toString();  
    }  

    private static byte[] des3EncodeCBC(byte[] key, byte[] keyiv, byte[] data)  throws Exception {   
    	// DESedeKeySpec reads the first 24 bytes of key and throws if fewer are given, which
    	// surfaces as the empty result in the callers.
    	DESedeKeySpec spec = new DESedeKeySpec(key);
        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance(METHOD);
        SecretKey deskey = keyfactory.generateSecret(spec);
        Cipher cipher = Cipher.getInstance(MODE_CBC); 
        IvParameterSpec ips = new IvParameterSpec(keyiv);
        cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);
        return cipher.doFinal(data);
    } 
    
    private static byte[] des3DecodeCBC(byte[] key, byte[] keyiv, byte[] data) throws Exception {
        DESedeKeySpec spec = new DESedeKeySpec(key);
        SecretKeyFactory keyfactory = SecretKeyFactory.getInstance(METHOD);
        SecretKey deskey = keyfactory.generateSecret(spec);
        Cipher cipher = Cipher.getInstance(MODE_CBC);
        IvParameterSpec ips = new IvParameterSpec(keyiv);
        cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
        return cipher.doFinal(data);
    }
}
