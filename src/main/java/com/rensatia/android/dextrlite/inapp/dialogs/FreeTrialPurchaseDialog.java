/*
 * Shows the free-trial purchase prompt, made of three formatted text blocks and three active
 * controls. The continue button only closes the dialog. Buy-now starts the purchase and then
 * closes. The tap-here link opens the ad-support details on top of this dialog. onCreate sets the
 * texts and attaches this listener, so clicks are handled only after it has run.
 */
package com.rensatia.android.dextrlite.inapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.game.StringFormatter.GameHelper;
import com.rensatia.android.dextrlite.inapp.PurchaseChecker;
import com.rensatia.android.dextrlite.settings.DextrPreferenceManager;

public class FreeTrialPurchaseDialog extends Dialog implements View.OnClickListener {
    private final Context context;
    private DextrPreferenceManager settings;
    private Button buyNowButton;

    public FreeTrialPurchaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_continue_free_trial:
                dismiss();
                break;
            case R.id.bt_buy_now:
                // Starts the purchase with the stored context, then closes this dialog.
                PurchaseChecker.startPurchase(context);
                dismiss();
                break;
            case R.id.tv_tap_here:
                AdSupportDialog adSupportDialog = new AdSupportDialog(context);
                // Requested before show(), since a window feature cannot be added after the
                // content view is set.
                adSupportDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                adSupportDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Back and outside touches do not close the details dialog, and this dialog
                // remains underneath it.
                adSupportDialog.setCancelable(false);
                adSupportDialog.setCanceledOnTouchOutside(false);
                adSupportDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate and setContentView; requesting a feature after content is
        // added throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_free_trial_purchase);

        settings = new DextrPreferenceManager(context);

        TextView adSupportDescription = (TextView) findViewById(R.id.tv_free_trial_description_one);
        adSupportDescription.setText(GameHelper.toSpannedString(context.getString(R.string.free_trial_purchase_dialog_text)));
        TextView tapHere = (TextView) findViewById(R.id.tv_tap_here);
        tapHere.setText(GameHelper.toSpannedString(context.getString(R.string.details_ad_support)));
        tapHere.setOnClickListener(this);
        TextView adSupportDescriptionTwo = (TextView) findViewById(R.id.tv_free_trial_description_two);
        adSupportDescriptionTwo.setText(GameHelper.toSpannedString(context.getString(R.string.free_trial_purchase_dialog_text_two)));

        Button continueButton = (Button) findViewById(R.id.bt_continue_free_trial);
        buyNowButton = (Button) findViewById(R.id.bt_buy_now);
        continueButton.setOnClickListener(this);
        buyNowButton.setOnClickListener(this);
        adSupportDescription.setOnClickListener(this);
    }
}
