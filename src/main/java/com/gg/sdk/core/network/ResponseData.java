package com.gg.sdk.core.network;

/**
 * The answer to a RequestData. The code stays -1 until a server answers with its HTTP status.
 */
public class ResponseData {
    private final RequestData requestData;
    private int code = -1;
    private String data;
    private String errorMsg;

    public ResponseData(RequestData requestData) {
        this.requestData = requestData;
    }

    public RequestData getRequestData() {
        return requestData;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
