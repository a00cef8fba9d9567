package com.telvelix.phone.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.util.UUID;

/**
 * The class annotation suppresses API-level lint, so calls above minSdk are guarded only by the
 * explicit SDK_INT check in getWriteableDir.
 */
@SuppressLint("NewApi")
public class FileUtil {
    public static final long MINIMUM_FREE_SPACE_MB = 50;


    /**
     * Integer division truncates, so 52,428,799 free bytes reports 49 MB.
     */
    public static long getAvailableFreeSpaceInMB(File dir) {
        return dir.getFreeSpace() / (1024 * 1024);
    }

    // Prefers a mounted external files dir, falls back to internal storage.
    public static File getWriteableDir(Context context) {

        File writeable_dir = null;

        // From KITKAT on, every files dir is listed and only a path containing "ext" is taken;
        // entries are null for volumes that are not mounted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            for (File writeable_temp:context.getExternalFilesDirs(null) ) {
                if(null != writeable_temp){
                    if(writeable_temp.toString().contains("ext")){
                        Log.i("Mounting external");
                        writeable_dir = writeable_temp;
                        break;
                    }
                }

            }
        } else {
            // Before KITKAT the single external dir may be null, so the standard Android/data path
            // is built by hand and created.
            writeable_dir = context.getExternalFilesDir(null);
            if (writeable_dir == null) {
                writeable_dir = new File(String.format("%s/Android/data/%s/files",
                        Environment.getExternalStorageDirectory(), context.getPackageName()));
                writeable_dir.mkdirs();
            }
        }

        // Reached when no listed dir matched "ext", which falls back to the app's internal files
        // directory.
        if (writeable_dir == null) {
            Log.i("No external device mounted for dir.");
            writeable_dir = context.getFileStreamPath("");
        }

        return writeable_dir;
    }

    public static boolean hasEnoughFreeSpace(File f) {
        // Strictly greater, so exactly 50 MB free counts as not enough.
        return getAvailableFreeSpaceInMB(f) > MINIMUM_FREE_SPACE_MB;
    }

    /**
     * The argument is ignored; every call returns a fresh instance.
     */
    public static FileUtil of(Object element) {
        return new FileUtil();
    }

    /**
     *
     * @param uri media uri from intent
     * @param context app context
     * @return temp file to copy to
     * @throws IOException common exception if you will not handle it.
     */
    public File createNewFile(@NonNull Context context, @NonNull Uri uri) throws IOException, IllegalArgumentException {
        String mime;
        InputStream inputStream;
        try {
            // Mime lookup tries the content resolver, then the platform table, then the local
            // extension table, in that order.
            mime = context.getContentResolver().getType(uri);
            if (mime == null) {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(uri.toString());
            }
            if (mime == null) {
                mime = getMime(uri.toString());
            }
            if (mime == null) {
                // Only a null mime stops here; getMime returns an empty string for unknown
                // extensions, which passes through.
                throw new IOException("cannot find mime for "+ mime);
            }

            // The opened stream is handed on and is never closed in this class.
            inputStream = context.getContentResolver().openInputStream(uri);

            return inputStreamMimeToFile(context, inputStream, mime);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Unknown mime types yield an empty extension, never null.
     */
    public String getExtension(@NonNull String mime){
        String extension = "";
        switch(mime) {
            case "image/jpeg":
                extension = "jpg";
                break;
            case "image/gif":
                extension = "gif";
                break;
            case "image/png":
                extension = "png";
                break;
            case "image/bmp":
                extension = "bmp";
                break;
            case "image/webp":
                extension = "webp";
                break;
            case "image/tiff":
                // The leading period gives a name ending in "..tif" once inputStreamToFile adds
                // its own period.
                extension = ".tif";
                break;
            case "video/mpeg":
                extension = "mpeg";
                break;
            case "video/ogg":
                extension = "ogv";
                break;
            case "video/3gpp":
            case "audio/3gpp":
                extension = "3gp";
                break;
            case "video/3gpp2":
            case "audio/3gpp2":
                extension = "3g2";
                break;
            case "video/x-msvideo":
                extension = "avi";
                break;
            case "video/webm":
                extension = "webm";
                break;
            case "video/mp4":
                extension = "mp4";
                break;
            // Matches only the string "audio/acc"; a type of "audio/aac" gets an empty extension.
            case "audio/acc":
                extension = "aac";
                break;
            case "audio/midi":
                extension = "mid";
                break;
            case "audio/ogg":
                extension = "oga";
                break;
            case "audio/x-wav":
                extension = "wav";
                break;
            case "audio/mp4":
                extension = "m4a";
                break;
        }

        return extension;
    }

    /**
     * @param filename filepath to generated filetype
     * @return the mime type of the file, empty if the extension is unknown
     * @throws IllegalArgumentException if there is no ending that we can include
     */
    public String getMime(@NonNull String filename) throws IllegalArgumentException {
        int posPeriod = filename.lastIndexOf(".");
        // A period at index 0, or none at all, counts as having no extension.
        if(posPeriod > 0) {
            String extension = filename.substring(posPeriod+1).toLowerCase();
            String mime = "";

            switch (extension) {
                case "jpg":
                case "jpeg":
                    mime = "image/jpeg";
                    break;
                case "gif":
                    mime = "image/gif";
                    break;
                case "png":
                    mime = "image/png";
                    break;
                case "bmp":
                    mime = "image/bmp";
                    break;
                case "webp":
                    mime = "image/webp";
                    break;
                // The lowercased text after the last period never contains a period, so these two
                // cases cannot match.
                case ".tif":
                case ".tiff":
                    mime = "image/tiff";
                    break;
                case "mpeg":
                    mime = "video/mpeg";
                    break;
                case "ogv":
                    mime = "video/ogg";
                    break;
                case "3gp":
                    mime = "video/3gpp";
                    break;
                case "3g2":
                    mime = "video/3gpp2";
                    break;
                case "avi":
                    mime = "video/x-msvideo";
                    break;
                case "webm":
                    mime = "video/webm";
                    break;
                case "mp4":
                    mime = "video/mp4";
                    break;
                // Here "acc" maps to "audio/aac", unlike getExtension, so the two tables do not
                // round-trip for this type.
                case "acc":
                    mime = "audio/aac";
                    break;
                case "mid":
                    mime = "audio/midi";
                    break;
                case "oga":
                    mime = "audio/ogg";
                    break;
                case "wav":
                    mime = "audio/x-wav";
                    break;
                case "m4a":
                    mime = "audio/mp4";
                    break;
                default:
                    break;
            }

            return mime;

        } else {

            throw new IllegalArgumentException("no extension found for file null");
        }
    }

    /**
     *
     * @param inputStream from any data
     * @return file generated from inputstream based on mime type
     * @throws IOException if the file does not create correctly
     */
    public File inputStreamMimeToFile(@NonNull Context context, @NonNull InputStream inputStream, @NonNull String mime) throws IOException {
        String extension = getExtension(mime);
        // getExtension never returns null, so this branch is always taken, even with an empty
        // extension.
        if (extension != null) {
            return inputStreamToFile(context, inputStream, extension);
        } else {
            throw new IOException(mime+" empty exception");
        }
    }

    /**
     *
     * @param inputStream from any data to write to file
     * @param extension the type want to save the file as
     * @return file it coppied the input stream to
     * @throws IOException if the file does not create correctly
     */
    public File inputStreamToFile(@NonNull Context context, @NonNull InputStream inputStream, @NonNull String extension) throws IOException {
        // A random UUID keeps names unique within the app's internal files dir; an empty extension
        // leaves a trailing period.
        String filepath = context.getFilesDir() + "/" + UUID.randomUUID() +"."+ extension;
        return inputStreamToFile(inputStream, filepath);
    }

    /**
     * alias for createNewFile()
     * @param context context tranfer the file with.
     * @param uri uri of the file trying to move.
     * @return File save of the transferored file
     * @throws IOException
     */
    public File transferFile(@NonNull Context context, @NonNull Uri uri) throws IOException, IllegalArgumentException {
        return createNewFile(context, uri);
    }

    /**
     *
     * @param outputStream output stream to write open as.
     * @param inputStream input stream to read from.
     * @param filepath to save the file as
     * @return if the file copyied or not.
     * @throws IOException if we attempt to create a new file better handle this error.
     */
    public boolean inputStreamToFile(@NonNull FileOutputStream outputStream, @NonNull InputStream inputStream, @NonNull String filepath, int retry) throws IOException {
        // A retry count of 0 means all attempts are used up and nothing was copied.
        if( retry == 0 ){
            return false;
        }

        // Leaving the try-with-resources closes the output channel and the input stream, so a
        // retry after an OutOfMemoryError reuses closed streams.
        try (ReadableByteChannel rbc = Channels.newChannel(inputStream);
             FileChannel outputChannel = outputStream.getChannel()) {
            long position = 0;
            long transferred;
            while ((transferred = outputChannel.transferFrom(rbc, position, Long.MAX_VALUE)) > 0) {
                position += transferred;
            }
        }catch (OutOfMemoryError e){
            // There was an out of memory error
            try {
                // A short pause before retrying after running out of memory.
                Thread.sleep(250);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }

            return inputStreamToFile(outputStream, inputStream, filepath, retry-1);
        }

        return true;
    }


    public File inputStreamToFile(@NonNull InputStream inputStream, @NonNull String filepath) throws IOException {
        File outputFile = new File(filepath);
        // The return value is ignored, so an existing file at this path is overwritten.
        outputFile.createNewFile();

        // Three attempts are allowed; null is returned only when all of them run out of memory.
        if(inputStreamToFile(new FileOutputStream(outputFile), inputStream, filepath, 3)){
            return outputFile;
        } else {
            return null;
        }
    }
}
