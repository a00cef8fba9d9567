/*
 * Static Android helpers that open a store page, URL or installed app by intent, check whether a
 * package is installed, switch a whole view tree on or off, and test network reachability.
 * Reachability first asks the ConnectivityManager for an active connected network and, only then,
 * opens a TCP socket to the given host and port within a timeout. The background variant runs that
 * check on an AsyncTask. Back on the main thread it hands any NullContextException to every
 * registered handler and then gives the boolean to the callback. The handlers sit in one static
 * list shared by all callers.
 */
package com.telvelix.acl.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

public class AndroidUtil {
    /**
     * Handlers are called in insertion order; a handler added twice is kept twice and called
     * twice.
     */
    private static List<AndroidUtilExceptionHandler> ourExceptionHandler = new ArrayList<>();

    public static void addExceptionHandler(AndroidUtilExceptionHandler item) {
        ourExceptionHandler.add(item);
    }

    /**
     * List.remove drops only the first matching entry and returns false when the handler was not
     * registered.
     */
    public static boolean removeExceptionHandler(AndroidUtilExceptionHandler item) {
        return ourExceptionHandler.remove(item);
    }

    public static void OpenInStore(Context activity, String package_name) {

        String url;
        try {
            // This succeeds only when package_name itself is installed, which gives a market: URI;
            // any exception, such as the not-found exception, selects the https store page
            // instead.
            activity.getPackageManager().getPackageInfo(package_name, 0);
            url = "market://details?id=" + package_name;
        } catch (Exception ex) {
            url = "https://play.google.com/store/apps/details?id=" + package_name;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a non-Activity context, such as an application context, start the activity
        // without the framework rejecting the call.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Depth-first: the view is set before its children, and each child recurses into its own
     * subtree.
     */
    public static void setViewAndChildrenEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                setViewAndChildrenEnabled(child, enabled);
            }
        }
    }

    /**
     * A view is excluded when its id matches, its runtime class equals a listed class exactly
     * (subclasses do not match), or it equals a listed view. With stop_on_exception true, an
     * excluded view's whole subtree is left alone. With false, only that view keeps its state and
     * its children are still processed.
     */
    public static void setViewAndChildrenEnabled(View view, boolean enabled, boolean stop_on_exception, int[] expection_ids, Class<?>[] expection_classes, View[] views) {
        boolean assign = true;
        if (expection_ids != null) {
            for (int id : expection_ids) {
                if (view.getId() == id) {
                    assign = false;
                }
            }
        }
        if (expection_classes != null) {
            for (Class clazz : expection_classes) {
                if (clazz.equals(view.getClass())) {
                    assign = false;
                }
            }
        }

        if (views != null) {
            for (View a_view : views) {
                if (a_view.equals(view)) {
                    assign = false;
                }
            }
        }


        // Example: excluding a layout by id with stop_on_exception false still disables its
        // buttons; with true, they stay as they were.
        if (assign == false) {
            if (stop_on_exception) {
                return;
            }
        } else {
            view.setEnabled(enabled);
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                setViewAndChildrenEnabled(child, enabled, stop_on_exception, expection_ids, expection_classes, views);
            }
        }
    }

    /**
     * The package counts as available exactly when getApplicationInfo does not throw.
     */
    public static boolean CheckApp(Context activity, String package_name) {
        boolean myIsAvailable = true;
        try {
            activity.getPackageManager().getApplicationInfo(package_name, 0);
        } catch (Exception ex) {
            myIsAvailable = false;
        }

        return myIsAvailable;
    }


    public static void OpenApp(Context activity, String package_name) {
        // The launch intent is null when the package is missing or has no launcher activity; in
        // that case nothing starts and the caller is not told.
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(package_name);
        if (launchIntent != null)
            activity.startActivity(launchIntent);
    }


    public static void OpenUrl(Context context, String url) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Runs ensureInternetReachable in the background and sends the output back through
     * ArgCallback&lt;Void,Boolean&gt;, with <i>true</i> meaning it was connected before the timeout occurred.
     * For exception handling, see ensureInternetReachable below.
     */
    public static void ensureInternetReachableBackground(final Context context, final String serverAddress,
                                                         final int serverTCPport, final int timeoutMS, final ArgCallback<Void, Boolean> successful) {

        // connected and hasException are written in doInBackground and read in onPostExecute;
        // AsyncTask makes the background results visible to the main thread.
        AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
            boolean connected = false;
            Exception hasException = null;
            @Override
            protected Object doInBackground(Object... params) {
                try {
                    connected = ensureInternetReachable(context, serverAddress, serverTCPport, timeoutMS);
                } catch (NullContextException e) {
                    this.hasException = e;
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Handlers see the exception before the callback runs; when context was null the
                // callback still fires, with false.
                processException(this.hasException);
                successful.call(connected);
            }
        };
        // The single null argument is ignored because doInBackground uses the captured finals.
        task.execute((Void)null);
    }

    private static void processException(Exception hasException) {
        if (hasException != null){
            for(AndroidUtilExceptionHandler androidUtil : ourExceptionHandler){
                androidUtil.receive(hasException);
            }
        }
    }

    /**
     * Ensures the internet is connected, routed and reachable.
     * Checks that the given context has an active connection first. Then it attempts
     * to connect to serverAddress on port serverTCPport with a timeout of timeoutMS.
     * If this succeeds, we are connected. If it does not happen or times out,
     * we cannot really connect.
     *
     * @param context       - calling activity
     * @param serverAddress - hostname or IP address to target
     * @param serverTCPport - TCP port to connect to (and terminate)
     * @param timeoutMS     number of milliseconds for the socket connection timeout
     * @throws NullContextException is thrown if context is NULL
     */
    public static boolean ensureInternetReachable(final Context context, final String serverAddress,
                                                  final int serverTCPport, final int timeoutMS) throws NullContextException {

        if(context == null){
            throw  new NullContextException();
        }

        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();


        if (!isConnected) {
            return false;
        } else {
            // The socket attempt is made only when an active network is connected, so an offline
            // device returns without waiting for the timeout.
            isConnected = isHostReachable(serverAddress, serverTCPport, timeoutMS);
        }

        return isConnected;
    }

    public static boolean isHostReachable(String serverAddress, int serverTCPport, int timeoutMS) {
        boolean connected = false;

        try {
            Socket socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(serverAddress, serverTCPport);
            // connect blocks for up to timeoutMS, and 0 means no limit. A timeout, a refused
            // connection or an unresolved host throws an IOException and yields false. A port
            // outside 0–65535 or a negative timeout throws IllegalArgumentException, which this
            // method does not catch.
            socket.connect(socketAddress, timeoutMS);
            if (socket.isConnected()) {
                connected = true;
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return connected;
    }
}
