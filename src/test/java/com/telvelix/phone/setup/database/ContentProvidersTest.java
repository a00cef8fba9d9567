/*
 * Checks that the user content provider, reached through the content resolver at its authority and
 * user table, returns the signed-in account in exactly one row. The row's external id is compared
 * with the account's e-mail, and its token columns with what the auth token storage holds.
 */
package com.telvelix.phone.setup.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.phone.ui.messages.MessagingTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's user provider, as declared in the manifest, answers through the content resolver. */
@RunWith(RobolectricTestRunner.class)
public class ContentProvidersTest {

    @Test
    public void userProviderGivesTheSignedInUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MessagingTestSupport.configuredAccount(app);
        ContentResolver cr = app.getContentResolver();
        SharedPreferencesAuthTokenStorage tokens = new SharedPreferencesAuthTokenStorage(app);

        Cursor user = cr.query(Uri.parse("content://" + UserContentProvider.AUTHORITY + "/" + UserContentProvider.USER_TABLE),
                null, null, null, null);
        assertNotNull(user);
        // Only one row is accepted; a second user row fails here.
        assertEquals(1, user.getCount());
        user.moveToFirst();
        assertEquals("ann@example.com", user.getString(user.getColumnIndex("external_id")));
        assertEquals(tokens.getAccessToken(), user.getString(user.getColumnIndex("token")));
        // A non-empty access token rules out passing the comparison above with an empty value on
        // both sides.
        assertTrue(tokens.getAccessToken().length() > 0);
        assertEquals(tokens.getRefreshToken(), user.getString(user.getColumnIndex("refresh_token")));
        assertEquals(604800L, user.getLong(user.getColumnIndex("expires_in")));
        // The cursor is closed only when every assertion passes; a failure leaves it open.
        user.close();
    }
}
