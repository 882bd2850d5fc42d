/*
 * Hosts the shared chat web view in a portrait, edge-to-edge screen and acts as the native side of
 * the page's bridge. The web view belongs to the QKCustomService singleton and is moved into this
 * layout. EventBus events, each keyed by a numeric result code, drive most actions, and replies go
 * back through GBUtils.callJsFunc as JSON objects with an action and optional params. Picked media
 * goes from the photo picker launcher to a background handler, which compresses images with Luban
 * and videos with Media3Compressor before sending base64 data or uploading with OkHttp. A delayed
 * handler message, the static isLoaded flag and the page-loaded event together decide whether the
 * error page shows.
 */
package com.qk.plugin.customservice.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.qk.plugin.customservice.QKCustomService;
import com.qk.plugin.customservice.customview.ScrollWebView;
import com.qk.plugin.customservice.utils.ClassUtil;
import com.qk.plugin.customservice.utils.CommonUtils;
import com.qk.plugin.customservice.utils.DpUtil;
import com.qk.plugin.customservice.utils.EventCenter;
import com.qk.plugin.customservice.utils.GBUtils;
import com.qk.plugin.customservice.utils.MD5Utils;
import com.qk.plugin.customservice.utils.Media3Compressor;
import com.qk.plugin.customservice.utils.MediaTypeUtils;
import com.qk.plugin.customservice.utils.PermissionUtils;
import com.qk.plugin.customservice.utils.QKResourceUtil;
import com.qk.plugin.customservice.utils.SoftKeyBoardListener;
import com.qk.plugin.customservice.utils.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Timer;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import top.zibin.luban.api.Luban;
import top.zibin.luban.api.OnCompressListener;

public class ChatActivity extends ComponentActivity implements View.OnClickListener, ScrollWebView.OnScrollChangeListener {
    private String TAG = getClass().getSimpleName();
    public int inputh = 0;
    private ImageView qkLoadMore;
    private RelativeLayout loadPage;
    private RelativeLayout error_page;
    private ImageView no_single;
    private TextView tvReconnect;
    /**
     * Static, so it outlives a single instance: event 161 sets it, reload clears it, and both
     * loadContent and the delayed handler read it to choose between the loading overlay and the
     * error page.
     */
    private static boolean isLoaded = false;
    private RelativeLayout qkcloseContainer;
    private ImageView qkimageClose;
    private LinearLayout webChatLayout;
    private InputMethodManager mInputManager;
    /**
     * Folder name under the external storage root that downloads go into; isExistDir builds the
     * full path from it, and it is also passed to CommonUtils.base64_Image for decoded data URLs.
     */
    private String DIR = "customsdk";
    private NetworkChangeReceiver networkChangeReceiver;
    private int curColorId;
    private String type;

    /**
     * Upload endpoint for compressed videos, taken from the api key of event 175; it stays empty
     * until such an event arrives and keeps its previous value when a later event has no api key.
     */
    private String mApi = "";
    /**
     * The type string of the latest event 175, echoed back to the page as params.type with each
     * selected image.
     */
    private String tempType = "";
    /**
     * The fileType array from event 175, replaced by an empty array when missing so the field is
     * never null.
     */
    private JSONArray tempTypes = new JSONArray();

