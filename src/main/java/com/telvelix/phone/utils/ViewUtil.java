package com.telvelix.phone.utils;

import android.view.View;

import androidx.annotation.IdRes;

import java.util.ArrayList;
import java.util.List;

/**
 * this class is an utility class to assist with common view tasks
 */

public class ViewUtil {
    /**
     * use this object by passing it some other object
     * @param object the unused object
     * @return the util object
     */
    public static ViewUtil of(Object object) {
        return new ViewUtil();
    }

    /**
     * uses the given ids to pull views out of the given parent view
     * @param parent the given view
     * @param ids the ids
     * @return the list of views
     */
    public List<View> list(View parent, @IdRes int... ids) {
        List<View> view_list = new ArrayList<>();
        for (int id : ids) {
            // Ids with no match add null to the list, which registerOnClick would then fail on.
            view_list.add(parent.findViewById(id));
        }
        return view_list;
    }

    /**
     * registers the given button onClickListener with the given views
     * @param listener the given listener
     * @param button_views the array of views
     */
    public void registerOnClick(View.OnClickListener listener, View... button_views) {
        for (View button: button_views) {
            button.setOnClickListener(listener);
        }
    }

    /**
     * registers the given button onClickListener with the given views
     * @param listener the given listener
     * @param button_view_list the list of views
     */
    public void registerOnClick(View.OnClickListener listener, List<View> button_view_list) {
        registerOnClick(listener, button_view_list.toArray(new View[] {}));
    }

    /**
     * pulls views from the given parent view using the ids and registers them with the given listener
     * @param parent the given parent view
     * @param listener the given OnClickListener
     * @param ids the given button view ids
     */
    public void registerOnClick(View parent, View.OnClickListener listener, @IdRes int... ids) {
        registerOnClick(listener, list(parent, ids).toArray(new View[] {}));
    }
}
