/*
 * Each public field becomes a form key through Config.toForm; months and subscription are
 * primitives, never null, so they are always sent.
 */
package org.valtatix.sdk.activity.inappbilling;

import org.valtatix.sdk.config.Config;

public class UpgradeConfig extends Config {
    public String orderId;
    public String token;
    public String sku;
    public String type;
    public boolean subscription;
    public int months;
    public String orderToken;
    public String userType;
    public String secret;
}
