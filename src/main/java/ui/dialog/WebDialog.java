/*
 * Shows a titled page in an embedded WebView with JavaScript enabled, plus a close button.
 * getInstance puts a title and a URL in the arguments. onCreateView builds the views and attaches
 * a WebViewClient that only logs navigation, page start, page finish and load errors in debug
 * builds. onActivityCreated, which runs after the views exist, loads the URL and sets the title.
 */
package ui.dialog;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import gr.evtabex.android.R;

import main.Data;

import ui.CustomDialogFragment;

public class WebDialog extends CustomDialogFragment implements View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs after getInstance, so this no-title style is the one in effect; the
		// layout's own title view shows the heading.
		this.setStyle(STYLE_NO_TITLE, Data.getDialogThemeStyle());
	}

	WebView mWebView;
	TextView mTitle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.web_dialog, null, false);

		mWebView = v.findViewById(R.id.web_dialog_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setWebViewClient(scheduleClient);
		
		mTitle = v.findViewById(R.id.web_dialog_title);
		
		v.findViewById(R.id.web_dialog_close).setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		final Bundle args = getArguments();
		// With no arguments the page stays blank and the title empty. Otherwise the URL and the
		// title are each applied on their own when present.
		if ( args == null ) return;
		
		String url = args.getString("URL");
		if ( url != null ) {
			if ( mWebView != null ) {
				mWebView.loadUrl(url);
			}
		}
		
		// Reuses url to hold the title string.
		url = args.getString("title");
		if ( url != null ) {
			if ( mTitle != null ) {
				mTitle.setText(url);
			}
		}
	}
	
	public static WebDialog getInstance(final String title, final String url) {
		final WebDialog dialog = new WebDialog();
		final Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("URL", url);
		dialog.setArguments(args);
		dialog.setStyle(STYLE_NORMAL, Data.getDialogThemeStyle());
		return dialog;
	}
	
	WebViewClient scheduleClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if ( Data.DEBUG ) {
				Log.d("EvtabexAPP", "WebView : shouldOverrideUrlLoading | " + url);
			}
			// Returning false lets the WebView follow each link itself rather than handing it to
			// another app.
			return false;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if ( Data.DEBUG ) {
				Log.d("EvtabexAPP", "WebView : onPageStarted | " + url);
			}
			
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if ( Data.DEBUG ) {
				Log.d("EvtabexAPP", "WebView : onPageFinished | " + url);
			}
			
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Keeps the base handling; the override only adds a debug log of the error code.
			super.onReceivedError(view, errorCode, description, failingUrl);
			if ( Data.DEBUG ) {
				Log.d("EvtabexAPP", "WebView : onReceivedError " + errorCode);
			}
			
		}
	};


	/**
	 * Wired to the close button in onCreateView; any click simply dismisses the dialog.
	 */
	public void onClick(View v) {
		dismiss();
	}
}
