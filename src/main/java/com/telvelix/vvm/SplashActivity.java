/*
 * Decides at start-up whether the user goes on to MainActivity or to PaywallActivity. onCreate
 * starts the login through DialogUtil.authWithDeviceIdFallbackToUsernamePasswordLogin. A
 * successful login leads to checkVVMEntitlement, which either skips the server or calls
 * fetchEntitlementStatus to ask for the user's entitlements over the shared TelveLix service. A
 * voicemail entitlement sets MainActivity's static entitlement flag and opens MainActivity;
 * without it, PaywallActivity opens only when the app type is VVM. aonActivityResult and
 * handleSuccessCases form a second path: they read a JSON result carried in an Intent and show an
 * error dialog for each failed request status.
 */
package com.telvelix.vvm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.model.Entitlement;
import com.telvelix.acl2.requests.EntitlementRequest;
import com.telvelix.vvm.acl.AclServicer;
import com.telvelix.vvm.acl.BaseRequestListener;
import com.telvelix.vvm.fpvoicemailsystem.Passable;
import com.telvelix.vvm.fpvoicemailsystem.TokenUtil;
import com.telvelix.vvm.fpvoicemailsystem.interaction.DialogUtil;
import com.telvelix.vvm.network.RestWebService;
import com.telvelix.vvm.utils.Log;
import com.telvelix.vvm.utils.MyUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Set;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import retrofit2.Call;
import retrofit2.Response;

/**
 * SplashActivity Class
 * The activity which is setting up Firebase Analytics.
 * Checking token, if successful then using that token to check for VVM entitlement.
 * If successful (user has a VVM entitlement) then starting MainActivity.
 * If not entitled, it starts the PaywallActivity.
 *
 */

public class SplashActivity extends Activity {


	/**
	 * Taken from AclServicer when the activity object is constructed, before onCreate. The same
	 * instance serves both the login calls and the getEntitlements request.
	 */
	public TelveLix mySpiceManager  = AclServicer.instance.getService();



        /**
         * Stays null until onCreate assigns it.
         */
        public FirebaseAnalytics mFirebaseAnalytics = null;

