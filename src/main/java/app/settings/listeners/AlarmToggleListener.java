/*
 * Handles a change of the alarm preference. It copies the new on/off value into default shared
 * preferences under alarmIconKey, then asks HatirlatmaBroadcastReceiver to reschedule the
 * reminder.
 */
package app.settings.listeners;

import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import uyg.birayethadisdua.activty.SettingsActivity;
import uyg.birayethadisdua.util.HatirlatmaBroadcastReceiver;

public class AlarmToggleListener implements Preference.OnPreferenceChangeListener {

    public final SettingsActivity.SettingsFragment settingsFragment;

    public AlarmToggleListener(SettingsActivity.SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Going through toString means a Boolean value or a "true"/"false" string both parse, and
        // any other text counts as false.
        boolean isChecked = Boolean.parseBoolean(newValue.toString());
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(settingsFragment.context).edit();
        // commit writes before returning, so the value is already stored when rescheduleAlarm
        // runs.
        editor.putBoolean(SettingsActivity.SettingsFragment.alarmIconKey, isChecked).commit();
        HatirlatmaBroadcastReceiver.rescheduleAlarm(settingsFragment.context);
        // Returning true lets the preference keep the new value as well.
        return true;
    }
}
