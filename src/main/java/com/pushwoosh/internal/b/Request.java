package com.pushwoosh.internal.b;

import android.content.Context;
import android.text.TextUtils;

import com.pushwoosh.internal.utils.DeviceInfo;
import com.pushwoosh.internal.utils.RegistrationPrefs;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Request
{

  private Exception exception;

  private RequestListener listener;

  String rawResponse = "";

  public Request()
  {
    this.exception = null;
    this.listener = null;
  }

  protected void buildParams(Context context, Map<String, Object> params)
  {
  }

  public Exception getException()
  {
    return this.exception;
  }

  public abstract String getMethod();

  /**
   * Common fields go in first and buildParams runs last, so a subclass can add keys or overwrite
   * any of them.
   */
  public final Map<String, Object> getParams(Context context)
  {
    Map<String, Object> params = new HashMap<>();
    params.put("application", RegistrationPrefs.getApplicationCode(context));
    params.put("hwid", DeviceInfo.getHwid(context));
    params.put("v", "4.7.0");
    // device_type is 9 on an Amazon device, otherwise 3.
    if (DeviceInfo.isAmazonDevice())
      params.put("device_type", 9);
    else {
      params.put("device_type", 3);
    }
    String userId = RegistrationPrefs.getUserId(context);
    // userId is sent only when non-empty; null and "" both leave the key out.
    if (!TextUtils.isEmpty(userId)) {
      params.put("userId", userId);
    }
    buildParams(context, params);
    return params;
  }

  public String getRawResponse() {
    return rawResponse;
  }

  public void parseResponse(JSONObject response)
    throws JSONException
  {
    // A null response keeps the previous rawResponse, which starts as an empty string.
    if (response != null)
      rawResponse = response.toString();
  }

  public void setException(Exception exception)
  {
    this.exception = exception;
  }

  public void setListener(RequestListener listener) {
    this.listener = listener;
  }

  public void setProcessed()
  {
    if (this.listener == null) {
      return;
    }
    // An exception set through setException takes priority over reporting success.
    Exception e = getException();

    if (e != null)
      this.listener.onFailure(e);
    else
      this.listener.onSuccess(this);
  }
}
