/*
 * Starts the message fetch service whenever its broadcast arrives, without first marking stored
 * messages as read.
 */
package com.evvaria.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessagesReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.evvaria.joins.MESSAGES.ACTION";
    public static final int REQUEST_CODE = 54321;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        GetMessagesService.start(context, false);
    }
}
