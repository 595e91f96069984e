/*
 * Click handler that closes the menu dialog and opens an email chooser addressed to a fixed
 * contact, with a bracketed subject made of the app name and the feedback label; if starting it
 * throws, a short toast shows instead.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import java.net.URLEncoder;

import uyg.birayethadisdua.com.MainActivity;
import uyg.birayethadisdua.com.R;

public class FeedbackClickListener implements View.OnClickListener {

    public final MainActivity activity;

    public FeedbackClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.menuDialog.dismiss();
        String subject = "[" + activity.getResources().getString(R.string.app_name)
                + " " + activity.getResources().getString(R.string.feedback) + "]";
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // URLEncoder turns spaces into plus signs, so they are turned back into spaces; other
        // reserved characters stay percent-encoded in the subject.
        String data = "mailto:contact@samplestudio.example" + "?subject=" + URLEncoder.encode(subject).replace("+", " ");
        intent.setData(Uri.parse(data));
        // Any exception is caught here, not only a missing mail handler.
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getResources().getString(R.string.feedback)));
        } catch (Exception e) {
            Toast.makeText(activity, activity.getResources().getString(R.string.intent_mesaj),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
