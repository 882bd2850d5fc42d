package com.qk.plugin.customservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.qk.plugin.customservice.customview.ScrollWebView;
import com.qk.plugin.customservice.utils.EventCenter;
import com.qk.plugin.customservice.view.ChatActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Owns the one chat web view and the user's values. The page reports its events through the
 * JavaScript interface "QKCustomService", which posts them on EventBus as EventCenter messages.
 */
public class QKCustomService {
    /** The chat page's address, with the bean's values as query parameters. */
    public static String URL = "";
    private static final List<Integer> JSON_CODES = Arrays.asList(162, 168, 170, 171, 175);
    private static final List<Integer> TEXT_CODES = Arrays.asList(183, 184, 186);
    private static QKCustomService instance;

    /** Whether the web view holds the page at URL; only the page's loaded event (161) sets it. */
    public boolean isLoad = false;
    private ScrollWebView webView;
    private CustomServiceBean customServiceBean;
    private MessageCallBack mMessageCallBack;

    public interface MessageCallBack {
        void onMsgBack(String msg);
    }

    public static synchronized QKCustomService getInstance() {
        if (instance == null) {
            instance = new QKCustomService();
        }
        return instance;
    }

    public void setCustomServiceBean(CustomServiceBean bean) {
        this.customServiceBean = bean;
    }

    public MessageCallBack getMessageCallBack() {
        return mMessageCallBack;
    }

    public ScrollWebView getWebView() {
        return webView;
    }

    public void onStart(Context context) {
        if (webView != null) {
            return;
        }
        webView = new ScrollWebView(context.getApplicationContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(this, "QKCustomService");
    }

    public void onDestroy(Context context) {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        isLoad = false;
    }

    public void goChatActivity(Activity activity) {
        Uri.Builder address = Uri.parse(activity.getString(activity.getResources()
                .getIdentifier("qk_cs_chat_url", "string", activity.getPackageName()))).buildUpon();
        if (customServiceBean != null) {
            for (Map.Entry<String, String> value : customServiceBean.getValues().entrySet()) {
                address.appendQueryParameter(value.getKey(), value.getValue());
            }
        }
        String url = address.build().toString();
        if (!url.equals(URL)) {
            URL = url;
            isLoad = false;
        }
        activity.startActivity(new Intent(activity, ChatActivity.class));
    }

    /** Called by the page with an event's result code and its JSON text. */
    @JavascriptInterface
    public void postMessage(int resultCode, String json) throws JSONException {
        if (resultCode == 161) {
            isLoad = true;
        }
        Object msg = null;
        if (JSON_CODES.contains(resultCode)) {
            msg = new JSONObject(json);
        } else if (TEXT_CODES.contains(resultCode)) {
            msg = json;
        }
        EventBus.getDefault().post(new EventCenter<>(msg, resultCode));
    }
}
