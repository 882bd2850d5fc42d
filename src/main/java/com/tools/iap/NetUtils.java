/*
 * Static hub for the log and purchase code. It holds the shared instances (debug settings, log
 * handler, event dispatcher and request objects), creating some of them lazily on first access,
 * and offers a blocking JSON POST helper. Once the connection object exists, sendRequest returns a
 * response for every outcome: the body on status 200, error text otherwise. findTypeArgument reads
 * an interface's generic type argument by reflection, moving up through superclasses until it
 * finds one.
 */
package com.tools.iap;

import android.text.TextUtils;

import com.tools.iap.request.RequestConstants;
import com.tools.iap.request.RequestExecutor;
import com.tools.iap.request.RequestTag;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

// 网络请求工具类
public class NetUtils {
    /**
     * Created by getSettings on first use; LogManager turns debugEnabled off on it.
     */
    public static DebugConfig settings;
    /**
     * Set by LogManager on first use and reused for later configs.
     */
    public static Reporter logHandler;
    /**
     * Created by LogEventHandler's setup task and re-initialised on each setConfig.
     */
    public static EventDispatcher logCallback;
    public static RequestSender requestSender;
    public static LogCache logStore;

    public static RequestConstants purchaseRequest;
    public static RequestExecutor productRequest;

    /**
     * Blocks the calling thread for the whole exchange.
     */
    public static HttpResponse sendRequest(HttpRequest request) throws IOException {
        int connectTimeout = 15000;//连接超时时间
        int readTimeout = 15000; //读取超时时间

        // A malformed URL or a failure to open the connection throws IOException to the caller;
        // failures inside the try below are caught and returned in the response.
        URL url = new URL(request.url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // A timeout of 0 means unset and falls back to 15000 ms; any other value is used for both
        // connect and read.
        httpURLConnection.setConnectTimeout(request.timeout == 0 ? connectTimeout : request.timeout);
        httpURLConnection.setReadTimeout(request.timeout == 0 ? readTimeout : request.timeout);
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Charsert", "UTF-8");
        httpURLConnection.setRequestProperty("Connection", "close");
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);

        StringBuffer buffer = new StringBuffer();
        HttpResponse response = new HttpResponse(request);
        try {
            // Custom headers are applied after the defaults, so one with the same name, such as
            // Content-Type, replaces the default value.
            if (request.headers != null && request.headers.size() > 0) {
                for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                    httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // 发送Body
            httpURLConnection.getOutputStream().write(request.body.getBytes("UTF-8"));
            int resCode = httpURLConnection.getResponseCode();
            response.statusCode = resCode;

            InputStream inputStream = null;
            // HttpURLConnection's getInputStream throws for these codes, so the error stream is
            // read instead.
            if (resCode >= 400) {
                inputStream = httpURLConnection.getErrorStream();
            } else {
                inputStream = httpURLConnection.getInputStream();
            }
            // With an empty error body there is no stream; the status text stands for the body.
            if (inputStream == null) {
                inputStream = new ByteArrayInputStream(String.valueOf(httpURLConnection.getResponseMessage()).getBytes());
            }
            InputStreamReader isr = new InputStreamReader(inputStream);
            BufferedReader br = new BufferedReader(isr);

            String str;
            // readLine drops line breaks, so a multi-line body comes back as a single line.
            while ((str = br.readLine()) != null) {
                buffer.append(str);
            }

            // Only exactly 200 counts as success: a 201 or 204 body goes to errorMessage and
            // responseBody stays null.
            if (resCode == 200) {
                response.responseBody = buffer.toString();
            } else {
                response.errorMessage = buffer.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // statusCode keeps any value set before the failure, and 0 if the exception came
            // before a response code.
            response.errorMessage = e.getMessage();
        } finally {
            //断开连接
            httpURLConnection.disconnect();
        }
        return response;
    }

    public static DebugConfig getSettings() {
        if (settings == null) {
            settings = new DebugConfig();
        }
        return settings;
    }

    /**
     * Matches interfaces by substring of their type text and takes the first type argument with
     * the word class removed; e.g. a class implementing Callback<com.x.Data>, with name Callback,
     * gives com.x.Data. If several interfaces match, the last one wins. With no match it retries
     * on the superclass, loaded by name, and returns null once that superclass is Object.
     */
    public static String findTypeArgument(Class clazz, String implementInterfaceClassName) throws ClassNotFoundException {
        Type[] ggGoogleReceiptVerifyInterceptors = clazz.getGenericInterfaces();

        String ggGoogleReceiptVerifyCallbackData = null;
        for (Type t : ggGoogleReceiptVerifyInterceptors) {
            if (t.toString().contains(implementInterfaceClassName)) {
                ParameterizedType paramInterface = (ParameterizedType) t;
                // 第一个泛型参数
                ggGoogleReceiptVerifyCallbackData = paramInterface.getActualTypeArguments()[0].toString().replace("class", "").trim();
            }
        }

        if (ggGoogleReceiptVerifyCallbackData == null) {
            String superClassName = clazz.getSuperclass().getName();
            if ("java.lang.Object".equals(superClassName)) {
                return null;
            }
            return findTypeArgument(Class.forName(superClassName), implementInterfaceClassName);
        }

        return ggGoogleReceiptVerifyCallbackData;
    }

    /**
     * True for null, for empty text and for the literal null in any letter case, such as NULL.
     */
    public static boolean isNullOrEmpty(String str) {
        return TextUtils.isEmpty(str) ||
                "null".equalsIgnoreCase(str);
    }

    /**
     * Created on first call and then shared, like getPurchaseRequest below.
     */
    public static RequestExecutor getProductRequest() {
        if (productRequest == null) {
            productRequest = new RequestExecutor();
        }
        return productRequest;
    }

    public static RequestConstants getPurchaseRequest() {
        if (purchaseRequest == null) {
            purchaseRequest = new RequestConstants();
        }
        return purchaseRequest;
    }
}
