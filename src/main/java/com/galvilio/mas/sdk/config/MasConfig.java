package com.galvilio.mas.sdk.config;

import android.content.Context;

import com.galvilio.quality.QualityCriteria;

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
 * Configuration of MasService: the MAS server(s), the certificate, timings and the schedulers.
 * Times are in seconds unless named otherwise.
 */
public class MasConfig implements Serializable {
    /**
     * The MAS server name, looked up by DNS (SRV "_mas._udp.&lt;name&gt;", else A/AAAA with
     * masDefaultPortNumber). If null or empty, wifiConnection and mobileConnection are used.
     */
    public String masServerName = null;

    /** The port used when the server name has no SRV record. */
    public int masDefaultPortNumber = 0;

    /** How long a server that failed is skipped. */
    public int masServerFailDuration = 60;

    /** Whether unencrypted connections to servers found by DNS are preferred. */
    public boolean preferUnencrypted = false;

    /** Fixed server used over Wi-Fi when masServerName is not set. */
    public MasConnection wifiConnection = null;

    /** Fixed server used over mobile when masServerName is not set. */
    public MasConnection mobileConnection = null;

    /** URL the client certificate is fetched from. */
    public String certificateUrl = null;

    /** OpenSSL cipher list, or null for the client's default. */
    public String cipherList = null;

    /** Connect timeout of the MAS client, 0 for its default. */
    public short connectTimeout = 0;

    /** Delay before the MAS client restarts its list of connection methods, 0 for its default. */
    public short restartDelay = 0;

    /** How long the current servers keep being tried before the next server is selected. */
    public int nextMasServerDelay = 30;

    /** How long the tunnel stays enabled without MAS connectivity. */
    public int masConnectivityGracePeriod = 30;

    /**
     * validate rejects null, so a caller clearing this must set another value.
     */
    public MasMobileBehaviour masMobileBehaviour = MasMobileBehaviour.Normal;

    /**
     * validate rejects null here too.
     */
    public MasSchedulerType defaultScheduler = MasSchedulerType.Seamless;

    /** Quality below which the ThresholdSeamless scheduler replicates; null for none. */
    public QualityCriteria thresholdSeamlessQualityThreshold = null;

    /**
     * Checks that the configuration can be used.
     * The fixed connections are checked where they are used.
     *
     * @throws InvalidParameterException if a value is missing or out of range.
     */
    public void validate() throws InvalidParameterException {
        // The port is checked only when a server name is set; for example, port 0 passes with an
        // empty name.
        if (masServerName != null && !masServerName.isEmpty()
                && (masDefaultPortNumber <= 0 || masDefaultPortNumber > 65535)) {
            throw new InvalidParameterException("MasConfig masDefaultPortNumber must be 1-65535");
        }
        if (masMobileBehaviour == null) {
            throw new InvalidParameterException("MasConfig masMobileBehaviour cannot be null");
        }
        if (defaultScheduler == null) {
            throw new InvalidParameterException("MasConfig defaultScheduler cannot be null");
        }
        // Zero passes, and only negative durations are refused.
        if (masServerFailDuration < 0 || nextMasServerDelay < 0 || masConnectivityGracePeriod < 0) {
            throw new InvalidParameterException("MasConfig durations cannot be negative");
        }
    }

    /**
     * Serializes configuration to the specified file.
     * @param context Context used to access storage.
     * @param fileName File to use to store
     * @throws IOException if the file can't be written
     */
    public void serializeTo(Context context, String fileName) throws IOException {
        // MODE_PRIVATE replaces any existing file of that name.
        FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);

        objectOutputStream.writeObject(this);

        // The object stream is closed first so its buffered bytes reach the file.
        objectOutputStream.close();
        fileOutputStream.close();
    }

    /**
     * Serializes configuration to a byte array
     * @return the byte array, null if any error occurs.
     */
    public byte[] serialize() {
        // Stays null if writing fails, and that null is what setMasServiceConfig would send.
        byte[] serializedConfig = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(this);
            objectOutputStream.close();

            // Taken after close, so the bytes buffered by the object stream are included.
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
     * @return MasConfig object that was stored in the specified file
     */
    public static MasConfig deserializeFrom(Context context, String fileName) throws IOException {
        FileInputStream fileInputStream = context.openFileInput(fileName);
        ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);

        try {
            // A file holding another object type fails the cast and is reported as IOException.
            return (MasConfig) objectInputStream.readObject();
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException("Failed to read MasConfig");
        } finally {
            objectInputStream.close();
            fileInputStream.close();
        }
    }

    /**
     * Deserializes configuration from the byte array.
     * @param serialized Byte array containing serialized configuration.
     * @return the de-serialized configuration, or 'null' if any error occurs.
     */
    public static MasConfig deserialize(final byte[] serialized) {
        MasConfig config = null;

        try {
            // A null array gives NullPointerException, and an empty or truncated one gives an
            // IOException; all of them return null.
            ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(serialized));

            config = (MasConfig) objectInputStream.readObject();

            objectInputStream.close();
        } catch (IOException | ClassNotFoundException | ClassCastException | NullPointerException e) {
        }

        // The result is not validated here; callers should run validate before use.
        return config;
    }
}
