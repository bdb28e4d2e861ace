/*
 * Manages a camera preview through SurfaceHolder callbacks and offers a static video thumbnail
 * helper. When the surface is created it opens the camera if none is held, rotates it 90 degrees,
 * attaches the preview and records the first supported preview size. When the surface changes it
 * sets JPEG picture format and starts the preview, and when it is destroyed releaseCamera frees
 * the camera and recorder. MediaRecorder error and info callbacks only log.
 */
package com.alsania.utils.talent.show;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.SurfaceHolder;

import com.hailang.ui.R;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class VideoRecorder implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, SurfaceHolder.Callback {
    private static String outputPath;

    public static Bitmap loadVideoThumbnail(String videoPath, int targetWidth, int targetHeight)
            throws FileNotFoundException {
        File file = new File(videoPath);
        // A missing file throws with the app's localized message. The mini-kind frame is then
        // scaled and cropped to the target size, and OPTIONS_RECYCLE_INPUT lets the intermediate
        // frame be recycled.
        if (!file.exists()) {
            throw new FileNotFoundException(ShowSelfApp.getInstance()
                    .getString(R.string.filenotefound));
        }
        Bitmap frame = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MINI_KIND);
        return ThumbnailUtils.extractThumbnail(frame, targetWidth, targetHeight,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
    private int previewHeight;
    private int previewWidth;
    private MediaRecorder recorder;
    private Camera camera;
    private Camera.Parameters cameraParameters;
    private SurfaceHolder surfaceHolder;
    private File outputFile;

    public VideoRecorder() {
    }

    public void releaseCamera() {
        if (null != camera) {
            // The preview is stopped before the camera is released, and camera is set to null so
            // surfaceCreated opens a new one next time.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        outputPath = null;
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        // drop an empty output file
        if (outputFile != null && outputFile.exists() && outputFile.length() == 0)
            outputFile.delete();
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        DebugLog.logDebug("MediaUtil", "MediaRecorder error. what=" + what + ". extra=" + extra);
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // The same message is logged for every info code, whatever the value of what.
        DebugLog.logDebug("MediaUtil", "Size limit reached.");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Relies on surfaceCreated having opened the camera first.
        cameraParameters = camera.getParameters();
        if (null != cameraParameters) {
            cameraParameters.setPictureFormat(PixelFormat.JPEG);
        }
        camera.setParameters(cameraParameters);
        camera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        // An already open camera is reused when the surface is created again.
        if (null == camera) {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<Camera.Size> supportedPreviewSizes = camera.getParameters()
                .getSupportedPreviewSizes();
        // The first entry of the supported list is taken as the preview size; the rest are only
        // logged.
        Camera.Size previewSize = supportedPreviewSizes.get(0);
        previewWidth = previewSize.width;
        previewHeight = previewSize.height;
        DebugLog.logDebug("nowvideo", "mWidth = " + previewWidth + "mHeigh = " + previewHeight);
        for (Camera.Size size : supportedPreviewSizes) {
            DebugLog.logDebug("myVideo", "weith = " + size.width + "heith = " + size.height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }
}
