/*
 * Robolectric shadow for WebView that records each loadUrl in the static URLS list and keeps the
 * loading WebView in last; both are static, so they cover every WebView and every test until
 * cleared.
 */
package com.pushwoosh.sample.quickstart;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/** Test shadow: records every URL that any WebView loads, and the WebView that loaded the last. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView
{
    static final List<String> URLS = new ArrayList<>();
    static WebView last;

    @RealObject
    private WebView real;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        // Calls the base shadow first so ShadowWebView still tracks the loaded URL.
        super.loadUrl(url);
        URLS.add(url);
        last = real;
    }
}
