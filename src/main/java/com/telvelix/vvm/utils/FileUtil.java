package com.telvelix.vvm.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the voicemail module writes its files (the greeting recording) and whether there is room.
 */
public class FileUtil {
    public static final long MINIMUM_FREE_SPACE_MB = 50;

    public static long getAvailableFreeSpaceInMB(File dir) {
        // Integer division rounds down: 50.9 MB free reports 50.
        return dir.getFreeSpace() / (1024 * 1024);
    }

    // Prefers a mounted external files dir, falls back to internal storage.
    public static File getWriteableDir(Context context) {
        File writeable_dir = null;
        // getExternalFilesDirs can return null entries for storage that is not mounted.
        for (File writeable_temp : context.getExternalFilesDirs(null)) {
            if (null != writeable_temp && writeable_temp.toString().contains("ext")) {
                Log.i("Mounting external");
                writeable_dir = writeable_temp;
                break;
            }
        }
        if (writeable_dir == null) {
            Log.i("No external device mounted for dir.");
            writeable_dir = context.getFileStreamPath("");
        }
        return writeable_dir;
    }

    public static boolean hasEnoughFreeSpace(File f) {
        // Strictly more than 50, so exactly 50 MB counts as not enough.
        return getAvailableFreeSpaceInMB(f) > MINIMUM_FREE_SPACE_MB;
    }

    /**
     * True when not even one megabyte is free.
     */
    public static boolean hasNoFreeSpace(File f) {
        return getAvailableFreeSpaceInMB(f) <= 0;
    }
}
