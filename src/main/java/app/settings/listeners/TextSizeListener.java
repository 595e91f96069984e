/*
 * Updates the text-size preference's summary to a label followed by the newly chosen value.
 */
package app.settings.listeners;

import androidx.preference.Preference;

import uyg.birayethadisdua.activty.SettingsActivity;

public class TextSizeListener implements Preference.OnPreferenceChangeListener {

    /**
     * The fragment argument is unused; the summary goes to the static textSizePreference instead.
     */
    public TextSizeListener(SettingsActivity.SettingsFragment settingsFragment) {
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object obj) {
        SettingsActivity.SettingsFragment.textSizePreference.setSummary("Yazı Boyutu " + obj.toString());
        return true;
    }
}
