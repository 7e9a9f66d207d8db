/*
 * Dialog that shows a bundled privacy policy page full screen in a WebView with JavaScript off,
 * closed by its agree button or, since it is cancelable, by Back.
 */
package com.rensatia.android.dextrlite.install.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebView;
import android.widget.Button;

import com.rensatia.android.dextr.R;

/** PrivacyPolicy Dialog class*/
public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener {

	public PrivacyPolicyDialog(Context context) {
		super(context);
		setCancelable(true);
	}

	@Override
	public void onClick(View v) 
	{		
		switch (v.getId()) 
		{		
		// Only the agree button is handled; any other click is ignored.
		case R.id.btn_agree:
			dismiss();
			break;

		default:
			break;
		}		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {		

		// The no-title feature has to be requested before content is added to the window, which is
		// why it precedes setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);     
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dextr_privacy_policy);	
		WebView webView=(WebView)findViewById(R.id.ln_webview);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.loadUrl("file:///android_asset/dextr_privacy_page.html");		
		// make the dialog fill the screen
		Window window = getWindow();
		// Set after the content view so the window fills the screen in both dimensions.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);					
		// assign the onClick listener to the agree button
		Button agreeButton = (Button) findViewById(R.id.btn_agree);
		agreeButton.setOnClickListener(this);		
	}
}
