/*
 * Writes and reads all public fields, including those of subclasses found by reflection, as
 * key=value pairs joined by ampersands with URL-encoded values.
 */
package org.valtatix.sdk.config;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;

/** Sent to the server and read back: the public fields, with the user's credentials, as a form line. */
public class Config {
    public String user;
    public String password;

    public String toForm() throws Exception {
        StringBuilder form = new StringBuilder();
        for (Field field : getClass().getFields()) {
            Object value = field.get(this);
            if (value != null) {
                form.append(form.length() == 0 ? "" : "&").append(field.getName()).append('=')
                        .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
            }
        }
        return form.toString();
    }

    public Config parse(String form) throws Exception {
        // Each key must name a public String field. An unknown key, a pair without '=' or a
        // non-String field throws. So does an empty reply, which splits into one empty key.
        for (String pair : form.trim().split("&")) {
            String[] value = pair.split("=", 2);
            getClass().getField(value[0]).set(this, URLDecoder.decode(value[1], "UTF-8"));
        }
        return this;
    }
}
