/*
 * Screen that shows one day's verse, hadith and prayer with their sources. onCreate turns today's
 * date into a yyyyMMdd number, sizes the six text views from the text-size setting, wires the
 * share buttons and then starts ReminderLoadTask. The task shows a spinner, queries the asset
 * database in the background with two fallbacks, then fills the views from the first loaded entry
 * and reveals the header. The loaded list is static and is what the share buttons and the share
 * menu item read, through shareSection.
 */
package uyg.birayethadisdua.activty;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.database.AssetDatabaseHelper;
import app.database.DailyContent;
import app.util.IntentUtils;
import uyg.birayethadisdua.com.R;

@SuppressLint("SimpleDateFormat")
public class Hatirlatma extends BaseActivity {

    /**
     * Static, so the helper and the loaded list outlive any single instance. shareSection reads
     * entry 0 and shares nothing while no row is loaded.
     */
    public static AssetDatabaseHelper reminderDb;
    /**
     * Created by the load task in onPreExecute; dismissed when loading ends and in onDestroy.
     */
    public Dialog progressDialog = null;
    public TextView verseText;
    public TextView verseSourceText;
    public TextView hadithText;
    public TextView hadithSourceText;
    public TextView duaText;
    public TextView duaSourceText;
    public LinearLayout headerLayout;
    /**
     * Set in onCreate before the load task runs, since doInBackground queries with it.
     */
    public long reminderDate;
    /**
     * Replaced whole by doInBackground rather than filled in place; it starts empty, so sharing
     * before a load shares nothing.
     */
    public static ArrayList<DailyContent> reminders = new ArrayList<>();

