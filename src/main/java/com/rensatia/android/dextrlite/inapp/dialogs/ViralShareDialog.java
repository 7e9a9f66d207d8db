/*
 * Offers sharing through Facebook or Twitter activities, or a fallback option that opens one of
 * the three choice dialogs. onCreate sets a title chosen from the current InAppBilling state and
 * wires the three tappable areas. It then sizes the window to a fraction of the visible width and
 * registers with the shared Otto bus, and onDetachedFromWindow unregisters. While registered, any
 * BillingType event posted on that bus dismisses this dialog, so a choice made in a dialog opened
 * from here closes this one too. The fallback dialog is picked from the state given to the
 * constructor, not the state read in onCreate.
 */
package com.rensatia.android.dextrlite.inapp.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.addon.BusProvider;
import com.rensatia.android.dextrlite.game.StringFormatter.GameHelper;
import com.rensatia.android.dextrlite.inapp.FacebookViralActivity;
import com.rensatia.android.dextrlite.inapp.InAppBilling;
import com.rensatia.android.dextrlite.inapp.InAppBilling.InAppState;
import com.rensatia.android.dextrlite.inapp.TwitterViralActivity;
import com.rensatia.android.dextrlite.inapp.billing.BillingType;
import com.squareup.otto.Subscribe;

public class ViralShareDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = ViralShareDialog.class.getSimpleName();
    private final Context context;
    /**
     * Fixed at construction, it decides which choice dialog the fallback option opens.
     */
    private InAppState dialogState;

    public ViralShareDialog(Context context, InAppState dialogState) {
        super(context);
        this.context = context;
        this.dialogState = dialogState;
    }

    /**
     * Only the three listed states open a dialog; any other state leaves callDialog null and
     * nothing is shown.
     */
    private void showDialog(InAppState state) {
        Dialog callDialog = null;
        switch (state) {
            case IN_APP_CONTINUE_WITH_ADS:
                callDialog = new AdSponsoredDialog(context);
                break;
            case IN_APP_HIDE_SUGGESTION_BAR:
                callDialog = new HideSuggestionBarDialog(context);
                break;
            case IN_APP_TRIAL_PERIOD_EXPIRED:
                callDialog = new TrialPeriodExpiredDialog(context);
                break;
        }
        if (callDialog != null) {
            if (callDialog.getWindow() != null) {
                callDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            // Unlike the details dialogs, these can be closed by back or an outside touch, and
            // this share dialog stays open underneath.
            callDialog.setCancelable(true);
            callDialog.setCanceledOnTouchOutside(true);
            callDialog.show();
        }
    }

    @Subscribe
    public void onBillingEvent(BillingType event) {
        Log.d(TAG, "onBillingEvent : " + event);
        dismiss();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.facebook_container:
                intent = new Intent(context, FacebookViralActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.twitter_container:
                intent = new Intent(context, TwitterViralActivity.class);
                context.startActivity(intent);
                dismiss();
                break;
            case R.id.viral_dialog_option:
                // Not dismissed here; it closes later when a BillingType arrives on the bus or
                // when the user closes it.
                showDialog(dialogState);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.viral_share_dialog);

        TextView title = (TextView) findViewById(R.id.viral_dialog_title);
        String result;
        // The title follows the billing state at creation time, which may differ from dialogState.
        InAppState state = InAppBilling.getInstance(context).getState();
        switch (state) {
            case IN_APP_CONTINUE_WITH_ADS:
                result = GameHelper.toSpannedString(context.getString(R.string.viral_title_continue_with_ads)).toString();
                break;
            case IN_APP_HIDE_SUGGESTION_BAR:
                result = GameHelper.toSpannedString(context.getString(R.string.viral_title_hide_suggestion_bar)).toString();
                break;
            case IN_APP_TRIAL_PERIOD_EXPIRED:
                result = GameHelper.toSpannedString(context.getString(R.string.viral_title_trial_period_expired)).toString();
                break;
            // Any other state falls back to the trial-expired title. Each branch flattens the
            // formatted text with toString(), so its spans are dropped.
            default:
                result = GameHelper.toSpannedString(context.getString(R.string.viral_title_trial_period_expired)).toString();
        }
        title.setText(result);
        TextView description = (TextView) findViewById(R.id.viral_dialog_description);
        description.setText(GameHelper.toSpannedString(context.getString(R.string.viral_dialog_description_text)));
        findViewById(R.id.viral_dialog_option).setOnClickListener(this);
        findViewById(R.id.twitter_container).setOnClickListener(this);
        findViewById(R.id.facebook_container).setOnClickListener(this);

        // Copies the current attributes so that only the width and height change. The width is a
        // fraction of the visible display frame: for a 1000 px frame it is 850 px on a phone and
        // 500 px on a tablet, and the cast truncates any fraction.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        Rect displaySize = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(displaySize);
        boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
        float width = isTablet ? 0.5f : 0.85f;
        params.width = (int) (width * displaySize.width());
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);

        // Registered last, after the views exist; the unregister in onDetachedFromWindow balances
        // it.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Takes this dialog off the bus so it stops receiving BillingType events once its window
        // is gone.
        BusProvider.getBus().unregister(this);
    }
}
