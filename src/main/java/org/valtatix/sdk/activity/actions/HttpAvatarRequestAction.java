/*
 * Posts one message config to the server in the background. A failure is kept in exception and
 * shown by the base onPostExecute, and success shows nothing.
 */
package org.valtatix.sdk.activity.actions;

import android.app.Activity;

import org.valtatix.sdk.activity.MainActivity;
import org.valtatix.sdk.config.UserMessageConfig;

public class HttpAvatarRequestAction extends HttpUIAction {

    UserMessageConfig config;

    public HttpAvatarRequestAction(Activity activity, UserMessageConfig config) {
        super(activity);
        this.config = config;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            MainActivity.connection.sendMessage(this.config);
        } catch (Exception e) {
            this.exception = e;
        }
        return "";
    }
}
