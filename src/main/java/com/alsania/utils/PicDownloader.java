/*
 * Downloads one image per instance into the app cache's pics folder, skipping the network when the
 * file is already there. start either calls onComplete at once or runs a DownloadTask; its
 * background step streams the response through copyStream, and its UI-thread step calls
 * onComplete. A static list of URLs in progress, shared by all instances, stops a second start for
 * the same URL from opening another download.
 */
package com.alsania.utils;

import android.os.AsyncTask;

import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PicDownloader {

    /**
     * This is evaluated when the class loads, so ShowSelfApp.getInstance() must already return the
     * application by then.
     */
    private final static String picsDir = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "pics";
    // 正在下载的URL保存下来
    private static ArrayList<String> downloadingUrls = new ArrayList<String>();

    private String url;
    private DownloadListener2 listener;
    private String fileName;
    private String urlHash;
    private String saveDir;
    private int totalBytes;
    private int downloadedBytes;

    public static interface DownloadListener2 {
        public void onProgress(int totalBytes, int downloadedBytes);

        public void onComplete(String fileName);
    }

    public PicDownloader(String url, String name, DownloadListener2 listener) {

        File file = new File(picsDir);
        if (!file.exists()) {
            file.mkdirs();
        }


        this.url = url;
        this.listener = listener;
        this.fileName = name;
        this.urlHash = FileNameUtils.getFileName(this.url);

        saveDir = picsDir;
    }

    /**
     * 通知下载完成
     */
    private void notifyFinished() {

        // The saved file is named by urlHash followed by the caller's name, and onComplete gets
        // this full path.
        String outputPath = saveDir + File.separator + urlHash + fileName;
        listener.onComplete(outputPath);
    }

    /**
     * 开始下载
     */
    public void start() {
        totalBytes = 0;
        downloadedBytes = 0;
        File file = new File(saveDir + File.separator + urlHash + fileName);
        if (!file.exists()) {
            // When another instance is already fetching this URL, this call starts nothing and
            // this instance's listener gets no onComplete.
            if (!downloadingUrls.contains(url))
                new DownloadTask().execute(url);
        } else {
            notifyFinished();
        }
    }

    private class DownloadTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {

            return download(params);
        }

        protected String download(String... urls) {
            String url = urls[0];
            downloadingUrls.add(url);

            try {
                URL mUrl = new URL(url);

                HttpURLConnection httpConnection = (HttpURLConnection) mUrl.openConnection();
                httpConnection.setDoInput(true);
                httpConnection.setConnectTimeout(5000);
                httpConnection.setReadTimeout(5000);
                httpConnection.connect();
                InputStream mInputStream = httpConnection.getInputStream();
                // getContentLength gives -1 when the server sends no length, and that value is
                // then reported as the total to onProgress.
                totalBytes = httpConnection.getContentLength();

                File target = new File(saveDir + File.separator + urlHash + fileName);
                copyStream(mInputStream, target);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The URL is returned even after a failure, so onPostExecute still clears it from the
            // list and onComplete gets a path that may not exist.
            return url;
        }

        protected void finishDownload(String url) {
            downloadingUrls.remove(url);
            notifyFinished();
        }

        @Override
        protected void onPostExecute(String result) {
            finishDownload(result);
        }
    }

    public void copyStream(InputStream input, File target) {
        try {

            FileOutputStream outputFile = new FileOutputStream(target);
            // 定义缓存大小
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int bytesRead = 0;
            while ((bytesRead = input.read(buffer)) != -1) {
                outputFile.write(buffer, 0, bytesRead);
                downloadedBytes += bytesRead;
                // This runs on the task's background thread, so listeners that touch views must
                // pass the update back to the UI thread.
                listener.onProgress(totalBytes, downloadedBytes);
            }
            outputFile.close();
            input.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            // On a read or write error the partial file is removed, so a later start tries the
            // download again.
            target.delete();
        }
    }
}
