/*
 * Presents the hide-suggestion-bar prompt, with a title, a tappable ad-support description and
 * three radio options that are applied when continue is pressed. onCreate inflates the layout,
 * keeps the radios in fields and wires the back button, the continue button and the description to
 * this listener, so onClick relies on it having run. The selected option is stored in the
 * InAppBilling singleton. The two non-purchase options are also posted on the shared bus as
 * BillingType events, which reach every registered subscriber.
 */
package com.rensatia.android.dextrlite.inapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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

public class HideSuggestionBarDialog extends Dialog implements View.OnClickListener {
    /**
     * Used only to build the nested details dialog; strings, assets and the purchase call go
     * through getContext().
     */
    private final Context context;
    private RadioButton purchaseRadio;
    private RadioButton continueWithAdsRadio;
    private RadioButton hideSuggestionRadio;

    public HideSuggestionBarDialog(Context context) {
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
                InAppBilling inAppBilling = InAppBilling.getInstance(getContext());
                InAppState state = inAppBilling.getState();
                // Order matters: a checked purchase radio always wins, and each later branch fires
                // only when its option is not already the current state. Example: with state
                // IN_APP_HIDE_SUGGESTION_BAR and the hide radio checked, nothing is stored or
                // posted.
                if (purchaseRadio.isChecked()) {
                    inAppBilling.setChoice(InAppChoice.PURCHASE);
                    PurchaseChecker.startPurchase(getContext());
                } else if (continueWithAdsRadio.isChecked() && state != InAppState.IN_APP_CONTINUE_WITH_ADS) {
                    inAppBilling.setChoice(InAppChoice.CONTINUE_WITH_ADS);
                    BusProvider.getBus().post(new BillingType(3));
                } else if (hideSuggestionRadio.isChecked() && state != InAppState.IN_APP_HIDE_SUGGESTION_BAR) {
                    inAppBilling.setChoice(InAppChoice.HIDE_SUGGESTION_BAR);
                    BusProvider.getBus().post(new BillingType(4));
                }
                // Closes on every path, even when no branch matched.
                dismiss();
                break;
            case R.id.tv_ad_support_description:
                AdSupportDialog adSupportDialog = new AdSupportDialog(context);
                // Must be requested before show() creates the content, or the window refuses it.
                adSupportDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                adSupportDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Closable only from within, and this dialog stays open behind it.
                adSupportDialog.setCancelable(false);
                adSupportDialog.setCanceledOnTouchOutside(false);
                adSupportDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Placed ahead of super.onCreate and setContentView, while window features may still be
        // added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_hide_suggestion_bar);

        TextView label = (TextView) findViewById(R.id.trial_period_dialog_title);
        label.setText(GameHelper.toSpannedString(getContext().getString(R.string.free_ad_suggestion_disabled_dialog_title)));
        TextView adSupportDescription = (TextView) findViewById(R.id.tv_ad_support_description);
        adSupportDescription.setText(GameHelper.toSpannedString(getContext().getString(R.string.details_ad_support)));
        Button continueButton = (Button) findViewById(R.id.bt_continue_free_ad_sponsored);
        purchaseRadio = (RadioButton) findViewById(R.id.radio_purchase);
        continueWithAdsRadio = (RadioButton) findViewById(R.id.radio_continue_with_ads);
        // Preselects continue-with-ads, so an untouched dialog takes that branch unless it is
        // already the state.
        continueWithAdsRadio.setChecked(true);
        hideSuggestionRadio = (RadioButton) findViewById(R.id.radio_hide_suggestion_bar);
        Typeface type = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto/RobotoCondensed_Regular.ttf");
        purchaseRadio.setTypeface(type);
        continueWithAdsRadio.setTypeface(type);
        hideSuggestionRadio.setTypeface(type);

        findViewById(R.id.back_button).setOnClickListener(this);
        continueButton.setOnClickListener(this);
        adSupportDescription.setOnClickListener(this);
    }
}
