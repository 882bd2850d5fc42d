package com.gg.sdk.core.network;

import java.util.HashMap;
import java.util.Map;

/**
 * One POST request: the address, the JSON body, extra headers and the timeout in ms (0 means the
 * default).
 */
public class RequestData {
    private final String url;
    private final String body;
    private final Map<String, String> header = new HashMap<>();
    private int connectTimeOut;

    public RequestData(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getHeader() {
        return header;
    }

    public int getConnectTimeOut() {
        return connectTimeOut;
    }
}
