package org.valtatix.sdk.activity.actions;

import android.app.Activity;
import android.os.AsyncTask;

import org.valtatix.sdk.activity.MainActivity;

/** The base of the server calls: the call runs in the background, a failure is shown on the screen. */
public abstract class HttpUIAction extends AsyncTask<Void, Void, String> {

    protected Activity activity;
    protected Exception exception;

    public HttpUIAction(Activity activity) {
        this.activity = activity;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    protected void onPostExecute(String result) {
        if (exception != null) {
            MainActivity.showMessage(exception.getMessage(), activity);
        }
    }
}
