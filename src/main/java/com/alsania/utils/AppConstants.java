/*
 * Holds app-wide static values: a cache path read from the package version, notification color and
 * broadcast action strings, folders under external storage, and app credentials.
 */
package com.alsania.utils;

import android.os.Environment;

import com.alsania.model.SystemInfo;

import java.io.File;

public class AppConstants {
    /**
     * Read from the SystemInfo singleton once, when this class is first loaded.
     */
    public static String cachePath = SystemInfo.getInstance().getPackageVersion();
    public static int notificationColor = 0xffaf41cf;
    public static String notificationNumAction = "com.haixiu.ui.notification_num_action";

    public static String boxTipAction = "com.alsania.box.tip";

    /**
     * Built once at class load from the external storage root, and photoDir below is derived from
     * it.
     */
    public static final String appDataDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
            + "com.leihai";

    /** Photos the app keeps in its own folder; PhotoUtils.clearPhotoCache empties it. */
    public static final String photoDir = appDataDir + File.separator + "photo";

    public static String appId = "YOUR_APP_ID";
    public static String appKey = "YOUR_API_KEY";
    public static String appSecret = "YOUR_SECRET_KEY";
}
