// Stand-in for the Smart AdServer SDK's com.smartadserver.android.library.ui.SASBannerView (no ad server here): only the members the app calls.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;

/**
 * An empty banner: every loadAd fails, reported to the listener on the main thread.
 */
public class SASBannerView extends View {

    public interface BannerListener {
        void onBannerAdLoaded(SASBannerView bannerView, SASAdElement loadedAd);
        void onBannerAdFailedToLoad(SASBannerView bannerView, Exception e);
        void onBannerAdClicked(SASBannerView bannerView);
        void onBannerAdExpanded(SASBannerView bannerView);
        void onBannerAdCollapsed(SASBannerView bannerView);
        void onBannerAdClosed(SASBannerView bannerView);
        void onBannerAdResized(SASBannerView bannerView);
        void onBannerAdVideoEvent(SASBannerView bannerView, int videoEvent);
    }

    private BannerListener bannerListener;

    public SASBannerView(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    /** Posts onBannerAdFailedToLoad to the listener set when it runs. */
    public void loadAd(SASAdPlacement placement) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bannerListener != null) {
                bannerListener.onBannerAdFailedToLoad(this, new Exception("No ad server: no ad to deliver"));
            }
        });
    }
}
