/*
 * Application subclass that, on startup, publishes itself, its application context and an AppType
 * chosen from the package name through static fields. It also builds the background JobManager and
 * starts Firebase, Crashlytics and the voicemail module. These statics are null until onCreate
 * runs, so getInstance, getAppContext and appType must not be read before then. onCreate sets
 * instance before it builds the job queue, and it sets context before passing it to setAppType. An
 * unrecognised package name throws from setAppType and stops startup.
 */
package com.telvelix.phone;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.birbit.android.jobqueue.scheduling.GcmJobSchedulerService;
import com.crashlytics.android.Crashlytics;
import com.telvelix.phone.service.MyGcmJobService;
import com.telvelix.phone.service.MyJobService;
import com.telvelix.phone.utils.Log;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

public class FpopApp extends MultiDexApplication {
    /**
     * Each constant carries a fixed isMyType flag: UNREAL, VTELL and FONUS are true, and
     * MESSAGING, OTT and UNIT_TEST are false.
     */
    public enum AppType {
        MESSAGING(false),
        OTT(false),
        UNREAL(true),
        VTELL(true),
        FONUS(true),
        UNIT_TEST(false);

        public boolean isMyType;

        AppType(boolean isMyType) {
            this.isMyType = isMyType;
        }

        public boolean isMyType() {
            return isMyType;
        }
    }

    public static Context context;

    public JobManager jobManager;

    public static AppType appType;
    public static FirebaseAnalytics mFirebaseAnalytics;

    public static FpopApp instance;

    /**
     * Builds the job queue. The custom logger expands each message with String.format under the
     * "JOBS" tag and drops verbose output. The consumer pool ranges from one to three consumers,
     * and an idle consumer stays alive for 120 seconds.
     */
    private void configureJobManager() {
        Configuration.Builder builder = new Configuration.Builder(this)
                .customLogger(new CustomLogger() {
                    private static final String TAG = "JOBS";
                    @Override
                    public boolean isDebugEnabled() {
                        return true;
                    }

                    @Override
                    public void d(String text, Object... args) {
                        Log.d(TAG, String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        Log.e(TAG, String.format(text, args), t);
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Log.e(TAG, String.format(text, args));
                    }

                    @Override
                    public void v(String text, Object... args) {

                    }
                })
                .minConsumerCount(1)//always keep at least one consumer alive
                .maxConsumerCount(3)//up to 3 consumers at a time
                .loadFactor(3)//3 jobs per consumer
                .consumerKeepAlive(120);//wait 2 minute
        // On API 21 and up, jobs are scheduled through the framework JobScheduler with
        // MyJobService; older devices fall back to the GCM-based MyGcmJobService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.scheduler(FrameworkJobSchedulerService.createSchedulerFor(this, MyJobService.class),
                    true);
        } else {
            builder.scheduler(GcmJobSchedulerService.createSchedulerFor(this, MyGcmJobService.class),
                    true);
        }

        jobManager = new JobManager(builder.build());
    }

    static public FpopApp getInstance(){
        return instance;
    }

    @Override
    public void attachBaseContext(Context base) {
        // super.attachBaseContext must run first so the context exists when MultiDex.install loads
        // the extra dex files.
        try {
            super.attachBaseContext(base);
            MultiDex.install(this);
        } catch(RuntimeException re) {
           // Runtime exceptions from the multidex setup are ignored.
        }
    }

    /**
     * Synchronized so that two threads both seeing null build only one JobManager; normally
     * onCreate has already built it, and this method just returns it.
     */
    public synchronized JobManager getJobManager() {
        if(jobManager == null) {
            configureJobManager();
        }
        return jobManager;
    }

    public static Context getAppContext(){
        return context;
    }

    /**
     * IMPORTANCE_HIGH lets notifications on this channel pop up on screen; Android keeps the first
     * importance for an existing channelId, so calling this again only updates the name and
     * description.
     */
    private void createNotificationChannel(Context context, String name, String description, String channelId) {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // getSystemService can return null, and the channel is then skipped without any error.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set first so that code reached during the rest of setup can already use
        // getInstance.
        instance = this;
        configureJobManager();
        context = getApplicationContext();
        setAppType(context);
        // Any Throwable from Firebase or Crashlytics is printed and swallowed so startup
        // continues; if initialisation fails, mFirebaseAnalytics stays null, so a later onCreate
        // tries again.
        try {
            if(mFirebaseAnalytics == null) {
                FirebaseApp.initializeApp(context);
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
            }
            Fabric.with(this, new Crashlytics());
        } catch(Throwable t) {
            t.printStackTrace();
        }
        // the voicemail module's own Application does not run inside this app
        new com.telvelix.vvm.utils.VoicemailInitialize(this, this, null);
    }

    /**
     * Maps the installed package name to an AppType. An unknown name throws a RuntimeException,
     * which the NameNotFoundException catch does not stop, so onCreate fails. If the lookup itself
     * fails, only a warning is logged and appType keeps its earlier value, which is null on first
     * run.
     */
    public static void setAppType(Context context) {
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            final String appPackageName = pInfo.packageName;

            switch(appPackageName) {
                case "com.telvelix.phone":
                    appType = AppType.MESSAGING;
                    break;
                case "com.telvelix.ott":
                    appType = AppType.OTT;
                    break;
                case "com.unrealmobile.unreal":
                    appType = AppType.UNREAL;
                    break;
                case "com.glotell.vtell":
                    appType = AppType.VTELL;
                    break;
                case "me.fonus":
                    appType = AppType.FONUS;
                    break;
                case "org.robolectric.default":
                    appType = AppType.UNIT_TEST;
                    break;
                default:
                    throw new RuntimeException("FPOPAPP PACKAGE NAME ERROR, Package name has been changed. Unable to set appType for package " + appPackageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("Could not get package name from package manager, this should never happen.");
        }
    }
}
