/*
 * Copies a raw resource into the app's private files directory. copyIfNotExist skips the copy when
 * a file already exists at the given path.
 */
package com.telvelix.phone.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LinMiniUtils {

    public static void copyFromPackage(Context c, int rawFileId, String fileName) throws IOException {
        FileOutputStream lOutputStream = c.openFileOutput (fileName, Context.MODE_PRIVATE );
        InputStream lInputStream = c.getResources().openRawResource(rawFileId);

        int readByte;
        // Each read fills up to 8048 bytes, and only readByte bytes are written, since the final
        // read is usually shorter.
        byte[] buff = new byte[8048];
        while (( readByte = lInputStream.read(buff)) != -1) {
            lOutputStream.write (buff, 0, readByte);
        }
        lOutputStream.flush ();
        lOutputStream.close ();
        lInputStream.close ();
    }

    /**
     * Only the name part of filePath is used as the copy target. For example, "/a/b/lib.so" is
     * checked at that full path but written as "lib.so" in private storage.
     */
    public static void copyIfNotExist(Context c, int rawFileId, String filePath) throws IOException {

        File file = new File(filePath);

        if( !file.exists() ) {
            copyFromPackage( c, rawFileId, file.getName() );
        }
    }

}
