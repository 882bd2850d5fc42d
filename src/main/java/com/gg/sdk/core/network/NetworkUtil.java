/*
 * Sends a JSON POST with HttpURLConnection. openPostJsonHttpUrlConnection sets timeouts, content
 * headers and method from RequestData. parseResponseData then adds the request's own headers,
 * writes the body, reads the reply and wraps it in a ResponseData. Failures during that exchange
 * are caught and stored as the error message. Only URL creation and connection setup can throw out
 * of the public method.
 */
package com.gg.sdk.core.network;

import android.text.TextUtils;

import com.gg.sdk.core.utils.SPProxy;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;

public class NetworkUtil {
    public static ResponseData openPostJsonHttpUrlConnection(RequestData request) throws Exception{
            URL url = new URL(request.getUrl());
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            // A timeout of 0 in the request means the 15000 ms default, and that one value sets
            // both the connect and read timeouts.
            connection.setConnectTimeout(request.getConnectTimeOut() == 0 ? 15000 : request.getConnectTimeOut());
            connection.setReadTimeout(request.getConnectTimeOut() != 0 ? request.getConnectTimeOut() : 15000);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Charsert", "UTF-8");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestMethod("POST");

            connection.setUseCaches(false);
            connection.setDoInput(true);
            connection.setDoOutput(true);
         return parseResponseData(connection, request);
    }
    /**
     * Resolves the host to an IP and returns the whole URL with the host text replaced. The result
     * is stored under the host name in the default SP. If lookup fails, the previously stored URL
     * for that host is returned, or null if there is none.
     */
    private static String cacheUrl(String urlStr){
        String name = urlStr.split("//")[1].split("/")[0];
        String addr = null;
        try {
            addr = InetAddress.getByName(name).getHostAddress();
            addr = urlStr.replace(name,addr);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        if (addr == null){
            if (SPProxy.getDefaultSP() != null){
                addr = SPProxy.getDefaultSP().getString(name);
            }
        }else{
            if (SPProxy.getDefaultSP() != null) {
                SPProxy.getDefaultSP().put(name, addr);
            }
        }
        return addr;
    }

    private static ResponseData parseResponseData(HttpURLConnection httpURLConnection, RequestData data){
        BufferedReader bufferedReader = null;
        StringBuffer stringBuffer = new StringBuffer();
        ResponseData responseData = new ResponseData(data);

        try {
            Map<String, String> header = data.getHeader();
            // Headers must be set before getOutputStream connects, because setting a property
            // after connecting throws IllegalStateException.
            if (header != null && header.size() >0){
                for (Map.Entry<String, String> next : header.entrySet()){
                    httpURLConnection.setRequestProperty(next.getKey(),next.getValue());
                }
            }

            // Writing the body opens the connection, and getResponseCode then waits for the reply;
            // a null body throws here and ends up as the error message.
            httpURLConnection.getOutputStream().write(data.getBody().getBytes("UTF-8"));
            int responseCode = httpURLConnection.getResponseCode();
            responseData.setCode(responseCode);
            // Codes 400 and above are read from the error stream.
            InputStream bodyStream = responseCode >= 400 ? httpURLConnection.getErrorStream() : httpURLConnection.getInputStream();
            // With an empty error body there is no stream; the status text stands for the body.
            if (bodyStream == null) {
                // String.valueOf turns a missing status message into the text "null".
                bodyStream = new ByteArrayInputStream(String.valueOf(httpURLConnection.getResponseMessage()).getBytes());
            }
            InputStreamReader reader = new InputStreamReader(bodyStream);
            bufferedReader = new BufferedReader(reader);
            String line = "";
            while ((line = bufferedReader.readLine()) != null){
                stringBuffer.append(line);
            }
            // Only exactly 200 counts as data; a 201 or 304 body is stored as errorMsg.
            if (200 == responseCode){
                responseData.setData(stringBuffer.toString());
            }else {
                responseData.setErrorMsg(stringBuffer.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // getMessage can be null, leaving errorMsg null even though the request failed.
            responseData.setErrorMsg(e.getMessage());
        }finally {
            if (null != httpURLConnection){
                httpURLConnection.disconnect();
            }
        }
        return responseData;
    }

    private static boolean isHttps(String urlStr){
        if (TextUtils.isEmpty(urlStr)){
            throw new RuntimeException("url is null");
        }
        boolean isHttps = false;
        if (urlStr.startsWith("https")){
            isHttps = true;
        }
       return isHttps;
    }
}
