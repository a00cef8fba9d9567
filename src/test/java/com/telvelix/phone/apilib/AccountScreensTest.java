/*
 * Drives apilib's account, billing and support screens through the nested Host activity against
 * ApiServer. Each test starts with a reset server holding one bundle_monthly account, a new
 * DataExchangeCenter, a connectivity broadcast and a Host already logged in with UserLogin.
 * Commands finish off the main thread and post results back, so waitFor polls while idling the
 * main looper. The helpers find list rows by title, click a view and build the activity its Intent
 * names, and confirm the latest AlertDialog. With these, tests follow a purchase or plan switch
 * from the click to the request ApiServer recorded and the account state it changed. Later tests
 * exercise single apilib pieces directly.
 */
package com.telvelix.phone.apilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.AccountStatusAndMessage;
import com.telvelix.phone.R;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.apilib.command.FetchAccountStatus;
import com.telvelix.phone.apilib.command.FetchAvailableAccountInfo;
import com.telvelix.phone.apilib.command.UserLogin;
import com.telvelix.phone.apilib.command.WebSafeVpn;
import com.telvelix.phone.apilib.scs.ach.AndroidBindHelper;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ccs.TypedCommandFactory;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchanger;
import com.telvelix.phone.apilib.scs.des.DataExchangerCallback;
import com.telvelix.phone.apilib.ui.activities.DetailsActivity;
import com.telvelix.phone.apilib.ui.activities.ManagePlanActivity;
import com.telvelix.phone.apilib.ui.activities.ManageServicesActivity;
import com.telvelix.phone.apilib.ui.activities.WebWrapper;
import com.telvelix.phone.apilib.ui.fragments.required.HandleMiscHeadlessFragment;
import com.telvelix.phone.apilib.ui.fragments.root.AccountFragment;
import com.telvelix.phone.apilib.ui.fragments.root.BillingFragment;
import com.telvelix.phone.apilib.ui.fragments.root.BillingSettingsActivity;
import com.telvelix.phone.apilib.ui.fragments.root.SupportFragment;
import com.telvelix.phone.apilib.utilites.HumanReadableUtil;
import com.telvelix.phone.apilib.utilites.NetworkUtils;
import com.telvelix.phone.ui.SipHome;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.stubserver.ApiServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** apilib's account screens, reached the way a host app reaches them (through {@link Host}). */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private static final String NUMBER = "15551230077";
    private static final String EMAIL = "zoe@example.com";

    /**
     * The apilib example (named in the README). Nothing in the phone app hosts apilib's root screens, so a host
     * app does, and this is its part and no more: it logs in with apilib's {@link UserLogin} command, which keeps
     * the token where apilib's screens read it, then shows AccountFragment, BillingFragment or SupportFragment and
     * takes their interactions. The screens open the plan, service, billing and web screens themselves.
     */
    public static class Host extends AppCompatActivity implements AccountFragment.OnFragmentInteractionListener,
            BillingFragment.OnFragmentInteractionListener, SupportFragment.OnFragmentInteractionListener {

        /**
         * Builds the command with a helper over this activity and starts it with sysInvoke. The
         * command is returned because it may finish later, and callers poll its ProcedureStatus; a
         * null password already shows ERROR when this returns.
         */
        public UserLogin logIn(String user, String password) {
            UserLogin login = UserLogin.setup(user, password);
            login.setHelper(new AndroidCentralizedCommandHelper(this));
            login.sysInvoke();
            return login;
        }

        public void show(Fragment screen) {
            // commitNow makes the fragment's view exist when show returns, since tests call
            // getView immediately afterwards.
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, screen).commitNow();
        }

        /**
         * Interactions reported by the three fragments are accepted and ignored.
         */
        @Override
        public void onFragmentInteraction(Uri uri) {
        }
    }

    /**
     * Created in setUp through the full activity lifecycle and already logged in as the setUp
     * account.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.reset();
        ApiServer.createAccount(NUMBER, EMAIL, "secret7", "Zoe", "Park", "bundle_monthly");
        DataExchangeCenter.ourInstance = new DataExchangeCenter(); // apilib's exchangers start empty, as in a new process
        // the system's connectivity broadcast reaches apilib's NetworkConnectivityReceiver
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host = Robolectric.buildActivity(Host.class).setup().get();
        UserLogin login = host.logIn(EMAIL, "secret7");
        // The screens read the token the login stores, so no test starts until the login reaches
        // FINISHED.
        waitFor("login", () -> login.getStatus() == ProcedureStatus.FINISHED);
    }

    /**
     * Polls for up to 15 s. Each pass idles the main looper before testing the condition, so
     * posted UI updates are visible, then sleeps 25 ms to let background work advance. It fails
     * with an AssertionError naming what it waited for.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * The view with this id must be a TextView, or the cast fails.
     */
    private static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    /**
     * Builds each row fresh, with no convertView, walking from the last position down. Rows whose
     * info view is not VISIBLE (divider rows) are skipped. With duplicate titles the highest
     * position wins, and with no match it fails.
     */
    private static View row(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            View row = adapter.getView(i, null, list);
            if (row.findViewById(R.id.info).getVisibility() == View.VISIBLE && title.equals(text(row, R.id.title))) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Clicks a view and starts the activity it opened, as the system would. */
    private <T extends AppCompatActivity> T open(View button, AppCompatActivity from, Class<T> screen) {
        // Robolectric records a started activity without launching it. The recorded Intent is
        // checked against the expected class and then used to build that activity through setup.
        button.performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static AlertDialog confirmLatest() {
        // Presses the positive button of the newest dialog and returns it so the caller can read
        // its message.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return confirm;
    }

    @Test
    public void hostLogsInAndReachesEveryAccountScreen() throws Exception {
        // The login's token, needed later to check the contact page URL.
        String token = new SharedPreferencesAuthTokenStorage(host).getAccessToken();
        AccountFragment account = new AccountFragment();
        host.show(account);
        View view = account.getView();
        waitFor("plan and services", () -> text(view, R.id.textview_plan_name).equals("Bundle Monthly")
                && text(view, R.id.services_count_text).equals("4 services available"));
        assertEquals("$25.00", text(view, R.id.textview_plan_price));
        // The total inside the main_data block shows the amount and unit on two lines.
        assertEquals("10.00\nGB", text(view.findViewById(R.id.main_data), R.id.textview_total));
        assertTrue(text(view, R.id.tv_logout).endsWith(EMAIL));

        // manage services: the list from the server, a purchase refused as unpaid, a service's details
        ManageServicesActivity services = open(view.findViewById(R.id.btn_manager_services), host, ManageServicesActivity.class);
        ListView list = services.findViewById(R.id.listview_subscripted);
        // The list is filled asynchronously, so the test waits until the adapter exists and holds
        // 5 rows.
        waitFor("services", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        row(list, "Premium Voice").findViewById(R.id.button).performClick();
        assertTrue(String.valueOf(shadowOf(confirmLatest()).getMessage()).contains("Premium Voice"));
        // The refusal arrives later as a new AlertDialog whose message includes the server's error
        // text.
        waitFor("refused purchase", () -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .contains("SV-E03-rc:402"));
        // Exactly one purchase request was made, and the server left the entitlement off the
        // account.
        assertEquals(1, ApiServer.requests("/service/add/premium_voice").size());
        assertFalse(ApiServer.account(NUMBER).entitlements.contains("PREMIUM_VOICE"));
        // Clicking the row itself, not its button, opens the details screen.
        DetailsActivity details = open(row(list, "Visual Voicemail"), services, DetailsActivity.class);
        assertEquals("Visual Voicemail", text(details.findViewById(android.R.id.content), R.id.title));

        // manage plan: the switch is refused as unpaid, and goes through once the account is paid
        ManagePlanActivity plans = open(view.findViewById(R.id.btn_manager_plan), host, ManagePlanActivity.class);
        ListView planList = plans.findViewById(R.id.listview_plans);
        waitFor("plan list", () -> planList.getAdapter() != null && planList.getAdapter().getCount() >= 4);
        row(planList, "Bundle Yearly").findViewById(R.id.button).performClick();
        assertTrue(String.valueOf(shadowOf(confirmLatest()).getMessage()).contains("Bundle Yearly"));
        waitFor("refusal dialog", () -> {
            Intent next = shadowOf(plans).peekNextStartedActivity();
            return next != null && DialogActivity.class.getName().equals(next.getComponent().getClassName());
        });
        shadowOf(plans).getNextStartedActivity();
        assertEquals("bundle_monthly", ApiServer.account(NUMBER).planSku);
        // Once the account is marked paid, the same switch is accepted.
        ApiServer.markPaid(NUMBER);
        row(planList, "Bundle Yearly").findViewById(R.id.button).performClick();
        confirmLatest();
        waitFor("accepted switch", () -> "bundle_yearly".equals(ApiServer.account(NUMBER).planSku)
                && "Purchase confirmed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        // Two replace requests reached the server: the refused one and the accepted one.
        assertEquals(2, ApiServer.requests("/bundle/plan/replace/bundle_yearly").size());

        // billing
        BillingFragment billing = new BillingFragment();
        host.show(billing);
        View billingView = billing.getView();
        waitFor("standing", () -> text(billingView, R.id.account_standing).equals("Good Standing"));
        TableLayout table = billingView.findViewById(R.id.transaction_table);
        // Transaction rows are added asynchronously, so the test waits until the table has any.
        waitFor("transactions", () -> table.getChildCount() > 0);
        open(billingView.findViewById(R.id.manage_billing_btn), host, BillingSettingsActivity.class);

        // support: the contact page opens with the login's token
        SupportFragment support = new SupportFragment();
        host.show(support);
        WebWrapper contact = open(support.getView().findViewById(R.id.email_behavior), host, WebWrapper.class);
        // The web view loads the app contact URL resource with the login's token appended as the
        // accessToken query value.
        assertEquals(host.getString(R.string.telvelix_url_app_contact) + "?accessToken=" + token,
                shadowOf((WebView) contact.findViewById(R.id.webView)).getLastLoadedUrl());

        // log out: back to the home screen, leaving the account screens
        AccountFragment again = new AccountFragment();
        host.show(again);
        again.getView().findViewById(R.id.tv_logout).performClick();
        Intent home = shadowOf(host).getNextStartedActivity();
        assertEquals(SipHome.class.getName(), home.getComponent().getClassName());
        // Logout starts SipHome with CLEAR_TOP set and finishes the host.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(host.isFinishing());
    }

    /** The account screen of an account the host logs in to with UserLogin. */
    private View accountScreen(String email, String password) throws Exception {
        // Logs in again on the same host as another account, then shows a new AccountFragment that
        // reads that account's data.
        UserLogin login = host.logIn(email, password);
        waitFor("login", () -> login.getStatus() == ProcedureStatus.FINISHED);
        AccountFragment account = new AccountFragment();
        host.show(account);
        return account.getView();
    }

    @Test
    public void yearlyBundleShowsItsPriceAndPeriod() throws Exception {
        // A second account is created after setUp's login, so the screen below must reflect the
        // new login rather than the setUp account.
        ApiServer.createAccount("15551230078", "yan@example.com", "secret8", "Yan", "Park", "bundle_yearly");
        View view = accountScreen("yan@example.com", "secret8");
        waitFor("plan", () -> text(view, R.id.textview_plan_name).equals("Bundle Yearly"));
        assertEquals("$250.00", text(view, R.id.textview_plan_price));
        assertEquals("Annual", text(view, R.id.textview_plan_period));

        ManagePlanActivity plans = open(view.findViewById(R.id.btn_manager_plan), host, ManagePlanActivity.class);
        ListView planList = plans.findViewById(R.id.listview_plans);
        waitFor("plan list", () -> planList.getAdapter() != null && planList.getAdapter().getCount() >= 4);
        // Clicking a plan row opens DetailsActivity with that plan's title and period.
        View details = open(row(planList, "Bundle Yearly"), plans, DetailsActivity.class).findViewById(android.R.id.content);
        assertEquals("Bundle Yearly", text(details, R.id.title));
        assertEquals("Annual", text(details, R.id.period));
        // the newest level's handler picks the background, not the fallback for old levels
        assertTrue(shadowOf((WebView) details.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data
                .contains("background-color:#FAFAFA;"));
    }

    @Test
    public void planPriceShowsOnADeviceOutsideUsGbAndEs() throws Exception {
        // The default currency code is process-wide, so the old one is saved here and restored in
        // finally for the other tests.
        String code = HumanReadableUtil.getDefaultCurrencyCode();
        HumanReadableUtil.setDefaultCurrencyCode(HumanReadableUtil.getCurrencyCode("CA")); // as set on a device in Canada
        try {
            AccountFragment account = new AccountFragment();
            host.show(account);
            View view = account.getView();
            waitFor("plan", () -> text(view, R.id.textview_plan_name).equals("Bundle Monthly"));
            // The price still shows in dollars with a Canadian default currency code.
            assertEquals("$25.00", text(view, R.id.textview_plan_price));
        } finally {
            HumanReadableUtil.setDefaultCurrencyCode(code);
        }
    }

    @Test
    public void wrongPasswordThenTheRightOneLogsIn() throws Exception {
        // A wrong password ends the command as FAILED, and the next login with the right password
        // still reaches FINISHED, so a failed login blocks nothing after it.
        UserLogin wrong = host.logIn(EMAIL, "secret8");
        waitFor("refused login", () -> wrong.getStatus() == ProcedureStatus.FAILED);
        UserLogin right = host.logIn(EMAIL, "secret7");
        waitFor("login", () -> right.getStatus() == ProcedureStatus.FINISHED);
    }

    @Test
    public void basicAccountSwitchesToPlusOncePaid() throws Exception {
        ManagePlanActivity plans = basicAccountPlans();
        ListView planList = plans.findViewById(R.id.listview_plans);
        row(planList, "Plus").findViewById(R.id.button).performClick();
        confirmLatest();
        // The test waits until the server has recorded the change request and the progress dialog
        // has closed, so the plan check below sees the final state.
        waitFor("refused switch", () -> ApiServer.requests("/plan/change/2").size() == 1
                && !plans.myProgressDialogHandler.isShowing());
        // The refused switch leaves the plan as it was until the account is paid.
        assertEquals("basic", ApiServer.account("bo@example.com").planSku);
        ApiServer.markPaid("bo@example.com");
        row(planList, "Plus").findViewById(R.id.button).performClick();
        confirmLatest();
        waitFor("accepted switch", () -> "plus".equals(ApiServer.account("bo@example.com").planSku)
                && "Purchase confirmed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    @Test
    public void loginWithoutAPasswordEndsAndTheNextLoginRuns() throws Exception {
        UserLogin missing = host.logIn(EMAIL, null);
        // A null password fails at once with ERROR, so no waiting is needed before the next login.
        assertEquals(ProcedureStatus.ERROR, missing.getStatus());
        UserLogin right = host.logIn(EMAIL, "secret7");
        waitFor("login", () -> right.getStatus() == ProcedureStatus.FINISHED);
    }

    @Test
    public void queryValuesReachTheServerAsGiven() throws Exception {
        String token = new SharedPreferencesAuthTokenStorage(host).getAccessToken();
        // The arguments after the URL are key and value pairs sent as query values. The note's
        // ampersand, spaces and non-ASCII letter must reach the server decoded exactly as given.
        NetworkUtils.Response plans = NetworkUtils.of().textBody(TelveLixApiService.instance.getServerUrl() + "/plans",
                "accessToken", token, "note", "Zoe & Bo Müller");
        assertTrue(plans.isOK());
        assertEquals("Zoe & Bo Müller", ApiServer.requests("/plans").get(0).query.get("note"));
    }

    @Test
    public void webSafeVpnBroadcastsItsStateThroughItsHelper() throws Exception {
        // The test makes no assertion: it passes if broadcastState runs through the set helper
        // without throwing.
        WebSafeVpn vpn = new WebSafeVpn();
        vpn.setHelper(new AndroidCentralizedCommandHelper(host));
        vpn.broadcastState(WebSafeVpn.STATEie.ACTIVATED);
    }

    /** The plan screen of a basic account (current and available voice and data plans). */
    private ManagePlanActivity basicAccountPlans() throws Exception {
        // A basic account logged in on the host; the $9.99 price confirms the screen shows its
        // plan before the plan screen opens.
        ApiServer.createAccount("15551230079", "bo@example.com", "secret9", "Bo", "Park", "basic");
        View view = accountScreen("bo@example.com", "secret9");
        waitFor("plan", () -> text(view, R.id.textview_plan_price).equals("$9.99"));
        ManagePlanActivity plans = open(view.findViewById(R.id.btn_manager_plan), host, ManagePlanActivity.class);
        ListView planList = plans.findViewById(R.id.listview_plans);
        // Waits until the plan adapter holds at least 4 rows.
        waitFor("plan list", () -> planList.getAdapter() != null && planList.getAdapter().getCount() >= 4);
        return plans;
    }

    @Test
    public void aDividerRowReusedForAPlanShowsThePlan() throws Exception {
        ListView planList = basicAccountPlans().findViewById(R.id.listview_plans);
        // Position 0 is a divider row, with its info view GONE.
        View divider = planList.getAdapter().getView(0, null, planList);
        assertEquals(View.GONE, divider.findViewById(R.id.info).getVisibility());
        // Passing the divider as convertView for a plan position must swap the visibilities: info
        // shown and divider hidden.
        View reused = planList.getAdapter().getView(1, divider, planList); // as the list recycles rows on a scroll
        assertEquals(View.VISIBLE, reused.findViewById(R.id.info).getVisibility());
        assertEquals(View.GONE, reused.findViewById(R.id.divider).getVisibility());
    }

    @Test
    public void pullToRefreshThePlansLeavesNoLoadingDialog() throws Exception {
        ManagePlanActivity plans = basicAccountPlans();
        // a pull on the list, as SwipeRefreshLayout reports it: the spinner shows and the listener runs
        plans.myRefreshSwipeContainer.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(plans.myRefreshSwipeContainer)).onRefresh();
        // Refresh must end with the spinner off, no progress dialog left showing, and the activity
        // still open.
        waitFor("refreshed list", () -> !plans.myRefreshSwipeContainer.isRefreshing());
        assertFalse(plans.myProgressDialogHandler.isShowing());
        assertFalse(plans.isFinishing());
    }

    @Test
    public void billingStandingFollowsTheServersAccountStatus() throws Exception {
        BillingFragment billing = new BillingFragment();
        host.show(billing);
        View view = billing.getView();
        waitFor("standing", () -> text(view, R.id.account_standing).equals("Good Standing"));
        ImageView icon = view.findViewById(R.id.account_status_icon);
        // The icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.happy, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A fresh AccountInfo from the server supplies an object whose status can be changed
        // below.
        AccountInfo info = TelveLixApiService.instance.getService().getPhoneAccountInfo(false, 0,
                new SharedPreferencesAuthTokenStorage(host).getAccessToken(), null, null, null).execute().body();

        // as MenuDrawerHelper.storeAccountInfo / ConfigurationService hand the server's account info on
        info.getAccountStatusAndMessage().status = AccountStatusAndMessage.Status.SUSPENDED;
        info.getAccountStatusAndMessage().message = "Payment overdue";
        FetchAvailableAccountInfo fetch = new FetchAvailableAccountInfo();
        fetch.setHelper(new AndroidCentralizedCommandHelper(host));
        fetch.processAccountInfo(info);
        // processAccountInfo's UI updates are posted to the main looper, so it is idled before
        // each check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Payment overdue", text(view, R.id.account_standing));
        // SUSPENDED shows the server's message and the warning icon; CANCELLED switches to the sad
        // icon.
        assertEquals(R.drawable.warning, shadowOf(icon.getDrawable()).getCreatedFromResId());

        info.getAccountStatusAndMessage().status = AccountStatusAndMessage.Status.CANCELLED;
        fetch.processAccountInfo(info);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.sad, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aHelperSetOnOneCommandStaysWithThatCommand() {
        AndroidCentralizedCommandHelper screens = new AndroidCentralizedCommandHelper(host);
        FetchAvailableAccountInfo fetch = new FetchAvailableAccountInfo();
        fetch.setHelper(screens);
        // as ConfigurationServiceV2 hands account info on with a helper over its own context
        new FetchAvailableAccountInfo().setHelper(new AndroidCentralizedCommandHelper(host.getApplicationContext()));
        assertSame(screens, fetch.getTypedHelper());
    }

    @Test
    public void aReplacedHeadlessFragmentStopsFollowingAccountInfo() {
        HandleMiscHeadlessFragment misc = new HandleMiscHeadlessFragment();
        host.show(misc);
        // The headless fragment registers its callback on the ACCOUNT_INFO exchanger when shown,
        // and replacing the fragment must remove it.
        DataExchanger accountInfo = DataExchangeCenter.singleton().getOrCreate("ACCOUNT_INFO");
        DataExchangerCallback callback = misc.myAccountInfoCallback;
        assertTrue(accountInfo.hasCallback(callback));
        host.show(new Fragment());
        assertFalse(accountInfo.hasCallback(callback));
    }

    /** A text view on the host's screen, and a bind helper over the host, as a screen sets them up. */
    private AndroidBindHelper binderOver(TextView view) {
        // A generated id lets the binding find the view, and adding it to the host's content puts
        // it where a helper over the host looks.
        view.setId(View.generateViewId());
        ((ViewGroup) host.findViewById(android.R.id.content)).addView(view);
        return new AndroidBindHelper(new TypedCommandFactory<>(new AndroidCentralizedCommandHelper(host), null));
    }

    @Test
    public void aFlushedBindHelperNoLongerWritesItsDataSymbols() throws Exception {
        TextView name = new TextView(host);
        AndroidBindHelper binder = binderOver(name);
        // The same symbol is bound twice to one view, with and without a format, and flush must
        // drop both bindings. Data set afterwards leaves the text empty.
        binder.bindDataSymbolText("SHOWN_NAME", "NAME", name.getId(), null);
        binder.bindDataSymbolText("SHOWN_NAME", "NAME", name.getId(), "%s!"); // bound again, as on a new view
        binder.flush();
        DataExchangeCenter.singleton().getOrCreate("SHOWN_NAME").set(new Data(new JSONObject().put("NAME", "Zoe")));
        assertEquals("", name.getText().toString());
    }

    @Test
    public void aFlushedBindHelperNoLongerWritesItsDisplays() throws Exception {
        TextView status = new TextView(host);
        AndroidBindHelper binder = binderOver(status);
        // Two display bindings of FetchAccountStatus to the same view; after flush, new data on
        // the exchanger must not reach the view.
        binder.bind("SHOWN_STATUS", FetchAccountStatus.class).uiTarget(status.getId()).forDisplay();
        binder.bind("SHOWN_STATUS", FetchAccountStatus.class).uiTarget(status.getId()).forDisplay(); // as on a new view
        binder.flush();
        DataExchangeCenter.singleton().getOrCreate("SHOWN_STATUS").set(new Data(new JSONObject().put("main", "Good")));
        assertEquals("", status.getText().toString());
    }
}
