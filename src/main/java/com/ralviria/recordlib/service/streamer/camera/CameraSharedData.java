/*
 * Keeps camera and display state in mutable static fields, so every class in the process shares
 * one copy without passing an instance; none of the fields is guarded by a lock.
 */
package com.ralviria.recordlib.service.streamer.camera;

import java.io.Serializable;

public class CameraSharedData implements Serializable {

	public static int activityOrientation = 0;
	public static int previewWidth = 0;
	public static int previewHeight = 0;
	public static int previewDegrees = 0;
	public static int cameraId = 0;
	public static int displayWidth = 0;
	public static int displayHeight = 0;
	public static boolean isFrontCamera = false;
	public static int displayOrientationForCamera = 0;
	/**
	 * Default target size until overwritten; BaseSurfaceRenderer.initialize copies it, and
	 * describe() leaves it out.
	 */
	public static int targetWidth = 480;
	public static int targetHeight = 480;
	public static String describe(){
		return "CameraSharedData{" +
				"activityOrientation=" + activityOrientation +
				", previewWidth=" +previewWidth +
				", previewHeight="+previewHeight +
				", previewDegrees="+previewDegrees +
				", cameraId="+cameraId +
				", displayWidth="+displayWidth +
				", displayHeight="+displayHeight +
				", isFrontCamera="+isFrontCamera +
				", displayOrientationForCamera="+displayOrientationForCamera +
				'}';
	}

}
