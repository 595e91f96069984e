/*
 * Schedules a daily reminder alarm and, when it fires, shows a notification and plays the chosen
 * sound. createAlarmIntent builds the single broadcast PendingIntent, marked with the "timed"
 * extra, that scheduleAlarm, rescheduleAlarm and cancelAlarm register or cancel. onReceive handles
 * any broadcast by storing its Context in the instance field when the broadcast is timed, starting
 * ShowNotificationTask if the service setting is on, and then scheduling the next occurrence.
 * showNotification reads this.context as well as its parameter, so the field must be set first, as
 * onReceive does.
 */
package uyg.birayethadisdua.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import java.sql.Time;
import java.util.Calendar;

import uyg.birayethadisdua.activty.Hatirlatma;
import uyg.birayethadisdua.activty.SettingsActivity;
import uyg.birayethadisdua.com.R;

public class HatirlatmaBroadcastReceiver extends BroadcastReceiver {

    /**
     * Static and reassigned on every showNotification call, so all instances share the last
     * manager looked up.
     */
    public static NotificationManager notificationManager;
    /**
     * Set only by onReceive for timed broadcasts; ShowNotificationTask and parts of
     * showNotification read it, so it stays null otherwise.
     */
    public Context context;

    public static PendingIntent createAlarmIntent(Context context) {
        Intent intent = new Intent(context, HatirlatmaBroadcastReceiver.class);
        intent.putExtra("timed", true);
        // The same component, request code 0 and extras make every call match one PendingIntent,
        // so cancelling in the other methods reaches the alarm that scheduleAlarm registered.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Cancels both the alarm and the PendingIntent before scheduling again, so a changed reminder
     * time replaces the pending alarm rather than adding one.
     */
    public static void rescheduleAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createAlarmIntent(context);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        scheduleAlarm(context);
    }

