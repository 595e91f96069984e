/*
 * Robolectric tests for the settings fragment: the service switch cancelling or scheduling the
 * alarm and toggling its sound, vibration and light options; the time picker round trip; the
 * alarm-clock switch and the text size summary; the storage permission path of the sound option,
 * including the snackbar retry through the app's system settings page; and storing or clearing a
 * picked ringtone. Each test starts from a fresh SettingsActivity, reaching the fragment's public
 * fields and the default shared preferences.
 */
package uyg.birayethadisdua.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.util.DataSource;

import uyg.birayethadisdua.com.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity activity;
    private SettingsActivity.SettingsFragment fragment;
    private SharedPreferences preferences;

    @Before
    public void openSettings() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings fragment is hosted in R.id.container.
        fragment = (SettingsActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Reads alarms scheduled through the test app's AlarmManager.
     */
    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void serviceSwitchCancelsOrSchedulesTheAlarmAndTogglesSoundVibrationLight() {
        // The first click turns the switch off, so it starts on; a second click brings back one
        // alarm and the three options.
        fragment.findPreference("activateService").performClick();
        assertFalse(preferences.getBoolean("activateService", true));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertFalse(fragment.soundPreference.isEnabled() || fragment.vibrationPreference.isEnabled() || fragment.lightPreference.isEnabled());

        fragment.findPreference("activateService").performClick();
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertTrue(fragment.soundPreference.isEnabled() && fragment.vibrationPreference.isEnabled() && fragment.lightPreference.isEnabled());
    }

    @Test
    public void timePickerStartsAtTheStoredTimeAndSavesThePick() {
        // 09:00 is the summary when no time has been stored.
        assertEquals("09:00", fragment.timePreference.getSummary().toString());
        fragment.timePreference.performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        ShadowTimePickerDialog shadow = shadowOf(dialog);
        assertEquals(9, shadow.getHourOfDay());
        assertEquals(0, shadow.getMinute());
        assertTrue(shadow.getIs24HourView());

        // Setting 7 and 5 and pressing the positive button acts like a user pick; the stored text
        // is zero-padded as "07:05", and idling the main looper lets posted work finish first.
        dialog.updateTime(7, 5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07:05", preferences.getString("updateTime", ""));
        assertEquals("07:05", fragment.timePreference.getSummary().toString());
    }

    @Test
    public void alarmSwitchReschedulesAsAnAlarmClockAndTextSizeShowsInTheSummary() {
        fragment.findPreference("alarm_simge").performClick();
        assertTrue(preferences.getBoolean("alarm_simge", false));
        // AlarmClockInfo is present only on alarms set through setAlarmClock, which shows the
        // switch changed how the alarm is scheduled.
        assertNotNull(alarms().getScheduledAlarms().get(0).getAlarmClockInfo());

        // textSizePreference is static and read through the class; its default summary shows 16.
        assertEquals("Yazı Boyutu 16", SettingsActivity.SettingsFragment.textSizePreference.getSummary().toString());
        // callChangeListener runs the listener as a user change would, and the summary follows
        // with 20.
        SettingsActivity.SettingsFragment.textSizePreference.callChangeListener(20);
        assertEquals("Yazı Boyutu 20", SettingsActivity.SettingsFragment.textSizePreference.getSummary().toString());
    }

    @Test
    public void soundAsksForStoragePermissionOffersRetryAndOpensThePickerOnceHeld() {
        ShadowActivity shadow = shadowOf(activity);
        fragment.soundPreference.performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Fragment requests carry extra bits above the low 16, so the code is masked before
        // comparing with 85.
        assertEquals(85, request.requestCode & 0xffff);
        // Robolectric records a permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS; reading it here also takes it off the queue before the retry
        // is checked.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivityForResult().intent.getAction());
        TextView snackbarText = fragment.snackbar.getView().findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.storage_per), snackbarText.getText().toString());

        // The snackbar's action is the retry listener, which opens this app's details page under
        // 86.
        fragment.snackbar.getView().findViewById(R.id.snackbar_action).performClick();
        ShadowActivity.IntentForResult retry = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, retry.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), retry.intent.getDataString());
        assertEquals(86, retry.requestCode & 0xffff);

        // Back from the settings page without the permission: nothing opens; with it, the picker.
        shadow.receiveResult(retry.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivityForResult());
        // Granting first and then retrying again makes the 86 result find the permission and open
        // the picker under 99.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        fragment.snackbar.getView().findViewById(R.id.snackbar_action).performClick();
        // The result code does not matter: the fragment checks the permission itself, so
        // RESULT_CANCELED still leads to the picker.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        assertEquals(99, picker.requestCode & 0xffff);

        // Replaying the original 85 request as granted also opens the picker, and a later click
        // goes straight to it because the permission is now held.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, shadow.getNextStartedActivityForResult().intent.getAction());
        fragment.soundPreference.performClick();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, shadow.getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void pickedRingtoneIsStoredAndShownAndNoneClearsIt() {
        // Granted up front so the click skips the permission request and opens the picker.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        fragment.soundPreference.performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        Uri sound = Uri.parse("file:///system/media/audio/notifications/ping.ogg");
        // The host's media player plays only what it is told of.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, sound), new ShadowMediaPlayer.MediaInfo());
        // The picked URI comes back as EXTRA_RINGTONE_PICKED_URI; it is stored as a string, and
        // the summary joins sound_select1, a colon and the stored title "ping.ogg".
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        assertEquals(sound.toString(), SettingsActivity.SettingsFragment.getReminderSoundUri(activity));
        assertEquals("ping.ogg", preferences.getString("hatirlatma_sesalarm_ses_title", ""));
        assertEquals(activity.getString(R.string.sound_select1) + ":ping.ogg", fragment.soundPreference.getSummary().toString());

        fragment.soundPreference.performClick();
        // An OK result without a URI is the picker's none choice: the stored URI becomes empty and
        // the summary keeps only the colon.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals("", SettingsActivity.SettingsFragment.getReminderSoundUri(activity));
        assertEquals(activity.getString(R.string.sound_select1) + ":", fragment.soundPreference.getSummary().toString());
    }
}
