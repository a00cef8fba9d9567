package com.telvelix.phone.apilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.AccountStatusAndMessage;
import com.telvelix.acl2.requests.LoginPasswordAuthRequest;
import com.telvelix.phone.R;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.apilib.command.FetchAvailableAccountInfo;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ccs.BaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.ui.activities.DetailsActivity;
import com.telvelix.phone.apilib.ui.activities.ManagePlanActivity;
import com.telvelix.phone.apilib.ui.activities.ManageServicesActivity;
import com.telvelix.phone.apilib.ui.activities.WebWrapper;
import com.telvelix.phone.apilib.ui.fragments.root.AccountFragment;
import com.telvelix.phone.apilib.ui.fragments.root.BillingFragment;
import com.telvelix.phone.apilib.ui.fragments.root.BillingSettingsActivity;
import com.telvelix.phone.apilib.ui.fragments.root.SupportFragment;
import com.telvelix.phone.ui.SipHome;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.stubserver.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** P13: the apilib account, plan, service, billing and support screens against the stand-in API server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private static final String NUMBER = "15551230077";

    /** Hosts the apilib root fragments the way their host activity must (AccountFragment needs the listener). */
    public static class Host extends AppCompatActivity implements AccountFragment.OnFragmentInteractionListener {
        @Override
        public void onFragmentInteraction(Uri uri) {
        }
    }

    private Context context;
    private String token;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.reset();
        ApiServer.createAccount(NUMBER, "zoe@example.com", "secret7", "Zoe", "Park", "bundle_monthly");
        context = RuntimeEnvironment.getApplication();
        DataExchangeCenter.ourInstance = new DataExchangeCenter();
        BaseCentralizedCommand.resetAllProcessesCount();
        LoginPasswordAuthRequest login = new LoginPasswordAuthRequest(context, NUMBER, "secret7");
        TelveLixApiService.instance.addRequest(login, context);
        login.loadDataFromNetwork();
        token = new SharedPreferencesAuthTokenStorage(context).getAccessToken();
        // the system's connectivity broadcast reaches the app's NetworkConnectivityReceiver
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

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

    private static String text(View root, int id) {
        CharSequence text = ((TextView) root.findViewById(id)).getText();
        return text == null ? "" : text.toString();
    }

    private Host host(Fragment fragment) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), fragment).commitNow();
        return host;
    }

    private Intent managerIntent(Class<?> screen) {
        return new Intent(context, screen).putExtra("M_ACCESS_TOKEN", token).putExtra("M_IS_BUNDLE", true)
                .putExtra("M_HAS_VOICE_PLANb", "YES").putExtra("M_TYPEe", "PHONE");
    }

    @Test
    public void accountScreenShowsPlanUsageAndServicesFromTheServer() throws Exception {
        AccountFragment fragment = new AccountFragment();
        host(fragment);
        View view = fragment.getView();

        waitFor("plan and services", () -> text(view, R.id.textview_plan_name).equals("Bundle Monthly")
                && !text(view, R.id.services_count_text).isEmpty());
        assertEquals("$25.00", text(view, R.id.textview_plan_price));
        assertEquals("Monthly", text(view, R.id.textview_plan_period));
        View data = view.findViewById(R.id.main_data);
        assertEquals(View.VISIBLE, data.getVisibility());
        assertEquals("Data", text(data, R.id.textview_title));
        assertEquals("10.00\nGB", text(data, R.id.textview_total));
        assertEquals(View.VISIBLE, view.findViewById(R.id.main_voice).getVisibility());
        assertTrue(text(view, R.id.tv_logout).endsWith("zoe@example.com"));
        assertEquals("4 services available", text(view, R.id.services_count_text));
    }

    @Test
    public void planSwitchAsksToConfirmAndIsRefusedUntilPaid() throws Exception {
        ManagePlanActivity screen = Robolectric.buildActivity(ManagePlanActivity.class, managerIntent(ManagePlanActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.listview_plans);
        waitFor("plan list", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 4);

        // rows: [my plans] Bundle Monthly, [available] Bundle Monthly, Bundle Yearly
        View yearly = row(list, "Bundle Yearly");
        View button = yearly.findViewById(R.id.button);
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Bundle Yearly"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // refused as unpaid: the app's error dialog opens and the plan stays
        waitFor("refusal dialog", () -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            return next != null && DialogActivity.class.getName().equals(next.getComponent().getClassName());
        });
        shadowOf(screen).getNextStartedActivity();
        assertEquals(1, ApiServer.requests("/bundle/plan/replace/bundle_yearly").size());
        assertEquals("bundle_monthly", ApiServer.account(NUMBER).planSku);

        ApiServer.markPaid(NUMBER);
        row(list, "Bundle Yearly").findViewById(R.id.button).performClick();
        (ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("accepted switch", () -> "bundle_yearly".equals(ApiServer.account(NUMBER).planSku)
                && ShadowAlertDialog.getLatestDialog() != null
                && "Purchase confirmed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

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

    @Test
    public void servicesScreenListsMyAndAvailableServicesAndOpensDetails() throws Exception {
        ApiServer.markPaid(NUMBER);
        TelveLixApiService.instance.getService().addService("voicemail", token).execute();

        ManageServicesActivity screen = Robolectric.buildActivity(ManageServicesActivity.class, managerIntent(ManageServicesActivity.class)).setup().get();
        waitFor("services", () -> {
            ListView list = screen.findViewById(R.id.listview_subscripted);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 2;
        });
        ListView list = screen.findViewById(R.id.listview_subscripted);
        View myHeader = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, myHeader.findViewById(R.id.my_services_divider).getVisibility());
        View mine = list.getAdapter().getView(1, null, list);
        assertEquals("Visual Voicemail", text(mine, R.id.title));
        assertEquals(View.GONE, mine.findViewById(R.id.button).getVisibility());
        View availableHeader = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, availableHeader.findViewById(R.id.divider).getVisibility());
        View available = list.getAdapter().getView(3, null, list);
        assertEquals(View.VISIBLE, available.findViewById(R.id.button).getVisibility());

        mine.performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        DetailsActivity detailsScreen = Robolectric.buildActivity(DetailsActivity.class, details).setup().get();
        assertEquals("Visual Voicemail", ((TextView) detailsScreen.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void billingShowsStandingAndTransactions() throws Exception {
        BillingFragment fragment = new BillingFragment();
        Host host = host(fragment);
        View view = fragment.getView();

        waitFor("standing", () -> text(view, R.id.account_standing).equals("Good Standing"));
        ImageView icon = view.findViewById(R.id.account_status_icon);
        assertEquals(R.drawable.happy, shadowOf(icon.getDrawable()).getCreatedFromResId());
        TableLayout table = view.findViewById(R.id.transaction_table);
        waitFor("transactions", () -> table.getChildCount() > 0);
        assertEquals("Monthly Charge", text(table.getChildAt(0), R.id.description));

        view.findViewById(R.id.manage_billing_btn).performClick();
        assertEquals(BillingSettingsActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void servicePurchaseIsRefusedUntilPaid() throws Exception {
        ManageServicesActivity screen = Robolectric.buildActivity(ManageServicesActivity.class, managerIntent(ManageServicesActivity.class)).setup().get();
        ListView list = screen.findViewById(R.id.listview_subscripted);
        waitFor("services", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        row(list, "Premium Voice").findViewById(R.id.button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Premium Voice"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // refused as unpaid (402): the app's command error alert shows and nothing is added
        waitFor("refused purchase", () -> ApiServer.requests("/service/add/premium_voice").size() == 1
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("SV-E03-rc:402"));
        assertFalse(ApiServer.account(NUMBER).entitlements.contains("PREMIUM_VOICE"));

        ApiServer.markPaid(NUMBER);
        row(list, "Premium Voice").findViewById(R.id.button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("accepted purchase", () -> ApiServer.account(NUMBER).entitlements.contains("PREMIUM_VOICE")
                && "Purchase confirmed".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    @Test
    public void billingStandingFollowsTheServersAccountStatus() throws Exception {
        BillingFragment fragment = new BillingFragment();
        host(fragment);
        View view = fragment.getView();
        waitFor("standing", () -> text(view, R.id.account_standing).equals("Good Standing"));
        ImageView icon = view.findViewById(R.id.account_status_icon);
        AccountInfo info = TelveLixApiService.instance.getService()
                .getPhoneAccountInfo(false, 0, token, null, null, null).execute().body();

        // as MenuDrawerHelper.storeAccountInfo / ConfigurationService hand the server's account info on
        info.getAccountStatusAndMessage().status = AccountStatusAndMessage.Status.SUSPENDED;
        info.getAccountStatusAndMessage().message = "Payment overdue";
        FetchAvailableAccountInfo fetch = new FetchAvailableAccountInfo();
        fetch.setHelper(new AndroidCentralizedCommandHelper(context));
        fetch.processAccountInfo(info);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Payment overdue", text(view, R.id.account_standing));
        assertEquals(R.drawable.warning, shadowOf(icon.getDrawable()).getCreatedFromResId());

        info.getAccountStatusAndMessage().status = AccountStatusAndMessage.Status.CANCELLED;
        fetch.processAccountInfo(info);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.sad, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void supportShowsItsEntries() throws Exception {
        SupportFragment fragment = new SupportFragment();
        Host host = host(fragment);
        View view = fragment.getView();

        assertEquals("Community forum", text(view, R.id.community_link));
        assertEquals(View.VISIBLE, view.findViewById(R.id.diagnostics_link).getVisibility());
        view.findViewById(R.id.faq_link).performClick();
        Intent faq = shadowOf(host).getNextStartedActivity();
        assertEquals(WebWrapper.class.getName(), faq.getComponent().getClassName());
        assertEquals(context.getString(R.string.faq_url), faq.getStringExtra("url"));
        WebWrapper page = Robolectric.buildActivity(WebWrapper.class, faq).setup().get();
        assertNotNull(page.findViewById(R.id.webView));
    }

    @Test
    public void logoutLeavesTheAccountScreenForTheHome() throws Exception {
        AccountFragment fragment = new AccountFragment();
        Host host = host(fragment);

        fragment.getView().findViewById(R.id.tv_logout).performClick();

        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(SipHome.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(host.isFinishing());
    }
}
