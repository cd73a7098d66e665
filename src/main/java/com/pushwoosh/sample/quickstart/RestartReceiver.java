/*
 * Broadcast receiver that starts FirstService on every intent it receives and never checks the
 * intent's action.
 */
package com.pushwoosh.sample.quickstart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives the broadcast FirstService sends from onDestroy and starts it again.
public class RestartReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, FirstService.class));
    }
}
