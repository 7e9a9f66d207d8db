/*
 * Edits the private-mode ListPreference through two radio buttons and a confirm button. onCreate
 * replaces the default On/Off values with resource strings, then checks the radio that matches the
 * current value. The match ignores case. Radio clicks go to onClick, which checks the clicked
 * radio and clears the other by hand. Confirm stores the chosen value, retitles the preference,
 * sends an analytics event and dismisses. The description text is built from a resource string
 * through GameHelper.
 */
package com.rensatia.android.dextrlite.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.analytics.TrackerManager;
import com.rensatia.android.dextrlite.game.StringFormatter.GameHelper;

class PrivateModeDialog extends Dialog implements View.OnClickListener  {

    private ListPreference preference;
    private RadioButton onButton;
    private RadioButton offButton;
    private Context context;

    /**
     * These defaults are replaced in onCreate before any button is wired, so onClick always
     * compares against the resource values.
     */
    private String onValue = "On";
    private String offValue = "Off";
    
    PrivateModeDialog(Context context, ListPreference pref) {
        super(context);
        this.context = context;
        preference = pref;
    }


    public void onClick(View v) {

        if (v.getId() == R.id.bt_usageTracking) {
            String value = onValue;
            String state;
            // Only the off radio is consulted. If neither radio is checked, the on value is
            // stored.
            if (offButton.isChecked()) {
                value = offValue;
                preference.setTitle(context.getResources().getString(
                        R.string.private_mode_off_entries)); 
                // The analytics label is a fixed English word, separate from the localized
                // preference value.
                state = "Off";
            } else {
                preference.setTitle(context.getResources().getString(
                        R.string.private_mode_on_entries)); 
                state = "On";
            }
            preference.setValue(value);
            TrackerManager.sendEvent(
                    "Dextr Suggestions",
                    "Private Mode",
                    state, 0, context);
            dismiss();

        } else {
            // Radio clicks arrive here. The clicked radio is checked and the other is cleared,
            // which keeps at most one checked.
            onButton.setChecked(v.getId() == R.id.usageTrackOn);
            offButton.setChecked(v.getId() == R.id.usageTrackOff);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        onValue = context.getResources().getString(
                R.string.private_mode_on_value);
        offValue = context.getResources().getString(
                R.string.private_mode_off_value);
 
        // Called after super.onCreate but still before setContentView, which is the order Android
        // requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.private_mode_dialog);

        onButton = (RadioButton) findViewById(R.id.usageTrackOn);
        if (null != onButton) {
            onButton.setOnClickListener(this);
            // compareToIgnoreCase returning 0 means the values are equal apart from case. A value
            // that matches neither leaves both radios unchecked.
            onButton.setChecked(0 == preference.getValue().compareToIgnoreCase(
                    onValue));
        }

        offButton = (RadioButton) findViewById(R.id.usageTrackOff);
        if (null != offButton) {
            offButton.setOnClickListener(this);
            offButton.setChecked(0 == preference.getValue().compareToIgnoreCase(
                    offValue));
        }

        Button agreeBtn = (Button) findViewById(R.id.bt_usageTracking);
        if (null != agreeBtn) {
            agreeBtn.setOnClickListener(this);
        }

        TextView tv = (TextView) findViewById(R.id.tv_private_mode_dialog_description);
        // The description resource is converted to styled text by GameHelper before it is shown.
        tv.setText(GameHelper.toSpannedString(getContext().getResources().getString(R.string.pref_private_mode_whatis)));

        // This button is wired to the same onClick as the radios and the confirm button.
        Button button = (Button) findViewById(R.id.btn_agree);
        if (null != button) {
            button.setOnClickListener(this);
        }
    }
    
    
}
