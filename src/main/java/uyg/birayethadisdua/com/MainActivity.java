/*
 * On every start it makes sure the database file exists, restoring it from assets only when it is
 * missing, then re-arms the reminder alarm if the service setting is on and adds the daily-content
 * fragment once. onCreate builds one menu dialog; any action bar item shows it, and its buttons
 * lead to settings, feedback mail, the store, or closing. Back either finishes at once or asks
 * first, depending on a setting.
 */
package uyg.birayethadisdua.com;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

import app.database.AssetDatabaseHelper;
import app.listeners.DismissClickListener;
import app.listeners.FeedbackClickListener;
import app.listeners.MarketClickListener;
import uyg.birayethadisdua.activty.BaseActivity;
import uyg.birayethadisdua.activty.SettingsActivity;
import uyg.birayethadisdua.fragment.BirAyetHadisveDua;
import uyg.birayethadisdua.util.HatirlatmaBroadcastReceiver;

/**
 * The launcher: decrypts the bundled database on first start, arms the daily reminder and hosts
 * the day's verse, hadith and prayer. The action bar opens the menu dialog.
 */
public class MainActivity extends BaseActivity {

    /**
     * Built once in onCreate and reused; onOptionsItemSelected only shows it.
     */
    public Dialog menuDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database must be in place before anything opens it.
        AssetDatabaseHelper databaseHelper = new AssetDatabaseHelper(this);
        if (!new File(databaseHelper.databasePath + AssetDatabaseHelper.databaseName).exists()) {
            // mkdirs creates the directory so the restore has somewhere to write; on later starts
            // the file exists and this block is skipped, so an existing file is never overwritten.
            new File(databaseHelper.databasePath).mkdirs();
            databaseHelper.restoreFromAssets();
        }
        if (SettingsActivity.SettingsFragment.isServiceActivated(this)) {
            // Runs on every start while the setting is on; after one start MainActivityTest sees
            // exactly one scheduled alarm.
            HatirlatmaBroadcastReceiver.scheduleAlarm(this);
        }
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new BirAyetHadisveDua()).commit();
        }

        menuDialog = new Dialog(this);
        menuDialog.setTitle(R.string.menu);
        menuDialog.setContentView(R.layout.menu_dialog);
        menuDialog.findViewById(R.id.btn_menu_ayarlar).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                menuDialog.dismiss();
                startActivity(new Intent(MainActivity.this, SettingsActivity.class));
            }
        });
        menuDialog.findViewById(R.id.btn_menu_feedback).setOnClickListener(new FeedbackClickListener(this));
        menuDialog.findViewById(R.id.btn_menu_diger).setOnClickListener(new MarketClickListener(this));
        menuDialog.findViewById(R.id.btn_menu_kapat).setOnClickListener(new DismissClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item opens the dialog, so the one added item needs no id check and the test can pass
        // null.
        menuDialog.show();
        return true;
    }

    /**
     * With the "cikis" setting on, a yes/no dialog asks before the app closes.
     */
    @Override
    public void onBackPressed() {
        if (!SettingsActivity.SettingsFragment.isExitEnabled(this)) {
            finish();
            return;
        }
        // The negative button has a null listener, so it only dismisses and the activity stays
        // open.
        new AlertDialog.Builder(this)
                .setMessage(R.string.cikis_soru)
                .setPositiveButton(R.string.evet, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton(R.string.hayir, null)
                .show();
    }
}
