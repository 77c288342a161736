/*
 * toString gives the name, which list adapters show as the row label.
 */
package org.valtatix.sdk.config;

public class GraphicConfig extends Config {
    public String name;
    public String avatar;

    @Override
    public String toString() {
        return name;
    }
}