    /** Function to check the status/existence of entitlements */
    private void checkVVMEntitlement() {
        // Reached only from the login callback after a true result.
        Log.d("Checking for VVM entitlement.");

        // The window is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day. The value stored under this
        // key is read through MyUtils. A result of zero or more takes the shortcut below; a
        // negative result goes to the server request.
        long time = MyUtils.CompareCurrentTime(this, "checkVVMEntitlement_time_passed", 1000 * 60 * 60 * 24);
        if(time >= 0) {
            // Sets the flag directly, without any network call, so MainActivity sees the user as
            // entitled on this shortcut path.
            MainActivity.setEntitlement(true);
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);

            // Removes the splash screen so that Back from MainActivity does not return to it.
            finish();
        }
        else {
            fetchEntitlementStatus();
        }

    }

    /** This function displays a refresh reminder */
    private void displayRefreshPopup(final boolean canCancel) {
            // The callback ignores the login outcome and returns null either way, so nothing
            // follows the login on this path.
            final Passable<Void,Boolean> passable = new Passable<Void, Boolean>() {
                @Override
                public Void process(Boolean object) {
                    return null;
                }
            };
            DialogUtil.authWithDeviceIdFallbackToUsernamePasswordLogin(SplashActivity.this, mySpiceManager, passable);
    }

    /** A part of base login protocol */
    private void doStandardLoginProtocol(final Context context){

            // The login helper reports its outcome through this callback. True continues to the
            // entitlement check; false leaves the user on the splash screen.
            final Passable<Void,Boolean> passable = new Passable<Void, Boolean>() {
                @Override
                public Void process(Boolean resultStatus) {
                    if(resultStatus) {
                        checkVVMEntitlement();
                    }
                    else {
                        // setCancelable(false) and the lack of any button mean Back cannot dismiss
                        // this dialog.
                        new AlertDialog.Builder(SplashActivity.this)
                                .setCancelable(false)
                                .setMessage(context.getString(R.string.failed))
                                .create()
                                .show();
                    }
                    return null;
                }
            };
            DialogUtil.authWithDeviceIdFallbackToUsernamePasswordLogin(context, mySpiceManager, passable);
    }

    /**  Creating a EntitlementRequest object and pulling its status from server */
    private void fetchEntitlementStatus() {
        EntitlementRequest request = new EntitlementRequest();
        // Uses the token currently held by TokenUtil, so this must run after a successful login.
        // The BaseRequestListener is bound to this activity and handles the response callbacks.
        mySpiceManager.getEntitlements(TokenUtil.getCurrentTokenFromProvider()).enqueue(new BaseRequestListener<Set<Entitlement>>(SplashActivity.this) {


            @Override
            public void onFailure(Call<Set<Entitlement>> call, Throwable t) {
                // Looks two levels down the cause chain, at the cause of the cause. If t has no
                // cause, the result is null and the SSL branch is skipped.
                Throwable cause = t.getCause() != null ? t.getCause().getCause() : null;
                if (cause instanceof SSLPeerUnverifiedException){
                    AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                    AlertDialog alert;
                    builder.setMessage(R.string.connection_terminated_dialog_text)
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                    // The EXIT extra asks the activity that receives it to close.
                                    // onCreate and onResume here act on the same flag.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    intent.putExtra("EXIT", true);
                                    startActivity(intent);
                                }
                            });
                    builder.setTitle(R.string.connection_terminated_dialog_title);
                    alert = builder.create();
                    alert.show();

                }

                // Runs for every failure, including the SSL case after its dialog has been shown,
                // so the base listener's own handling is never skipped.
                super.onFailure(call, t);
            }

            @Override
            public void onSuccess(Call<Set<Entitlement>> call, Response<Set<Entitlement>> response) {
                Set<Entitlement> responding_entitlements = response.body();
                // Only the VOICEMAIL member of the returned set decides the outcome; any other
                // entitlements are ignored.
                if (responding_entitlements.contains(Entitlement.VOICEMAIL)) {
                    /* MainActivity needs to know if VVM entitlement is active */
                    final String entitlementHash = MyUtils.EntitlmentHash(Entitlement.VOICEMAIL);
                    // Records the time under a key derived from the entitlement through
                    // MyUtils.EntitlmentHash.
                    MyUtils.StampTime(SplashActivity.this, entitlementHash);

                    MainActivity.setEntitlement(true);

                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);

                }
                else /* responding_entitlements not contains VVM */{
                    Log.d("User is NOT entitled for VVM starting PaywallActivity....");

                    // Resolves the app type lazily from the context saved by VVMInitProvider, so a
                    // later equals call does not run on a null appType.
                    if (FpopApp.appType == null) {
                        FpopApp.setAppType(VVMInitProvider.getVVMContext());
                    }
                    // For any app type other than VVM, no paywall opens and the activity simply
                    // finishes below.
                    if (FpopApp.appType.equals(FpopApp.AppType.VVM)) {
                        Intent i = new Intent(SplashActivity.this, PaywallActivity.class);
                        startActivity(i);
                    }

                    // Runs whether or not the paywall was started.
                    finish();
                }
            }



        });
    }

    /** Handling successfully responses */
    private void handleSuccessCases(final MainActivity.RequestType requestType, final Intent intent) {

        // Clears MainActivity's waiting state before the request type is checked, so even
        // unhandled types reset it.
        MainActivity.setWaiting(false);

        // Only CHECK_VM_ENTITLEMENT is handled; any other request type does nothing further here.
        switch (requestType) {
            case CHECK_VM_ENTITLEMENT:
                // Defaults to false, so a missing bundle, a missing string or unparsable JSON all
                // lead to the paywall branch.
                Boolean userHasVVMService = false;
                final Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    final RestWebService.ResponseDataType responseDataTypeObj = RestWebService.ResponseDataType.JSON_STRING;
                    final String responseDataTypeStr = responseDataTypeObj.name();
                    // The response text is stored under the enum's name, "JSON_STRING".
                    final String responseDataStr = bundle.getString(responseDataTypeStr);
                    if (null != responseDataStr) {
                        try {
                            final JSONObject jsonObject = new JSONObject(new JSONTokener(responseDataStr));
                            // For example, {"result":true} gives true. {} throws JSONException, is
                            // only logged, and leaves the value false.
                            userHasVVMService = jsonObject.getBoolean("result");
                        } catch (JSONException je) {
                            Log.i("JSONException", je.getMessage());
                        }
                    }
                }

                if (userHasVVMService) {
                    Log.i("User IS entitled for VVM");
                    MainActivity.setEntitlement(true);
                    startActivity(new Intent(this, MainActivity.class));

                    finish();
                } else {
                    /* The user is NOT entitled for VVM because the API gave result = false,
                    so the PaywallActivity is started. */
                    Log.i("User is NOT entitled for VVM starting PaywallActivity....");

                    if (FpopApp.appType == null) {
                        FpopApp.setAppType(VVMInitProvider.getVVMContext());
                    }
                    // As in onSuccess, the paywall opens only for the VVM app type, and the
                    // activity finishes in either case.
                    if (FpopApp.appType.equals(FpopApp.AppType.VVM)) {
                        final Intent paywall = new Intent(this, PaywallActivity.class);
                        startActivity(paywall);
                    }

                    finish();
                }
                break;
        }
    }

    /** A function checking whether the application is installed on device */
    private boolean isThisAppInstalled(String url) {
        PackageManager pm = getPackageManager();
        // The argument is treated as a package name. The result is false when the package is not
        // installed or has no launcher activity.
        return pm.getLaunchIntentForPackage(url) != null;
    }

    /** Handles the result of a web service request, showing an error dialog on failure */
    public void aonActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Not an onActivityResult override; it forwards to the superclass version itself.
        super.onActivityResult(requestCode, resultCode, intent);

        // Resets the download and progress indicators before dispatching, so they are cleared on
        // every status, including success.
        RestWebService.isDownloadInProgress = false;
        setProgressBarIndeterminateVisibility(false);
        setProgressBarVisibility(false);
        MainActivity.setWaiting(false);
        Log.i("onActivityResult");
        // Both codes are used as enum ordinals. A code outside the range of values() throws
        // ArrayIndexOutOfBoundsException before any dialog is shown.
        final MainActivity.RequestType requestType = MainActivity.RequestType.values()[requestCode];
        final RestWebService.RequestStatus requestStatus = RestWebService.RequestStatus.values()[resultCode];
        Log.d("requestType: " + requestType.name());
        Log.d("requestStatus is: " + requestStatus.name());

        switch (requestStatus) {
            // Only SUCCESS goes on to parse the response. Every error status shows a one-button
            // dialog and leaves the user on this screen.
            case SUCCESS:
                handleSuccessCases(requestType, intent);
                break;
            case URL_ERROR:
                MyUtils.showOKDialog(SplashActivity.this,
                        getString(R.string.URL_error_dialog_title),
                        getString(R.string.URL_error_dialog_text) + "\n{" + requestType + "}");
                break;
            case IO_ERROR:
                MyUtils.showOKDialog(SplashActivity.this,
                        getString(R.string.IO_error_dialog_title),
                        getString(R.string.IO_error_dialog_text) + "\n{" + requestType + "}");
                break;
            case JSON_ERROR:
                MyUtils.showOKDialog(SplashActivity.this,
                        getString(R.string.parse_error_dialog_title),
                        getString(R.string.parse_error_dialog_text) + "\n{" + requestType + "}");
                break;
            case TIME_OUT_ERROR:
                MyUtils.showOKDialog(SplashActivity.this,
                        getString(R.string.timeout_error_dialog_title),
                        getString(R.string.timeout_error_dialog_text) + "\n{" + requestType + "}");
                break;
            case CONNECTION_ERROR:

                // Unlike most other cases, this message does not include the request type; the
                // SD-card and memory-full dialogs below omit it too.
                MyUtils.showOKDialog(SplashActivity.this,
                        getString(R.string.connection_error_dialog_title),
                        getResources().getString(R.string.network_connection_error));
                break;
            case NOT_FOUND_ERROR:
                MyUtils.showOKDialog(SplashActivity.this,
                        getString(R.string.error_dialog_title),
                        getString(R.string.not_available_resource_text) + "\n{" + requestType + "}");
                break;
            case DOWNLOAD_ERROR:
                MyUtils.showOKDialog(SplashActivity.this,
                        getString(R.string.download_error_dialog_title),
                        getString(R.string.network_connection_error) + "\n{" + requestType + "}");
                break;

            case GENERAL_ERROR:
                MyUtils.showOKDialog(SplashActivity.this,
                        getString(R.string.general_error_dialog_title),
                        getString(R.string.general_error_dialog_text) + "\n{" + requestType + "}");
                break;
            case PERMISSION_ERROR:
                MyUtils.showOKDialog(SplashActivity.this,
                        getString(R.string.write_perm_error_dialog_title),
                        getString(R.string.write_perm_error_dialog_text) + "\n{" + requestType + "}");
                break;
            case MISSING_SD_CARD_ERROR:
                MyUtils.showOKDialog(SplashActivity.this,
                        getString(R.string.missing_sd_card_error_dialog_title),
                        getString(R.string.missing_sd_card_error_dialog_text));
                break;
            case MEMORY_FULL_ERROR:
                MyUtils.showOKDialog(SplashActivity.this,
                        getString(R.string.memory_full_error_dialog_title),
                        getString(R.string.memory_full_error_dialog_text));
                break;
            default:
                // Any status not listed above is ignored silently.
                break;
        }
    }

    /** A creator of this activity, sets up analytics and starts the login protocol */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any dialog from the login flow can appear over it.
        setContentView(R.layout.splash_screen);
        /* Firebase integration */
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Log.i("Retrieving token from messaging app.");
        /* Finish when started with the 'EXIT' extra */
        Bundle bnd = getIntent().getExtras();
        // The bundle is null when the launching Intent has no extras, so the EXIT flag defaults to
        // false.
        if (bnd != null) {
            boolean exitApp = bnd.getBoolean("EXIT", false);
            if (exitApp) {
                finish();
            }
        }

        // Passes the activity itself as the context, which the login helper uses for its dialogs
        // and this method uses for string lookup.
        doStandardLoginProtocol(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        /* Finish when started with the 'EXIT' extra */
        Bundle bnd = getIntent().getExtras();
        // Checks the same launching Intent again on each resume.
        if (bnd != null) {
            boolean exitApp = bnd.getBoolean("EXIT", false);
            if (exitApp) {
                finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }




}
