/*
 * Settings screen: the activity sets the toolbar title, keeps its root layout in a static field
 * and puts a SettingsFragment into the container. The fragment inflates the preferences XML, shows
 * current values as summaries and attaches listeners for the service toggle, time, alarm icon,
 * text size and sound. Sound choice passes through a storage-permission step to the system
 * ringtone picker, whose result is stored as a URI, a title and, for content URIs, a file path.
 * Static getters read the same default SharedPreferences keys with fixed fallbacks, so other code
 * can read settings without the fragment.
 */
package uyg.birayethadisdua.activty;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TimePicker;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.settings.listeners.AlarmToggleListener;
import app.settings.listeners.ServiceToggleListener;
import app.settings.listeners.StoragePermissionClickListener;
import app.settings.listeners.TextSizeListener;
import app.settings.listeners.TimePickerClickListener;
import app.util.IntentUtils;
import uyg.birayethadisdua.com.R;

public class SettingsActivity extends BaseActivity {

    /**
     * Static, so code outside the activity can reach it; it points at the layout of the most
     * recently created activity.
     */
    public static CoordinatorLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        this.setupToolbar(getResources().getString(R.string.menu_ayarlar));
        rootLayout = findViewById(R.id.cl_root);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replaces the container's content
        transaction.replace(R.id.container, new SettingsFragment(), null);
        transaction.commit();
    }

    /**
     * Public and static with the default constructor, as the system needs to recreate fragments.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {
        public static String alarmIconKey = "alarm_simge";
        /**
         * Static, so these point at the preferences of the most recently created fragment.
         */
        public static Preference alarmPreference;
        public static Preference textSizePreference;
        public Context context;
        public Preference reminderPreference;
        /**
         * hour, minute and hourMinute are filled by loadCurrentTime: hourMinute as HHmm digits,
         * hour and minute as ints.
         */
        public int hour;
        public int minute;
        public String hourMinute;
        /**
         * Hands the picked time to saveTime, which pads, shows and stores it.
         */
        public TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                saveTime(selectedHour, selectedMinute);
            }
        };

        /**
         * Set to this in onCreatePreferences; onActivityResult checks the permission against its
         * activity.
         */
        public Fragment permissionFragment;
        /**
         * Sent with the picker intent and matched in onActivityResult to recognize the picker's
         * result.
         */
        public int ringtoneRequestCode = 99;
        /**
         * Dismissed, when set, before the ringtone picker opens.
         */
        public Snackbar snackbar;
        public Preference timePreference;
        public Preference vibrationPreference;
        public Preference lightPreference;
        public Preference soundPreference;
        public Preference extraPreference;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // context must be set first, since every preference read and summary below uses it.
            context = getActivity();
            permissionFragment = this;
            // Preferences must be inflated before findPreference, which returns null for keys not
            // yet loaded.
            setPreferencesFromResource(R.xml.preferences, rootKey);
            timePreference = findPreference("updateTime");
            soundPreference = findPreference("hatirlatma_ses");
            vibrationPreference = findPreference("titresim");
            lightPreference = findPreference("isik");
            alarmPreference = findPreference(alarmIconKey);
            textSizePreference = findPreference("txtSize");
            // Shows the stored time or 09:00, the same fallback getReminderTime uses.
            timePreference.setSummary(PreferenceManager.getDefaultSharedPreferences(context).getString("updateTime", "09:00"));
            textSizePreference.setSummary("Yazı Boyutu " + getTextSize(context));
            findPreference("activateService").setOnPreferenceClickListener(new ServiceToggleListener(this));
            timePreference.setOnPreferenceClickListener(new TimePickerClickListener(this));
            alarmPreference.setOnPreferenceChangeListener(new AlarmToggleListener(this));
            textSizePreference.setOnPreferenceChangeListener(new TextSizeListener(this));
            // Sound selection starts at StoragePermissionClickListener;
            // onStoragePermissionGranted, onRequestPermissionsResult and onActivityResult each
            // lead on to openRingtonePicker.
            soundPreference.setOnPreferenceClickListener(new StoragePermissionClickListener(this));
            // Runs last, because it needs the sound, vibration and light preferences already
            // found.
            refreshPreferences();
        }

        /**
         * Static bridge so a caller holding only the fragment can open the picker.
         */
        public static void onStoragePermissionGranted(final SettingsFragment settingsFragment) {
            settingsFragment.openRingtonePicker();
        }

        public void loadCurrentTime() {
            // Fallback HHmm value kept if formatting or cutting the current time throws.
            String time = "0903";
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy_HH:mm:ss");
                String currentDateTime = sdf.format(new Date());
                // In dd.MM.yyyy_HH:mm:ss the hour sits at 11 to 13 and the minute at 14 to 16, so
                // 14:07 yields "1407".
                String hour = currentDateTime.substring(11, 13);
                hour = IntentUtils.padWithZeros(hour,2);
                String minute = currentDateTime.substring(14, 16);
                minute = IntentUtils.padWithZeros(minute,2);
                time = hour + minute;
                if (time.length() == 3) {
                    time += "0";
                }
            } catch (Exception e) {

            }
            hourMinute = time;
            try {
                // "1407" parses to hour 14 and minute 7; on a parse failure both fields keep their
                // earlier values.
                hour = Integer.parseInt(hourMinute.substring(0, 2));
                minute = Integer.parseInt(hourMinute.substring(2, 4));
            } catch (Exception e) {

            }
        }

        /**
         * These static readers use the default SharedPreferences; a missing service, light or
         * vibration key reads as on.
         */
        public static boolean isServiceActivated(final Context context) {
            final SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return preferences.getBoolean("activateService", true);
        }

        public static boolean isLightEnabled(final Context context) {
            final SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return preferences.getBoolean("isik", true);
        }

        public static boolean isVibrationEnabled(final Context context) {
            final SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return preferences.getBoolean("titresim", true);
        }

        /**
         * The stored HH:mm value gets seconds appended, so "09:00" becomes Time 09:00:00; a
         * malformed stored string makes Time.valueOf throw IllegalArgumentException.
         */
        public static Time getReminderTime(final Context context) {
            final SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            String time = preferences.getString("updateTime", "09:00"); // Default: 09:00
            time += ":00"; // Saniye bilgisi eklenecek
            return Time.valueOf(time);
        }

        /**
         * Hatirlatma passes this value straight to setTextSize.
         */
        public static int getTextSize(final Context context) {
            final SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return preferences.getInt("txtSize", 16); // Default: 16
        }

        /**
         * Returns the picked ringtone URI string written by onActivityResult, or empty when none
         * is stored or after resetSound.
         */
        public static String getReminderSoundUri(final Context context) {
            final SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return preferences.getString("hatirlatma_sesalarm_ses",
                    "");
        }

        public static boolean isExitEnabled(final Context context) {
            final SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return preferences.getBoolean("cikis", true); // Default: true
        }

        /**
         * Stores the resolved file path, or empty, under its own key; commit writes synchronously.
         */
        public static void saveSoundContent(final Context context, String content) {
            final SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            preferences.edit().putString("hatirlatma_sesset_alarm_ses_content", content).commit();
        }

        /**
         * Rebuilds the sound summary from the stored title each time the screen shows; with no
         * title it ends in a bare colon.
         */
        @Override
        public void onResume() {
            super.onResume();
            String soundTitle = PreferenceManager
                    .getDefaultSharedPreferences(context).
                            getString("hatirlatma_sesalarm_ses_title", "");
            String summary = context.getResources().getString(R.string.sound_select1);
            summary +=  ":" + soundTitle;
            soundPreference.setSummary(summary);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Permission results
            try {
                // Request code 86: if storage write permission is now granted, open the picker and
                // stop; otherwise fall through, where the ringtone branch does not match.
                if (requestCode == 86) {
                    boolean storageEnabled;
                    try {
                        // Any failure of the check counts as not granted.
                        storageEnabled = ContextCompat.checkSelfPermission(permissionFragment.getActivity(),
                                "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                    } catch (Exception e) {
                        storageEnabled = false;
                    }
                    if (storageEnabled) {
                        openRingtonePicker();
                        return;
                    }
                }
                // Ringtone picker results
                if (requestCode == ringtoneRequestCode) {
                    // Null data leaves the stored sound untouched.
                    if (data != null) {
                        Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                        // A null picked URI means Silent was chosen, so all sound keys are
                        // cleared.
                        if (ringtone != null) {
                            // Content URIs are looked up in MediaStore for their file path in the
                            // DATA column; if the query fails the path stays empty and the cursor
                            // is still closed.
                            if (ringtone.toString().startsWith("content://")) {
                                String ring = "";
                                Cursor cursor = null;
                                try {
                                    String[] filePathColumn = {MediaStore.Audio.Media.DATA};
                                    cursor = context.getContentResolver().query(ringtone,
                                            filePathColumn, null, null, null);
                                    cursor.moveToFirst();
                                    ring = cursor.getString(cursor
                                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                                    cursor.close();
                                } catch (Exception e1) {
                                    if (cursor != null) cursor.close();
                                }
                                saveSoundContent(context, ring);
                            } else {
                                saveSoundContent(context, "");
                            }
                            // The Ringtone supplies the display title; a null Ringtone throws on
                            // getTitle and the outer catch resets the sound.
                            Ringtone alarm = RingtoneManager.getRingtone(context, ringtone);
                            String alarmSound = ringtone.toString();
                            String alarmName = alarm.getTitle(context);
                            // URI string and title go under two keys that getReminderSoundUri and
                            // onResume read back.
                            PreferenceManager.getDefaultSharedPreferences(context)
                                    .edit().putString("hatirlatma_sesalarm_ses",
                                    alarmSound).commit();
                            PreferenceManager.getDefaultSharedPreferences(context)
                                    .edit().putString("hatirlatma_sesalarm_ses_title",
                                    alarmName).commit();
                            String summary = context.getResources().getString(R.string.sound_select1);
                            summary += ":" + alarmName;
                            soundPreference.setSummary(summary);
                        } else {
                            resetSound();
                        }
                    }
                }
            } catch (Exception e) {
                resetSound();
            }
        }

        /**
         * Clears the URI, title and file path; the empty URI makes openRingtonePicker preselect
         * Silent next time.
         */
        public final void resetSound() {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("hatirlatma_sesalarm_ses", "").commit();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("hatirlatma_sesalarm_ses_title", "").commit();
            saveSoundContent(context, "");
            String summary = context.getResources().getString(R.string.sound_select1);
            summary +=  ":";
            soundPreference.setSummary(summary);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Only request code 85 is handled; any other code is ignored.
            switch (requestCode) {
                case 85: {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // If request is cancelled, the result arrays are empty.
                        openRingtonePicker();
                    }
                    break;
                }
            }
        }

        /**
         * Disables the sound, vibration and light rows while activateService is off; a missing key
         * counts as on.
         */
        public final void refreshPreferences() {
            boolean enablePreferences = PreferenceManager
                    .getDefaultSharedPreferences(context).
                            getBoolean("activateService", true);
            soundPreference.setEnabled(enablePreferences);
            vibrationPreference.setEnabled(enablePreferences);
            lightPreference.setEnabled(enablePreferences);
        }

        /**
         * Opens the system ringtone picker preselected to the stored sound; its result comes back
         * to onActivityResult under ringtoneRequestCode.
         */
        public final void openRingtonePicker() {
            try {
                if (snackbar != null) {
                    snackbar.dismiss();
                }
            } catch (Exception e) {

            }
            final Intent intentForRingtoneManager = new Intent(
                    RingtoneManager.ACTION_RINGTONE_PICKER);
            // Offers every ringtone type plus Default and Silent entries, with Default mapped to
            // the system notification sound.
            intentForRingtoneManager.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
            intentForRingtoneManager.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intentForRingtoneManager.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            intentForRingtoneManager.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
            String existingValue = PreferenceManager.getDefaultSharedPreferences(context).getString("hatirlatma_sesalarm_ses", "");
            if (existingValue != null) {
                if (existingValue.length() == 0) {
                    // Select "Silent"
                    intentForRingtoneManager.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                } else {
                    intentForRingtoneManager.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(existingValue));
                }
            } else {
                // A null stored value preselects the default notification sound.
                intentForRingtoneManager.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
            }
            startActivityForResult(intentForRingtoneManager,ringtoneRequestCode);
        }

        /**
         * Pads both parts to two digits, so 7 and 5 become "07:05", which fills the summary and
         * the updateTime key; getReminderTime later reads it back as 07:05:00.
         */
        public void saveTime(final int hour, final int minute) {
            String hourText = "";
            if (String.valueOf(hour).length() == 1) {
                hourText = "0" + String.valueOf(hour);
            } else {
                hourText = String.valueOf(hour);
            }
            String minuteText = "";
            if (String.valueOf(minute).length() == 1) {
                minuteText = "0" + String.valueOf(minute);
            } else {
                minuteText = String.valueOf(minute);
            }
            String time = hourText + ":" + minuteText;
            timePreference.setSummary(time);
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("updateTime", time).commit();
        }
    }
}
