/*
 * Static logging helpers: outPrint and outPrintln write tag plus msg to standard output, while
 * LogV and LogE pass msg through String.valueOf, so null logs as "null".
 */
package com.elmera.payment.jupack.common.net.child;

import android.util.Log;

public class ACLogOut
{
  public static String TAG = "--->";

  public static void outPrint(String tag, String msg)
  {
    System.out.print(tag + msg);
  }

  public static void outPrintln(String tag, String msg) {
    System.out.println(tag + msg);
  }

  public static void LogV(String msg)
  {
    Log.v(TAG, String.valueOf(msg));
  }

  public static void LogV(String tag, String msg) {
    Log.v(tag, String.valueOf(msg));
  }

  public static void LogE(String tag, String msg) {
    Log.e(tag, String.valueOf(msg));
  }
}
