// Stand-in for Google Play Billing Library's BillingClientStateListener: told when a connection is set up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
