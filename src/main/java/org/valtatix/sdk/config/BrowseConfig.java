/*
 * Query fields for get-instances; null ones are left out of the form.
 */
package org.valtatix.sdk.config;

public class BrowseConfig extends Config {
    public String type;
    public String category;
    public String sort;
    public String contentRating;
}
