/*
 * Presents the trial-expired prompt with a title, a tappable ad-support description and three
 * radio options, and applies the selected one when continue is pressed. Unlike the similar
 * dialogs, no view references are kept in fields. onClick looks up the radios by id on each press,
 * which works because onCreate has already set the content view. A purchase starts the purchase
 * flow and records the choice. The other two options record it in the InAppBilling singleton and
 * post a BillingType event on the shared bus.
 */
package com.rensatia.android.dextrlite.inapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.addon.BusProvider;
import com.rensatia.android.dextrlite.game.StringFormatter.GameHelper;
import com.rensatia.android.dextrlite.inapp.InAppBilling;
import com.rensatia.android.dextrlite.inapp.InAppBilling.InAppChoice;
import com.rensatia.android.dextrlite.inapp.InAppBilling.InAppState;
import com.rensatia.android.dextrlite.inapp.PurchaseChecker;
import com.rensatia.android.dextrlite.inapp.billing.BillingType;

public class TrialPeriodExpiredDialog extends Dialog implements View.OnClickListener {
    private final Context context;

    public TrialPeriodExpiredDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                dismiss();
                break;
            case R.id.bt_continue_free_ad_sponsored:
                // Looked up per click from the current content view, which requires onCreate to
                // have run.
                RadioButton purchaseRadio = (RadioButton) findViewById(R.id.radio_purchase);
                RadioButton continueWithAdsRadio = (RadioButton) findViewById(R.id.radio_continue_with_ads);
                RadioButton hideSuggestionRadio = (RadioButton) findViewById(R.id.radio_hide_suggestion_bar);
                InAppBilling inAppBilling = InAppBilling.getInstance(getContext());
                InAppState state = inAppBilling.getState();
                // Here the purchase flow starts before the choice is stored. The later branches
                // act only if their option is not already the state. Example: with state
                // IN_APP_CONTINUE_WITH_ADS and the default radio checked, the dialog just closes.
                if (purchaseRadio.isChecked()) {
                    PurchaseChecker.startPurchase(context);
                    inAppBilling.setChoice(InAppChoice.PURCHASE);
                } else if (continueWithAdsRadio.isChecked() && state != InAppState.IN_APP_CONTINUE_WITH_ADS) {
                    inAppBilling.setChoice(InAppChoice.CONTINUE_WITH_ADS);
                    BusProvider.getBus().post(new BillingType(3));
                } else if (hideSuggestionRadio.isChecked() && state != InAppState.IN_APP_HIDE_SUGGESTION_BAR) {
                    inAppBilling.setChoice(InAppChoice.HIDE_SUGGESTION_BAR);
                    BusProvider.getBus().post(new BillingType(4));
                }
                // Reached on every path, including when no branch ran.
                dismiss();
                break;
            case R.id.tv_ad_support_description:
                AdSupportDialog adSupportDialog = new AdSupportDialog(context);
                // Requested before show(), because features cannot be added once the content view
                // exists.
                adSupportDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                adSupportDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // The details dialog can only be closed from inside it, and this one remains
                // beneath.
                adSupportDialog.setCancelable(false);
                adSupportDialog.setCanceledOnTouchOutside(false);
                adSupportDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, or requesting the feature throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_trial_period_expired);

        TextView label = (TextView) findViewById(R.id.trial_period_dialog_title);
        label.setText(GameHelper.toSpannedString(context.getString(R.string.dialog_title_trial_period_expired)));
        TextView adSupportDescription = (TextView) findViewById(R.id.tv_ad_support_description);
        adSupportDescription.setText(GameHelper.toSpannedString(context.getString(R.string.details_ad_support)));
        RadioButton purchaseRadio = (RadioButton) findViewById(R.id.radio_purchase);
        RadioButton continueWithAdsRadio = (RadioButton) findViewById(R.id.radio_continue_with_ads);
        RadioButton hideSuggestionRadio = (RadioButton) findViewById(R.id.radio_hide_suggestion_bar);
        // Only the continue-with-ads radio gets its label replaced by a formatted string; the
        // other two keep their layout text.
        continueWithAdsRadio.setText(GameHelper.toSpannedString(context.getString(R.string.radio_title_continue_with_adv)));
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto/RobotoCondensed_Regular.ttf");
        purchaseRadio.setTypeface(type);
        continueWithAdsRadio.setTypeface(type);
        hideSuggestionRadio.setTypeface(type);
        // All three states are set explicitly, so continue-with-ads is the only preselected option
        // whatever the layout defines.
        purchaseRadio.setChecked(false);
        continueWithAdsRadio.setChecked(true);
        hideSuggestionRadio.setChecked(false);

        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.bt_continue_free_ad_sponsored).setOnClickListener(this);
        adSupportDescription.setOnClickListener(this);
    }
}
