/*
 * Static Android helpers: checking whether a package is installed, launching an app or its store
 * page, opening a URL, enabling or disabling a view tree, and registering the Firebase push token
 * with the TelveLix API. Both push-token methods build the same RegisterPushTokenRequest and
 * enqueue it asynchronously. Each logs the outcome by enqueuing DataCounter work tagged success or
 * failure. Each wraps the registration in a ManagePermissions object for READ_PHONE_STATE whose
 * Granted runs it. pushTokenRequestable hands that object to the caller to drive, while
 * sendPushToken calls exe on it at once.
 */
package com.telvelix.phone.apilib.utilites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.PushDeviceType;
import com.telvelix.acl2.requests.RegisterPushTokenRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.google.firebase.iid.FirebaseInstanceId;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * static Utility methods
 */
public class AndroidUtil {

    /**
     * An id that getApplicationInfo cannot resolve throws, and any exception counts as not
     * installed; found starts true and is cleared only in the catch.
     */
    public static boolean CheckApp(Context ctx, String id)
    {
        boolean found = true;

        try
        {
            ctx.getPackageManager().getApplicationInfo(id, 0 );
        }
        catch ( Exception e )
        {
            found = false;
        }

        return found;
    }

    /**
     * getLaunchIntentForPackage can return null for a package with no launcher activity, and
     * nothing is started in that case.
     */
    public static void OpenApp(Context ctx, String id) {
        Intent i = ctx.getPackageManager().getLaunchIntentForPackage(id);
        if (i == null) {
            return;
        }
        ctx.startActivity(i);
    }

    public static void OpenInStore(Context ctx, String id) {
        String uristr;

        try
        {
            ctx.getPackageManager().getPackageInfo( id, 0 );
            uristr = "market://details?id=" + id;
        }
        catch ( Exception e )
        {
            uristr = "https://play.google.com/store/apps/details?id=" + id;
        }

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse( uristr ));
        // NEW_TASK lets the intent start from a non-Activity context such as the application
        // context.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }

