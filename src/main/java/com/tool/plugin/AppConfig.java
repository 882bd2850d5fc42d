/*
 * Holds static configuration constants for the plugin. MainActivity reads channelCode and the
 * language-to-app-ID map when it builds the customer-service request.
 */
package com.tool.plugin;

import java.util.HashMap;
import java.util.Map;

public final class AppConfig {
    public static final String product_code = "";
    public static final String product_key = "";
    public static final int channelCode = 0;
    public static final String channelName = "";

    //客服AppID，语言码 -> appId
    public static final Map<String, String> customServiceLangAppID = new HashMap<String, String>() {{
        // Every key here must match a code returned by MainActivity.convertLanguageID, because a
        // missing key would make the app ID lookup return null. All ten codes it can return,
        // including the en-us default, have an entry.
        put("zh-cn", "YOUR_ZH_CN_APP_ID");
        put("zh-hk", "YOUR_ZH_HK_APP_ID");
        put("en-us", "YOUR_EN_US_APP_ID");
        put("ja-jp", "YOUR_JA_JP_APP_ID");
        put("kor", "YOUR_KOR_APP_ID");
        put("th", "YOUR_TH_APP_ID");
        put("ru", "YOUR_RU_APP_ID");
        put("de", "YOUR_DE_APP_ID");
        put("fr", "YOUR_FR_APP_ID");
        put("ar", "YOUR_AR_APP_ID");
    }};
}
