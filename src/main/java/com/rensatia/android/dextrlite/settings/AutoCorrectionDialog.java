/*
 * Shows a full-screen, untitled dialog that lets the user turn auto correction on or off, with an
 * HTML explanation of the feature in a WebView. onCreate loads the on and off values from
 * resources and pre-checks the radio button that matches the ListPreference's current value. It
 * then routes every button to onClick. Tapping a radio button only moves the check. Tapping the
 * confirm button writes the chosen value and a matching title into the preference, reports the
 * choice to TrackerManager and closes the dialog.
 */
package com.rensatia.android.dextrlite.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.ScrollView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.analytics.TrackerManager;

class AutoCorrectionDialog extends Dialog implements View.OnClickListener
{
    private final ListPreference preference;
    /**
     * Assigned in onCreate; onClick reads them, so clicks can only arrive after the content view
     * is built.
     */
    private RadioButton onButton;
    private RadioButton offButton;
    private final Context context;
    /**
     * Defaults only; onCreate replaces both with resource strings before any comparison or save
     * uses them.
     */
    private String onValue = "On";
    private String offValue = "Off";

    AutoCorrectionDialog (Context context, ListPreference preference)
    {
        super(context);
        this.context = context;
        this.preference = preference;
    }




    @Override
    public void onClick(View v) {
        // The confirm button commits the choice; any other click comes from one of the two radio
        // buttons.
        if (v.getId() == R.id.bt_usageTracking) {



            String valueToSave = onValue;

            if (offButton.isChecked()) {
                valueToSave = offValue;

                preference.setTitle(context.getResources().getString(R.string.autocorrection_off_entries));
            } else {

                valueToSave = onValue;
                preference.setTitle(context.getResources().getString(R.string.autocorrection_on_entries));
            }
            preference.setValue(valueToSave);

            // The event label is the literal "On" or "Off", no matter which resource value was
            // saved above.
            TrackerManager.sendEvent("Dextr Suggestions",
                    "Auto Correction",
                    offButton.isChecked() ? "Off" : "On", 0L,
                    context);

            dismiss();
        } else {
            // Setting each button by comparing the clicked id leaves exactly one of the two
            // checked.
            onButton.setChecked(v.getId() == R.id.usageTrackOn);
            offButton.setChecked(v.getId() == R.id.usageTrackOff);
        }
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        // Window features must be requested before content is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);

        onValue = this.context.getResources().getString(R.string.autocorrection_on_value);
        offValue = this.context.getResources().getString(R.string.autocorrection_off_value);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);		
        setContentView(R.layout.autocorrection_dialog);

        // set button listeners
        onButton = (RadioButton) findViewById(R.id.usageTrackOn);
        if (onButton != null)
        {
            onButton.setOnClickListener(this);
            onButton.setChecked(preference.getValue().equals(onValue));
        }
        offButton = (RadioButton) findViewById(R.id.usageTrackOff);
        if (offButton != null)
        {
            offButton.setOnClickListener(this);
            offButton.setChecked(preference.getValue().equals(offValue));
        }
        Button okButton = (Button) findViewById(R.id.bt_usageTracking);
        if (okButton != null)
            okButton.setOnClickListener(this);
        
		// The scroll view's layout children are removed and replaced by this WebView, which
		// renders the explanation string as UTF-8 HTML.
		WebView webView = new WebView(getContext());
		webView.setVerticalScrollBarEnabled(false);
        ScrollView authorsScroller = (ScrollView) findViewById(R.id.scroll_usageTracking);
        if (authorsScroller != null)
        {
            authorsScroller.removeAllViews();
            authorsScroller.addView(webView);
            webView.loadData(
            		getContext().getResources().getString(R.string.pref_autocorrection_whatis),
                    "text/html; charset=UTF-8", "utf-8");
        }
	}
	
	
}
