/*
 * Holds one integer billing-type code, set once in the constructor, read by the getter and printed
 * with a label by toString.
 */
package com.rensatia.android.dextrlite.inapp.billing;

public class BillingType {

    private int billingType;

    public BillingType (int billingType) {
        this.billingType = billingType;
    }

    public int getBillingType () {
        return this.billingType;
    }

    @Override
    public String toString() {
        return "Billing Type : " + this.billingType;
    }
}
