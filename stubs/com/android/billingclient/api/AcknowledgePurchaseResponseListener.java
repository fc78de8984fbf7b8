// Stand-in for Google Play Billing Library's AcknowledgePurchaseResponseListener: answer of acknowledgePurchase.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
