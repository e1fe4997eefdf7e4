/*
 * Posts system notifications for presentations and for messages, each item as its own notification
 * that opens ActivityMain. On Android N and later all items share one group key, and a summary
 * notification with a fixed id follows them. Repeat calls therefore replace the summary rather
 * than adding another. Each pending intent carries agenda or messages as both its intent action
 * and EXTRA_ACTION.
 */
package com.evvaria.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.evvaria.ActivityMain;
import com.evvaria.R;
import com.evvaria.domain.Message;
import com.evvaria.domain.Presentation;

import java.util.List;

public class NotificationHelper {
    /**
     * items must not be null; an empty list posts nothing, not even a summary.
     */
    public static void showNotifications(@NonNull final Context context, final List<Presentation> items) {
        for (Presentation p : items) buildSingleNotification(context, p);

        // Below N no summary is posted and the items appear ungrouped.
        if (items.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationCompat.Builder groupNotificationBuilder = new NotificationCompat.Builder(context)
                    .setAutoCancel(true)
                    .setColor(context.getColor(R.color.colorPrimary))
                    .setPriority(Notification.PRIORITY_DEFAULT)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(buildPendingIntentForNotification(context, R.id.id_bundled_notification, "agenda"))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.my_agenda_notification))
                    .setContentText(context.getString(R.string.my_agenda_notification))
                    .setGroup("com.evvaria.joins")
                    .setGroupSummary(true);

            NotificationManagerCompat.from(context).notify(R.id.id_bundled_notification, groupNotificationBuilder.build());
        }
    }

    private static void buildSingleNotification(@NonNull final Context context, @NonNull final Presentation presentation) {
        // Single items use only the lights default, while the summary uses all defaults, sound and
        // vibration included.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).setAutoCancel(true)
                .setWhen(System.currentTimeMillis()).setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(context.getString(R.string.my_agenda_notification))
                .setContentText(presentation.prepareTitleForNotification()).setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(buildPendingIntentForNotification(context, presentation.getPresentationId(), "agenda"))
                .setColor(context.getColor(R.color.colorPrimary));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.setGroup("com.evvaria.joins");
        }

        // The presentation id is the notification id, so a repeat replaces the earlier one.
        // Messages are tagged, so an equal message id does not replace it.
        NotificationManagerCompat.from(context).notify(presentation.getPresentationId(), notificationBuilder.build());
    }

    /**
     * A null array is ignored, unlike in the presentation variant.
     */
    public static void showNotificationsMessages(@NonNull final Context context, final Message[] items) {
        if (items != null) {
            for (Message p : items) buildSingleNotification(context, p);
            // As with presentations, the summary needs at least one item and Android N or later.
            if (items.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                NotificationCompat.Builder groupNotificationBuilder = new NotificationCompat.Builder(context)
                        .setAutoCancel(true)
                        .setColor(context.getColor(R.color.colorPrimary))
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setDefaults(NotificationCompat.DEFAULT_ALL)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(buildPendingIntentForNotification(context, R.id.id_bundled_notification_message, "messages"))
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getString(R.string.new_message))
                        .setContentText(context.getString(R.string.new_message))
                        .setGroup("com.evvaria.joins")
                        .setGroupSummary(true);

                NotificationManagerCompat.from(context).notify(R.id.id_bundled_notification_message, groupNotificationBuilder.build());
            }
        }
    }

    private static void buildSingleNotification(@NonNull final Context context, @NonNull final Message message) {
        // Title and text come from the message's English fields.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context).setAutoCancel(true)
                .setWhen(System.currentTimeMillis()).setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setSmallIcon(R.mipmap.ic_launcher).setContentTitle(message.getMessageTitleEn())
                .setContentText(message.getMessageEn()).setPriority(Notification.PRIORITY_DEFAULT)
                .setContentIntent(buildPendingIntentForNotification(context, message.getMessageId(),"messages"))
                .setColor(context.getColor(R.color.colorPrimary));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.setGroup("com.evvaria.joins");
        }

        // With the tag and id together, a later message with the same id replaces this
        // notification.
        NotificationManagerCompat.from(context).notify("messages", message.getMessageId(), notificationBuilder.build());
    }

    private static PendingIntent buildPendingIntentForNotification(@NonNull final Context context, final int id, @Nullable final String action) {
        final Intent intent = new Intent(context, ActivityMain.class);
        // Together these flags clear the existing task and start ActivityMain as its new root.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("EXTRA_ACTION", action);
        // The action tells "agenda" and "messages" intents apart, so one with the same id doesn't
        // rewrite the other's extras.
        intent.setAction(action);

        // id becomes the request code, so each item gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT swaps in the new extras when one with the same id and action already
        // exists.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // If no intent comes back, it is requested again with no flags.
        if (pendingIntent == null) pendingIntent = PendingIntent.getActivity(context, id, intent, 0);

        return pendingIntent;
    }
}
