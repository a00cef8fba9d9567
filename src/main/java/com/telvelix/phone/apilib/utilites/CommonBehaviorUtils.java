package com.telvelix.phone.apilib.utilites;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.apilib.scs.ccs.BaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.ccs.CentralizedCommand;
import com.telvelix.phone.apilib.scs.ccs.CommandCallbacks;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.SimpleCommandCallbacks;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterFlags;
import com.telvelix.phone.apilib.scs.des.DataExchangeModified;
import com.telvelix.phone.apilib.scs.des.DataExchanger;
import com.telvelix.phone.apilib.scs.des.DataExchangerCallback;

/**
 * Android aspects utilities for easy usage of known common things
 */

@SuppressWarnings("unused")
public class CommonBehaviorUtils {

    public ResourcesUtils myResourcesUtil;

    /**
     * Static, so one callback is shared by every instance; the null check in
     * SetupInternetDetection lets only the first instance enrol.
     */
    public static DataExchangerCallback myNoInternetCallbacks;
    /**
     * Static for the same reason: one error listener for the whole app until shutdownErrorDetector
     * runs.
     */
    public static CommandCallbacks ourErrorDetector;
    public AlertDialog myNoInternetDialog;
    /**
     * Empty by default, so connectivity changes toggle no views until ids are given.
     */
    public int[] myInternetDependedIds = new int[]{};
    public Context myContext;
    public FpopApp myFpApp;
    public Activity myActivity;
    public View myView;
    public Fragment myFragment;



    public <T> void StartActivity(Class<T> classType) {
        StartActivity(classType, false);
    }

    public <T> void StartActivity(Class<T> classType, boolean singleStack) {
        Intent intent = new Intent(FpopApp.getAppContext(), classType);

        if (singleStack)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        else
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FpopApp.getAppContext().startActivity(intent);
    }

