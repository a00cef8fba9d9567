/*
 * Logs a user in with a user name and password and publishes the resulting tokens. setup stores
 * the credentials under the REQUIRED key. sysInvokeRequested reads them back and calls login,
 * which clears the HTTP cache, stored preferences and stored tokens before sending a
 * password-grant OAuth request. On success the token info is saved, ConfigurationService.SKIP_AUTH
 * is set, and the access token, refresh token and user name are written to the ACCESS_DATA
 * exchanger before the status becomes FINISHED. The status moves through PROGRESSING and PENDING,
 * then ends as FINISHED, ERROR or FAILED.
 */
package com.telvelix.phone.apilib.command;

import android.content.Context;
import android.content.Intent;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.GrantType;
import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.model.TokenInfo;
import com.telvelix.acl2.requests.LoginPasswordAuthRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.QueueStyle;
import com.telvelix.phone.apilib.scs.ccs.ThreadType;
import com.telvelix.phone.apilib.scs.ccs.TypedBaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterFlags;
import com.telvelix.phone.apilib.system.Syms;
import com.telvelix.phone.service.ConfigurationService;
import com.telvelix.phone.ui.prefs.PrefsTelveLixUpdate;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Logs the user in with user name and password.
 *
 * required data:
 * USERNAME_S and PASSWORD_S stored under the REQUIRED key.
 */
public class UserLogin extends TypedBaseCentralizedCommand<UserLogin> implements Syms.AccessUserData {

    /**
     * Keys used by setup. SYM_KEY, USERNAMEs and PASSWORDs hold the same strings as SYM_LOGIN,
     * LOGIN_USER_NAME and LOGIN_PASSWORD, which sysInvokeRequested reads, so the two sets must
     * stay equal.
     */
    public interface REQUIRED {
        public static final String SYM_KEY = "REQUIRED";
        public static final String USERNAMEs = "USERNAME_S";
        public static final String PASSWORDs = "PASSWORD_S";
    }

    public static String LOGIN_USER_NAME = "USERNAME_S";
    public static String LOGIN_PASSWORD = "PASSWORD_S";

    public static String SYM_ACCOUNT = "SYM_ACCOUNT";

    public static String JSON_ACCESS_TOKEN = "token";
    public static String JSON_REFRESH_TOKEN = "refreshToken";

    public static String SYM_LOGIN = "REQUIRED";

    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public ThreadType getProcedureNeedsThread() {
        return ThreadType.NO;
    }

    /**
     * Passes the token pair from the OAuth response to loginSuccessProcedure. Any exception thrown
     * there reaches the caller, and in onSuccess that caller turns it into ERROR.
     */
    public void processOAuthToken(OAuthToken oAuthToken, String userName) throws Exception {

        loginSuccessProcedure(userName, oAuthToken.getAccessToken(), oAuthToken.getRefreshToken());

    }

    /**
     * If the credentials cannot be read, the status becomes ERROR.
     */
    @Override
    public void sysInvokeRequested() {

        setProcedureStatus(ProcedureStatus.PROGRESSING);
        // SYM_LOGIN is "REQUIRED", the same key that setup stores under.
        Data args = getData(SYM_LOGIN);
        JSONObject json = args.getJson();
        try {
            login(json.getString(LOGIN_USER_NAME), json.getString(LOGIN_PASSWORD));
        } catch (Exception e) {
            setProcedureStatus(ProcedureStatus.ERROR);
            e.printStackTrace();
        }
    }

    /**
     * Publishes the token pair and user name to the ACCESS_DATA exchanger.
     *
     * @param userName
     * @param S_ACCESS_TOKEN
     * @param S_ACCESS_REFRESH
     * @throws JSONException
     */
    private void loginSuccessProcedure(String userName, String S_ACCESS_TOKEN, String S_ACCESS_REFRESH) throws JSONException, Exception {

        // Each put returns the Data, so the three values are chained into one object.
        Data facts = new Data().put("M_ACCESS_TOKEN", S_ACCESS_TOKEN).put("M_ACCESS_REFRESH", S_ACCESS_REFRESH).put("M_USER_NAME", userName);

        // getOrCreate creates the exchanger when none exists yet, so publishing also works on the
        // first login.
        DataExchangeCenter.access(new DataExchangeCenterFlags().Command()).getOrCreate("ACCESS_DATA").set(facts);
    }