    /**
     * Targets the next occurrence of the stored time: for 08:30 when it is now 09:00, today
     * 08:30:00.000 is already past, so tomorrow 08:30 is used; at 08:00 today's 08:30 is kept.
     */
    public static void scheduleAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent alarmIntent = createAlarmIntent(context);
        Time time = SettingsActivity.SettingsFragment.getReminderTime(context);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, time.getHours());
        calendar.set(Calendar.MINUTE, time.getMinutes());
        // Zeroing seconds and milliseconds makes the alarm fire at the start of the minute instead
        // of carrying over the current seconds.
        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
        calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));
        // If today's reminder time has already passed, schedule for tomorrow
        if (calendar.before(Calendar.getInstance()))
            calendar.add(Calendar.DAY_OF_MONTH, 1);

        // When this preference is on, Lollipop and later use setAlarmClock, which the system shows
        // as an upcoming alarm; the same PendingIntent is passed as the alarm's show intent.
        boolean saatOzelligi = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SettingsActivity.SettingsFragment.alarmIconKey, false);
        if (saatOzelligi) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(calendar.getTimeInMillis(), alarmIntent), alarmIntent);
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        } else {
            // From KitKat, set() may be delivered inexactly, so setExact keeps the chosen time;
            // older versions treat set() as exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
            else
                alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        }
    }

    /**
     * Same cancellation as rescheduleAlarm, with no new alarm afterwards.
     */
    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = createAlarmIntent(context);
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Does no background work; onPostExecute runs on the main thread and shows the notification
     * using the outer receiver's context field, swallowing any exception.
     */
    @SuppressLint("SimpleDateFormat")
    public class ShowNotificationTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
        }

        @Override
        public Void doInBackground(Void... params) {
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                showNotification(context, context.getResources().getString(R.string.bildirim_olay_baslik));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Versions up to N_MR1 build a channel-less notification with id 1; later versions use the
     * "BirAyetHadis" channel and id 12. Each new reminder replaces the previous one with the same
     * id.
     */
    public void showNotification(Context context, String title) {
        try {
            // Vibration timings in milliseconds: no delay, vibrate 100, pause 200, vibrate 300.
            long pattern[] = {0, 100, 200, 300};
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Tapping opens Hatirlatma; FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
            // with request code 1.
            PendingIntent mPendingIntent = PendingIntent.getActivity(context, 1, new Intent(this.context, Hatirlatma.class), PendingIntent.FLAG_CANCEL_CURRENT);
            // The chosen sound is played by MediaPlayer, separately from the notification itself.
            playSound(context);

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, null);
                String appName = context.getString(R.string.app_name);
                mBuilder.setTicker(appName);
                mBuilder.setSmallIcon(R.mipmap.ic_launcher_round);
                mBuilder.setContentTitle(title);
                mBuilder.setContentIntent(mPendingIntent);
                mBuilder.setWhen(System.currentTimeMillis());
                mBuilder.setAutoCancel(true);
                mBuilder.setColor(context.getResources().getColor(R.color.colorPrimaryDark));
                // The subtext repeats the app name only below Nougat.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    mBuilder.setSubText(context.getResources().getString(R.string.app_name));
                if (SettingsActivity.SettingsFragment.isLightEnabled(context))
                    mBuilder.setLights(Color.BLUE, 500, 500);
                if (SettingsActivity.SettingsFragment.isVibrationEnabled(this.context))
                    mBuilder.setVibrate(pattern);
                Notification notification = mBuilder.build();
                notificationManager.notify(1, notification);
            } else {
                // Android O and later require a notification channel
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Must match the channel id given to the builder below. Re-creating a channel that
                    // already exists keeps its earlier light and vibration settings.
                    NotificationChannel channel = new NotificationChannel("BirAyetHadis", context.getResources().getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
                    if (SettingsActivity.SettingsFragment.isLightEnabled(context)) {
                        channel.enableLights(true);
                        channel.setLightColor(Color.BLUE);
                    }
                    if (SettingsActivity.SettingsFragment.isVibrationEnabled(this.context))
                        channel.setVibrationPattern(pattern);
                    notificationManager.createNotificationChannel(channel);
                }
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "BirAyetHadis");
                mBuilder.setContentTitle(title);
                mBuilder.setContentIntent(mPendingIntent);
                mBuilder.setWhen(System.currentTimeMillis());
                mBuilder.setAutoCancel(true);
                mBuilder.setSmallIcon(R.mipmap.ic_launcher_round);
                mBuilder.setColor(context.getResources().getColor(R.color.colorPrimaryDark));
                // In this branch only API 26 also sets lights and vibration on the builder; later
                // versions rely on the channel settings alone.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
                    if (SettingsActivity.SettingsFragment.isLightEnabled(context))
                        mBuilder.setLights(Color.BLUE, 500, 500);
                    if (SettingsActivity.SettingsFragment.isVibrationEnabled(this.context))
                        mBuilder.setVibrate(pattern);
                }
                Notification notification = mBuilder.build();
                notificationManager.notify(12, notification);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the stored path when "hatirlatma_sesset_alarm_ses_content" is non-blank, otherwise
     * parses the reminder URI; a blank URI plays nothing, and a null one throws inside the try and
     * reaches the release in the catch.
     */
    public final void playSound(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            String soundUri = SettingsActivity.SettingsFragment.getReminderSoundUri(context);
            if (soundUri.trim().length() > 0) {
                String soundPath = PreferenceManager.getDefaultSharedPreferences(context).getString("hatirlatma_sesset_alarm_ses_content", "");
                if (soundPath.trim().length() == 0)
                    mediaPlayer.setDataSource(context, Uri.parse(soundUri));
                else
                    mediaPlayer.setDataSource(soundPath);
                // The player must be prepared before start; a failing source throws here and is
                // released by the catch.
                mediaPlayer.prepare();
                mediaPlayer.setLooping(false);
                // The player is released once the sound ends; with no sound or a failure, at once.
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.start();
            } else {
                mediaPlayer.release();
            }
        } catch (Exception ignored) {
            mediaPlayer.release();
        }
    }

    /**
     * Every broadcast, timed or not, ends by scheduling again; because the PendingIntent matches,
     * the new alarm replaces any pending one instead of adding a second.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents without the extra default to false and only reschedule the alarm.
        boolean isTimed = intent.getBooleanExtra("timed", false);
        if (isTimed) {
            this.context = context;
            if (SettingsActivity.SettingsFragment.isServiceActivated(context))
                new ShowNotificationTask().execute();
        }
        scheduleAlarm(context);
    }
}
