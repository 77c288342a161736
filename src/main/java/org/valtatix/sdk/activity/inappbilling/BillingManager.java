/*
 * Wraps a Google Play BillingClient for one activity. The constructor builds the client with this
 * object as the purchase listener and connects, and a successful connection runs checkCached to
 * replay owned subscriptions. loadProducts and loadSubscriptions fill the cached SkuDetails lists
 * that getProducts and getSubscriptions return, and upgrade launches a purchase flow while
 * recording an upgrade type. New purchases from onPurchasesUpdated and cached ones from
 * checkCached both go to handlePurchase, which reports them to the server through
 * HttpUpgradeAction and then consumes or acknowledges them. The upgradeType field is shared state:
 * upgrade sets it, checkCached clears it and handlePurchase reads it to decide whether a purchase
 * counts as a subscription.
 */
package org.valtatix.sdk.activity.inappbilling;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.valtatix.sdk.activity.MainActivity;

public class BillingManager implements PurchasesUpdatedListener {


    /**
     * SKUs treated as consumables. loadProducts queries exactly these as INAPP products, and
     * handlePurchase consumes any purchase whose first SKU is in this list and acknowledges every
     * other one.
     */
    private static List<String> inApp = new ArrayList<String>(){
        {
            add("virtualdreamfriend.avatar");
        }
    };

    /**
     * loadProducts and loadSubscriptions do nothing unless this client reports ready, so queries
     * made before the connection completes are skipped rather than queued.
     */
    public BillingClient billingClient;
    /**
     * Used to launch the billing flow and to show messages. setActivity replaces it when another
     * screen drives purchases.
     */
    private Activity activity;
    /**
     * Null until loadProducts gets an OK response, so callers of getProducts must handle null, as
     * CustomAvatarActivity.submit does.
     */
    private List<SkuDetails> productsAvailable;
    /**
     * Null until loadSubscriptions gets an OK response. A later non-OK response keeps the previous
     * value.
     */
    private List<SkuDetails> subscriptionsAvailable;
    /**
     * Label of the purchase in progress, set by upgrade and cleared by checkCached. When it is
     * null, handlePurchase sends the user's stored type and treats the purchase as a subscription.
     */
    private String upgradeType;

    /**
     * Builds the client with pending purchases enabled and this object as the listener, then
     * connects at once. No query is valid until the connection callback reports OK.
     */
    public BillingManager(Activity activity){
        this.activity = activity;
        billingClient = BillingClient.newBuilder(this.activity)
                //This listener is only for purchases made while the app is running.
                //onPurchasesUpdated() will NOT be notified when purchases already exist when app is launched. (Cached returns use PurchasesResponseListener)

                .setListener(this)   //this = PurchasesUpdatedListener
                .enablePendingPurchases()
                .build();
        setupBillingClient();
    }

