/*
 * Runs the app's own request classes against ApiServer. Before each test the server is started,
 * reset and given one account, and setUp logs in with LoginPasswordAuthRequest. It then reads the
 * access token that the login wrote to SharedPreferencesAuthTokenStorage. send registers each
 * AuthorizedRequest with TelveLixApiService.instance, executes it synchronously with that token,
 * and returns the raw Retrofit Response. Tests therefore check both the parsed body and what
 * ApiServer recorded: path, method, query and headers. The expired-token test enqueues instead and
 * pumps the main looper. The cache test replaces the service singleton so it gets a new client.
 */
package com.telvelix.acl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.Entitlement;
import com.telvelix.acl2.model.ListSmsResponse;
import com.telvelix.acl2.model.SendSmsResponse;
import com.telvelix.acl2.model.SmsMessage;
import com.telvelix.acl2.model.VmData;
import com.telvelix.acl2.model.VmListResponse;
import com.telvelix.acl2.model.VoicePlan;
import com.telvelix.acl2.requests.AddInternationalPlanRequest;
import com.telvelix.acl2.requests.ListSmsRequest;
import com.telvelix.acl2.requests.LoginPasswordAuthRequest;
import com.telvelix.acl2.requests.PhoneAccountInfoRequest;
import com.telvelix.acl2.requests.SendSmsRequest;
import com.telvelix.acl2.requests.VoicemailUrlsRequest;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.stubserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;
import retrofit2.Response;

