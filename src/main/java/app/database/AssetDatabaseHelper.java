/*
 * Turns an encrypted SQLite file shipped in the app's assets into a working database, and serves
 * daily verse, hadith and prayer entries from it. The constructor computes the file name and the
 * AES key. restoreFromAssets decrypts the asset into the app's databases folder under that name.
 * openDatabase opens that file into the shared database field, and loadContent reads and dates
 * rows of the AyetHadisDua table through it. The calls depend on this order: loadContent needs
 * openDatabase first, which needs a restored file, and close releases both the opened handle and
 * the helper.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import lombok.Cleanup;
import lombok.SneakyThrows;

/**
 * Suppresses the lint warnings for the hard-coded /data/data path and for SimpleDateFormat without
 * a Locale, since both are used below.
 */
@SuppressLint({"SdCardPath", "SimpleDateFormat"})
public class AssetDatabaseHelper extends SQLiteOpenHelper {

    // Static and filled by the constructor's super call, so it is empty until the first helper is
    // built and is then shared by every instance. restoreFromAssets uses it both as the asset name
    // and as the output file name.
    public static String databaseName = "";
    public SQLiteDatabase database;
    public final Context context;
    // Folder path ending in a slash, so appending the database name gives the full file path.
    public String databasePath = null;
    // Filled at the end of the constructor; restoreFromAssets uses its bytes as the decryption
    // key.
    public String aesKey = "";

    // The database file name and the AES key are assembled at runtime
    public AssetDatabaseHelper(Context context) {
        // buildDatabaseName runs inside the super call because Java allows no statement before it,
        // and the assignment also stores the name in the static field.
        super(context, databaseName = buildDatabaseName(), null, 1);
        this.context = context;
        databasePath = "/data/data/" + context.getPackageName() + "/databases/";

        // Random only drives the retry loops below. Each loop keeps drawing until it hits its one
        // fixed target, so the values, and hence the key, come out the same on every run.
        Random random = new Random();
        int r0, r1, r2;
        r0 = r1 = r2 = 0;
        char charA = 0;
        char charB = 0;
        char charC = 0;
        char charD = 0;
        char charE = 0;
        char charF = 0;
        int r9, r11, rr13, rr14, rr15, rr16, rr15a, rr15b, rr17;
        r9 = r11 = rr13 = rr14 = rr15 = rr16 = rr15a = rr15b = rr17 = 0;

        // Setting i to 0 on a miss (++i then makes it 1) keeps the loop from reaching its bound of
        // 11, so it ends only through break. Each target lies within nextInt's range, so it is
        // reached eventually.
        for (int i = 0; i < 11; ++i) {
            r0 = random.nextInt(11) + 1;
            if (r0 == 9) {
                break;
            } else {
                if (r0 != 9) {
                    i = 0;
                }
            }
        }
        for (int i = 0; i < 11; ++i) {
            r1 = random.nextInt(11) + 1;
            if (r1 == 2) {
                break;
            } else {
                if (r1 != 2) {
                    i = 0;
                }
            }
        }
        for (int i = 0; i < 11; ++i) {
            r2 = random.nextInt(11);
            if (r2 == 0) {
                break;
            } else {
                if (r2 != 0) {
                    i = 0;
                }
            }
        }
        // Each of these scans over codes 65..123 assigns the single char whose code matches the
        // test, so the result is a fixed character, not a random one.
        for (int i = 65; i < 124; i++) {
            if (i == 100) {
                charA = (char) i;
            }
        }
        for (int i = 65; i < 124; i++) {
            if (i == 99) {
                charB = (char) i;
            }
        }
        for (int i = 65; i < 124; i++) {
            if (i == 101) {
                charC = (char) i;
            }
        }
        for (int i = 0; i < 11; ++i) {
            r9 = random.nextInt(11) + 1;
            if (r9 == 5) {
                break;
            } else {
                if (r9 != 5) {
                    i = 0;
                }
            }
        }
        for (int i = 0; i < 11; ++i) {
            r11 = random.nextInt(11) + 1;
            if (r11 == 6) {
                break;
            } else {
                if (r11 != 6) {
                    i = 0;
                }
            }
        }
        for (int i = 65; i < 124; i++) {
            if (i == 98) {
                charD = (char) i;
            }
        }
        for (int i = 65; i < 124; i++) {
            if (i == 97) {
                charE = (char) i;
            }
        }
        for (int i = 0; i < 11; ++i) {
            rr13 = random.nextInt(11) + 1;
            if (rr13 == 2) {
                break;
            } else {
                if (rr13 != 2) {
                    i = 0;
                }
            }
        }
        for (int i = 0; i < 11; ++i) {
            rr14 = random.nextInt(11) + 1;
            if (rr14 == 3) {
                break;
            } else {
                if (rr14 != 3) {
                    i = 0;
                }
            }
        }
        for (int i = 0; i < 11; ++i) {
            rr15 = random.nextInt(11) + 1;
            if (rr15 == 4) {
                break;
            } else {
                if (rr15 != 4) {
                    i = 0;
                }
            }
        }
        for (int i = 0; i < 11; ++i) {
            rr16 = random.nextInt(11) + 1;
            if (rr16 == 1) {
                break;
            } else {
                if (rr16 != 1) {
                    i = 0;
                }
            }
        }
        for (int i = 65; i < 124; i++) {
            if (i == 101) {
                charC = (char) i;
            }
        }
        for (int i = 0; i < 11; ++i) {
            rr15a = random.nextInt(11) + 1;
            if (rr15a == 4) {
                break;
            } else {
                if (rr15a != 4) {
                    i = 0;
                }
            }
        }
        for (int i = 0; i < 11; ++i) {
            rr15b = random.nextInt(11) + 1;
            if (rr15b == 8) {
                break;
            } else {
                if (rr15b != 8) {
                    i = 0;
                }
            }
        }
        for (int i = 65; i < 124; i++) {
            if (i == 102) {
                charF = (char) i;
            }
        }
        for (int i = 0; i < 11; ++i) {
            rr17 = random.nextInt(11) + 1;
            if (rr17 == 1) {
                break;
            } else {
                if (rr17 != 1) {
                    i = 0;
                }
            }
        }
        // Every loop ends on a single digit or a single character, so each append adds exactly one
        // character and the key length is fixed by the number of appends. Any change to the order
        // or the pieces changes the key the bundled file must be decrypted with.
        aesKey = new StringBuffer().append(String.valueOf(r0)).
                append(String.valueOf(r1)).
                append(String.valueOf(r2)).
                append(String.valueOf(charA)).
                append(String.valueOf(r0)).
                append(String.valueOf(charB)).
                append(String.valueOf(charC)).
                append(String.valueOf(charC)).
                append(String.valueOf(r0)).
                append(String.valueOf(r9)).
                append(String.valueOf(r11)).
                append(String.valueOf(charD)).
                append(String.valueOf(charE)).
                append(String.valueOf(r2)).
                append(String.valueOf(rr13)).
                append(String.valueOf(rr14)).
                append(String.valueOf(rr15)).
                append(String.valueOf(rr16)).
                append(String.valueOf(charB)).
                append(String.valueOf(charC)).
                append(String.valueOf(rr15a)).
                append(String.valueOf(r9)).
                append(String.valueOf(rr15a)).
                append(String.valueOf(rr15b)).
                append(String.valueOf(r11)).
                append(String.valueOf(charC)).
                append(String.valueOf(charA)).
                append(String.valueOf(charC)).
                append(String.valueOf(charD)).
                append(String.valueOf(charF)).
                append(String.valueOf(charB)).
                append(String.valueOf(rr17)).
                toString().toString().trim();
    }

