/*
 * Runs a browse query in the background and hands the resulting list to the browse screen through
 * its static field, since the list is not put in the intent. On failure the base class has already
 * shown the message and no screen opens. With forResult set, the caller gets request code 1 back
 * in onActivityResult.
 */
package org.valtatix.sdk.activity.actions;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

import org.valtatix.sdk.activity.MainActivity;
import org.valtatix.sdk.activity.graphic.BrowseGraphicActivity;
import org.valtatix.sdk.config.BrowseConfig;
import org.valtatix.sdk.config.GraphicConfig;

/** Fetches the instances a browse config names, then lists them in the browse screen. */
public class HttpGetInstancesAction extends HttpUIAction {

    BrowseConfig config;
    boolean finish;
    boolean forResult;
    List<GraphicConfig> instances;

    /** finish: close the calling screen; forResult: the pick is returned to it (request code 1). */
    public HttpGetInstancesAction(Activity activity, BrowseConfig config, boolean finish, boolean forResult) {
        super(activity);
        this.config = config;
        this.finish = finish;
        this.forResult = forResult;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            this.instances = MainActivity.connection.browse(this.config);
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
        // Set before the screen starts so that its onCreate finds the list.
        BrowseGraphicActivity.instances = this.instances;
        Intent intent = new Intent(this.activity, BrowseGraphicActivity.class);
        if (this.forResult) {
            this.activity.startActivityForResult(intent, 1);
        } else {
            this.activity.startActivity(intent);
        }
        // finish is called only after the start call, so the browse screen is already launched
        // when the caller closes.
        if (this.finish) {
            this.activity.finish();
        }
    }
}
