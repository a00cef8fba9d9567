/*
 * Downloads one voicemail audio file in the background, then records it and reports the outcome
 * through a PendingIntent. doInBackground saves the URL's file into a writable directory and sets
 * the success and error flags. onPostExecute reads those flags on the UI thread. On success it
 * builds a VoiceMail from parts of the URL, reads its duration, requests deletion on the server
 * and stores the voicemail if it is new. On failure it sends a RequestStatus ordinal as the result
 * code.
 */
package com.telvelix.vvm;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.telvelix.vvm.fpvoicemailsystem.datamodels.VoiceMail;
import com.telvelix.vvm.fpvoicemailsystem.MessageDB;
import com.telvelix.vvm.network.RestWebService;
import com.telvelix.vvm.utils.FileUtil;
import com.telvelix.vvm.utils.Log;
import com.telvelix.vvm.utils.MyUtils;
import com.telvelix.vvm.utils.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * The fields carry the outcome from doInBackground to storeDownloadedVM, because the task's String
 * result is always null.
 */
public class DownloadFile extends AsyncTask<Object, Integer, String> {
	private Context context;
	private long timeStamp;
	private boolean isDownloadSuccessful = false;
	private boolean isPermissionError = false;
	private boolean isSDInstalled = true;
	private boolean isMemmoryFull = false;
	private PendingIntent intent;
	private String destination;
	private String msgId;
	private String source;
	private MessageDB messageDB;

	@Override
	@SuppressLint("NewApi")
	protected String doInBackground(Object... arg0) {
		Log.i("DownloadFile: Starting to download.");
		isPermissionError = false;
		isDownloadSuccessful = false;
		isSDInstalled = true;
		isMemmoryFull = false;
		URL url;
		try {
			// Expected arguments: [0] URL, [2] timestamp whose text is a decimal long, [3]
			// Context, [4] PendingIntent or null. [1] is not read.
			url = new URL(arg0[0].toString());
		} catch (MalformedURLException e1) {
			Log.e("MalformedURLException", e1);
			isDownloadSuccessful = false;
			return null;
		}
		source = url.toString();
		timeStamp = Long.parseLong(arg0[2].toString());
		intent = (PendingIntent) arg0[4];
		// Message id is the file name between the last '/' and the last '.'
		int dot = source.lastIndexOf('.');
		int slash = source.lastIndexOf('/');
		msgId = source.substring(slash + 1, dot);
		context = (Context) arg0[3];
		File outputFile = null;
		try {
			File downloadDir = FileUtil.getWriteableDir(context);
			// With no free space the task sets the memory-full flag and stops before creating the
			// directory.
			if (FileUtil.hasNoFreeSpace(downloadDir)) {
				isMemmoryFull = true;
				return null;
			}
			// Nearly full storage only shows a dialog; the download still goes ahead.
			if (!FileUtil.hasEnoughFreeSpace(downloadDir)) {
				MyUtils
						.showOKDialog(
								context,
								context
										.getString(R.string.memory_almost_full_dialog_title),
								context
										.getString(R.string.memory_almost_full_dialog_text));
			}
			downloadDir.mkdir();
			downloadDir.setReadable(true, false);
			if (downloadDir.canWrite()) {
				// The name keeps its leading '/', such as "/123_a_b_555.wav". File(dir, name)
				// still resolves it as a child of downloadDir.
				String name = url.toString().substring(
						url.toString().lastIndexOf('/'));
				outputFile = new File(downloadDir, name);
				if (!outputFile.exists()) {
					outputFile.createNewFile();
					outputFile.setWritable(true);
				}
				if (outputFile.canWrite()) {
					outputFile = NetworkUtils.downloadFile(outputFile, url.toString());
					destination = outputFile.getAbsolutePath();
					isDownloadSuccessful = true;
				} else {
					isDownloadSuccessful = false;
					isPermissionError = true;
				}
			} else {
				isDownloadSuccessful = false;
				isPermissionError = true;
			}

			Log.i("destination is: " + destination);
		} catch (Exception e) {
			e.printStackTrace();
			isDownloadSuccessful = false;
		}
		return null;
	}

	@Override
	protected void onPostExecute(String unused) {
		super.onPostExecute(unused);
		this.storeDownloadedVM();
	}

	private void storeDownloadedVM() {
		if (isDownloadSuccessful) {
			Log.i("** Download was successful **");
			VoiceMail vm = new VoiceMail();
			vm.setId(0);

			StringTokenizer st = new StringTokenizer(source, "_");
			String[] tk = new String[5];
			int count = 0;
			
			while(st.hasMoreTokens() && count < tk.length){
				tk[count] = st.nextToken();
				count++;
			}
			
			// The fourth "_"-separated part of the source holds the caller number
			String number = tk[3] != null ? tk[3] : "";
			if(number.endsWith(".wav")){
				number = number.substring(0,number.length()-4);
			}
			
			vm.setNumber(number);
			
			vm.setMsgId(msgId);
			vm.setFilename(destination);
			vm.setMsgType("new");
			vm.setTimestamp(timeStamp);
			
			File vmFile = new File(destination);
		    MediaPlayer mp = new MediaPlayer();
		    // If MediaPlayer cannot read the file, the duration stays 0.
		    int dur =0;
			try {
				mp.setDataSource(vmFile.getAbsolutePath());
				mp.prepare();
				dur = mp.getDuration();
				mp.release();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
	        vm.setDuration(dur);
	        vm.lookUp(this.context);
	        
			Log.i("Sending request to delete the message -> " + source);
			// The server delete is requested before the duplicate check, so it is sent even when
			// the message is already stored.
			MyUtils.sendDeleteMessage(source, this.context);
			Log.i("Checking if message already exists in database -> " + source);
			
			if (!MyUtils.messageExists(vm, this.context)) {
				Log.i("Message didn't exist, saving it.");
				messageDB = new MessageDB(this.context);
				messageDB.storeMessage(vm);
				Log.i("--- @storeDownloadedVM() complete ---");
				messageDB.close();
			} else {
				Log.i("Message already exists in database, refusing to save again.");
			}
			try {
				// On success the intent is sent with no result code.
				if (intent != null) {
					intent.send();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else {
			try {
				if (intent != null) {
					// Flags are checked in order: permission, missing SD card, memory full, then
					// generic. The enum ordinal is the result code, so reordering RequestStatus
					// changes the codes receivers see.
					if (isPermissionError) {
						intent.send(RestWebService.RequestStatus.PERMISSION_ERROR
								.ordinal());
					} else if (!isSDInstalled) {
						intent
								.send(RestWebService.RequestStatus.MISSING_SD_CARD_ERROR
										.ordinal());
					} else if (isMemmoryFull) {
						intent.send(RestWebService.RequestStatus.MEMORY_FULL_ERROR
								.ordinal());
					} else {
						intent.send(RestWebService.RequestStatus.DOWNLOAD_ERROR
								.ordinal());
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
