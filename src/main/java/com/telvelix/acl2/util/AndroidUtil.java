/*
 * Static Android helpers for checking, launching and opening installed apps or store pages,
 * opening URLs, testing network reachability and enabling or disabling view trees. The
 * reachability check first asks ConnectivityManager for a connected network and then tries a TCP
 * connect with a timeout. The background variant runs that check on an AsyncTask and reports the
 * result to a callback. A null-context error is passed to every handler in the shared static list
 * before the callback runs.
 */
package com.telvelix.acl2.util;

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

/**
 * class with useful ANDROID related stuff
 */
public class AndroidUtil
{
    /**
     * Handlers run in the order they were added, and one added twice is called twice.
     * removeExceptionHandler drops only the first matching entry.
     */
    public static List<AndroidUtilExceptionHandler> ourExceptionHandler = new ArrayList<AndroidUtilExceptionHandler>();

    /**
     * Checks whether the given package is installed
     */
    public static boolean CheckApp(Context context, String packageName)
    {
        boolean res = false;

        try
        {
            // Throws when the package is not installed; any exception at all is read as "not
            // installed".
            context.getPackageManager().getApplicationInfo(packageName, 0);

            res = true;
        }
        catch (Exception e)
        {
            // do nothing
        }

        return res;
    }

    /**
     * Launches the given package
     */
    public static void OpenApp(Context context, String packageName)
    {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package has no launchable activity, and
        // then nothing happens.
        if (launch != null)
            context.startActivity(launch);

    }

