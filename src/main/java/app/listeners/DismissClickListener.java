/*
 * Click handler that only closes the main activity's menu dialog, which the activity must have
 * created before any click.
 */
package app.listeners;

import android.view.View;

import uyg.birayethadisdua.com.MainActivity;

public class DismissClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public DismissClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.menuDialog.dismiss();
    }
}
