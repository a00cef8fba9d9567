/*
 * Login screen that shows a non-cancellable phone-and-password dialog as soon as it is created.
 * After validating the input and checking the network, it clears stored preferences and tokens,
 * then sends a password-grant OAuth request through the shared TelveLixApiService. On success it
 * stores the returned token, sets ConfigurationService.SKIP_AUTH, opens the home splash action and
 * finishes. On an error it reports the failure and builds a fresh login dialog. onCreate fills the
 * static mContext and mAcl, and submitLogin later reuses them.
 */
package com.telvelix.phone.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.GrantType;
import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.model.TokenInfo;
import com.telvelix.acl2.requests.LoginPasswordAuthRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiActivity;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.modules.base.StatusBarNotificationManager;
import com.telvelix.phone.modules.base.StatusBarNotificationManagerFactory;
import com.telvelix.phone.service.ConfigurationService;
import com.telvelix.phone.setup.dao.UserDao;
import com.telvelix.phone.ui.prefs.PrefsTelveLixUpdate;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class DeveloperLoginHelper extends TelveLixApiActivity {
    /**
     * Static, so the last number entered is shared across instances; the submit handler overwrites
     * it with the hyphen-free text.
     */
    public static String phone = "";


    /**
     * Both are set in onCreate; submitLogin fetches mAcl again if it is still null.
     */
    public static Context mContext;
    public static TelveLix mAcl;

    public final UserDao mUserDao = new UserDao(this);
    public StatusBarNotificationManager mStatusBarNotificationManager;


    /**
     * Builds a new Dialog on every call; it is called from onCreate and again after each failed
     * login. Because it is not cancellable, only the two buttons close it.
     */
    public void displayDialog() {
        Log.i(".. displaying the dialog.");
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.login_dialog);
        dialog.setTitle(getResources().getString(R.string.setup));
        dialog.setCancelable(false);

        final EditText phone_et = (EditText) dialog.findViewById(R.id.phone_et);
        final EditText password_et = (EditText) dialog.findViewById(R.id.password_et);

        final Button submit_btn = (Button) dialog.findViewById(R.id.submit_btn);
        final Button cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
        final CheckBox show_pswd = (CheckBox) dialog.findViewById(R.id.show_password_checkbox);

        // setting on click listener to the submit button
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hyphens are removed before validation, so "555-0100" becomes "5550100".
                phone = phone_et.getText().toString();
                phone = phone.replace("-", "");
                // Accepts an optional leading '+' followed by at least five digits only. "+12"
                // fails, and so does any number containing spaces or parentheses.
                if (!phone.matches("^[+]?[0-9]{5,}$")) {
                    Toast.makeText(DeveloperLoginHelper.this, "Please enter valid phone number", Toast.LENGTH_SHORT).show();
                } else {
                    // The network is checked before anything is cleared, so an offline attempt
                    // leaves the stored data untouched.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        MyUtils.showNonCancellableOKDialog(DeveloperLoginHelper.this, R.string.network_not_available, R.string.try_again);
                    } else {
                        PrefsTelveLixUpdate.clearData(DeveloperLoginHelper.this, false, false);
                        Log.i("Prefs are clean...");
                        submitLogin(phone, password_et.getText().toString());
                        // The request is asynchronous, so the dialog is gone before any result
                        // arrives; the error callbacks create a new one.
                        dialog.dismiss();
                    }
                }
            }
        });

        // setting on click listener to the cancel button
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closing the dialog box
                dialog.dismiss();
                // Cancelling closes the whole activity, not just the dialog.
                finish();
            }
        });

        show_pswd.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    password_et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // showing the dialog box
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These must be set before displayDialog, because the submit path uses mContext and mAcl.
        mContext = FpopApp.getAppContext();
        mAcl = TelveLixApiService.instance.getService();
        setContentView(R.layout.login_screen_ott);

        Log.i("-- onCreate()");
        mStatusBarNotificationManager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, this);
        displayDialog();

    }

    private void submitLogin(final String phone, String password) {
        try {
            // Creates the service singleton lazily if it does not exist yet, then empties its
            // cache. An IOException from evictAll is only printed and the login carries on.
            if (TelveLixApiService.instance == null) {
                TelveLixApiService.instance = new TelveLixApiService();
            }
            if (TelveLixApiService.instance.getCache() != null) {
                TelveLixApiService.instance.getCache().evictAll();
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
        // always clean preferences
        PrefsTelveLixUpdate.clearData(FpopApp.getAppContext(), true, false);
        final SharedPreferencesAuthTokenStorage authTokenStorage = new SharedPreferencesAuthTokenStorage(this);
        // Replaces any stored token with an empty TokenInfo before the request, so a failed login
        // leaves no earlier token behind.
        authTokenStorage.updateTokens(new TokenInfo(null, null, 0, null));

        final LoginPasswordAuthRequest authRequest = new LoginPasswordAuthRequest(
                FpopApp.getAppContext(), phone, password);
        // Registers the request with the service under the application context; the network call
        // itself goes through mAcl below.
        TelveLixApiService.instance.addRequest(authRequest, mContext);
        if (mAcl == null) {
            mAcl = TelveLixApiService.instance.getService();
        }
        // Asynchronous: the listener's callbacks run later, after displayDialog's dialog has
        // already been dismissed.
        mAcl.authWithUsernameAndPassword(authRequest.getAuthHeaderValue(),
                authRequest.getUsername(),
                authRequest.getPassword(), GrantType.password).
                enqueue(new BaseRequestListener<OAuthToken>(this) {
                    @Override
                    public void onTelveLixException(Call<OAuthToken> call, Response<OAuthToken> response) {
                        // The invalid-credentials error brings up a dialog, and it reopens
                        // the login dialog. Any other error description shows a short message
                        // and reopens the login dialog.
                        if (ErrorUtils.parseError(response).getDescription().equalsIgnoreCase("Invalid user credentials")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DeveloperLoginHelper.this);
                            builder.setTitle(DeveloperLoginHelper.this.getString(R.string.log_in_error_title))
                                    .setMessage(DeveloperLoginHelper.this.getString(R.string.log_in_error))
                                    .setCancelable(false)
                                    .setPositiveButton(DeveloperLoginHelper.this.getString(R.string.ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialog, final int id) {
                                                    dialog.cancel();
                                                    dialog.dismiss();
                                                    // A new login dialog appears only after the user
                                                    // acknowledges the error.
                                                    displayDialog();
                                                }
                                            });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        } else {
                            Toast.makeText(DeveloperLoginHelper.this, R.string.log_in_error_title, Toast.LENGTH_SHORT).show();
                            displayDialog();
                        }
                    }

                    @Override
                    public void onSuccess(Call<OAuthToken> call, Response<OAuthToken> response) {
                        Log.i("LoginPasswordAuthRequest.onRequestSuccess()");
                        // Counting work is queued before the token is stored.
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(DeveloperLoginHelper.this, DataCounter.class), "DeveloperLoginHelper_LoginPasswordAuthRequest");
                        // Persists the token from the response body, which the success path
                        // expects to be present.
                        authTokenStorage.updateTokens(response.body().getTokenInfo());
                        ConfigurationService.SKIP_AUTH = true;
                        final Intent registrationListActivityIntent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                        // With NEW_TASK, CLEAR_TOP and SINGLE_TOP, activities above an existing
                        // splash instance are cleared and that instance is reused; finishing this
                        // activity next removes the login screen from the back stack.
                        registrationListActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        DeveloperLoginHelper.this.startActivity(registrationListActivityIntent);
                        DeveloperLoginHelper.this.finish();
                    }
                });
    }
}
