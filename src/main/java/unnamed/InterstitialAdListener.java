/*
 * Callbacks for the load, click, open and dismiss events of a promotion interstitial, each given
 * the ad's info.
 */
package unnamed;

import com.cc.promote.InterstitialAd;

/**
 * Events of a cross-promotion interstitial (com.cc.promote.InterstitialAd).
 */
public interface InterstitialAdListener {
    void onAdLoaded(InterstitialAd.AdInfo ad);

    void onAdClicked(InterstitialAd.AdInfo ad);

    void onAdOpened(InterstitialAd.AdInfo ad);

    void onAdDismissed(InterstitialAd.AdInfo ad);
}
