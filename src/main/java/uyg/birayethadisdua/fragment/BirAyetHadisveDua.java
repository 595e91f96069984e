/*
 * Fills six text views from the first row that showEntry loads and lets the user share a section
 * or pick another day. A date goes from the picker into the selected day, month and year fields,
 * then as text into dateText; its watcher turns that text into a yyyyMMdd number and calls
 * showEntry. The entries field is shared with the share buttons, which read whatever the last load
 * left there at click time.
 */
package uyg.birayethadisdua.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import app.database.AssetDatabaseHelper;
import app.database.DailyContent;
import app.dialogs.DateDialogListener;
import uyg.birayethadisdua.activty.Hatirlatma;
import uyg.birayethadisdua.activty.SettingsActivity;
import uyg.birayethadisdua.com.R;

/**
 * The main screen: today's verse, hadith and prayer, and the entry of any day picked in the date
 * bar.
 */
@SuppressLint("SimpleDateFormat")
public class BirAyetHadisveDua extends Fragment {

    /**
     * Shows the picked day as "MM.dd.yyyy"; every change loads that day's entry.
     */
    public static TextView dateText;
    /**
     * Month is 1-based (the picker's 0-based month plus one); the three fields set the picker's
     * start and follow its changes.
     */
    public int selectedDay;
    public int selectedMonth;
    public int selectedYear;
    public AssetDatabaseHelper database;
    /**
     * Replaced by every showEntry; it stays empty when a day has no row, and sharing that empty
     * list starts nothing, as MainActivityTest shows.
     */
    public ArrayList<DailyContent> entries = new ArrayList<>();
    public LinearLayout headerLayout;
    /**
     * showEntry fills these by index, so the order must stay verse, verse source, hadith, hadith
     * source, prayer, prayer source.
     */
    public TextView[] texts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.anasayfa_layout, container, false);
        headerLayout = view.findViewById(R.id.lnr_baslik);
        texts = new TextView[]{view.findViewById(R.id.txt_ayet), view.findViewById(R.id.txt_ayet_kaynak),
                view.findViewById(R.id.txt_hadis), view.findViewById(R.id.txt_hadis_kaynak),
                view.findViewById(R.id.txt_dua), view.findViewById(R.id.txt_dua_kaynak)};
        // Read once when the view is built, so a size change shows only on the next rebuild.
        int size = SettingsActivity.SettingsFragment.getTextSize(getActivity());
        for (TextView text : texts) {
            text.setTextSize(size);
        }

        int[] titleIds = {R.id.btn_ayet_baslik, R.id.btn_hadis_baslik, R.id.btn_dua_baslik};
        int[] titles = {R.string.bir_ayet, R.string.bir_hadis, R.string.bir_dua};
        int[] shareIds = {R.id.btn_ayet_paylas, R.id.btn_hadis_paylas, R.id.btn_dua_paylas};
        for (int i = 0; i < 3; i++) {
            ((Button) view.findViewById(titleIds[i])).setText("  " + getResources().getString(titles[i]));
            // A final copy gives each listener its own index 0, 1 or 2.
            final int section = i;
            view.findViewById(shareIds[i]).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Hatirlatma.shareSection(getActivity(), entries, section);
                }
            });
        }

        Calendar today = Calendar.getInstance();
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, so March is 2 here and stored as 3.
        selectedMonth = today.get(Calendar.MONTH) + 1;
        selectedYear = today.get(Calendar.YEAR);
        dateText = view.findViewById(R.id.txt_tarih);
        // Written before the watcher is attached, so this first text triggers no lookup; the
        // initial load happens below.
        dateText.setText(new SimpleDateFormat("MM.dd.yyyy").format(today.getTime()));
        dateText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // "MM.dd.yyyy" becomes the yyyyMMdd number the rows are dated with.
                String date = s.toString();
                // For "02.03.2001", substring(6) is "2001", (0,2) is "02" and (3,5) is "03",
                // giving 20010203; a picked day gets only the exact-date lookup, so a day with no
                // row shows nothing.
                showEntry(Long.parseLong(date.substring(6) + date.substring(0, 2) + date.substring(3, 5)), 1);
            }
        });
        view.findViewById(R.id.btn_tarih).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDateDialog();
            }
        });

        // Must exist before showEntry runs on the next line and before any date change.
        database = new AssetDatabaseHelper(getActivity());
        // Today gets all three lookups, so it can fall back to an undated row or the reset, unlike
        // a picked day.
        showEntry(Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(today.getTime())), 3);
        return view;
    }

    /**
     * Runs the first lookupCount of the reminder screen's lookups until one gives a row: the
     * date, then a random undated row, then one after the reset. A day with no row hides the
     * header and clears the texts.
     */
    public void showEntry(long date, int lookupCount) {
        long[] dates = {date, 0L, 0L};
        int[] resets = {0, 0, 1};
        entries = new ArrayList<>();
        // lookupCount ranges from 1 to 3, the size of both arrays; the loop stops at the first
        // non-empty result, and with an empty table all passes run and entries stays empty.
        for (int i = 0; i < lookupCount && entries.size() == 0; i++) {
            // Opened and closed around each lookup, so no connection stays open between passes.
            database.openDatabase();
            entries = database.loadContent(dates[i], resets[i]);
            database.close();
        }
        // Stays all null when nothing was found, so every setText below clears its view.
        String[] values = new String[texts.length];
        if (entries.size() > 0) {
            DailyContent entry = entries.get(0);
            values = new String[]{entry.verse, entry.verseSource, entry.hadith, entry.hadithSource, entry.prayer, entry.prayerSource};
        }
        headerLayout.setVisibility(entries.size() > 0 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < texts.length; i++) {
            texts[i].setText(values[i]);
        }
    }

    /**
     * A date picker starting at the selected day; its "dialog_tarih_sec" button writes the date
     * through DateDialogListener.
     */
    public void showDateDialog() {
        DatePicker datePicker = new DatePicker(getActivity());
        // The picker takes a 0-based month, hence the minus one; the listener adds it back.
        datePicker.init(selectedYear, selectedMonth - 1, selectedDay, new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                selectedYear = year;
                selectedMonth = monthOfYear + 1;
                selectedDay = dayOfMonth;
            }
        });
        new AlertDialog.Builder(getActivity())
                .setView(datePicker)
                .setNegativeButton(R.string.dialog_tarih_sec, new DateDialogListener(this))
                .setPositiveButton(R.string.dialog_tarih_iptal, null)
                .show();
    }
}
