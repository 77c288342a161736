/*
 * Posted by sendMessage; its non-null fields and credentials form the request.
 */
package org.valtatix.sdk.config;

public class UserMessageConfig extends Config {
    public String target;
    public String subject;
    public String message;
}
