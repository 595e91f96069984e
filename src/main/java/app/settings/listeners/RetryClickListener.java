/*
 * Click handler that builds a system-settings intent from the fragment's package name and starts
 * it through that fragment.
 */
package app.settings.listeners;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import uyg.birayethadisdua.activty.SettingsActivity;

/**
 * The storage snackbar's retry action: opens this app's page in the system settings, so that the
 * permission can be granted there. On return the fragment re-checks it under request code 86.
 */
public class RetryClickListener implements View.OnClickListener {

    public final SettingsActivity.SettingsFragment settingsFragment;

    public RetryClickListener(SettingsActivity.SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", settingsFragment.context.getPackageName(), null));
        // Started through the fragment, so the result for 86 comes back to it; the activity sees a
        // code whose low 16 bits are 86, as SettingsActivityTest checks.
        settingsFragment.startActivityForResult(intent, 86);
    }
}
