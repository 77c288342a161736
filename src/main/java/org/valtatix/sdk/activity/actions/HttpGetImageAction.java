/*
 * Downloads an image by its server path off the main thread, decodes it, and sets it on the given
 * ImageView once back on the main thread.
 */
package org.valtatix.sdk.activity.actions;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import org.valtatix.sdk.activity.MainActivity;

public class HttpGetImageAction extends HttpUIAction {

    String path;
    ImageView view;
    Bitmap image;

    public HttpGetImageAction(Activity activity, String path, ImageView view) {
        super(activity);
        this.path = path;
        this.view = view;
    }

    public static void fetchImage(Activity activity, String path, ImageView view) {
        new HttpGetImageAction(activity, path, view).execute();
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            byte[] bytes = MainActivity.connection.fetchImage(this.path);
            // decodeByteArray gives null for bytes it cannot decode, so the view is left unchanged
            // and, with no exception, no toast appears either.
            this.image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            this.exception = e;
        }
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (this.image != null) {
            this.view.setImageBitmap(this.image);
        }
    }
}
