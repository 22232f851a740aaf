package unnamed;

/**
 * Outcome of the rate dialog (com.dalrarix.lib.RateDialog); each path through the dialog reports
 * exactly one of these.
 */
public interface RateCallback {
    /**
     * One of these fires per dialog shown; there is no extra final call.
     */
    void onDismissed();

    void onRateOnGoogle();

    void onFeedbackSkipped();

    void onFeedbackSent();
}
