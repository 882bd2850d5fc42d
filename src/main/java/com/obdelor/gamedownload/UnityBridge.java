/*
 * Lets a game-side caller start and monitor system downloads. Init stores the Activity, and
 * downloads are queued either from arrays staged by SetDownloadInfo or from arrays passed straight
 * to StartDownload. Each queued id is recorded in downloadIdSet and tagged with a shared
 * description. UpdateProgress polls DownloadManager, summing tracked bytes into totalDownloaded
 * and the growth since the previous poll into totalDelta, and the getters read those results. Init
 * must run before any method that calls getSystemService on mActivity.
 */
package com.obdelor.gamedownload;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class UnityBridge {
    public Context mContext;
    public Activity mActivity;
    private DownloadService.DownloadBinder mBinder;
    /**
     * Created lazily by UpdateProgress and keyed by download id, so UpdateProgress must run before
     * GetProgress reads the map.
     */
    public HashMap<Long,ProgressData> progressMap = null;
    private String[] downloadList;
    private String[] downloadDir;
    /**
     * Ids queued by this instance; UpdateProgress skips rows whose id is not here.
     */
    public HashSet<Long> downloadIdSet = new HashSet<Long>();
    /**
     * Written as each request's description, so RemoveAllDownloads can tell these downloads apart
     * from the rest of the system list.
     */
    private static final String descId = "GameDlcDownloads";
    public long totalDownloaded ;
    /**
     * Bytes gained across tracked downloads during the latest UpdateProgress call. It is reset at
     * each poll and cleared again when GetTotalDelta reads it.
     */
    public long totalDelta;

    //获取安卓上下文
    public void Init(Activity activity) {
        Log.d("@@@","初始化bridge");
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
    }
    public void SetDownloadInfo(String[] _url,String[] _dist){
        Log.d("@@@","设置下载信息bridge");
        downloadList = _url;
        downloadDir = _dist;
    }
    public void StartDownload(){
        DownloadManager manager = (DownloadManager)mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        if(downloadList != null && downloadList.length >0){
            for(int i = 0 ; i < downloadList.length ; i ++){
                String remoteLink = downloadList[i];
                // downloadDir[i] pairs with downloadList[i], so the path array must be at least as
                // long as the URL array.
                String localLink = "file://" + downloadDir[i];
                DownloadManager.Request request = new
                        DownloadManager.Request(Uri.parse(remoteLink));
                request.setDestinationUri(Uri.parse(localLink));
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setDescription(descId);
                long downloadId = manager.enqueue(request);
                downloadIdSet.add(downloadId);
                if(CompletionReceiver.callback != null) {
                    CompletionReceiver.callback.OnStartDownload(downloadId, downloadList[i]);
                }
            }
        };
       // Clearing the staged arrays means a second StartDownload() call queues nothing until
       // SetDownloadInfo supplies new ones.
       downloadList = null;
       downloadDir =null;
    }
    /**
     * Follows the same queueing steps as the no-argument overload, but takes the arrays directly
     * and leaves the staged ones untouched.
     */
    public void StartDownload(String[] _url,String[] _dist){
        DownloadManager manager = (DownloadManager)mActivity.getSystemService(Context.DOWNLOAD_SERVICE);

        if(_url != null && _url.length >0){
            for(int i = 0 ; i < _url.length ; i ++){
                String remoteLink = _url[i];
                String localLink = "file://" + _dist[i];

                DownloadManager.Request request = new
                        DownloadManager.Request(Uri.parse(remoteLink));
                request.setDestinationUri(Uri.parse(localLink));

                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setDescription(descId);
                long downloadId = manager.enqueue(request);
                downloadIdSet.add(downloadId);
                if(CompletionReceiver.callback != null) {
                    CompletionReceiver.callback.OnStartDownload(downloadId,_url[i]);
                }
            }
        };
    }

    public void RemoveAllDownloads(){
        // Returns quietly if Init has not run.
        if(mActivity == null){
            return ;
        }
        DownloadManager manager = (DownloadManager)mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = manager.query(new DownloadManager.Query());
        if (c != null) {
            if(c.moveToFirst()) {
                do {
                    long downloadId = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
                    String desc = c.getString(c.getColumnIndexOrThrow(DownloadManager.COLUMN_DESCRIPTION));
                    int status = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    // Removes only rows that carry this bridge's description and have not
                    // succeeded, so completed downloads are kept.
                    if(descId.equals(desc) && status !=DownloadManager.STATUS_SUCCESSFUL) {

                        manager.remove(downloadId);
                    }
                } while (c.moveToNext());
            }
            c.close();
        }
    }
    public void UpdateProgress(){
       // Both totals restart at zero on every poll, so totalDownloaded is a fresh sum, not a
       // running count.
       totalDownloaded = 0;
       totalDelta = 0;
       if(progressMap== null){
            progressMap = new HashMap<Long,ProgressData>();
       }

        DownloadManager manager = (DownloadManager)mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = manager.query(new DownloadManager.Query());
        if (c != null) {
            if(c.moveToFirst()) {
                do {
                    long downloadId = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
                    // Inside do-while, continue jumps to the moveToNext test, so untracked rows
                    // are skipped without ending the loop.
                    if(downloadIdSet.contains(downloadId) == false){
                        continue;
                    }
                    int bytedownloaded = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    totalDownloaded += bytedownloaded;
                    ProgressData item = progressMap.get(downloadId);
                    // The first time an id is seen, its total size is recorded and curDownload
                    // starts at 0, so all bytes so far count toward this poll's delta.
                    if(item ==null){
                         int bytetotalsize = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                         item = new ProgressData(0,bytetotalsize,downloadId);
                         progressMap.put(downloadId,item);
                    }
                    // Example: 300 bytes at the previous poll and 1,000 now adds 700 to
                    // totalDelta, and curDownload then becomes 1,000.
                    totalDelta +=  (bytedownloaded - item.getCurDownload());
                    item.curDownload = bytedownloaded;

                } while (c.moveToNext());
            }
            c.close();
        }
    }
    /**
     * Copies the map's values into an array in HashMap iteration order, which is unrelated to
     * queue order.
     */
    public ProgressData[] GetProgress(){
        Iterator<Map.Entry<Long,ProgressData>> it = progressMap.entrySet().iterator();
        ProgressData[] result = new ProgressData[progressMap.size()];
        int k = 0 ;
        while(it.hasNext()){
            result[k] = it.next().getValue();
            Log.d("@@@","ProgressMap - k: "+ k + ", valueId : "+ result[k].downloadId);
            k ++;
        }
        return result;
    }
    public long GetTotalDownloaded(){
        return totalDownloaded;
    }
   /**
    * Reads and then clears totalDelta, so a second call before the next UpdateProgress returns 0.
    */
   public  long GetTotalDelta() {
        long temp = totalDelta;
        totalDelta = 0;
        return temp;
    }
}
