/*
 * Presents a title, a tappable ad-support description and three radio options (purchase, continue
 * with ads, hide suggestion bar), and applies the selected option when the continue button is
 * pressed. onCreate inflates the layout, keeps the radios in fields and wires the back button, the
 * continue button and the description to this listener, so onClick depends on onCreate having run.
 * The choice is stored in the InAppBilling singleton. The two non-purchase options are also posted
 * on the shared bus as BillingType events, which any registered subscriber receives.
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

public class AdSponsoredDialog extends Dialog implements View.OnClickListener {
    /**
     * Kept apart from getContext() and used to start the purchase, build the details dialog and
     * load strings and assets.
     */
    private final Context context;
    private Button continueButton;
    private TextView adSupportDescription;
    private RadioButton purchaseRadio;
    private RadioButton continueWithAdsRadio;
    private RadioButton hideSuggestionRadio;

    public AdSponsoredDialog(Context context) {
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
                // The branches are checked in order, so a checked purchase radio always wins. Each
                // later branch acts only when its option is not already the current state.
                // Example: with state IN_APP_CONTINUE_WITH_ADS and the default radio checked,
                // nothing is stored or posted and the dialog just closes.
                if (purchaseRadio.isChecked()) {
                    inAppBilling.setChoice(InAppChoice.PURCHASE);
                    PurchaseChecker.startPurchase(context);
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
                // Requested before show() builds the content view, because a window feature cannot
                // be added once content exists.
                adSupportDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                adSupportDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // The details dialog can only be closed from inside itself, and this dialog stays
                // open beneath it.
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

        setContentView(R.layout.dialog_free_ad_sponsored);

        TextView titleView = (TextView) findViewById(R.id.trial_period_dialog_title);
        titleView.setText(GameHelper.toSpannedString(context.getString(R.string.free_ad_sponsored_dialog_title)));
        adSupportDescription = (TextView) findViewById(R.id.tv_ad_support_description);
        adSupportDescription.setText(GameHelper.toSpannedString(context.getString(R.string.details_ad_support)));
        continueButton = (Button) findViewById(R.id.bt_continue_free_ad_sponsored);
        purchaseRadio = (RadioButton) findViewById(R.id.radio_purchase);
        continueWithAdsRadio = (RadioButton) findViewById(R.id.radio_continue_with_ads);
        // Preselected, so an untouched dialog takes the continue-with-ads branch unless that is
        // already the state.
        continueWithAdsRadio.setChecked(true);
        hideSuggestionRadio = (RadioButton) findViewById(R.id.radio_hide_suggestion_bar);
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto/RobotoCondensed_Regular.ttf");
        purchaseRadio.setTypeface(type);
        continueWithAdsRadio.setTypeface(type);
        hideSuggestionRadio.setTypeface(type);

        findViewById(R.id.back_button).setOnClickListener(this);
        continueButton.setOnClickListener(this);
        adSupportDescription.setOnClickListener(this);
    }

}
