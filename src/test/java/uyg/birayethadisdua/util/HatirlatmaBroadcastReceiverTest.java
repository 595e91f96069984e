/*
 * Robolectric tests for HatirlatmaBroadcastReceiver's static scheduling calls, its onReceive
 * handling and the boot broadcast, checked through the shadow AlarmManager and
 * NotificationManager. Each test stores an "updateTime" HH:mm preference, plus the "alarm_simge"
 * or "activateService" flags, then asserts on the alarms and notifications that result.
 */
package uyg.birayethadisdua.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import uyg.birayethadisdua.activty.Hatirlatma;
import uyg.birayethadisdua.com.R;

@RunWith(RobolectricTestRunner.class)
public class HatirlatmaBroadcastReceiverTest {

    private Application context;
    private SharedPreferences preferences;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs any AsyncTask work on the calling thread, so it has finished by the time the
        // asserts run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Stores the reminder time minutesFromNow away and returns the minute the alarm must fire.
     */
    private long storeReminderTime(int minutesFromNow) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutesFromNow);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        // Only hours and minutes are stored, so seconds and milliseconds are zeroed above to keep
        // the expected trigger time matching.
        preferences.edit().putString("updateTime", new SimpleDateFormat("HH:mm").format(time.getTime())).commit();
        // A time already past today must fire tomorrow: at 10:00, minus 2 stores 09:58 and expects
        // 09:58 on the next day.
        if (minutesFromNow < 0) {
            time.add(Calendar.DAY_OF_MONTH, 1);
        }
        return time.getTimeInMillis();
    }

    @Test
    public void alarmLandsTodayOrTomorrowAndAsAnAlarmClockWhenSet() {
        long later = storeReminderTime(2);
        HatirlatmaBroadcastReceiver.scheduleAlarm(context);
        // getNextScheduledAlarm removes the alarm from the shadow's list, while
        // peekNextScheduledAlarm leaves it there.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(later, alarm.getTriggerAtMs());
        // With "alarm_simge" unset, the alarm is plain and carries no AlarmClockInfo.
        assertNull(alarm.getAlarmClockInfo());

        long passed = storeReminderTime(-2);
        // Setting this flag makes the rescheduled alarm an alarm-clock alarm whose info carries
        // the same trigger time.
        preferences.edit().putBoolean("alarm_simge", true).commit();
        HatirlatmaBroadcastReceiver.rescheduleAlarm(context);
        alarm = alarms.getNextScheduledAlarm();
        assertEquals(passed, alarm.getTriggerAtMs());
        assertEquals(passed, alarm.getAlarmClockInfo().getTriggerTime());

        HatirlatmaBroadcastReceiver.cancelAlarm(context);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void firedAlarmPostsTheNotificationThatOpensTheReminderScreenAndRearms() {
        HatirlatmaBroadcastReceiver.scheduleAlarm(context);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling the main looper runs work posted after the alarm fires, before the notification
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(notifications).getNotification(12);
        assertNotNull(notification);
        assertEquals(context.getString(R.string.bildirim_olay_baslik), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Hatirlatma.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        NotificationChannel channel = notifications.getNotificationChannel("BirAyetHadis");
        assertTrue(channel.shouldShowLights() && channel.shouldVibrate());
        // After firing, the count stays at one: the peeked alarm plus the re-armed one do not add
        // up to two.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void noNotificationWithTheServiceOffAndBootArmsTheAlarm() {
        preferences.edit().putBoolean("activateService", false).commit();
        // The "timed" extra is what marks this intent as a fired reminder rather than a boot.
        new HatirlatmaBroadcastReceiver().onReceive(context, new Intent().putExtra("timed", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        // Removes whatever onReceive scheduled, so the next count sees only the alarm armed by the
        // boot broadcast.
        alarms.getNextScheduledAlarm();

        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