    // Builds the name from char codes picked out of the range 65..123 (charA + 59 is 124). The
    // result is a base name, then an extension that starts with a dot and ends with a digit.
    private static String buildDatabaseName() {
        char charA = 65;
        String dbName = "";

        for (int i = 65; i < charA + 59; i++) {
            if (i == 102) {
                dbName = String.valueOf((char) i);
            }
        }
        for (int i = 65; i < charA + 59; i++) {
            if (i == 105) {
                dbName = new StringBuffer().append(dbName).append(String.valueOf((char) i)).toString();
            }
        }
        for (int i = 65; i < charA + 59; i++) {
            if (i == 110) {
                dbName = new StringBuffer().append(dbName).append(String.valueOf((char) i)).toString();
            }
        }
        for (int i = 65; i < charA + 59; i++) {
            if (i == 100) {
                dbName = new StringBuffer().append(dbName).append(String.valueOf((char) i)).toString();
            }
        }

        String extension = "";
        for (int i = 65; i < charA + 59; i++) {
            if (i == 109) {
                extension = new StringBuffer(".").append(String.valueOf((char) i)).toString();
            }
        }
        for (int i = 65; i < charA + 59; i++) {
            if (i == 112) {
                extension = new StringBuffer().append(extension).append(String.valueOf((char) i)).toString();
            }
        }

        int r3 = 3;
        extension = new StringBuffer().append(extension).append(String.valueOf(r3)).toString();

        return new StringBuffer().append(dbName).append(String.valueOf(extension)).toString().toString().trim();
    }

