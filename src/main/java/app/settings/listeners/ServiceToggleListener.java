/*
 * On a click of the service preference, reads the stored activateService flag and schedules or
 * cancels the reminder alarm to match. It then has the settings fragment refresh its preferences.
 */
package app.settings.listeners;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import uyg.birayethadisdua.activty.SettingsActivity;
import uyg.birayethadisdua.util.HatirlatmaBroadcastReceiver;

public class ServiceToggleListener implements Preference.OnPreferenceClickListener {

    public final SettingsActivity.SettingsFragment settingsFragment;

    public ServiceToggleListener(SettingsActivity.SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // A missing flag counts as on, so the alarm is scheduled.
        boolean isChecked = PreferenceManager.getDefaultSharedPreferences(settingsFragment.context).getBoolean("activateService", true);
        if (isChecked) {
            HatirlatmaBroadcastReceiver.scheduleAlarm(settingsFragment.context);
        } else {
            HatirlatmaBroadcastReceiver.cancelAlarm(settingsFragment.context);
        }
        settingsFragment.refreshPreferences();
        return true;
    }
}
