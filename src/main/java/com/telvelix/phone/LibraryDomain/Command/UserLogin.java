/*
 * Command that logs a user in with a user name and password. setup builds a command that holds
 * both values as input Data. sysInvokeRequested reads them back, and login sends a
 * LoginPasswordAuthRequest whose listener hands the returned OAuth token to processOAuthToken and
 * then loginSuccessProcedure. The status goes to PROGRESSING, then PENDING while the request is
 * out, then PROGRESSING again on a reply. It ends as FINISHED, as FAILED on a request failure, or
 * as ERROR when reading input or storing the tokens throws.
 */
package com.telvelix.phone.LibraryDomain.Command;

import android.content.Context;

import com.telvelix.acl.common.BaseRequestListener;
import com.telvelix.acl.model.OAuthToken;
import com.telvelix.acl.requests.LoginPasswordAuthRequest;
import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.json.JSONException;
import org.json.JSONObject;

/** Access command let you log in via User name and Password.
 * On success it stores the access token, refresh token and user name in the "ACCESS_DATA" exchanger.
 */
public class UserLogin extends TypedBaseCentralizedCommand<UserLogin> implements Syms.AccessUserData {

    /** Encapsulates input for {@link com.telvelix.phone.LibraryDomain.Command.UserLogin}*/
    public interface REQUIRED
    {
        /**
         * These key values equal LOGIN_USER_NAME, LOGIN_PASSWORD and SYM_LOGIN, which
         * sysInvokeRequested reads, while setup writes with these, so both sets must change
         * together.
         */
        String USERNAMEs = "USERNAME_S";
        String PASSWORDs = "PASSWORD_S";
        String SYM_KEY = "REQUIRED";
    }

    private void loginSuccessProcedure(String loginUserName, String token, String refreshToken) throws JSONException, Exception {
        final Data data        = new Data();
        // The exchanger is fetched with command flags and created on the first login; each
        // successful login calls set with a new Data holding the three values.
        final DataExchanger ex = DataExchangeCenter.access(new DataExchangeCenterFlags().Command())
                .getOrCreate("ACCESS_DATA");

        data.put("M_ACCESS_TOKEN", token);
        data.put("M_ACCESS_REFRESH", refreshToken);
        data.put("M_USER_NAME", loginUserName);

        ex.set(data);
    }

    private void login(final String username, String password) {
        final AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper)getTypedHelper();
        final Context context = helper.getContext();
        // PENDING is set before execute, so this line can never overwrite a status that the
        // listener has already set.
        setProcedureStatus(ProcedureStatus.PENDING);

        getNetRequester().execute(new LoginPasswordAuthRequest(context, username, password),
                new BaseRequestListener<OAuthToken>(context) {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        super.onRequestFailure(spiceException);
                        setProcedureStatus(ProcedureStatus.FAILED);
                    }

                    @Override
                    public void onRequestSuccess(OAuthToken oAuthToken) {
                        setProcedureStatus(ProcedureStatus.PROGRESSING);
                        try {
                            // Any exception from storing the tokens skips FINISHED and ends the
                            // command as ERROR.
                            processOAuthToken(oAuthToken, username);
                            setProcedureStatus(ProcedureStatus.FINISHED);
                        } catch (Exception e) {
                            setProcedureStatus(ProcedureStatus.ERROR);
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Exceptions from storing the tokens propagate to the caller rather than being handled here.
     */
    public void processOAuthToken(OAuthToken mAuthResponse, String loginUserName) throws Exception {
        loginSuccessProcedure( loginUserName, mAuthResponse.getAccessToken(), mAuthResponse.getRefreshToken());
    }
    @Override
    protected void sysInvokeRequested() {
        setProcedureStatus(ProcedureStatus.PROGRESSING);

        Data input = getData(SYM_LOGIN);
        // getJson is called outside the try, so only the key lookups and the login call are caught
        // below.
        JSONObject jsonInput = input.getJson();
        try {
            String username = jsonInput.getString(LOGIN_USER_NAME);
            String password = jsonInput.getString(LOGIN_PASSWORD);
            login(username, password);
        } catch (Exception e) {
            setProcedureStatus(ProcedureStatus.ERROR);
            e.printStackTrace();
        }
    }

    /**
     * The command is built with new; if storing the input throws, the error is printed and the
     * command is still returned, possibly without input.
     */
    public static UserLogin setup(String loginUserName, String loginPassWord){
        UserLogin result = new UserLogin();
        Data data = new Data();

        data.put(REQUIRED.USERNAMEs , loginUserName);
        data.put(REQUIRED.PASSWORDs , loginPassWord);

        try {
            result.genOrStoreInput(REQUIRED.SYM_KEY, data);
        } catch ( Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String LOGIN_USER_NAME = "USERNAME_S";
    public static String LOGIN_PASSWORD = "PASSWORD_S";
    public static String JSON_ACCESS_TOKEN = "token";
    public static String JSON_REFRESH_TOKEN = "refreshToken";
    public static String SYM_LOGIN = "REQUIRED";
    public static String SYM_ACCOUNT = "SYM_ACCOUNT";

    @Override
    public boolean isValid() {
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
    public boolean isProcedure() {
        return true;
    }

    @Override
    public ThreadType getProcedureNeedsThread() {
        return ThreadType.NO;
    }

    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public boolean needsNetwork() {
        return true;
    }

    @Override
    public boolean isManager() {
        return false;
    }

}