/** Account, SMS and voicemail calls through the app's own requests, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TelveLixApiCallsTest {

    /**
     * The account's number: the tests compare it with the server's echo and pass it to ApiServer's
     * per-account helpers.
     */
    private static final String NUMBER = "15551230001";

    private Context context;
    private String token;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        // Reset comes after start so each test begins with no accounts or recorded requests from
        // earlier tests; the get(0) and size() checks on recorded requests rely on this.
        ApiServer.reset();
        ApiServer.createAccount(NUMBER, "ann@example.com", "secret1", "Ann", "Lee", "plus");
        context = RuntimeEnvironment.getApplication();
        // The login is registered with the service before loadDataFromNetwork, the same order send
        // uses for every authorized request.
        LoginPasswordAuthRequest login = new LoginPasswordAuthRequest(context, NUMBER, "secret1");
        TelveLixApiService.instance.addRequest(login, context);
        login.loadDataFromNetwork();
        // The token is read only after loadDataFromNetwork returns, so it is whatever that login
        // stored.
        token = new SharedPreferencesAuthTokenStorage(context).getAccessToken();
    }

    /**
     * Registers the request and then executes it on the test thread with setUp's token, returning
     * the whole Response so callers can read the body or the raw OkHttp response.
     */
    private <T> Response<T> send(AuthorizedRequest<T> request) throws Exception {
        TelveLixApiService.instance.addRequest(request, context);
        return request.loadData(token).execute();
    }

    @Test
    public void accountInfo() throws Exception {
        // The entitlement is added before the request so the account info sent back already lists
        // it.
        ApiServer.addEntitlement(NUMBER, "VOICEMAIL");
        AccountInfo info = send(new PhoneAccountInfoRequest()).body();

        assertEquals(NUMBER, info.getPhoneNumber());
        assertEquals(Country.US, info.getCountry());
        assertTrue(info.getEntitlements().contains(Entitlement.VOICEMAIL));
        assertTrue(info.getVoiceplan() instanceof VoicePlan);
        // The first recorded call to this path must carry an appIdVersion query value beginning
        // with "phone.".
        assertTrue(ApiServer.requests("/phone/account/info").get(0).query.get("appIdVersion").startsWith("phone."));
    }

    @Test
    public void sentSmsIsListedBack() throws Exception {
        // The group id is assigned by the server and is compared below with the listed message's
        // id.
        SendSmsResponse sent = send(new SendSmsRequest("15550009999", "hello there")).body();
        assertNotNull(sent.getGroupId());

        // Only one message has been sent since reset, so the listing must hold exactly that one.
        ListSmsResponse list = send(new ListSmsRequest(null, null, true, false, true, NUMBER)).body();
        assertEquals(1, list.getMessages().size());
        SmsMessage message = list.getMessages().get(0);
        assertEquals("hello there", message.getBody());
        assertEquals("15550009999", message.getTo());
        assertEquals(sent.getGroupId(), message.getGroupId());
    }

    @Test
    public void voicemailListNamesTheCaller() throws Exception {
        ApiServer.addEntitlement(NUMBER, "VOICEMAIL");
        ApiServer.addVoicemail(NUMBER, "15550001111");

        VmListResponse list = send(new VoicemailUrlsRequest()).body();
        assertEquals(1, list.getVmList().size());
        VmData vm = list.getVmList().iterator().next().getVm();
        assertEquals("15550001111", vm.getFrom());
        assertNotNull(vm.getRecordingSid());
    }

    @Test
    public void internationalPlanOrderGoesOutWithItsSkuAndToken() throws Exception {
        send(new AddInternationalPlanRequest("intl_world"));

        // The plan SKU travels in the path and the token as the accessToken query value, sent with
        // PUT.
        ApiServer.Request order = ApiServer.requests("/plan/order/international/intl_world").get(0);
        assertEquals("PUT", order.method);
        assertEquals(token, order.query.get("accessToken"));
    }

    @Test
    public void expiredTokenMakesTheAppsListenerWipeTheStoredTokens() throws Exception {
        // The token held in the token field is now refused by the server for this account.
        ApiServer.expireTokens(NUMBER);
        // A one-element array lets the anonymous listener record a success that the test can read
        // afterwards.
        final boolean[] succeeded = {false};
        PhoneAccountInfoRequest request = new PhoneAccountInfoRequest();
        TelveLixApiService.instance.addRequest(request, context);
        // Only onSuccess is overridden, so any handling of the refused call comes from
        // BaseRequestListener itself.
        request.loadData(token).enqueue(new BaseRequestListener<AccountInfo>(context) {
            @Override
            public void onSuccess(Call<AccountInfo> call, Response<AccountInfo> response) {
                succeeded[0] = true;
            }
        });

        SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(context);
        // Polls for up to 10 s; each pass idles the main looper so callbacks posted there run,
        // then sleeps 20 ms so the call can progress.
        long end = System.currentTimeMillis() + 10000;
        while (storage.getAccessToken() != null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(storage.getAccessToken());
        assertFalse(succeeded[0]);
    }

    @Test
    public void cacheHintServesARepeatFromTheResponseCache() throws Exception {
        // A new client keeps its cache in this test's cache directory (Robolectric removes earlier tests' ones).
        TelveLixApiService.instance = new TelveLixApiService();
        // The new service builds a new client, so no cached entry from another test can answer the
        // first call.
        TelveLix api = TelveLixApiService.instance.getService();

        // With the arguments true, 60000 the second identical call is answered from the response
        // cache, while false, 0 goes to the network, as the assertions below require.
        api.getPhoneAccountInfo(true, 60000, token, null, null, null).execute();
        Response<AccountInfo> cached = api.getPhoneAccountInfo(true, 60000, token, null, null, null).execute();
        Response<AccountInfo> fresh = api.getPhoneAccountInfo(false, 0, token, null, null, null).execute();

        assertNotNull(cached.raw().cacheResponse());
        assertNull(cached.raw().networkResponse());
        assertEquals(NUMBER, cached.body().getPhoneNumber());
        assertNotNull(fresh.raw().networkResponse());
        // Only the first and the fresh call reached the server; the cached one never did.
        assertEquals(2, ApiServer.requests("/phone/account/info").size());
        // The Applyresponsecache header must not arrive at the server on the first call.
        assertNull(ApiServer.requests("/phone/account/info").get(0).headers.get("Applyresponsecache"));
    }
}