    /**
     * Starts an asynchronous connection. Only an OK setup result leads to checkCached, and a
     * disconnect is ignored, so nothing here reconnects.
     */
    public void setupBillingClient(){
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    checkCached();
                }
            }

            //This is part of BillingClientStateListener
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    public boolean isReady() {
        return billingClient.isReady();
    }

    public void setActivity(Activity a){
        activity = a;
    }

    //Prints the subscription purchase history.
    public void checkAsync(){
        // Queries the subscription purchase history and prints each record's first SKU and its
        // purchase time. A null list ends the callback without output.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if (list == null) {
                    return;
                }
                else {
                    for (PurchaseHistoryRecord purchase : list) {
                        System.out.println("PAYMENT: " + purchase.getSkus().get(0) + " : " + purchase.getPurchaseTime());
                    }
                }
            }
        });
    }

    //Handles the subscriptions the user currently owns.
    public void checkCached(){
        // Clearing upgradeType first means each replayed subscription fails the "Avatar" check, so
        // it takes the subscription branch and sends the user's stored type.
        upgradeType = null;
        // Each owned subscription goes through handlePurchase. That method re-sends a purchase to
        // the server only when it is unacknowledged, or when it is auto-renewing while ads are on.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult,
                                                 List<Purchase> list) {
                if (list.isEmpty()){
                    return;
                }
                else {
                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                }
            }
        });
    }

    public void loadProducts(){
        if (isReady()) {
            // The INAPP type with the inApp list means productsAvailable ends up holding details
            // for the consumable avatar SKU.
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                    .setSkusList(inApp)
                    .setType(BillingClient.SkuType.INAPP); //INAPP refers to consumables
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // A non-OK response leaves the earlier list in place, which may still
                            // be null.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                productsAvailable = skuDetailsList;
                            }
                        }
                    });
        }
    }

    public void loadSubscriptions(){
        if (isReady()) {
            // Same pattern as loadProducts, but for subsList as SUBS. subsList is static and built
            // at class load, so it is filled even though it is declared last.
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder()
                    .setSkusList(subsList)
                    .setType(BillingClient.SkuType.SUBS);
            billingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            // Process the result.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                 subscriptionsAvailable = skuDetailsList;
                            }
                        }
                    });
        }
    }

    public List<SkuDetails> getProducts(){
        return productsAvailable;
    }

    public List<SkuDetails> getSubscriptions(){
        return subscriptionsAvailable;
    }

    /**
     * Stores the type before launching, because the purchase result arrives later through
     * onPurchasesUpdated. The return value is the launch response code, not the outcome of the
     * purchase.
     */
    public int upgrade(SkuDetails sku, String type){
        upgradeType = type;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(sku)
                .build();
        return billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
    }
    //This is within PurchasesUpdatedListener
    //responsible for acting once the purchase has been made.
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Logs every update, including cancellations and errors. The purchases list can be null at
        // this point, in which case the print shows null.
        System.out.println("NEWPAYMENT: Purchase has been received\n" + purchases);
        // Only an OK result with a non-null list is processed, so user cancellations and errors
        // are dropped.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase); //Only called if something is in fact purchased
            }
        }
    }

    private void printPurchase(Purchase purchase){
        System.out.println("Handling PAYMENT: " + purchase.getSkus().get(0) + "   Acknowledged?: " +
                purchase.isAcknowledged() + "   JSON: " + purchase.getOriginalJson() + "   2String: " +
                purchase.toString());
    }

    //Sends the purchase to the server, then consumes in-app items and acknowledges the rest.
    public void handlePurchase(Purchase purchase) {
        // The purchase state picks one of three outcomes: PURCHASED goes to the server path,
        // PENDING shows a waiting message, and any other state shows a problem message.
        printPurchase(purchase);
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // A purchase is re-sent when it is not yet acknowledged, or when it is auto-renewing
            // while ads still show. For example, acknowledged=true, autoRenewing=true and
            // showAds=true is re-sent, while acknowledged=true with autoRenewing=false only clears
            // showAds.
            if (!purchase.isAcknowledged() || (purchase.isAutoRenewing() && MainActivity.showAds)) {
                UpgradeConfig config = new UpgradeConfig();
                config.orderId = purchase.getOrderId();
                config.token = purchase.getPurchaseToken();
                // Only the first SKU is sent, so a purchase with several SKUs reports just its
                // first one.
                config.sku = purchase.getSkus().get(0);
                config.type = "GooglePlay";
                // Any type other than exactly "Avatar", including null from checkCached, is sent
                // as a one-month subscription. In that case ads are turned off before the server
                // call is made.
                if (!"Avatar".equals(upgradeType)) {
                    MainActivity.showAds = false;
                    config.subscription = true;
                    config.months = 1;
                }

                config.orderToken = Build.DEVICE;
                // A null upgradeType means no flow was launched since the last checkCached, so the
                // user's stored type is sent instead.
                if (upgradeType == null) {
                    config.userType = MainActivity.user.type;
                } else {
                    config.userType = upgradeType;
                }

                // Derived from UpgradeActivity.UPGRADE_SECRET and the length of the user name. If
                // MainActivity.user is null this throws, and the catch below logs the exception.
                config.secret = String.valueOf(UpgradeActivity.UPGRADE_SECRET + MainActivity.user.user.length());

                try {
                    // The server call runs asynchronously. This thread sleeps one second and then
                    // checks for a recorded exception, and it consumes or acknowledges the
                    // purchase only when none is found.
                    HttpUpgradeAction httpUpgradeAction = new HttpUpgradeAction(activity, config);
                    httpUpgradeAction.execute();
                    Thread.sleep(1000);
                    if (httpUpgradeAction.getException()==null)
                    {
                        System.out.println("PAYMENT: ACKNOWLEDGED");
                        boolean made = false;
                        // A SKU found in inApp is consumed so it can be bought again; anything
                        // else is acknowledged. The made flag keeps one purchase from getting both
                        // calls.
                        for (String s: inApp){ //PUT ALL IAPS IN INAPP LIST AT TOP OF PAGE
                            if(s.equals(purchase.getSkus().get(0))){ //if s exists in list (its a consumable)
                                consume(purchase);
                                made = true;
                            }
                        }
                        if (!made){
                            acknowledge(purchase);
                        }

                        MainActivity.showMessage("Thank you for upgrading", activity);

                        MainActivity.showAds = false;
                    }
                } catch (Exception ex) {
                    // Any exception in the block is only logged. If it is thrown before the
                    // consume or acknowledge step, the purchase stays unconsumed and
                    // unacknowledged.
                    Log.wtf("BillingManager", "handlePurchase: ", ex);
                }
            } else {
                MainActivity.showAds = false;
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING){
            MainActivity.showMessage("Transaction Pending...", activity);
        }else{
            MainActivity.showMessage("There was a problem with your purchase, if you were billed, please contact support@billing.example", activity);
        }
    }

    /**
     * Acknowledges by purchase token. The callback ignores the result, so nothing here retries or
     * reports a failure.
     */
    public void acknowledge(Purchase purchase){
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            }
        });
    }

    //Do not use for Subscriptions/Non Consumables!
    //Use in cases when you would prefer your customers to be able to repurchase a certain product (example: In app currency, potions, etc)
    public void consume(Purchase purchase){
        // Consumes by purchase token. The callback reads the response code and discards it, so
        // consume reports no result to its caller.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                billingResult.getResponseCode();
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }
    //Subscription products
    private static List<String> subsList = new ArrayList<String>(){
        {
            // The three subscription SKUs queried by loadSubscriptions.
            add("virtualdreamfriend.sub.bronze");
            add("virtualdreamfriend.sub.gold");
            add("virtualdreamfriend.sub.platinum");
        }
    };
}
