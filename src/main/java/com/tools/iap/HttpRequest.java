/*
 * Mutable description of one POST call for NetUtils.sendRequest: target URL, JSON body text, extra
 * headers and a timeout.
 */
package com.tools.iap;

import java.util.Map;

public class HttpRequest {
    /**
     * 超时时间
     */
    public int timeout;
    /**
     * 请求头
     */
    public Map<String, String> headers;
    /**
     * 请求地址
     */
    public String url;
    /**
     * 请求体
     */
    public String body;

    /**
     * 构造方法
     */
    public HttpRequest(String url, String body) {
        // timeout stays 0 and headers stay null unless set later; sendRequest then uses 15000 ms
        // and adds no extra headers.
        this.url = url;
        this.body = body;
    }

}
