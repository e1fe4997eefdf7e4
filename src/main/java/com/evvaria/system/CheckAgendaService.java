/*
 * Background intent service that reads presentations marked as in the user's agenda, ordered by
 * start time, and handles each by how soon it starts. A presentation starting within the next hour
 * gets a notification, once per process, tracked through App's set of notified ids. One starting
 * later gets a one-shot alarm an hour before its start; that alarm fires AlarmReceiver, which runs
 * this service again. Presentations already started are skipped, and a presentation whose date or
 * time fails to parse is logged and skipped without stopping the loop.
 */
package com.evvaria.system;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;

import com.evvaria.constants.Const;
import com.evvaria.domain.Presentation;
import com.evvaria.provider.Provider;
import com.evvaria.utils.NotificationHelper;
import com.evvaria.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CheckAgendaService extends IntentService {

    /**
     * SimpleDateFormat is not thread-safe; here it is only used from onHandleIntent, which runs on
     * the service's single worker thread. Times are parsed in the device's default time zone.
     */
    private final DateFormat FORMAT_DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public CheckAgendaService() {
        super("CheckAgendaService");
    }

    public static void start(@NonNull Context context) {
        context.startService(new Intent(context, CheckAgendaService.class));
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Rows from the presentation provider where myAgenda equals 1, sorted by presStartTime.
        List<Presentation> lst = Utils.fromCursorList(Presentation.class, Provider.CONTENT_PRESENTATION,
                null, "myAgenda = ?", new String[]{"1"}, "presStartTime");

        long current = System.currentTimeMillis();
        if (!lst.isEmpty()) {
            List<Presentation> showedList = new ArrayList<>();
            AlarmManager manager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            for (Presentation presentation : lst) {
                try {
                    // Date and start time are joined with a space to match the yyyy-MM-dd HH:mm
                    // pattern. parse(String) stops after the minutes, so trailing text such as
                    // seconds is ignored.
                    long millis = FORMAT_DATE_TIME.parse(presentation.getDate() + " " + presentation.getPresStartTime()).getTime();
                    long delta = millis - current;
                    if (delta > 0) {
                        // delta is in milliseconds; a presentation exactly ONE_HOUR away counts as
                        // within the hour.
                        if (delta <= Const.ONE_HOUR) {
                            if (!App.isInShowed(presentation.getPresentationId())) {
                                App.addToShowed(presentation.getPresentationId(), true);
                                // Cancels any notification already posted under this
                                // presentation's id before the new batch is shown.
                                NotificationManagerCompat.from(getApplicationContext()).cancel(presentation.getPresentationId());
                                showedList.add(presentation);
                            }
                        } else {
                            // Wake up one hour before the presentation starts; the presentation
                            // id keeps each presentation's alarm apart.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(millis);
                            // A presentation two hours away gets an alarm one hour from now. On
                            // that rerun its delta is within the hour, so it is notified.
                            calendar.add(Calendar.HOUR, -1);

                            Intent myIntent = new Intent(getApplicationContext(), AlarmReceiver.class);
                            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), presentation.getPresentationId(), myIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                            // set replaces any earlier alarm with an equal pending intent, so
                            // repeated scans keep one alarm per presentation.
                            manager.set(AlarmManager.RTC_WAKEUP,
                                    calendar.getTimeInMillis(), pendingIntent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // All newly due presentations are notified together in one call after the loop.
            if (!showedList.isEmpty()) {
                NotificationHelper.showNotifications(getApplicationContext(), showedList);
            }
        }
    }
}
