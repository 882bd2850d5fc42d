/*
 * Shared settings reached through DEFAULT; the fields are volatile so writes on one thread are
 * seen by others.
 */
package com.tools.iap.utils;

public class IapConfig {
    public static final IapConfig DEFAULT = new IapConfig();
    
    public volatile String baseUrl;
    public volatile String[] baseUrls;
    public volatile String version;
    public volatile String appId;
    public volatile String deviceId;
}
