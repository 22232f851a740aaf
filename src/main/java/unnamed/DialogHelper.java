/*
 * Builds and shows the app's dialogs and popups: device pin and connection prompts, rating and
 * feedback flows, issue and restart reports, a resume-playback popup, a video-convert prompt and
 * an SSL warning. Each public static method inflates its own layout, wires listeners through final
 * locals captured by anonymous classes, and shows the result at once. Feedback text is assembled
 * as "key:value" lines and handed to CursorUtils.sendFeedback, either directly or through
 * showFeedbackDialog. Rating leads from showRateDialog to showSendFeedbackDialog, then
 * showPageReportDialog, then showFeedbackDialog. Several submit buttons start disabled and are
 * turned on by text or radio listeners once the required input exists.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.core.service.DeviceService;
import com.renrator.cast.xcast.ControlActivity;
import com.renrator.cast.xcast.R;
import com.renrator.cast.xcast.SupportedDevicesDialog;
import com.renrator.cast.xcast.WebActivity;
import com.renrator.cast.xcast.view.CallbackHolder;

import java.util.HashMap;
import java.util.Map;

public class DialogHelper {

    /**
     * On OK the typed pin is sent to the device service and then the listener's onConfirm runs;
     * Cancel only calls onCancel. If the activity is finishing or destroyed nothing is shown and
     * the listener is never called. The dialog is not cancelable, so back or outside touches
     * cannot close it without a choice.
     */
    public static void showPinDialog(final Activity activity, final ConnectableDevice device, final DeviceService deviceService, final CallbackHolder.StateListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = View.inflate(activity, R.layout.dialog_pin, null);
        final EditText pinInput = (EditText) view.findViewById(R.id.edit_text);

        // Showing a window for an activity that is finishing or destroyed fails in the window
        // manager, so this check must stay before show().
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            builder.setTitle("Enter pin")
                    .setView(view)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Surrounding whitespace is stripped, so " 1234 " is sent as "1234";
                            // an empty field sends an empty string.
                            deviceService.sendPairingKey(pinInput.getText().toString().trim());
                            if (listener != null) listener.onConfirm();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) listener.onCancel();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Returns null when the activity is null, finishing or destroyed, so callers must null-check
     * before dismissing. The OK button has a null listener, which just closes the dialog.
     */
    public static AlertDialog showConnectRequestDialog(Activity activity, ConnectableDevice device) {
        AlertDialog dialog = null;
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.conn_req)
                    .setMessage(R.string.conn_req_des)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
        return dialog;
    }

    /**
     * Builds and shows in one chain, so the returned dialog is the one already on screen.
     */
    public static AlertDialog showConnectFailDialog(Activity activity) {
        return  new AlertDialog.Builder(activity)
                .setTitle(R.string.conn_fail)
                .setMessage(R.string.conn_fail_des)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * Inflates with a null parent, so the layout root's own layout params are not applied. On any
     * exception it logs the trace and retries once. If both attempts fail it returns null, which
     * callers such as showEditableFeedbackDialog test for.
     */
    public static View inflateView(Context context, int layoutRes) {
        View view = null;
        try {
            view = LayoutInflater.from(context).inflate(layoutRes, null);
        } catch (Exception e) {
            e.printStackTrace();

            try {
                view = LayoutInflater.from(context).inflate(layoutRes, null);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return view;
    }

    /**
     * Callers subclass this to take over parts of showEditableFeedbackDialog; each getter that
     * returns null leaves the default behaviour in place. Before the submit listener runs, that
     * dialog stores "report" and "subject" here through putParam.
     */
    public static abstract class FeedbackListener {

        /**
         * Backed by a HashMap, so a second put with the same key replaces the earlier value.
         */
        private Map<String, Object> params = new HashMap<>();

        public void putParam(String key, Object value) {
            params.put(key, value);
        }

        /**
         * A null here makes showEditableFeedbackDialog send the feedback itself through
         * CursorUtils.sendFeedback.
         */
        public View.OnClickListener getSubmitListener() {
            return null;
        }

        /**
         * A null here makes Not Now only hide the keyboard and dismiss.
         */
        public View.OnClickListener getNotNowListener() {
            return null;
        }

        /**
         * Passed straight to the dialog's setOnCancelListener; null leaves no cancel callback.
         */
        public DialogInterface.OnCancelListener getCancelListener() {
            return null;
        }

        /**
         * Passed straight to the dialog's setOnDismissListener; null leaves no dismiss callback.
         */
        public DialogInterface.OnDismissListener getDismissListener() {
            return null;
        }

    }

    /**
     * Logs a "Show" event first, then asks whether the user enjoys the app. "Yes" hands off to
     * RateHelper.showRateDialog and "not really" opens showSendFeedbackDialog; each path logs its
     * own event before dismissing.
     */
    public static Dialog showRateDialog(final Activity activity, int delay) {
        Analytics.logEvent("RateDialog", "Show");
        // The app name string is the format argument for rate_enjoy_use, so the message names the
        // app.
        return new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.rate_enjoy_use, activity.getString(R.string.app_name)))
                .setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.logEvent("RateDialog", "Enjoy");
                        RateHelper.showRateDialog(activity);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.rate_not_really, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.logEvent("RateDialog", "NotReally");
                        showSendFeedbackDialog(activity);
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * One-step variant: Rate opens the store page through MarketHelper, Cancel only logs and
     * closes; the two paths log "Rate" and "No" under the same category.
     */
    public static Dialog showSimpleRateDialog(final Activity activity) {
        Analytics.logEvent("RateDialog/Simple", "Show");
        return new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.rate_desc))
                .setPositiveButton(R.string.lib_rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.logEvent("RateDialog/Simple", "Rate");
                        MarketHelper.openMarketPage(activity);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.logEvent("RateDialog/Simple", "No");
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Only the positive button continues the flow; passing a null page to showPageReportDialog
     * means no page info is attached to the feedback.
     */
    public static void showSendFeedbackDialog(final Activity activity){
        new AlertDialog.Builder(activity)
                .setMessage(R.string.rate_feedback_message)
                .setPositiveButton(R.string.send_feedback, new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        DialogHelper.showPageReportDialog(activity, null);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.reject, null)
                .show();
    }

    /**
     * Shows a title-less custom dialog with a transparent window background, so only the layout's
     * own drawables are visible. The submit button is enabled only while the text field is
     * non-empty, and the keyboard is forced open on show. Submitting either fills the listener's
     * params and calls its submit listener, or sends feedback directly with a length-prefixed
     * subject.
     */
    public static void showEditableFeedbackDialog(final Activity activity, final String subject, final FeedbackListener listener) {
        View view = inflateView(activity, R.layout.show_editable_feedback_dlg);
        // Inflation failed twice, so the method returns without showing anything.
        if (view == null) return;
        final Dialog dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The buttons and text field are looked up on the dialog, which works because the content
        // view was set above.
        dialog.show();

        TextView notNowBtn = (TextView) dialog.findViewById(R.id.not_now_btn);
        final TextView submitBtn = (TextView) dialog.findViewById(R.id.submit_btn);
        final EditText feedback = (EditText) dialog.findViewById(R.id.suggest_feedback_et);
        CursorUtils.styleButton(notNowBtn, activity);
        CursorUtils.styleButton(submitBtn, activity);
        if(submitBtn!=null){
            // A field that starts empty keeps submit disabled; the color has alpha 76 of 255,
            // about 30% opaque.
            if(feedback.getText().length()==0) {
                submitBtn.setClickable(false);
                submitBtn.setEnabled(false);
                submitBtn.setTextColor(Color.argb(76, 29, 233, 182));
            }

        }
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Clearing these two flags lets the dialog window take input-method focus; with
        // SOFT_INPUT_STATE_VISIBLE, requestFocus and toggleSoftInput the keyboard opens with the
        // dialog.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        feedback.requestFocus();
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        feedback.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This local shadows the outer EditText of the same name; it only holds the
                // current text.
                String feedback = s.toString();
                if (feedback == null) return;

                // Any character, even a single space, enables submit; the disabled color is black
                // at alpha 66 of 255, about 26% opaque.
                if (feedback.length() > 0) {
                    submitBtn.setClickable(true);
                    submitBtn.setEnabled(true);
                    submitBtn.setTextColor(activity.getResources().getColor(R.color.feedback_submit_enabled));
                } else {
                    submitBtn.setClickable(false);
                    submitBtn.setEnabled(false);
                    submitBtn.setTextColor(Color.argb(66, 0, 0, 0));
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {

            }
        });


        notNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before dismissal so it does not stay up over the
                // activity.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                dialog.dismiss();

                // A subclass-supplied Not Now listener receives the clicked view after the dialog
                // is gone.
                View.OnClickListener notNowListener = (listener == null)? null : listener.getNotNowListener();
                if (notNowListener != null) {
                    dialog.dismiss();
                    notNowListener.onClick(v);
                }
            }
        });

        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                dialog.dismiss();

                // With a custom submit listener the text and title are passed through params
                // instead of being sent. The title is the text length in parentheses followed by
                // the subject: "nice app" with subject "Feedback" gives "(8)Feedback".
                View.OnClickListener submitListener = (listener == null)? null : listener.getSubmitListener();
                if (submitListener != null) {
                    String report = feedback.getText().toString() + "";
                    String title = "(" + report.length() + ")" +subject;

                    listener.putParam("report", report);
                    listener.putParam("subject", title);

                    submitListener.onClick(v);
                } else {
                    // Without a custom listener the same length-prefixed title is built and the
                    // feedback is sent with no page info.
                    String sendFeedback = feedback.getText().toString();
                    if (sendFeedback != null) {
                        String title = "(" + sendFeedback.length() + ")" +subject;
                        CursorUtils.sendFeedback(activity, sendFeedback, null, title);
                    }
                }
            }
        });

        // These are set after show(), so they apply to later cancels and dismissals, including the
        // dismiss calls in the button handlers above.
        dialog.setOnCancelListener((listener == null)? null : listener.getCancelListener());
        dialog.setOnDismissListener((listener != null)? listener.getDismissListener() : null);
    }

    /**
     * Opens the standard feedback dialog with playback details as page info. Only the non-null
     * values are added, one line each: url "u", mime null and protocol "p" give
     * "page:playing_page\nurl:u\nprotocol:p\n".
     */
    public static void showPlaybackReport(final Activity activity, final String url, final String mime, final String protocol) {
        showFeedbackDialog(activity, new PageInfoProvider() {
            @Override
            public String getInfo() {
                StringBuffer buffer = new StringBuffer();
                if (url != null) buffer.append("url:").append(url).append("\n");
                if (mime != null) buffer.append("mime:").append(mime).append("\n");
                if (protocol != null) buffer.append("protocol:").append(protocol).append("\n");
                return "page:playing_page\n" + buffer.toString();
            }
        }, null);
    }

    /**
     * Submit sends the typed text with the provider's page info under the feedback_subject string;
     * both buttons dismiss and then call cancelListener.onCancel themselves, because closing
     * through a button does not count as a cancel. Submit stays disabled until the text field is
     * non-empty.
     */
    public static void showFeedbackDialog(final Activity activity, final PageInfoProvider provider, final DialogInterface.OnCancelListener cancelListener) {
        View view = inflateView(activity, R.layout.dialog_feedback);
        // Uses the view from inflateView directly, so a null result would fail here.
        final EditText feedback = (EditText) view.findViewById(R.id.suggest_feedback_et);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder
                .setView(view)
                .setPositiveButton(R.string.feedback_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = feedback.getText().toString();
                        // The provider is queried at submit time, not when the dialog opens; a
                        // null provider sends no page info.
                        String pageInfo = provider != null? provider.getInfo() : null;

                        CursorUtils.sendFeedback(activity, text, pageInfo, activity.getResources().getString(R.string.feedback_subject));
                        dialog.dismiss();
                        if (cancelListener != null) cancelListener.onCancel(dialog);
                    }
                }).setNegativeButton(R.string.feedback_not_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (cancelListener != null) cancelListener.onCancel(dialog);
                    }
                });
        // AlertDialog creates its buttons while showing, so getButton must come after show() to
        // return the real button.
        AlertDialog dialog = builder.show();
        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setEnabled(false);
        feedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables on any text, including whitespace only; clearing the field disables
                // submit again.
                if (s.toString().length() > 0) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            public void afterTextChanged(Editable s) {}
        });

        if (cancelListener != null) builder.setOnCancelListener(cancelListener);
    }

    /**
     * Shows a full-width, 45dp-tall popup under the anchor with the resume position as
     * "played/total", both values formatted by CursorUtils.formatTime. The caller's click listener
     * is attached to the popup's button. The popup closes itself after 10 seconds if still
     * showing.
     */
    public static void showResumePopup(final Activity activity, final View anchor, int playTime, int videoTime,
                                       View.OnClickListener listener) {
        final PopupWindow popupWindow = new PopupWindow(activity, null, R.style.popup_window_style);
        View contentView = View.inflate(activity, R.layout.resume_layout, null);
        TextView msgView = (TextView) contentView.findViewById(R.id.msg);
        String resumeTime = activity.getString(R.string.resume_time_style, CursorUtils.formatTime(playTime) + "/" + CursorUtils.formatTime(videoTime));
        msgView.setText(resumeTime);
        View button = contentView.findViewById(R.id.button);
        // The tag carries the PopupWindow, so the caller's listener can read v.getTag() and
        // dismiss it.
        button.setTag(popupWindow);
        button.setOnClickListener(listener);

        popupWindow.setContentView(contentView);
        // An empty ColorDrawable together with setFocusable(true) lets outside touches and back
        // close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        // Converts 45dp to pixels for the current density; the width matches the screen width in
        // pixels.
        popupWindow.setHeight(DisplayUtils.dpToPx(activity, 45f));
        popupWindow.setWidth(DisplayUtils.getScreenWidth(activity));
        // Posting defers showing until the anchor's message queue runs, after it has been
        // attached, and the activity check guards against a window on a dead activity.
        anchor.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed() || activity.isFinishing()) return;

                // The y offset puts the popup 5dp below the anchor's bottom edge.
                popupWindow.showAsDropDown(anchor, 0, DisplayUtils.dpToPx(activity, 5f));
            }
        });
        // 10000 ms is 10 seconds; if the button already closed the popup, isShowing is false and
        // nothing happens.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isDestroyed() || activity.isFinishing()) return;

                if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
            }
        }, 10000);
    }

    /**
     * Supplies extra "key:value" lines sent as page info with feedback; implementations may return
     * null for none.
     */
    public interface PageInfoProvider {
        String getInfo();
    }

    /**
     * A non-empty page gives info "page:<page>", so "home" gives "page:home"; a null or empty page
     * gives null.
     */
    public static void showPageReportDialog(final Activity activity, final String page) {
        PageInfoProvider infoProvider = new PageInfoProvider(){
            @Override
            public String getInfo() {
                if (!TextUtils.isEmpty(page)) {
                    return "page:" + page;
                }
                return null;
            }
        };

        // getInfo is called once up front only to decide whether to pass the provider, so a null
        // or empty page passes no provider at all.
        showFeedbackDialog(activity, (infoProvider.getInfo() == null)? null : infoProvider, null);
    }

    /**
     * Sends a report with no page info and a fixed subject string; used by the restart and issue
     * dialogs.
     */
    private static void sendFeedback(final Activity activity, String report) {
        CursorUtils.sendFeedback(activity, report, null, "XCast");
    }

    /**
     * Shows the settings-guide layout only while the activity is alive. The positive button
     * rechecks the activity at click time, since it may have finished while the dialog was up.
     * Only a ControlActivity gets requestPermissionGuide; any other activity just sees the dialog
     * close.
     */
    public static void showGoToSettingsDialog(final Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            new AlertDialog.Builder(activity, R.style.subtitle_dialog).setView(View.inflate(activity, R.layout.dialog_go_to_settings, null))
                    .setPositiveButton(R.string.go_to_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;

                            dialog.dismiss();
                            if (activity instanceof ControlActivity) {
                                ((ControlActivity) activity).requestPermissionGuide();
                            }
                        }

                    }).setNegativeButton(R.string.feedback_not_now, null).show();
        }
    }

    /**
     * Asks two radio questions and sends the answers with protocol, page and media type as a
     * report. Submit stays dimmed and disabled until both groups have a checked button.
     */
    public static void showRestartRebootDialog(final Activity activity, final String protocol, final String page, final String mediaType) {
        View restartRebootView = View.inflate(activity, R.layout.dialog_restart_reboot, null);
        final RadioGroup firstGroup = (RadioGroup) restartRebootView.findViewById(R.id.cast_group);
        final RadioGroup rebootGroup = (RadioGroup) restartRebootView.findViewById(R.id.device_group);

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.subtitle_dialog).setView(restartRebootView)
                .setPositiveButton(R.string.feedback_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        View firstChild = firstGroup.findViewById(firstGroup.getCheckedRadioButtonId());
                        // The value is the 1-based position of the checked child, so the second
                        // option sends 2; the submit button is only enabled once both groups are
                        // checked.
                        int firstId = firstGroup.indexOfChild(firstChild) + 1;
                        View secondChild = rebootGroup.findViewById(rebootGroup.getCheckedRadioButtonId());
                        int secondId = rebootGroup.indexOfChild(secondChild) + 1;
                        StringBuffer buffer = new StringBuffer();
                        buffer.append("restart_app").append(":").append(firstId).append("\n");
                        buffer.append("reboot_device").append(":").append(secondId).append("\n");
                        // StringBuffer.append(String) writes "null" for a null value, so a missing
                        // protocol, page or media type appears as "null" in the report.
                        buffer.append("protocol").append(":").append(protocol + "").append("\n");
                        buffer.append("page").append(":").append(page).append("\n");
                        buffer.append("media_type").append(":").append(mediaType).append("\n");
                        sendFeedback(activity, buffer.toString());
                    }
                }).setNegativeButton(R.string.cancel, null).show();

        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Disabled look is white text at 12% alpha; the listener below switches to the
        // restart_submit_enabled color at full alpha.
        button.setTextColor(Color.WHITE);
        button.setAlpha(0.12f);
        button.setEnabled(false);

        // One listener serves both groups and checks both groups' state, not just the group that
        // fired, so the button turns on only when neither id is -1.
        RadioGroup.OnCheckedChangeListener groupListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (firstGroup.getCheckedRadioButtonId() != -1
                        && rebootGroup.getCheckedRadioButtonId() != -1) {
                    button.setEnabled(true);
                    button.setTextColor(activity.getResources().getColor(R.color.restart_submit_enabled));
                    button.setAlpha(1f);
                } else {
                    button.setEnabled(false);
                    button.setTextColor(Color.WHITE);
                    button.setAlpha(0.12f);
                }
            }
        };
        firstGroup.setOnCheckedChangeListener(groupListener);
        rebootGroup.setOnCheckedChangeListener(groupListener);
    }

    /**
     * Shows only while the activity is alive; the layout is passed by resource id and OK just
     * closes the dialog.
     */
    public static void showDontWorryDialog(final Activity activity) {
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.dont_worry)
                    .setView(R.layout.not_worry)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    }

    /**
     * Collects an issue report: a device picked from a popup menu, free text for "other", a
     * worked-before radio answer and extra notes. The chosen menu item's id is kept in
     * selectDevice's tag, null until the first pick, and all enable rules read it. Submit sends
     * the report and logs the device. Choosing "yes" the first time replaces this dialog with
     * showDontWorryDialog.
     */
    public static void showIssueDialog(final Activity activity, String protocol) {
        View issueView = View.inflate(activity, R.layout.view_issue, null);
        final RadioGroup radioGroup = (RadioGroup) issueView.findViewById(R.id.issue_group);
        final AppCompatEditText otherDeviceEdit = (AppCompatEditText) issueView.findViewById(R.id.other_device);
        final AppCompatEditText otherHelpfulEdit = (AppCompatEditText) issueView.findViewById(R.id.other_helpful);
        final View otherPane = issueView.findViewById(R.id.other_device_pane);

        final TextView selectDevice = (TextView) issueView.findViewById(R.id.select_device);
        selectDevice.setHint(activity.getString(R.string.select_your_device));
        // Empty text lets the hint show until a device is picked.
        selectDevice.setText("");

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.feedback)
                .setView(issueView)
                .setPositiveButton(R.string.feedback_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        StringBuffer buffer = new StringBuffer();
                        // The receiver line holds the picked menu title as shown in selectDevice.
                        buffer.append("receiver").append(":").append(selectDevice.getText()).append("\n");
                        // The tag is unboxed and compared with R.id.other; only that choice adds
                        // the typed device info.
                        if (((Integer)selectDevice.getTag()) == R.id.other) {
                            if (otherDeviceEdit.getText() != null) {
                                buffer.append("otherDeviceInfo").append(":").append(otherDeviceEdit.getText()).append("\n");
                            }
                        }
                        int childCount = radioGroup.getChildCount();
                        for (int i = 0; i < childCount; i ++) {
                            View view = radioGroup.getChildAt(i);
                            if (view instanceof RadioButton) {
                                RadioButton radioButton = (RadioButton) view;
                                if (radioButton.isChecked()) {
                                    // The first child counts as "yes" and any later child as "no";
                                    // the loop stops at the first checked button.
                                    buffer.append("workedBefore").append(":").append((i == 0)? "yes" : "no").append("\n");
                                    break;
                                }
                            }
                        }
                        Editable otherHelpful = otherHelpfulEdit.getText();
                        if (otherHelpful != null) {
                            // The notes field is added even when empty, giving "otherHelpfulInfo:"
                            // with no value.
                            buffer.append("otherHelpfulInfo").append(":").append(otherHelpful).append("\n");
                        }
                        sendFeedback(activity, buffer.toString());

                        // The analytics label is the typed device name for "other" and the menu
                        // title otherwise; + "" turns it into a String.
                        Analytics.logEvent("FeedbackDialog", "FeedbackInfo", (((Integer)selectDevice.getTag()) == R.id.other? otherDeviceEdit.getText() : selectDevice.getText()) + "");
                    }
                }).setNegativeButton(R.string.cancel, null)
                .show();

        // Looked up after show() so the button exists; it stays disabled until a device and an
        // answer are chosen.
        final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // For "other" the button needs typed device text; for any other pick it needs only
                // a chosen device, since a radio is now checked.
                if (selectDevice.getTag() != null && ((Integer)selectDevice.getTag()) == R.id.other) {
                    positiveButton.setEnabled(!TextUtils.isEmpty(otherDeviceEdit.getText()));
                } else {
                    positiveButton.setEnabled(selectDevice.getTag() != null);
                }

                // The "no_worry_showed" preference makes this happen once: the first "yes" closes
                // this dialog, shows the reassurance dialog and sets the flag.
                if (checkedId == R.id.yes && !AppPrefs.loadBoolean("no_worry_showed", false)) {
                    showDontWorryDialog(activity);
                    dialog.dismiss();
                    AppPrefs.saveBoolean("no_worry_showed", true);
                }
            }
        });

        // Stores the picked item's title and id in selectDevice. A regular device hides the
        // "other" pane, clears its text and enables submit if any radio is already checked.
        // "Other" shows the pane and disables submit until text is typed.
        final PopupMenu.OnMenuItemClickListener menuItemListener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                selectDevice.setText(item.getTitle());
                selectDevice.setTag(item.getItemId());
                if (item.getItemId() == R.id.other) {
                    otherPane.setVisibility(View.VISIBLE);
                } else {
                    otherPane.setVisibility(View.GONE);
                    otherDeviceEdit.setText("");
                }

                // Unchecked radios are skipped; the first checked one enables submit and ends the
                // loop. With none checked the button state is left as is.
                if (item.getItemId() != R.id.other) {
                    int childCount = radioGroup.getChildCount();
                    for (int i = 0; i < childCount; i ++) {
                        View view = radioGroup.getChildAt(i);
                        if (view instanceof RadioButton) {
                            RadioButton radioButton = (RadioButton) view;
                            if (!radioButton.isChecked()) {
                                continue;
                            } else {
                                positiveButton.setEnabled(true);
                            }
                            break;
                        }
                    }
                } else {
                    positiveButton.setEnabled(false);
                }
                return true;
            }
        };
        selectDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new menu is built on each click; the listener can be set after show() because
                // item clicks arrive later.
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                popupMenu.getMenuInflater().inflate(R.menu.device_chooser, popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(menuItemListener);
            }
        });

        otherDeviceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Reacts only while "other" is chosen: submit is on when a radio is checked and
                // the text is non-empty, otherwise off.
                if (((Integer)selectDevice.getTag()) == R.id.other) {
                    int childCount = radioGroup.getChildCount();
                    for (int i = 0; i < childCount; i ++) {
                        View view = radioGroup.getChildAt(i);
                        if (view instanceof RadioButton && ((RadioButton) view).isChecked()) {
                            positiveButton.setEnabled(!TextUtils.isEmpty(s));
                            return;
                        }
                    }
                    positiveButton.setEnabled(false);
                }
            }
        });

        issueView.findViewById(R.id.support_zone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the supported-devices list over this dialog and logs the click.
                new SupportedDevicesDialog(activity).show();
                Analytics.logEvent("FeedbackDialog", "Click", "supported_device");
            }
        });
        issueView.findViewById(R.id.faq_zone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the help page with no anchor extra, unlike the web feedback dialog's Help
                // button.
                v.getContext().startActivity(new Intent(activity, WebActivity.class));
                Analytics.logEvent("FeedbackDialog", "Click", "help");
            }
        });
    }

    /**
     * The checkbox shows and saves the "always_do" preference on each toggle, so the choice is
     * kept even if the user then picks Don't Convert. The dialog is shown only when the context is
     * a live Activity; otherwise the method returns without showing anything. The caller's
     * listeners are wired straight to the two buttons.
     */
    public static void showConvertVideoDialog(final Context context, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancel) {
        View view = View.inflate(context, R.layout.dialog_convert_video, null);
        final AppCompatCheckBox checkbox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
        checkbox.setChecked(AppPrefs.loadBoolean("always_do", false));
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Analytics.logEvent("WebPage", "always_do/" + (isChecked? "on" : "off"));
                AppPrefs.saveBoolean("always_do", isChecked);
            }
        });

        if (context != null && (context instanceof Activity)) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) return;

            new AlertDialog.Builder(context)
                    .setTitle(R.string.convert_this_video)
                    .setMessage(R.string.convert_tips)
                    .setView(view)
                    .setPositiveButton(R.string.convert, listener)
                    .setNegativeButton(R.string.donot_convert, cancel)
                    .show();
        }
    }

    /**
     * Reports a web-page problem: a radio picks a canned description, or "others" reveals a text
     * field for free input. Submit is enabled by the first radio choice and stays on. The report
     * carries the url as page info; Help opens WebActivity with the "web_play" anchor.
     */
    public static void showWebFeedbackDialog(final Activity activity, final String url) {
        View view = View.inflate(activity, R.layout.web_browser_feedback, null);
        final EditText feedbackEditText = (EditText) view.findViewById(R.id.feedback);
        // Focus drives the keyboard, so focusing the field opens it and clearing focus hides it.
        feedbackEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    CursorUtils.setKeyboardVisible(activity, feedbackEditText, true);
                } else {
                    CursorUtils.setKeyboardVisible(activity, feedbackEditText, false);
                }
            }
        });
        // Hidden until "others" is picked.
        feedbackEditText.setVisibility(View.GONE);
        final RadioGroup issueGroup = (RadioGroup) view.findViewById(R.id.issue_group);

        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.feedback).setView(view).setPositiveButton(R.string.feedback_submit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String feedback = "";
                // Each known radio id maps to a canned string resource; any other id, including
                // "others", uses the typed text, trimmed.
                switch (issueGroup.getCheckedRadioButtonId()) {
                    case R.id.media_play:
                        feedback = activity.getResources().getString(R.string.not_play_proper);
                        break;

                    case R.id.no_source:
                        feedback = activity.getResources().getString(R.string.no_source);
                        break;

                    case R.id.open_page:
                        feedback = activity.getResources().getString(R.string.cannot_open);
                        break;

                    default:
                        feedback = (feedbackEditText.getText() == null)? "" : feedbackEditText.getText().toString().trim();
                        break;
                }
                // The url is sent as a single "url:<url>" page-info line.
                String page = "url:" + url;
                String subject = "XCast v";
                CursorUtils.sendFeedback(activity, feedback, page, subject);
            }
        }).setNeutralButton(R.string.help, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.startActivity(new Intent(activity, WebActivity.class).putExtra("anchor", "web_play"));
            }
        }).setNegativeButton(R.string.cancel, null).show();

        final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        button.setEnabled(false);
        issueGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                button.setEnabled(true);
                if (checkedId == R.id.others) {
                    feedbackEditText.setVisibility(View.VISIBLE);
                    // Focus is requested on a later pass of the message queue, after the field has
                    // been made visible.
                    feedbackEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            feedbackEditText.requestFocus();
                        }
                    });
                } else {
                    // Clearing focus first runs the focus listener, which hides the keyboard
                    // before the field is hidden.
                    feedbackEditText.clearFocus();
                    feedbackEditText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Asks the user whether to load a page with an unverified certificate: Continue calls proceed
     * on the handler and Cancel calls cancel, each after dismissing. The title, message and button
     * labels are fixed English strings, not resources.
     */
    public static void showSslWarningDialog(Activity activity, final SslErrorHandler handler) {
        new AlertDialog.Builder(activity).setTitle("Security Warning").setMessage("Unverified website. There may be some security risks. Do you want to continue?").setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handler.proceed();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                handler.cancel();
            }
        }).show();
    }
}
