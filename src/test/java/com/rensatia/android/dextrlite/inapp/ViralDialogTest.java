/*
 * Walks the dialogs behind the share offer. Past the trial with ads chosen, the share dialog's
 * option opens the sponsored-choice dialog. Its description opens an ad-support details dialog
 * that closes on OK. Confirming the hide-bar choice then sets the state and closes both dialogs
 * still open. A second test checks that the trial purchase dialog's buy button starts the billing
 * activity.
 */
package com.rensatia.android.dextrlite.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.inapp.InAppBilling.InAppChoice;
import com.rensatia.android.dextrlite.inapp.InAppBilling.InAppState;
import com.rensatia.android.dextrlite.inapp.dialogs.AdSupportDialog;
import com.rensatia.android.dextrlite.inapp.dialogs.FreeTrialPurchaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViralDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theShareDialogsOptionOpensTheDialogOfTheStateWhoseChoiceClosesIt() {
        // Past the trial (no license), the user had chosen ads.
        InAppBilling.getInstance(app).setChoice(InAppChoice.CONTINUE_WITH_ADS);
        // Only write access is granted here.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(ViralDialogTempActivity.class).setup();
        // Each dialog is read as the latest one right after the click that opens it, so clicks and
        // lookups must stay in this order.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());

        share.findViewById(R.id.viral_dialog_option).performClick();
        Dialog sponsored = ShadowDialog.getLatestDialog();
        sponsored.findViewById(R.id.tv_ad_support_description).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof AdSupportDialog);
        details.findViewById(R.id.bt_ad_support_ok).performClick();
        assertFalse(details.isShowing());

        // Choosing hide-bar and confirming must set that state and close the sponsored dialog and
        // the share dialog under it.
        sponsored.findViewById(R.id.radio_hide_suggestion_bar).performClick();
        sponsored.findViewById(R.id.bt_continue_free_ad_sponsored).performClick();
        assertEquals(InAppState.IN_APP_HIDE_SUGGESTION_BAR, InAppBilling.getInstance(app).getState());
        assertFalse(sponsored.isShowing());
        assertFalse(share.isShowing());
    }

    @Test
    public void buyingDuringTheTrialOpensThePurchaseScreen() {
        // A plain Activity hosts the dialog, so the started activity is read from that activity's
        // shadow.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        new FreeTrialPurchaseDialog(settings).show();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_buy_now).performClick();

        assertEquals(BillingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
