package com.qk.plugin.customservice.customview;

import android.content.Context;
import android.webkit.WebView;

/**
 * The chat web view.
 */
public class ScrollWebView extends WebView {
    public interface OnScrollChangeListener {
        void onPageTop(int l, int t, int oldl, int oldt);

        void onPageEnd(int l, int t, int oldl, int oldt);

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public ScrollWebView(Context context) {
        super(context);
    }
}
