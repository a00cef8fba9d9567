/*
 * Drives the login and account-status dialogs, tying stored tokens, typed credentials and a
 * Passable callback together. doCheckTryDeviceIdThenLogin reuses a saved access token when there
 * is one; otherwise it tries storeToken through authWithDeviceIdFallbackToUsernamePasswordLogin. A
 * FAILURE result passed to handleStoreTokenResult opens doLoginRequest, whose failure dialog loops
 * back to it through Retry until the user logs in or closes. The callback receives true on success
 * and null when the user chooses Close. doLoginRequestWithLock is a blocking variant that returns
 * a request object instead of calling back, and doStatusResponse warns about accounts that are not
 * active.
 */
package com.telvelix.vvm.fpvoicemailsystem.interaction;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.AccountStatusAndMessage;
import com.telvelix.acl2.requests.LoginPasswordAuthRequest;
import com.telvelix.acl2.util.reporting.RemoteReporting;
import com.telvelix.vvm.R;
import com.telvelix.acl2.util.AndroidUtil;
import com.telvelix.vvm.fpvoicemailsystem.Passable;
import com.telvelix.vvm.fpvoicemailsystem.TokenUtil;

public class DialogUtil {


    /**
     * Any result other than exactly FAILURE, null included, counts as success and calls
     * retryCallback with true when one is given; FAILURE instead opens the credential dialog with
     * the same callback. Returns null so it fits a Void-returning callback.
     */
    public static Void handleStoreTokenResult(Context context, TelveLix telveLix, Passable<Void, Boolean> retryCallback, String result){
        if("FAILURE".equals(result)){
            doLoginRequest(context, telveLix, retryCallback);
        }else {
            if (retryCallback != null){
                retryCallback.process(true);
            }
        }
        return null;
    }

    /**
     * Does a check against device id first, and if it fails, it continues to the
     * standard username password authorization.
     * If check with device id passes, success(true) is returned
     */
    public static void authWithDeviceIdFallbackToUsernamePasswordLogin(Context context,
                                                                       TelveLix telveLix,
                                                                       Passable<Void, Boolean> retryCallback) {

        TokenUtil.storeToken(context, new DialogUtilPassable(context, telveLix, retryCallback));
    }

    public static void doCheckTryDeviceIdThenLogin(Context context,
                                                   TelveLix telveLix,
                                                   Passable<Void, Boolean> retryCallback){

        SharedPreferencesAuthTokenStorage spaStorage = new SharedPreferencesAuthTokenStorage(context);
        String uuid = spaStorage.getAccessToken();
        String username = TokenUtil.loadPhone(context);
        // The shortcut needs a non-empty stored access token and a saved phone number; the token
        // then becomes current and the callback gets true with no network call. Here retryCallback
        // is invoked without a null check, so callers must supply one.
        if (uuid != null && !uuid.equals("") && username != null){
            TokenUtil.setCurrentToken(uuid);
            retryCallback.process(true);
        }else {
            authWithDeviceIdFallbackToUsernamePasswordLogin(context, telveLix, retryCallback);
        }
    }

