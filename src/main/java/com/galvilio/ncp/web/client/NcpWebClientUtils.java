package com.galvilio.ncp.web.client;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.support.annotation.NonNull;

import com.galvilio.ncp.web.client.auto.subscriber.Subscriber;
import com.galvilio.ncp.web.client.auto.types.device.FormFactor;
import com.galvilio.ncp.web.client.auto.types.device.OsType;

final public class NcpWebClientUtils {

    /**
     * Returns the form factor for this device.
     */
    @NonNull
    private static FormFactor getFormFactor(@NonNull Context context) {
        final int screenLayout = context.getResources().getConfiguration().screenLayout;

        // Masks out the size bits; large and xlarge screens count as tablets, small and normal as
        // phones.
        if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            return FormFactor.Tablet;
        }

        return FormFactor.Phone;
    }

    /**
     * Generates a subscriber object for this android device.
     *
     * @param context A valid Context.
     *
     * @return A Subscriber class representing the info about the subscriber.
     */

    @NonNull
    public static Subscriber generateSubscriber(@NonNull Context context) {
        Subscriber subscriber = new Subscriber();
        // Fills fields from the running device's build properties, so values vary by device and OS
        // release.
        subscriber.version = Build.VERSION.RELEASE;
        subscriber.model = Build.MODEL;
        subscriber.manufacturer = Build.MANUFACTURER;
        subscriber.os = OsType.Android;
        subscriber.formFactor = getFormFactor(context);

        return subscriber;
    }

    /**
     * Static helpers only; not meant to be instantiated.
     */
    private NcpWebClientUtils() { }
}
