package com.telvelix.vvm.acl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.telvelix.acl2.BaseTelveLixApiService;
import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.Authorizer;
import com.telvelix.vvm.FpopApp;
import com.telvelix.vvm.R;
import com.telvelix.vvm.VVMInitProvider;
import com.telvelix.vvm.utils.Log;

import java.util.concurrent.Callable;

/**
 * The voicemail module's way to the API: one shared instance (usable before the service is
 * started, as the screens' field initializers need it) that builds the Retrofit API against the
 * server set in the PROTOCOL / SERVICE_URL resources, with the voicemail client's credentials and
 * the "vv." version prefix. A host hands it an Authorizer through setAuthorizer.
 */
public class AclServicer extends BaseTelveLixApiService {
    /**
     * Created with new rather than by the system, so this instance never gets a Context of its
     * own; every resource it reads comes through getModuleContext.
     */
    public static AclServicer instance = new AclServicer();
    public static Callable<Authorizer> ourAuthorizer;
    public static Callable<Activity> ourActivity;

    public static void setAuthorizer(Callable<Authorizer> authorizer) {
        ourAuthorizer = authorizer;
    }

    /**
     * The screen in front, for requests that need to show something.
     */
    public static void setActivity(Callable<Activity> activity) {
        ourActivity = activity;
    }

    public static Context getModuleContext() {
        Context context = VVMInitProvider.getVVMContext();
        // Prefers the module's own context and falls back to the application context when the
        // module provider has none.
        return context != null ? context : FpopApp.getAppContext();
    }

    public TelveLix getService() {
        return super.getService(getModuleContext());
    }

    @Override
    public Authorizer getAuthorizer() {
        // An unset authorizer and one whose supplier throws both give null, so callers must cope
        // with a null Authorizer.
        if (ourAuthorizer == null) {
            return null;
        }
        try {
            return ourAuthorizer.call();
        } catch (Exception e) {
            Log.e("Could not get the authorizer", e);
            return null;
        }
    }

    @Override
    public String getAppName() {
        return getModuleContext().getString(R.string.vvm_client_name);
    }

    @Override
    public String getAppSecret() {
        return getModuleContext().getString(R.string.vvm_client_secret);
    }

    @Override
    public String getVersionPrefix() {
        return "vv.";
    }

    /**
     * Started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public String getServerUrl() {
        Context context = getModuleContext();
        String url = context.getString(R.string.SERVICE_URL);
        // Append the api path when the configured url lacks it
        if (!url.contains("api")) {
            url += "/api";
        }
        return context.getString(R.string.PROTOCOL) + "://" + url;
    }
}
