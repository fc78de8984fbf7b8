// Stand-in for Google Play Billing Library's BillingConfigResponseListener: answer of getBillingConfigAsync.
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
