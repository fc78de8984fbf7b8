// Stand-in for Google Play Billing Library's Purchase: an owned product with its state and tokens.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private static int sCount;

    private final String orderId;
    private final String purchaseToken;
    private final List<String> products;
    private final AccountIdentifiers accountIdentifiers;
    private final boolean autoRenewing;
    /**
     * These fields are non-final and package-visible, so code in this package can change a
     * purchase's state or acknowledgement later, unlike Play's Purchase, which has no setters.
     */
    int purchaseState;
    boolean acknowledged;

    /** Test-side constructor; the order id and token are made up, numbered per process. */
    public Purchase(String productId, int purchaseState, boolean acknowledged,
                    String obfuscatedAccountId, String obfuscatedProfileId) {
        int n;
        synchronized (Purchase.class) {
            n = ++sCount;
        }
        orderId = "GPA.0000-" + n;
        purchaseToken = "token-" + n;
        products = Collections.singletonList(productId);
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        // Play reports a subscription's own renewal flag, while here it is true only when the
        // profile id argument equals the SUBS type string.
        autoRenewing = BillingClient.ProductType.SUBS.equals(obfuscatedProfileId);
        accountIdentifiers = obfuscatedAccountId == null && obfuscatedProfileId == null ? null
                : new AccountIdentifiers(obfuscatedAccountId, obfuscatedProfileId);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    @Override
    public String toString() {
        return "Purchase{orderId='" + orderId + "', products=" + products + ", state=" + purchaseState
                + ", acknowledged=" + acknowledged + "}";
    }

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static final class AccountIdentifiers {
        private final String obfuscatedAccountId;
        private final String obfuscatedProfileId;

        AccountIdentifiers(String obfuscatedAccountId, String obfuscatedProfileId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            this.obfuscatedProfileId = obfuscatedProfileId;
        }

        public String getObfuscatedAccountId() {
            return obfuscatedAccountId;
        }

        public String getObfuscatedProfileId() {
            return obfuscatedProfileId;
        }
    }
}
