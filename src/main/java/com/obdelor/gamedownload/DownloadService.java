/*
 * A bound Service that gives clients a DownloadBinder. The client first passes parallel arrays of
 * source URLs and local file paths, then calls StartDownload. StartDownload queues one system
 * DownloadManager request per pair and reports each new id through CompletionReceiver's static
 * callback. The manager handle is fetched in onCreate, so binder calls rely on the service having
 * been created first.
 */
package com.obdelor.gamedownload;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

//下载服务
public class DownloadService extends Service {
    DownloadManager manager;
    Context mcontext = this;
    public class DownloadBinder extends Binder {
        protected String[] downloadList = null;
        String[] location;
        /**
         * Both arrays are kept as given, and StartDownload reads location[i] for each
         * downloadList[i], so location must be at least as long as the URL list.
         */
        public void InitDownloadList(String[] _list,String[] _location){
            downloadList = _list;
            location = _location;
        }
        public void StartDownload(){
            Log.d("@@@","开始下载，目标 " + (downloadList == null ? 0 : downloadList.length) + " 个文件");

            if(downloadList != null && downloadList.length >0){
                for(int i = 0 ; i < downloadList.length ; i ++){

                    String remoteLink = downloadList[i];
                    String localLink = "file://"+location[i];

                    DownloadManager.Request request = new
                            DownloadManager.Request(Uri.parse(remoteLink));
                    request.setDestinationUri(Uri.parse(localLink));
                    // enqueue returns at once with the id the system assigns, while the transfer
                    // runs in the system download service.
                    long downloadId = manager.enqueue(request);

                    if(CompletionReceiver.callback != null) {
                        CompletionReceiver.callback.OnStartDownload(downloadId, downloadList[i]);
                    }
                }
            };
        }

        public void RemoveAllDownloads(){
        }
        public void removePendingDownloads(){
            // Asks only for downloads still in the pending state, and the cursor is closed whether
            // or not any rows came back.
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterByStatus(DownloadManager.STATUS_PENDING);
            Cursor result =manager.query(query);
            if( result!=null && result.moveToFirst())
            {
                while(result.moveToNext()){
                    int titleIndex = result.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
                    int downloadId = result.getInt(titleIndex);

                }
            }
            if (result != null) {
                result.close();
            }
        }
    }
    public IBinder onBind(Intent intent) {
        return mbinder;
    }
    /**
     * Created together with the service instance, so every bind gets the same binder and shares
     * its lists.
     */
    private DownloadBinder mbinder = new DownloadBinder();


    @Override
    public void onCreate() {
        super.onCreate();
        manager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("@@@","打开"+ startId);
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("@@@","关闭");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.e("@@@", "ClearFromRecentService-END");
        super.onTaskRemoved(rootIntent);
    }


}
