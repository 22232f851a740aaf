/*
 * Shows a no-results dialog whose feedback button closes it, logs the feedback URL to Analytics,
 * and then opens a thank-you dialog that shows that URL. The URL is read only when the button is
 * pressed, so setFeedbackUrl must be called before then.
 */
package com.renrator.cast.xcast.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.renrator.cast.xcast.R;

import java.net.MalformedURLException;
import java.net.URL;

import unnamed.Analytics;

public class NoResultsDialog {
    private DialogHelper dialog;
    private Context context;
    private String feedbackUrl;

    public NoResultsDialog(Context context) {
        this.context = context;

        dialog = new DialogHelper(context)
                .setTitle(R.string.no_res_found)
                .setLayout(R.layout.no_res_layout)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.feedback, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dialog field is read when the button is pressed, and by then the
                        // constructor has assigned it.
                        dialog.dismiss();
                        sendFeedback();
                        // Runs whether or not the event was logged, so a null or malformed URL
                        // still gets the thank-you dialog.
                        showFeedbackSuccess();
                    }
                });
    }

    public void setFeedbackUrl(String feedbackUrl) {
        this.feedbackUrl = feedbackUrl;
    }

    private void sendFeedback() {
        if (feedbackUrl == null) {
            return;
        }

        URL url;
        try {
            // A string without a valid protocol throws here, and nothing is logged.
            url = new URL(feedbackUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }

        // Report the URL together with its host.
        Analytics.logEvent("feedback_url", url.getHost(), feedbackUrl, false);
    }

    private void showFeedbackSuccess() {
        View dialogView = View.inflate(context, R.layout.feedback_success, null);
        TextView feedbackUrlView = (TextView) dialogView.findViewById(R.id.feedback_url);
        // A null URL leaves the field empty; the text is underlined by replacing the paint flags.
        feedbackUrlView.setText(feedbackUrl);
        feedbackUrlView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        new AlertDialog.Builder(context)
                .setView(dialogView)
                .setTitle(R.string.thx_feedback_title)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public void show() {
        dialog.show();
    }
}
