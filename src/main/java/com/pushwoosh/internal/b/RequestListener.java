/*
 * Callback through which a finished request reports either its exception or the request itself.
 */
package com.pushwoosh.internal.b;

/** Hears how a Request ended: onFailure when it failed, onSuccess when it succeeded. */
public interface RequestListener
{
  void onFailure(Exception e);

  void onSuccess(Request request);
}
