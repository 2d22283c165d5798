/*
 * Single-screen activity whose whole content is a WebView showing the address passed as the URL
 * extra.
 */
package com.obdero.wiki;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the game guide page given as the intent's "URL"; links open inside the same view.
 */
public class PlatformGameGuides extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing links
		// to a browser app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("URL"));
		setContentView(webView);
	}
}
