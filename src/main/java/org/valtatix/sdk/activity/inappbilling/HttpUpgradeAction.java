/*
 * Sends an UpgradeConfig to the server's upgrade-user call in the background, stores the returned
 * UserConfig as the current user, and for the avatar SKU sends the avatar request. The exception
 * recorded in doInBackground stops onPostExecute, and BillingManager.handlePurchase checks it
 * before it consumes or acknowledges a purchase.
 */
package org.valtatix.sdk.activity.inappbilling;

import android.app.Activity;

import org.valtatix.sdk.activity.MainActivity;
import org.valtatix.sdk.activity.actions.HttpUIAction;
import org.valtatix.sdk.config.UserConfig;

public class HttpUpgradeAction extends HttpUIAction {

    UpgradeConfig config;

    UserConfig user;

    public HttpUpgradeAction(Activity activityArg, UpgradeConfig config) {

        super(activityArg);


        this.config = config;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            this.user = (UserConfig)MainActivity.connection.custom("upgrade-user", this.config, new UserConfig());
        } catch (Exception e) {
            this.exception = e;
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (exception != null) {
            return;
        }

        MainActivity.user = user;

        // An avatar purchase also sends the avatar request.
        if (this.config.sku.equals("virtualdreamfriend.avatar")) {
            CustomAvatarActivity.applySubmit(activity);
        }
    }
}
