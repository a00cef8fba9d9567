/*
 * Obtains an OAuth access token by one of two routes and hands it to a Passable callback, or the
 * FAILURE string instead. The SIM route checks READ_PHONE_STATE on API 23 and up through a static
 * ManagePermission. It then identifies the SIMs and fetches account info with the token already
 * held in SharedPreferencesAuthTokenStorage. The login route authenticates with a username and
 * password, stores the returned tokens and sets the use_login flag. Both routes save the account
 * id and phone number to the private "fpvvm" preferences, which the load methods read back, and
 * may set the shared static ourToken.
 */
package com.telvelix.vvm.fpvoicemailsystem;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.GrantType;
import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.model.PhoneSimIdentification;
import com.telvelix.acl2.requests.IdentificationRequestSim;
import com.telvelix.acl2.requests.LoginPasswordAuthRequest;
import com.telvelix.acl2.requests.PhoneAccountInfoRequestV2;
import com.telvelix.acl2.util.AndroidPermission;
import com.telvelix.acl2.util.DeviceIdUtil;
import com.telvelix.acl2.util.ManageApiLevel;
import com.telvelix.acl2.util.ManagePermission;
import com.telvelix.vvm.acl.AclServicer;
import com.telvelix.vvm.acl.BaseRequestListener;
import com.telvelix.vvm.utils.Log;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Response;

public class TokenUtil {
    /**
     * Process-wide current token, written only by setCurrentToken and read by
     * getCurrentTokenFromProvider. It stays null until a storeToken route sets it, and the login
     * route sets it only when cache is true.
     */
    public static String ourToken;

    public interface FetchTokenResults {
        /**
         * Sent to the Passable in place of a token when a route fails, so callers compare the
         * result against this exact string before using it.
         */
        public final String FAILURE = "FAILURE";
    }

    /**
     * Identifies the device by its SIM, then fetches account info with the stored access token and
     * saves the account id and phone number. The callback gets that token when both succeed, and
     * FAILURE when either fails.
     */
    public static void storeToken(Context context, Passable<Void, String> passable) {
       // Held as a Runnable so the same fetch can start either from Granted after the permission
       // check or straight from fallback.
       final Runnable getToken = () -> {
           final TelveLix acl = AclServicer.instance.getService();
           String[] deviceSims = DeviceIdUtil.getDeviceSims(context, 2);
           // The first two entries of the SIM array feed the request, and its getIccid1 and
           // getIccid2 values are what identifySim receives.
           IdentificationRequestSim phoneSimIdentificationRequest = new IdentificationRequestSim(context, deviceSims[0], deviceSims[1]);
           acl
                   .identifySim(
                           phoneSimIdentificationRequest.getIccid1(), phoneSimIdentificationRequest.getIccid2())
                   .enqueue(new BaseRequestListener<PhoneSimIdentification>(context) {
                       @Override
                       public void onFailure(Call<PhoneSimIdentification> call, Throwable t) {
                           super.onFailure(call, t);
                           passable.process(FetchTokenResults.FAILURE);
                       }

                       @Override
                        public void onSuccess(Call<PhoneSimIdentification> call, Response<PhoneSimIdentification> response) {
                            // A random UUID with its dashes removed, 32 hex characters, identifies
                            // this account info request.
                            String guid = UUID.randomUUID().toString().replace("-", "");
                            Log.d("Generated GUID for account info request." + guid);
                            PhoneAccountInfoRequestV2 accountInfoRequest = new PhoneAccountInfoRequestV2(context, guid);
                            // The token sent with the account info request is whatever this
                            // storage already holds; the SIM route gets no new token of its own.
                            SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(context);
                            acl
                                    .getPhoneAccountInfoV2(false, 0, storage.getAccessToken(), accountInfoRequest.getGUID())
                                    .enqueue(new BaseRequestListener<AccountInfo>(context) {
                                        @Override
                                        public void onSuccess(Call<AccountInfo> call, Response<AccountInfo> response) {
                                            // An empty body leaves the stored username and phone
                                            // unchanged. The stored token works, so it is the one
                                            // handed on.
                                            if (response.body() != null) {
                                                storeUserName(context, response.body().getAccountId());
                                                storePhone(context, response.body().getPhoneNumber());
                                            }
                                            setCurrentToken(storage.getAccessToken());
                                            passable.process(getCurrentTokenFromProvider());
                                        }

                                        @Override
                                        public void onFailure(Call<AccountInfo> call, Throwable t) {
                                            // no usable stored token: fall back to the login
                                            super.onFailure(call, t);
                                            passable.process(FetchTokenResults.FAILURE);
                                        }
                                    });
                        }
                    });
       };

       // Kept in a static field so on23 below can reach it through getReadPermission; each call
       // replaces the previous instance.
       ourReadPermission = null;
       ourReadPermission = new ManagePermission(AndroidPermission.READ_PHONE_STATE)
       {
           @Override
           public Activity getActivity() {
               // The context must be an Activity here, or the cast throws ClassCastException.
               return ((Activity)context);
           }

           @TargetApi(Build.VERSION_CODES.M)
           @Override
           public int checkSelfPermission(String permission) {
               // Context.checkSelfPermission exists only from API 23, which the TargetApi
               // annotation records.
               return context.checkSelfPermission(permission);
           }

           @Override
           public void NoAccess() {
               // The dialog's positive button opens the app info screen; FAILURE is sent right
               // away, without waiting for the user's choice.
               showMessageOKCancel(
                       DeniedMessaged(),
                       (dialog, which) -> {  if( which == DialogInterface.BUTTON_POSITIVE) OpenAppInfo(); }
               );
               passable.process(FetchTokenResults.FAILURE);
           }

           @Override
           public void Granted() {
               // The token fetch only starts once READ_PHONE_STATE is granted. If access is
               // denied, the fetch never runs and the callback receives FAILURE.
               getToken.run();
           }
       };

       // on23 routes the fetch through the READ_PHONE_STATE check, while fallback starts it with
       // no runtime check.
       new ManageApiLevel() {
           @Override
           public boolean on23() {
               try {
                   getReadPermission().exe();
               } catch (Exception e) {
                   e.printStackTrace();
               }
               return true;
           }

           @Override
           public boolean fallback() {
               getToken.run();
               return true;
           }
       }.doHighest();

    }

