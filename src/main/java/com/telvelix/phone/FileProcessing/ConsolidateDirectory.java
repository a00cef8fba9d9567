/*
 * Copies attachment files referenced by a table into one destination directory and points each row
 * at its new copy. update first asks the Adapter for the rows whose target column holds a
 * non-empty location outside the partial path, and collects them as an id-to-location map. It then
 * copies each file, reports the new file to the Adapter under that row's id, and deletes the
 * source when its path contains the package name. The Adapter supplies the query, the column
 * names, the destination and the row update.
 */
package com.telvelix.phone.FileProcessing;

import android.database.Cursor;

import com.crashlytics.android.Crashlytics;
import com.telvelix.phone.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds file attachments in the dataset that are not inside of the app directory
 * and copies them into the app local storage directory.
 * */
public class ConsolidateDirectory {
	
	/**
	 * The map is built in full, and its cursor closed, before any file is copied or any row is
	 * updated.
	 */
	public void update(Adapter a){
		 Map<String,String> attachments = getNonFileDirs(a);
		 transferFilesToDirectory(attachments,a);
	}
	
	private void transferFilesToDirectory(Map<String, String> nonFileLocations, Adapter a) {
		try{
			// One try wraps the whole loop, so a CancelException from any file stops all later
			// transfers and is logged.
			for (Map.Entry<String, String> entry : nonFileLocations.entrySet()) {
		        String currentLocation = entry.getValue();
		        String id = entry.getKey();
		        transfer(a,new File(currentLocation),id);
			}
		} catch (CancelException e) {
			Crashlytics.logException(e);
		}
	}
	
	/**
	 * An IOException, such as a missing source file, is printed and swallowed, so that row is left
	 * unchanged. A null copy result throws CancelException instead. Example: destination "/d",
	 * file "a.jpg", id "7" gives "/d/a.jpg", or "/d/7_a.jpg" when that name is taken.
	 */
	public void transfer(Adapter a, File attachmentFile, String id) throws CancelException{
			//Copies file in destination directory
			FileInputStream in;
			try {
				in = new FileInputStream(attachmentFile);
				String parentFolderPath = a.getDestDirectory();
				new File( parentFolderPath ).mkdir();
				String filePath = parentFolderPath + "/" + attachmentFile.getName();
				// A name already present in the destination is prefixed with the row id.
				if(new File(filePath).exists())filePath = parentFolderPath + "/" + id + "_" + attachmentFile.getName();
	
				File dest = FileUtil.of(this).inputStreamToFile(in,filePath);
				// The adapter is updated only after the copy produced a file.
				if(dest == null)throw new CancelException("file could not be copied");
				a.update(id,dest);
				//Deletes the original only when it lives inside the app's package directory
				if(attachmentFile.getAbsolutePath().contains(a.getPackageName()))attachmentFile.delete();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	private Map<String, String> getNonFileDirs(Adapter a) {
		String[] attachmentAttr = {a.getTargetColumnKey()};
		String partialUrl = a.getPartialPath();
		
		StringBuilder where = new StringBuilder();
		// The loop runs once and builds the clause for the single target column. Example: column
		// "path" and partial "/app" give "path IS NOT NULL AND path <> '' AND path NOT LIKE
		// '/app%'".
		for(int i = 0; i <= 0; i++){
			String k = attachmentAttr[0];
			where.append(k);
			where.append(" IS NOT NULL AND ");
			where.append(k);
			where.append(" <> '' AND ");
			where.append(k + " NOT LIKE '" + partialUrl + "%' ");
		}
		// trim drops the trailing space left by the last clause.
		Cursor notFileUrls = a.query(where.toString().trim());
		Map<String,String> nonfileDirectoris = new HashMap<String, String>();
		int idIndice = notFileUrls.getColumnIndex(a.getIdColumnKey());
		// The id and location are read from the adapter's id and target columns.
		int attachLocalIndice = notFileUrls.getColumnIndex(a.getTargetColumnKey());
		while(notFileUrls.moveToNext()){
			String attachLoc = notFileUrls.getString(attachLocalIndice);
			String id = notFileUrls.getString(idIndice);
			// If an id repeats, the later row's location overwrites the earlier one.
			nonfileDirectoris.put(id, attachLoc);
		}
		notFileUrls.close();
		return nonfileDirectoris;
	}

    /**
     * Signals that a copy returned no file. It is caught only in transferFilesToDirectory.
     */
    @SuppressWarnings("serial")
    class CancelException extends Exception {

        public CancelException() { super();           }
        public CancelException(String message) { super(message);     }
        public CancelException(String message, Throwable cause) { super(message, cause); }
        public CancelException(Throwable cause) { super(cause);       }
        public CancelException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
            super(message, cause, enableSuppression, writableStackTrace);
        }
    }


	/**
	 * Binds the consolidation to one table. The cursor that query returns must include the id and
	 * target columns.
	 */
	public interface Adapter {
		public Cursor query(String where);
		public String getPartialPath();
		public String getIdColumnKey();
		public String getTargetColumnKey();
		public String getDestDirectory();
		public String getTable();
		public void update(String id, File dest);
		public String getPackageName() ;
	}

}
