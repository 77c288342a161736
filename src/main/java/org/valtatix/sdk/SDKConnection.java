/*
 * Sends each request as a URL-encoded form, posted to the base URL plus an API name, and turns the
 * reply text back into Config objects. connect keeps the config it signed in with. Later posts
 * whose config has no user then borrow those credentials, while calls made before connect go out
 * without them unless the config carries its own. Any HTTP status of 400 or more becomes an
 * Exception whose message is the server's error body, and the UI actions show that message as a
 * toast.
 */
package org.valtatix.sdk;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.valtatix.sdk.config.BrowseConfig;
import org.valtatix.sdk.config.Config;
import org.valtatix.sdk.config.GraphicConfig;
import org.valtatix.sdk.config.UserConfig;
import org.valtatix.sdk.config.UserMessageConfig;

/** The connection to the app's web server: each call posts a config as a form and reads the reply. */
public class SDKConnection {

    /**
     * Joined directly to API names and image paths with no separator added, so it must end with
     * the separator the server expects.
     */
    protected String url;
    protected UserConfig credentials;

    public SDKConnection(String url) {
        this.url = url;
    }

    public UserConfig connect(UserConfig config) throws Exception {
        UserConfig user = (UserConfig) custom("check-user", config, new UserConfig());
        // Set only after check-user returns without throwing, so a refused sign-in leaves any
        // earlier credentials in place.
        this.credentials = config;
        return user;
    }

    public List<GraphicConfig> browse(BrowseConfig config) throws Exception {
        List<GraphicConfig> instances = new ArrayList<GraphicConfig>();
        // The reply holds one instance form per line; blank lines, such as the one after a
        // trailing newline, are skipped.
        for (String line : post("get-instances", config).split("\n")) {
            if (!line.isEmpty()) {
                instances.add((GraphicConfig) new GraphicConfig().parse(line));
            }
        }
        return instances;
    }

    public void sendMessage(UserMessageConfig config) throws Exception {
        post("send-message", config);
    }

    public Config custom(String api, Config config, Config result) throws Exception {
        return result.parse(post(api, config));
    }

    public byte[] fetchImage(String path) throws Exception {
        return read((HttpURLConnection) new URL(this.url + path.replace(" ", "%20")).openConnection());
    }

    protected String post(String api, Config config) throws Exception {
        if (config.user == null && this.credentials != null) {
            config.user = this.credentials.user;
            config.password = this.credentials.password;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(this.url + api).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(config.toForm().getBytes("UTF-8"));
        return new String(read(connection), "UTF-8");
    }

    private byte[] read(HttpURLConnection connection) throws Exception {
        boolean refused = connection.getResponseCode() >= 400;
        InputStream in = refused ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int count; (count = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, count);
        }
        in.close();
        if (refused) {
            throw new Exception(bytes.toString("UTF-8"));
        }
        return bytes.toByteArray();
    }
}
