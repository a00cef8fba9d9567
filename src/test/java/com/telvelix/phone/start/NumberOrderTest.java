/*
 * Runs three account flows end to end under Robolectric against ApiServer, which holds the
 * accounts and records every request by path. Before each test, StartSupport.serverWithAccount
 * seeds the server; after each test, the status kept by ConfigurationServiceV2 is reset. Each test
 * moves from screen to screen by taking the next started Intent from the shadow application and
 * opening it through StartSupport, so the nextActivity and nextScreen calls must follow the order
 * in which the app starts its screens. Work that finishes later is awaited through
 * StartSupport.waitFor with a condition.
 */
package com.telvelix.phone.start;

import static com.telvelix.phone.start.StartSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.phone.R;
import com.telvelix.phone.service.ConfigurationServiceV2;
import com.telvelix.phone.ui.login.AccountActivationActivity;
import com.telvelix.phone.ui.login.OrderPhoneNumberCompleteActivity;
import com.telvelix.phone.ui.login.PhoneNumberSelectionActivity;
import com.telvelix.phone.ui.login.SplashActivity;
import com.telvelix.phone.ui.login.WebViewActivity;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.stubserver.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An account without a number picks and orders one, then finishes its setup; the home screen of a
 * dormant line sends the user to the web site, whose page signs the app out when it is done; the
 * activation page's choose-number step reloads itself with the account's token.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberOrderTest {
    /**
     * The e-mail used to log in, to create the server account and to name the device account in
     * the first test.
     */
    private static final String BOB = "bob@example.com";

    @Before
    public void setUp() {
        StartSupport.serverWithAccount();
    }

    @After
    public void tearDown() {
        // ConfigurationServiceV2.setStatus is called statically, so its value is cleared here to
        // keep one test's configuration result from reaching the next.
        ConfigurationServiceV2.setStatus(null);
    }

    @Test
    public void accountWithoutNumberPicksAndOrdersOneThenFinishesSetup() throws Exception {
        // A null first argument creates the account with no phone number, which is what makes the
        // configuration stop and ask for one.
        ApiServer.createAccount(null, BOB, "secret2", "Bob", "Ray", "plus");
        // the phone's Google account, whose e-mail the configuration run after the order reads
        shadowOf(AccountManager.get(app())).addAccount(new Account(BOB, "com.google"));
        StartSupport.logIn(BOB, "secret2");

        // the configuration finds no number on the account and says so
        Intent missing = StartSupport.nextScreen();
        assertEquals(DialogActivity.class.getName(), missing.getComponent().getClassName());
        StartSupport.open(missing);
        // DialogActivity shows its message as an AlertDialog, so the latest shadow dialog is the
        // one it just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.phone_number_required), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click does not hand over the next screen at once, so the test waits until
        // one is queued before taking it.
        StartSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);

        Intent selection = StartSupport.nextActivity();
        assertEquals(PhoneNumberSelectionActivity.class.getName(), selection.getComponent().getClassName());
        PhoneNumberSelectionActivity select = StartSupport.<PhoneNumberSelectionActivity>open(selection).get();
        ((EditText) select.findViewById(R.id.areaCode)).setText("415");
        select.findViewById(R.id.get_numbers_button).performClick();
        RadioGroup numbers = select.findViewById(R.id.phone_number_radio_group);
        assertTrue("no numbers listed", StartSupport.waitFor(() -> numbers.getChildCount() > 0));
        // The first request recorded on the number-list path must carry the typed area code as its
        // area_code query value.
        assertEquals("415", ApiServer.requests("/phone/getnumbers/5").get(0).query.get("area_code"));
        RadioButton first = (RadioButton) numbers.getChildAt(0);
        // Keeps only the digits of the radio label; for example a label "+1 415-555-0123" becomes
        // "14155550123", which the next check accepts because the leading 1 is optional.
        String picked = first.getText().toString().replaceAll("\\D", "");
        assertTrue(picked, picked.matches("1?415555\\d{4}"));
        first.performClick();
        select.findViewById(R.id.order_number_btn).performClick();

        Intent order = StartSupport.nextActivity();
        assertEquals(OrderPhoneNumberCompleteActivity.class.getName(), order.getComponent().getClassName());
        // Ordering must close the selection screen, so the back stack does not return to it.
        assertTrue(select.isFinishing());
        OrderPhoneNumberCompleteActivity complete = StartSupport.<OrderPhoneNumberCompleteActivity>open(order).get();
        assertEquals(first.getText().toString(), ((TextView) complete.findViewById(R.id.phoneNumber)).getText().toString());
        // The next button is used as the sign that the order was confirmed, since it is checked
        // only after the order request had time to run.
        assertTrue("order not confirmed", StartSupport.waitFor(() -> complete.nextBtn.isEnabled()));
        // Exactly one order request must reach the server, so opening the completion screen does
        // not order the number twice.
        assertEquals(1, ApiServer.requests().stream().filter(r -> r.path.startsWith("/phone/ordernumber/")).count());
        // Only the last ten digits are compared because the picked value may carry a leading 1;
        // for example "14155550123" gives "4155550123".
        assertTrue(ApiServer.account(BOB).phoneNumber.replaceAll("\\D", "").endsWith(picked.substring(picked.length() - 10)));

        // next runs the configuration again, which now completes and opens the home screen
        complete.nextBtn.performClick();
        Intent home = StartSupport.nextScreen();
        assertEquals("com.telvelix.phone.ui.action.HOME_GLOBAL", home.getAction());
        assertTrue(complete.isFinishing());
        // A status of "OK" in the saved SIP config shows that the second configuration run
        // finished.
        assertEquals("OK", ((SipConfig) DataStore.get(DataStore.Key.SIP_CONFIG)).getStatus());
    }

    @Test
    public void homeOfADormantLineOffersItsReactivationPageOnTheWebSiteWhichLogsOutWhenDone() throws Exception {
        // The dormant flag on the new account is what makes the home screen's plan refresh treat
        // the line as inactive.
        ApiServer.createAccount("15551230002", BOB, "secret2", "Bob", "Ray", "plus").dormant = true;
        StartSupport.open(StartSupport.startToHome(BOB, "secret2"));

        // the home screen's plan refresh finds the line inactive and offers its reactivation
        Intent offer = null;
        // Drains the started activities until one targets DialogActivity. Intents that carry only
        // an action have no component, hence the null check. The loop ends with offer still null
        // once waitFor reports that nothing more was queued.
        for (Intent next; offer == null && StartSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null); ) {
            next = StartSupport.nextActivity();
            if (next.getComponent() != null && DialogActivity.class.getName().equals(next.getComponent().getClassName())) {
                offer = next;
            }
        }
        assertNotNull("home did not offer the reactivation", offer);
        StartSupport.open(offer);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.dormant_account_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartSupport.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);

        Intent page = StartSupport.nextActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity web = StartSupport.<WebViewActivity>open(page).get();
        SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(app());
        String url = shadowOf(web.mWebView).getLastLoadedUrl();
        // The page is loaded with the current access token as its accessToken query value.
        assertEquals("http://127.0.0.1:47180/web?accessToken=" + storage.getAccessToken(), url);
        // Fetching the same URL directly shows that the server answers it with a 200 HTML page.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        assertTrue(connection.getContentType().startsWith("text/html"));
        connection.disconnect();

        // the page's FP_Android.finish() when the line is reactivated: sign out and start over
        web.finishThis();
        assertTrue(web.isFinishing());
        // A null access token after finishThis is the sign-out.
        assertNull(storage.getAccessToken());
        Intent restart = StartSupport.nextActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        StartSupport.finishCalls();
    }

    @Test
    public void activationPageMissingUserReloadsWithTheTokenOnlyOnTheWebSite() throws Exception {
        StartSupport.startToHome(StartSupport.NUMBER, StartSupport.PASSWORD);
        // startToHome runs first so that a stored access token exists for the page to append.
        AccountActivationActivity activation = Robolectric.buildActivity(AccountActivationActivity.class).setup().get();
        String token = new SharedPreferencesAuthTokenStorage(app()).getAccessToken();
        // The bridge object is an inner instance bound to this activity, as the WebView would hold
        // it.
        AccountActivationActivity.AccountWebAppInterface page = activation.new AccountWebAppInterface(activation);

        // the page's call arrives on the WebView's bridge thread; the reload waits for the UI thread
        Thread bridge = new Thread(() -> page.missingUser("http://127.0.0.1:47180/web/choose"));
        bridge.start();
        // join ensures missingUser has returned; the reload is still only posted, so the WebView
        // has not loaded the choose URL yet.
        bridge.join();
        assertFalse(shadowOf(activation.mWebView).getLastLoadedUrl().startsWith("http://127.0.0.1:47180/web/choose"));
        // Idling the main looper runs the posted reload.
        shadowOf(Looper.getMainLooper()).idle();
        // The reload appends the token and stop=true to the URL the page passed in.
        assertEquals("http://127.0.0.1:47180/web/choose?accessToken=" + token + "&stop=true",
                shadowOf(activation.mWebView).getLastLoadedUrl());
        // A URL on another host must not be loaded, so the last loaded URL stays on the local
        // server.
        page.missingUser("http://elsewhere.example/choose");
        StartSupport.finishCalls();
        assertFalse(shadowOf(activation.mWebView).getLastLoadedUrl().startsWith("http://elsewhere.example"));
    }
}
