// Stand-in for the MoPub ads SDK's interstitial (com.mopub.mobileads.MoPubInterstitial). No ad
// server exists here: a load makes it ready at once and tells the listener that was set; a shown
// ad closes at once, so show tells shown, then dismissed, and it is no longer ready.
package com.mopub.mobileads;

import android.app.Activity;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String adUnitId;
    private InterstitialAdListener interstitialAdListener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        interstitialAdListener = listener;
    }

    public void load() {
        ready = true;
        // Tells loaded inside load, unlike the SDK, which answers after a network request.
        interstitialAdListener.onInterstitialLoaded(this);
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (ready) {
            ready = false;
            interstitialAdListener.onInterstitialShown(this);
            interstitialAdListener.onInterstitialDismissed(this);
        }
    }
}
