// Stand-in for Google Play Billing Library's BillingClient: no Play Store, no network. It answers on
// the main looper as the real client does, records what it was asked (requests()), owns no purchases
// and ends every billing flow with USER_CANCELED, unless a test sets products, owned purchases or a
// paid flow outcome through the static test hooks below (called from the test tree only).
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
        public static final int NETWORK_ERROR = 12;
    }

    public static final class ConnectionState {
        public static final int DISCONNECTED = 0;
        public static final int CONNECTING = 1;
        public static final int CONNECTED = 2;
        public static final int CLOSED = 3;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    // ---- state shared by every client (test hooks below) ----
    private static final List<String> REQUESTS = Collections.synchronizedList(new ArrayList<>());
    private static final List<ProductDetails> PRODUCTS = new ArrayList<>();
    private static final Map<String, List<Purchase>> OWNED = new HashMap<>();
    private static int sFlowCode = BillingResponseCode.USER_CANCELED;
    private static int sFlowState = Purchase.PurchaseState.PURCHASED;
    private static long sFlowDelayMillis = 2000;
    private static BillingClient sLatest;

    /** Test hook: no products, no purchases, flows cancelled, nothing recorded. */
    public static synchronized void reset() {
        REQUESTS.clear();
        PRODUCTS.clear();
        OWNED.clear();
        sFlowCode = BillingResponseCode.USER_CANCELED;
        sFlowState = Purchase.PurchaseState.PURCHASED;
        sFlowDelayMillis = 2000;
    }

    /** Test hook: a product the store knows. */
    public static synchronized void addProduct(ProductDetails details) {
        PRODUCTS.add(details);
    }

    /** Test hook: a purchase the user already owns. */
    public static synchronized void addPurchase(String productType, Purchase purchase) {
        owned(productType).add(purchase);
    }

    /**
     * Test hook: how the next billing flows end, after delayMillis on the main looper. OK buys the
     * product in the given purchase state; any other code ends the flow with that code.
     */
    public static synchronized void setFlowOutcome(int responseCode, int purchaseState, long delayMillis) {
        sFlowCode = responseCode;
        sFlowState = purchaseState;
        sFlowDelayMillis = delayMillis;
    }

    /** Test hook: pending purchases complete; the client's listener is told, as the store would. */
    public static void completePendingPurchases() {
        List<Purchase> done = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (List<Purchase> list : OWNED.values()) {
                for (Purchase p : list) {
                    if (p.purchaseState == Purchase.PurchaseState.PENDING) {
                        p.purchaseState = Purchase.PurchaseState.PURCHASED;
                        done.add(p);
                    }
                }
            }
        }
        BillingClient client = sLatest;
        main().post(() -> client.listener.onPurchasesUpdated(ok(), done));
    }

    /** What the clients were asked, in order, e.g. "consume token-1". */
    public static List<String> requests() {
        synchronized (REQUESTS) {
            return new ArrayList<>(REQUESTS);
        }
    }

    private static List<Purchase> owned(String type) {
        List<Purchase> list = OWNED.get(type);
        if (list == null) {
            list = new ArrayList<>();
            OWNED.put(type, list);
        }
        return list;
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static void record(String request) {
        REQUESTS.add(request);
    }

    // ---- the client ----
    private final PurchasesUpdatedListener listener;
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The params are ignored and nothing is recorded.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Builds with or without a listener and pending-purchase support, unlike the Play Billing
         * Library, which throws IllegalArgumentException when either is missing. Each build also
         * replaces the client that completePendingPurchases notifies.
         */
        public BillingClient build() {
            BillingClient client = new BillingClient(listener);
            sLatest = client;
            return client;
        }
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Always connects and answers OK on the next main-looper turn; unlike a real connection, it
     * never fails or drops.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        record("startConnection");
        connectionState = ConnectionState.CONNECTING;
        main().post(() -> {
            connectionState = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(ok());
        });
    }

    /**
     * Always answers OK with the fixed country code US, whatever the device.
     */
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener l) {
        record("getBillingConfig");
        main().post(() -> l.onBillingConfigResponse(ok(), new BillingConfig("US")));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener l) {
        main().post(() -> {
            List<ProductDetails> found = new ArrayList<>();
            synchronized (BillingClient.class) {
                for (QueryProductDetailsParams.Product wanted : params.productList) {
                    record("queryProductDetails " + wanted.productType + " " + wanted.productId);
                    for (ProductDetails d : PRODUCTS) {
                        if (d.getProductId().equals(wanted.productId) && d.getProductType().equals(wanted.productType)) {
                            found.add(d);
                        }
                    }
                }
            }
            l.onProductDetailsResponse(ok(), new QueryProductDetailsResult(found));
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener l) {
        main().post(() -> {
            List<Purchase> list;
            synchronized (BillingClient.class) {
                record("queryPurchases " + params.productType);
                list = new ArrayList<>(owned(params.productType));
            }
            l.onQueryPurchasesResponse(ok(), list);
        });
    }

    /**
     * Shows no purchase screen, ignores the activity, reads only the first product, and always
     * returns OK. The real outcome comes later through the listener, as set by setFlowOutcome.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingFlowParams.ProductDetailsParams item = params.productDetailsParamsList.get(0);
        String productId = item.productDetails.getProductId();
        record("launchBillingFlow " + productId + " " + item.offerToken + " " + params.obfuscatedAccountId);
        int code;
        Purchase bought = null;
        synchronized (BillingClient.class) {
            code = sFlowCode;
            if (code == BillingResponseCode.OK) {
                bought = new Purchase(productId, sFlowState, false, params.obfuscatedAccountId, params.obfuscatedProfileId);
                owned(item.productDetails.getProductType()).add(bought);
            }
        }
        List<Purchase> purchases = bought == null ? null : Collections.singletonList(bought);
        BillingResult result = new BillingResult(code, code == BillingResponseCode.OK ? "" : "flow ended");
        main().postDelayed(() -> listener.onPurchasesUpdated(result, purchases), sFlowDelayMillis);
        return ok();
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        String token = params.getPurchaseToken();
        record("consume " + token);
        main().post(() -> {
            boolean found = false;
            synchronized (BillingClient.class) {
                for (List<Purchase> list : OWNED.values()) {
                    for (Iterator<Purchase> it = list.iterator(); it.hasNext(); ) {
                        if (it.next().getPurchaseToken().equals(token)) {
                            it.remove();
                            found = true;
                        }
                    }
                }
            }
            l.onConsumeResponse(found ? ok() : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), token);
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        String token = params.getPurchaseToken();
        record("acknowledge " + token);
        main().post(() -> {
            boolean found = false;
            synchronized (BillingClient.class) {
                for (List<Purchase> list : OWNED.values()) {
                    for (Purchase p : list) {
                        if (p.getPurchaseToken().equals(token)) {
                            p.acknowledged = true;
                            found = true;
                        }
                    }
                }
            }
            l.onAcknowledgePurchaseResponse(found ? ok() : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned"));
        });
    }
}
