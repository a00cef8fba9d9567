/*
 * Shows a progress dialog with a timeout. show posts a delayed runnable that, unless dismiss or a
 * cancel came first, closes the dialog, shows the optional timeout alert and runs the optional
 * timeout runnable. The showing, finished and cancel flags are reset by each show and checked by
 * that runnable, so a timeout that fires after dismissal does nothing. Cancel handling is added
 * through setCancel.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class ProgressDialogHandler {
    private Handler myHandler;
    /**
     * Holds the timeout body. setRunnable replaces it and must be called before show, since show
     * posts whatever this field holds.
     */
    private Runnable myRunnable;
    public void setRunnable(Runnable runnable) {
        myRunnable = runnable;
    }

    private long myMilliSecs;
    private String myId;
    private Context myContext;
    private boolean myShowing;
    private boolean myFinishedState;
    private boolean myCancelState;
    private ProgressDialog myProgressDialog;
    public ProgressDialogHandler(Context context,String id,ProgressDialog progressDialog,AlertDialog timeoutAlertDialog,long milli){
        myContext = context;
        myId = id;
        myProgressDialog = progressDialog;
        myTimeoutAlertDialog = timeoutAlertDialog;
        myMilliSecs = milli;
        myRunnable = new Runnable() {
            @Override
            public void run() {
                // Either flag means the dialog has already ended, so the timeout does nothing.
                boolean canceled = myCancelState;
                boolean finished = myFinishedState;
                if (canceled | finished)
                    return;
                myShowing = false;
                try {
                    myProgressDialog.dismiss();
                    // The field is read when the timeout fires, so a later setTimeoutAlertDialog
                    // still applies.
                    if (myTimeoutAlertDialog != null)
                        myTimeoutAlertDialog.show();

                    myHandler.removeCallbacks(myRunnable);
                    if (myTimeoutRunnable != null)
                        myTimeoutRunnable.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }



            }
        };
    }
    private Runnable myTimeoutRunnable;

    public void setTimeoutRunnable(Runnable runnable) {
        myTimeoutRunnable = runnable;
    }

    private AlertDialog myTimeoutAlertDialog;
    public void TriggerTimeout(){
        myTimeoutAlertDialog.show();
    }
    /**
     * Acts only while showing, so a second call or a call after the timeout does nothing. Setting
     * finished keeps a pending timeout from running its actions.
     */
    public void dismiss(){
        if (myShowing){
            myShowing = false;
            myFinishedState = true;
            try {
                myHandler.removeCallbacks(myRunnable);
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                myProgressDialog.dismiss();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Shows the timeout alert after closing, even when the dialog was not showing.
     */
    public void dismiss(boolean triggerTimeout){
        dismiss();
        if ((triggerTimeout) && (myTimeoutAlertDialog != null)){
            myTimeoutAlertDialog.show();
        }
    }

    public ProgressDialog getProgressDialog() {
        return myProgressDialog;
    }

    public AlertDialog getTimeoutAlertDialog() {
        return myTimeoutAlertDialog;
    }

    public boolean isShowing() {
        return myShowing;
    }

    public void onStop() {
        dismiss();
    }
    /**
     * With an action, both the Cancel button and a system cancel such as back set the cancel flag,
     * run the action and then close. Passing null makes the dialog non-cancelable and sets the
     * button to an empty label with no listener.
     */
    public void setCancel(final Runnable cancel_action){
        if (cancel_action != null) {
            myProgressDialog.setCancelable(true);
            myProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE, ResourcesUtils.access(myContext).getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            myCancelState = true;
                            cancel_action.run();
                            ProgressDialogHandler.this.dismiss();
                        }
                    });
            myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    myCancelState = true;
                    cancel_action.run();
                    ProgressDialogHandler.this.dismiss();
                }
            });
        } else {
            myProgressDialog.setCancelable(false);
            myProgressDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"",(DialogInterface.OnClickListener)null);
        }
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        myProgressDialog = progressDialog;
    }

    /**
     * The new delay is used by the next show; a timeout already posted keeps its old delay.
     */
    public void setTimeout(long milli) {
        myMilliSecs = milli;
    }

    public void setTimeoutAlertDialog(AlertDialog timeoutAlertDialog) {
        myTimeoutAlertDialog = timeoutAlertDialog;
    }

    public ProgressDialogHandler show(){
        myShowing = true;
        myFinishedState = false;
        myCancelState = false;
        try {
            myProgressDialog.show();
            // Each show creates a new Handler bound to the calling thread's Looper. Failures,
            // including a thread without a Looper, are printed, and this is still returned.
            myHandler = new Handler();
            myHandler.postDelayed(myRunnable, myMilliSecs);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return this;
    }
}
