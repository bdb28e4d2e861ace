/*
 * Prepares a location on external storage for an update APK. When the storage state is mounted, it
 * creates the hxUpdateApplication directory and an empty file named after the argument with an
 * .apk suffix. It publishes both through static fields and sets storageReady to tell callers
 * whether this worked.
 */
package com.alsania.show.update;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class UpdateFiles
{
    public static File apkFile = null;
    public static File dir = null;
    public static boolean storageReady;

    public static void prepare(String subdirName)
    {
        String storageState = Environment.getExternalStorageState();
        if( "mounted".equals(storageState) ) {
            storageReady = true;
            dir = new File(Environment.getExternalStorageDirectory() + "/hxUpdateApplication/");
            apkFile = new File(dir+"/"+subdirName +".apk");
            if(!dir.exists()) {
                dir.mkdirs();
            }
            if(!apkFile.exists()) {
                try {
                    apkFile.createNewFile();
                } catch (IOException e) {
                    // If the file cannot be created, apkFile and dir stay set while storageReady
                    // becomes false.
                    UpdateFiles.storageReady = false;
                    e.printStackTrace();
                }
            }
        }
        else {
            storageReady = false;
        }
    }

}