    public void doIncorrectShake(View view)
    {
        view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.incorrect_shake));
    }

    /**
     * Create an AlertDialog with an "OK" button
     *
     * @param title String to format
     * @param message String to format
     * @param args Arguments referenced by the format specifiers in the format string.  If there are more arguments than format specifiers, the extra arguments are ignored.
     */
    public AlertDialog makeSimpleOkAlert(String title, String message, Object... args) {
        // message is passed through String.format, so a literal % in it must be written as %%.
        AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
        AlertDialog dlg = builder.setTitle(title)
                .setMessage(message == null ? null : String.format(message, args))
                .create();
        // The OK listener does nothing; the button only closes the dialog.
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, myResourcesUtil.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //TODO: should this be callable or runable ?
            }
        });
        return dlg;
    }

    /**
     * Create an AlertDialog with an "OK" button with callback
     *
     * @param title String to format
     * @param message String to format
     * @param listener Something to listen for the OK button
     */
    public AlertDialog makeSimpleOkAlert(String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(myContext);
        AlertDialog dlg = builder.setTitle(title)
                .setMessage(message)
                .create();
        dlg.setButton(DialogInterface.BUTTON_POSITIVE, myResourcesUtil.getString(android.R.string.ok), listener);
        return dlg;
    }

    /**
     * Create an AlertDialog with an "OK" button using string resources
     *
     * @param title resources
     * @param message resources
     * @param args Arguments referenced by the format specifiers in the format string.  If there are more arguments than format specifiers, the extra arguments are ignored.
     */
    public AlertDialog makeSimpleOkAlert(int title, int message, Object... args) {
        // A resource id of 0 leaves the title or message null instead of looking up resource 0.
        String myTitle=null;
        String myMsg=null;

        if (title != 0)
            myTitle = myResourcesUtil.getString(title);
        if (message != 0)
            myMsg = myResourcesUtil.getString(message);

        return makeSimpleOkAlert(myTitle, myMsg, args);
    }

    /**
     * The destructive method of the monitors to be called during "onStop"
     */
    public void OnStop() {

        // Always runs only after some level handler returns true. The default fallback returns
        // true, so this stops at level 13.
        new ManageApiLevel() {

            @Override
            public boolean Always() {
                shutdownInternetDetection();
                shutdownErrorDetector();
                return true;
            }
        }.doHighest();
    }

    /**
     * The setup method of the monitors to be called during "onResume"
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

    /**
     * The setup method of the monitors to be called during "onCreateView"
     */
    public void OnCreateView() {

        new ManageApiLevel() {
            // The status bar colour is set from level 21 up; 22 is reached by falling
            // through to on21.
            @Override
            @TargetApi(21)
            public boolean on21() {
                if (myContext != null) {
                    if (myContext instanceof Activity) {
                        ((Activity)myContext).getWindow().setStatusBarColor(myResourcesUtil.getColor(R.color.fp_bg_darl));
                    }
                }
                return true;
            }

            @Override
            @TargetApi(21)
            public boolean on23() {
                if (myContext != null) {
                    if (myContext instanceof Activity) {
                        ((Activity)myContext).getWindow().setStatusBarColor(myResourcesUtil.getColor(R.color.fp_bg_darl));
                    }
                }
                return true;
            }

            @Override
            public boolean Always() {
                // Always runs after the level handler, once a level has returned true.
                SetupInternetDetection();
                SetupErrorDetector();
                return true;
            }
        }.doHighest();
    }

    public void OnDestroy() {
        if (myNoInternetDialog != null) {
            if (myNoInternetDialog.isShowing()) {
                 myNoInternetDialog.dismiss();
            }
        }
    }

    public static CommonBehaviorUtils of(Context context) {
        return new CommonBehaviorUtils(context);
    }

    public static CommonBehaviorUtils of(Context context, Activity activity) {
        CommonBehaviorUtils util = new CommonBehaviorUtils(context);
        util.myActivity = activity;
        util.myFpApp = (FpopApp) activity.getApplication();
        return util;
    }

    /**
     * Writes the current connection state into the shared CONNECTION_STATE exchanger under
     * M_CONNECTEDb, which the listener in SetupInternetDetection reads.
     */
    private void DoInternetTest() {

        //read internet connectivity
        DataExchangeCenter center = DataExchangeCenter.access(new DataExchangeCenterFlags().Service());
        DataExchanger des = center.getOrCreate("CONNECTION_STATE");
        Data public_data = des.get();

        boolean isConnected;

        ConnectivityManager cm = (ConnectivityManager) myContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        isConnected = (networkInfo != null && networkInfo.isConnected());

        try {
            public_data.getJson().put("M_CONNECTEDb", isConnected);
            des.set(public_data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void SetupInternetDetection() {

        if (myNoInternetCallbacks != null) {
            // already enrolled
            return;
        }

        DataExchangeCenter center = DataExchangeCenter.access(new DataExchangeCenterFlags().Activity());
        DataExchanger des2 = center.getOrCreate("CONNECTION_STATE");

        //set up monitor to update the view
        myNoInternetCallbacks = des2.enrollOnChange(new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modified) {
                try {
                    Data pb_data = modified.getNew();
                    boolean isConnected = pb_data.getJson().getBoolean("M_CONNECTEDb");
                    for(int ii : myInternetDependedIds) {
                        // getView must have been set first, or findViewById throws; the exception
                        // is caught below and the update is lost.
                        View v = getView().findViewById(ii);
                        if (v != null)
                            v.setEnabled(isConnected);
                    }

                    if (isConnected) {
                        if (myNoInternetDialog != null) {
                            //seems reasonable to force the no internet dialog to dismiss now
                            myNoInternetDialog.dismiss();
                        }
                    } else {
                        if (myContext instanceof Activity) {
                            // The dialog is built on the Activity context, the only context that
                            // gets here.
                            myNoInternetDialog = new AlertDialog.Builder(myContext)
                                    .setTitle(R.string.my_telvelix_app)
                                    .setMessage(R.string.no_network_detected)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Clearing the field lets the next disconnect build a
                                            // new dialog.
                                            myNoInternetDialog = null;
                                        }
                                    })
                                    .show();
                        } else if (myNoInternetDialog != null) {
                            myNoInternetDialog.dismiss();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private boolean shutdownErrorDetector() {
        boolean removed = BaseCentralizedCommand.removeAnyCommandStatusCallback(ourErrorDetector);
        ourErrorDetector = null;
        return removed;
    }

    private void shutdownInternetDetection() {
        DataExchangeCenter center = DataExchangeCenter.access(new DataExchangeCenterFlags().Activity());
        DataExchanger des2 = center.getOrCreate("CONNECTION_STATE");
        // Callbacks are removed from a CONNECTION_STATE exchanger reached the same way as in
        // setup, so setup and shutdown must use the same flags.
        des2.dismissOnChange(myNoInternetCallbacks);
        myNoInternetCallbacks = null;
    }

    private void SetupErrorDetector() {

        if (ourErrorDetector != null) {
            // already enrolled
            return;
        }

        ourErrorDetector = BaseCentralizedCommand.addAnyCommandStatusCallback(new SimpleCommandCallbacks() {
            @Override
            public void onStatusChangeWithCode(ProcedureStatus oldStatus, ProcedureStatus newStatus, CentralizedCommand myCentralizedCommand, String errCode, String errMsg) {
                // Only ERROR and FAILED raise a dialog. The code "C99" is shown as a no-internet
                // error.
                if (newStatus == ProcedureStatus.ERROR || newStatus == ProcedureStatus.FAILED) {
                    try {
                        // The dialog is stored in myNoInternetDialog, so OnDestroy and a later
                        // reconnect dismiss it as well.
                        myNoInternetDialog = new AlertDialog.Builder(myContext)
                                .setTitle(R.string.my_telvelix_app)
                                .setMessage("We apologize.\n"
                                        + (errCode.equals("C99") ? "No Internet Error" : "Error: " + myCentralizedCommand.getErrorCode() + "-" + errCode)
                                        + " was encountered.\n"
                                        + "\n"
                                        + "Please try checking your internet connection, logging out and then restarting myPhoneApp.")
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    //pass in a set of IDs that need to be enabled or disabled based on the connectivity of the UI
    public void setEnabledOnlyWithInternetUsingIds(int... ids) {
        // Stores the array itself, not a copy.
        myInternetDependedIds = ids;
    }


    public CommonBehaviorUtils(Context context) {
        myContext = context;
        myResourcesUtil = ResourcesUtils.access(context);
        if (context instanceof Activity) {
            myActivity = (Activity) context;
            myFpApp = (FpopApp) myActivity.getApplication();
        }
    }

    public Activity getActivity() {
        return myActivity;
    }

    public void onStart() {}

    public void reportScreen(String component) {
    }

    public View getView() {
        return myView;
    }

    public void setView(View view) {
        this.myView = view;
    }
}