    public static void doLoginRequest(final Context context,
                                      final TelveLix telveLix,
                                      final Passable<Void, Boolean> retryCallback){

        // New EditText views are built on every call, so the dialog shown after a Retry has empty
        // fields.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input1 = new EditText(context);
        input1.setHint(R.string.username);
        input1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final EditText input2 = new EditText(context);
        input2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input2.setHint(R.string.password);
        layout.addView(input1);
        layout.addView(input2);

        // Not cancelable, so back presses and outside taps cannot dismiss it; only the Login and
        // Close buttons end it.
        final AlertDialog alert = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(layout)
                .create();

        alert.setMessage(context.getString(R.string.login));
        String positiveText = context.getString(R.string.login);
        String negativeText = context.getString(R.string.close_app);

        alert.setButton(AlertDialog.BUTTON_POSITIVE, positiveText, (di, i) -> {
            final ProgressDialog mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(context.getResources().getString(R.string.please_waiting_3p));
            // Any exception from show is printed and the login request still proceeds without the
            // progress indicator.
            try {
                mProgressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            TokenUtil.storeToken(true, context, input1.getText().toString(), input2.getText().toString(), result -> {
                // Dismissed before either branch runs, so the next dialog or the caller's next
                // step is not covered by it.
                mProgressDialog.dismiss();
                if (result.equals("FAILURE")) {
                    // The failure dialog's Retry calls doLoginRequest again with the same
                    // callback, so retryCallback is only called once the user succeeds or closes.
                    doLoginRequestFailure(context, telveLix, retryCallback);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "manual");
                    RemoteReporting.singleton().report(context, "login_success", bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "manual");
                    RemoteReporting.singleton().report(context, "login_success", bundle);
                    retryCallback.process(true);
                }
                return null;
            });
        });
        alert.setButton(AlertDialog.BUTTON_NEGATIVE, negativeText, (DialogInterface.OnClickListener) (dialog, which) -> {
            // Close reports null rather than false, so callers can tell a user exit apart from a
            // success.
            retryCallback.process(null);
        });

        // Only an Activity context shows the dialog; with any other context nothing appears and
        // retryCallback is never called.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> {
                try {
                    alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    /**
     * Retry is the only button and the dialog cannot be cancelled, so the user's single way
     * forward is a fresh login dialog.
     */
    public static void doLoginRequestFailure(final Context context, final TelveLix telveLix, final Passable<Void, Boolean> retryCallback) {
        final AlertDialog alert = new AlertDialog.Builder(context).create();
        alert.setCancelable(false);

        alert.setMessage(context.getString(R.string.failed));

        alert.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.retry),
                (dialog1, which1) -> {
                    doLoginRequest(context, telveLix, retryCallback);
                });

        try {
            alert.show();
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Shows a login dialog on the UI thread and blocks the caller until the user
     * answers or five minutes pass.
     */
    public static LoginPasswordAuthRequest doLoginRequestWithLock(final Activity activity) {
        // Must be called off the UI thread: the caller waits on this lock while the dialog is
        // built and shown on the UI thread, so waiting there would hold the very thread the dialog
        // needs.
        final Object lock = new Object();

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input1 = new EditText(activity);
        input1.setHint(R.string.username);
        input1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        final EditText input2 = new EditText(activity);
        input2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        input2.setHint(R.string.password);
        layout.addView(input1);
        layout.addView(input2);

        try {
            // One-element array so the button lambdas can hand the request back to the waiting
            // thread.
            final LoginPasswordAuthRequest[] authRequestsTemp = new LoginPasswordAuthRequest[1];

            Runnable runnable = () -> {
                final AlertDialog alert = new AlertDialog.Builder(activity)
                        .setCancelable(false)
                        .setView(layout)
                        .create();

                alert.setMessage(activity.getString(R.string.login));

                String positiveText = activity.getString(R.string.login);
                String negativeText = activity.getString(R.string.close_app);
                alert.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, (dialog, which) -> {
                    // Writing the result and notifying while holding the lock makes the value
                    // visible to the caller once wait returns.
                    synchronized (lock) {
                        authRequestsTemp[0] = new LoginPasswordAuthRequest(activity,
                                input1.getText().toString(), input2.getText().toString());
                        lock.notify();
                    }
                });
                alert.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, (dialog, which) -> {
                    synchronized (lock) {
                        authRequestsTemp[0] = null;
                        // Close also finishes the activity, and the caller receives null.
                        activity.finish();
                        lock.notify();
                    }
                });


                Runnable runnable2 = () -> {
                    try {
                        alert.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                };
                // Showing is queued again on the UI thread, so it runs after the current runnable
                // has finished.
                new Handler().post(runnable2);
            };

            // runOnUiThread is called while the lock is held and wait releases it, so no button
            // press can notify before the caller is waiting.
            synchronized (lock) {
                activity.runOnUiThread(runnable);
                try {
                    // wait for 5 minutes, then return null
                    lock.wait(5 * 60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Null comes back on timeout after 300000 ms, on interruption, or after Close;
                // otherwise it is the request built from the typed credentials.
                return authRequestsTemp[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static AlertDialog doStatusResponse(final Context context, final AccountInfo accountInfo) {

        AccountStatusAndMessage.Status status = accountInfo.getAccountStatusAndMessage().getStatus();
        int code = accountInfo.getAccountStatusAndMessage().getCode();
        String messageRoot = "";

        // ACTIVE returns null without showing anything; SUSPENDED and CANCELLED pick their own
        // text, and any other status leaves the first line empty.
        switch (status) {
            case ACTIVE:
                return null;
            case SUSPENDED:
                messageRoot = context.getString(R.string.account_suspended_msg);
                break;
            case CANCELLED:
                messageRoot = context.getString(R.string.account_cancelled_msg);
                break;
            default:
                messageRoot = "";
                break;
        }

        // The message is the root text, a line break, the visit-site text, a blank line, then the
        // error-code label with the numeric code appended directly, so code 17 makes the message
        // end with the label followed by 17.
        String message = new StringBuilder().append(messageRoot).append("\n")
            .append(context.getString(R.string.account_issue_visit_site))
            .append("\n\n")
            .append(context.getString(R.string.error_code))
            .append(code)
            .toString();

        SharedPreferencesAuthTokenStorage spaStorage = new SharedPreferencesAuthTokenStorage(context);
        String uuid = spaStorage.getAccessToken();

        String positiveText = context.getString(android.R.string.ok);
        String negativeText = context.getString(android.R.string.cancel);
        // The link joins telvelix_url, then /?, then the access_token label, an equals sign and
        // the stored token, giving base/?label=token.
        String siteLinkText1 = context.getString(R.string.telvelix_url) + "/?";
        String siteLinkText2 = context.getString(R.string.access_token) + "=" + uuid;

        // Kept in an array so the button lambdas can read it; it stays null for a non-Activity
        // context, and then the buttons only close the dialog.
        final Activity[] activity = new Activity[]{null};
        if (context instanceof Activity) {
            activity[0] = (Activity) context;
        }

        final AlertDialog alertDialog = new AlertDialog.Builder(context).setCancelable(false)
            .setTitle(R.string.account_status_issue_title)
            .setMessage(message)
            .setPositiveButton(positiveText, (dialog, which) -> {
                try {
                    AndroidUtil.OpenUrl(context, siteLinkText1 + siteLinkText2);
                    if (activity[0] != null) {
                        activity[0].finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            })
            .setNegativeButton(negativeText, (dialog, which) -> {
                if (activity[0] != null) {
                    activity[0].finish();
                }
            }).create();

        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned even if show threw, so callers get the dialog whether or not it is visible.
        return alertDialog;
    }
}
