/*
 * A plain holder for one marketing notification: eight string fields that can be filled through
 * the full constructor or set directly on the public fields after using the no-argument
 * constructor. getBundle copies the fields into an Android Bundle, and toString turns them into a
 * multi-line text dump.
 */
package com.telvelix.phone;

import android.os.Bundle;

/**
 * The Marketing Notification object
 *
 */
public class MarketingNotification {

    /**
     * Each constant's name() is the key that getBundle uses for the matching field, so renaming a
     * constant changes that key, and any code reading the Bundle must use the same names.
     */
    public enum MarketingNotificationFields {
        CIID,
        TITLE,
        DESCRIPTION,
        ACCEPT_BUTTON_LABEL,
        ACCEPT_BUTTON_URL,
        CANCEL_BUTTON_LABEL,
        IMPRESSION_CALLBACK_URL,
        IMAGE_URL
    }

    /**
     * The fields are public as well as exposed through the getters, and none are checked, so any
     * of them may be null.
     */
    public String ciid;
    public String title;
    public String description;
    public String acceptButtonLabel;
    public String acceptButtonUrl;
    public String cancelButtonLabel;
    public String impressionCallbackUrl;
    public String imageUrl;

    public String getCiid() {
        return ciid;
    }



    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAcceptButtonLabel() {
        return acceptButtonLabel;
    }

    public String getAcceptButtonUrl() {
        return acceptButtonUrl;
    }

    public String getCancelButtonLabel() {
        return cancelButtonLabel;
    }

    public String getImpressionCallbackUrl() {
        return impressionCallbackUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public MarketingNotification(String ciid, String title, String description,
                                 String acceptButtonLabel, String acceptButtonUrl,
                                 String cancelButtonLabel, String impressionCallbackUrl,
                                 String imageUrl) {
        this.ciid = ciid;
        this.title = title;
        this.description = description;
        this.acceptButtonLabel = acceptButtonLabel;
        this.acceptButtonUrl = acceptButtonUrl;
        this.cancelButtonLabel = cancelButtonLabel;
        this.impressionCallbackUrl = impressionCallbackUrl;
        this.imageUrl = imageUrl;
    }

    /**
     * Builds a new Bundle on every call, so later changes to the fields do not reach a Bundle
     * already returned. For example, the title is stored under the key "TITLE", and a null field
     * is stored as a null entry under its key rather than being left out.
     */
    public Bundle getBundle() {

        Bundle bundle = new Bundle();

        bundle.putString(MarketingNotificationFields.CIID.name(), ciid);
        bundle.putString(MarketingNotificationFields.TITLE.name(), title);
        bundle.putString(MarketingNotificationFields.DESCRIPTION.name(), description);
        bundle.putString(MarketingNotificationFields.ACCEPT_BUTTON_LABEL.name(), acceptButtonLabel);
        bundle.putString(MarketingNotificationFields.ACCEPT_BUTTON_URL.name(), acceptButtonUrl);
        bundle.putString(MarketingNotificationFields.CANCEL_BUTTON_LABEL.name(), cancelButtonLabel);
        bundle.putString(MarketingNotificationFields.IMPRESSION_CALLBACK_URL.name(), impressionCallbackUrl);
        bundle.putString(MarketingNotificationFields.IMAGE_URL.name(), imageUrl);

        return bundle;
    }

    /**
     * Leaves all eight fields null until the caller assigns the public fields.
     */
    public MarketingNotification() {

    }

    /**
     * Gives one "name => value" line per field after a header line, and String.format prints a
     * null field as "null".
     */
    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        builder.append("MarketingNotification:\n");
        builder.append(String.format("ciid => %s\n", ciid));
        builder.append(String.format("title => %s\n", title));
        builder.append(String.format("description => %s\n", description));
        builder.append(String.format("acceptButtonLabel => %s\n", acceptButtonLabel));
        builder.append(String.format("acceptButtonUrl => %s\n", acceptButtonUrl));
        builder.append(String.format("cancelButtonLabel  => %s\n", cancelButtonLabel));
        builder.append(String.format("impressionCallbackUrl  => %s\n", impressionCallbackUrl));
        builder.append(String.format("imageUrl => %s \n", imageUrl));

        return builder.toString();
    }

}
