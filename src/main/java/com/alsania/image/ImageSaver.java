/*
 * Combines bitmaps, either stacking one under another or drawing one over the bottom of another,
 * and saves or downloads images off the main thread. saveImage watermarks a bitmap, writes it as a
 * JPEG into the external Pictures directory on a worker thread, and reports onStart and then
 * onSuccess or onFailure through mainHandler. downloadToCache streams a URL into the app cache
 * directory with no callback. A single instance is created lazily by getInstance without
 * synchronization.
 */
package com.alsania.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;

import com.hailang.ui.R;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DebugLog;
import com.alsania.utils.FileNameUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageSaver {

    private static ImageSaver instance;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs it, so getInstance
     * must first run on a thread with a Looper; the main thread is needed for listener callbacks
     * to arrive there.
     */
    private Handler mainHandler = new Handler();



    /**
     * Scales bottomBitmap to currentBitmap's width, keeping its aspect ratio, and returns a new
     * bitmap with the scaled image directly beneath the current one.
     */
    public static Bitmap concatVertical(Bitmap currentBitmap, Bitmap bottomBitmap) {
        int width = currentBitmap.getWidth();
        float scaleWidth = bottomBitmap.getWidth();
        float scaleHeight = bottomBitmap.getHeight();
        // Example: current 100x50 and bottom 200x80 give a scaled height of 80*100/200 = 40, a
        // total height of 90, and scale factors of 0.5 on both axes.
        scaleHeight = (scaleHeight * width) / scaleWidth;
        int height = (int) (scaleHeight + currentBitmap.getHeight());
        float scaleW = width / scaleWidth;
        float scaleH = scaleHeight / bottomBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        bottomBitmap = Bitmap.createBitmap(bottomBitmap, 0, 0, bottomBitmap.getWidth(), bottomBitmap.getHeight(), matrix, true);

        DebugLog.logInfo("combiningBitmap", bottomBitmap.getWidth() + "");
        DebugLog.logInfo("combiningBitmap", bottomBitmap.getHeight() + "");

        Bitmap comBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(comBitmap);
        cv.drawBitmap(currentBitmap, 0, 0, null);
        cv.drawBitmap(bottomBitmap, 0, currentBitmap.getHeight(), null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        return comBitmap;
    }

    public static ImageSaver getInstance(){
        if(instance == null){
            instance = new ImageSaver();
        }
        return instance;
    }

    /**
     * Uses the same width-matching scale as concatVertical, but the result keeps currentBitmap's
     * size and the scaled bottom image is drawn over its lower part.
     */
    public static Bitmap coverBottom(Bitmap currentBitmap, Bitmap bottomBitmap) {
        float width = currentBitmap.getWidth();
        int cbHeight = currentBitmap.getHeight();

        float scaleWidth = bottomBitmap.getWidth();
        float scaleHeight = bottomBitmap.getHeight();
        scaleHeight = (scaleHeight * width) / scaleWidth;

        float scaleW = width / scaleWidth;
        float scaleH = scaleHeight / bottomBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        bottomBitmap = Bitmap.createBitmap(bottomBitmap, 0, 0, bottomBitmap.getWidth(), bottomBitmap.getHeight(), matrix, true);

        DebugLog.logInfo("coverBitmap", bottomBitmap.getWidth() + "");
        DebugLog.logInfo("coverBitmap", bottomBitmap.getHeight() + "");

        Bitmap comBitmap = Bitmap.createBitmap((int) width, cbHeight, Bitmap.Config.ARGB_8888);  //创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(comBitmap);
        cv.drawBitmap(currentBitmap, 0, 0, null);
        // The top edge is cbHeight minus the scaled height; for current 100x50 and bottom 200x80,
        // the 100x40 overlay starts at y = 10. An overlay taller than the current image gets a
        // negative y, and its top is cut off.
        cv.drawBitmap(bottomBitmap, 0, cbHeight - scaleHeight, null);
        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();
        return comBitmap;
    }

    /**
     * Returns null when src is null; otherwise returns a new bitmap with the watermark's right and
     * bottom edges 5 px inside src's.
     */
    private static Bitmap addWatermark(Bitmap src, Bitmap watermark) {
        Bitmap comBitmap=null;
        if (src!=null){
            int w = src.getWidth();
            int h = src.getHeight();
            comBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(comBitmap);
            cv.drawBitmap(src,0,0,null); // 在 0，0坐标开始画入 src
            Paint paint = new Paint();
            if (watermark != null) {
                int ww = watermark.getWidth();
                int wh = watermark.getHeight();

                // Example: src 400x300 and watermark 50x20 place the watermark at (345, 275).
                cv.drawBitmap(watermark, w - (ww + 5), h - (wh + 5), paint);// 在src的右下角画入水印
            }
            cv.save(Canvas.ALL_SAVE_FLAG);// 保存
            cv.restore();
            // The watermark is recycled here, so callers must not draw it again.
            watermark.recycle();
        }
        return comBitmap;
    }

    public void saveImage(final Context context, final String url, final Bitmap bitmap, final SaveImageListener listener) {

        // A null bitmap only gets onFailure, posted without onStart and without starting a thread.
        if (bitmap == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure();
                }
            });
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onStart();
                            }
                        });
                        File appDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
                        if (!appDir.exists()) {
                            // mkdir creates only the last directory level and its result is not
                            // checked; if it fails, opening the stream fails and the catch reports
                            // onFailure.
                            appDir.mkdir();
                        }
                        // The name keeps the URL's final "/" and the text after it; a URL with no
                        // slash makes lastIndexOf return -1, and substring then throws, which ends
                        // in onFailure.
                        File file = new File(appDir, url.substring(url.lastIndexOf("/")));
                        // Only the watermarked copy b is recycled below; the caller's bitmap is
                        // left as is.
                        Bitmap b = addWatermark(bitmap, BitmapFactory.decodeResource(context.getResources(), R.drawable.water_img)); // 给原bitmap加入水印

                        OutputStream outputStream = null;
                        try {
                            // Open output streams.
                            outputStream = new FileOutputStream(file);
                            b.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            // Scanning makes the new file visible to the media store right away.
                            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);
                        } finally {
                            if (outputStream != null) {
                                outputStream.close();
                            }
                            // Recycle any remaining bitmaps.
                            if (b != null) {
                                b.recycle();
                            }
                        }

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Runs in a fire-and-forget thread: there is no callback, and errors are only printed.
     */
    public void downloadToCache(final String url){

        new Thread(){
            @Override
            public void run() {
                try {
                    Context context = ShowSelfApp.getInstance().getApplicationContext();

                    String fileName = FileNameUtils.getFileName(url);

                    HttpURLConnection conn = (HttpURLConnection) (new URL(url)).openConnection();
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(3000);
                    // Saves only when the response is 200 or 206 and declares a positive
                    // Content-Length; an unknown length (-1) skips the save.
                    if ((conn.getResponseCode() == 200 || conn.getResponseCode() == 206) && conn.getContentLength() > 0) {
                        // 文件的保存路径
                        FileOutputStream outStream = new FileOutputStream(
                                new File(context.getCacheDir(), fileName));
                        InputStream is = conn.getInputStream();
                        byte[] buffer = new byte[1024];
                        int length = -1;
                        // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                        while ((length = is.read(buffer)) != -1) {
                            outStream.write(buffer, 0, length);
                        }
                        is.close();
                        outStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
