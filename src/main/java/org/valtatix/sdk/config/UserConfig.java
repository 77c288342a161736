package org.valtatix.sdk.config;

/** Sign-in sends user and password (in Config); the server answers with the user and type. */
public class UserConfig extends Config {
    /**
     * Filled from the server's reply by parse, for example "Gold" after a subscription.
     */
    public String type;
}
