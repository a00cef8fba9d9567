/*
 * Gives version-aware access to resources, the task description and phone-number formatting
 * through one abstract type. getResourceInstance() checks the SDK level and returns one of two
 * anonymous implementations. Before Lollipop it reads through Resources and leaves the task
 * description alone. From Lollipop on it uses the Context getters, sets the Activity's task
 * description and formats numbers with the default locale's country. Every call to access() builds
 * a new instance holding the given Context, which all the getters read.
 */
package com.telvelix.phone.apilib.utilites;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.telephony.PhoneNumberUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telvelix.phone.R;

import java.util.Locale;

public abstract class ResourcesUtils {
    public Context myContext;
    public static ResourcesUtils ourSingleton;

    /**
     * No caching: each call creates and returns a fresh object.
     */
    public static ResourcesUtils access(Context context) {
        return getResourceInstance(context);
    }

    public abstract int getInt(int id);

    public abstract String getString(int id);

    public abstract String getString(int id, Object... args);

    public abstract int getColor(int id);

    public abstract Drawable getDrawable(int id);

    public abstract void setMainTaskDescription();

    public abstract String getFormatPhoneNumber(String rawNumber);

    /**
     * Case-sensitive lookup of three codes, e.g. "ES" gives "EUR"; any other code, including "us",
     * gives null. A null countryCode throws NullPointerException in the switch.
     */
    @Nullable
    public String getCurrencyCode(@NonNull String countryCode) {
        String ret = null;
        switch (countryCode) {
            case "US":
                ret = "USD";
                break;
            case "ES": //Spain
                ret = "EUR";
                break;
            case "GB": //Great Britain
                ret = "GBP";
                break;
        }


        return ret;
    }

    public Context getContext() {
        return myContext;
    }

    public void setContext(Context context) {
        myContext = context;
    }

    public static ResourcesUtils getResourceInstance(Context context) {
        int bound = Build.VERSION.SDK_INT;
        ResourcesUtils utils = null;


        // The else-if test is the negation of this one, so one branch always runs and utils is
        // never null below.
        if (bound < Build.VERSION_CODES.LOLLIPOP) {
            utils = new ResourcesUtils() {
                @Override
                public int getInt(int id) {
                    return myContext.getResources().getInteger(id);
                }

                @SuppressWarnings("deprecation")
                @Override
                public String getString(int id) {
                    return myContext.getResources().getString(id);
                }

                @Override
                public String getString(int id, Object... args) {
                    // Passes the varargs array on as format arguments to the string resource.
                    return myContext.getString(id, args);
                }


                @SuppressWarnings("deprecation")
                @Override
                public int getColor(int id) {
                    return myContext.getResources().getColor(id);
                }

                @SuppressWarnings("deprecation")
                @Override
                public Drawable getDrawable(int id) {
                    return myContext.getResources().getDrawable(id);
                }

                @Override
                public void setMainTaskDescription()
                {
                    // task descriptions are only available from Lollipop on
                }

                @SuppressWarnings("deprecation")
                @Override
                public String getFormatPhoneNumber(String rawNumber) {
                    // Formats without a country code, unlike the Lollipop branch below.
                    return PhoneNumberUtils.formatNumber(rawNumber);
                }
            };
        } else if (bound >= Build.VERSION_CODES.LOLLIPOP)
            utils = new ResourcesUtils() {
                @Override
                public int getInt(int id) {
                    return myContext.getResources().getInteger(id);
                }

                @Override
                public String getString(int id) {
                    return myContext.getString(id);
                }

                @Override
                public String getString(int id, Object... args) {
                    return myContext.getString(id, args);
                }


                @Override
                public int getColor(int id) {
                    return myContext.getResources().getColor(id);
                }

                @SuppressWarnings("deprecation")
                @Override
                public Drawable getDrawable(int id) {
                    // Context.getDrawable(int) exists from API 21, which is why it appears only in
                    // this branch.
                    return myContext.getDrawable(id);
                }

                @SuppressWarnings("deprecation")
                @Override
                public void setMainTaskDescription() {
                    // Only an Activity owns a task; other contexts are skipped without error.
                    if (getContext() instanceof Activity) {
                        // Label, icon bitmap decoded from the drawable resource and colour, in
                        // that order.
                        ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(
                                getString(R.string.taskDesMyTelvelix),
                                BitmapFactory.decodeResource(getContext().getResources(), R.drawable.myfp2_icon),
                                getColor(R.color.fp_bg_darl));
                        ((Activity) getContext()).setTaskDescription(taskDescription);
                    }
                }

                @SuppressWarnings("deprecation")
                @Override
                public String getFormatPhoneNumber(String rawNumber) {
                    // Uses the country of the default locale, e.g. "US" for en_US, as the
                    // formatting region.
                    String defaultLocale = Locale.getDefault().getCountry();
                    return PhoneNumberUtils.formatNumber(rawNumber, defaultLocale);
                }

            };

        // Set after building, since both anonymous classes read myContext in every getter.
        utils.setContext(context);
        return utils;
    }
}