    private void login(final String userName, final String password) {

        final AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper) getTypedHelper();
        final Context context = helper.getContext();
        // The status stays PENDING until the auth callback sets a new one.
        setProcedureStatus(ProcedureStatus.PENDING);

        final TelveLix api = TelveLixApiService.instance.getService();
        try {
            // Cached HTTP responses are cleared before the new session. An IOException is only
            // printed, and login continues.
            TelveLixApiService.instance.getCache().evictAll();
        } catch (IOException e) {
            e.printStackTrace();
        }

        PrefsTelveLixUpdate.clearData(FpopApp.getAppContext(), true, false);
        final SharedPreferencesAuthTokenStorage authTokenStorage = new SharedPreferencesAuthTokenStorage(context);
        // The stored tokens are replaced with an empty TokenInfo before the request, so after a
        // failed login no earlier token remains stored.
        authTokenStorage.updateTokens(new TokenInfo(null, null, 0, null));

        final LoginPasswordAuthRequest request = new LoginPasswordAuthRequest(context, userName, password);
        // The request is registered with the service before its call is built.
        TelveLixApiService.instance.addRequest(request, context);
        // Password grant: the request supplies the authorization header value together with the
        // user name and password.
        final Call<OAuthToken> authCall = api.authWithUsernameAndPassword(request.getAuthHeaderValue(),
                request.getUsername(),
                request.getPassword(),
                GrantType.password);
        authCall.enqueue(new BaseRequestListener<OAuthToken>(context) {

            @Override
            public void onFailure(@NotNull final Call<OAuthToken> call, Throwable t) {
                DataCounter.enqueueWork(FpopApp.getAppContext(),
                        new Intent(helper.getContext(), DataCounter.class),
                        "UserLogin_LoginPasswordAuthRequest_failure");
                super.onFailure(call, t);
                // A transport failure ends as FAILED and leaves the token storage empty.
                setProcedureStatus(ProcedureStatus.FAILED);
            }

            @Override
            public void onTelveLixException(Call<OAuthToken> call, Response<OAuthToken> response) {
                // A refused login (4xx, e.g. 400 invalid_grant for a wrong password) ends the command
                // too, so it can be tried again.
                super.onTelveLixException(call, response);
                setProcedureStatus(ProcedureStatus.FAILED);
            }

            @Override
            public void onSuccess(final Call<OAuthToken> call, final Response<OAuthToken> response) {
                DataCounter.enqueueWork(FpopApp.getAppContext(),
                        new Intent(helper.getContext(), DataCounter.class),
                        "UserLogin_LoginPasswordAuthRequest_success");
                // The new tokens are saved first, so they stay stored even if publishing below
                // fails.
                authTokenStorage.updateTokens(response.body().getTokenInfo());

                setProcedureStatus(ProcedureStatus.PROGRESSING);

                // A static flag, set once a login has succeeded.
                ConfigurationService.SKIP_AUTH = true;
                try {
                    processOAuthToken(response.body(), userName);
                    setProcedureStatus(ProcedureStatus.FINISHED);
                } catch (Exception e) {
                    // Publishing failed: the status is ERROR, although the tokens were already
                    // saved above.
                    setProcedureStatus(ProcedureStatus.ERROR);
                    e.printStackTrace();
                }
            }
        });
    }

    public static UserLogin setup(String userName, String password) {

        // Creates the command with a plain constructor. The credentials are stored as input under
        // REQUIRED, and a storage failure is only printed.
        UserLogin cmd = new UserLogin();
        Data input = new Data();
        input.put(REQUIRED.USERNAMEs, userName);
        input.put(REQUIRED.PASSWORDs, password);
        try {
            cmd.genOrStoreInput(REQUIRED.SYM_KEY, input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cmd;
    }

    @Override
    public boolean isManager() {
        return false;
    }

    @Override
    public boolean isProcedure() {
        return true;
    }

    @Override
    public String getErrorCode() {
        return "UL";
    }

    @Override
    public String getSysName() {
        return "user_login";
    }

    @Override
    public boolean needsNetwork() {
        return true;
    }
}