    /**
     * Sets up in a required order: register with EventBus, inflate the layout, then initViews,
     * which finds the views and attaches the shared web view; loadContent comes after because it
     * changes the visibility of views that initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("ChatActivity", "onCreate");
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//锁定竖屏
        // From here until onDestroy unregisters, onMessage and onMsg both receive every posted
        // EventCenter event.
        EventBus.getDefault().register(this);
        mInputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The layout, like every id in this class, is resolved by name at runtime through
        // QKResourceUtil, so renaming a resource breaks the lookup without a compile error.
        setContentView(QKResourceUtil.getLayoutId(this, "qk_cs_activity_chat"));
        initViews();
        reSetStatusBar();

        // Sizes in dp become pixels by multiplying by density; at density 3 the close area is 180
        // by 135 px.
        float density = this.getApplicationContext().getResources().getDisplayMetrics().density;
        // 动态设定布局参数的宽和高
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                (int) (60 * density), (int) (45 * density)
        );
        // The close area is pushed down by the status bar height scaled by density, because
        // reSetStatusBar lets content draw under the status bar.
        param.topMargin = (int) (DpUtil.getStatusBarHeight(this) * density);
        qkcloseContainer.setLayoutParams(param);

        // An 18 dp square icon, centered vertically and placed 16 dp from the left of its
        // container.
        int imageHeight = (int) (18 * density);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                imageHeight, imageHeight
        );
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        imageParams.leftMargin = (int) (16 * density);
        qkimageClose.setLayoutParams(imageParams);

        qkimageClose.setImageResource(QKResourceUtil.getDrawableId(this, "qk_image_close"));
        // Glide is given the application rather than this activity, so the request is tied to the
        // application lifecycle instead of this screen's.
        Glide.with(getApplication()).load(QKResourceUtil.getDrawableId(this, "qk_load_more")).into(qkLoadMore);

        // The first load starts before the keyboard and network listeners are attached.
        this.loadContent();

        // The result is only logged; nothing else reads it.
        Boolean notificationEnabled = PermissionUtils.isNotificationEnabled(this);
        Log.e(TAG, "notificationEnabled " + notificationEnabled);


        // Keyboard show and hide events reach the page through onSoftKeyBoardChangeListener.
        SoftKeyBoardListener.setListener(this, onSoftKeyBoardChangeListener);
        String localLang = CommonUtils.getLocalLang(this);

        Log.e(TAG, "localLang " + localLang);

        // NetworkChangeReceiver turns each connectivity broadcast into a network state action for
        // the page; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChangeReceiver = new NetworkChangeReceiver();
        // From API 26 on, the overload that takes flags is used with RECEIVER_EXPORTED; older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(networkChangeReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(networkChangeReceiver, filter);
        }

    }

    /**
     * Reports keyboard changes to the page: showing sends setInputArea with the keyboard height
     * converted to dp, and hiding sends keyboardHide with no params.
     */
    SoftKeyBoardListener.OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener = new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
        @Override
        public void keyBoardShow(final int height) {
            Log.e("keyBoardShow", "" + height);
            JSONObject o = new JSONObject();
            try {
                JSONObject p = new JSONObject();
                DisplayMetrics dm = DpUtil.getDisplayMetrics(ChatActivity.this);

                o.put("action", "setInputArea");
                // Dividing by density and truncating gives dp, e.g. 900 px at density 3 becomes
                // 300.
                p.put("height", (int) (height / dm.density));
                o.put("params", p);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e(TAG, "keyBoardShow " + o.toString());
            GBUtils.callJsFunc(o, QKCustomService.getInstance().getWebView(), ChatActivity.this);
        }

        @Override
        public void keyBoardHide(final int height) {
            Log.e("keyBoardHide", "" + height);
            JSONObject o = new JSONObject();
            try {
                o.put("action", "keyboardHide");
            } catch (Exception e) {
                e.printStackTrace();
            }
            GBUtils.callJsFunc(o, QKCustomService.getInstance().getWebView(), ChatActivity.this);
        }
    };
    /**
     * Runs once, 30 seconds after loadContent, and shows the error page unless isLoaded has become
     * true by then; every message code is treated the same way.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (isLoaded) {
                error_page.setVisibility(View.GONE);
            } else {
                error_page.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e(TAG, "onConfigurationChanged ");
    }

    /**
     * Decides what the screen shows: the error page from current connectivity, the loading overlay
     * unless the page is already loaded, and a fresh loadUrl only when the shared service reports
     * that the web view has not loaded yet.
     */
    public void loadContent() {
        if (CommonUtils.isNetworkAvailable(this)) {
            error_page.setVisibility(View.GONE);
        } else {
            Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
            error_page.setVisibility(View.VISIBLE);
        }
        Log.e(TAG, "isLoaded " + isLoaded);
        // Because isLoaded is static, a page loaded by an earlier instance skips the overlay here.
        if (!isLoaded) {
            loadPage.setVisibility(View.VISIBLE);
        }
        Log.e("Chat URL", QKCustomService.URL);
        Log.e("Chat URL isLoad ", " " + QKCustomService.getInstance().isLoad);
        // When isLoad is set, the web view already holds the page, so the overlay and close button
        // are hidden instead of loading again; otherwise the close button stays visible so the
        // user can leave during loading.
        if (!QKCustomService.getInstance().isLoad) {
            QKCustomService.getInstance().getWebView().loadUrl(QKCustomService.URL);
            loadPage.setVisibility(View.VISIBLE);
            qkcloseContainer.setVisibility(View.VISIBLE);
        } else {
            loadPage.setVisibility(View.GONE);
            qkcloseContainer.setVisibility(View.GONE);
        }
        // Clearing pending messages first means only the newest check runs, e.g. a reload at 20 s
        // moves the check from 30 s to 50 s.
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1, 30 * 1000);
    }

    /**
     * Makes the window draw edge to edge behind a transparent status bar with dark icons, while
     * the navigation bar gets a fixed light color.
     */
    public void reSetStatusBar() {
        WindowManager.LayoutParams attr = this.getWindow().getAttributes();
        // Clearing FLAG_FULLSCREEN keeps the status bar visible, while the layout flag below still
        // lets content sit under it.
        attr.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setAttributes(attr);

        final Window window = this.getWindow();
        View decorView = window.getDecorView();
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR asks for dark status bar icons, which suits a light page
        // behind the transparent bar.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decorView.setSystemUiVisibility(option);
//FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS context会绘制到status bar和navigation bar
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Event 183 can later replace this color with one sent by the page.
        this.getWindow().setNavigationBarColor(Color.parseColor("#EFEFF4"));
//设置status bar颜色
        window.setStatusBarColor(Color.TRANSPARENT);

        // setStatusBarColor has no effect while FLAG_TRANSLUCENT_STATUS is set, so the flag is
        // cleared.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 适配刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = this.getWindow().getAttributes();
            // SHORT_EDGES lets the layout extend into a display cutout on the short edges; this
            // applies from API 28 only.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            this.getWindow().setAttributes(lp);
        }
    }


    /**
     * Looks up every view by name, wires the two click targets, sizes the no-signal image and
     * attaches the shared web view to this screen's container.
     */
    private void initViews() {
        qkLoadMore = (ImageView) findViewById(QKResourceUtil.getID(this, "img_load_more"));
        loadPage = (RelativeLayout) findViewById(QKResourceUtil.getID(this, "load_page"));
        qkimageClose = (ImageView) findViewById(QKResourceUtil.getID(this, "image_close"));
        qkcloseContainer = (RelativeLayout) findViewById(QKResourceUtil.getID(this, "close_container"));

        error_page = (RelativeLayout) findViewById(QKResourceUtil.getID(this, "error_page"));
        no_single = (ImageView) findViewById(QKResourceUtil.getID(this, "no_single"));
        tvReconnect = (TextView) findViewById(QKResourceUtil.getID(this, "tv_reconnect"));

        qkcloseContainer.setOnClickListener(this);
        tvReconnect.setOnClickListener(this);

        // The no-signal image is a square of width / 2.5 placed one sixth of the screen height
        // down; on a 1080 by 2400 screen that gives 432 px square with a 400 px top margin.
        int width = DpUtil.getScreenWidth(this);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                (int) (width / 2.5), (int) (width / 2.5)
        );
        param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        param.topMargin = DpUtil.getScreenHeight(this) / 6;
        no_single.setLayoutParams(param);


        webChatLayout = (LinearLayout) findViewById(QKResourceUtil.getID(this, "rl_wb_chat"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        // The web view belongs to the QKCustomService singleton and is reused each time the chat
        // opens, so it can still be attached to an earlier container.
        ScrollWebView webView = QKCustomService.getInstance().getWebView();
        ViewParent viewParent = webView.getParent();
        // A view can have only one parent, so a web view still held by another container is
        // removed from it before it is added here.
        if (viewParent != null && viewParent != webChatLayout) {
            ViewGroup parent = (ViewGroup) viewParent;
            parent.removeView(webView);
        }
        webChatLayout.addView(QKCustomService.getInstance().getWebView(), params);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Ids are resolved by name on each click; reconnect reloads the page and the close area
     * finishes the activity.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == QKResourceUtil.getID(this, "tv_reconnect")) {
            this.reload();
        } else if (view.getId() == QKResourceUtil.getID(this, "close_container")) {
            finish();
        }
    }

    /**
     * Hides the error page and clears isLoaded before calling loadContent, so the overlay shows
     * again and the new 30-second check starts from a not-loaded state.
     */
    private void reload() {
        error_page.setVisibility(View.GONE);
        isLoaded = false;
        try {
            // timer is cancelled only when set; an exception from cancel is logged and does not
            // stop the reload.
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadContent();
    }

    /**
     * Runs on the main thread for each EventCenter event and tests the result code against each
     * branch in turn; the codes are distinct, so at most one branch acts. Codes handled on the
     * background thread are in onMsg.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(EventCenter msg) {
        int result = msg.getResultCode();
        // Closes the chat; the task-root check is only logged. Code 163 further down also finishes
        // the activity.
        if (result == 174) {
            Log.e("root", "" + ChatActivity.this.isTaskRoot());
            finish();
        }
        // 选中系统相册图片 视频
        if (result == 175) {
            // The payload is a JSONObject; type and api are kept in fields because the picker
            // result arrives later, through pickMultipleMedia and then onMsg.
            JSONObject params = (JSONObject) msg.getMsg();
            String type = params.optString("type");
            this.tempType = params.optString("type");
            String rate = params.optString("rate");
            String maxSelectNum = params.optString("maxSelectNum");
            // mApi is overwritten only when the key is present, so an earlier api survives a
            // request that omits it.
            if (params.has("api")) {
                this.mApi = params.optString("api");
            }
            // 选择图片
            this.tempTypes = params.optJSONArray("fileType");
            if (this.tempTypes == null) {
                tempTypes = new JSONArray();
            }
            Log.d("qk.test", "launchPhotoPicker");
            // Opens the system photo picker for images and videos; the launcher limits the
            // selection to nine items.
            pickMultipleMedia.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE)
                    .build());
        }

        if (result == 162) {
            JSONObject params = (JSONObject) msg.getMsg();
            String type = params.optString("type");
            String rate = params.optString("rate");
            String maxSelectNum = params.optString("maxSelectNum");
        }
        // 页面加载完成后回调
        if (result == 161) {
            // Page loaded: hides the spinner, the overlay and the close button, and sets isLoaded
            // so the pending 30-second check leaves the error page hidden.
            Log.e(TAG, "qkLoadMore" + " " + "MSG_PAGE_LOADED");
            qkLoadMore.setVisibility(View.GONE);
            loadPage.setVisibility(View.GONE);
            qkcloseContainer.setVisibility(View.GONE);
            isLoaded = true;
        }
        if (result == 163) {
            Log.e(TAG, "chat end ");
            finish();
        }
        if (result == 164) {
            Log.d(TAG, "chat MSG_SHOW_SOFT_INPUT ");
            // Code 164 shows the keyboard for the web view; code 165 hides it using the web view's
            // window token.
            mInputManager.showSoftInput(QKCustomService.getInstance().getWebView(), 0);
        }
        if (result == 165) {
            Log.d(TAG, "chat MSG_HIDE_SOFT_INPUT ");
            mInputManager.hideSoftInputFromWindow(QKCustomService.getInstance().getWebView().getWindowToken(), 0);
        }
        if (result == 168) {
            JSONObject params = (JSONObject) msg.getMsg();
            // Code 168 copies params.data.text to the clipboard as plain text with no label.
            params = params.optJSONObject("data");
            String text = params.optString("text");
            ClipboardManager cm = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
        if (result == 169) {
            // Code 169 deletes the WebView cache databases and two cache directories, removing
            // each directory tree with deleteFile.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
            File appCacheDir = new File(getExternalCacheDir().getAbsolutePath() + "/webcache");
            File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
            //删除webview 缓存目录
            if (webviewCacheDir.exists()) {
                deleteFile(webviewCacheDir);
            }
            //删除webview 缓存 缓存目录
            if (appCacheDir.exists()) {
                deleteFile(appCacheDir);
            }
        }


        if (result == 170) {
            // Code 170 passes only the content field to the host's message callback, and only when
            // a callback is registered.
            JSONObject params = (JSONObject) msg.getMsg();
            String title = params.optString("title");
            String content = params.optString("content");
            String package_ = params.optString("package");
            if (QKCustomService.getInstance().getMessageCallBack() != null) {
                QKCustomService.getInstance().getMessageCallBack().onMsgBack(content);
            }
        }

        if (result == 171) {
            JSONObject obj = (JSONObject) msg.getMsg();
            String title = obj.optString("title");
            String content = obj.optString("msg");
            String icon = obj.optString("icon");
            String package_ = obj.optString("id");
            Log.e("AABC ", "再来大哥1" + ClassUtil.isForeground(this));
            // Code 171 posts a notification through QKNotification only while the app is not in
            // the foreground, so messages that arrive while the chat is open raise none.
            if (!ClassUtil.isForeground(this)) {
                // 如果不在前台 则通知推送
                QKNotification.notify(this, this.getPackageName(), title, content, icon, package_);
            }

        }


        if (result == 186) {
            // Code 186 saves media only when write-storage permission is already granted; without
            // it nothing happens here and the page gets no action back.
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
                // This payload is a JSON string, not a JSONObject as for the other codes.
                String json = (String) msg.getMsg();
                JSONObject params = null;
                try {
                    params = new JSONObject(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String type = params.optString("type");
                String src = params.optString("src");
                // Type 2 is a video and type 1 an image; an empty src gets setMediaFail at once in
                // both cases.
                if ("2".equals(type)) {
                    // 视频文件
                    String name = UrlUtils.getParam(src, "key") + ".mp4";
                    if (TextUtils.isEmpty(src)) {
                        JSONObject o = new JSONObject();
                        try {
                            o.put("action", "setMediaFail");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        GBUtils.callJsFunc(o, QKCustomService.getInstance().getWebView(), this);
                    } else {
                        // saveMedia reports progress and the result to the page later, from the
                        // download callbacks.
                        this.saveMedia(src, name);
                    }
                } else if ("1".equals(type)) {
                    // 图片文件
                    if (TextUtils.isEmpty(src)) {
                        JSONObject o = new JSONObject();
                        try {
                            o.put("action", "setMediaFail");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        GBUtils.callJsFunc(o, QKCustomService.getInstance().getWebView(), this);
                    } else {
                        // A PNG data URL is decoded locally instead of downloaded: the text after
                        // the comma is the base64 payload, written as qk_ plus the current millis
                        // plus .jpg under DIR. Success or an IOException is reported right away.
                        if (src.startsWith("data:image/png;base64")) {
                            try {
                                CommonUtils.base64_Image(src.split(",")[1], DIR, "qk_" + System.currentTimeMillis() + ".jpg");
                                JSONObject o = new JSONObject();
                                try {
                                    o.put("action", "setMediaSuccess");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                GBUtils.callJsFunc(o, QKCustomService.getInstance().getWebView(), this);
                            } catch (IOException e) {
                                JSONObject o = new JSONObject();
                                try {
                                    o.put("action", "setMediaFail");
                                } catch (Exception e1) {
                                    e.printStackTrace();
                                }

                                GBUtils.callJsFunc(o, QKCustomService.getInstance().getWebView(), this);
                            }
                        } else {
                            // Other image URLs are downloaded under the name UrlUtils.getLastName
                            // gives for src.
                            String name = UrlUtils.getLastName(src);
                            if (TextUtils.isEmpty(src)) {
                                JSONObject o = new JSONObject();
                                try {
                                    o.put("action", "setMediaFail");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                GBUtils.callJsFunc(o, QKCustomService.getInstance().getWebView(), this);
                            } else {
                                this.saveMedia(src, name);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Downloads src to DIR/name and turns the listener calls into setMediaRate, setMediaSuccess or
     * setMediaFail actions; these callbacks run on the OkHttp worker thread.
     */
    private void saveMedia(String src, String name) {
        DecimalFormat df = new DecimalFormat("######0");

        download(src, DIR, name, new ProgressListener() {
            @Override
            public void onProgress(long totalBytes, long remainingBytes, boolean done) {
                JSONObject o = new JSONObject();
                try {
                    o.put("action", "setMediaRate");
                    JSONObject p = new JSONObject();
                    // The percent is 100 minus the remaining share, formatted with no decimals:
                    // 300 of 1200 bytes left gives 100 - 25 = 75.
                    p.put("rate", "下载" + df.format(100 - remainingBytes * 100.0 / totalBytes));
                    o.put("params", p);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GBUtils.callJsFunc(o, QKCustomService.getInstance().getWebView(), ChatActivity.this);
            }

            @Override
            public void onFailure(Exception e) {
                JSONObject o = new JSONObject();
                try {
                    o.put("action", "setMediaFail");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                GBUtils.callJsFunc(o, QKCustomService.getInstance().getWebView(), ChatActivity.this);
            }

            @Override
            public void onSuccess(String response) {
                JSONObject o = new JSONObject();
                try {
                    o.put("action", "setMediaSuccess");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                GBUtils.callJsFunc(o, QKCustomService.getInstance().getWebView(), ChatActivity.this);
            }
        });
    }

    /**
     * Only codes 182 and 186 are acted on; for 186, which matches the save code in onMessage, a
     * toast appears when the first requested permission was denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 182) {
            Toast.makeText(this, "插件内移除扫码功能", Toast.LENGTH_SHORT).show();
        }

        if (requestCode == 186) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "文件权限已被禁止,请在设置中打开", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Required by ScrollWebView.OnScrollChangeListener; none of the scroll callbacks react to
     * scrolling.
     */
    @Override
    public void onPageTop(int l, int t, int oldl, int oldt) {

    }

    @Override
    public void onPageEnd(int l, int t, int oldl, int oldt) {

    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
    }

    /**
     * Created as a field initializer so it is registered before the activity starts, as the
     * Activity Result API requires; it allows up to nine picks and reposts a non-empty selection
     * as event 179 for onMsg to handle.
     */
    ActivityResultLauncher<PickVisualMediaRequest> pickMultipleMedia =
            registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(9), new ActivityResultCallback<List<Uri>>() {
                @Override
                public void onActivityResult(List<Uri> uris) {
                    if (!uris.isEmpty()) {
                        Log.d("ChatActivity", "Number of items selected: " + uris.size());
                        EventBus.getDefault().post(new EventCenter<List<Uri>>(uris, 179));
                    } else {
                        Log.d("ChatActivity", "No media selected");
                    }
                }
            });

    private Timer timer;

    /**
     * Runs on an EventBus background thread; view work for codes 179 and 185 is wrapped in
     * runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onMsg(EventCenter msg) {
        int result = msg.getResultCode();
        Log.e("qk.cs", "onMsg " + msg.getResultCode());
        if (result == 179) {

            // The payload is the URI list posted by pickMultipleMedia.
            List<Uri> uris = (List<Uri>) msg.getMsg();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadDialog.showDialog(ChatActivity.this);
                }
            });
            // Each video's doVideoResult is posted to the UI thread, so it runs before the dialog
            // cancel that is posted after the loop; images go to doFileResult directly from this
            // thread.
            for (Uri uri : uris) {
                Log.d("qk.cs", "onMsg " + uri);
                try {
                    // A failure on one item is logged and the loop moves on to the next.
                    if (MediaTypeUtils.isVideo(this, uri)) {
                        Log.d("qk.cs", "处理视频 " + uri);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                doVideoResult(ChatActivity.this, uri);
                            }
                        });
                    } else {
                        Log.d("qk.cs", "处理图片 " + uri);
                        doFileResult(ChatActivity.this, uri);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("qk.cs", " onMsg ex");
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadDialog.cancelDialog();
                }
            });
        } else if (result == 183) {
            // Code 183 builds an ARGB color from the a, r, g and b fields, each 0 to 255, with
            // missing fields read as 0; a=255, r=239, g=239, b=244 gives opaque #EFEFF4, and a
            // missing a gives a fully transparent bar.
            String data = (String) msg.getMsg();
            try {
                JSONObject o = new JSONObject(data);
                int a = o.optInt("a");
                int r = o.optInt("r");
                int g = o.optInt("g");
                int b = o.optInt("b");
                int color = android.graphics.Color.argb(a, r, g, b);
                this.getWindow().setNavigationBarColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (result == 184) {
            // Code 184 plays an alert that follows the ringer mode: normal mode allows vibration
            // and sound, vibrate mode only vibration, silent mode neither. stopVibration or
            // stopVoice equal to "1" turns each part off.
            String data = (String) msg.getMsg();
            try {
                JSONObject o = new JSONObject(data);
                String resource = o.optString("data");
                AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
                int mode = audioManager.getRingerMode();
                boolean sv = "1".equals(o.optString("stopVibration"));
                boolean ss = "1".equals(o.optString("stopVoice"));
                if (mode == AudioManager.RINGER_MODE_NORMAL) {
                    if (!sv) {
                        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                        // The vibration lasts 500 ms.
                        vibrator.vibrate(500);
                    }
                    if (!ss) {
                        // The sound is a raw resource looked up by the name in data and played
                        // through an android.resource URI built from its id.
                        int rid = QKResourceUtil.getRawId(this, resource);
                        Ringtone r = RingtoneManager.getRingtone(this, Uri.parse("android.resource://" + this.getPackageName() + "/" + rid));
                        r.play();
                    }
                } else if (mode == AudioManager.RINGER_MODE_SILENT) {

                } else if (mode == AudioManager.RINGER_MODE_VIBRATE) {
                    if (!sv) {
                        Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                        vibrator.vibrate(500);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (result == 185) {
            // Code 185 brings back the spinner, the overlay and the close button; the null check
            // covers an event that arrives before initViews has run, since registration happens
            // earlier in onCreate.
            ChatActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (qkLoadMore != null) {
                        qkLoadMore.setVisibility(View.VISIBLE);
                        loadPage.setVisibility(View.VISIBLE);
                        qkcloseContainer.setVisibility(View.VISIBLE);
                    }
                }
            });

        }


    }

    /**
     * Sends the page a preview before upload: a frame from getFrameAtTime as base64, tagged with
     * the same messageKey that the later compression and upload actions use.
     */
    private void upFirstFrame(Uri uri, String messageKey) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(this, uri);
        Bitmap bitmap = mmr.getFrameAtTime();
        JSONObject b = new JSONObject();
        try {
            // The retriever is released once the bitmap has been taken, before the JSON is built.
            mmr.release();
            b.put("action", "sendVideo");
            JSONObject p = new JSONObject();
            p.put("messageKey", messageKey);
            p.put("type", "sendImage");
            p.put("fileType", "video");
            p.put("data", CommonUtils.bitmap2Base64(bitmap, 1));
            b.put("params", p);
        } catch (Exception e) {
            e.printStackTrace();
        }
        GBUtils.callJsFunc(b, QKCustomService.getInstance().getWebView(), this);
    }

    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     *
     * @param dir 将要删除的文件目录
     */
    public void deleteFile(File dir) {
        // Children are deleted first because File.delete removes a directory only when it is
        // empty; the last delete then removes the file or the emptied directory.
        if (dir.exists()) {
            if (dir.isFile()) {
                dir.delete();
            } else if (dir.isDirectory()) {
                File listFile[] = dir.listFiles();
                for (int i = 0; i < listFile.length; i++) {
                    deleteFile(listFile[i]);
                }
            }
            dir.delete();
        }
    }

    /**
     * super.onBackPressed finishes the activity by default; the page's onBackButtonClick then runs
     * on the shared web view, which outlives this activity, and its return value is ignored.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Log.e("qk.cs", "2222");
        QKCustomService.getInstance().getWebView().evaluateJavascript("onBackButtonClick()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    @Override
    public void finish() {
        super.finish();

    }

    /**
     * Undoes what onCreate registered: the network receiver, the pending 30-second check and the
     * EventBus subscription, so no event reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("qk.cs", "onDestroy");

        this.unregisterReceiver(networkChangeReceiver);
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Uploads a compressed video and reports under messageKey: throttled uploadVideoRate, then
     * uploadVideoSuccess with the server's data.url, or uploadVideoFail. When remove is set, the
     * local file is deleted once progress reports done.
     */
    private void upLoadFile(String api, File destFile, String messageKey, boolean remove) {
        Log.d("ChatActivity", "upLoadFile onProgress messagekey： " + messageKey + " api " + api);

        uploadFileHttp(api, destFile, new ProgressListener() {
            long lastUpdateTime = 0;

            @Override
            public void onProgress(long totalBytes, long remainingBytes, boolean done) {

                // Progress goes to the page at most every 500 ms, but the final done call always
                // gets through, so the page sees 100%.
                if (done || System.currentTimeMillis() - lastUpdateTime >= 500) {
                    lastUpdateTime = System.currentTimeMillis();
                    DecimalFormat df = new DecimalFormat("######0");
                    JSONObject o = new JSONObject();
                    try {
                        o.put("action", "uploadVideoRate");
                        JSONObject p = new JSONObject();
                        p.put("messageKey", messageKey);
                        p.put("type", "sendImage");
                        // The rate text is the qk_cs_updating string followed by the percent sent,
                        // e.g. 1 MB left of 4 MB gives that string and 75%.
                        p.put("rate", ChatActivity.this.getResources().getString(getResources().getIdentifier("qk_cs_updating", "string", getPackageName())) + df.format(100 - remainingBytes * 100.0 / totalBytes) + "%");
                        o.put("params", p);
                    } catch (Exception e) {
                        Log.e("ChatActivity", "upLoadFile onProgress err");
                        e.printStackTrace();
                    }
                    GBUtils.callJsFunc(o, QKCustomService.getInstance().getWebView(), ChatActivity.this);
                    // This deletion happens once all bytes are written into the request, before
                    // the server has answered.
                    if (done && remove) {
                        if (destFile.exists()) {
                            destFile.delete();
                        }
                    }
                }

            }

            @Override
            public void onFailure(Exception e) {
                JSONObject o = new JSONObject();
                try {
                    o.put("action", "uploadVideoFail");
                    JSONObject p = new JSONObject();
                    p.put("messageKey", messageKey);
                    p.put("type", "sendImage");
                    o.put("params", p);
                } catch (Exception e1) {
                    Log.e("QKCustomService", "onProgress onFailure");
                    e1.printStackTrace();
                }
                GBUtils.callJsFunc(o, QKCustomService.getInstance().getWebView(), ChatActivity.this);
            }

            @Override
            public void onSuccess(String response) {

                JSONObject o = new JSONObject();
                try {
                    JSONObject obj = new JSONObject(response);
                    String url = obj.optJSONObject("data").optString("url");
                    o.put("action", "uploadVideoSuccess");
                    JSONObject p = new JSONObject();
                    p.put("messageKey", messageKey);
                    p.put("type", "sendImage");
                    p.put("url", url);
                    o.put("params", p);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An error answer or one without a data object is an upload failure.
                    onFailure(e);
                    return;
                }
                GBUtils.callJsFunc(o, QKCustomService.getInstance().getWebView(), ChatActivity.this);
            }
        });
    }

    /**
     * Posts the file as a single-chunk multipart form and streams it through a custom RequestBody
     * so progress can be reported as bytes are written.
     */
    private void uploadFileHttp(String url, File filePath, final ProgressListener listener) {
        OkHttpClient okHttpClient = new OkHttpClient();
        MultipartBody.Builder multipart = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        multipart.addFormDataPart("fileType", "video");
        multipart.addFormDataPart("chunk", "0");
        multipart.addFormDataPart("chunks", "1");
        // The _quick_copy_ marker is removed from the name, and fileName gets a millisecond
        // suffix, e.g. a_quick_copy_clip.mp4 becomes aclip.mp4, with fileName aclip.mp4_12345 when
        // the clock reads 12345.
        String uploadName = filePath.getName().replace("_quick_copy_", "");
        multipart.addFormDataPart("fileName", uploadName + "_" + System.currentTimeMillis());
        multipart.addFormDataPart("selectImage", uploadName, new RequestBody() {
            @Override
            public MediaType contentType() {
                return MultipartBody.FORM;
            }

            @Override
            public long contentLength() throws IOException {
                // A known length lets the multipart body work out its total size.
                return filePath.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Reads up to 4096 bytes at a time, and sum counts down from the file length. Java
                // evaluates arguments left to right, so sum == 0 sees the reduced value and done
                // is true on the last chunk: 10000 bytes go as 4096, 4096 and 1808, leaving 5904,
                // 1808 and 0.
                try (Source source = Okio.source(filePath)) {
                    Buffer buf = new Buffer();
                    long total = contentLength();
                    long read;
                    long sum = total;
                    while ((read = source.read(buf, 4096)) != -1) {
                        sink.write(buf, read);
                        listener.onProgress(
                                contentLength(), sum -= read, sum == 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Request request = new Request.Builder()
                .url(url)
                .post(multipart.build()).build();
        // Both callbacks run on the OkHttp dispatcher thread, not the main thread.
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "onFailure " + e.getMessage());
                if (listener != null) {
                    listener.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every HTTP status that produces a response ends up in onSuccess, which reports an
                // answer without a data object as a failure. Transport errors reach onFailure.
                byte[] bytes = response.body().bytes();
                Log.e(TAG, new String(bytes, "UTF-8"));
                if (listener != null) {
                    listener.onSuccess(new String(bytes, "UTF-8"));
                }
            }
        });
    }

    /**
     * Fetches url asynchronously and writes the body to destFileName inside destFileDir under
     * external storage in 2 KB reads. It calls onProgress after each write and onSuccess with an
     * empty string after flushing; any exception, including a rejected name, goes to onFailure.
     */
    public void download(String url, String destFileDir, String destFileName, final ProgressListener listener) {
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                InputStream is = null;
                byte[] buf = new byte[2048];
                long totalBytes = 0;
                String savePath = isExistDir(destFileDir);
                Log.e(TAG, "savePath " + savePath);
                int len = 0;
                FileOutputStream fos = null;
                File file;
                try {
                    is = response.body().byteStream();
                    totalBytes = response.body().contentLength();
                    file = new File(savePath, destFileName);
                    // Rejects a name that would resolve outside the save directory, such as one
                    // containing ../, before any file is opened.
                    if (!isInsideDir(new File(savePath), file)) {
                        throw new IOException("Invalid file name: " + destFileName);
                    }
                    fos = new FileOutputStream(file);
                    Log.e(TAG, "savePath " + savePath + "total" + totalBytes);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        listener.onProgress(totalBytes, totalBytes - sum, totalBytes == sum);
                    }
                    fos.flush();
                    listener.onSuccess("");
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onFailure(e);
                } finally {
                    try {
                        if (is != null)
                            is.close();
                        if (fos != null)
                            fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links, and requires a separator
     * after the base, so /sdcard/customsdk2/x does not count as inside /sdcard/customsdk.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /**
     * Returns the absolute path of saveDir under external storage and creates the directories when
     * missing; mkdirs also returns false when the folder already exists, and createNewFile then
     * leaves the existing path alone.
     */
    private String isExistDir(String saveDir) {
        // 下载位置
        File downloadFile = new File(Environment.getExternalStorageDirectory() + "/" + saveDir);
        if (!downloadFile.mkdirs()) {
            try {
                downloadFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return downloadFile.getAbsolutePath();
    }


    /**
     * 视频 rate，画质质量
     */
    public static final int[] ENCODING_BITRATE_LEVEL_ARRAY = {500000, 800000, 1000000, 1200000, 1600000, 2000000, 2500000, 4000000, 8000000};

    /**
     * Maps an index from 0 to 8 onto the table above, e.g. 2 gives 1000000; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int getEncodingBitrateLevel(int bitrateLevel) {
        return ENCODING_BITRATE_LEVEL_ARRAY[bitrateLevel];
    }


    /**
     * Compresses one picked image with Luban, then decodes the result with Glide and sends it to
     * the page as a selectImage action whose path array holds a single base64 string and whose
     * type is tempType. Failures are only logged.
     */
    public void doFileResult(Activity context, Uri uri) {
        Luban.with(this)
                .load(uri)
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        // 压缩开始前调用，可以在方法内启动 loading UI
                        Log.d("qk.cs", "Luban onStart");
                    }

                    @Override
                    public void onSuccess(final File file) {
                        Log.d("qk.cs", "    Luban onSuccess" + file.getAbsolutePath());
                        //压缩成功后调用，返回压缩后的图片文件
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Glide's submit().get() blocks and may not run on the main
                                // thread, so the decode runs on a new thread of its own for each
                                // image.
                                try {
                                    Bitmap mBitmap = Glide.with(ChatActivity.this)
                                            .asBitmap()
                                            .load(file.getAbsolutePath())
                                            .submit()
                                            .get();
                                    String base64 = CommonUtils.bitmap2Base64(mBitmap, 1);
                                    try {
                                        Log.e("ChatActivity", "result 3");

                                        final JSONObject jsonObject = new JSONObject();
                                        JSONArray array = new JSONArray();
                                        array.put(base64);

                                        JSONObject params = new JSONObject();
                                        params.put("type", tempType);
                                        params.put("path", array);
                                        Log.e("ChatActivity.params ", params.toString());
                                        jsonObject.put("action", "selectImage");
                                        jsonObject.put("params", params);
                                        // Only the call into the web view is posted to the UI
                                        // thread; the decoding and encoding stay on the worker
                                        // thread.
                                        ChatActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Log.e("ChatActivity", "result 4");
                                                GBUtils.callJsFunc(jsonObject, QKCustomService.getInstance().getWebView(), ChatActivity.this);
                                            }
                                        });
                                    } catch (Exception e) {
                                        Log.e("ChatActivity", "callJsFunc ex");
                                        e.printStackTrace();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Log.e("qk.cs", "Glide onError");
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onError(Throwable e) {
                        //压缩失败后调用，返回异常信息
                        e.printStackTrace();
                        Log.e("qk.cs", "Luban onError");
                    }
                }).launch();
    }

    /**
     * Names the work after the last four characters of the URI string, e.g. a URI ending in /1234
     * gives 1234.mp4. messageKey is md5String of those characters plus the current millis, so
     * picking the same video twice gives distinct keys.
     */
    public void doVideoResult(Activity context, Uri uri) {
        String stem = uri.toString().substring(uri.toString().length() - 4, uri.toString().length());
        Log.d("qk.cs", "doVideo file name: " + stem);
        String name = stem + ".mp4";
        String md5String = MD5Utils.md5String(stem + System.currentTimeMillis());

        upFirstFrame(uri, md5String);
        // Compression progress uses the same uploadVideoRate action and messageKey as upload
        // progress, first with the compressing text and then with upload percentages.
        Media3Compressor.compressVideo(context, uri, name, new Media3Compressor.CompressCallback() {
            long lastUpdateTime = 0;


            @Override
            public void onProgress(int progress) {
                Log.d("qk.cs", "进度: " + progress + "%");
                DecimalFormat df = new DecimalFormat("######0");
                JSONObject o = new JSONObject();
                try {
                    o.put("action", "uploadVideoRate");
                    JSONObject p = new JSONObject();
                    p.put("messageKey", md5String);
                    p.put("rate", "压缩中" + df.format(progress) + "%");
                    o.put("params", p);
                    Log.d("QKCustomService", "onProgressUpdate:" + "压缩中" + df.format(progress) + "%");
                } catch (Exception e) {
                    Log.e("QKCustomService", "onProgressUpdate err");
                    e.printStackTrace();
                }
                GBUtils.callJsFunc(o, QKCustomService.getInstance().getWebView(), ChatActivity.this);
            }

            @Override
            public void onSuccess(final File file) {
                Log.d("qk.cs", "压缩成功 ");
                // The compressed file goes to mApi, the api from the latest event 175, and is
                // deleted once its bytes are sent.
                upLoadFile(mApi, file, md5String, true);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                Log.e("qk.cs", "compress err");
            }
        });
    }


    /**
     * Sends the page networdenable or networkdisable on each connectivity broadcast, based on the
     * active network; no active network counts as disabled.
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            JSONObject o = new JSONObject();
            try {
                if (networkInfo != null && networkInfo.isAvailable()) {
                    o.put("action", "networdenable");
                } else {
                    o.put("action", "networkdisable");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            GBUtils.callJsFunc(o, QKCustomService.getInstance().getWebView(), ChatActivity.this);
        }
    }

    /**
     * Shared by download and uploadFileHttp: remainingBytes counts down to 0 and done marks the
     * last chunk; onSuccess receives the response body for uploads and an empty string for
     * downloads.
     */
    interface ProgressListener {
        void onProgress(long totalBytes, long remainingBytes, boolean done);

        void onFailure(Exception e);

        void onSuccess(String response);
    }

    private boolean firstShowKeybord = true;
}
