/*
 * Declares a broadcast receiver whose onReceive takes no action on any intent it is given and
 * which keeps one static time field.
 */
package org.brivelor.app.weather.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver2 extends BroadcastReceiver {
    protected final static String TAG = "b";

    private static long lastAlarmTime;

    @Override
    public void onReceive( Context context, final Intent intent) {
    }
}
