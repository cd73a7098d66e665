/*
 * Reads registration values from one private SharedPreferences file; each public getter goes
 * through get with its own key.
 */
package com.pushwoosh.internal.utils;

import android.content.Context;

/** The app's stored push settings; each value is null when not stored. */
public class RegistrationPrefs
{
  private static String get(Context context, String key)
  {
    // A missing key yields null, but an empty string comes back as it was stored, so callers must
    // handle both cases.
    return context.getSharedPreferences("com.pushwoosh.registration", Context.MODE_PRIVATE).getString(key, null);
  }

  /** The application code. */
  public static String getApplicationCode(Context context)
  {
    return get(context, "application");
  }

  /** The user id. */
  public static String getUserId(Context context)
  {
    return get(context, "userId");
  }
}