    // Decrypts the database bundled in the assets into the app's databases folder
    @SneakyThrows
    public void restoreFromAssets() {
        @Cleanup InputStream in = context.getAssets().open(databaseName);
        String outputFileName = databasePath + databaseName;

        // FileOutputStream truncates any existing file, so every restore replaces the database
        // completely.
        // Both streams are closed when the method leaves, on an exception too.
        @Cleanup OutputStream out = new FileOutputStream(outputFileName);

        // All key characters come from codes below 128, so getBytes yields one byte per character.
        SecretKeySpec sks = new SecretKeySpec(aesKey.getBytes(), "AES");
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
        }
        try {
            cipher.init(Cipher.DECRYPT_MODE, sks);
        } catch (InvalidKeyException e) {
        }

        // CipherInputStream decrypts as it is read, so the file is written in 1024-byte chunks
        // without holding all of it in memory.
        CipherInputStream cis = new CipherInputStream(in, cipher);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = cis.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }

        // These explicit closes run before @Cleanup closes in and out again on exit, and closing
        // cis also closes the underlying asset stream.
        out.flush();
        out.close();
        cis.close();
    }

    // A dayNumber of 0 picks a random undated row. Otherwise the method returns every row
    // dated that number. A shouldReset of 1 first clears "tarih" on all rows, so that every row
    // can be picked again.
    public ArrayList<DailyContent> loadContent(long dayNumber, int shouldReset) {
        if (shouldReset == 1) {
            ContentValues row = new ContentValues();
            row.put("tarih", 0);
            database.update("AyetHadisDua", row, "_id>0", null);
        }

        boolean isRandom = false;
        int id = 0;

        Integer ok = 0;
        // today's date as a yyyyMMdd number
        String date = new SimpleDateFormat("dd.MM.yyyy_HH:mm:ss").format(new Date());
        // Keeps "dd.MM.yyyy". The pieces at 0..2, 3..5 and 6.. are rejoined year first, so later
        // days give larger numbers.
        date = date.substring(0, 10);
        String dd = date.substring(0, 2);
        String mm = date.substring(3, 5);
        String yyyy = date.substring(6);
        long todayNumber = Long.parseLong(yyyy + mm + dd);

        ContentValues row;
        ArrayList<DailyContent> entries = new ArrayList<DailyContent>();

        String query;
        // A random pick only considers rows whose tarih is still 0, and LIMIT 1 returns at most
        // one entry. With a day number, every row dated that day comes back, so that day's entry
        // can be shown again.
        if (dayNumber == 0) {
            isRandom = true;
            query = "SELECT * FROM AyetHadisDua WHERE  tarih = " + ok + " ORDER BY RANDOM() LIMIT 1";
        } else {
            query = "SELECT * FROM AyetHadisDua WHERE  tarih = " + dayNumber;
        }

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    DailyContent entry = new DailyContent();
                    // id ends as the last row's id. In random mode there is at most one row, so id
                    // names the picked row, and 0 means nothing matched.
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                    entry.verse = cursor.getString(cursor.getColumnIndex("ayet"));
                    entry.verseSource = cursor.getString(cursor.getColumnIndex("ayet_kaynak"));
                    entry.hadith = cursor.getString(cursor.getColumnIndex("hadis"));
                    entry.hadithSource = cursor.getString(cursor.getColumnIndex("hadis_kaynak"));
                    entry.prayer = cursor.getString(cursor.getColumnIndex("dua"));
                    entry.prayerSource = cursor.getString(cursor.getColumnIndex("dua_kaynak"));
                    entries.add(entry);
                } while (cursor.moveToNext());
            }

            // The date update runs only after the cursor is closed. If nothing matched, id stays 0
            // and no row is dated.
            if (!cursor.isClosed()) {
                cursor.close();
                // a randomly picked entry gets today's date so it is not picked again
                if (isRandom && id != 0) {
                    row = new ContentValues();
                    row.put("tarih", todayNumber);
                    database.update("AyetHadisDua", row, "_id=" + id, null);
                }
            }
        } catch (Exception e) {
            // Any failure in the query or the update is swallowed, and the rows read so far are
            // returned, possibly as an empty list.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return entries;
    }

    // Opens the database
    public void openDatabase() {
        // Opens the restored file directly rather than through the helper, so the file must
        // already have been written by restoreFromAssets. The handle is kept in database for
        // loadContent and close.
        database = SQLiteDatabase.openDatabase(databasePath + databaseName, null, SQLiteDatabase.OPEN_READWRITE);
    }

    // Closes the database
    @Override
    public synchronized void close() {
        // database is null until openDatabase runs, so calling close first only closes the helper.
        if (database != null) {
            database.close();
        }
        super.close();
    }

    // Creates no tables; the AyetHadisDua table comes only from the file restoreFromAssets writes.
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
        // Drop older table if existed
        database.execSQL("DROP TABLE IF EXISTS " + "data");
    }
}
