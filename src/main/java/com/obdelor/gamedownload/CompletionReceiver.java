/*
 * Receives download broadcasts and forwards each finished download's id to a single process-wide
 * Callback held in a static field. setCallback installs that callback, and the download starters
 * read the same field to report newly queued ids.
 */
package com.obdelor.gamedownload;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CompletionReceiver extends BroadcastReceiver {
    public static Callback callback = null;

    public interface Callback{
        public void OnDownloadCompleted(long downloadId);
        public void OnStartDownload(long downloadId,String remoteLink);
    }
    public static void setCallback(Callback cb){
        Log.d("@@@","注册回调") ;
        callback = cb;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Falls back to 0 when the intent carries no download id.
        long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
       if(callback == null ) {
           Log.d("downloadId",""+completeDownLoadId);
            return ;
        }

        // Other actions are ignored even when a callback is set.
        if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            try {
                //回调的本地实现可能已不可用
                callback.OnDownloadCompleted(completeDownLoadId);
            }
            catch (UnsatisfiedLinkError e){
                //重置回调
                callback = null;
            }
        }
    }
}
