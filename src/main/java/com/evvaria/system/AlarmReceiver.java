/*
 * Broadcast receiver for alarms: each time one fires, it starts the agenda check service, which
 * rescans the agenda and schedules the next alarms.
 */
package com.evvaria.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.evvaria.joins.AGENDA.ACTION";
    public static final int REQUEST_CODE = 12345;

    @Override
    public void onReceive(Context context, Intent intent) {
        CheckAgendaService.start(context);
    }
}
