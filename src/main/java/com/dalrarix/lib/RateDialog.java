/*
 * Runs a rating prompt in up to two steps: a five-star dialog, then a store-review dialog for five
 * stars or a feedback checklist for anything lower. showRateDialog builds the first dialog and
 * saves its star buttons, tip texts and rate button in fields. StarClickListener and
 * updateRateViews then read and change those fields, so one instance holds the views of the dialog
 * it last built. Pressing the rate button dismisses the star dialog and routes on selectedRating.
 * Each later dialog reports the outcome through RateCallback and logs Analytics events. Each show
 * method catches exceptions thrown inside its try, logs them through Analytics and prints the
 * stack trace.
 */
package com.dalrarix.lib;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import unnamed.Analytics;
import android.support.v7.app.AlertDialog;
import unnamed.MarketHelper;
import unnamed.RateCallback;

/**
 * Keep one instance to one open star dialog at a time, because showRateDialog reassigns every view
 * field below and every listener reads those fields.
 */
public class RateDialog {

    /**
     * Number of lit stars, from 0 to 5, where 0 means no rating yet. Only StarClickListener and
     * the reset in showRateDialog change it.
     */
    private int selectedRating = 0;
    /**
     * Read once per showRateDialog. It colours the result text for ratings 3 to 5 and the rate
     * button once it is enabled.
     */
    private int accentColor;
    /**
     * The five stars are kept as fields so that one click handler can repaint all of them on each
     * click.
     */
    private ImageButton ratingStar1;
    private ImageButton ratingStar2;
    private ImageButton ratingStar3;
    private ImageButton ratingStar4;
    private ImageButton ratingStar5;
    /**
     * tipText shows while nothing is rated and resultTipText shows the word for the current
     * rating. updateRateViews swaps their visibility.
     */
    private TextView tipText;
    private TextView resultTipText;
    /**
     * Stays disabled while selectedRating is 0 and is enabled in updateRateViews, after the slide
     * when one plays.
     */
    private Button rateButton;

