/*
 * Shows the bundled EULA page in a WebView inside a dialog that fills the screen, and records
 * acceptance in the default SharedPreferences. onCreate builds the view and routes both buttons to
 * onClick. The agree button stores flag_user_agreement = 1 and then dismisses. The close button
 * and Back only dismiss, and write nothing.
 */
package com.rensatia.android.dextrlite.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import com.rensatia.android.dextr.R;

public class AgreementDialog extends Dialog implements
		android.view.View.OnClickListener {

	public Context context;
	public SharedPreferences preferences;

	public AgreementDialog(Context context) {
		super(context);
		this.context = context;
		this.setCancelable(true);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public void onBackPressed() {
		this.dismiss();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.btn_agree) {
			// commit() writes synchronously, so the flag is saved before the dialog closes. Code
			// that reads flag_user_agreement afterwards sees 1.
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("flag_user_agreement", 1);
			editor.commit();
			this.dismiss();
		}
		if (v.getId() == R.id.bt_close_agreement) {
			this.dismiss();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws when the
		// feature is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setTitle(R.string.user_agreement);
		this.setContentView(R.layout.agreement_dialog);
		WebView webview = (WebView) this.findViewById(R.id.ln_webview);
		webview.getSettings().setJavaScriptEnabled(false);
		webview.loadUrl("file:///android_asset/dextr_EULA.html");
		
		// Set after setContentView so the dialog window is stretched to the full parent width and
		// height.
		getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);		
		
		Button btn = (Button) this.findViewById(R.id.btn_agree);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(this);
		
		ImageButton imgbtn = (ImageButton) this.findViewById(R.id.bt_close_agreement);
		imgbtn.setOnClickListener(this);
	}

}
