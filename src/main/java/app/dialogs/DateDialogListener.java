/*
 * Handles the date dialog's buttons; only the negative button acts, closing the dialog and writing
 * the fragment's chosen day, month and year into the shared static date text as month.day.year.
 */
package app.dialogs;

import android.content.DialogInterface;

import uyg.birayethadisdua.fragment.BirAyetHadisveDua;

public class DateDialogListener implements DialogInterface.OnClickListener {

    public final BirAyetHadisveDua fragment;

    public DateDialogListener(BirAyetHadisveDua fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        if (id == DialogInterface.BUTTON_NEGATIVE) {
            dialog.dismiss();
            String dayStr = String.valueOf(fragment.selectedDay);
            String monthStr = String.valueOf(fragment.selectedMonth);
            // One-digit values get a leading zero, so month 3 and day 5 give 03.05. followed by
            // the unpadded year.
            if (dayStr.length() == 1) {
                dayStr = "0" + dayStr;
            }

            if (monthStr.length() == 1) {
                monthStr = "0" + monthStr;
            }
            BirAyetHadisveDua.dateText.setText(monthStr + "." + dayStr + "." + fragment.selectedYear);
        }
    }
}
