package com.telvelix.phone.files;

import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.telvelix.phone.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Moves attachment files that lie outside the partial path into the destination directory, then
 * points their rows at the new copies.
 */
public class ConsolidateDirectory {

    public interface Adapter {

        String getTargetColumnKey();

        String getPartialPath();

        String getDestDirectory();

        void update(String index, File file);

        /**
         * @param query where clause
         * @return cursor containing the rows matching the where clause
         */
        Cursor query(String query);

        /**
         * @return package name; files whose path contains it are deleted after being copied
         */
        String getPackageName();

        /**
         * @return the table name
         */
        String getTable();

        /**
         * @return the id key for the table
         */
        String getIdColumnKey();
    }

    /**
     * @param adapter
     * @return map of row id to locally saved file path, for files outside the partial path
     */
    private Map<String, String> getNonFileDirs(Adapter adapter) {
        // Only the adapter's target column is filtered, so the loop below builds a single
        // condition with no joining AND between keys.
        String[] colKeys = new String[]{
            adapter.getTargetColumnKey()
        };

        String partialPath = adapter.getPartialPath();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < colKeys.length; i++) {
            final String key = colKeys[i];
            // non-empty values that do not start with the partial path
            builder.append(key).append(" IS NOT NULL AND ")
                    .append(key).append(" <> '' AND ")
                    .append(key)
                    .append(" NOT LIKE '" + partialPath +"%' ");
        }

        // Trimming drops the trailing space left by the last appended condition.
        String where = builder.toString().trim();
        Cursor cursor = adapter.query(where);

        HashMap<String, String> hashMap = new HashMap<>();
        // Keys come from the adapter's id column and values from its target column.
        int idColumnIndex = cursor.getColumnIndex(adapter.getIdColumnKey());
        int targetColumnIndex = cursor.getColumnIndex(adapter.getTargetColumnKey());
        while(cursor.moveToNext()) {
            String id = cursor.getString(idColumnIndex);
            String path = cursor.getString(targetColumnIndex);
            // Each id is put once per row, so a repeated id keeps the path of the last row read.
            hashMap.put(id, path);
        }
        cursor.close();
        return hashMap;
    }

    public class CancelException extends Exception {
        public CancelException() {
        }

        public CancelException(String message) {
            super(message);
        }

        public CancelException(String message, Throwable cause) {
            super(message, cause);
        }

        public CancelException(Throwable cause) {
            super(cause);
        }

        public CancelException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
            super(message, cause, enableSuppression, writableStackTrace);
        }
    }

    /**
     * The first CancelException ends the whole loop, so entries after a failed copy are not
     * transferred in this call.
     */
    private void transferFilesToDirectory(Map<String, String> hashMap, Adapter adapter) {

        try {
            Set<Map.Entry<String, String>> entrySet = hashMap.entrySet();
            Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();
            while(iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                String path = entry.getValue();
                String key = entry.getKey();
                File file = new File(path);
                transfer(adapter, file, key);
            }
        } catch (CancelException e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Copies the file into the adapter's destination directory under its own name (prefixed with
     * key when that name is already taken), records the new
     * file under key, then deletes the source only when its path contains the package name.
     */
    public void transfer(Adapter adapter, File file, String key) throws CancelException {
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            String destparentpath = adapter.getDestDirectory();
            // The mkdir result is ignored; the copy itself reports failure through a null return.
            new File(destparentpath).mkdir();
            String name = file.getName();
            // A name already present in the destination is prefixed with the row key.
            String destpath = destparentpath + "/" + name;
            if (new File(destpath).exists()) {
                destpath = destparentpath + "/" + key + "_" + name;
            }

            File finished = FileUtil.of(this).inputStreamToFile(fileInputStream, destpath);
            if (finished == null) {
                throw new CancelException("file could not be copied");
            } else {
                /**
                 * after successful completion of copying, update the database
                 */
                adapter.update(key, finished);

                /**
                 * delete the original if it lives inside the package directory
                 */
                if (file.getAbsolutePath().contains(adapter.getPackageName())) {
                    file.delete();
                }
            }
        } catch (IOException e) {
            // An IOException, such as a missing source file, skips only this entry and does not
            // stop the other transfers.
            e.printStackTrace();
        }
    }

    /**
     * Selects the rows first, then transfers their files one by one.
     */
    public void update(Adapter adapter) {
        Map<String, String> noFiles = getNonFileDirs(adapter);
        transferFilesToDirectory(noFiles, adapter);

    }
}
