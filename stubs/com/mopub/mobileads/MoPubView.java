// Stand-in for the MoPub ads SDK's banner view (com.mopub.mobileads.MoPubView). No ad server exists
// here: a load answers at once, as loaded, through the listener that was set.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

public class MoPubView extends View {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    public void loadAd() {
        // Always reports loaded, inside the call; the SDK fetches an ad first.
        bannerAdListener.onBannerLoaded(this);
    }
}
