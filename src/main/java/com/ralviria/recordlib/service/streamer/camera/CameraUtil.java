/*
 * Static helpers that prepare an android.hardware.Camera preview: they map the configured
 * resolution code to a preview size, pick frame rates, and compute display rotation and output
 * sizes. The methods share no state, so they can be called in any order. configureParameters and
 * choosePreviewSize only change the Camera.Parameters object they are given, which reaches the
 * device once the caller passes it to Camera.setParameters.
 */
package com.ralviria.recordlib.service.streamer.camera;

import android.hardware.Camera;
import android.util.Log;

import com.ralviria.recordlib.service.core.RecordConfig;

import java.util.Collections;
import java.util.List;

public class CameraUtil {
    public static int defaultRotation = 0;

    public static class SizeInfo {
        public int width;
        public int height;
        @Override
        public String toString(){
            return "Sizz{" +
                    "height=" + height +
                    ", width=" + width +
                    '}';
        }
    }

    // Adds a facing-dependent offset to the rotation; only portrait mode applies one
    public static int getDisplayOrientation(int degrees, int cameraId, boolean portrait) {
        int offset;
        if (portrait) {
            offset = 270;
        } else {
            offset = 0;
        }
        // offset is nonzero only in portrait, so landscape returns degrees unchanged; in portrait
        // a front camera gets (degrees + 180) % 360, e.g. 90 becomes 270, and a back camera gets
        // degrees % 360.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (offset != 0) {
                if (!portrait) {
                    degrees = (offset + degrees + 180) % 360;
                } else {
                    degrees = (offset + degrees + 270) % 360;
                }
            }
        } else if (offset != 0) {
            if (!portrait) {
                degrees = (offset + degrees) % 360;
            } else {
                degrees = (offset + degrees + 90) % 360;
            }
        }
        return degrees;
    }

    public static SizeInfo computeAspectSize(int widthIn, int heightIn, int widthOut, int heightOut, int renderRotate) {
        SizeInfo result = new SizeInfo();
        // Aspect ratios are compared by cross-multiplying so no floating point is needed; sizes
        // are rounded up to a multiple of 4 with (x + 3) / 4 * 4.
        if (widthOut * heightIn == widthIn * heightOut) {
            // same size ratio
            result.width = (widthIn + 3) / 4 * 4;
            result.height = (heightIn + 3) / 4 * 4;
        } else if (widthOut * heightIn > widthIn * heightOut) {
            // Output is wider than input: keep the input width and derive the height, e.g. 640x480
            // in and 1280x720 out gives 640x360.
            result.width = (widthIn + 3) / 4 * 4;
            result.height = widthIn * heightOut / widthOut;
            if (result.height % 4 != 0)
                result.height = (result.height + 3) / 4 * 4;
        } else {
            // Output is narrower: keep the input height and scale the width; both rotation
            // branches compute the same values, e.g. 1280x720 in and 480x480 out gives 720x720.
            if (renderRotate == 90 || renderRotate == 270) {
                result.width = heightIn * widthOut / heightOut;
                if (result.width % 4 != 0)
                    result.width = (result.width + 3) / 4 * 4;
                result.height = (heightIn + 3) / 4 * 4;
            } else {
                result.height = (heightIn + 3) / 4 * 4;
                result.width = heightIn * widthOut / heightOut;
                if (result.width % 4 != 0)
                    result.width = (result.width + 3) / 4 * 4;
            }
        }
        return result;
    }



    public static SizeInfo computeTargetSize(int previewWidth, int previewHeight, int renderRotate, RecordConfig config) {
        SizeInfo result = new SizeInfo();
        // Codes 0 to 3 select fixed portrait sizes; any other code swaps the preview dimensions,
        // which are used nowhere else.
        switch (config.getVideoResolution()) {
            case 0:
                result.width = 360;
                result.height = 640;
                break;
            case 1:
                result.width = 480;
                result.height = 856;
                break;
            case 2:
                result.width = 540;
                result.height = 960;
                break;
            case 3:
                result.width = 720;
                result.height = 1280;
                break;
            default:
                result.width = previewHeight;
                result.height = previewWidth;
        }
        // For 0 or 180 degree rotation the portrait size is flipped to landscape, e.g. code 2 with
        // rotation 0 yields 960x540, while rotation 90 keeps 540x960.
        if (renderRotate % 180 == 0) {
            int tmp = result.width;
            result.width = result.height;
            result.height = tmp;
        }
        return result;
    }

    public static void configureParameters(Camera.Parameters parameters) {
        if (parameters != null) {
            List<Integer> frameRates = parameters.getSupportedPreviewFrameRates();
            if (frameRates != null) {
                // Collections.max picks the highest rate the device lists; an empty list would
                // throw NoSuchElementException.
                Integer max = Collections.max(frameRates);
                parameters.setPreviewFrameRate(max);
            }
            parameters.set("recording-hint", "false");
            String stabilization = "false";
            // Stabilization is written, as off, only when the device reports it as supported.
            if ("true".equals(parameters.get("video-stabilization-supported")))
                parameters.set("video-stabilization", stabilization);
        }
    }

    public static int[] pickFpsRange(List<int[]> fpsRanges) {
        if (fpsRanges == null || fpsRanges.isEmpty()) {
            return null;
        }
        int[] result = new int[]{fpsRanges.get(0)[0], fpsRanges.get(0)[1]};
        for (int[] candidate : fpsRanges) {
            // A candidate replaces the result only if it reaches at least as far at both ends;
            // e.g. [15,30], [7,30], [10,60] yields [7,30], since [10,60] raises the maximum but
            // its minimum is above 7.
            if (candidate[1] >= result[1] && candidate[0] <= result[0]) {
                result[0] = candidate[0];
                result[1] = candidate[1];
            }
        }
        return result;
    }

    public static Camera.Size choosePreviewSize(RecordConfig config, Camera.Parameters parameters) {
        if (config == null || parameters == null) { return null; }
        int expectVideoWidth = 640;
        int expectVideoHeight = 480;
        switch (config.getVideoResolution()) {
            case 0:
                expectVideoWidth = 640;
                expectVideoHeight = 480;
                break;
            case 1:
                expectVideoWidth = 864;
                expectVideoHeight = 480;
                break;
            case 2:
                expectVideoWidth = 1280;
                expectVideoHeight = 720;
                break;
            case 3:
                expectVideoWidth = 1280;
                expectVideoHeight = 720;
                break;
        }
        Camera.Size optimalSize = null;
        int preview_Width = 0, preview_Height = 0;
        int bestError = Integer.MAX_VALUE;
        int fallbackError = Integer.MAX_VALUE;
        int preview_Best_Width = 0, preview_Best_Height = 0;
        int newError = Integer.MAX_VALUE;
        Camera.Size fallbackSize = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        for (Camera.Size size : sizes) {
            Log.d("Util", "==== Camera Support: " + size.width + "x" + size.height);
            // Error is the squared distance from the expected size; strict comparisons keep the
            // earliest size on ties.
            newError = (size.width - expectVideoWidth) * (size.width - expectVideoWidth)
                    + (size.height - expectVideoHeight) * (size.height - expectVideoHeight);
            if (newError < fallbackError) {
                fallbackError = newError;
                preview_Width = size.width;
                preview_Height = size.height;
                fallbackSize = size;
            }
            // The best candidate must cover the expected size in both dimensions; the fallback is
            // simply the closest size.
            if (size.width >= expectVideoWidth && size.height >= expectVideoHeight && newError < bestError) {
                optimalSize = size;
                preview_Best_Width = size.width;
                preview_Best_Height = size.height;
                bestError = newError;
            }}
            // A zero best width means no size covered the target, so the closest size is used;
            // e.g. for 1280x720 with 1920x1080, 1280x960 and 1024x768 offered, 1280x960 wins with
            // error 57600.
            if (preview_Best_Width == 0 || preview_Best_Height == 0){
                preview_Best_Width = preview_Width;
                preview_Best_Height = preview_Height;
                optimalSize = fallbackSize;
            }
            Log.d("Util", "==== Camera Preview Target size: " + preview_Best_Width + "*" + preview_Best_Height);
        // With an empty size list this sets 0x0 and returns null.
        parameters.setPreviewSize(preview_Best_Width, preview_Best_Height);
        return optimalSize;
    }
}