    /**
     * Inner class, so it reads this activity's reminderDate and views while writing the static
     * list.
     */
    public class ReminderLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            progressDialog = new Dialog(Hatirlatma.this, R.style.TransparentProgressDialog);
            // requestFeature must come before setContentView, which would otherwise make the
            // window reject it.
            progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.progressbar_handler);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(true);
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            // Each query opens the database and closes it right after; the exact date key is tried
            // first.
            reminderDb.openDatabase();
            reminders = reminderDb.loadContent(reminderDate, 0);
            reminderDb.close();
            // No row for today: retry with date 0 and second argument 0; still none: date 0 with
            // second argument 1. If all three come back empty the list stays empty and the views
            // are left untouched.
            if (reminders.size() == 0) {
                reminderDb.openDatabase();
                reminders = reminderDb.loadContent(0L, 0);
                reminderDb.close();
            }
            if (reminders.size() == 0) {
                reminderDb.openDatabase();
                reminders = reminderDb.loadContent(0L, 1);
                reminderDb.close();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Runs on the UI thread, so views may be changed here; the header is made visible only
            // when an entry loaded, while the spinner is dismissed either way.
            if (reminders.size() > 0) {
                headerLayout.setVisibility(View.VISIBLE);
                verseText.setText(reminders.get(0).verse);
                verseSourceText.setText(reminders.get(0).verseSource);
                hadithText.setText(reminders.get(0).hadith);
                hadithSourceText.setText(reminders.get(0).hadithSource);
                duaText.setText(reminders.get(0).prayer);
                duaSourceText.setText(reminders.get(0).prayerSource);
            }
            progressDialog.dismiss();
        }
    }

    /**
     * section -1 shares all three parts, 0 the verse, 1 the hadith, 2 the prayer. Any other value
     * shares an empty text and subject. The first loaded entry is shared; with none, nothing is.
     */
    public static void shareSection(Context context, ArrayList<DailyContent> reminders, int section) {
        if (reminders.size() == 0) return;
        String text = "";
        String subject = "";
        if (section == -1) {
            // The full share lists each part as title, text and source, separated by blank lines,
            // with a fixed signature after three newlines.
            text = context.getResources().getString(R.string.bir_ayet) +
                    "\n" + reminders.get(0).verse + "\n" + reminders.get(0).verseSource +
                    "\n\n" + context.getResources().getString(R.string.bir_hadis) +
                    "\n" + reminders.get(0).hadith + "\n" + reminders.get(0).hadithSource +
                    "\n\n" + context.getResources().getString(R.string.bir_dua) +
                    "\n" + reminders.get(0).prayer + "\n" + reminders.get(0).prayerSource +
                    "\n\n\n" + "Sample Studio" + "  contact@samplestudio.example";
            // The subject names the app for the full share and the single part for the other
            // sections.
            subject = context.getResources().getString(R.string.app_name) + " " +
                    context.getResources().getString(R.string.menu_paylas);
        } else if (section == 0) {
            text = context.getResources().getString(R.string.bir_ayet) +
                    "\n" + reminders.get(0).verse + "\n" + reminders.get(0).verseSource +
                    "\n\n" + "Sample Studio" + "  contact@samplestudio.example";
            subject = context.getResources().getString(R.string.bir_ayet) + " " +
                    context.getResources().getString(R.string.menu_paylas);
        } else if (section == 1) {
            text = context.getResources().getString(R.string.bir_hadis) +
                    "\n" + reminders.get(0).hadith + "\n" + reminders.get(0).hadithSource +
                    "\n\n" + "Sample Studio" + "  contact@samplestudio.example";
            subject = context.getResources().getString(R.string.bir_hadis) + " " +
                    context.getResources().getString(R.string.menu_paylas);
        } else if (section == 2) {
            text = context.getResources().getString(R.string.bir_dua) +
                    "\n" + reminders.get(0).prayer + "\n" + reminders.get(0).prayerSource +
                    "\n\n" + "Sample Studio" + "  contact@samplestudio.example";
            subject = context.getResources().getString(R.string.bir_dua) + " " +
                    context.getResources().getString(R.string.menu_paylas);
        }
        IntentUtils.shareText(context, text, subject);
    }


    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anasayfa_layout);
        // The first ten characters of this pattern are dd.MM.yyyy, so fixed offsets cut out day at
        // 0 to 2, month at 3 to 5 and year from 6, and the time part is dropped.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy_HH:mm:ss");
        String currentDateTime = sdf.format(new Date());
        currentDateTime = currentDateTime.substring(0, 10);
        String day = currentDateTime.substring(0, 2);
        String month = currentDateTime.substring(3, 5);
        String year = currentDateTime.substring(6);
        // Joining year, month and day gives a sortable yyyyMMdd number; month 03 and day 07 give a
        // number ending in 0307 after the four year digits.
        reminderDate = Long.parseLong(year + month + day);
        this.setupToolbar(getResources().getString(R.string.app_name));
        // Stored size, 16 unless changed; setTextSize with an int reads it as scaled pixels.
        int size = SettingsActivity.SettingsFragment.getTextSize(Hatirlatma.this);
        // Assigned to the static field before the task starts, because doInBackground uses it.
        reminderDb = new AssetDatabaseHelper(this);
        headerLayout = findViewById(R.id.lnr_baslik);
        verseText = findViewById(R.id.txt_ayet);
        verseSourceText = findViewById(R.id.txt_ayet_kaynak);
        hadithText = findViewById(R.id.txt_hadis);
        hadithSourceText = findViewById(R.id.txt_hadis_kaynak);
        duaText = findViewById(R.id.txt_dua);
        duaSourceText = findViewById(R.id.txt_dua_kaynak);
        verseText.setTextSize(size);
        verseSourceText.setTextSize(size);
        hadithText.setTextSize(size);
        hadithSourceText.setTextSize(size);
        duaText.setTextSize(size);
        duaSourceText.setTextSize(size);


        Button verseTitleButton = findViewById(R.id.btn_ayet_baslik);
        Button hadithTitleButton = findViewById(R.id.btn_hadis_baslik);
        Button duaTitleButton = findViewById(R.id.btn_dua_baslik);
        verseTitleButton.setText("  " + getResources().getString(R.string.bir_ayet));
        hadithTitleButton.setText("  " + getResources().getString(R.string.bir_hadis));
        duaTitleButton.setText("  " + getResources().getString(R.string.bir_dua));
        Button verseShareButton = findViewById(R.id.btn_ayet_paylas);
        Button hadithShareButton = findViewById(R.id.btn_hadis_paylas);
        Button duaShareButton = findViewById(R.id.btn_dua_paylas);
        // The list is read at click time, so a click while loading is still running shares
        // nothing.
        verseShareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareSection(Hatirlatma.this, reminders, 0);
            }
        });
        hadithShareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareSection(Hatirlatma.this, reminders, 1);
            }
        });
        duaShareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareSection(Hatirlatma.this, reminders, 2);
            }
        });

        LinearLayout dateBar = findViewById(R.id.LinearLayout01);
        // The date bar of the shared layout is hidden; this screen always loads today's date.
        dateBar.setVisibility(View.GONE);

        // Started last, once the views and reminderDate are set, because the task reads both.
        new ReminderLoadTask().execute();
    }

    @Override
    public void onDestroy() {
        // The spinner goes with the screen; the load task's later dismiss then does nothing.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_share, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen, the share item shares all three parts with section -1, and
        // anything else goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_share:
                shareSection(Hatirlatma.this, reminders, -1);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
