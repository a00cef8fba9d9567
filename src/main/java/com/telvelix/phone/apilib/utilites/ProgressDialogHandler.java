/*
 * Shows a progress dialog with a deadline. show() posts myRunnable on a new Handler after
 * myMilliSecs, and unless dismiss() or a cancel comes first, that runnable closes the progress
 * dialog, shows the timeout alert if one is set and runs the timeout runnable. dismiss() removes
 * the pending callback and marks the work finished. setCancel() lets the cancel button or a dialog
 * cancel run an action and then dismiss. The flags myShowing, myFinishedState and myCancelState
 * are shared by all these paths.
 */
package com.telvelix.phone.apilib.utilites;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class ProgressDialogHandler {
    public ProgressDialog myProgressDialog;
    public AlertDialog myTimeoutAlertDialog;
    public long myMilliSecs;
    public Context myContext;
    public String myId;
    public Handler myHandler;
    public boolean myShowing;
    public boolean myFinishedState;
    public boolean myCancelState;
    public Runnable myRunnable;
    public Runnable myTimeoutRunnable;

    public ProgressDialogHandler(final Context context, final String id, ProgressDialog progressDialog, AlertDialog TimeoutAlertDialog, long milliSecs) {
        myContext = context;
        myId = id;
        myProgressDialog = progressDialog;
        myTimeoutAlertDialog = TimeoutAlertDialog;
        myMilliSecs = milliSecs;
        myRunnable = new Runnable() {
            @Override
            public void run() {
                // Stops a run that is still queued after dismiss() or a cancel; the
                // non-short-circuit | gives the same result here as ||.
                if (myCancelState | myFinishedState) return;
                myShowing = false;
                try {
                    myProgressDialog.dismiss();

                    if (myTimeoutAlertDialog != null)
                        myTimeoutAlertDialog.show();

                    // Drops any further posts of this runnable on the current handler.
                    myHandler.removeCallbacks(myRunnable);
                    if (myTimeoutRunnable != null)
                        myTimeoutRunnable.run();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }

            }
        };
    }

    /**
     * Unlike dismiss(true), there is no null check, so the timeout alert must be set.
     */
    public void TriggerTimeout() {
        myTimeoutAlertDialog.show();
    }
    public boolean isShowing() {
        return myShowing;
    }

    /**
     * Read by the next show(); a delay already posted is not changed.
     */
    public void setTimeout(long milliSecs) {
        myMilliSecs = milliSecs;
    }

    public ProgressDialog getProgressDialog() {
        return myProgressDialog;
    }

    public void setProgressDialog(ProgressDialog progressDialog) {
        myProgressDialog = progressDialog;
    }

    public AlertDialog getTimeoutAlertDialog() {
        return myTimeoutAlertDialog;
    }

    public void setTimeoutAlertDialog(AlertDialog TimeoutAlertDialog) {
        myTimeoutAlertDialog = TimeoutAlertDialog;
    }

    public void setTimeoutRunnable(Runnable timeoutRunnable) {
        myTimeoutRunnable = timeoutRunnable;
    }

    public void setRunnable(Runnable dialogRunnable) {
        // Replaces the timeout task; show() posts whichever runnable is set at that moment.
        myRunnable = dialogRunnable;
    }

    public ProgressDialogHandler show() {
        myShowing = true;
        myFinishedState = false;
        myCancelState = false;

        try {
            myProgressDialog.show();
            // new Handler() binds to the calling thread's Looper, so show() needs a Looper thread;
            // otherwise the error is printed after the dialog is shown, and no timeout is posted.
            myHandler = new Handler();
            myHandler.postDelayed(myRunnable, myMilliSecs);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return this;
    }

    public void dismiss(boolean timeout) {
        // dismiss() returns early when not showing, yet the timeout alert is still shown here when
        // asked.
        dismiss();
        if (timeout && myTimeoutAlertDialog != null) {
            myTimeoutAlertDialog.show();
        }
    }

    public void dismiss() {
        if (!myShowing) return;

        myShowing = false;
        myFinishedState = true;
        try {
            myHandler.removeCallbacks(myRunnable);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        try {
            myProgressDialog.dismiss();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public void onStop() {
        dismiss();
    }

    public void setCancel(final Runnable cancel_action) {

        if (cancel_action == null) {
            // No action means the dialog is not cancelable and gets a negative button with an
            // empty label and no listener.
            myProgressDialog.setCancelable(false);
            myProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "", (DialogInterface.OnClickListener) null);
        } else {
            myProgressDialog.setCancelable(true);
            myProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, ResourcesUtils.access(myContext).getString(android.R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is set before the action so the queued timeout cannot fire,
                            // and dismiss() then removes it.
                            myCancelState = true;
                            cancel_action.run();
                            ProgressDialogHandler.this.dismiss();
                        }
                    });

            myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    myCancelState = true;
                    cancel_action.run();
                    ProgressDialogHandler.this.dismiss();
                }
            });
        }
    }
}
