/*
 * Signs a user in with a phone number or an email address and a password. onCreate stores the API
 * client in the static mAcl, sets the layout and calls displayDialog, which binds the login button
 * and the show-password checkbox. A valid entry goes to submitLogin, which clears cached requests,
 * saved preferences and stored tokens before it sends a password-grant request. On success the new
 * tokens are saved, the home splash is started and this activity finishes. The invalid-credentials
 * error shows an alert that rebinds the form; any other error shows a toast.
 */
package com.telvelix.phone.ui.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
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
import com.telvelix.phone.ui.prefs.PrefsTelveLixUpdate;
import com.telvelix.phone.utils.ErrorUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.NetworkUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends TelveLixApiActivity {

    /**
     * Created in onCreate for the current app type.
     */
    public StatusBarNotificationManager mStatusBarNotificationManager;

    /**
     * Static and reassigned on every onCreate; submitLogin needs onCreate to have run first.
     */
    public static TelveLix mAcl;
    public ProgressDialog pd;
    /**
     * Static; holds the last entered text with dashes removed and is overwritten on every tap,
     * even when validation fails.
     */
    public static String phone = "";

    /**
     * Stale state is cleared before the new request is sent, so old cached responses or tokens
     * cannot carry over into this login.
     */
    private void submitLogin(String phoneNumber, String password)
    {
        // A new dialog is created on every call, and both callbacks dismiss the current one.
        pd = new ProgressDialog(LoginActivity.this);
        pd.setMessage("Logging in. Please wait...");
        pd.show();
        // just in case we have any old requests in the cache
        try {
            // An IOException is only printed, and the login goes on anyway.
            TelveLixApiService.instance.getCache().evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // clean any old login data
        PrefsTelveLixUpdate.clearData(FpopApp.getAppContext(), true, false);
        SharedPreferencesAuthTokenStorage mAuthTokenStorage = new SharedPreferencesAuthTokenStorage(LoginActivity.this);
        // Writing a TokenInfo of nulls and 0 blanks out the stored tokens before the new ones
        // arrive.
        mAuthTokenStorage.updateTokens(new TokenInfo(null, null, 0, null));

        final LoginPasswordAuthRequest request = new LoginPasswordAuthRequest(FpopApp.getAppContext(), phoneNumber, password);
        TelveLixApiService.instance.addRequest(request, this);
        // The auth header, username and password all come from the request built above; enqueue
        // runs asynchronously and reports through the listener's callbacks.
        mAcl.authWithUsernameAndPassword(request.getAuthHeaderValue(), request.getUsername(), request.getPassword(), GrantType.password)
                .enqueue(new BaseRequestListener<OAuthToken>(LoginActivity.this){
                    @Override
                    public void onSuccess(Call<OAuthToken> call, Response<OAuthToken> response) {
                        pd.dismiss();
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(LoginActivity.this, DataCounter.class), "LoginActivity_LoginPasswordAuthRequest_success");
                        Log.i("LoginPasswordAuthRequest.onRequestSuccess()");
                        mAuthTokenStorage.updateTokens(response.body().getTokenInfo());
                        // The static flag is set before the home screen starts, so it is already
                        // in place when that screen runs.
                        ConfigurationService.SKIP_AUTH = true;
                        // CLEAR_TOP with SINGLE_TOP reuses an existing home instance and removes
                        // the activities above it; finish then drops this screen from the back
                        // stack.
                        Intent i = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH").addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        );
                        startActivity(i);
                        finish();
                    }

                    @Override
                    public void onTelveLixException(Call<OAuthToken> call, Response<OAuthToken> response) {
                        pd.dismiss();
                        // Only this exact text, ignoring case, gets the alert; any other text
                        // shows as a toast, and TextUtils.isEmpty covers both null and empty,
                        // falling back to the generic title.
                        String description = ErrorUtils.parseError(response).getDescription();
                        if("Invalid user credentials".equalsIgnoreCase(description)) {

                          AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                          builder.setTitle(getString(R.string.log_in_error_title))
                                .setMessage(getString(R.string.log_in_error))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.ok),
                                   new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                      dialog.cancel();
                                      dialog.dismiss();
                                      // Rebinds the same views; each setter replaces the earlier
                                      // listener, so handlers do not pile up.
                                      displayDialog();
                                   }
                                });
                         builder.create().show();
                       } else {
                         Toast.makeText(LoginActivity.this, !TextUtils.isEmpty(description) ? description : getString(R.string.log_in_error_title), Toast.LENGTH_LONG).show();
                       }
                    }
        });
    }

    /**
     * Binds the login and checkbox listeners to the views of manual_login_activity; calling it
     * again replaces the listeners rather than adding more.
     */
    public void displayDialog()
    {
        final EditText phone_et = findViewById(R.id.phone_et);
        final EditText password_et = findViewById(R.id.password_et);
        Button button = findViewById(R.id.login_btn);
        CheckBox checkBox = findViewById(R.id.showPasswordCheckBox);

        button.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                phone = phone_et.getText().toString();
                phone = phone.replace("-", "");

                String emailAddress = phone_et.getText().toString();
                Log.d("mail_test", " mail is valid: " + Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches());
                // The pattern takes an optional leading + and then at least five digits:
                // "555-1234" becomes "5551234" and matches, while "+12" fails.
                Log.d("mail_test", " phone is valid: " + phone.matches("^[+]?[0-9]{5,}$"));

                // The email check uses the raw text and the phone check uses the dash-stripped
                // text.
                if (phone.matches("^[+]?[0-9]{5,}$") || Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
                    PrefsTelveLixUpdate.clearData(LoginActivity.this, false, false);
                    Log.i("Prefs are clean...");
                    // An email is sent unchanged; a phone number is sent without its dashes.
                    if(Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches())
                       submitLogin(emailAddress, password_et.getText().toString());
                    else
                       submitLogin(phone, password_et.getText().toString());
                } else {
                    // Network state is checked only after validation fails, so invalid input while
                    // offline shows the network dialog instead of the format toast.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        MyUtils.showNonCancellableOKDialog(LoginActivity.this, R.string.network_not_available, R.string.try_again);
                    } else {
                        Toast.makeText(LoginActivity.this, "Please enter valid email or phone number", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Checked sets only the password variation flag; unchecked combines
                // TYPE_CLASS_TEXT with that variation.
                if (isChecked) {
                    password_et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mAcl must be set before displayDialog lets the button call submitLogin.
        mAcl = TelveLixApiService.instance.getService();
        setContentView(R.layout.manual_login_activity);

        // Portrait is locked only on versions below Android O.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Log.i("-- onCreate()");
        mStatusBarNotificationManager =  StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, this);

        displayDialog();

    }

}
