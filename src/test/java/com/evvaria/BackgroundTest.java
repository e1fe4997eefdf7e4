/*
 * Tests the app's alarm-driven background work through AppHost. The first test registers a home
 * activity and a badge receiver, logs in, and fires the repeating messages alarm. It then runs the
 * service that alarm starts and checks the stored messages, the notifications, the badge
 * broadcast, and the lastid sent on the next fetch. The second test stores four talks timed from
 * the current clock, puts three of them in the agenda, and runs CheckAgendaService. It expects
 * notifications for talks within the hour and an alarm one hour before each later talk, then fires
 * the earliest alarm and checks that nothing is notified again.
 */
package com.evvaria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evvaria.domain.Message;
import com.evvaria.domain.Presentation;
import com.evvaria.provider.Provider;
import com.evvaria.system.AlarmReceiver;
import com.evvaria.system.MessagesReceiver;
import com.evvaria.utils.DomainHelper;
import com.evvaria.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class BackgroundTest extends AppHost {

    /** The alarms set for the receiver, the earliest first. */
    private static List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Class<?> receiver) {
        Application app = RuntimeEnvironment.getApplication();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) alarms.add(alarm);
        }
        alarms.sort(Comparator.comparingLong(alarm -> alarm.triggerAtTime));
        return alarms;
    }

    private static List<String> notificationTitles() {
        List<String> titles = new ArrayList<>();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // Sorted, so the comparisons do not depend on the order in which notifications were
        // posted.
        titles.sort(null);
        return titles;
    }

    @Test
    public void messageAlarmFetchesNewMessagesSetsBadgeAndNotifiesTheUsersOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The phone's launcher, which shows badges.
        ComponentName home = new ComponentName("org.example.launcher", "org.example.launcher.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
        IntentFilter homes = new IntentFilter(Intent.ACTION_MAIN);
        homes.addCategory(Intent.CATEGORY_HOME);
        homes.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, homes);
        // A receiver for the badge-count action is registered in the same package as the home
        // activity.
        ComponentName badges = new ComponentName("org.example.launcher", "org.example.launcher.Badges");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(badges);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(badges, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));

        loggedIn();
        // Empties the queue of started services, so the later runStartedServices sees only what
        // the alarm starts.
        runStartedServices();
        ShadowAlarmManager.ScheduledAlarm alarm = alarmsFor(MessagesReceiver.class).get(0);
        // 5 * 60 * 1000 is 300000 ms, a five-minute repeat.
        assertEquals(5 * 60 * 1000, alarm.interval);

        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        // fireAlarm delivers the broadcast, and the test waits until the receiver has started a
        // service.
        waitUntil("receiver", () -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(Arrays.asList("GetMessagesService"), runStartedServices());
        // The first fetch sends lastid=0.
        assertEquals(Arrays.asList("getMessages {lastid=0, id_user_app=7}"), calls("getMessages"));
        assertEquals(6, Utils.fromCursorList(Message.class, Provider.CONTENT_MESSAGE, null, null, null, null).size());
        // Five notifications: four with their own titles and one with the new_message string,
        // compared after sorting.
        assertEquals(Arrays.asList("Speakers", "Welcome", "Your badge", "Lunch", string(R.string.new_message)).stream().sorted().toArray(),
                notificationTitles().toArray());
        boolean badge = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Only the last badge broadcast decides the result, and it must carry a count of 4.
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction())) badge = sent.getIntExtra("badge_count", -1) == 4;
        }
        assertTrue("badge of 4", badge);

        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarmsFor(MessagesReceiver.class).get(0));
        waitUntil("receiver", () -> shadowOf(app).peekNextStartedService() != null);
        runStartedServices();
        // The second fetch sends lastid=6, the same number as the six messages stored earlier.
        assertEquals("getMessages {lastid=6, id_user_app=7}", calls("getMessages").get(1));
    }

    private static Presentation presentation(int id, long startsAt) throws Exception {
        // Splits the local time into date and time parts, for example a time part of "14:05:00".
        String[] at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(startsAt).split(" ");
        Presentation p = new Presentation();
        p.setPresentationId(id);
        p.setSymposiumId(1);
        p.setDate(at[0]);
        p.setPresStartTime(at[1]);
        p.setPresTitle("Talk " + id);
        return p;
    }

    @Test
    public void reminderForAgendaTalksWithinTheHourOnceAndAlarmBeforeEachLaterOne() throws Exception {
        long now = System.currentTimeMillis();
        // Dividing by 60000 drops seconds and milliseconds, and 180 minutes are then added. For
        // example, 12:34:56.789 becomes 15:34:00.000, so the talk's stored time of seconds ":00"
        // maps back to exactly this value.
        long later = (now / 60000 + 180) * 60000;
        // Talk 901 starts in 30 minutes, 902 at later, 903 in 20 minutes, and 904 an hour after
        // later; 903 is never added to the agenda.
        DomainHelper.insert(Provider.CONTENT_PRESENTATION, new Presentation[]{presentation(901, now + 30 * 60000),
                presentation(902, later), presentation(903, now + 20 * 60000), presentation(904, later + 60 * 60000)});
        // The agenda changes as PresentationFragment makes them: flag, then the check.
        Presentation.addToMyAgenda(901, true);
        Presentation.addToMyAgenda(902, true);
        Presentation.addToMyAgenda(904, true);
        com.evvaria.system.CheckAgendaService.start(RuntimeEnvironment.getApplication());
        assertTrue(runStartedServices().contains("CheckAgendaService"));

        // Two notifications carry the agenda title, and one of them is posted under id 901.
        assertEquals(Arrays.asList(string(R.string.my_agenda_notification), string(R.string.my_agenda_notification)), notificationTitles());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getNotification(901) != null);
        List<ShadowAlarmManager.ScheduledAlarm> reminders = alarmsFor(AlarmReceiver.class);
        assertEquals(2, reminders.size());
        // One hour before each later talk: 902 gives later minus 60 minutes, and 904, which starts
        // at later plus 60, gives later.
        assertEquals(later - 60 * 60000, reminders.get(0).triggerAtTime);
        assertEquals(later, reminders.get(1).triggerAtTime);
        ShadowAlarmManager.ScheduledAlarm alarm = reminders.get(0);

        // Clearing the shown notifications first means a count of zero after the alarm proves the
        // talks within the hour are not notified again.
        nm.cancelAll();
        shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        waitUntil("alarm receiver", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // The alarm receiver starts CheckAgendaService again.
        assertEquals(Arrays.asList("CheckAgendaService"), runStartedServices());
        assertEquals(0, notificationTitles().size());
    }
}
