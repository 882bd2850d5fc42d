/*
 * Unity activity whose public methods give the game access to Android features, with some results
 * pushed back through UnityPlayer.UnitySendMessage. It reads packaged assets and expansion-file
 * entries, and reports storage, memory, CPU and display-cutout details. It also opens settings and
 * browser pages, shares links and pictures, saves images to the gallery and launches the
 * customer-service chat. Lifecycle and activity results are forwarded to XSocial and
 * QKCustomService. Runtime permission requests are reported to Unity as "requestCode|granted"
 * strings, either immediately when everything is already granted or from
 * onRequestPermissionsResult for request codes of at least 12000.
 */
package com.tool.plugin;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.DisplayCutout;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.gg.nova.iap.XSocial;
import com.qk.plugin.customservice.CustomServiceBean;
import com.qk.plugin.customservice.QKCustomService;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Locale;

public class MainActivity extends UnityPlayerActivity {
    static private String TAG = "NovaPlugin";
    /**
     * Captured once in onCreate from the default locale, so getCountry keeps returning that value
     * even if the locale changes later.
     */
    private String country;

    /**
     * Cache for getCpuInfo. Null means not yet computed. Once it is set, even to an empty string
     * after a failure, the shell command is not run again.
     */
    private String cpuInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        country = Locale.getDefault().getCountry();
        Log.v(TAG, "onCreate");
        // AssetsHelper is initialised before super.onCreate, so it is ready ahead of anything the
        // base Unity activity does during creation.
        AssetsHelper.Init(this);
        super.onCreate(savedInstanceState);
        // XSocial is initialised after the base activity is created. onActivityResult later
        // forwards results to the same instance.
        XSocial.getInstance().init(this);
    }

    @Override
    protected void onPause() {
        Log.v(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The customer-service SDK gets onStart and onDestroy after the base activity has handled
        // them.
        QKCustomService.getInstance().onStart(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        QKCustomService.getInstance().onDestroy(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.v(TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.v(TAG, "onRestoreInstanceState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent");

        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XSocial.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    public String getCountry() {
        return country;
    }

    /**
     * Reports InputStream.available() as the asset length. An asset that can't be opened yields 0,
     * so a missing asset and an empty one give the same answer.
     */
    public int getAssetLength(String fileName) {
        try {
            InputStream is = getResources().getAssets().open(fileName);
            int length = is.available();
            is.close();
            return length;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * An asset counts as existing only if it opens and available() is above zero, so an empty
     * asset is reported as missing.
     */
    public boolean existFile(String fileName) {
        boolean bExist;
        try {
            InputStream is = getResources().getAssets().open(fileName);
            int length = is.available();
            bExist = length > 0;
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
            bExist = false;
        }
        return bExist;
    }

    /**
     * Sizes the buffer from available() and fills it with one read call. Null is returned both for
     * an asset that can't be opened and for one with no available bytes.
     */
    public byte[] getAssetData(String fileName) {
        try {
            Log.v(TAG, String.format("getAssetData %s", fileName));
            InputStream inputStream = getResources().getAssets().open(fileName);
            if (inputStream != null && inputStream.available() > 0) {
                byte[] fileBytes = new byte[inputStream.available()];
                inputStream.read(fileBytes);
                inputStream.close();
                return fileBytes;
            }
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception exception) {
            Log.d("unity", "load Stream failed:" + fileName + exception.getMessage());
        }

        return null;
    }

    public long getAvailableInternalSpaceSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();

        // The int block count is widened to long by the multiplication with blockSize. For
        // example, 1,000,000 blocks × 4096 bytes gives 4,096,000,000 bytes without int overflow.
        long availableBlocks = stat.getAvailableBlocks();

        return availableBlocks * blockSize;
    }

    /**
     * Returns ActivityManager.MemoryInfo.availMem, the system's available memory in bytes.
     */
    public long getAvailableMemorySize() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * Delivers a string to the named method of a Unity GameObject; checkNotificationState uses it
     * to report its result.
     */
    public void returnNotificationState(String objectName, String methodName, String message){
        UnityPlayer.UnitySendMessage(objectName, methodName, message);
    }

    /**
     * Opens the system app-details page for this package. Request code 1 means the result arrives
     * in onActivityResult and is forwarded to XSocial.
     */
    public void goToAppSettingPage() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        safedk_MainActivity_startActivityForResult(this, intent, 1);
    }

    public void goToAppNotificationPage() {
        try {
            Intent intent = new Intent();
            // From Android O the standard EXTRA_APP_PACKAGE extra is used. Older versions get the
            // "app_package" and "app_uid" extras instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, getApplicationInfo().uid);
                Log.d("unity", "goToAppSettingPage 8.0及以上 ");

            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
                Log.d("unity", "goToAppSettingPage 5.0以上到8.0以下 ");

            }

            safedk_MainActivity_startActivityForResult(this, intent, 1);
        } catch (Exception e) {
            Log.d("unity", "goToAppSettingPage Exception 应用设置界面 " + e.getMessage());
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            safedk_MainActivity_startActivityForResult(this, intent, 1);

        }
    }
    public void checkNotificationState()
    {
        // The result reaches Unity as the string "true" or "false", sent to
        // AndroidMessageManagerBehaviour.getAndroidNotificationStateCallback.
        boolean openNotification = NotificationManagerCompat.from(this).areNotificationsEnabled();
        returnNotificationState("AndroidMessageManagerBehaviour", "getAndroidNotificationStateCallback", openNotification + "");
    }
    public void openBrowser(String url){
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The page is started only when some activity can handle the VIEW intent; otherwise
        // nothing happens.
        if(intent.resolveActivity(getPackageManager()) != null){
            safedk_MainActivity_startActivity(this, intent);
        }
    }

    /**
     * Returns true only on Android P or later when the root window insets report a cutout. Any
     * exception, for example when the decor view has no insets yet, leaves the result false.
     */
    public boolean isNotch(){
        boolean result = false;
        try{
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
                this.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout() != null){
                result = true;
            }
        } catch (Exception ignored){

        }
        return result;
    }
    public int getSDKVersionInt(){
        return android.os.Build.VERSION.SDK_INT;
    }
    public int getSafeInsetLeft(){
        if(!isNotch())
            return 0;
        // The cutout is read again from the insets after isNotch has confirmed it. Values are in
        // pixels.
        DisplayCutout cutout = this.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
        if(cutout == null){
            Log.e("TAG", "Notch screen SafeInsetLeft:" + 0);
            return 0;
        }
        Log.e("TAG", "SafeInsetLeft:" + cutout.getSafeInsetLeft());
        return cutout.getSafeInsetLeft();
    }
    public int getSafeInsetRight(){
        // Returns 0 on devices without a notch, as getSafeInsetLeft does.
        if(!isNotch())
            return 0;
        DisplayCutout cutout = this.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
        Log.e("TAG", "SafeInsetRight:" + cutout.getSafeInsetRight());
        return cutout.getSafeInsetRight();
    }
    public int getSafeInsetTop(){
        // Returns 0 on devices without a notch, as getSafeInsetLeft does.
        if(!isNotch())
            return 0;
        DisplayCutout cutout = this.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
        Log.e("TAG", "SafeInsetTop:" + cutout.getSafeInsetTop());
        return cutout.getSafeInsetTop();
    }
    public int getSafeInsetBottom(){
        // Returns 0 on devices without a notch, as getSafeInsetLeft does.
        if(!isNotch())
            return 0;
        DisplayCutout cutout = this.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
        Log.e("TAG", "SafeInsetBottom:" + cutout.getSafeInsetBottom());
        return cutout.getSafeInsetBottom();
    }

    /**
     * Opens an entry of the main expansion file that matches the installed versionCode, with patch
     * version 0. If the package lookup fails, version 1 is used instead. Names are looked up under
     * "assets/", so "data/a.bin" becomes the entry "assets/data/a.bin". Null is returned when
     * there is no expansion zip, when the entry is missing or on IOException. The caller owns
     * closing any stream returned.
     */
    public static InputStream getObbFileData(final Context context, final String obbFileName)
    {
        try {
            int versionCode;
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionCode = 1;
            }

            ZipResourceFile zipFile = APKExpansionSupport.getAPKExpansionZipFile(context, versionCode, 0);
            if (zipFile == null) {
                Log.v(TAG, "zipFile is null");
                return null;
            }
            InputStream inputStream = zipFile.getInputStream("assets/" + obbFileName);
            if (inputStream == null) {
                Log.v(TAG, "InputStream is null");
            }

            return inputStream;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }
    }

    public String getCpuInfo() {
        try {
            Log.v(TAG, "BOARD : " + Build.BOARD + "  HARDWARE : " + Build.HARDWARE);

            if (this.cpuInfo == null) {
                // The shell pipeline keeps /proc/cpuinfo lines containing "Hardware", splits them
                // into non-space tokens and keeps the last one. For example, "Hardware : Vendor
                // Chip SM8150" yields "SM8150".
                String[] cmd = { "sh", "-c", "cat /proc/cpuinfo | grep Hardware | grep -oE \"([^[:space:]]+)\" | tail -1" };
                Process process = Runtime.getRuntime().exec(cmd);
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                // The process is awaited before its single output line is read.
                process.waitFor();
                this.cpuInfo = reader.readLine();
                process.destroy();

                // If the shell gives nothing, Build.HARDWARE is used. If that is empty or "qcom",
                // the result becomes "board-" plus Build.BOARD, so a BOARD of "msmnile" gives
                // "board-msmnile".
                if (this.cpuInfo == null || this.cpuInfo.isEmpty()) {
                    this.cpuInfo = Build.HARDWARE;
                }

                if (this.cpuInfo.isEmpty() || this.cpuInfo.equals("qcom")) {
                    this.cpuInfo = "board-" + Build.BOARD;
                }
            }
        } catch (Exception e) {
            this.cpuInfo = "";
        }

        return this.cpuInfo;
    }

    public void shareMessenger(String url, final ActivityCallback callback) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();

        // Sends the URL as plain text to the Messenger package only. When that app is missing,
        // ActivityNotFoundException is caught and only logged.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.facebook.orca");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        try {
            safedk_MainActivity_startActivity(this, intent);
        }
        catch (android.content.ActivityNotFoundException ex) {
            Log.e(TAG, "Messenger app is not installed.");
        }
    }

    public void shareFBPicture(byte [] data) {
        // data must not be null, since its length is read. The decoded bitmap is shown in
        // Facebook's ShareDialog as a single photo.
        Bitmap img = BitmapFactory.decodeByteArray(data,0,data.length);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(img)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        ShareDialog.show(this, content);
    }

    public boolean sharePicture(byte [] data, String title, boolean isShareFB) {
        // The Facebook path returns true as soon as the dialog is shown, whatever the user does.
        // Otherwise the bytes are saved to the gallery with title as the display name, and the
        // write outcome is returned.
        if (isShareFB) {
            shareFBPicture(data);
            return true;
        }

        return saveImageToGallery(data, title);
    }

    public void shareLink(String description) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, description);
        // Wrapping the intent in a chooser lets the user pick the receiving app each time.
        safedk_MainActivity_startActivity(this,Intent.createChooser(sendIntent, ""));
    }

    // authorize ---start
    private static int PERMISSION_REQUEST_BASE_CODE = 12000;

    /**
     * permissions is a "|"-separated list, so
     * "android.permission.CAMERA|android.permission.RECORD_AUDIO" becomes two names. If all are
     * already granted, "requestCode|true" is sent to Unity at once without a system dialog.
     * Otherwise the system prompt runs and its answer comes back through
     * onRequestPermissionsResult, which reports only codes of 12000 or more.
     */
    public void requestJavaPermissions(String permissions, int requestCode){
        if(permissions == null)
            return;

        String[] permissionArray = permissions.split("\\|");
        boolean isAllGranted = checkPermissionAllGranted(permissionArray);
        if(isAllGranted){
            Log.v(TAG,"requestPermissions isAllGranted ");
            GetPermissionsResultCallUnity(requestCode + "|"+isAllGranted);
        }
        else{
            ActivityCompat.requestPermissions(this, permissionArray, requestCode);
        }
    }

    /**
     * Stops at the first permission that isn't granted. An empty array counts as all granted.
     */
    public boolean checkPermissionAllGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 只要有一个权限没有被授予, 则直接返回 false
                return false;
            }
        }

        return true;
    }

    /**
     * Same check as checkPermissionAllGranted, but it splits a "|"-separated string first and
     * treats null as all granted.
     */
    public boolean checkIsPermissionAllGranted(String permissions) {
        if (permissions == null) {
            return true;
        }

        String[] permissionArray = permissions.split("\\|");
        for (String permission : permissionArray) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns 1 when every permission is granted, 0 when some are denied but a rationale can still
     * be shown, and -1 at the first denied permission with no rationale. Android reports no
     * rationale for never-asked or "don't ask again" permissions. A 0 can be overwritten by a
     * later -1, so [granted, denied with rationale, denied without] gives 1, then 0, then -1.
     */
    public int getPermissionState(String permissions) {
        if(permissions == null )
            return 1;

        int result = 1;

        String[] permissionArray = permissions.split("\\|");
        for (String permission : permissionArray) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                result = 0;

                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    result = -1;
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request codes at or above PERMISSION_REQUEST_BASE_CODE are reported to Unity. For
        // example, code 12001 with results [GRANTED, DENIED] sends "12001|false".
        if (requestCode >= PERMISSION_REQUEST_BASE_CODE) {
            // An interrupted request gives an empty result, which counts as not granted.
            boolean isAllGranted = grantResults.length > 0;
            for (int i = 0, length = grantResults.length; i < length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            GetPermissionsResultCallUnity(requestCode + "|" + isAllGranted);
        }
    }

    /**
     *
     * @param result requestCode + "|" + isAllGranted
     */
    private void GetPermissionsResultCallUnity(String result){
        // Goes to the same GameObject that receives the notification-state callback.
        UnityPlayer.UnitySendMessage("AndroidMessageManagerBehaviour", "setAndroidPermissionsResult", result);
    }
    // authorize ---end

        public boolean saveImageToGallery(byte[] data, String displayName) {
        // Inserts a MediaStore image row and then writes the bytes into it. On Android 10 and
        // later the row is placed by RELATIVE_PATH under Pictures. Earlier versions get an
        // absolute DATA path such as external storage + "/Pictures/shot.png". The method returns
        // false for null data, a failed insert (null uri) or a failed write.
        boolean result = false;
        if (data == null) {
            return result;
        }

        ContentValues targetValues = new ContentValues();
        targetValues.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10
            targetValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        } else {
            // Android 9 or earlier
            targetValues.put(MediaStore.Images.Media.DATA, Environment.getExternalStorageDirectory() + File.separator +
                    Environment.DIRECTORY_PICTURES + File.separator + displayName);
        }

        ContentResolver resolver = getContentResolver();
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, targetValues);
        result = write2File(this, uri, data);
        return result;
    }

    private boolean write2File(Context context, Uri uri, byte[] in) {
        boolean flag;
        if (uri == null || in == null)
            return false;
        // try-with-resources closes the stream. Any exception, including one from a stream that
        // fails to open, is logged and turned into false.
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            out.write(in, 0, in.length);
            out.flush();
            flag = true;
        } catch (Exception e) {
            Log.d("test", e.getLocalizedMessage());
            flag = false;
            return flag;
        }
        return flag;
    }

    /**
     *
     *   游戏语言ID转换为客服语言码
     *
     */
    private String convertLanguageID(int languageCode) {
        // Maps the game's numeric language IDs to the keys of AppConfig.customServiceLangAppID.
        // For example, 13 gives "kor", while an unlisted ID such as 99 falls through to "en-us".
        String result = "";

        switch (languageCode)
        {
            case 4:
                result = "zh-cn";
                break;
            case 8:
                result = "zh-hk";
                break;
            case 5:
                result = "ja-jp";
                break;
            case 13:
                result = "kor";
                break;
            case 17:
                result = "th";
                break;
            case 10:
                result = "ru";
                break;
            case 6:
                result = "de";
                break;
            case 7:
                result = "fr";
                break;
            case 15:
                result = "ar";
                break;
                default:
                result = "en-us";
        }

        return result;
    }

    public void showSingleCustomService(int languageCode, String uid, String nickname) {
        // The uid fills both the uid and the nickname ID, and the nickname fills both the username
        // and the nickname.
        CustomServiceBean bean = new CustomServiceBean();
        bean.setUid(uid);
        bean.setUsername(nickname);
        bean.setNickNameId(uid);
        bean.setNickName(nickname);
        bean.setNickNameNote("");
        //vip 客户
        bean.setVipLevel("0");
        //余额
        bean.setUserBalance("");
        //客服会话ID
        bean.setSessionId("");
        //渠道号
        bean.setChannelCode(String.valueOf(AppConfig.channelCode));
        bean.setDeviceName("");
        //主题颜色
        bean.setMainColor(Color.BLACK);
        //appid
        bean.setAppId(AppConfig.customServiceLangAppID.get(convertLanguageID(languageCode)));
        bean.setPlatform("android");

        // The bean is set before the chat launch is posted to the UI thread, so it is already in
        // place when goChatActivity runs. Because of that posting, this method may be called off
        // the UI thread.
        QKCustomService.getInstance().setCustomServiceBean(bean);
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QKCustomService.getInstance().goChatActivity(MainActivity.this);
            }
        });

    }


    /**
     * Every startActivityForResult call in this class goes through here. A null intent is ignored
     * after the log line.
     */
    public static void safedk_MainActivity_startActivityForResult(MainActivity mainActivity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/tool/plugin/MainActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if(intent == null){
            return;
        }
        mainActivity.startActivityForResult(intent, requestCode);
    }





    /**
     * Every startActivity call in this class goes through here, with the same null-intent guard as
     * the result variant.
     */
    public static void safedk_MainActivity_startActivity(MainActivity mainActivity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/tool/plugin/MainActivity;->startActivity(Landroid/content/Intent;)V");
        if(intent == null){
            return;
        }
        mainActivity.startActivity(intent);
    }


}
