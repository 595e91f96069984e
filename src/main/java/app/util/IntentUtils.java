/*
 * Static helpers: start an activity and report whether a handler existed, share plain text through
 * the system send action with a toast on failure, and left-pad a string with zeros.
 */
package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import uyg.birayethadisdua.com.R;

public class IntentUtils {

    /**
     * Returns false only for ActivityNotFoundException; any other exception from startActivity
     * reaches the caller.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static void shareText(Context context, String text, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);


        if (!startActivitySafely(context, intent)) {
            Toast.makeText(
                    context,
                    context.getResources().getString(R.string.intent_mesaj),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds zeros until the trimmed length reaches length, e.g. "7" with 2 gives "07"; input
     * already that long or longer comes back unchanged.
     */
    public static String padWithZeros(String raw, int length) {
        int rawLen = raw.trim().length();
        String zeros = "";
        for (int i = 0; i < length - rawLen; i++) {
            zeros = zeros + "0";
        }
        return zeros + raw;
    }
}
