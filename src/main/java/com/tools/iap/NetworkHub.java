/*
 * Holds the shared singletons of the event-log pipeline and a blocking JSON POST helper. The
 * getters create their object on the first call and return the same one afterwards.
 * packageHandler, sender and eventStore are filled by EventLogHandler and PackageQueue during
 * their setup. postJson does its network I/O on the calling thread; EventSender calls it from its
 * worker.
 */
package com.tools.iap;

import android.text.TextUtils;

import com.tools.iap.request.RequestBuilder;
import com.tools.iap.request.RequestClient;
import com.tools.iap.request.RequestTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class NetworkHub {

    public static DebugFlags config;

    public static EventHandler eventHandler;
    public static PackageHandler packageHandler;
    public static EventSender2 sender;
    public static EventStore eventStore;

    /**
     * Finds, on clazz or the nearest superclass that has one, the generic interface whose text
     * contains interfaceName, and returns the name of its first type argument, e.g. "com.a.Bar"
     * for implements Callback<com.a.Bar>. Matching is by substring. If several interfaces match,
     * the last one wins. Returns null when nothing is found up to Object.
     */
    public static String findGenericArgument(Class<?> clazz, String interfaceName) throws ClassNotFoundException {
        Type[] interfaceList = clazz.getGenericInterfaces();
        String result = null;
        for (Type t : interfaceList) {
            if (t.toString().contains(interfaceName)) {
                Type[] types = ((ParameterizedType) t).getActualTypeArguments();
                result = types[0].toString();
                // Class.toString adds the "class " prefix; removing it leaves the bare class name.
                result = result.replace("class", "").trim();
            }
        }
        if (result == null) {
            String parent = clazz.getSuperclass().getName();
            if ("java.lang.Object".equals(parent))
                return null;
            Class<?> parentClass = Class.forName(parent);
            result = findGenericArgument(parentClass, interfaceName);
        }
        return result;
    }

    public static boolean isBlank(String str) {
        // True for null, "" and "null" in any letter case, e.g. "NULL".
        return TextUtils.isEmpty(str) || "null".equalsIgnoreCase(str);
    }

    public static DebugFlags getConfig() {
        if (config == null) {
            config = new DebugFlags();
        }
        return config;
    }

    public static RequestClient requestClient;

    public static RequestBuilder getRequestClient() {
        if (requestClient == null) {
            requestClient = new RequestClient();
        }
        return requestClient;
    }

    public static RequestTool requestTool;

    public static RequestTool getRequestTool() {
        if (requestTool == null) {
            requestTool = new RequestTool();
        }
        return requestTool;
    }

    public static HttpResponse postJson(HttpRequest request) throws IOException {
        URL url = new URL(request.url);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // A timeout of 0 means 15 s; any other value is used as milliseconds for both the connect
        // and the read timeout.
        connection.setConnectTimeout(request.timeout == 0 ? 15 * 1000 : request.timeout);
        connection.setReadTimeout(request.timeout == 0 ? 15 * 1000 : request.timeout);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Charsert", "UTF-8");
        connection.setRequestProperty("Connection", "close");
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);

        HttpResponse response = new HttpResponse(request);
        StringBuffer stringBuffer = new StringBuffer();
        int code = -1;
        try {
            if (request.headers != null && request.headers.size() > 0) {
                for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            OutputStream writer = connection.getOutputStream();
            writer.write(request.body.getBytes("UTF-8"));
            code = connection.getResponseCode();
            response.code = code;
            // Codes 400 and up carry their body on the error stream; calling getInputStream for
            // them would throw.
            InputStream inputStream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String lineString;
            while ((lineString = reader.readLine()) != null) {
                stringBuffer.append(lineString);
            }
            // Only exactly 200 fills data; any other code, such as 201 or 404, puts the body into
            // error instead.
            if (code == 200) {
                response.data = stringBuffer.toString();
            } else {
                response.error = stringBuffer.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            response.error = e.getMessage();
        } finally {
            connection.disconnect();
        }
        return response;
    }
}
