/*
 * Shows smartadserver banner ads in a given FrameLayout for the home and player screens. Each load
 * call creates a new SASBannerView and attaches a BannerListener that reports only load success or
 * failure to the app's EvtabexAdListener. It then starts loading the placement from getAdPlacement
 * and adds the view to the layout.
 */
package main.ads.google;

import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.ui.SASBannerView;

import main.EvtabexAdListener;

public class Ads
{
	static int SITE_ID = 318220;
	static String PAGE_ID_HOME = "YOUR_PAGE_ID_HOME";
	static String DEMO_PAGE_ID_PLAYER = "YOUR_DEMO_PAGE_ID_PLAYER";
	static String PAGE_ID_PLAYER = "YOUR_PAGE_ID_PLAYER";
	static long FORMAT_ID_HOME = 83207;
	static long FORMAT_ID_PLAYER = 83207;

	/**
	 * Every placement shares SITE_ID and the same server base URL; only the page and format ids
	 * differ between callers.
	 */
	static SASAdPlacement getAdPlacement(String pageId, long formatId)
	{
		return new SASAdPlacement(SITE_ID, pageId, formatId, "https://www8.smartadserver.com/");
	}

	// Load Ads for HOME
	// ----------------------------------------------------------------------
	public static void loadAdForHome(FrameLayout frameLayout, EvtabexAdListener listener)
	{
		SASBannerView sasBannerView = new SASBannerView(frameLayout.getContext());
		sasBannerView.setBannerListener(new BannerListener(listener));

		sasBannerView.loadAd(getAdPlacement(PAGE_ID_HOME, FORMAT_ID_HOME));

		frameLayout.addView(sasBannerView);
	}

	// Load Ads for PLAYER
	// ----------------------------------------------------------------------
	public static void loadAdForPlayer(FrameLayout frameLayout, boolean demoStation, EvtabexAdListener listener)
	{
		SASBannerView sasBannerView = new SASBannerView(frameLayout.getContext());
		sasBannerView.setBannerListener(new BannerListener(listener));

		// The demo flag selects the demo page id; the format id is the same in both cases.
		sasBannerView.loadAd(getAdPlacement(demoStation ? DEMO_PAGE_ID_PLAYER : PAGE_ID_PLAYER, FORMAT_ID_PLAYER));

		frameLayout.addView(sasBannerView);
	}


	// Smartadserver BannerListener
	// ----------------------------------------------------------------------
	static class BannerListener implements SASBannerView.BannerListener
	{
		/**
		 * May be null; each forwarding callback checks it first.
		 */
		EvtabexAdListener internalListener;

		public BannerListener(EvtabexAdListener listener)
		{
			this.internalListener = listener;
		}

		@Override
		public void onBannerAdLoaded(SASBannerView bannerView, SASAdElement loadedAd)
		{
			if (internalListener != null) internalListener.onAdLoadSuccess();
		}

		@Override
		public void onBannerAdFailedToLoad(SASBannerView bannerView, Exception e)
		{
			if (internalListener != null) internalListener.onAdLoadFailure();
		}

		/**
		 * Clicks, expand and collapse, close, resize and video events are not forwarded.
		 */
		@Override
		public void onBannerAdClicked(SASBannerView bannerView)
		{

		}

		@Override
		public void onBannerAdExpanded(SASBannerView bannerView)
		{

		}

		@Override
		public void onBannerAdCollapsed(SASBannerView bannerView)
		{

		}

		@Override
		public void onBannerAdClosed(SASBannerView bannerView)
		{

		}

		@Override
		public void onBannerAdResized(SASBannerView bannerView)
		{

		}

		@Override
		public void onBannerAdVideoEvent(SASBannerView bannerView, int videoEvent)
		{

		}
	}

}
