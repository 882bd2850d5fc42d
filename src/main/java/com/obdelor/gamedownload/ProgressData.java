/*
 * Holds one download's id, its total size in bytes and the byte count seen at the last progress
 * poll. UnityBridge updates curDownload in place.
 */
package com.obdelor.gamedownload;

public class ProgressData {
   long downloadId;
   int totalSize;
   int curDownload;
   public ProgressData(int _progress,int _totalSize,long _downloadId){
       downloadId = _downloadId;
       totalSize = _totalSize;
       curDownload = _progress;
   }
   public int getCurDownload(){
       return curDownload;
   }
   public long getDownloadId(){
       return downloadId;
   }
   public int getTotalSize(){
       return totalSize;
   }
}
