/*
 * Robolectric tests of Request's shared behaviour, run through one anonymous subclass. getParams
 * is expected to merge the stored registration values, hwid and a manufacturer-dependent
 * device_type with the subclass's own keys. parseResponse keeps the last non-null response text.
 * setProcessed notifies a listener only once one is set, calling onFailure when an exception was
 * recorded and onSuccess otherwise.
 */
package com.pushwoosh.internal.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class RequestTest
{
    /**
     * Robolectric's application, so SharedPreferences and Settings writes stay in its sandbox,
     * which is reset for each test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A caller's request: adds its own key and overwrites a common one. */
    private final Request request = new Request() {
        @Override
        public String getMethod() {
            return "registerDevice";
        }

        @Override
        protected void buildParams(Context context, Map<String, Object> params) {
            params.put("push_token", "t-1");
            params.put("v", "4.7.1");
        }
    };

    /**
     * commit writes synchronously, so the next getParams call reads these values.
     */
    private void store(String userId) {
        context.getSharedPreferences("com.pushwoosh.registration", Context.MODE_PRIVATE).edit()
                .putString("application", "ABCDE-12345").putString("userId", userId).commit();
    }

    @Test
    public void getParamsCarriesTheStoredSettingsAndTheSubclassKeys() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "hw-1");
        store("user-1");
        Map<String, Object> params = request.getParams(context);
        assertEquals("ABCDE-12345", params.get("application"));
        assertEquals("hw-1", params.get("hwid"));
        assertEquals("user-1", params.get("userId"));
        assertEquals(3, params.get("device_type"));
        assertEquals("t-1", params.get("push_token"));
        assertEquals("4.7.1", params.get("v"));

        // Switching the manufacturer and storing an empty user id checks two rules together:
        // device_type moves from 3 to 9, and an empty userId is dropped just like a missing one.
        ShadowBuild.setManufacturer("Amazon");
        store("");
        params = request.getParams(context);
        assertEquals(9, params.get("device_type"));
        assertFalse(params.containsKey("userId"));
        // putString with null removes the key, so this checks the case where nothing is stored.
        store(null);
        assertFalse(request.getParams(context).containsKey("userId"));
    }

    @Test
    public void parseResponseKeepsTheTextAndNullKeepsThePrevious() throws Exception {
        request.parseResponse(new JSONObject("{\"status_code\":200}"));
        // A null response must not clear the earlier one; getRawResponse still returns the first
        // JSON text.
        request.parseResponse(null);
        assertEquals("{\"status_code\":200}", request.getRawResponse());
    }

    @Test
    public void setProcessedTellsTheListener() {
        // Called before any listener exists, to show that it neither throws nor is replayed to the
        // listener set later.
        request.setProcessed();
        List<Object> heard = new ArrayList<>();
        request.setListener(new RequestListener() {
            @Override
            public void onFailure(Exception e) {
                heard.add(e);
            }

            @Override
            public void onSuccess(Request r) {
                heard.add(r);
            }
        });
        request.setProcessed();
        Exception failure = new Exception("no network");
        request.setException(failure);
        request.setProcessed();
        // Only two entries: the success is heard first, the failure second, and the call made
        // without a listener added nothing.
        assertEquals(2, heard.size());
        assertSame(request, heard.get(0));
        assertSame(failure, heard.get(1));
    }
}
