/*
 * Per-screen helper bound to a Context that hooks connectivity and error dialogs into the
 * lifecycle. OnCreateView enrolls a watcher on the "CONNECTION_STATE" exchanger and a status
 * callback on every centralized command, and on API 21 and up colors the status bar. OnResume
 * enrolls the watcher again, and OnStop removes both. Both callbacks sit in static fields and
 * register only while those are null, so one of each exists per process. Each is an inner class
 * that uses the context, view and dialog of the instance that registered it. The class also builds
 * OK alerts, starts activities and plays a shake animation.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telvelix.phone.FpopApp;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.BaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CommandCallbacks;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.SimpleCommandCallbacks;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;
import com.telvelix.phone.R;

public class CommonBehaviorUtils {

  /**
   * Static, shared by every instance; null means no callback is registered. It is cleared in
   * shutdownErrorDetector so a later OnCreateView can register a new one.
   */
  private static CommandCallbacks ourErrorDetector;
  /**
   * View ids whose enabled state follows connectivity; the array is empty until
   * setEnabledOnlyWithInternetUsingIds replaces it.
   */
  private int[] myInternetDependedIds = new int[0];
  private static DataExchangerCallback myNoInternetCallbacks;
  /**
   * Holds whichever dialog was shown last, either the no-network dialog or the error dialog; each
   * new dialog replaces the reference.
   */
  private AlertDialog myNoInternetDialog;
  private Context myContext;
  /**
   * Must be set through setView before connectivity changes can enable or disable the ids. With a
   * null view the lookup throws and the catch in the watcher only prints the exception.
   */
  private View myView;

  private ResourcesUtils myResourcesUtil;
  private Activity myActivity;
  private FpopApp myFpApp;
  private Fragment myFragment;

  private void DoInternetTest() {

    Data aData;
    DataExchanger myDatastore = DataExchangeCenter.access(new DataExchangeCenterFlags().Service()).getOrCreate("CONNECTION_STATE");

    aData = myDatastore.get();

    ConnectivityManager connectivityManager = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();

    boolean network = false;
    // A null active network counts as offline, just like one that reports it is not connected.
    if (networkinfo != null && networkinfo.isConnected()) {
      network = true;
    }
    try {
      // The flag goes into the stored JSON under M_CONNECTEDb and the Data is set back, so the
      // exchanger holds the new state.
      aData.getJson().put("M_CONNECTEDb", network);
      myDatastore.set(aData);
    } catch (Exception oops) {
      oops.printStackTrace();
    }
  }

  private void SetupErrorDetector() {
    // Registers once per process; later instances find the field set and skip this.
    if(ourErrorDetector == null) {
      ourErrorDetector = BaseCentralizedCommand.addAnyCommandStatusCallback(new SimpleCommandCallbacks() {
        @Override
        public void onStatusChangeWithCode(ProcedureStatus oldStatus, ProcedureStatus newStatus, CentralizedCommand command, String aCode, String aText) {
          // Only transitions into ERROR or FAILED show a dialog. Code "C99" shows "No Internet
          // Error"; any other code shows "Error: " + command error code + "-" + aCode. A null
          // aCode throws at equals inside the try, so it is only printed.
          if((newStatus == ProcedureStatus.ERROR) || (newStatus == ProcedureStatus.FAILED)) {
            try {
            myNoInternetDialog = new AlertDialog.Builder(myContext).setTitle(R.string.my_telvelix_app).setMessage("We apologize.\n"+
                (aCode.equals("C99") ? "No Internet Error" :"Error: "+command.getErrorCode()+"-" + aCode) + " was encountered.\n\nPlease try checking your internet connection, logging out and then restarting myTelveLix.")
                .setPositiveButton(android.R.string.ok, null).show();
          } catch(Exception oops) {
              oops.printStackTrace();
            }
          }
        }
      });
    }
  }
  private void SetupInternetDetection() {

    // Guard against enrolling twice; OnResume calls this on every resume.
    if(myNoInternetCallbacks == null) {
      myNoInternetCallbacks = DataExchangeCenter.access(new DataExchangeCenterFlags().Activity()).getOrCreate("CONNECTION_STATE").
          enrollOnChange(new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified anOld) {
              try {
                boolean network = anOld.getNew().getJson().getBoolean("M_CONNECTEDb");

                for (int wId : myInternetDependedIds) {
                  View aView = getView().findViewById(wId);
                  if (aView != null) {
                    aView.setEnabled(network);
                  }
                }
                // Online, or a context that is not an Activity, only dismisses any open dialog.
                // Offline with an Activity builds and shows a new dialog on each such change.
                if (network || !(myContext instanceof Activity)) {
                  if (myNoInternetDialog != null) {
                    myNoInternetDialog.dismiss();
                  }
                } else {
                  myNoInternetDialog = new AlertDialog.Builder(myContext).setTitle(R.string.my_telvelix_app).setMessage(R.string.no_network_detected)
                      .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                          // Clearing the reference means a later online change has nothing left to
                          // dismiss.
                          myNoInternetDialog = null;
                        }
                      }).show();
                }
              } catch (Exception Oops) {
                Oops.printStackTrace();
              }
            }
          });
    }
  }
  /**
   * myActivity and myFpApp are set only for an Activity context. The cast assumes the application
   * object is an FpopApp and throws otherwise.
   */
  public CommonBehaviorUtils(Context aContext) {
    this.myContext = aContext;
    myResourcesUtil = ResourcesUtils.access(myContext);
    if (myContext instanceof Activity) {
      myActivity = (Activity) myContext;
      myFpApp = (FpopApp) myActivity.getApplication();
    }
  }

  public static CommonBehaviorUtils of(Context aContext) {
    return new CommonBehaviorUtils(aContext);
  }

  /**
   * The given Activity overrides whatever the constructor derived, so aContext and aActivity may
   * differ.
   */
  public static CommonBehaviorUtils of(Context aContext, Activity aActivity) {
    CommonBehaviorUtils obj = new CommonBehaviorUtils(aContext);
    obj.myActivity = aActivity;
    obj.myFpApp = (FpopApp) aActivity.getApplication();
    return obj;
  }

  /**
   * Clears the static field even when removal fails, so the next OnCreateView registers a fresh
   * callback.
   */
  private boolean shutdownErrorDetector() {
     boolean removed = BaseCentralizedCommand.removeAnyCommandStatusCallback(ourErrorDetector);
     ourErrorDetector = null;
     return removed;
  }

  private void shutdownInternetDetection() {
    DataExchangeCenter.access(new DataExchangeCenterFlags().Activity()).getOrCreate("CONNECTION_STATE").dismissOnChange(myNoInternetCallbacks);
    myNoInternetCallbacks = null;
  }

  /**
   * doHighest walks down from the device level and stops at the first handler that returns true.
   * For example, on level 22 on22 returns false and on21 colors the status bar. On level 19 the
   * hooks for 19 through 14 return false, and level 13 reaches the default fallback, which returns
   * true. In both cases Always() then runs and sets up the two detectors.
   */
  public void OnCreateView() {
    new ManageApiLevel() {

      @Override
      public boolean Always() {
        SetupInternetDetection();
        SetupErrorDetector();
        return true;
      }

      // TargetApi only tells lint this code runs on 21 and up; doHighest already routes here only
      // at levels 21 and 22.
      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      @Override
      public boolean on21() {
        if (myContext != null && myContext instanceof Activity) {
          ((Activity) myContext).getWindow().setStatusBarColor(myResourcesUtil.getColor(R.color.fp_bg_darl));
        }

        return true;
      }

      @TargetApi(Build.VERSION_CODES.LOLLIPOP)
      @Override
      public boolean on23() {
        if (myContext != null && myContext instanceof Activity) {
          ((Activity) myContext).getWindow().setStatusBarColor(myResourcesUtil.getColor(R.color.fp_bg_darl));
        }

        return true;
      }

    }.doHighest();
  }

  public void OnDestroy() {

    // Only hides the dialog; the callbacks are removed in OnStop, not here.
    if (myNoInternetDialog != null && myNoInternetDialog.isShowing()) {
      myNoInternetDialog.dismiss();
    }
  }

  /**
   * Re-enrolls the watcher removed by OnStop. The error detector is not restored here, only in
   * OnCreateView.
   */
  public void OnResume() {
    new ManageApiLevel() {

      @Override
      public boolean Always() {

        SetupInternetDetection();
        return true;
      }

    }.doHighest();
  }

  public void OnStop() {

    new ManageApiLevel() {

      @Override
      public boolean Always() {
        shutdownInternetDetection();
        shutdownErrorDetector();
        return true;
      }
    }.doHighest();
  }

  public <T> void StartActivity(Class<T> aClazz) {
    StartActivity(aClazz, false);
  }

  /**
   * The intent is started from the application context, so NEW_TASK is always set. With aClear,
   * CLEAR_TASK also clears the existing task before the activity starts.
   */
  public <T> void StartActivity(Class<T> aClazz, boolean aClear) {
    Intent intent = new Intent(FpopApp.getAppContext(), aClazz);
    if (aClear) {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    } else {
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    FpopApp.getAppContext().startActivity(intent);
  }

  public void doIncorrectShake(final View shakeThis) {
    // Needs an Activity, set by the constructor or by of(Context, Activity); getActivity returns
    // null for other contexts.
    Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.incorrect_shake);
    shakeThis.startAnimation(shake);
  }

  public Activity getActivity() {
    return myActivity;
  }

  public View getView() {
    return myView;
  }

  /**
   * Id 0 means no title or no message, which are passed on as null. args are used as format
   * arguments for the message by the String overload.
   */
  public AlertDialog makeSimpleOkAlert(int aTitleId, int aMessageId, Object... args) {

    String aTitle = (aTitleId == 0 ? null : myResourcesUtil.getString(aTitleId));
    String aMessage = (aMessageId != 0 ? myResourcesUtil.getString(aMessageId) : null);

    return makeSimpleOkAlert(aTitle, aMessage, args);
  }

  /**
   * The dialog is created but not shown; the caller must call show().
   */
  public AlertDialog makeSimpleOkAlert(String aTitle, String aMessage, DialogInterface.OnClickListener aCallback) {
    AlertDialog theAlert = new AlertDialog.Builder(myContext).setTitle(aTitle).setMessage(aMessage).create();
    theAlert.setButton(DialogInterface.BUTTON_POSITIVE, myResourcesUtil.getString(android.R.string.ok), aCallback);
    return theAlert;
  }

  public AlertDialog makeSimpleOkAlert(String aTitle, String aMessage, Object... args) {
    // A null message skips formatting. Otherwise String.format fills args in, so "%d left" with 3
    // gives "3 left".
    AlertDialog theAlert = new AlertDialog.Builder(myContext).setTitle(aTitle).setMessage(aMessage == null ? null : String.format(aMessage, args)).create();
    // The listener does nothing itself; the dialog still closes when OK is pressed.
    theAlert.setButton(DialogInterface.BUTTON_POSITIVE, myResourcesUtil.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface aDialog, int aWhich) {
        // do nothing
      }
    });
    return theAlert;
  }

  public void onStart() {
  }

  public void reportScreen(String aScreenName) {
    Log.i("Screen", aScreenName);
  }

  /**
   * Replaces any earlier ids; they take effect on the next connectivity change, not now.
   */
  public void setEnabledOnlyWithInternetUsingIds(int... aIds) {
    myInternetDependedIds = aIds;
  }

  public void setView(View aView) {
    myView = aView;
  }
  
}
