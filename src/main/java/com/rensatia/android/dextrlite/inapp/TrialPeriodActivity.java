/*
 * Shows a non-cancelable end-of-trial dialog in which the user picks one of three options by radio
 * button: purchase, continue with ads, or hide the suggestion bar. onCreate builds and shows a
 * TrialPeriodDialog. Its done button stores the choice in the InAppBilling singleton and then
 * either launches BillingActivity or posts a BillingEvent, code 3 or code 4, on the shared bus.
 * The dialog is then dismissed and the activity finishes. Tapping the ad-support text opens an
 * AdSupportDialog on top without closing anything.
 */
package com.rensatia.android.dextrlite.inapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.rensatia.android.dextrlite.inapp.dialogs.AdSupportDialog;
import com.rensatia.android.dextrlite.inapp.event.BillingEvent;

public class TrialPeriodActivity extends Activity {

    /**
     * This is started just before this activity finishes, so the purchase outcome is reported by
     * BillingActivity's bus events, not to this activity.
     */
    private void startBilling() {
        Intent intent = new Intent(TrialPeriodActivity.this, BillingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * An inner class, so onClick can call startBilling and finish the outer activity; the view
     * fields are bound in onCreate and read when done is pressed.
     */
    private class TrialPeriodDialog extends Dialog implements View.OnClickListener {

        private TextView titleView;

        private Button doneButton;

        private RadioButton purchaseRadio;
        private RadioButton continueWithAdsRadio;
        private RadioButton hideSuggestionRadio;
        private TextView adSupportView;

        TrialPeriodDialog(Context context) {
            super(context);
        }

        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.tv_ad_support_description:
                    AdSupportDialog adSupportDialog = new AdSupportDialog(TrialPeriodActivity.this);
                    adSupportDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                    adSupportDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    // Back presses and outside touches do not close the ad-support dialog.
                    adSupportDialog.setCancelable(false);
                    adSupportDialog.setCanceledOnTouchOutside(false);
                    adSupportDialog.show();
                break;
                case R.id.bt_done:
                    InAppBilling inAppBilling = InAppBilling.getInstance(getApplicationContext());

                    // The checks run in this order, and if no radio is checked, nothing is stored
                    // or posted, yet the dialog and the activity still close.
                    if(purchaseRadio.isChecked()) {
                        inAppBilling.setChoice(InAppBilling.InAppChoice.PURCHASE);
                        startBilling();
                    } else if(continueWithAdsRadio.isChecked()) {
                        inAppBilling.setChoice(InAppBilling.InAppChoice.CONTINUE_WITH_ADS);
                        BusProvider.getBus().post(new BillingEvent(3));
                    } else if(hideSuggestionRadio.isChecked()) {
                        inAppBilling.setChoice(InAppBilling.InAppChoice.HIDE_SUGGESTION_BAR);
                        BusProvider.getBus().post(new BillingEvent(4));
                    }
                    TrialPeriodDialog.this.dismiss();
                    TrialPeriodActivity.this.finish();
                    break;
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Window features must be requested before any content is added, so this runs ahead of
            // super.onCreate and setContentView.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_trial_period_ends);

            adSupportView = (TextView) findViewById(R.id.tv_ad_support_description);
            adSupportView.setText(GameHelper.toSpannedString(getString(R.string.details_ad_support)));
            adSupportView.setOnClickListener(this);

            titleView = (TextView) findViewById(R.id.trial_period_dialog_title);
            titleView.setText(GameHelper.toSpannedString(getString(R.string.trial_period_title_new)));

            doneButton = (Button) findViewById(R.id.bt_done);
            doneButton.setOnClickListener(this);

            purchaseRadio = (RadioButton) findViewById(R.id.radio_purchase);
            purchaseRadio.setText(GameHelper.toSpannedString(getString(R.string.radio_title_purchase)));
            continueWithAdsRadio = (RadioButton) findViewById(R.id.radio_continue_with_ads);
            continueWithAdsRadio.setText(GameHelper.toSpannedString(getString(R.string.radio_title_continue_with_adv)));
            hideSuggestionRadio = (RadioButton) findViewById(R.id.radio_hide_suggestion_bar);
            // Continue with ads is preselected, so pressing done without any change stores
            // CONTINUE_WITH_ADS and posts code 3.
            continueWithAdsRadio.setChecked(true);
            hideSuggestionRadio.setText(GameHelper.toSpannedString(getString(R.string.radio_title_hide_suggestion_bar)));

            // The font is loaded from the app assets each time the dialog is created and applied
            // only to the three radio buttons.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto/RobotoCondensed_Regular.ttf");
            purchaseRadio.setTypeface(typeface);
            continueWithAdsRadio.setTypeface(typeface);
            hideSuggestionRadio.setTypeface(typeface);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial_period);

        Dialog dialog = new TrialPeriodDialog(TrialPeriodActivity.this);
        Window window = dialog.getWindow();

        if(window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        // Not cancelable, so the dialog closes only through the done button.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
