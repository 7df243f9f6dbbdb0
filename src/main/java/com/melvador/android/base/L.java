package com.melvador.android.base;

import android.util.Log;

/**
 * Logging wrapper. Every level flag is false, so every call here is a no-op.
 */
public class L {
   private static final String TAG = "maf";
   private static final boolean isD = false;
   private static final boolean isE = false;
   private static final boolean isI = false;
   private static final boolean isV = false;
   private static final boolean isW = false;

   /**
    * The one-argument forms log under the tag "maf".
    */
   public static void i(String msg) {
      i(TAG, msg);
   }

   public static void d(String msg) {
      d(TAG, msg);
   }

   public static void e(String msg) {
      e(TAG, msg);
   }

   public static void e(String msg, Throwable tr) {
      e(TAG, msg, tr);
   }

   public static void v(String msg) {
      v(TAG, msg);
   }

   public static void w(String msg) {
      w(TAG, msg);
   }

   public static void w(String msg, Throwable tr) {
      w(TAG, msg, tr);
   }

   /**
    * Each level is gated by its own flag; set it to true to let that level reach Log.
    */
   public static void i(String tag, String msg) {
      if(isI) {
         Log.i(tag, msg);
      }

   }

   public static void d(String tag, String msg) {
      if(isD) {
         Log.d(tag, msg);
      }

   }

   public static void e(String tag, String msg) {
      if(isE) {
         Log.e(tag, msg);
      }

   }

   public static void e(String tag, String msg, Throwable tr) {
      if(isE) {
         Log.e(tag, msg, tr);
      }

   }

   public static void v(String tag, String msg) {
      if(isV) {
         Log.v(tag, msg);
      }

   }

   public static void w(String tag, String msg) {
      if(isW) {
         Log.w(tag, msg);
      }

   }

   public static void w(String tag, String msg, Throwable tr) {
      if(isW) {
         Log.w(tag, msg, tr);
      }

   }
}
