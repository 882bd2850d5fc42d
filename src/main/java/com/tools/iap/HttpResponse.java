/*
 * Result that NetUtils.sendRequest builds for a request: the status code plus either the body
 * (status 200) or the error text, never both.
 */
package com.tools.iap;

public class HttpResponse {
    /**
     * 响应状态码
     */
    public int statusCode;
    /**
     * 错误信息
     */
    public String errorMessage;
    /**
     * 响应内容
     */
    public String responseBody;
    // 请求
    public HttpRequest request;

    public HttpResponse(HttpRequest request) {
        this.request = request;
    }
}
