/*
 * Opens a share page for a station in an embedded WebView with JavaScript enabled, and closes
 * itself when the page navigates to a completion URL. getInstance records which Share target was
 * chosen, by name, together with the URL that Network builds for that target. onCreateView turns
 * the name back into the enum to pick the matching WebViewClient, and onActivityCreated then loads
 * the URL.
 */
package ui.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import data.StationDTO;

import gr.evtabex.android.R;

import main.Data;

import network.Network;

public class ShareDialog extends DialogFragment {

	public static enum Share {Facebook, Twitter};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setStyle(DialogFragment.STYLE_NO_TITLE, Data.getDialogThemeStyle());
	}

	WebView mWebView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.share_dialog, null, false);

		mWebView = v.findViewById(R.id.share_dialog_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);

		// valueOf expects the exact constant name that getInstance stored; a missing or different
		// string throws.
		final Share share = Share.valueOf( getArguments().getString("SHARE") );
		
		if ( share == Share.Facebook ) {
			mWebView.setWebViewClient(facebookClient);
		}
		else if ( share == Share.Twitter ) {
			mWebView.setWebViewClient(twitterClient);
		}
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String url = getArguments().getString("URL");
		
		// Skips loading if the arguments carry no URL or the view was not created.
		if ( url == null ) return;
		if ( mWebView == null ) return;
		
		mWebView.loadUrl(url);
	}
	
	public static ShareDialog getInstance(final Share share, final StationDTO dto) {
		final ShareDialog dialog = new ShareDialog();
		final Bundle args = new Bundle();
		
		args.putString("SHARE", share.name());
		
		switch (share) {
		case Facebook:
			args.putString("URL", Network.getFacebookShareURL(dto));
			break;
		case Twitter:
			args.putString("URL", Network.getTwitterShareURL(dto));
			break;
		}
		dialog.setArguments(args);
		
		dialog.setStyle(DialogFragment.STYLE_NORMAL, Data.getDialogThemeStyle());
		return dialog;
	}
	
	WebViewClient facebookClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if ( Data.DEBUG ) {
				Log.d("EvtabexAPP", "WebView : shouldOverrideUrlLoading | " + url);
			}
			
			// Navigation to this prefix marks the end of the share flow, so the dialog closes.
			// Returning false still lets the WebView load the page itself.
			if ( url.startsWith("http://www.gigya.com/")) {
				dismiss();
			}
			
			return false;
		}
	};

	WebViewClient twitterClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if ( Data.DEBUG ) {
				Log.d("EvtabexAPP", "WebView : shouldOverrideUrlLoading | " + url);
			}
			
			// The same rule applies for the Twitter flow, keyed on the tweet-complete path.
			if ( url.startsWith("https://twitter.com/intent/tweet/complete")) {
				dismiss();
			}
			
			return false;
		}
	};
}
