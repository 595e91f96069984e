/*
 * Robolectric tests for the launch screen: the first start restores the database, shows today's
 * row and schedules one alarm, and a second start shows the same verse; picking a day with no row
 * empties the screen, while picking today brings the row back and shares it; the menu dialog's
 * buttons; and the back question tied to the cikis setting. Each test deletes the database file
 * first, so every start begins from the bundled copy.
 */
package uyg.birayethadisdua.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.database.AssetDatabaseHelper;
import uyg.birayethadisdua.activty.SettingsActivity;
import uyg.birayethadisdua.fragment.BirAyetHadisveDua;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void removeDatabase() {
        AssetDatabaseHelper helper = new AssetDatabaseHelper(RuntimeEnvironment.getApplication());
        // Deleting before each test makes MainActivity's existence check fail, so the restore runs
        // every time.
        new File(helper.databasePath + AssetDatabaseHelper.databaseName).delete();
    }

    @Test
    public void firstStartDecryptsTheDatabaseAndShowsTodaysEntry() {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = first.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnr_baslik).getVisibility());
        String verse = ((TextView) activity.findViewById(R.id.txt_ayet)).getText().toString();
        assertTrue(verse.startsWith("Örnek ayet metni"));
        assertTrue(((TextView) activity.findViewById(R.id.txt_hadis)).getText().toString().startsWith("Örnek hadis metni"));
        assertTrue(((TextView) activity.findViewById(R.id.txt_dua)).getText().toString().startsWith("Örnek dua metni"));
        // One alarm, because the service setting is on in fresh preferences.
        assertEquals(1, shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        // Tearing down the first activity and building a second checks that the restored file is
        // kept and gives the same verse for the same day.
        first.pause().stop().destroy();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(verse, ((TextView) second.findViewById(R.id.txt_ayet)).getText().toString());
    }

    /**
     * Drives the date dialog like a user: opens it, sets the selected fields directly instead of
     * turning the picker, then presses the negative button, which is the choose button; idling
     * runs anything the click posted before the assertions.
     */
    private void pickDate(MainActivity activity, int year, int month, int day) {
        BirAyetHadisveDua fragment = (BirAyetHadisveDua) activity.getSupportFragmentManager().getFragments().get(0);
        activity.findViewById(R.id.btn_tarih).performClick();
        // The month is 1-based, matching selectedMonth.
        fragment.selectedYear = year;
        fragment.selectedMonth = month;
        fragment.selectedDay = day;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickingADateShowsTheEntryOfThatDayOrNone() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String verse = ((TextView) activity.findViewById(R.id.txt_ayet)).getText().toString();

        pickDate(activity, 2001, 2, 3);
        // 2001-02-03 is shown as 02.03.2001 and looked up as 20010203; no row has that date and a
        // picked day never falls back, so the header hides and the texts clear.
        assertEquals("02.03.2001", BirAyetHadisveDua.dateText.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.lnr_baslik).getVisibility());
        assertEquals("", ((TextView) activity.findViewById(R.id.txt_ayet)).getText().toString());
        activity.findViewById(R.id.btn_ayet_paylas).performClick();
        // Sharing the empty entries list starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Calendar today = Calendar.getInstance();
        // Picking today again finds the row dated at the first start by its exact date, so the
        // same verse comes back.
        pickDate(activity, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lnr_baslik).getVisibility());
        assertEquals(verse, ((TextView) activity.findViewById(R.id.txt_ayet)).getText().toString());
        activity.findViewById(R.id.btn_hadis_paylas).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith("Bir Hadis\nÖrnek hadis metni"));
        assertEquals("Bir Hadis Paylaş", shared.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void menuEntriesOpenSettingsMailAndStoreAndClose() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // onOptionsItemSelected ignores its argument, so null is enough to open the dialog.
        activity.onOptionsItemSelected(null);
        assertTrue(activity.menuDialog.isShowing());
        activity.menuDialog.findViewById(R.id.btn_menu_kapat).performClick();
        assertFalse(activity.menuDialog.isShowing());

        // The dialog's views stay reachable after dismiss, so the remaining buttons are clicked on
        // the hidden dialog.
        activity.menuDialog.findViewById(R.id.btn_menu_ayarlar).performClick();
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        activity.menuDialog.findViewById(R.id.btn_menu_feedback).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The feedback button wraps a SENDTO mail intent in a chooser; its subject puts the app
        // name and the feedback string in brackets.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:contact@samplestudio.example?subject=[" + activity.getString(R.string.app_name) + " "
                + activity.getString(R.string.feedback) + "]", Uri.decode(mail.getDataString()));

        // No store app and no browser: the toast; then a browser only; then the store app.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.menuDialog.findViewById(R.id.btn_menu_diger).performClick();
        assertNull(shadow.getNextStartedActivity());
        assertEquals(activity.getString(R.string.marketmesaj), ShadowToast.getTextOfLatestToast());
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Sample Studio"));
        // A resolver for the web search URL lets the browser fallback start.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        activity.menuDialog.findViewById(R.id.btn_menu_diger).performClick();
        assertEquals(web.getData(), shadow.getNextStartedActivity().getData());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Sample Studio"));
        // Once the market URL also resolves, it is used instead of the web one.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        activity.menuDialog.findViewById(R.id.btn_menu_diger).performClick();
        assertEquals(market.getData(), shadow.getNextStartedActivity().getData());
    }

    @Test
    public void backAsksBeforeExitOnlyWhenTheSettingIsOn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        // The cikis setting is on in fresh preferences, so back only shows the question and the
        // activity keeps running.
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // With cikis false, a new activity finishes straight away on back.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("cikis", false).commit();
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }
}
