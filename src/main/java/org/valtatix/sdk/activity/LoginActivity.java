/*
 * Reads the user name and password typed on the login layout and checks them with the server in a
 * background task. Only after success is the shared MainActivity.user set and the screen finished.
 * A refusal leaves the screen open, and the base action shows the server's message.
 */
package org.valtatix.sdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.paphus.virtualdreamfriend.R;

import org.valtatix.sdk.activity.actions.HttpUIAction;
import org.valtatix.sdk.config.UserConfig;

/** Signs in with the server; on success MainActivity.user is the user and the screen closes. */
public class LoginActivity extends LibreActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    public void login(View view) {
        final UserConfig config = new UserConfig();
        config.user = ((EditText) findViewById(R.id.userText)).getText().toString();
        config.password = ((EditText) findViewById(R.id.passwordText)).getText().toString();

        new HttpUIAction(this) {
            UserConfig user;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    // Network calls must run off the main thread on Android. The result is the
                    // server's parsed reply rather than the typed config, while the typed config
                    // becomes the connection's stored credentials.
                    this.user = MainActivity.connection.connect(config);
                } catch (Exception e) {
                    this.exception = e;
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                if (exception == null) {
                    MainActivity.user = user;
                    finish();
                }
            }
        }.execute();
    }
}
