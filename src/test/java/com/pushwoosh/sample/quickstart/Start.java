/*
 * Runnable host for the app in Robolectric that prints what one run did. With no readings property
 * set it sends nothing, because Host.send skips the empty token. The 10 s idle lets exactly one
 * tick fire.
 */
package com.pushwoosh.sample.quickstart;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start here (see README): Robolectric is Android's host. Opens MainActivity, feeds
 * the service the readings given as -Dreadings, 200 ms apart, lets 10 s pass and prints what the
 * service did.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pushwoosh.sample.quickstart", shadows = RecordingWebView.class)
public class Start
{
    @Test
    public void run() {
        // Read right after start, since the foreground notification is already posted by then.
        Notification notification = shadowOf(Host.start().get()).getLastForegroundNotification();
        Host.send(System.getProperty("readings", ""), 200);
        Host.idle(10000);
        System.out.println("Notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getString(Notification.EXTRA_TEXT));
        // URLS holds the page load from start as well as the tick's calls, since Host.start
        // cleared it before launching.
        RecordingWebView.URLS.forEach(url -> System.out.println("WebView: " + url));
        ShadowLog.getLogsForTag("Step Count").forEach(log -> System.out.println("Log: " + log.msg));
    }
}
