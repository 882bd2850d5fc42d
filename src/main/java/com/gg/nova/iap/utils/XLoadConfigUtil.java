/*
 * Reads the XSDKConfig.json asset as text, turns its google and playgames sections into an
 * XAppConfig, and keeps one config in a lazily created singleton. The steps are separate calls:
 * getAppConfig returns null until some caller has passed a config to setAppConfig. Both the loader
 * and the parser return null on failure.
 */
package com.gg.nova.iap.utils;

import android.content.Context;

import com.gg.nova.iap.bean.XAppConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class XLoadConfigUtil {

    /**
     * volatile lets the double-checked locking in getInstance see a fully built instance.
     */
    private static volatile XLoadConfigUtil mInstance;
    private XAppConfig xAppConfig;

    private XLoadConfigUtil() {}

    public static XLoadConfigUtil getInstance() {
        if (mInstance == null){
            synchronized (XLoadConfigUtil.class){
                // The second check inside the lock stops two threads that both passed the first
                // check from creating two instances.
                if (null == mInstance){
                    mInstance=new XLoadConfigUtil();
                }
            }
        }
        return mInstance;
    }

    public String loadConfigFile(Context context){
        String name = "XSDKConfig.json";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name)));
            String line;
            StringBuilder builder = new StringBuilder();
            // readLine drops the line breaks, so the lines are joined with nothing between them,
            // which JSON parsing tolerates.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException, such as a missing asset.
        return null;
    }

    public XAppConfig parserAppConfig(String jsonStr){
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            boolean google_enable = false;
            String client_id = "";
            JSONObject google = jsonObject.optJSONObject("google");
            if (google != null) {
                // A missing section or key leaves the defaults: false, and an empty client id,
                // because optString returns "" when the key is absent.
                google_enable = google.optBoolean("enable", false);
                client_id = google.optString("client_id");
            }
            boolean playGames_enable = false;
            JSONObject playGames = jsonObject.optJSONObject("playgames");
            if (playGames != null) {
                playGames_enable = playGames.optBoolean("enable", false);
            }

            // The fourth field is always set to an empty string here.
            XAppConfig appConfig = new XAppConfig(google_enable,client_id,playGames_enable,"");
            return appConfig;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setAppConfig(XAppConfig config){
        this.xAppConfig = config;
    }

    public XAppConfig getAppConfig(){
        return this.xAppConfig;
    }
}
