package com.rensatia.android.dextrlite.inapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rensatia.android.dextrlite.ad.AdManager;

/**
 * Tells which in-app mode the user is in: purchased, in the ad trial, or past it with the choice
 * made in the trial dialogs.
 */
public class InAppBilling {

    private static final String KEY_CHOICE = "in_app_choice";

    private static InAppBilling instance;
    private Context context;

    public static synchronized InAppBilling getInstance(Context context) {
        if (instance == null)
            instance = new InAppBilling();
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * A purchase comes first, then a running trial; after the trial the stored choice decides, and
     * no choice (or a purchase not completed) leaves the trial expired.
     */
    public InAppState getState() {
        if (PurchaseChecker.isPurchased(context))
            return InAppState.IN_APP_APP_PURCHASED;

        if (!AdManager.getInstance().isTrialOver(context))
            return InAppState.IN_APP_TRIAL_PERIOD_RUNNING;

        String choice = getPreferences().getString(KEY_CHOICE, "");
        if (InAppChoice.CONTINUE_WITH_ADS.name().equals(choice))
            return InAppState.IN_APP_CONTINUE_WITH_ADS;
        if (InAppChoice.HIDE_SUGGESTION_BAR.name().equals(choice))
            return InAppState.IN_APP_HIDE_SUGGESTION_BAR;

        return InAppState.IN_APP_TRIAL_PERIOD_EXPIRED;
    }

    public void setChoice(InAppChoice choice) {
        getPreferences().edit().putString(KEY_CHOICE, choice.name()).apply();
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public enum InAppChoice {
        PURCHASE, CONTINUE_WITH_ADS, HIDE_SUGGESTION_BAR
    }

    public enum InAppState {
        IN_APP_APP_PURCHASED, IN_APP_TRIAL_PERIOD_RUNNING, IN_APP_TRIAL_PERIOD_EXPIRED,
        IN_APP_CONTINUE_WITH_ADS, IN_APP_HIDE_SUGGESTION_BAR
    }
}
