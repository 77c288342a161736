package org.valtatix.sdk.activity.inappbilling;

import android.app.Activity;

import com.android.billingclient.api.SkuDetails;

import org.valtatix.sdk.activity.MainActivity;

/** Starts a purchase for the signed-in user; its secret proves the upgrade to the server. */
public class UpgradeActivity {

    public static final int UPGRADE_SECRET = 7315;

    /** Buys the product from the calling screen; fails when nobody is signed in. */
    public static int upgrade(Activity activity, SkuDetails details, String type) throws Exception {
        // The check comes before setActivity, so nothing changes when nobody is signed in.
        if (MainActivity.user == null) {
            throw new Exception("You must sign in first");
        }
        MainActivity.billingManager.setActivity(activity);
        // Gives back the billing manager's response code.
        return MainActivity.billingManager.upgrade(details, type);
    }
}