    public static ManagePermission ourReadPermission;

    public static ManagePermission getReadPermission(){
        // Returns the instance made by the latest storeToken(Context, Passable) call, or null
        // before the first one.
        return ourReadPermission;
    }

    public static void setCurrentToken(String token) {
        ourToken = token;
    }

    public static String getCurrentTokenFromProvider() { return ourToken; }

    public static void storeUseLogin(Context context) {
        // Every store and load method uses the same private "fpvvm" preferences file. apply writes
        // to disk in the background, but a read straight after already sees the new value in
        // memory.
        SharedPreferences p = context.getSharedPreferences("fpvvm", Context.MODE_PRIVATE);
        p.edit().putBoolean("use_login", true).apply();
    }

    public static void storeUserName(Context context, String userName) {
        SharedPreferences p = context.getSharedPreferences("fpvvm", Context.MODE_PRIVATE);
        p.edit().putString("username", userName).apply();
    }

    public static void storePhone(Context context, String phone) {
        SharedPreferences p = context.getSharedPreferences("fpvvm", Context.MODE_PRIVATE);
        p.edit().putString("phone", phone).apply();
    }

    public static String loadUserName(Context context) {
        SharedPreferences p = context.getSharedPreferences("fpvvm", Context.MODE_PRIVATE);
        // Null when no username was ever stored; loadPhone uses the same null default.
        return p.getString("username", null);
    }

    public static String loadPhone(Context context) {
        SharedPreferences p = context.getSharedPreferences("fpvvm", Context.MODE_PRIVATE);
        return p.getString("phone", null);
    }

    public static boolean loadUseLogin(Context context) {
        SharedPreferences p = context.getSharedPreferences("fpvvm", Context.MODE_PRIVATE);
        // False until storeUseLogin has run.
        return p.getBoolean("use_login", false);
    }


    /**
     * Login route: the cache flag decides whether the new access token also goes into ourToken.
     */
    public static void storeToken(boolean cache, Context context, String username, String password, Passable<Void, String> passable) {
        LoginPasswordAuthRequest authRequest = new LoginPasswordAuthRequest(context, username, password);

        // The request is registered with AclServicer before the auth call is enqueued.
        AclServicer.instance.addRequest(authRequest, context);
        TelveLix acl = AclServicer.instance.getService();

        acl.authWithUsernameAndPassword(
                authRequest.getAuthHeaderValue(),
                authRequest.getUsername(),
                authRequest.getPassword(),
                GrantType.password
        ).enqueue(new BaseRequestListener<OAuthToken>(context) {
            @Override
            public void onFailure(Call<OAuthToken> call, Throwable t) {
                passable.process(FetchTokenResults.FAILURE);
                super.onFailure(call, t);
            }

            @Override
            public void onSuccess(Call<OAuthToken> call, Response<OAuthToken> response) {
                // kept where the registered request's storage keeps it, for the next start and the uploads
                if (response.body() != null)
                    authRequest.getAuthTokenStorage().updateTokens(response.body().getTokenInfo());

                // With cache false, ourToken keeps its earlier value, so the account info call
                // below sends that older token, or null if none was ever set.
                if (cache) {
                    if (response.body() != null)
                        setCurrentToken(response.body().getAccessToken());
                }

                String guid = UUID.randomUUID().toString().replace("-", "");
                Log.d("Generated GUID for account info request." + guid);

                final PhoneAccountInfoRequestV2 accountInfoRequest = new PhoneAccountInfoRequestV2(context, guid);

                // Enqueued and left to finish on its own: passable receives the token below before
                // this reply arrives, and a failure here is not reported to passable.
                acl.getPhoneAccountInfoV2(
                        false,
                        0,
                        getCurrentTokenFromProvider(),
                        accountInfoRequest.getGUID()).enqueue(new BaseRequestListener<AccountInfo>(context) {
                    @Override
                    public void onSuccess(Call<AccountInfo> call, Response<AccountInfo> response) {
                        if (response.body() != null) {
                            storeUserName(context, response.body().getAccountId());
                            storePhone(context, response.body().getPhoneNumber());
                        }
                    }
                });
                // use_login is set whether or not the body was present.
                storeUseLogin(context);
                // With no body, only an error is logged, and passable is never called.
                if (response.body() != null)
                    passable.process(response.body().getAccessToken());
                else
                        Log.e("Could not get token from response!");

            }
        });

    }

}
