/*
 * Holds the content and read flag of one notification record, which is read back from ten fixed
 * DataStore slots and copied field by field into an Android Bundle whose keys are the
 * NotificationFields names. The static methods fetch all ten slots through DataStore.get and cast
 * each one to this type, so a slot holding another type throws ClassCastException, while an empty
 * slot comes back as null. The public fields and the no-argument constructor let Jackson build
 * instances, and getBundle is marked so Jackson leaves it out of the JSON.
 */
package com.telvelix.phone;

import android.os.Bundle;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.telvelix.phone.utils.DataStore;

public class EnhancedNotification {
    /**
     * Bundle keys come from each constant's toString, which for this enum is the constant name, so
     * TITLE becomes the key "TITLE"; renaming a constant changes the key that readers of the
     * Bundle must use.
     */
    public enum NotificationFields {
        TITLE,
        DESCRIPTION,
        SHORT_DESCRIPTION,
        ACCEPT_BUTTON_LABEL,
        ACCEPT_BUTTON_URL,
        CANCEL_BUTTON_LABEL,
        ACCEPT_CALLBACK_URL,
        IMPRESSION_CALLBACK_URL,
        DATA_STORE_NAME,
        READ
    }



    public String title;
    public String description;
    public String shortDescription;
    public String acceptButtonLabel;
    public String acceptButtonUrl;
    public String cancelButtonLabel;
    public String acceptCallbackUrl;
    public String impressionCallbackUrl;
    /**
     * Holds the name of a DataStore.Key constant as text, for example "ENHANCED_NOTIFICATIONS_3";
     * getDataStoreName converts it back, so it must match a constant exactly.
     */
    public String dataStoreName;
    /**
     * Defaults to false, so a record built with the no-argument constructor counts as unread in
     * isAnyMessageUnread.
     */
    public boolean read;

    public EnhancedNotification() { }

    /**
     * Returns a new ten-element array in slot order 1 to 10; null elements mark empty slots, and
     * callers must check each element before use.
     */
    public static EnhancedNotification[] getEntireList() {
     return new EnhancedNotification[] {
         (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_1),
         (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_2),
         (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_3),
         (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_4),
         (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_5),
         (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_6),
         (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_7),
         (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_8),
         (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_9),
         (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_10)
     };
    }
    /**
     * Returns true as soon as it finds a non-null slot whose read flag is false; empty or all-read
     * slots give false. For example, if slots 1 and 2 are read and slot 3 is unread, the loop
     * returns true at i = 2.
     */
    public static boolean isAnyMessageUnread() {
        EnhancedNotification [] notifications = {
            (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_1),
            (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_2),
            (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_3),
            (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_4),
            (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_5),
            (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_6),
            (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_7),
            (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_8),
            (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_9),
            (EnhancedNotification) DataStore.get(DataStore.Key.ENHANCED_NOTIFICATIONS_10)
        };

        // The bound of 10 matches the array length, so adding a slot means changing both the array
        // and this bound.
        for(int i = 0; i < 10; i++) {
            if(notifications[i] != null && !notifications[i].getRead()) {
                return true;
            }
        }

        return false;
    }

    public String getAcceptButtonLabel() {
        return acceptButtonLabel;
    }

    public String getAcceptButtonUrl() {
        return acceptButtonUrl;
    }

    public String getAcceptCallbackUrl() {
        return acceptCallbackUrl;
    }

    /**
     * JsonIgnore stops Jackson from treating this getter as a "bundle" property when serializing.
     */
    @JsonIgnore
    public Bundle getBundle() {
        // Every field is copied, with read stored as a boolean; null strings are stored as null
        // values under their keys.
        Bundle bundle = new Bundle();
        bundle.putString(NotificationFields.TITLE.toString(), this.title);
        bundle.putString(NotificationFields.DESCRIPTION.toString(), this.description);
        bundle.putString(NotificationFields.SHORT_DESCRIPTION.toString(), this.shortDescription);
        bundle.putString(NotificationFields.ACCEPT_BUTTON_LABEL.toString(), this.acceptButtonLabel);
        bundle.putString(NotificationFields.ACCEPT_BUTTON_URL.toString(), this.acceptButtonUrl);
        bundle.putString(NotificationFields.CANCEL_BUTTON_LABEL.toString(), this.cancelButtonLabel);
        bundle.putString(NotificationFields.ACCEPT_CALLBACK_URL.toString(), this.acceptCallbackUrl);
        bundle.putString(NotificationFields.IMPRESSION_CALLBACK_URL.toString(), this.impressionCallbackUrl);
        bundle.putString(NotificationFields.DATA_STORE_NAME.toString(), this.dataStoreName);
        bundle.putBoolean(NotificationFields.READ.toString(), this.read);

        return bundle;
    }

    public String getCancelButtonLabel() {
        return cancelButtonLabel;
    }

    /**
     * Enum valueOf throws IllegalArgumentException when the stored text names no constant, and
     * NullPointerException when it is null.
     */
    public DataStore.Key getDataStoreName() {
        return DataStore.Key.valueOf(dataStoreName);
    }

    public String getDescription() {
        return description;
    }

    public String getImpressionCallbackUrl() {
        return impressionCallbackUrl;
    }

    public boolean getRead() {
        return read;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getTitle() {
        return title;
    }

    public void setDataStoreName(String dataStoreName) {
        this.dataStoreName = dataStoreName;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Writes every field except read as one "name => value" line each; null fields print as
        // "null".
        result.append("EnhancedNotification:\n")
                .append(String.format("title => %s\n", this.title))
                .append(String.format("description => %s\n", this.description))
                .append(String.format("shortDescription => %s\n", this.shortDescription))
                .append(String.format("acceptButtonLabel => %s\n", this.acceptButtonLabel))
                .append(String.format("acceptButtonUrl => %s\n", this.acceptButtonUrl))
                .append(String.format("cancelButtonLabel  => %s\n", this.cancelButtonLabel))
                .append(String.format("acceptCallbackUrl  => %s\n", this.acceptCallbackUrl))
                .append(String.format("impressionCallbackUrl  => %s\n", this.impressionCallbackUrl))
                .append(String.format("dataStoreName => %s \n", this.dataStoreName)
                );

        return result.toString();
    }


    /**
     * Assigns all ten fields directly with no checks; dataStoreName is only validated later, when
     * getDataStoreName is called.
     */
    public EnhancedNotification(String title, String description, String shortDescription, String acceptButtonLabel, String acceptButtonUrl, String cancelButtonLabel, String acceptCallbackUrl, String impressionCallbackUrl, String dataStoreName, boolean read) {
        this.title = title;
        this.description = description;
        this.shortDescription = shortDescription;
        this.acceptButtonLabel = acceptButtonLabel;
        this.acceptButtonUrl = acceptButtonUrl;
        this.cancelButtonLabel = cancelButtonLabel;
        this.acceptCallbackUrl = acceptCallbackUrl;
        this.impressionCallbackUrl = impressionCallbackUrl;
        this.dataStoreName = dataStoreName;
        this.read = read;
    }
}
