/*
 * Redirects straight to DexterIMESettings and finishes itself, so it never shows a screen of its
 * own. It also declares PreferenceCallback, which DextrPreferenceManager uses to pass preference
 * changes and clicks to a settings screen.
 */
package com.rensatia.android.dextrlite.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class SettingsRedirectActivity extends PreferenceActivity {

    public interface PreferenceCallback
    {
        void onPreferenceChanged (String key);
        void onPreferenceClicked (Preference preference);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent();

        intent.setClass(this,DexterIMESettings.class);

        // finish() follows startActivity, so Back from the settings screen skips this activity.
        startActivity(intent);

        this.finish();
    }

}
