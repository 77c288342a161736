/*
 * Entry screen that builds the process-wide state other screens read through static fields: the
 * server connection made from the server string resource, and the billing manager. The signed-in
 * user and picked graphic are also statics, filled in later by other screens. Its only view is a
 * button that opens the custom avatar screen. Every onCreate replaces connection and
 * billingManager, so a recreated main screen drops the old connection together with its stored
 * credentials, but keeps user.
 */
package org.valtatix.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.paphus.virtualdreamfriend.R;

import org.valtatix.sdk.SDKConnection;
import org.valtatix.sdk.activity.inappbilling.BillingManager;
import org.valtatix.sdk.activity.inappbilling.CustomAvatarActivity;
import org.valtatix.sdk.config.GraphicConfig;
import org.valtatix.sdk.config.UserConfig;

public class MainActivity extends LibreActivity {

    public static MainActivity current;
    public static SDKConnection connection;
    public static BillingManager billingManager;
    public static UserConfig user;
    public static GraphicConfig gInstance;
    public static boolean showAds = true;
    public static String contentRating = "Everyone";
    public static String prefix = "Avatar Request";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        current = this;
        connection = new SDKConnection(getString(R.string.server));
        billingManager = new BillingManager(this);

        Button avatar = new Button(this);
        avatar.setText("Request an avatar");
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, CustomAvatarActivity.class));
            }
        });
        setContentView(avatar);
    }

    /**
     * Long toast on the given screen; HttpUIAction uses it to show every failure.
     */
    public static void showMessage(String message, Activity activity) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
