/*
 * Base screen; backButton(View) simply closes the current screen.
 */
package org.valtatix.sdk.activity;

import android.app.Activity;
import android.view.View;

public class LibreActivity extends Activity {

    public void backButton(View view) {
        finish();
    }
}
