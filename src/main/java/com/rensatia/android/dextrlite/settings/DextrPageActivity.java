/*
 * Shows the help page inside the app: the URL comes from the help_hint_url string resource and is
 * loaded into a WebView with JavaScript enabled.
 */
package com.rensatia.android.dextrlite.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rensatia.android.dextr.R;

/**
 * Manages webview for mini help. Loads an help webpage within the application.
 * 
 */

public class DextrPageActivity extends Activity {

	private WebView webView;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getResources().getString(R.string.help_hint_url); 
		setContentView(R.layout.dextr_page);
		webView = (WebView) findViewById(R.id.web_engine);
		WebSettings ws = webView.getSettings();
		// JavaScript is off by default in a WebView, so the help page's scripts run only because
		// of this setting.
		ws.setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
