/*
 * Launch activity whose only work is to start FirstService; it sets no content view.
 */
package com.pushwoosh.sample.quickstart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MainActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, FirstService.class));
    }
}
