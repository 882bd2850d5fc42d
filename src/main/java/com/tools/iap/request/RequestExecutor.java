/*
 * Sends HTTP requests from a task executor and posts every outcome to the main thread. With method
 * 0, requestAsync treats httpRequest.url as a path and hands it to requestFromBaseUrl. That method
 * tries each entry of IapConfig.DEFAULT.baseUrls in turn until one returns JSON code 0. Any other
 * method sends once to the url as given. The data field of a successful response goes to
 * parseAndDeliver, and failures reach the callback's error method through postResult.
 */
package com.tools.iap.request;

import android.os.Handler;
import android.os.Looper;

import com.tools.iap.HttpRequest;
import com.tools.iap.HttpResponse;
import com.tools.iap.NetUtils;
import com.tools.iap.SerialExecutor;
import com.tools.iap.TaskExecutor;
import com.tools.iap.utils.IapConfig;

import org.json.JSONObject;

import java.lang.reflect.Constructor;

public class RequestExecutor implements RequestTag{
    public static final String TAG = "c";
    public TaskExecutor taskExecutor;
    /**
     * Bound to the main Looper, so callbacks run on the UI thread whichever thread finished the
     * request.
     */
    public Handler mainHandler;
    public RequestExecutor() {
        taskExecutor = new SerialExecutor(TAG);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public final <T> void requestFromBaseUrl(final int startIndex, final String path,
                                                final HttpRequest httpRequest,
                                                final RequestCallback<T> callback) {
        // A null list fails at once with code -1. An empty list throws at the indexing below, and
        // the catch then reports -1 with the exception message.
        String[] baseUrls = IapConfig.DEFAULT.baseUrls;
        if (null == baseUrls) {
            // 失败回调
            postResult(callback, -1, "Base Url Is Null!", "");
            return;
        }
        String errMsg = null;
        String errData = "";
        int errCode = -1;
        try {
            // 拼api
            String fullUrl = IapConfig.DEFAULT.baseUrls[startIndex] + path;
            // 发送API请求
            httpRequest.url = fullUrl;
            HttpResponse httpResponse = NetUtils.sendRequest(httpRequest);
            errMsg = httpResponse.errorMessage;
            // 解析返回REST API json
            if (httpResponse.statusCode == 200) {
                JSONObject httpJsonResult = new JSONObject(httpResponse.responseBody);
                // optInt gives 0 when "code" is absent, so a 200 body without a code field counts
                // as success.
                errCode = httpJsonResult.optInt("code");
                errMsg = httpJsonResult.optString("errMsg");
                errData = httpJsonResult.optString("data");
                // 调用成功
                if (errCode == 0) {
                    // 解析
                    parseAndDeliver(errData, callback);
                } else {
                    // Example: with three base URLs, a failure at index 0 retries at 1, then at 2.
                    // A failure at 2 gives nextIndex 3, which equals the length, so that error is
                    // delivered.
                    int nextIndex = startIndex + 1;
                    if (nextIndex >= IapConfig.DEFAULT.baseUrls.length) {
                        // 失败回调
                        postResult(callback, errCode, errMsg, errData);
                    } else {
                        // Retries recurse on the same thread, so attempts run one after another
                        // and the callback is called at most once in total.
                        requestFromBaseUrl(nextIndex, path, httpRequest, callback);
                    }
                }
            } else {
                // 失败回调
                int nextIndex = startIndex + 1;
                if (nextIndex >= IapConfig.DEFAULT.baseUrls.length) {
                    // A status code of 0 is reported as -1, and any other non-200 status is passed
                    // on as the error code.
                    errCode = httpResponse.statusCode == 0 ? -1 : httpResponse.statusCode;
                    postResult(callback, errCode, errMsg, "");
                } else {
                    requestFromBaseUrl(nextIndex, path, httpRequest, callback);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 失败回调
            int nextIndex = startIndex + 1;
            // Any exception, whether from the network call or from JSON parsing, also moves on to
            // the next base URL before giving up with -1.
            if (nextIndex < IapConfig.DEFAULT.baseUrls.length)
                requestFromBaseUrl(nextIndex, path, httpRequest, callback);
            else
                postResult(callback, -1, e.getMessage(), errData);
        }
    }

    public <T> void requestAsync(final int method, final HttpRequest httpRequest, final RequestCallback<T> callback) {
        ((SerialExecutor) taskExecutor).execute(new Runnable() {
            @Override
            public void run() {
                final String fullUrl = httpRequest.url;
                if (method == 0) {
                    requestFromBaseUrl(0, fullUrl, httpRequest, callback);
                } else {
                    String errMsg = null;
                    String errData = "";
                    int errCode = -1;
                    try {
                        HttpResponse httpResponse = NetUtils.sendRequest(httpRequest);
                        errMsg = httpResponse.errorMessage;
                        if (httpResponse.statusCode == 200) {
                            JSONObject httpJsonResult = new JSONObject(httpResponse.responseBody);
                            errCode = httpJsonResult.optInt("code");
                            errMsg = httpJsonResult.optString("errMsg");
                            errData = httpJsonResult.optString("data");
                            // 调用成功
                            if (errCode == 0) {
                                parseAndDeliver(errData, callback);
                                // Returning here skips the shared postResult below, which handles
                                // every other outcome: a non-zero code, a non-200 status or an
                                // exception.
                                return;
                            }
                            // 失败回调
                        } else {
                            // 失败回调
                            errCode = httpResponse.statusCode == 0 ? -1 : httpResponse.statusCode;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errMsg = e.getMessage();
                    }
                    postResult(callback, errCode, errMsg, errData);
                }
            }
        });
    }

    public final <T> void parseAndDeliver(String content, RequestCallback<T> callback) {
        try {
            Class<?> clazz = callback.getClass();
            // The returned string is compared with Void's class name and otherwise loaded as a
            // class.
            String valueType = NetUtils.findTypeArgument(clazz, "a");
            if (Void.class.getName().equals(valueType)) {
                mainHandler.post(new ResultDispatcher<T>(this, callback, null));
            } else {
                Class<?> cls = Class.forName(valueType);
                // The target class needs a public constructor taking one String, which receives
                // the raw data field. If it is missing or fails, the catch reports code -2.
                Constructor<?> ctor = cls.getConstructor(String.class);
                mainHandler.post(new ResultDispatcher<T>(this, callback, (T) ctor.newInstance(content)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            postResult(callback, -2, "parse response failed", "");
        }
    }

    public final void postResult(final RequestCallback<?> delivery, final int code, final String message, final String data) {
        // A null callback makes this a no-op.
        if (delivery != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    delivery.a(code, message, data);
                }
            });
        }
    }
}
