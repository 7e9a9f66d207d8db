package com.rensatia.android.dextrlite.settings;

/**
 * Preference events under the name DextrKeyPadFragmentPreferenceActivity uses; the callback is the
 * one DextrPreferenceManager forwards to.
 */
public class PreferenceEvents {

    public interface PreferenceCallback extends SettingsRedirectActivity.PreferenceCallback {
    }
}
