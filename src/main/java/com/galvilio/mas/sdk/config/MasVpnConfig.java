package com.galvilio.mas.sdk.config;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A class used to configure VPN layer of the Engine.
 */
public class MasVpnConfig implements Parcelable, Serializable {
    public enum FilteredApplicationBehaviour {
        /**
         * Applications listed as filtered will be excluded from using the VPN.
         */
        Exclude,

        /**
         * Applications listed as filtered will be included in using the VPN.
         */
        Include,
    }

    /**
     * Wi-Fi mode: To use whitelisted SSIDs or blacklisted SSIDs or disable
     * Wi-Fi management altogether.
     */
    public enum WifiMode {
        /**
         * Wi-Fi management is not used.
         */
        Unused,

        /**
         * watchedSsids is used as whitelist.
         */
        EnableOnlyForWhitelist,

        /**
         * watchedSsids is used as blacklist.
         */
        EnableExceptForBlacklist,

        /**
         * Enabled only on Wi-Fi.
         */
        EnableOnlyOnWifi,
    }

    /**
     * Allows VPN to be bypassed.
     *
     * This will be enabled by default on system with Android L (21) and above.
     */
    public boolean allowBypass = false;

    /**
     * Wi-Fi mode, deciding how watchedSsids are used.
     */
    public WifiMode wifiMode = WifiMode.Unused;

    /**
     * Set of whitelisted/blacklisted SSIDs, to be matched while connecting to Wi-Fi networks.
     */
    public Set<String> watchedSsids = new HashSet<String>();

    /**
     * Applications to filter (by either excluding or including them, depending on "filteredApplicationBehaviour").
     */
    public Set<String> filteredApplications = new HashSet<String>();
    public FilteredApplicationBehaviour filteredApplicationBehaviour = FilteredApplicationBehaviour.Exclude;

    /**
     * This determines the MTU (maximum transmission unit) of the virtual tunnel interface
     * that will be created. 0 by default.
     */
    public short tunnelMtu = 0;

    /**
     * Holds the data representing a simplified notification.
     */
    public static class SimpleNotificationConfig implements Serializable {
        public int id = 0;
        public int smallIcon = 0;
        public String activityClass = null;
        public String contentTitle = null;
        public String contentText = null;
    }

    /**
     * Holds the data representing a simplified notification for the foreground service.
     */
    public SimpleNotificationConfig foregroundServiceNotification = null;

