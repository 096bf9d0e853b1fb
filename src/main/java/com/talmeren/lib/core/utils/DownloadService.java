/*
 * Downloads the "url" extra into the file at "savepath" on the IntentService worker thread,
 * resuming from the file's current length with an HTTP Range request. Progress goes to the
 * "receiver" ResultReceiver as code UPDATE_PROGRESS, with an int "progress" in the bundle. The
 * value is 0 to 100 while reading, 100 at the end or when the server answers 416, and -1 for any
 * other non-2xx status or any exception.
 */
package com.talmeren.lib.core.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadService extends IntentService {
    /**
     * Receivers should match this result code before reading "progress".
     */
    public static final int UPDATE_PROGRESS = 2014;
    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String urlToDownload = intent.getStringExtra("url");
        String savepath = intent.getStringExtra("savepath");
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        InputStream inputStream = null;
        RandomAccessFile randomAccessFile = null;
        try {
               File file = new File(savepath);
               // -1 means no partial file exists; an empty file also sends no Range header.
               long downlen = -1;
               if (file.exists() == true
                  && file.isFile()  == true)
               {
                    downlen = file.length();
               }
               URL url = new URL(urlToDownload);
               HttpURLConnection urlConnection = (HttpURLConnection) url
                       .openConnection();
               urlConnection.setConnectTimeout(5 * 1000);
               urlConnection.setReadTimeout(10 * 1000);
               // For example, a 4096-byte file sends "Range: bytes=4096-".
               if (downlen > 0)
               {
                    String range = downlen + "-";
                    urlConnection.setRequestProperty("Range", "bytes=" + range);
               }
               urlConnection.connect(); // 连接
               int  code  = urlConnection.getResponseCode();
               // Any 2xx code counts, so both a full 200 reply and a partial 206 reply are
               // written.
               if (code / 100 == 2) //成功响应
               {
                   long  hasread = 0;
                   // For "bytes 4096-9999/10000", skipping six characters leaves
                   // "4096-9999/10000", and the first piece gives hasread 4096. Without the
                   // header, hasread stays 0 and the file is written from its start.
                   String length = urlConnection.getHeaderField("content-range");
                   if(length != null){
                       String[] n= length.substring("bytes=".length()).split("-");
                       hasread = Long.valueOf(n[0]);
                   }
                   // For example, 4096 already held plus 5904 sent gives 10000. Progress is
                   // reported only while this is positive.
                   long totalsize = hasread + urlConnection.getContentLength();
                   inputStream = new BufferedInputStream(urlConnection.getInputStream());
                   randomAccessFile = new RandomAccessFile(file, "rw");
                   // Seeking to the offset puts the resumed bytes after the ones already on disk.
                   randomAccessFile.seek(hasread);
                   byte[] dataBuffer = new byte[1024];
                   int bytesRead = 0;
                   int lastprogree = 0;
                   // The loop also stops once progress reaches 100, which happens when hasread
                   // reaches totalsize.
                   while ((bytesRead = inputStream.read(dataBuffer)) != -1 && lastprogree != 100){
                       hasread += bytesRead;
                       if (totalsize > 0){
                            Bundle bundle = new Bundle();
                            // For example, 5000 of 10000 gives 50. Progress is sent before each
                            // chunk is written.
                            int progree = ((int) (hasread * 100 / totalsize));
                            lastprogree = progree;
                            bundle.putInt("progress", progree);
                            receiver.send(UPDATE_PROGRESS, bundle);
                        }
                       randomAccessFile.write(dataBuffer, 0, bytesRead);
                   }
                   randomAccessFile.close();
                   inputStream.close();
               }else if (code == 416){ //已经下载完成
                    Bundle bundle = new Bundle();
                    bundle.putInt("progress", 100);
                    receiver.send(UPDATE_PROGRESS, bundle);
                    return;
               }else{
                   Bundle bundle = new Bundle();
                   bundle.putInt("progress", -1);
                   receiver.send(UPDATE_PROGRESS, bundle);
                   return;
               }
           } catch (Exception e) {
               e.printStackTrace();
               Bundle bundle = new Bundle();
               bundle.putInt("progress", -1);
               receiver.send(UPDATE_PROGRESS, bundle);
               return;
           } finally {
               try {
                   if (randomAccessFile != null) randomAccessFile.close();
                   if (inputStream != null) inputStream.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
           Bundle bundle = new Bundle();
           bundle.putInt("progress", 100);
           receiver.send(UPDATE_PROGRESS, bundle);
    }
}
