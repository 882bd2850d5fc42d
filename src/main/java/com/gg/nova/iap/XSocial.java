/*
 * Singleton facade that routes sign-in calls by integer login type: 1 goes to XGoogleLogin, 2 goes
 * to XPlayGamesLogin, and other values do nothing. init prepares the Play Games login and then
 * loads an app configuration into XLoadConfigUtil. Load failures are logged, not thrown.
 */
package com.gg.nova.iap;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.gg.nova.iap.bean.XAccountResult;
import com.gg.nova.iap.bean.XAppConfig;
import com.gg.nova.iap.listener.XCompleteListener;
import com.gg.nova.iap.social.XGoogleLogin;
import com.gg.nova.iap.social.XPlayGamesLogin;
import com.gg.nova.iap.utils.XLoadConfigUtil;

@SuppressWarnings("unused")
public class XSocial {

    /**
     * volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile XSocial xSocial;

    private XSocial() {
    }

    public static XSocial getInstance() {
        if (xSocial == null) {
            synchronized (XSocial.class) {
                if (xSocial == null) {
                    xSocial = new XSocial();
                }
            }
        }

        return xSocial;
    }

    public void init(Activity activity) {
        // Play Games setup runs before the config load and does not depend on it, so it still
        // happens if loading fails.
        XPlayGamesLogin.getInstance().init(activity);

        // Any exception while loading or parsing is logged and swallowed. An empty file or a null
        // parse result skips setAppConfig, leaving the stored config as it was.
        try {
            String configStr = XLoadConfigUtil.getInstance().loadConfigFile(activity);
            if (!TextUtils.isEmpty(configStr)) {
                Log.i("xSocial==", "Success to load the configuration file");
                XAppConfig appConfig = XLoadConfigUtil.getInstance().parserAppConfig(configStr);
                if (appConfig != null) {
                    Log.i("xSocial==", "Success to load appConfig");
                    XLoadConfigUtil.getInstance().setAppConfig(appConfig);
                } else {
                    Log.i("xSocial==", "Failed to load appConfig");
                }
            } else {
                Log.i("xSocial==", "Failed to load the configuration file");
            }
        } catch (Exception e) {
            Log.i("xSocial==", "load config exception:" + e.getMessage());
        }
    }

    public void authorize(Activity activity, int loginType, XCompleteListener<XAccountResult> listener) {
        switch (loginType) {
            case 1:
                XGoogleLogin.getInstance().authorize(activity, listener);
                break;

            case 2:
                XPlayGamesLogin.getInstance().authorize(activity, listener);
                break;
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Activity results always go to the Google login, whatever login type was used.
        XGoogleLogin.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public void cancelAuthorization(Activity activity, int loginType) {
        // Only type 1 can be cancelled; type 2 and any other value are ignored.
        switch (loginType) {
            case 1:
                XGoogleLogin.getInstance().cancelAuthorization(activity);
                break;
        }

    }

    public boolean isAuthorized(Activity activity, int loginType) {
        // Stays false for any login type other than 1 or 2.
        boolean isAuthorized = false;
        switch (loginType) {
            case 1:
                isAuthorized = XGoogleLogin.getInstance().isAuthorized(activity);
                break;

            case 2:
                isAuthorized = XPlayGamesLogin.getInstance().isAuthorized(activity);
                break;
        }

        return isAuthorized;
    }
}