    /**
     * Creates a new MasVpnConfig object.
     */
    public MasVpnConfig() {
        // Bypass defaults to on from API 21; below that it stays false unless set.
        if (Build.VERSION.SDK_INT >= 21) {
            allowBypass = true;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match createFromParcel exactly, since Parcel carries no field
        // names.
        dest.writeInt(allowBypass ? 1 : 0);
        dest.writeInt(wifiMode.ordinal());
        // A null set is written as count 0 and nothing else, so the reader still finds the next
        // field in place.
        dest.writeInt(watchedSsids != null ? watchedSsids.size() : 0);
        if (watchedSsids != null) {
            for (String ssid : watchedSsids) {
                dest.writeString(ssid);
            }
        }
        dest.writeInt(filteredApplications != null ? filteredApplications.size() : 0);
        if (filteredApplications != null) {
            for (String application : filteredApplications) {
                dest.writeString(application);
            }
        }
        dest.writeInt(filteredApplicationBehaviour.ordinal());
        dest.writeInt(tunnelMtu);

        // Flag written before the notification fields so the reader knows whether to read them.
        dest.writeInt(foregroundServiceNotification != null ? 1 : 0);

        if (foregroundServiceNotification != null) {
            dest.writeInt(foregroundServiceNotification.id);
            dest.writeInt(foregroundServiceNotification.smallIcon);

            dest.writeString(foregroundServiceNotification.activityClass);
            dest.writeString(foregroundServiceNotification.contentTitle);
            dest.writeString(foregroundServiceNotification.contentText);
        }
    }

    public static final Creator<MasVpnConfig> CREATOR = new Creator<MasVpnConfig>() {
        @Override
        public MasVpnConfig createFromParcel(Parcel source) {
            // The constructor sets allowBypass from the API level, but the next line overwrites it
            // with the parcelled value.
            MasVpnConfig config = new MasVpnConfig();

            config.allowBypass = (source.readInt() != 0);
            // Enums travel as ordinals, so the order of WifiMode and FilteredApplicationBehaviour
            // constants is part of the parcel format; an out-of-range index throws.
            config.wifiMode = WifiMode.values()[source.readInt()];

            // A null set on the writer side was sent as count 0, so it arrives here as an empty
            // set, never null.
            config.watchedSsids = new HashSet<String>();
            int count = source.readInt();

            for (int i = 0; i < count; i++) {
                config.watchedSsids.add(source.readString());
            }

            count = source.readInt();
            // Relies on the constructor's empty set; the field is not reassigned as watchedSsids
            // is just above.
            for (int i = 0; i < count; i++) {
                config.filteredApplications.add(source.readString());
            }
            config.filteredApplicationBehaviour = FilteredApplicationBehaviour.values()[source.readInt()];

            // tunnelMtu was widened to int on write, so narrowing back to short restores the same
            // value.
            config.tunnelMtu = (short)source.readInt();

            // Presence flag: 1 means the five notification fields follow, 0 means the field stays
            // null.
            if (source.readInt() != 0) {
                config.foregroundServiceNotification = new SimpleNotificationConfig();

                config.foregroundServiceNotification.id = source.readInt();
                config.foregroundServiceNotification.smallIcon = source.readInt();

                config.foregroundServiceNotification.activityClass = source.readString();
                config.foregroundServiceNotification.contentTitle = source.readString();
                config.foregroundServiceNotification.contentText = source.readString();
            }

            return config;
        }

        @Override
        public MasVpnConfig[] newArray(int size) {
            return new MasVpnConfig[size];
        }
    };

    /**
     * Writes the configuration object to a file.
     * If the file already exists, it will be overwritten.
     *
     * @param context The Context used to access the application.
     * @param fileName The name of the file to write the object to.
     */
    public void serializeTo(Context context, String fileName) throws IOException {
        // MODE_PRIVATE replaces any existing file of this name rather than appending.
        FileOutputStream fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);

        ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream);
        objectOutputStream.writeObject(this);
        // Closing the object stream flushes buffered data before the underlying file stream is
        // closed.
        objectOutputStream.close();
        fileOutputStream.close();
    }

    /**
     * Returns null instead of throwing if Java serialization fails.
     */
    public byte[] serialize() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(this);
            objectOutputStream.close();
        } catch (IOException e) {
            return null;
        }

        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Reads a configuration from a file.
     *
     * @param context The Context used to access the application.
     * @param fileName The name of the file to read the object from.
     *
     * @return The configuration read from the file.
     */
    public static MasVpnConfig deserializeFrom(Context context, String fileName) throws IOException {
        FileInputStream fileInputStream = context.openFileInput(fileName);

        ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);

        try {
            // ClassNotFoundException is rewrapped so callers only handle IOException; the streams
            // are closed in every case by the finally block.
            return (MasVpnConfig)objectInputStream.readObject();
        }
        catch (ClassNotFoundException e) {
            throw new IOException("Failed to read MasVpnConfig");
        }
        finally {
            objectInputStream.close();
            fileInputStream.close();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MasVpnConfig that = (MasVpnConfig)o;

        if (allowBypass != that.allowBypass) return false;
        if (tunnelMtu != that.tunnelMtu) return false;
        if (wifiMode != that.wifiMode) return false;
        if (watchedSsids != null ? !watchedSsids.equals(
                that.watchedSsids) : that.watchedSsids != null) {
            return false;
        }
        if (filteredApplications != null ? !filteredApplications.equals(
                that.filteredApplications) : that.filteredApplications != null) {
            return false;
        }
        if (filteredApplicationBehaviour != that.filteredApplicationBehaviour) return false;
        // SimpleNotificationConfig does not override equals, so its fields are compared one by one.
        return foregroundServiceNotification != null ? notificationsEqual(foregroundServiceNotification,
                that.foregroundServiceNotification) : that.foregroundServiceNotification == null;
    }

    private static boolean notificationsEqual(SimpleNotificationConfig a, SimpleNotificationConfig b) {
        return b != null && a.id == b.id && a.smallIcon == b.smallIcon
            && TextUtils.equals(a.activityClass, b.activityClass)
            && TextUtils.equals(a.contentTitle, b.contentTitle)
            && TextUtils.equals(a.contentText, b.contentText);
    }

    private static int notificationHash(SimpleNotificationConfig n) {
        int result = 31 * n.id + n.smallIcon;
        result = 31 * result + (n.activityClass != null ? n.activityClass.hashCode() : 0);
        result = 31 * result + (n.contentTitle != null ? n.contentTitle.hashCode() : 0);
        return 31 * result + (n.contentText != null ? n.contentText.hashCode() : 0);
    }

    @Override
    public int hashCode() {
        int result = (allowBypass ? 1 : 0);
        result = 31 * result + (wifiMode != null ? wifiMode.hashCode() : 0);
        result = 31 * result + (watchedSsids != null ? watchedSsids.hashCode() : 0);
        result = 31 * result + (filteredApplications != null ? filteredApplications.hashCode() : 0);
        result = 31 * result +
            (filteredApplicationBehaviour != null ? filteredApplicationBehaviour.hashCode() : 0);
        // Fields are combined in the same set that equals compares, keeping equal objects with
        // equal hashes.
        result = 31 * result + (int)tunnelMtu;
        result = 31 * result +
            (foregroundServiceNotification != null ? notificationHash(foregroundServiceNotification) : 0);
        return result;
    }
}