    /**
     * Nothing is caught here, so an ActivityNotFoundException when no app handles the URI reaches
     * the caller.
     */
    public static void OpenUrl(Context ctx, String url) throws Exception {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse( url ));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(i);
    }

    /**
     * Enable/Disable View and all it's children
     *
     * @param view to enable/disable
     * @param enabled boolean
     */
    public static void setViewAndChildrenEnabled(View view, boolean enabled) {
        // The parent is set before its children, and the recursion walks every descendant
        // depth-first with the same flag.
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int idx = 0; idx < group.getChildCount(); idx++) {
                setViewAndChildrenEnabled(group.getChildAt(idx), enabled);
            }
        }
    }

    /**
     * Enable/Disable View and all it's children using rules
     *
     * @param view to enable/disable
     * @param enabled boolean
     * @param skipExcludedChildren true if the children of an excluded view should be skipped, false if they should still be affected
     * @param excludeWithIds null or an array of IDs for views NOT to enable/disable
     * @param excludeWithClasses null or an array of Class<?>s for views NOT to enable/disable
     * @param excludeIndividually null or an array of Views NOT to enable/disable
     */
    public static void setViewAndChildrenEnabled(View view, boolean enabled, boolean skipExcludedChildren, int[] excludeWithIds, Class<?>[] excludeWithClasses, View[] excludeIndividually) {
        // Each exclusion list is scanned in full with no early exit; a match in any one of the
        // three lists leaves this view unchanged.
        boolean notExcludedById = true;
        if (excludeWithIds != null) {
            for (int excludedId : excludeWithIds) {
                if (view.getId() ==excludedId) {
                    notExcludedById = false;
                }
            }
        }

        boolean notExcludedByClass = true;
        if (excludeWithClasses != null) {
            for (Class<?> excludedClass : excludeWithClasses) {
                // Class matching is exact, so a subclass of an excluded class is still enabled or
                // disabled.
                if (excludedClass.equals(view.getClass())){
                    notExcludedByClass = false;
                }
            }
        }

        boolean notExcludedIndividually = true;
        if (excludeIndividually != null) {
            for (View excludedView : excludeIndividually) {
                if (excludedView.equals(view)){
                    notExcludedIndividually = false;
                }
            }
        }

        // When excluded with skipExcludedChildren false, the view keeps its state but its children
        // are still visited. For example, an excluded group holding two buttons stays as it is
        // while both buttons change; with the flag true, the whole subtree is left alone.
        if (notExcludedById && notExcludedByClass && notExcludedIndividually) {
            view.setEnabled(enabled);
        } else {
            if (skipExcludedChildren) {
                return;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int idx = 0; idx < group.getChildCount(); idx++) {
                setViewAndChildrenEnabled(group.getChildAt(idx), enabled, skipExcludedChildren, excludeWithIds, excludeWithClasses, excludeIndividually);
            }
        }
    }

    public static ManagePermissions pushTokenRequestable(final Activity activity) {
        // The registration is wrapped in a Runnable so it runs only from Granted, after the
        // permission object has handled READ_PHONE_STATE.
        final Runnable push_reg = new Runnable() {
            @Override
            public void run() {

                Context context = activity;
                // getToken can return null when no token has been issued yet; the value goes into
                // the request unchecked.
                String pushToken = FirebaseInstanceId.getInstance().getToken();
                RegisterPushTokenRequest request = new RegisterPushTokenRequest(context, pushToken, PushDeviceType.FPOP_PHONE);
                final TelveLix api = TelveLixApiService.instance.getService();
                SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(context);
                // The call is authorised with the stored access token and runs asynchronously, so
                // this method returns before any result arrives.
                api.registerPushToken(   storage.getAccessToken(),
                                            request.getPushToken(), request.getDeviceId(), request.getDeviceSid(),
                                            request.getPushDeviceType(), request.getPhoneRadioType()
                                            ).enqueue(new BaseRequestListener<Void>(activity) {

                    @Override
                    public void onFailure(@NotNull Call<Void> call, Throwable t) {
                        // The failure path logs its DataCounter tag and then defers to
                        // BaseRequestListener's own failure handling; the success path logs only.
                        Intent intentMessageSent = new Intent(activity, DataCounter.class);
                        DataCounter.enqueueWork(FpopApp.getAppContext(), intentMessageSent, "AndroidUtil_RegisterPushTokenRequest_failure");
                        super.onFailure(call, t);
                    }

                    @Override
                    public void onSuccess(Call<Void> call, Response<Void> response) {
                        Intent intentMessageSent = new Intent(activity, DataCounter.class);
                        DataCounter.enqueueWork(FpopApp.getAppContext(), intentMessageSent, "AndroidUtil_RegisterPushTokenRequest_success");
                    }
                });
            }
        };

        // The object is returned without being run, so the caller must start it for the token to
        // be sent.
        ManagePermissions perm = new ManagePermissions(AndroidPermission.READ_PHONE_STATE) {
            public void Granted() {
                push_reg.run();
            }

            @Override
            public boolean doRequest() {
                // Here doRequest reports true and getActivity supplies the activity, where
                // sendPushToken reports false and null.
                return true;
            }

            @Override
            public int checkSelfPermission(String permission) {
                return ContextCompat.checkSelfPermission(activity, permission);
            }

            @Override
            public Activity getActivity() {
                return activity;
            }
        };

        return perm;
    }

    /**
     * This works from any Context, with no Activity, and starts the registration immediately
     * instead of handing back the permission object.
     */
    public static void sendPushToken(final Context context) {
        final Runnable push_reg = new Runnable() {
            @Override
            public void run() {
                String pushToken = FirebaseInstanceId.getInstance().getToken();
                TelveLix api = TelveLixApiService.instance.getService();
                SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(context);

                RegisterPushTokenRequest request = new RegisterPushTokenRequest(context, pushToken, PushDeviceType.FPOP_PHONE);
                // The same request fields and listener tags as pushTokenRequestable, but the
                // listener is built on the plain context.
                api.registerPushToken(   storage.getAccessToken(),
                                            request.getPushToken(), request.getDeviceId(), request.getDeviceSid(),
                                            request.getPushDeviceType(), request.getPhoneRadioType()).enqueue(new BaseRequestListener<Void>(context) {

                    @Override
                    public void onFailure(@NotNull Call<Void> call, Throwable t) {
                        Intent intentMessageSent = new Intent(context, DataCounter.class);
                        DataCounter.enqueueWork(FpopApp.getAppContext(), intentMessageSent, "AndroidUtil_RegisterPushTokenRequest_failure");
                        super.onFailure(call, t);
                    }

                    @Override
                    public void onSuccess(Call<Void> call, Response<Void> response) {
                        Intent intentMessageSent = new Intent(context, DataCounter.class);
                        DataCounter.enqueueWork(FpopApp.getAppContext(), intentMessageSent, "AndroidUtil_RegisterPushTokenRequest_success");
                    }
                });

            }
        };

        ManagePermissions perm = new ManagePermissions(AndroidPermission.READ_PHONE_STATE) {
            public void Granted() {
                push_reg.run();
            }

            @Override
            public boolean doRequest() {
                // Reports false here, unlike the activity variant, since this object has no
                // activity to offer.
                return false;
            }

            @Override
            public int checkSelfPermission(String permission) {
                return ContextCompat.checkSelfPermission(context, permission);
            }

            @Override
            public Activity getActivity() {
                return null;
            }
        };
        // Registration happens only if exe leads to Granted; otherwise the Runnable never runs and
        // no token is sent.
        perm.exe();
    }
}
