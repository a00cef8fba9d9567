/*
 * Application subclass that, at process start, installs multidex, keeps the application context in
 * a static field, works out which build is running from the package name and creates the voicemail
 * initializer. The static context and appType are null until onCreate has run, so static readers
 * depend on the Application being created first.
 */
package com.telvelix.vvm;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.multidex.MultiDex;

import com.telvelix.vvm.fpvoicemailsystem.MessageDB;
import com.telvelix.vvm.urideliverysystem.UriDelivery;
import com.telvelix.vvm.utils.Log;
import com.telvelix.vvm.utils.VoicemailInitialize;

public class FpopApp extends Application {

  public static MessageDB myMessageDb;
  public UriDelivery myUriDeliveryCentral = null;

  public VoicemailInitialize voicemailInitialize;
  public static Context context;

  public static AppType appType;

  public enum AppType {MESSAGING, OTT, UNREAL, UNIT_TEST, VVM}

  public static Context getAppContext() {
    return FpopApp.context;
  }

  // sets appType variable to the correct values
  public static void setAppType(Context context) {

    try {
      // The package name is read back through PackageManager and matched against five known names,
      // each setting appType and returning; any other name, such as "com.example", throws an
      // unchecked RuntimeException that the catch below does not intercept.
      switch (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName) {
        case "com.telvelix.phone":
          appType = AppType.MESSAGING;
          return;

        case "com.telvelix.ott":
          appType = AppType.OTT;
          return;

        case "org.robolectric.default":
          appType = AppType.UNIT_TEST;
          return;

        case "com.telvelix.vvm":
          appType = AppType.VVM;
          return;

        case "com.unrealmobile.unreal":
          appType = AppType.UNREAL;
          return;

        default:
          throw new RuntimeException("FPOPAPP PACKAGE NAME ERROR ,Package name has been changed. Unable to set appType to messaging or " +
            "OTT. Package Name is " + context.getPackageManager().getPackageInfo(
            context.getPackageName(), 0).packageName);
      }
    } catch (PackageManager.NameNotFoundException e) {
      // On NameNotFoundException only a warning is logged, and appType keeps its previous value,
      // which is null on a fresh process.
      Log.w("Could not get package name from package manager, this should never happen.");
    }

  }

  @Override
  public void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Runs after super.attachBaseContext so a base context exists, and before onCreate, so classes
    // from secondary dex files can load from onCreate onward.
    MultiDex.install(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    context = getApplicationContext();

    // appType is derived from the context VVMInitProvider supplies rather than from this
    // Application's own context.
    setAppType(VVMInitProvider.getVVMContext());

    voicemailInitialize = new VoicemailInitialize(this, VVMInitProvider.getVVMContext(), null);

  }
}
