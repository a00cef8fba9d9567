package com.galvilio.ncp.web.client.analytics;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.InvalidParameterException;

/**
 * Holds configuration parameters for AnalyticsUploaderService.
 */
public class AnalyticsConfig implements Serializable {
	public static final int DEFAULT_UPLOAD_TIMEOUT_SECONDS = 10;
	public static final int DEFAULT_UPLOAD_PERIOD_SECONDS = 60;
	/**
	 * 60 * 60 * 24 = 86400 seconds.
	 */
	public static final int DEFAULT_MOBILE_UPLOADS_DELAY_SECONDS = 60 * 60 * 24; // One day
	public static final int DEFAULT_MAX_EVENTS_PER_UPLOAD = 100;

	/**
	 * Amount of time in seconds the analytics uploader will wait for server response.
	 */
	public int uploadTimeout = DEFAULT_UPLOAD_TIMEOUT_SECONDS;

	/**
	 * Number of seconds between consecutive upload attempts.
	 */
	public int uploadPeriod = DEFAULT_UPLOAD_PERIOD_SECONDS;

	/**
	 * Time (in seconds) for the first Wi-Fi upload failure after which the analytics uploader will try to upload also
	 * on mobile connection.
	 */
	public int mobileUploadDelay = DEFAULT_MOBILE_UPLOADS_DELAY_SECONDS;

	/**
	 * Max number of events analytics uploader tries to upload at once.
	 */
	public int maxEventsPerUpload = DEFAULT_MAX_EVENTS_PER_UPLOAD;

	/**
	 * Analytics server url.
	 */
	public String url;

	/**
	 * Checks if the configuration includes required parameters.
	 * @throws InvalidParameterException if any parameter is missing (e.g. url is set to null)
	 */
	public void validate() throws InvalidParameterException{
		// Only the url is checked; the numeric fields are accepted as they are, including zero or
		// negative values.
		if(url == null || url.length() == 0) throw new InvalidParameterException("AnalyticsConfig url cannot be null or empty");
	}

	/**
	 * Serializes configuration to the specified file.
	 * @param context Context used to access storage.
	 * @param fileName File to use to store
	 * @throws IOException if the file can't be written
	 */
	public void serializeTo(Context context, String fileName) throws IOException {
		// MODE_PRIVATE replaces any earlier contents of the file and keeps it in the app's own
		// storage.
		FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);

		// Writes the whole object, so every field added to this class must itself be serializable.
		objectOutputStream.writeObject(this);

		objectOutputStream.close();
		fileOutputStream.close();
	}

	/**
	 * Serializes configuration to a byte array
	 * @return the byte array, null if any error occurs.
	 */
	public byte[] serialize() {
		// Stays null when writing fails, which is how callers detect an error.
		byte[] serializedConfig = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		try {
			ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(this);
			objectOutputStream.close();

			// Read only after close() so that data buffered by the object stream has reached the
			// byte array.
			serializedConfig = byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
		}

		return serializedConfig;
	}

	/**
	 * Reads serialized configuration from the specified file.
	 * @param context Context used to access storage.
	 * @param fileName File to use to store
	 * @throws IOException if file doesn't exist or contains invalid object
	 * @return AnalyticsConfig object that was stored in the specified file
	 */
	public static AnalyticsConfig deserializeFrom(Context context, String  fileName) throws IOException {
		// A missing file throws FileNotFoundException, an IOException, which callers treat as "no
		// stored configuration".
		FileInputStream fileInputStream = context.openFileInput(fileName);
		ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);

		try {
			return (AnalyticsConfig)objectInputStream.readObject();
		} catch (ClassNotFoundException e) {
			// Wrapped so that callers deal with a single exception type.
			throw new IOException("Failed to read AnalyticsConfig");
		} finally {
			// Both streams are closed on success and on failure.
			objectInputStream.close();
			fileInputStream.close();
		}
	}

	/**
	 * Deserializes configuration from the byte array.
	 * @param serialized Byte array containing serialized configuration.
	 * @return the de-serialized configuration, or 'null' if any error occurs.
	 */
	public static AnalyticsConfig deserialize(final byte[] serialized) {
		AnalyticsConfig config = null;

		try {
			// Truncated or foreign bytes end in IOException or ClassNotFoundException, and both
			// yield null.
			ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(serialized));

			config = (AnalyticsConfig) objectInputStream.readObject();

			objectInputStream.close();
		} catch (IOException | ClassNotFoundException e) {
		}

		return config;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		// Compares exact classes, so a subclass instance is never equal to an AnalyticsConfig.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final AnalyticsConfig that = (AnalyticsConfig)o;

		if (uploadTimeout != that.uploadTimeout) {
			return false;
		}
		if (uploadPeriod != that.uploadPeriod) {
			return false;
		}
		if (mobileUploadDelay != that.mobileUploadDelay) {
			return false;
		}
		if (maxEventsPerUpload != that.maxEventsPerUpload) {
			return false;
		}
		// A null url is equal only to another null url.
		return url != null ? url.equals(that.url) : that.url == null;

	}

	@Override
	public int hashCode() {
		// Uses the same five fields as equals, so equal configurations always get equal hash
		// codes.
		int hashcode = uploadTimeout;
		hashcode = 31 * hashcode + (uploadPeriod ^ (uploadPeriod >>> 32));
		hashcode = 31 * hashcode + (mobileUploadDelay ^ (mobileUploadDelay >>> 32));
		hashcode = 31 * hashcode + (url != null ? url.hashCode() : 0);
		hashcode = 31 * hashcode + maxEventsPerUpload;

		return hashcode;
	}
}
