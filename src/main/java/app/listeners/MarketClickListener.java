/*
 * Closes the menu dialog, then tries the publisher search in a store app through a market URI,
 * then the same search as a store web page, and shows a short toast only if neither can be opened.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import app.util.IntentUtils;
import uyg.birayethadisdua.com.MainActivity;
import uyg.birayethadisdua.com.R;

public class MarketClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public MarketClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.menuDialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=pub:" + "Sample Studio"));
        if (!IntentUtils.startActivitySafely(activity, intent)) {
            // The same intent is reused with only its data changed, so the action stays
            // ACTION_VIEW.
            intent.setData(Uri.parse("https://play.google.com/store/search?q=pub:" + "Sample Studio"));
            if (!IntentUtils.startActivitySafely(activity, intent)) {
                Toast.makeText(activity, activity.getResources().getString(R.string.marketmesaj),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
