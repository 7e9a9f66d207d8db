package com.rensatia.android.dextrlite.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.addon.BusProvider;
import com.rensatia.android.dextrlite.inapp.InAppBilling.InAppState;
import com.rensatia.android.dextrlite.inapp.billing.BillingType;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrialChoiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onBillingEvent(BillingType event) {
        events.add(event.getBillingType());
    }

    /** Picks a choice in the trial-ended dialog; the trial is over, as the storage permission is missing. */
    private TrialPeriodActivity choose(int radioId) {
        TrialPeriodActivity activity = Robolectric.buildActivity(TrialPeriodActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(radioId).performClick();
        dialog.findViewById(R.id.bt_done).performClick();
        return activity;
    }

    @Test
    public void theExpiredDialogsChoiceReachesTheBusAndSetsTheState() {
        BusProvider.getBus().register(this);
        try {
            assertEquals(InAppState.IN_APP_TRIAL_PERIOD_EXPIRED, InAppBilling.getInstance(app).getState());

            assertTrue(choose(R.id.radio_hide_suggestion_bar).isFinishing());
            assertEquals(InAppState.IN_APP_HIDE_SUGGESTION_BAR, InAppBilling.getInstance(app).getState());

            choose(R.id.radio_continue_with_ads);
            assertEquals(InAppState.IN_APP_CONTINUE_WITH_ADS, InAppBilling.getInstance(app).getState());
            assertEquals(List.of(4, 3), events);
        } finally {
            BusProvider.getBus().unregister(this);
        }
    }
}
