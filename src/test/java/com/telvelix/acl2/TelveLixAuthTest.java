package com.telvelix.acl2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.exceptions.InvalidGrantException;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.TokenInfo;
import com.telvelix.acl2.requests.LoginPasswordAuthRequest;
import com.telvelix.acl2.requests.PhoneAccountInfoRequest;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.stubserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;

/** OAuth grants through the app's own request classes and TelveLixApiService, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TelveLixAuthTest {

    private Context context;
    private SharedPreferencesAuthTokenStorage storage;

    @Before
    public void setUp() {
        ApiServer.start();
        ApiServer.reset();
        ApiServer.createAccount("15551230001", "ann@example.com", "secret1", "Ann", "Lee", "plus");
        context = RuntimeEnvironment.getApplication();
        storage = new SharedPreferencesAuthTokenStorage(context);
    }

    private void login(String user, String password) throws Exception {
        LoginPasswordAuthRequest request = new LoginPasswordAuthRequest(context, user, password);
        TelveLixApiService.instance.addRequest(request, context);
        request.loadDataFromNetwork();
    }

    @Test
    public void passwordGrantStoresTokensThatTheApiAccepts() throws Exception {
        // Logs in by e-mail; the later test logs in by phone number.
        login("ann@example.com", "secret1");

        assertNotNull(storage.getAccessToken());
        assertNotNull(storage.getRefreshToken());
        // The stored expiry must exceed one day, 24 * 3600 = 86400 seconds.
        assertTrue(storage.getTokenExpiresIn() > 24 * 3600);
        Response<AccountInfo> info = TelveLixApiService.instance.getService()
                .getPhoneAccountInfo(false, 0, storage.getAccessToken(), null, null, null).execute();
        assertEquals(200, info.code());
        assertEquals("15551230001", info.body().getPhoneNumber());
    }

    @Test
    public void wrongPasswordIsAnInvalidGrantAndStoresNothing() throws Exception {
        try {
            login("ann@example.com", "wrong");
            fail("wrong password accepted");
        } catch (InvalidGrantException e) {
            // LoginActivity shows its log-in error on exactly this description
            assertEquals("Invalid user credentials", e.getDescription());
        }
        // A rejected grant leaves no access token behind.
        assertNull(storage.getAccessToken());
    }

    @Test
    public void addRequestFetchesAMissingAccessTokenWithTheRefreshToken() throws Exception {
        login("15551230001", "secret1");
        // Drops the access token but keeps the refresh token, with expiry 0.
        storage.updateTokens(new TokenInfo(null, storage.getRefreshToken(), 0));

        PhoneAccountInfoRequest request = new PhoneAccountInfoRequest();
        // addRequest must refresh the token itself before returning, since the next line checks
        // storage right away.
        TelveLixApiService.instance.addRequest(request, context);

        assertNotNull(storage.getAccessToken());
        assertEquals("Ann", request.loadData(storage.getAccessToken()).execute().body().getFirstName());
    }
}
