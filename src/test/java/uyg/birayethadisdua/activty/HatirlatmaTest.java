/*
 * Robolectric tests of the Hatirlatma screen: that it shows today's row at the stored text size
 * and closes on up and back, that the reset lookup still finds a row after every row is dated,
 * that sharing with an empty table starts nothing, and the text and subject of shared sections.
 * Each test first runs MainActivity on a freshly restored database and keeps the verse it shows
 * for comparison.
 */
package uyg.birayethadisdua.activty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import app.database.AssetDatabaseHelper;
import uyg.birayethadisdua.com.MainActivity;
import uyg.birayethadisdua.com.R;

@RunWith(RobolectricTestRunner.class)
public class HatirlatmaTest {

    /**
     * The verse MainActivity showed for today; Hatirlatma must show the same row.
     */
    private String todaysVerse;

    /**
     * The app starts first, so the database is in place and today's row is stamped; the load
     * task runs at once instead of on a background thread.
     */
    @Before
    public void startApp() {
        AssetDatabaseHelper helper = new AssetDatabaseHelper(RuntimeEnvironment.getApplication());
        // Deleting the file makes MainActivity restore a fresh copy, so table edits from one test
        // do not reach the next.
        new File(helper.databasePath + AssetDatabaseHelper.databaseName).delete();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        todaysVerse = ((TextView) main.findViewById(R.id.txt_ayet)).getText().toString();
        // Robolectric's paused AsyncTask executor would otherwise queue the task; Runnable::run
        // runs it on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void showsTodaysEntryInTheChosenSizeAndClosesOnUpAndBack() {
        // Written before the activity is built so its setup reads 22; commit makes the value
        // visible at once.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("txtSize", 22).commit();
        Hatirlatma activity = Robolectric.buildActivity(Hatirlatma.class).setup().get();
        assertFalse(activity.progressDialog.isShowing());
        assertEquals(todaysVerse, activity.verseText.getText().toString());
        assertTrue(activity.duaSourceText.getText().toString().startsWith("Örnek dua kaynağı"));
        // getTextSize returns pixels, so 22 matches only because the default test display has a
        // density of 1.
        assertEquals(22f, activity.duaText.getTextSize(), 0.01f);

        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
        // A second activity is built for back, because the first is already finishing.
        Hatirlatma other = Robolectric.buildActivity(Hatirlatma.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void whenEveryRowIsDatedTheResetMakesThemAvailableAgain() {
        AssetDatabaseHelper helper = new AssetDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase database = SQLiteDatabase.openDatabase(helper.databasePath + AssetDatabaseHelper.databaseName, null, SQLiteDatabase.OPEN_READWRITE);
        ContentValues past = new ContentValues();
        // Dating every row leaves no undated one, and no row carries today's date, so only the
        // reset lookup can return a row.
        past.put("tarih", 20000101L);
        database.update("AyetHadisDua", past, null, null);
        database.close();

        Hatirlatma activity = Robolectric.buildActivity(Hatirlatma.class).setup().get();
        assertTrue(activity.verseText.getText().toString().startsWith("Örnek ayet metni"));
    }

    @Test
    public void withNoRowsSharingDoesNothing() {
        AssetDatabaseHelper helper = new AssetDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase database = SQLiteDatabase.openDatabase(helper.databasePath + AssetDatabaseHelper.databaseName, null, SQLiteDatabase.OPEN_READWRITE);
        // With the table empty no lookup finds a row, so neither the section button nor the menu
        // share has anything to send.
        database.delete("AyetHadisDua", null, null);
        database.close();

        Hatirlatma activity = Robolectric.buildActivity(Hatirlatma.class).setup().get();
        activity.findViewById(R.id.btn_ayet_paylas).performClick();
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_share));
        // getNextStartedActivity consumes one started intent; null shows neither click started
        // anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sharesOneSectionOrAllWithASubjectAndToastsWhenNothingTakesIt() {
        Hatirlatma activity = Robolectric.buildActivity(Hatirlatma.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Suffix appended to every shared text.
        String signature = "\n\nSample Studio  contact@samplestudio.example";

        activity.findViewById(R.id.btn_dua_paylas).performClick();
        Intent shared = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Bir Dua\n" + activity.duaText.getText() + "\n" + activity.duaSourceText.getText() + signature,
                shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Bir Dua Paylaş", shared.getStringExtra(Intent.EXTRA_SUBJECT));

        // Sharing the whole screen joins the three sections with blank lines and adds one more
        // newline before the suffix than a single section does.
        assertTrue(shadow.clickMenuItem(R.id.menu_share));
        shared = shadow.getNextStartedActivity();
        assertEquals("Bir Ayet\n" + todaysVerse + "\n" + activity.verseSourceText.getText()
                        + "\n\nBir Hadis\n" + activity.hadithText.getText() + "\n" + activity.hadithSourceText.getText()
                        + "\n\nBir Dua\n" + activity.duaText.getText() + "\n" + activity.duaSourceText.getText() + "\n" + signature,
                shared.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.app_name) + " Paylaş", shared.getStringExtra(Intent.EXTRA_SUBJECT));

        // checkActivities(true) makes startActivity fail when nothing resolves the intent, which
        // the screen answers with the intent_mesaj toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.btn_ayet_paylas).performClick();
        assertEquals(activity.getString(R.string.intent_mesaj), ShadowToast.getTextOfLatestToast());
    }
}
