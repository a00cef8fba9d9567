/*
 * Gives access to resources, phone number formatting and the recent-tasks description for a
 * Context, across API levels. access builds a fresh implementation on each call, chosen by the
 * running SDK. From API 21 it uses Context.getDrawable and country-aware number formatting, and
 * sets a task description. Older versions use the Resources calls and leave the task description
 * unchanged. Both anonymous classes read the context given to setContext.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntegerRes;
import android.support.annotation.StringRes;
import android.telephony.PhoneNumberUtils;

import com.telvelix.phone.R;

import java.util.Locale;

public abstract class ResourcesUtils {
    private static ResourcesUtils ourSingleton;

    /**
     * Nothing is cached, so each call allocates a new object bound to the given context.
     */
    public static ResourcesUtils access(Context context){
        return getResourceInstance(context);
    }
    private static ResourcesUtils getResourceInstance(Context context){
        ResourcesUtils resources = null;
        // Context.getDrawable, the two-argument PhoneNumberUtils.formatNumber and
        // ActivityManager.TaskDescription all need API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            if (Build.VERSION.SDK_INT >= 21)
                resources = new ResourcesUtils() {
                    @Override
                    public int getColor(int res) {
                        return myContext.getResources().getColor(res);
                    }

                    @Override
                    public Drawable getDrawable(int res) {
                        return myContext.getDrawable(res);
                    }

                    @Override
                    public String getFormatPhoneNumber(String phone_no) {
                        // Formats using the country of the default locale.
                        return PhoneNumberUtils.formatNumber(phone_no,
                                Locale.getDefault().getCountry());
                    }

                    @Override
                    public int getInt(int res) {
                        return myContext.getResources().getInteger(res);
                    }

                    @Override
                    public String getString(int res) {
                        return myContext.getString(res);
                    }

                    @Override
                    public String getString(int res, Object... formatArgs) {
                        return myContext.getString(res, formatArgs);
                    }

                    @Override
                    public void setMainTaskDescription() {
                        // Only an Activity can set its task description, so any other context
                        // leaves it unchanged.
                        if (!(getContext() instanceof Activity))
                            return;

                        // The label, icon and color are combined into the entry shown for this
                        // task in the recent-apps list.
                        String label = getString(R.string.taskDesMyTelvelix);

                        Bitmap bm = BitmapFactory.decodeResource(
                                getContext().getResources(),
                                R.drawable.myfp2_icon);

                        int color = getColor(R.color.fp_bg_darl);

                        ActivityManager.TaskDescription taskDescription =
                                new ActivityManager.TaskDescription(label, bm, color);

                        ((Activity) getContext()).setTaskDescription(taskDescription);
                    }
                };
        } else {
            resources = new ResourcesUtils() {
                @Override
                public int getColor(int res) {
                    return myContext.getResources().getColor(res);
                }

                @Override
                public Drawable getDrawable(int res) {
                    return myContext.getResources().getDrawable(res);
                }

                @Override
                public String getFormatPhoneNumber(String phone_no) {
                    // The one-argument formatNumber used below API 21 takes no country hint.
                    return PhoneNumberUtils.formatNumber(phone_no);
                }

                @Override
                public int getInt(int res) {
                    return myContext.getResources().getInteger(res);
                }

                @Override
                public String getString(int res) {
                    return myContext.getResources().getString(res);
                }

                @Override
                public String getString(int res, Object... formatArgs) {
                    return myContext.getString(res, formatArgs);
                }

                // Task descriptions are not set below API 21.
                @Override
                public void setMainTaskDescription() {

                }
            };
        }

        // The context is attached after creation, so the anonymous classes read it through
        // myContext rather than through a constructor.
        resources.setContext(context);

        return resources;
    }
    protected Context myContext;
    public abstract int getColor(@ColorRes int res);
    public Context getContext() {
        return myContext;
    }
    /**
     * Maps a two-letter country code to its currency, case-sensitively: "GB" gives "GBP", while
     * "gb" or any unlisted country gives null. A null code throws NullPointerException from the
     * string switch.
     */
    public String getCurrencyCode(String countryCode){
        String response;
        switch (countryCode){
            case "ES":
                response =  "EUR";
                break;
            case "GB":
                response = "GBP";
                break;
            case "US":
                response = "USD";
                break;
            default:
                response = null;
                break;
        }
        return response;
    }

    public abstract Drawable getDrawable(@DrawableRes final int res);


    public abstract String getFormatPhoneNumber(String number);


    public abstract int getInt(@IntegerRes int res);
    public abstract String getString(@StringRes final int res);
    public abstract String getString(@StringRes final int res,Object ...formatArgs);

    public void setContext(Context context) {
        myContext = context;
    }

    public abstract void setMainTaskDescription();
}