    public void showRateDialog(final Context context, final RateCallback callback) {
        // This line sits outside the try, so an exception here reaches the caller instead of being
        // logged.
        accentColor = context.getResources().getColor(R.color.lib_btn_color);
        // Each shown dialog starts with no star chosen, whatever an earlier one ended with.
        selectedRating = 0;
        try {
            Analytics.getInstance().trackEvent(context, "AppRate_new", "Show", "", null);
            final Dialog dialog;

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Inflated with no parent, because the builder's setView supplies the dialog as the
            // view's home.
            View dialogView = layoutInflater.inflate(R.layout.lib_dialog_rate, null);
            builder.setView(dialogView);
            // create() builds the dialog without showing it. The final local lets the click
            // listeners below dismiss this exact dialog.
            dialog = builder.create();

            tipText = (TextView) dialogView.findViewById(R.id.rate_tip);
            resultTipText = (TextView) dialogView.findViewById(R.id.rate_result_tip);

            Button btnClose = (Button) dialogView.findViewById(R.id.btn_cancel);
            // String.toUpperCase() with no argument uses the device's default locale.
            btnClose.setText(context.getString(R.string.lib_new_five_stars_close).toUpperCase());
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.onDismissed();
                }
            });

            rateButton = (Button) dialogView.findViewById(R.id.btn_rate);
            // Starts disabled so the rating cannot be submitted before a star is chosen.
            rateButton.setEnabled(false);
            // Grey text while no star is selected
            rateButton.setTextColor(0xFFBDBDBD);
            rateButton.setText(context.getString(R.string.lib_rate).toUpperCase());
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Only a rating of 5 goes to the store-review dialog, and every lower value
                    // goes to feedback. For example, 4 stars leads to showFeedbackDialog. The star
                    // dialog is dismissed first in both cases.
                    if (selectedRating > 4) {
                        showGooglePlayDialog(context, callback);
                    } else {
                        showFeedbackDialog(context, callback);
                    }
                }
            });

            ratingStar1 = (ImageButton) dialogView.findViewById(R.id.rate_star_1);
            ratingStar2 = (ImageButton) dialogView.findViewById(R.id.rate_star_2);
            ratingStar3 = (ImageButton) dialogView.findViewById(R.id.rate_star_3);
            ratingStar4 = (ImageButton) dialogView.findViewById(R.id.rate_star_4);
            ratingStar5 = (ImageButton) dialogView.findViewById(R.id.rate_star_5);

            // A single listener serves all five stars and tells them apart by view id.
            StarClickListener starClickListener = new StarClickListener();
            ratingStar1.setOnClickListener(starClickListener);
            ratingStar2.setOnClickListener(starClickListener);
            ratingStar3.setOnClickListener(starClickListener);
            ratingStar4.setOnClickListener(starClickListener);
            ratingStar5.setOnClickListener(starClickListener);

            dialog.show();

        } catch (Exception e) {
            // On failure no dialog appears and no RateCallback method is called.
            Analytics.getInstance().trackError(context, "NewRateManager/showRate", e, false);
            e.printStackTrace();
        }
    }

    /**
     * Clicking star n sets the rating to n and lights stars 1 to n. Clicking the star equal to the
     * current rating steps it down by one and turns off only that star. For example, at rating 3 a
     * click on star 3 gives rating 2 with stars 1 and 2 still lit, and at rating 1 a click on star
     * 1 returns to 0 and the tip text.
     */
    private class StarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // The slide animation is requested only when the rating goes from 0 to a value.
            // Changes between non-zero ratings and steps down swap the views instantly.
            boolean autoPlayAnimation = false;
            if (viewId == R.id.rate_star_1) {
                // This is the step-down branch, which needs to repaint only the star being turned
                // off.
                if (selectedRating == 1) {
                    selectedRating = 0;
                    ratingStar1.setImageResource(R.drawable.lib_rate_star);
                } else {
                    // Must be computed before selectedRating is overwritten on the next line, or
                    // it would always read the new value.
                    autoPlayAnimation = selectedRating == 0;
                    selectedRating = 1;

                    // All five stars are repainted so that lowering from a higher rating clears
                    // the stars above. For example, moving from 4 to 1 turns off stars 2 to 4.
                    ratingStar1.setImageResource(R.drawable.lib_rate_star_on);
                    ratingStar2.setImageResource(R.drawable.lib_rate_star);
                    ratingStar3.setImageResource(R.drawable.lib_rate_star);
                    ratingStar4.setImageResource(R.drawable.lib_rate_star);
                    ratingStar5.setImageResource(R.drawable.lib_rate_star);
                }
                // Runs after selectedRating has its final value for this click, since
                // updateRateViews reads that field.
                updateRateViews(v.getContext(), autoPlayAnimation);
            } else if (viewId == R.id.rate_star_2) {
                if (selectedRating == 2) {
                    selectedRating = 1;
                    ratingStar2.setImageResource(R.drawable.lib_rate_star);
                } else {
                    autoPlayAnimation = selectedRating == 0;
                    selectedRating = 2;

                    ratingStar1.setImageResource(R.drawable.lib_rate_star_on);
                    ratingStar2.setImageResource(R.drawable.lib_rate_star_on);
                    ratingStar3.setImageResource(R.drawable.lib_rate_star);
                    ratingStar4.setImageResource(R.drawable.lib_rate_star);
                    ratingStar5.setImageResource(R.drawable.lib_rate_star);
                }
                updateRateViews(v.getContext(), autoPlayAnimation);
            } else if (viewId == R.id.rate_star_3) {
                if (selectedRating == 3) {
                    selectedRating = 2;
                    ratingStar3.setImageResource(R.drawable.lib_rate_star);
                } else {
                    autoPlayAnimation = selectedRating == 0;
                    selectedRating = 3;

                    ratingStar1.setImageResource(R.drawable.lib_rate_star_on);
                    ratingStar2.setImageResource(R.drawable.lib_rate_star_on);
                    ratingStar3.setImageResource(R.drawable.lib_rate_star_on);
                    ratingStar4.setImageResource(R.drawable.lib_rate_star);
                    ratingStar5.setImageResource(R.drawable.lib_rate_star);
                }
                updateRateViews(v.getContext(), autoPlayAnimation);
            } else if (viewId == R.id.rate_star_4) {
                if (selectedRating == 4) {
                    selectedRating = 3;
                    ratingStar4.setImageResource(R.drawable.lib_rate_star);
                } else {
                    autoPlayAnimation = selectedRating == 0;
                    selectedRating = 4;

                    ratingStar1.setImageResource(R.drawable.lib_rate_star_on);
                    ratingStar2.setImageResource(R.drawable.lib_rate_star_on);
                    ratingStar3.setImageResource(R.drawable.lib_rate_star_on);
                    ratingStar4.setImageResource(R.drawable.lib_rate_star_on);
                    ratingStar5.setImageResource(R.drawable.lib_rate_star);
                }
                updateRateViews(v.getContext(), autoPlayAnimation);
            } else if (viewId == R.id.rate_star_5) {
                // Stepping down from 5 to 4 also switches the rate button's route from the store
                // dialog to the feedback dialog.
                if (selectedRating == 5) {
                    selectedRating = 4;
                    ratingStar5.setImageResource(R.drawable.lib_rate_star);
                } else {
                    autoPlayAnimation = selectedRating == 0;
                    selectedRating = 5;

                    ratingStar1.setImageResource(R.drawable.lib_rate_star_on);
                    ratingStar2.setImageResource(R.drawable.lib_rate_star_on);
                    ratingStar3.setImageResource(R.drawable.lib_rate_star_on);
                    ratingStar4.setImageResource(R.drawable.lib_rate_star_on);
                    ratingStar5.setImageResource(R.drawable.lib_rate_star_on);
                }
                updateRateViews(v.getContext(), autoPlayAnimation);
            }
        }
    }

    /**
     * For a rating of 1 to 5 this picks the result word and its colour, then shows the result and
     * enables the rate button. Ratings 1 and 2 get the fixed red-pink colour and ratings 3 to 5
     * get accentColor. For 0 it restores the tip, hides the result and disables the button again.
     */
    private void updateRateViews(Context context, boolean withAnimation) {
        if (selectedRating != 0) {
            // The empty default would be used only for a value outside 1 to 5, and the listener
            // never sets one.
            String rateResultStr = "";
            switch (selectedRating) {
                case 1:
                    rateResultStr = context.getString(R.string.lib_rate_hate_it);
                    resultTipText.setTextColor(0xFFFD6376);
                    break;
                case 2:
                    rateResultStr = context.getString(R.string.lib_rate_dislike);
                    resultTipText.setTextColor(0xFFFD6376);
                    break;
                case 3:
                    rateResultStr = context.getString(R.string.lib_rate_it_is_ok);
                    resultTipText.setTextColor(accentColor);
                    break;
                case 4:
                    rateResultStr = context.getString(R.string.lib_rate_like_it);
                    resultTipText.setTextColor(accentColor);
                    break;
                case 5:
                    rateResultStr = context.getString(R.string.lib_rate_love_it);
                    resultTipText.setTextColor(accentColor);
                    break;
            }

            resultTipText.setText(rateResultStr);
            if (withAnimation) {
                // TranslateAnimation takes pixel offsets in the order fromX, toX, fromY, toY. The
                // tip moves from 0 to minus its own width, sliding left by its width, with the
                // width measured at click time.
                TranslateAnimation tipAnim = new TranslateAnimation(0, -tipText.getWidth(), 0, 0);
                tipAnim.setDuration(600);
                tipText.startAnimation(tipAnim);

                // The result text starts one of its own widths to the right and slides to its
                // resting place over the same 600 ms.
                TranslateAnimation resultAnim = new TranslateAnimation(resultTipText.getWidth(), 0, 0, 0);
                resultAnim.setDuration(600);
                // The visibility swap and enabling wait until the result slide ends, so the rate
                // button is not enabled while the slide is still playing.
                resultAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tipText.setVisibility(View.INVISIBLE);
                        resultTipText.setVisibility(View.VISIBLE);
                        rateButton.setEnabled(true);
                        rateButton.setTextColor(accentColor);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                resultTipText.startAnimation(resultAnim);
            } else {
                tipText.setVisibility(View.INVISIBLE);
                resultTipText.setVisibility(View.VISIBLE);
                rateButton.setEnabled(true);
                rateButton.setTextColor(accentColor);
            }
        } else {
            // Back to no rating: the tip text returns, the result is hidden, and the rate button
            // greys out so it cannot be submitted.
            tipText.setVisibility(View.VISIBLE);
            resultTipText.setVisibility(View.INVISIBLE);
            rateButton.setEnabled(false);
            rateButton.setTextColor(0xFFBDBDBD);
        }
    }

    /**
     * Shown after a five-star rating. Cancel calls onDismissed and logs "NoReview". Rate logs
     * "Review", calls MarketHelper.openMarketPage and then calls onRateOnGoogle. Either button
     * dismisses this dialog first.
     */
    private void showGooglePlayDialog(final Context context, final RateCallback callback) {
        try {
            Analytics.getInstance().trackEvent(context, "AppRate_new", "Like", "", null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final Dialog dialog;

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View dialogView = layoutInflater.inflate(R.layout.lib_dialog_rate_to_google_play, null);
            builder.setView(dialogView);
            dialog = builder.create();
            Button btnClose = (Button) dialogView.findViewById(R.id.btn_cancel);
            btnClose.setText(context.getString(R.string.lib_cancel).toUpperCase());
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.onDismissed();
                    Analytics.getInstance().trackEvent(context, "AppRate_new", "Like", "NoReview", null);
                }
            });
            Button btnRate = (Button) dialogView.findViewById(R.id.btn_rate);
            btnRate.setText(context.getString(R.string.lib_rate_on_google).toUpperCase());
            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Analytics.getInstance().trackEvent(context, "AppRate_new", "Like", "Review", null);
                    // The callback is called after openMarketPage, so it runs only if that call
                    // returns without throwing.
                    MarketHelper.openMarketPage(context);
                    callback.onRateOnGoogle();
                }
            });
            dialog.show();
        } catch (Exception e) {
            // This error tag differs from the tags used by the other two show methods.
            Analytics.getInstance().trackError(context, "NewRateManager/asdForReview", e, false);
            e.printStackTrace();
        }
    }

    /**
     * Shown after any rating below five. Cancel calls onDismissed and logs "NoFeedback", while
     * submit logs one event per checked option and then calls onFeedbackSent or onFeedbackSkipped.
     */
    private void showFeedbackDialog(final Context context, final RateCallback callback) {
        try {
            Analytics.getInstance().trackEvent(context, "AppRate_new", "DoNotLike", "", null);
            final Dialog dialog;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View dialogView = layoutInflater.inflate(R.layout.lib_dialog_rate_feedback, null);
            builder.setView(dialogView);
            dialog = builder.create();
            // The checkboxes are final locals so the submit listener can read their state at click
            // time.
            final CheckBox option1 = (CheckBox) dialogView.findViewById(R.id.feedback_option_1);
            final CheckBox option2 = (CheckBox) dialogView.findViewById(R.id.feedback_option_2);
            final CheckBox option3 = (CheckBox) dialogView.findViewById(R.id.feedback_option_3);
            final CheckBox option4 = (CheckBox) dialogView.findViewById(R.id.feedback_option_4);
            final CheckBox option5 = (CheckBox) dialogView.findViewById(R.id.feedback_option_5);

            Button btnClose = (Button) dialogView.findViewById(R.id.btn_cancel);
            btnClose.setText(context.getString(R.string.lib_cancel).toUpperCase());
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    callback.onDismissed();
                    Analytics.getInstance().trackEvent(context, "AppRate_new", "DoNotLike", "NoFeedback", null);
                }
            });
            Button btnSubmit = (Button) dialogView.findViewById(R.id.btn_submit);
            btnSubmit.setText(context.getString(R.string.lib_five_stars_submit).toUpperCase());
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Each checked box adds its own event, so several can be logged. For example,
                    // checking options 2 and 5 logs "no function" and "bad translation" and then
                    // calls onFeedbackSent.
                    Analytics.getInstance().trackEvent(context, "AppRate_new", "DoNotLike", "Feedback", null);
                    if (option1.isChecked()) {
                        Analytics.getInstance().trackEvent(context, "AppRate_new", "feeback_option", "bad design", null);
                    }
                    if (option2.isChecked()) {
                        Analytics.getInstance().trackEvent(context, "AppRate_new", "feeback_option", "no function", null);
                    }
                    if (option3.isChecked()) {
                        Analytics.getInstance().trackEvent(context, "AppRate_new", "feeback_option", "not easy to use", null);
                    }
                    if (option4.isChecked()) {
                        Analytics.getInstance().trackEvent(context, "AppRate_new", "feeback_option", "too complicated", null);
                    }
                    if (option5.isChecked()) {
                        Analytics.getInstance().trackEvent(context, "AppRate_new", "feeback_option", "bad translation", null);
                    }
                    // Submitting with no box checked logs "nothing checked" and counts as skipped,
                    // not sent.
                    if (!option1.isChecked() && !option2.isChecked() && !option3.isChecked() && !option4.isChecked() && !option5.isChecked()) {
                        Analytics.getInstance().trackEvent(context, "AppRate_new", "feeback_option", "nothing checked", null);
                        callback.onFeedbackSkipped();
                    } else {
                        callback.onFeedbackSent();
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            Analytics.getInstance().trackError(context, "NewRateManager/askForFeedback", e, false);
            e.printStackTrace();
        }
    }

}
