package com.rensatia.android.dextrlite.inapp.event;

import com.rensatia.android.dextrlite.inapp.billing.BillingType;

/**
 * Posted on the bus when a billing choice or outcome happens. Subscribers listen for BillingType,
 * which the bus also hands this subclass to.
 */
public class BillingEvent extends BillingType {

    public BillingEvent(int billingType) {
        super(billingType);
    }
}
