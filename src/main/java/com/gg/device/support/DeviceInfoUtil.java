/*
 * Static helpers that read device build fields, this app's own version and manifest metadata, and
 * the advertising ID. The version and channel lookups ask the package manager about the app's own
 * package and return a default ("0", "" or null) when that lookup throws NameNotFoundException.
 * The advertising ID is read off the main thread: a caller already on a background thread gets the
 * callback synchronously, while a main-thread caller gets it later on the main thread through an
 * AsyncTask. The methods share no state between calls.
 */
package com.gg.device.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * @Description 提供手机信息
 */
public final class DeviceInfoUtil {

    /**
     * Receives the advertising ID, which is an empty string when reading it threw.
     */
    public interface OnGoogleIdCallback{
        void onGoogleIdCallback(String googleId);
    }


    /**
     * 获取厂商
     *
     * @return 厂商
     */
    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取型号
     *
     * @return 型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取设备版本号
     *
     * @return 设备版本号
     */
    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }


    /**
     * 获取应用版本编号
     *
     * @param context 上下文
     * @return 应用版本编号
     */
    public static String getAppVersionCode(Context context) {
        String versionCode = "0";
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // API 28 and later expose a long version code; older releases only have the int field,
            // so both branches end up as a decimal string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = String.valueOf(packageInfo.getLongVersionCode());
            } else {
                versionCode = String.valueOf(packageInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The caller then receives the initial "0".
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取应用版本名称
     *
     * @param context 上下文
     * @return 应用版本名称
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The caller then receives the initial empty string.
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * 获取 getAndroidId
     *
     * @param context 上下文
     * @return AndroidId
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 获取 PackageName
     *
     * @param context 上下文
     * @return PackageName
     */
    @SuppressLint("HardwareIds")
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 获取GoogleID
     */
    public static void getGoogleId(Context context, @Nullable OnGoogleIdCallback callback){
        // Off the main thread the blocking read runs inline, and the callback fires before this
        // method returns.
        if(Looper.myLooper() != Looper.getMainLooper()) {
            String googleId = readGoogleADID(context);
            if(callback != null){
                callback.onGoogleIdCallback(googleId);
            }
        } else {
            // On the main thread the read moves to a background thread, and onPostExecute delivers
            // the result back on the main thread, so the callback runs after this method has
            // returned.
            new AsyncTask<Context, Void, String>(){
                @Override
                protected String doInBackground(Context ...contexts) {
                    return readGoogleADID(contexts[0]);
                }

                @Override
                protected void onPostExecute(String googleId) {
                    if(callback != null){
                        callback.onGoogleIdCallback(googleId);
                    }
                }
            }.execute(context);
        }
    }


    private static String readGoogleADID(Context context) {
        String adId = "";
        try {
            // This call blocks, which is why getGoogleId keeps it away from the main thread.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            adId = adInfo.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adId;
    }

    /**
     * 应用市场
     */
    public static String getChannelName(Context context) {
        if(Looper.myLooper() != Looper.getMainLooper()) {

        }
        // The result stays null only when the package lookup throws.
        String channelName = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf turns an absent "ChannelName" entry into the text "null" rather than
            // a null reference.
            channelName = String.valueOf(appInfo.metaData.get("ChannelName"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelName;
    }
}
