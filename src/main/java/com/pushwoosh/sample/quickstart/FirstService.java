package com.pushwoosh.sample.quickstart;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;

import com.raltenix.gsc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FirstService extends Service
{
    /**
     * MIN_FORCE is compared with the change in x+y+z since the last stored reading; the two time
     * limits are in milliseconds.
     */
    private static final int MIN_FORCE = 5;
    private static final int MIN_DIRECTION_CHANGE = 2;
    private static final int MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE = 100;
    private static final int MAX_TOTAL_DURATION_OF_SHAKE = 300;

    private static String TAG = "Inchoo.net tutorial";

    private long mFirstDirectionChangeTime = 0;
    private int mDirectionChangeCount = 0;
    private long mLastDirectionChangeTime;
    private float lastX = 0, lastY = 0, lastZ = 0;
    private WebView mWebView;

    BroadcastReceiver mReceiver;

    private int numSteps;
    private SensorManager sensorManager;

    private SeekBar seekBar;
    private int threshold;
    private float previousY;
    private float currentY;
    private float acceleration;

    /**
     * Barometer readings gathered between timer ticks; each tick averages them and then clears the
     * list.
     */
    private List<Float> baromlist = new ArrayList<>();
    private float prevpressureav = 0;

    public FirstService(Context applicationContext) {
        super();
    }

    private String userdata = "";

    public FirstService() {
    }

    @Override
    public void onStart(Intent intent, int startId) {

        super.onStart(intent, startId);

    }

    private void enableAccelerometerListening() {

        //fire up sensor manager to deal with sensors

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        //add listener. The listener will be the sensorEventListener field

        sensorManager.registerListener(sensorEventListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);

    }

    public void resetSteps(View v) {
        numSteps = 0;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        // Minimum change in the Y axis between readings that counts as one step.
        threshold = 2;

        previousY = 0;

        currentY = 0;

        numSteps = 0;

        acceleration = 0.0f;


        SensorManager snsMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor pS = snsMgr.getDefaultSensor(Sensor.TYPE_PRESSURE);

        // The same listener receives pressure and accelerometer events; onSensorChanged keeps
        // pressure events out of the step detector and their readings by a first value above 500.
        snsMgr.registerListener(sensorEventListener, pS, SensorManager.SENSOR_DELAY_NORMAL);

        enableAccelerometerListening();


        WebView mWebview  = new WebView(this);
        mWebview.getSettings().setJavaScriptEnabled(true);
        mWebview.getSettings().setDomStorageEnabled(true);
        mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mWebview.getSettings().setAllowFileAccessFromFileURLs(true);
        mWebview.getSettings().setAllowUniversalAccessFromFileURLs(true);
        mWebview.setWebViewClient(new MyWebViewClient());
        mWebview.setWebChromeClient(new MyWebChromeClient());

        CookieManager.getInstance().setAcceptCookie(true);

        if (fileExistance("android.html")) {
            mWebview.loadUrl("file:///data/data/com.raltenix.gsc/files/sc/android.html");
        }
        else {
            mWebview.loadUrl("file:///android_asset/htmlandroid/sc/android.html");
        }





        // 31,536,000,000 ms in total, 365 days, with a tick every 10,000 ms gives 3,153,600
        // ticks. The timer is created on the main thread, so ticks run there too, as do the sensor
        // callbacks registered without a Handler, and baromlist is not touched concurrently.
        timer = new CountDownTimer(31536000000L, 10000) {

            public int i = 0;
            public float pressurefloat = 0;
            public float pressureav = 0;
            public float prevsteps = 0;

            public void onTick(long millisUntilFinished) {

                i++;
                // Results come back only through onJsAlert, which is why each call is wrapped in
                // alert(...).
                mWebview.loadUrl("javascript:alert(poststeps("+String.valueOf(numSteps)+"))");

                Log.d("Step Count", String.format("background loop is %d", i));
                Log.d("Step Count", String.format("background step is %d", numSteps));

                i = 1;

                for (int ii =0; ii < baromlist.size(); ii++ ) {
                    pressurefloat += baromlist.get(ii);
                }

                // Seeding from the current count on the first tick makes the first average equal
                // numSteps.
                if (prevsteps == 0) {
                    prevsteps = numSteps;
                }

                // prevsteps is a float, so this is float division: 4 previous steps and 7 now give
                // 5.5.
                float avesteps = (prevsteps+numSteps)/2;

                // String.valueOf on the list yields text like [1012.5, 1012.7], which is a valid
                // JavaScript array literal.
                mWebview.loadUrl("javascript:alert(filterOutliers("+String.valueOf(baromlist)+", "+String.valueOf(numSteps)+"))");


                // With no readings in this window the division is 0f/0 and yields NaN.
                pressureav = pressurefloat/baromlist.size();




                // Seeding on the first tick makes the first pressure difference zero.
                if (prevpressureav == 0) {
                    prevpressureav = pressureav;
                }

                float pressdiff = pressureav-prevpressureav;

                if((pressdiff <= -0.112) && (avesteps > 2.1)) {

                }

                prevsteps = numSteps;

                prevpressureav = pressureav;

                pressurefloat = 0;

                baromlist.clear();


                boolean hasBarometer = FirstService.this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER);

                //Get Device Name
                String name = Build.MANUFACTURER+" - "+Build.MODEL;

                //Get Android OS Version
                String osVersion = Build.VERSION.RELEASE;

                //Get Mobile Network Type
                int CurrentNetworkType;
                TelephonyManager telephonyManager = ((TelephonyManager) FirstService.this.getSystemService(Context.TELEPHONY_SERVICE));
                CurrentNetworkType = telephonyManager.getNetworkType();
                //Get Carrier Network Name
                String carrierName = telephonyManager.getNetworkOperatorName();


                // Text values are escaped and single-quoted; hasBarometer arrives as the string
                // 'true' or 'false', the network type as a bare number.
                mWebview.loadUrl("javascript:alert(SaveDeviceInfo('"+escapeJs(name)+"', '"+escapeJs(osVersion)+"', '"+hasBarometer+"', "+CurrentNetworkType+", '"+escapeJs(carrierName)+"'))");


                // Reset so the next tick reports only the steps counted during its own 10-second
                // window.
                numSteps = 0;

            }
            public void onFinish() {
            }

        }.start();


        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Step Challenger")
                .setContentText("Counting your steps in the background")
                .setContentIntent(pendingIntent).build();

        // A foreground service with an ongoing notification is much less likely to be killed;
        // START_STICKY asks the system to restart it, possibly with a null intent, which this
        // method never reads.
        startForeground(1337, notification);
        return Service.START_STICKY;
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        // A null value stays null and is then concatenated as the text null.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the escapes added next are not escaped again; for
        // example O'Brien becomes O\'Brien.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public boolean fileExistance(String fname){
        // Resolves to files/sc/<fname> in the app's private directory, the same folder the local
        // android.html URL points to.
        File file = new File(getFilesDir()+File.separator + "sc" + File.separator + fname);
        return file.exists();
    }

    CountDownTimer timer;

    @Override
    public void onDestroy() {

        timer.cancel();

        sensorManager.unregisterListener(sensorEventListener);

        // setAction replaces the action passed to the constructor; receivers match on the second
        // one.
        Intent intent2 = new Intent("MyCustomIntent");
        intent2.setAction("com.javacodegeeks.android.A_CUSTOM_INTENT");

        sendBroadcast(intent2);

        stopSelf();

    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }


    public class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }

    // SensorEventListener is interface that has 2 methods, we need to register it first
    // so Android know where to pass onSensorChanged event

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {

            float x = event.values[0];

            // The barometer may give a single value and is no step, so only accelerometer events
            // have y and z and reach the step detector.
            boolean pressure = event.sensor.getType() == Sensor.TYPE_PRESSURE;

            float y = pressure ? 0 : event.values[1];

            float z = pressure ? 0 : event.values[2];

            currentY = y;

            // A jump in the summed axes above MIN_FORCE is treated as a direction change.
            if (!pressure && Math.abs(x + y + z - lastX - lastY - lastZ) > MIN_FORCE) {

                long now = System.currentTimeMillis();


                // Zero means no shake is in progress; the first change starts the timing window.
                if (mFirstDirectionChangeTime == 0) {
                    mFirstDirectionChangeTime = now;
                    mLastDirectionChangeTime = now;
                }

                long lastChangeWasAgo = now - mLastDirectionChangeTime;
                // Changes less than 100 ms apart count toward a shake, not a step.
                if (lastChangeWasAgo < MAX_PAUSE_BETHWEEN_DIRECTION_CHANGE) {

                    mLastDirectionChangeTime = now;
                    mDirectionChangeCount++;

                    lastX = x;
                    lastY = y;
                    lastZ = z;

                    // if there are enough direction changes within a short enough time we register this as a shake
                    if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE
                            && now - mFirstDirectionChangeTime < MAX_TOTAL_DURATION_OF_SHAKE) {
                        resetShakeParameters();


                    }


                } else {

                    //a change in Y above the threshold registers as a step
                    if (Math.abs(currentY - previousY) > threshold) {
                        numSteps++;
                    }

                    previousY = y;


                    resetShakeParameters();

                    if (previousY > currentY) {
                        previousY = 0;
                    }


                }
            }

            // 1013 hPa is standard pressure
            // Get an instance of the SensorManager

            SensorManager snsMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            Sensor pS = snsMgr.getDefaultSensor(Sensor.TYPE_PRESSURE);
            snsMgr.registerListener(sensorEventListener, pS, SensorManager.SENSOR_DELAY_NORMAL);

            // Pressure is in hPa, around 1013 at sea level, while accelerometer values stay far
            // below 500 m/s², so only barometer readings are kept.
            if(x>500){

                baromlist.add(x);
            }

        }

        private void resetShakeParameters() {
            mFirstDirectionChangeTime = 0;
            mDirectionChangeCount = 0;
            mLastDirectionChangeTime = 0;
            lastX = 0;
            lastY = 0;
            lastZ = 0;
        }
    };


    private class MyWebViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every URL itself instead of handing it to
            // another app.
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after each finished page load; the result arrives through onJsAlert into
            // userdata.
            view.loadUrl("javascript:alert(usertokens())");
            //load js location to execute methods in web page
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {
            userdata = message; // keeps the message of the last JavaScript alert

            // confirm() releases the JavaScript waiting on alert; returning true means no dialog
            // is shown.
            result.confirm();
            return true;
        }

    }
}
