/*
 * On a click of the time preference, seeds the fragment's hour and minute from the time shown in
 * the summary. It falls back to loadCurrentTime when the summary is not five characters, then
 * opens a 24-hour TimePickerDialog whose result goes to the fragment's timeListener.
 */
package app.settings.listeners;

import android.app.TimePickerDialog;
import android.content.DialogInterface;

import androidx.preference.Preference;

import uyg.birayethadisdua.activty.SettingsActivity;
import uyg.birayethadisdua.com.R;

public class TimePickerClickListener implements Preference.OnPreferenceClickListener {
    public final SettingsActivity.SettingsFragment settingsFragment;

    public TimePickerClickListener(SettingsActivity.SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            // stored time is expected as "HH:mm"
            if (this.settingsFragment.timePreference.getSummary().toString().trim().length() == 5) {
                // A summary of 07:45 gives hour 7 and minute 45, with the colon at index 2
                // skipped.
                this.settingsFragment.hour = Integer.parseInt(this.settingsFragment.timePreference.getSummary().toString().trim().substring(0, 2));
                this.settingsFragment.minute = Integer.parseInt(this.settingsFragment.timePreference.getSummary().toString().trim().substring(3, 5));
            } else {
                this.settingsFragment.loadCurrentTime();
            }
        } catch (Exception e) {
        }
        // If parsing failed, the exception was ignored and hour and minute keep their earlier
        // values, which then seed the dialog. The final true selects the 24-hour view.
        TimePickerDialog dialog = new TimePickerDialog(this.settingsFragment.context, this.settingsFragment.timeListener, this.settingsFragment.hour, this.settingsFragment.minute, true);
        // The dialog is its own button listener, so the positive button still reports the chosen
        // time to timeListener.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.settingsFragment.getResources().getString(R.string.dialog_tarih_sec), dialog);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.settingsFragment.getResources().getString(R.string.dialog_tarih_iptal), dialog);
        dialog.show();
        return true;
    }
}
