/*
 * Robolectric tests of the whole step-counting app. Host plays the device and the system, and
 * RecordingWebView captures every URL the service loads. Each test starts MainActivity, which
 * starts FirstService, then feeds sensor readings and advances the main looper in simulated time.
 * The assertions cover the foreground notification, the sensor listeners, the page URL, the
 * ten-second tick's javascript: calls and the restart after destroy. URLS is static and shared, so
 * it is cleared before anything is compared.
 */
package com.pushwoosh.sample.quickstart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.telephony.TelephonyManager;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.raltenix.gsc.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pushwoosh.sample.quickstart", shadows = RecordingWebView.class)
public class AppTest
{
    /**
     * Bundled page, loaded when no copy exists under files/sc.
     */
    static final String ASSET_PAGE = "file:///android_asset/htmlandroid/sc/android.html";
    /**
     * Two steps, each with a pressure reading amid it, of one value and of three; SHAKE, 50 ms
     * apart, is a quick shake that counts none.
     */
    static final String READINGS = "0,0,9.8 1012.5 0,9,9.8 0,0,9.8 1013,0,0 9,0,9.8";
    static final String SHAKE = "0,0,9.8 0,9,9.8 0,0,9.8 0,9,9.8";
    /** The calls the tick after READINGS and SHAKE hands the page. */
    static final List<String> TICK = Arrays.asList("javascript:alert(poststeps(2))",
            "javascript:alert(filterOutliers([1012.5, 1013.0], 2))",
            "javascript:alert(SaveDeviceInfo('Acme - Step\\'s 1', '15', 'true', 13, 'O\\'Net'))");

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchStartsTheService() {
        // setupActivity runs onCreate, which only queues the start; the test reads the started
        // intent back from the shadow application.
        Robolectric.setupActivity(MainActivity.class);
        // The application id differs from the Java package, which is why the file path checked
        // later contains com.raltenix.gsc.
        assertEquals("com.raltenix.gsc", app.getPackageName());
        assertEquals(FirstService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void startGoesForegroundListensAndLoadsThePage() throws Exception {
        // get() returns the service after onCreate and one onStartCommand have run.
        FirstService service = Host.start().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Step Challenger", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Counting your steps in the background", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.ic_launcher, notification.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // One listener is expected to be registered for both the accelerometer and the barometer.
        SensorEventListener listener = shadowOf(sensors).getListeners().get(0);
        assertTrue(shadowOf(sensors).hasListener(listener, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)));
        assertTrue(shadowOf(sensors).hasListener(listener, sensors.getDefaultSensor(Sensor.TYPE_PRESSURE)));
        assertEquals(ASSET_PAGE, RecordingWebView.URLS.get(0));

        // Creating files/sc/android.html makes the next start command load that copy instead of
        // the asset page.
        File page = new File(service.getFilesDir(), "sc/android.html");
        assertTrue(page.getParentFile().mkdirs() && page.createNewFile());
        RecordingWebView.URLS.clear();
        // A null intent is passed, as on a system restart, and START_STICKY asks the system to
        // recreate the service if it is killed.
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
        assertEquals(Arrays.asList("file:///data/data/com.raltenix.gsc/files/sc/android.html"), RecordingWebView.URLS);
    }

    @Test
    public void tickHandsThePageTheWindowThenStartsANewOne() {
        // Apostrophes in the model and the carrier check the escaping in TICK's SaveDeviceInfo
        // call, whose name is the manufacturer, then ' - ', then the model.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Step's 1");
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("O'Net");
        shadowOf(telephony).setNetworkType(13);
        Host.start();
        Host.send(READINGS, 200);
        Host.send(SHAKE, 50);
        RecordingWebView.URLS.clear();
        // One 10 s idle fires the tick: steps first, then the pressure list with its count, then
        // the device info; the step count is also logged.
        Host.idle(10000);
        assertEquals(TICK, RecordingWebView.URLS);
        assertTrue(ShadowLog.getLogsForTag("Step Count").stream().anyMatch(log -> log.msg.equals("background step is 2")));

        // A second tick shows the window was reset to zero steps and an empty pressure list;
        // subList skips the first tick's three calls.
        Host.idle(10000);
        assertEquals(Arrays.asList("javascript:alert(poststeps(0))", "javascript:alert(filterOutliers([], 0))"),
                RecordingWebView.URLS.subList(3, 5));

        // After nine simulated hours the tick still posts, with zero steps, so the timer keeps
        // running over a long span.
        Host.idle(9 * 3600 * 1000);
        RecordingWebView.URLS.clear();
        Host.idle(10000);
        assertEquals("javascript:alert(poststeps(0))", RecordingWebView.URLS.get(0));
    }

    @Test
    public void pageAnswersComeBackAsConfirmedAlerts() {
        FirstService service = Host.start().get();
        WebView webView = RecordingWebView.last;
        // Finishing the page load makes the service ask the page for usertokens through an alert.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, ASSET_PAGE);
        assertEquals("javascript:alert(usertokens())", RecordingWebView.URLS.get(RecordingWebView.URLS.size() - 1));

        // A JsResult with a no-op receiver lets the test read whether the service confirmed the
        // alert.
        JsResult result = new JsResult(r -> { });
        assertTrue(shadowOf(webView).getWebChromeClient().onJsAlert(webView, ASSET_PAGE, "token-1", result));
        assertTrue(result.getResult());
        // The alert's message ends up in the service's userdata field, read here by reflection.
        assertEquals("token-1", ReflectionHelpers.getField(service, "userdata"));
    }

    @Test
    public void stopStopsTheTimerAndTheSensorsAndTheReceiverStartsTheServiceAgain() {
        ServiceController<FirstService> controller = Host.start();
        // Destroying the service should unregister every sensor listener and broadcast the restart
        // action, which leads to a new start of FirstService.
        controller.destroy();
        assertTrue(shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
        assertEquals("com.javacodegeeks.android.A_CUSTOM_INTENT", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals(FirstService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // No URL is loaded during a further 10 s, so the tick timer was cancelled.
        int loaded = RecordingWebView.URLS.size();
        Host.idle(10000);
        assertEquals(loaded, RecordingWebView.URLS.size());
    }

    @Test
    public void resetStepsAndFileExistance() throws Exception {
        FirstService service = Host.start().get();
        Host.send(READINGS, 200);
        // After resetSteps the next tick posts zero instead of the two steps READINGS produced.
        service.resetSteps(null);
        Host.idle(10000);
        assertTrue(RecordingWebView.URLS.contains("javascript:alert(poststeps(0))"));
        assertFalse(RecordingWebView.URLS.contains("javascript:alert(poststeps(2))"));

        // fileExistance looks under files/sc, as the false-then-true check around the created file
        // shows.
        assertFalse(service.fileExistance("other.html"));
        File file = new File(service.getFilesDir(), "sc/other.html");
        assertTrue(file.getParentFile().mkdirs() && file.createNewFile());
        assertTrue(service.fileExistance("other.html"));
    }
}
