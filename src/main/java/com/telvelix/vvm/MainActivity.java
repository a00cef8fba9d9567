/*
 * Main voicemail screen. onCreate starts AclServicer, builds the UriDelivery used for server
 * requests, inflates the layout, locates VoiceMailFragment, makes sure the message table exists,
 * registers itself with AclServicer, may open the tutorial and styles the recent-apps entry. The
 * list is loaded by setupVoicemailList, which checks external storage and then sends a refresh
 * request through myUriDelivery, so that field must be set in onCreate first.
 * updateLocalEntitlement either shows the paywall and finishes or schedules that load. Entitlement
 * and pending-intent flags are static and shared by every instance.
 */
package com.telvelix.vvm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.model.Entitlement;
import com.telvelix.acl2.util.ManageApiLevel;
import com.telvelix.vvm.acl.AclServicer;
import com.telvelix.vvm.databinding.ActivityMainBinding;
import com.telvelix.vvm.fpvoicemailsystem.MessageDB;
import com.telvelix.vvm.fpvoicemailsystem.Passable;
import com.telvelix.vvm.fpvoicemailsystem.UriPackage;
import com.telvelix.vvm.fpvoicemailsystem.datamodels.VoiceMail;
import com.telvelix.vvm.fpvoicemailsystem.interaction.PlayerUI;
import com.telvelix.vvm.fpvoicemailsystem.interaction.VoiceMailFragment;
import com.telvelix.vvm.fpvoicemailsystem.interaction.tutorials.Tutorial;
import com.telvelix.vvm.urideliverysystem.UriDelivery;
import com.telvelix.vvm.utils.Log;
import com.telvelix.vvm.utils.MyUtils;
import com.telvelix.vvm.utils.NotificationIds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MainActivity extends AppCompatActivity {

  public static final int MAX_NUMBER_OF_VOICEMAILS = 50;
  /**
   * Static, so one value is seen by all instances; written only through setEntitlement.
   */
  public static boolean hasEntitlement;
  /**
   * Boxed Boolean with no initializer, so it stays null until setWaiting is first called.
   */
  public static Boolean isWaitingForPendingIntent;
  public List<VoiceMail> voicemails = new ArrayList<>();
  public TextView voiceMailStatus_txt;
  public boolean myAwaitingLogin;
  public boolean multiSelectAvailable = false;
  public MenuItem myPermissions;
  public MenuItem menu_multiDelete = null;
  public MenuItem menu_selectAll = null;
  public MenuItem menu_unselectAll = null;
  public Intent RestWebServiceIntent;
  public PlayerUI playerUI = null;
  // Gather a reference to the AclServicer in order to query to see if a user has entitlement.
  public TelveLix mySpiceManager = AclServicer.instance.getService();
  public BluetoothProfile.ServiceListener serviceListener;
  public BroadcastReceiver myBluetoothChange;
  public FirebaseAnalytics mFirebaseAnalytics;

  public ActivityMainBinding myBinding;
  public MessageDB messageDB;
  public VoiceMailFragment myVoiceMailFragment;
  public UriDelivery myUriDelivery = null;
  public BroadcastReceiver myNewVoicemailReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  };
  public BroadcastReceiver myDownloadsFinishedReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
  };

  // this sets the check here as to whether the user has entitlement
  public static void setEntitlement(boolean isEntitled) {
    hasEntitlement = isEntitled;
  }

  public static void setWaiting(boolean waiting) {
    isWaitingForPendingIntent = waiting;
  }

  // updates the app entitlement to see whether a user has paid for the service
  private void updateLocalEntitlement() {
    Log.d("Go to SplashActivity....");
    // On a false VOICEMAIL result the paywall is shown and this activity finishes; on true,
    // setupVoicemailList is posted 50 ms later on a Handler bound to the calling thread's Looper.
    MyUtils.hasEntitlement(MainActivity.this, mySpiceManager, Entitlement
      .VOICEMAIL, new Passable<Void, Boolean>() {
      @Override
      public Void process(Boolean isValidForVoiceMail) {
        if (!isValidForVoiceMail) {
          MyUtils.DisplayPaywall(MainActivity.this);
          finish();
        } else {
          // Delay the call to the server briefly.
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              setupVoicemailList();  // start by checking the server
            }
          }, 50);
        }
        return null;
      }
    });

    MyUtils.hasEntitlement(MainActivity.this, mySpiceManager, Entitlement.VOICEMAIL, new
      Passable<Void, Boolean>() {
      @Override
      public Void process(Boolean arg) {
        return null;
      }
    });

  }

  public void checkServerForNewVMs() {

    // Progress indicators are switched on before the request is sent.
    setProgressBarVisibility(true);
    setProgressBarIndeterminateVisibility(true);

    // myUriDelivery is created in onCreate; calling this before onCreate would dereference null.
    myUriDelivery.request(UriPackage.RefreshVoicemailList, null).send();
  }

  // shows the permissions option only when the permission check fails
  public void doDisplayPermissionsCheckOptionProtocol() {
    // The permissions menu item is visible exactly when the fragment reports the check as not
    // successful.
    myPermissions.setVisible(!myVoiceMailFragment.permissionCheckSuccess(false));
  }

  // lets the voicemail fragment handle the back press first
  @Override
  public void onBackPressed() {
    // The fragment returns true when it consumed the press; only on false does the default back
    // handling run.
    if (!myVoiceMailFragment.onBackPressed()) {
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Started on every onCreate; if the service is already running, Android just delivers another
    // start command to it.
    startService(new Intent(this, AclServicer.class));

    // Anonymous UriDelivery whose personalKey is the delivery object itself.
    myUriDelivery = new UriDelivery(null) {
      @Override
      public Object personalKey() {
        return this;
      }
    };

    getIntent().getBooleanExtra("from_vvm_noti", false);

    // Obtain the FirebaseAnalytics instance.
    FirebaseAnalytics.getInstance(this);

    Log.d("Starting onCreate");

    // Must precede findFragmentById, because the fragment is declared in this layout and exists
    // only after inflation.
    myBinding = DataBindingUtil.setContentView(this, R.layout.activity_main);
    myVoiceMailFragment = (VoiceMailFragment) getSupportFragmentManager().findFragmentById(R.id
      .voicemail_fragment);

    setSupportActionBar(myBinding.toolbar);

    // The table is created if missing and the connection closed at once; the field keeps the
    // closed instance.
    messageDB = new MessageDB(this);
    messageDB.createMessageTableIfNotExists();
    messageDB.close();

    Bundle bundleNow = getIntent().getExtras();
    // finish() does not return from onCreate, so the setup below still runs for this instance.
    if (bundleNow != null && bundleNow.getBoolean("EXIT", false)) {
      finish();
    }

    // AclServicer receives a Callable instead of a direct reference; each call returns this
    // activity.
    AclServicer.setActivity(new Callable<Activity>() {
      @Override
      public Activity call() throws Exception {
        return MainActivity.this;
      }
    });

    // Check-only mode; the Tutorial activity is launched in ShowNew mode only when the check
    // reports a new item.
    Tutorial.ShouldDisplay tutorialCheck = Tutorial.construct(Tutorial.Mode.MODE_CheckOnly, this);

    if (tutorialCheck.getHasNewItem()) {

      Intent tutorialIntent = new Intent(this, Tutorial.class);

      tutorialIntent.putExtra("mode", Tutorial.ShowNew);

      startActivity(tutorialIntent);

    }

    // update the task description for recent apps and the status bar color

    new ManageApiLevel() {

      // Shared between on21/on23 and set(); each callback assigns it before calling set(), which
      // reads it.
      public int taskColor = 0;

      @Override
      public boolean on21() {

        // each task has a color and label in the primary color band of the window
        // all this information can be set with TaskDescription

        taskColor = getResources().getColor(R.color.fp_recent_apps_background);

        set();

        return true;
      }

      @Override
      public boolean on23() {

        // each task has a color and label in the primary color band of the window
        // all this information can be set with TaskDescription

        taskColor = getColor(R.color.fp_recent_apps_background);

        set();

        return true;
      }

      // Builds the recent-apps entry from the app name, launcher bitmap and taskColor, then
      // colours the status bar with the same colour resource.
      private void set() {

        String taskLabel = getString(R.string.app_name);

        Bitmap fpLogo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher_vvm);

        ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription
          (taskLabel, fpLogo, taskColor);

        setTaskDescription(taskDescription);

        getWindow().setStatusBarColor(getResources().getColor(R.color.fp_recent_apps_background));
      }
    }.doHighest();

  }

  @Override
  public View onCreateView(String name, Context context, AttributeSet attrs) {
    return super.onCreateView(name, context, attrs);
  }

  @Override
  public void onDestroy() {

    Log.d("--- onDestroy() --");

    super.onDestroy();

    // The player is killed and the reference cleared so it is not used after destroy.
    if (playerUI != null) {
      playerUI.killPlayer();
      playerUI = null;
    }

    // The service is stopped only if its intent was stored.
    if (RestWebServiceIntent != null) {
      stopService(RestWebServiceIntent);
    }

  }

  @Override
  public void onNewIntent(Intent intent) {

    super.onNewIntent(intent);

    // setIntent makes getIntent return the new intent; an EXIT extra finishes the activity,
    // otherwise onStart is called directly, including when there are no extras.
    setIntent(intent);

    Bundle bundle = getIntent().getExtras();

    if (bundle != null) {

      if (bundle.getBoolean("EXIT", false)) {
        finish();
      } else {
        onStart();
      }

    } else {
      onStart();
    }

  }

  @Override
  public void onPause() {

    super.onPause();

  }

  @Override
  public void onRequestPermissionsResult(
    int requestCode,
    @NonNull String[] permissions,
    @NonNull int[] grantResults) {

    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

  }

  @Override
  public void onResume() {

    super.onResume();

    NotificationIds notificationIds = new NotificationIds();

    // Set true on resume and false in onStop, bracketing the time the screen is visible;
    // clearNotification then runs on the local instance.
    NotificationIds.setAppIsOpen(true);

    notificationIds.clearNotification(this);
  }

  @Override
  public void onStart() {

    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    NotificationIds notificationIds = new NotificationIds();
    NotificationIds.setAppIsOpen(false);
  }

  // start by calling the server to look for new downloads and firing off the initial request
  public void setupVoicemailList() {

    try {

      // The server check runs only when external storage is MEDIA_MOUNTED; otherwise a cancelable
      // dialog is shown whose only button dismisses it.
      if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(getString(R.string.cant_find_sd_card_dialog_title))
          .setMessage(getString(R.string.cant_find_sd_card_dialog_text)).setCancelable
          (true).setPositiveButton(getString(R.string.ok), new DialogInterface
          .OnClickListener() {

          public void onClick(DialogInterface dialog, int id) {
            // if this button is clicked, just close
            // the dialog box and do nothing
            dialog.cancel();
          }
        });

        alertDialogBuilder.create().show();

      } else {

        Log.d("Then checking server for new VMs");

        checkServerForNewVMs();
      }

    } catch (Exception e) {

      // Any exception is logged and swallowed, so the list is left unloaded without further
      // notice.
      Log.w("Exception caught while setting up voicemail list.", e);

    }

  }

  public enum RequestType {
    CHECK_VM_ENTITLEMENT,
    DOWNLOAD_VM,
    DELETE_ALL_VMS,
    DELETE_VM,
    CHECK_FOR_NEW_VMS,
    FETCH_VVM_PROMO,
    ORDER_VVM_SERVICE
  }

}
