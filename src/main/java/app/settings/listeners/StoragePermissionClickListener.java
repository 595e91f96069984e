/*
 * Handles a click on the storage preference. On Lollipop and later it checks the
 * write-external-storage permission; if the permission is missing, it requests it and shows a
 * persistent red snackbar with a retry action. When the permission is held, or on older versions,
 * it passes on to the fragment's onStoragePermissionGranted.
 */
package app.settings.listeners;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import com.google.android.material.snackbar.Snackbar;

import uyg.birayethadisdua.activty.SettingsActivity;
import uyg.birayethadisdua.com.R;

public class StoragePermissionClickListener implements Preference.OnPreferenceClickListener {

    public final SettingsActivity.SettingsFragment settingsFragment;

    public StoragePermissionClickListener(SettingsActivity.SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Fragment permissionFragment = settingsFragment.permissionFragment;
            boolean granted;
            try {
                // If this throws, for instance because the fragment has no activity, the
                // permission is treated as missing.
                if (ContextCompat.checkSelfPermission(permissionFragment.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                } else {
                    // The request goes through permissionFragment with code 85, so its result
                    // comes back to that fragment under that code.
                    permissionFragment.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 85);
                    granted = false;
                }
            } catch (Exception e) {
                granted = false;
            }
            if (!granted) {
                // Permission missing: show a red snackbar offering to ask again
                Snackbar snackbar = Snackbar.make(SettingsActivity.rootLayout, settingsFragment.getActivity().getResources().getString(R.string.storage_per), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(settingsFragment.getActivity().getResources().getString(R.string.storage_retry), new RetryClickListener(settingsFragment));
                // The snackbar is kept on the fragment and shown through that field.
                settingsFragment.snackbar = snackbar;
                View snackbarView = snackbar.getView();
                // Restyles the default snackbar views: white 14sp text without forced capitals on
                // a red background, for both the message and the action button.
                snackbarView.setBackground(settingsFragment.getActivity().getResources().getDrawable(R.drawable.row_snackbar_red));
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
                textView.setAllCaps(false);
                Button button = snackbarView.findViewById(R.id.snackbar_action);
                button.setTextColor(Color.WHITE);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0F);
                button.setAllCaps(false);
                settingsFragment.snackbar.show();
                // Returning here means onStoragePermissionGranted runs only when the permission is
                // held or the version check is skipped.
                return true;
            }
        }
        SettingsActivity.SettingsFragment.onStoragePermissionGranted(settingsFragment);
        return true;
    }
}
