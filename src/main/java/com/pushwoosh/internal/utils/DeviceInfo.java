/*
 * Static helpers that read device identity from the Android platform: the secure-settings id and a
 * case-insensitive manufacturer check.
 */
package com.pushwoosh.internal.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** Device facts sent with every request. */
public class DeviceInfo
{
  /** The hardware id (hwid): the device's Android id. */
  public static String getHwid(Context context)
  {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /** True on an Amazon device. */
  public static boolean isAmazonDevice()
  {
    // Calling equalsIgnoreCase on the literal means a null MANUFACTURER gives false instead of
    // throwing.
    return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
  }
}
