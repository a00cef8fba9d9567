/*
 * Static Android helpers that check, launch or open the store page of another package, open a URL,
 * and enable or disable a view and all its descendants. For push registration, a Runnable starts a
 * SpiceManager, reads the Firebase token and sends a RegisterPushTokenRequest; it is wrapped in a
 * ManagePermissions for READ_PHONE_STATE whose Granted() runs it. pushTokenRequestable hands that
 * wrapper back to the caller, answering true from doRequest and supplying the Activity.
 * sendPushToken builds one with doRequest false and no Activity, and calls exe() on it at once.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.telvelix.acl.model.PushDeviceType;
import com.telvelix.acl.requests.RegisterPushTokenRequest;
import com.telvelix.phone.LibraryDomain.aclApiFoundation.AclApiService;
import com.telvelix.phone.api.BaseRequestListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class AndroidUtil {

  public static boolean CheckApp(Context context, String appUri) {

    PackageManager pm = context.getPackageManager();
    // Stays false on any exception, such as the NameNotFoundException thrown when the package is
    // not installed.
    boolean app_installed = false;
    try {
      pm.getApplicationInfo(appUri, 0);
      app_installed = true;
    } catch (Exception e) {
    }
    return app_installed;
  }

  public static void OpenApp(Context context, String appUri) {

    // getLaunchIntentForPackage gives null for a package with no launcher activity or not
    // installed; nothing is started then.
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(appUri);
    if (launch != null) {
      context.startActivity(launch);
    }
  }

  public static void OpenInStore(Context context, String appUri) {
    String isInStore = "https://play.google.com/store/apps/details?id=" + appUri;
    try {
    context.getPackageManager().getPackageInfo(appUri, 0);
    isInStore = "market://details?id=" + appUri;
  } catch (Exception ignored) {   }

    Intent bareOnCrunch = new Intent(Intent.ACTION_VIEW, Uri.parse(isInStore));
    // NEW_TASK is needed because the context may not be an Activity, and starting an activity from
    // a non-Activity context without it throws.
    bareOnCrunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(bareOnCrunch);
  }

  public static void OpenUrl(Context context, String aUrl) throws Exception {

    // Uri.parse does not validate aUrl; when no app can handle the intent, startActivity throws
    // and the exception goes to the caller.
    Intent webBrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(aUrl));

    webBrowserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(webBrowserIntent);
  }

  public static ManagePermissions pushTokenRequestable(final Activity activity) {
    Runnable push_reg = new Runnable() {
      @Override
      public void run() {
        SpiceManager mySpiceManager = new SpiceManager(AclApiService.class);
        mySpiceManager.start(activity);
        String token = FirebaseInstanceId.getInstance().getToken();
        mySpiceManager.execute(new RegisterPushTokenRequest(activity, token, PushDeviceType.FPOP_PHONE),
            new BaseRequestListener<Void>(activity) {
              @Override
              public void onRequestFailure(SpiceException spiceException) {
                // The manager started above is stopped in both outcomes, so each run's manager
                // ends once its single request finishes. On failure the base listener also gets
                // the error for its own handling.
                mySpiceManager.shouldStop();
                super.onRequestFailure(spiceException);
              }

              @Override
              public void onRequestSuccess(Void resultData) {
                mySpiceManager.shouldStop();
              }
            });
      }
    };

    ManagePermissions man_per = new ManagePermissions(AndroidPermission.READ_PHONE_STATE) {

      @Override
      public int checkSelfPermission(String name) {
        return ContextCompat.checkSelfPermission(activity, name);
      }

      @Override
      public void Granted() {
        push_reg.run();
      }

      @Override
      public boolean doRequest() {
        return true;
      }

      @Override
      public Activity getActivity() {
        return activity;
      }
    };
    return man_per;
  }

  public static void sendPushToken(final Context context) {

    Runnable push_reg = new Runnable() {
      @Override
      public void run() {
        SpiceManager mySpiceManager = new SpiceManager(AclApiService.class);
        mySpiceManager.start(context);
        String token = FirebaseInstanceId.getInstance().getToken();
        mySpiceManager.execute(new RegisterPushTokenRequest(context, token, PushDeviceType.FPOP_PHONE),
            new BaseRequestListener<Void>(context) {
              @Override
              public void onRequestFailure(SpiceException spiceException) {
                mySpiceManager.shouldStop();
                super.onRequestFailure(spiceException);
              }

              @Override
              public void onRequestSuccess(Void resultData) {
                mySpiceManager.shouldStop();
              }
            });
      }
    };
    ManagePermissions man_per = new ManagePermissions(AndroidPermission.READ_PHONE_STATE) {
      @Override
      public int checkSelfPermission(String name) {
        return ContextCompat.checkSelfPermission(context, name);
      }

      @Override
      public void Granted() {
        push_reg.run();
      }

      @Override
      public boolean doRequest() {
        return false;
      }

      @Override
      public Activity getActivity() {
        return null;
      }
    };
    man_per.exe();
  }

  /**
   * Depth-first recursion sets the same state on the view, then on every child at every depth.
   */
  public static void setViewAndChildrenEnabled(View view, boolean enabled) {
    view.setEnabled(enabled);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;

      for (int idx = 0; idx < group.getChildCount(); idx++) {
        setViewAndChildrenEnabled(group.getChildAt(idx), enabled);
      }
    }
  }

  /**
   * A view counts as excluded when its id is in excluded_ids, its exact class equals an entry in
   * excluded_clazz, or it equals an entry in excluded_views; any of the arrays may be null. If
   * aExcludeOnly is true, an excluded view and its whole subtree are left untouched. If it is
   * false, only that view keeps its state and its children are still processed.
   */
  public static void setViewAndChildrenEnabled(View view, boolean enabled, boolean aExcludeOnly, int[] excluded_ids, Class<?>[] excluded_clazz, View[] excluded_views) {

    boolean doThis = true;
    if (excluded_ids != null) {
      for (int id : excluded_ids) {
        if (view.getId() == id) {
          doThis = false;
        }
      }
    }
    if (excluded_clazz != null) {
      for (Class c : excluded_clazz) {
        // Exact class comparison, so subclasses of an excluded class are not excluded.
        if (c.equals(view.getClass())) {
          doThis = false;
        }
      }
    }
    if (excluded_views != null) {
      for (View aView : excluded_views) {
        if (aView.equals(view)) {
          doThis = false;
        }
      }
    }
    if (doThis == false) {
      if (aExcludeOnly) {
        return;
      }
    } else {
      view.setEnabled(enabled);
    }

    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int idx = 0; idx < group.getChildCount(); idx++) {
        setViewAndChildrenEnabled(group.getChildAt(idx), enabled, aExcludeOnly, excluded_ids, excluded_clazz, excluded_views);
      }
    }
  }
}
