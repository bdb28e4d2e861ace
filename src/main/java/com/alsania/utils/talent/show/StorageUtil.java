/*
 * Helpers for external storage: free space on a path in megabytes, the storage directory, and
 * whether that storage is mounted.
 */
package com.alsania.utils.talent.show;

import android.os.Environment;
import android.os.StatFs;

import com.hailang.ui.R;
import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageUtil {
    public static float getFreeSpaceMb(File path) {
        StatFs stat = new StatFs(path.getPath());

        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Free bytes are block size times available blocks, divided by 1048576: 4096-byte blocks
        // and 262144 free give 1024.0 MB.
        return (blockSize * availableBlocks) * 1.0f / (1024 * 1024);
    }

    public static File getSdCardDirectory() throws FileNotFoundException {
        // Throws a FileNotFoundException with the app's localized message when storage is not
        // mounted, so callers never get a directory that cannot be reached.
        if (!isSdCardMounted()) {
            throw new FileNotFoundException(ShowSelfApp.getInstance()
                    .getString(R.string.sd_notfind));
        }
        return Environment.getExternalStorageDirectory();
    }

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                ? true : false;
    }
}
