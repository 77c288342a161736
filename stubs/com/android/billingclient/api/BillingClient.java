// Google Play Billing stand-in (not served here): only what BillingManager calls.
// It connects at once, offers each product asked for, and answers unpaid (the flow ends cancelled) unless a test
// calls payNextPurchase(): the next purchase is then paid and held.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK);
    private static boolean nextPurchasePaid;
    private static int orders;

    /** For tests only: the next billing flow ends paid instead of cancelled. */
    public static void payNextPurchase() {
        nextPurchasePaid = true;
    }

    private PurchasesUpdatedListener listener;
    private final Map<String, List<Purchase>> owned = new HashMap<>();
    private final Map<String, List<PurchaseHistoryRecord>> history = new HashMap<>();
    private boolean ready;

    /**
     * The context is ignored here; the real client uses it to bind to the Play Store service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private final BillingClient client = new BillingClient();

        public Builder setListener(PurchasesUpdatedListener listener) {
            client.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return client;
        }
    }

    /**
     * Ready at once, with the callback run before returning, unlike the real client, which
     * connects asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(OK);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Every requested SKU comes back as an offer with OK, whereas the real client asks Google
     * Play.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type));
        }
        detailsListener.onSkuDetailsResponse(OK, details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!nextPurchasePaid) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            return OK;
        }
        nextPurchasePaid = false;
        SkuDetails sku = params.skuDetails;
        String json = String.format("{orderId: 'GPA.STANDIN-%d', purchaseToken: '%s', productId: '%s', purchaseState: %d,"
                + " purchaseTime: %d, autoRenewing: %b}", ++orders, UUID.randomUUID(), sku.getSku(),
                Purchase.PurchaseState.PURCHASED, System.currentTimeMillis(), SkuType.SUBS.equals(sku.type));
        Purchase purchase;
        try {
            purchase = new Purchase(json, "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        purchases(owned, sku.type).add(purchase);
        purchases(history, sku.type).add(new PurchaseHistoryRecord(purchase));
        listener.onPurchasesUpdated(OK, Collections.singletonList(purchase));
        return OK;
    }

    /**
     * Listeners here run on the calling thread before the method returns; the real queries answer
     * later.
     */
    public void queryPurchasesAsync(String type, PurchasesResponseListener purchasesListener) {
        purchasesListener.onQueryPurchasesResponse(OK, new ArrayList<>(purchases(owned, type)));
    }

    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener historyListener) {
        historyListener.onPurchaseHistoryResponse(OK, new ArrayList<>(purchases(history, type)));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        Purchase purchase = owned(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        ackListener.onAcknowledgePurchaseResponse(known(purchase));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase purchase = owned(params.purchaseToken);
        for (List<Purchase> purchases : owned.values()) {
            purchases.remove(purchase);
        }
        consumeListener.onConsumeResponse(known(purchase), params.purchaseToken);
    }

    private static <T> List<T> purchases(Map<String, List<T>> byType, String type) {
        return byType.computeIfAbsent(type, t -> new ArrayList<>());
    }

    private Purchase owned(String token) {
        for (List<Purchase> purchases : owned.values()) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(token)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static BillingResult known(Purchase purchase) {
        return purchase == null ? new BillingResult(BillingResponseCode.ITEM_NOT_OWNED) : OK;
    }
}