    /**
     * Opens the store page of the given package
     */
    public static void OpenInStore(Context context, String packageName)
    {

        String storelink;

        try
        {
            // If the package itself is installed, the market: scheme is used; otherwise the web
            // store URL is used.
            context.getPackageManager().getPackageInfo(packageName, 0);

            storelink = "market://details?id=" + packageName;
        }
        catch (Exception e)
        {
            storelink = "https://play.google.com/store/apps/details?id=" + packageName;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(storelink));
        // NEW_TASK is needed because the context may not be an Activity, and starting an activity
        // from one without this flag fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the given url in a viewer activity
     */
    public static void OpenUrl(Context context, String url) throws Exception
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void addExceptionHandler(AndroidUtilExceptionHandler exceptionHandler)
    {
        ourExceptionHandler.add(exceptionHandler);
    }

    /**
     * Blocks for up to timeoutMS during the TCP connect, so on Android it must not run on the main
     * thread; ensureInternetReachableBackground wraps it for that purpose.
     */
    public static boolean ensureInternetReachable(Context context, String serverAddress, int serverTCPport,
                                                  int timeoutMS) throws NullContextException
    {
        boolean result = true;

        if (context == null)
        {
            throw new NullContextException();
        }

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network the host is never contacted and false is returned at once.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        if (isConnected)
        {
            if (!isHostReachable(serverAddress, serverTCPport, timeoutMS))
            {
                result = false;
            }
        }
        else
        {
            result = false;
        }
        return result;
    }

    public static void ensureInternetReachableBackground(final Context context, final String serverAddress,
                                                         final int serverTCPport, final int timeoutMS, final ArgCallback<Void, Boolean> successful)
    {

        // doInBackground runs on a worker thread and onPostExecute on the UI thread, so the
        // handlers and the callback both run on the UI thread.
        new AsyncTask<Object, Object, Object>()
        {
            // Written in the background and read in onPostExecute; connected stays false when a
            // NullContextException occurs.
            boolean connected = false;
            Exception hasException = null;

            @Override
            protected Object doInBackground(Object... params)
            {
                try
                {
                    connected = ensureInternetReachable(context, serverAddress, serverTCPport, timeoutMS);
                }
                catch (NullContextException e)
                {
                    hasException = e;
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object v)
            {

                // Handlers are notified before the callback, and the callback always runs,
                // receiving false on failure; successful must not be null.
                processException(hasException);

                successful.call(connected);
            }
        }.execute(new Object[]{null});

    }

    /**
     * Checks whether a TCP connection to the given host and port can be
     * opened within the given timeout.
     */
    public static boolean isHostReachable(String serverAddress, int serverTCPport, int timeoutMS)
    {
        boolean internetAvailable = false;
        Socket socket = null;
        try
        {
            // A timeout of 0 makes connect wait with no limit. A port outside 0 to 65535 makes
            // InetSocketAddress throw IllegalArgumentException, which is not caught here.
            socket = new Socket();
            SocketAddress socketAddress = new InetSocketAddress(serverAddress, serverTCPport);
            socket.connect(socketAddress, timeoutMS);
            // connect either returns connected or throws, so reaching this check normally means
            // success.
            if (socket.isConnected())
            {
                internetAvailable = true;
                socket.close();
            }
        }
        catch (IOException e)
        {
            // Either we have a timeout or unreachable host or failed DNS lookup
            e.printStackTrace();
        }
        return internetAvailable;
    }

    public static void processException(Exception hasException)
    {
        // A null argument means the background work succeeded, and no handler is called.
        if (hasException != null)
        {
            for (AndroidUtilExceptionHandler e : ourExceptionHandler)
            {
                e.receive(hasException);
            }
        }
    }

    public static boolean removeExceptionHandler(AndroidUtilExceptionHandler exceptionHandler)
    {
        return ourExceptionHandler.remove(exceptionHandler);
    }

    /**
     * Toggles the view and all it's child elements
     *
     * @param view
     *            - view
     * @param enabled
     *            - enabled or disabled
     */
    public static void setViewAndChildrenEnabled(View view, boolean enabled)
    {
        // Depth-first recursion: the parent is set first, then each child and its whole subtree.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup)
        {
            ViewGroup viewGroup = (ViewGroup)view;
            for (int idx = 0; idx < viewGroup.getChildCount(); idx++)
            {
                setViewAndChildrenEnabled(viewGroup.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Toggles the view and all it's child elements, but takes in a list of elements to ignore.
     * @param view - view
     * @param enabled - enabled or disabled
     * @param skipExemptChildren - when an exempt view is met, leave its children untouched as well.
     * @param exemptIds - resource ids to skip, usually buttons and the like.
     * @param exemptClasses - classes to skip, usually buttons and the like.
     * @param exemptObjects - objects to skip, usually buttons and the like.
     */
    public static void setViewAndChildrenEnabled(View view, boolean enabled, boolean skipExemptChildren,
                                                 int[] exemptIds, Class<?>[] exemptClasses, View[] exemptObjects)
    {

        // A view is exempt if it matches any listed id, exact class or object; a null array simply
        // skips that test.
        boolean notExempt = true;

        if (exemptIds != null)
        {
            for (int id : exemptIds)
            {
                // Views without an id report View.NO_ID, so listing that value would exempt every
                // view without an id.
                if (view.getId() == id)
                {
                    notExempt = false;
                }
            }
        }

        if (exemptClasses != null)
        {
            for (Class<?> c : exemptClasses)
            {
                // Compares classes exactly, so exempting Button does not exempt a subclass of
                // Button.
                if (c.equals(view.getClass()))
                {
                    notExempt = false;
                }
            }
        }

        if (exemptObjects != null)
        {
            for (View v : exemptObjects)
            {
                // Entries in exemptObjects must not be null, because equals is called on each
                // entry.
                if (v.equals(view))
                {
                    notExempt = false;
                }
            }
        }

        if (notExempt)
        {
            view.setEnabled(enabled);
        }
        else
        {
            // An exempt view keeps its own enabled state either way. With skipExemptChildren true
            // its subtree is left alone; with false its children are still processed.
            if (skipExemptChildren)
            {
                return;
            }
        }

        if (view instanceof ViewGroup)
        {
            ViewGroup viewGroup = (ViewGroup)view;
            for (int idx = 0; idx < viewGroup.getChildCount(); idx++)
            {
                setViewAndChildrenEnabled(viewGroup.getChildAt(idx), enabled, skipExemptChildren, exemptIds,
                    exemptClasses, exemptObjects);
            }
        }
    }

}
