/*
 * Base activity whose one helper fills in the action bar for each screen.
 */
package uyg.birayethadisdua.activty;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's screens: an AppCompat activity whose action bar carries the screen title.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Titles the action bar and shows its up arrow, which reports android.R.id.home.
     */
    public void setupToolbar(String title) {
        // Needs a theme that supplies an action bar, since getSupportActionBar() returns null
        // without one.
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
