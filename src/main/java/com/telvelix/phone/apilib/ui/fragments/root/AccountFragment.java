/*
 * Builds and refreshes the account screen: it shows plan usage circles, the bundle or plan header,
 * the value-added services summary and account details, all fed by named DataExchanger entries in
 * a shared DataExchangeCenter. onCreate must run before onCreateView, because onCreateView relies
 * on the resource utilities and behavior helpers it creates. onCreateView inflates the layout,
 * caches views, builds the command binder and click bindings, and enrolls one callback per entry.
 * It then replays cached data or starts fetching once a connection exists. Account info drives
 * FetchPlans (then FetchBundleInfo when bundled), and plan data drives the FetchVas call.
 * onDestroyView dismisses those callbacks so a recreated view can enroll fresh ones.
 */
package com.telvelix.phone.apilib.ui.fragments.root;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvelix.acl2.common.ResourceHelper;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.apilib.command.FetchAvailableAccountInfo;
import com.telvelix.phone.apilib.command.FetchBundleInfo;
import com.telvelix.phone.apilib.command.FetchPlans;
import com.telvelix.phone.apilib.command.FetchVas;
import com.telvelix.phone.apilib.command.WebSafeVpn;
import com.telvelix.phone.apilib.scs.ach.AndroidBindHelper;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ccs.BaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.ccs.CentralizedCommand;
import com.telvelix.phone.apilib.scs.ccs.NetRequester;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.SimpleCommandCallbacks;
import com.telvelix.phone.apilib.scs.ccs.TypedCommandFactory;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterFlags;
import com.telvelix.phone.apilib.scs.des.DataExchangeModified;
import com.telvelix.phone.apilib.scs.des.DataExchanger;
import com.telvelix.phone.apilib.scs.des.DataExchangerCallback;
import com.telvelix.phone.apilib.ui.activities.ManagePlanActivity;
import com.telvelix.phone.apilib.ui.activities.ManageServicesActivity;
import com.telvelix.phone.apilib.ui.activities.WebWrapper;
import com.telvelix.phone.apilib.ui.views.ProgressCircle;
import com.telvelix.phone.apilib.utilites.AndroidUtil;
import com.telvelix.phone.apilib.utilites.CommonBehaviorUtils;
import com.telvelix.phone.apilib.utilites.HumanReadableUtil;
import com.telvelix.phone.apilib.utilites.ProcessCounter;
import com.telvelix.phone.apilib.utilites.ProgressDialogHandler;
import com.telvelix.phone.apilib.utilites.ResourcesUtils;
import com.telvelix.phone.apilib.utilites.SharedUiResponses;
import com.telvelix.phone.ui.SipHome;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AccountFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AccountFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccountFragment extends Fragment implements DataExchangerCallback {
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    public String mParam1;
    public String mParam2;
    /**
     * Built by enrollCallbacks and run from onDestroyView; it dismisses each view-bound callback
     * using the handles stored in the callback fields below.
     */
    public Runnable myDismissRunnable;
    public SwipeRefreshLayout mySwipeRefresh;
    public AndroidBindHelper myBinder;
    public SharedUiResponses myShareUiResponses;
    public ResourcesUtils myResourceUtils;
    /**
     * Shared entry point to the data exchangers, obtained in the constructor so it is ready before
     * any lifecycle callback runs.
     */
    public DataExchangeCenter myAccess;
    public View myView;
    public String myDeviceType;
    public TextView myBuildVersion;
    /**
     * Set by UpdatePlanInfo only after AddPlans returns without throwing, so it holds the last
     * plan data that was rendered.
     */
    public Data myCachedPlanData;
    public DataExchanger planData = null;
    public boolean myEnrolledCalled = false;
    public View myDataBreakdownView;
    /**
     * Created in onCreateView with the access token, then filled by the ACCOUNT_INFO callback with
     * M_HAS_VOICE_PLANb, M_IS_BUNDLE and M_TYPEe; it is the Bundle passed to the plan-management
     * click bindings.
     */
    public Bundle myBundleManagePlan;
    public String myEarnFreeDataText;
    /**
     * Each field holds the handle returned by enrollIfNotFound. The handle is passed back in on
     * every re-enrollment, so a swipe refresh does not register the same entry twice, and
     * myDismissRunnable uses it to unregister.
     */
    public DataExchangerCallback myPlansCallback, myCurrentBundleCallback, myServicesCallback, myAccountCallback, myEnabledServices,
            myAdServiceCallback, mySwitching, myNetCheckCallback, myChildSafeCallback;
    public android.app.ProgressDialog myProgressDialog;
    public ProgressDialogHandler myProgressHandler;
    public AlertDialog myAlertDialog;
    public LinearLayout myInterntionalLayout,
            myAdblockLinear;
    /**
     * Chooses between showing used and remaining amounts in UpdateView; flipped by a tap on any
     * plan circle, and it starts in the used state.
     */
    public boolean myShowUsedState = true;
    /**
     * The one outstanding connection waiter registered by RegAccountInfoWithNetConnection, kept so
     * it can be replaced or dismissed in onDestroyView.
     */
    private DataExchangerCallback myPendingNetCallback;

    /**
     * Replaced twice: a context-only helper is created in onAttach, then a view-bound one in
     * onCreateView, so findById lookups resolve inside the inflated layout.
     */
    public AndroidCentralizedCommandHelper myHelper;
    public View myMainData, myMainVoice, myMainMessage;

    public LinearLayout myInternationalPlans;

    public LinearLayout myMainPlans;

    /**
     * Formats prices and data amounts for the header, services total and plan circles.
     */
    public final HumanReadableUtil myHumanReadableUtil = HumanReadableUtil.of();
    public View myGlobalVoice, myGlobalMessages;
    public View myGlobalImage;
    public View myDataTotal, myPlanViewToUse;

    public TextView myLastDays;
    /**
     * Passed to the TypedCommandFactory in onCreateView; onSaveInstanceState does nothing while it
     * is null.
     */
    public NetRequester myNetRequester;
    public final ProcessCounter myProcessCounter = new ProcessCounter();
    public TextView myLogoutView;
    public Bundle myManagePlanBundle;
    public Bundle myBundleManagerService;
    public Bundle for_service_manager;
    public Bundle for_plan_manager;

    /**
     * Written by the ACCOUNT_INFO callback; UpdatePlanInfo writes the plan name and price from
     * PLANS only when this is false.
     */
    public boolean myAccountIsBundled;

    public Button myEarnFreeDataBtn;

    public CommonBehaviorUtils myCommonBehaviorUtil;

    public OnFragmentInteractionListener mListener;

    public AccountFragment() {
        // Required empty public constructor
        myAccess = DataExchangeCenter.access(new DataExchangeCenterFlags().Fragment());
    }

    /**
     * Makes sure five exchanger entries exist, then asks PLANS to trigger if it holds valid data.
     * Because onCreateView enrolls callbacks first, a valid cached plan set is redrawn into the
     * new view at once.
     */
    private void checkAndLoadData(View view) {
        DataExchanger accountData = myAccess.getOrCreate("ACCOUNT_INFO");
        DataExchanger accessData = myAccess.getOrCreate("ACCESS_DATA");
        DataExchanger planData = myAccess.getOrCreate("PLANS");
        DataExchanger vasList = myAccess.getOrCreate("VAS_LIST");
        DataExchanger adVasList = myAccess.getOrCreate("AD_SERVICE");

        planData.triggerIfValid();
    }

    /**
     * Called from onCreateView and from the swipe-refresh listener. Repeat calls rely on
     * enrollIfNotFound returning the existing handle instead of adding another callback.
     */
    private void reenrollCallbacksCheck() {
        enrollCallbacks();

    }

    /**
     * Registers the screen's callbacks on named exchangers and stores each returned handle back in
     * its field, so later calls find it. It also rebuilds myDismissRunnable around those same
     * fields, so both always refer to the current handles.
     */
    private void enrollCallbacks() {
        // This entry uses the overload with a leading true flag, unlike the others.
        myEnabledServices = myAccess.getOrCreate("ENABLED_SERVICESae").enrollIfNotFound(true, myEnabledServices,
                new DataExchangerCallback() {
                    @Override
                    public void Modified(DataExchangeModified modified) {
                        handleEnabledServices(modified);
                    }
                });


        // On new account info this callback refreshes the header, copies the plan flags into
        // myBundleManagePlan and starts the plan fetch.
        myAccountCallback = myAccess.getOrCreate("ACCOUNT_INFO").enrollIfNotFound(myAccountCallback,
                new DataExchangerCallback() {
                    @Override
                    public void Modified(DataExchangeModified modified) {

                        final Data data = modified.getNew();

                        updateAccountInfo(data, myView);
                        try {

                            // getBoolean and getString throw JSONException when a key is missing;
                            // the catch then logs it, and FetchPlans is not invoked for this
                            // update.
                            boolean is_bundle = data.getJson().getBoolean("M_IS_BUNDLE");
                            String voicePlan = data.getJson().getString("M_HAS_VOICE_PLANb");
                            myBundleManagePlan.putString("M_HAS_VOICE_PLANb", voicePlan);
                            myBundleManagePlan.putBoolean("M_IS_BUNDLE", is_bundle);
                            myBundleManagePlan.putString("M_TYPEe", data.getJson().getString("M_TYPEe"));
                            // Must be set before FetchPlans runs, because the PLANS callback reads
                            // it to decide which header fields it owns.
                            myAccountIsBundled = is_bundle;
                            //do plans first

                            FetchPlans plans = myBinder.accessCommand(FetchPlans.class);
                            // Bundle details are fetched only after the plan command is finalized
                            // and only for bundled accounts; non-bundled accounts stop after
                            // plans.
                            plans.enrollNotices(new SimpleCommandCallbacks() {
                                @Override
                                public void onStatusChanged(ProcedureStatus newStatus, ProcedureStatus oldStatus, CentralizedCommand command) {
                                    if(command.isFinalized()) {
                                        if (is_bundle) {
                                            FetchBundleInfo service = FetchBundleInfo.setup(myBinder.getFactory(), true, false);
                                            service.sysInvoke();
                                        }
                                    }
                                }
                            });
                            plans.sysInvoke();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Enables or disables the screen as CONNECTION_STATE changes.
        DataExchanger connectionData = myAccess.getOrCreate("CONNECTION_STATE");
        myNetCheckCallback = connectionData.enrollIfNotFound(myNetCheckCallback,
                new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modified) {
                try {
                    boolean isConnected = modified.getNew().getJson().getBoolean("M_CONNECTEDb");

                    View swipeContainer = (View) myHelper.findById(R.id.swipe_container);

                    if (!isConnected) {
                        // Stops the pull-to-refresh spinner when the connection drops, since no
                        // fetch result will arrive to stop it.
                        if(mySwipeRefresh.isRefreshing()) {
                            mySwipeRefresh.setRefreshing(false);
                        }

                        // Disables the swipe container and its children, passing the three main
                        // plan tiles as an id array to this AndroidUtil overload.
                        AndroidUtil.setViewAndChildrenEnabled(swipeContainer, false, true, new int[] {
                                R.id.main_messages,
                                R.id.main_voice,
                                R.id.main_data
                        }, null, null);
                    } else {
                        AndroidUtil.setViewAndChildrenEnabled(swipeContainer, true);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // Applies the current connection state to this callback right away when the entry is
        // valid, instead of waiting for the next change.
        connectionData.triggerOnThisIfValid(myNetCheckCallback);



        // For each new plan set this callback redraws the plan section and then requests the
        // services list.
        myPlansCallback = myAccess.getOrCreate("PLANS").enrollIfNotFound(myPlansCallback,
                new DataExchangerCallback() {
                    @Override
                    public void Modified(DataExchangeModified modified) {



                        final Data data = modified.getNew();
                        UpdatePlanInfo(data, myView);

                        // run() is called inline, so this executes synchronously. The try/catch
                        // keeps a failure in callServicesAPI, such as an ACCESS_DATA entry without
                        // M_ACCESS_TOKEN, from escaping the callback after the plans are already
                        // drawn.
                        new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callServicesAPI();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }.run();
                    }
                });

        // For bundled accounts, fills the plan header from the first entry of OA_PLANS.
        myCurrentBundleCallback = myAccess.getOrCreate("SUBSCRIBED_BUNDLE_PLANS").enrollIfNotFound(myCurrentBundleCallback,
                new DataExchangerCallback() {
                    @Override
                    public void Modified(DataExchangeModified modified) {
                        try {
                            final TextView planNameText = (TextView)myView.findViewById(R.id.textview_plan_name);
                            final TextView planPrice = (TextView)myView.findViewById(R.id.textview_plan_price);
                            final TextView planPeriod = (TextView)myView.findViewById(R.id.textview_plan_period);
                            final TextView servicesText = (TextView)myView.findViewById(R.id.services_period_text);
                            Data data_cmd = modified.getNew();
                            JSONObject item = null;
                            try {
                                // An empty or missing OA_PLANS array throws here; the callback
                                // returns and leaves the previous header text in place.
                                item = data_cmd.getArray("OA_PLANS").get(0);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                return;
                            }

                            String name = item.getString("NAME_S");
                            planNameText.setText(name);
                            String price = item.getString("PRICE_S");
                            String period = item.getString("PERIOD_S");
                            // The same period text goes to both the plan period and the services
                            // period labels.
                            String real_period = ResourceHelper.getHumanText(getContext(), period);
                            String realPrice = myHumanReadableUtil.humanReadablePrice(myResourceUtils, price);

                            planPrice.setText(realPrice);
                            planPeriod.setText(real_period);
                            servicesText.setText(real_period);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        myServicesCallback = myAccess.getOrCreate("VAS_LIST").enrollIfNotFound(myServicesCallback,
                new DataExchangerCallback() {
                    @Override
                    public void Modified(DataExchangeModified modified) {

                        processServices(modified.getNew());
                        // The refresh spinner is stopped once services data arrives; a dropped
                        // connection also stops it.
                        mySwipeRefresh.setRefreshing(false);
                    }
                });
        myAdServiceCallback = myAccess.getOrCreate("AD_SERVICE").enrollIfNotFound(myAdServiceCallback,
                new DataExchangerCallback() {
                    @Override
                    public void Modified(DataExchangeModified modified) {

                        try {
                            boolean is_connected = modified.getNew().getJson().getBoolean("M_CONNECTEDb");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

        // Enrolled with an empty body; the handle is still kept so myDismissRunnable can dismiss
        // it.
        myChildSafeCallback = myAccess.getOrCreate("VPN_STATEie").enrollIfNotFound(myChildSafeCallback,
                new DataExchangerCallback() {
                    @Override
                    public void Modified(DataExchangeModified modified) {
                    }
                });

        // Run from onDestroyView to unregister the view-bound callbacks. onCreateView enrolls
        // them again through enrollIfNotFound when the view is recreated.
        myDismissRunnable = new Runnable() {
            @Override
            public void run() {
                myAccess.getOrCreate("ENABLED_SERVICESae").dismissOnChange(myEnabledServices);
                myAccess.getOrCreate("CONNECTION_STATE").dismissOnChange(myNetCheckCallback);
                myAccess.getOrCreate("VPN_STATEie").dismissOnChange(myChildSafeCallback);
                myAccess.getOrCreate("ACCOUNT_INFO").dismissOnChange(myAccountCallback);
                myAccess.getOrCreate("AD_SERVICE").dismissOnChange(myAdServiceCallback);

                myAccess.getOrCreate("VAS_LIST").dismissOnChange(myServicesCallback);

                myAccess.getOrCreate("PLANS").dismissOnChange(myPlansCallback);
                myAccess.getOrCreate("SUBSCRIBED_BUNDLE_PLANS").dismissOnChange(myCurrentBundleCallback);
            }
        };
    }

    /**
     * Returns a fresh fragment with no arguments Bundle; the constructor alone sets up data
     * access.
     */
    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    /**
     * Checks whether the ENABLED_SERVICESae string array contains the parental-control service
     * name and looks up the plan and services containers. Any failure, such as a missing array, is
     * logged and ignored.
     */
    private void handleEnabledServices(DataExchangeModified modified) {
        try {
            Data data = modified.getNew();
            boolean hasChildSafe = data.getTypedArray(String.class, "ENABLED_SERVICESae").contains(WebSafeVpn.Services.PARENTAL_CONTROL.getServiceName());
            View linear = (View)myHelper.findById(R.id.your_plan_linearlayout);
            View servicesLinear = (View)myHelper.findById(R.id.your_services_linearlayout);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts subscribed and available services and sums the subscribed prices. For example,
     * entries subscribed at 4.99, subscribed at 2.00 and not subscribed give subscribedCount 2,
     * availableCount 1 and a total of 6.99. The label then uses service_count_for_account with 2.
     * With no subscriptions it shows service_avail_for_account with the available count.
     */
    private void processServices(Data servicesData) {
        TextView servicesCount = (TextView)myView.findViewById(R.id.services_count_text);
        TextView servicesTotalCost = (TextView)myView.findViewById(R.id.services_total_text);
        servicesCount.setVisibility(View.VISIBLE);
        servicesTotalCost.setVisibility(View.VISIBLE);
        List<JSONObject> services = servicesData.getArray("SERVICES_JA");

        double totalCostRaw = 0d;
        int subscribedCount = 0;
        int availableCount = 0;

        try {
            for(JSONObject service : services) {

                boolean isSubscribed = service.getBoolean("SUBSCRIPTED_B");

                if (isSubscribed) {
                    totalCostRaw += service.getDouble("PRICEd");
                    subscribedCount++;
                } else {
                    availableCount++;
                }
            }

            if(subscribedCount > 0) {
                servicesCount.setText(myResourceUtils.getString(R.string.service_count_for_account, subscribedCount));
            } else {
                servicesCount.setText(myResourceUtils.getString(R.string.service_avail_for_account, availableCount));
            }

            // A zero total is passed on as -1 instead of 0; how -1 is rendered is decided by
            // humanReadablePrice.
            double realTotal = (totalCostRaw == 0) ? - 1 : totalCostRaw;
            String realPrice = myHumanReadableUtil.humanReadablePrice(myResourceUtils, realTotal);
            servicesTotalCost.setText(realPrice);
        } catch(JSONException err) {
            err.printStackTrace();
            servicesCount.setVisibility(View.INVISIBLE);
            servicesTotalCost.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Fetches account info now when CONNECTION_STATE is valid and connected; otherwise it
     * registers a waiter that fetches on reconnect. Any exception, such as a missing M_CONNECTEDb,
     * is swallowed silently, so neither path runs.
     */
    private void gatherAccountInfoWithNetCheck() {
        try {
            DataExchanger connectionData = myAccess.getOrCreate("CONNECTION_STATE");

            if (connectionData.isValid()) {
                boolean isConnected = false;
                isConnected = connectionData.get().getJson().getBoolean("M_CONNECTEDb");

                if (isConnected) {
                    gatherAccountInfo();
                } else {
                    RegAccountInfoWithNetConnection();
                }
            } else {
                RegAccountInfoWithNetConnection();
            }
        } catch(Exception err) {
        }
    }

    /**
     * When ACCOUNT_INFO already holds valid data, triggerIfValid returns true and replays it to
     * the enrolled callbacks; FOCUSED_DEVICES and SWITCHING are replayed as well. Only when it is
     * not valid does FetchAvailableAccountInfo run.
     */
    private void gatherAccountInfo() {

        if(!myAccess.getOrCreate("ACCOUNT_INFO").triggerIfValid()) {
            FetchAvailableAccountInfo service = myBinder.accessCommand(FetchAvailableAccountInfo.class);
            service.enrollNotices(new SimpleCommandCallbacks() {
                @Override
                public void onStatusChanged(ProcedureStatus newStatus, ProcedureStatus oldStatus, CentralizedCommand command) {
                    command.isSuccessful();
                }
            });
            service.sysInvoke();

        } else {
            myAccess.getOrCreate("FOCUSED_DEVICES").triggerIfValid();
            myAccess.getOrCreate("SWITCHING").triggerIfValid();
        }
    }

    // Waits for the connection to come up, fetches the account info once and unregisters itself
    private void RegAccountInfoWithNetConnection() {
        // Any earlier waiter is dismissed first, so at most one waiter is pending at a time.
        DataExchanger connectionData = myAccess.getOrCreate("CONNECTION_STATE");
        if (myPendingNetCallback != null) {
            connectionData.dismissOnChange(myPendingNetCallback);
        }
        // The callback needs its own handle to unregister itself, but that handle only exists once
        // enrollOnChange returns, so it is passed through a one-element array the anonymous class
        // can read later.
        DataExchangerCallback[] callback = new DataExchangerCallback[1];
        callback[0] = connectionData.enrollOnChange(
                new DataExchangerCallback() {
                    @Override
                    public void Modified(DataExchangeModified modified) {
                        Data data = modified.getNew();

                        try {
                            // Stays registered while updates report disconnected; it fetches and
                            // unregisters only on the first connected update.
                            if (data.getJson().getBoolean("M_CONNECTEDb")) {
                                gatherAccountInfo();
                                connectionData.dismissOnChange(callback[0]);
                                myPendingNetCallback = null;
                            }
                        } catch (Exception err) {
                        }
                    }
                });
        myPendingNetCallback = callback[0];
    }

    /**
     * Fills the phone number, days-until-billing and logout labels, and shows or hides the
     * international section. M_HAS_VOICE_PLANb, M_EMAILs, M_DAYS_BEFORE_BILLING and PLAN_NAME are
     * all read before any view is written, so if one is missing nothing on the header changes.
     */
    private void updateAccountInfo(Data data, View view) {
        try {
            TextView phone_view = (TextView) view.findViewById(R.id.plan_phone_number);
            TextView last_days = (TextView) view.findViewById(R.id.account_last_days);
            String phone_number = data.getJson().optString("M_PHONE_NUMBER", null);
            String has_voice = data.getJson().getString("M_HAS_VOICE_PLANb");
            String user_email = data.getJson().getString("M_EMAILs");
            String day_before_billing = data.getJson().getString("M_DAYS_BEFORE_BILLING");
            String plan_name = data.getJson().getString("PLAN_NAME");
            last_days.setText(myResourceUtils.getString(R.string.days_left_long, day_before_billing));
            // The email is appended directly after the logout string, with no separator added
            // here.
            String real_text_email = myResourceUtils.getString(R.string.logout) + user_email;
            myLogoutView.setText(real_text_email);

            try {
                String has_voice_plan = data.getJson().getString("M_HAS_VOICE_PLANb");
                // Only the exact string YES shows the international section; any other value hides
                // it.
                if(!has_voice_plan.equals("YES")) {
                    myInterntionalLayout.setVisibility(View.GONE);
                } else {
                    myInterntionalLayout.setVisibility(View.VISIBLE);
                }
            } catch(Exception err) {
                err.printStackTrace();
            }

            // optString returns null for a missing M_PHONE_NUMBER, so a missing or empty number
            // hides the phone view instead of showing blank text.
            if(phone_number == null || phone_number.equals("")) {
                phone_view.setVisibility(View.GONE);
            } else {
                phone_view.setVisibility(View.VISIBLE);
                String real_phone_number = myResourceUtils.getFormatPhoneNumber(phone_number);
                phone_view.setText(real_phone_number);
            }

        } catch(Exception err) {
            err.printStackTrace();
        }
    }

      /**
       * Formats a megabyte amount. For example, 512 gives "512 MB", and 2048 reaches the 1023.9
       * threshold, is divided by 1024 and gives "2.00 GB". Amounts at or below 0.01, including
       * negatives, use the Cnone string as the template. String.format here uses the default
       * locale, so the decimal separator follows the device.
       */
      public String humanReadiableDataRates(double data_rates) {

        double to_be_used = data_rates;
        String template = "%.0f MB";

        if(data_rates >= 1023.9) {
            to_be_used /= 1024;
            template = "%.2f GB";
        }

        if(data_rates <= .01) {
            to_be_used = data_rates;
            template = ResourcesUtils.access(getActivity()).getString(R.string.Cnone);
        }

        return String.format(template, to_be_used);
    }

    /**
     * Draws the data pie and its four labelled amounts from one DATA plan entry. All five amounts
     * are read first, so a missing key aborts the whole breakdown before any view changes.
     */
    public void UpdateDataBreakdown(JSONObject data, View view) {
        try {
            double total_data = data.getDouble("M_TOTALmbf");

            double base_data = data.getDouble("M_DATA_BASEmbf");
            double friend_data = data.getDouble("M_DATA_FRIENDmbf");
            double offered_data = data.getDouble("M_DATA_OFFEREDmbf");
            double rollover_data = data.getDouble("M_DATA_ROLLOVERmbf");
            String baseProper = ResourcesUtils.access(getActivity()).getString(R.string.base);
            String rolloverProper = ResourcesUtils.access(getActivity()).getString(R.string.rollover);
            String friendsProper = ResourcesUtils.access(getActivity()).getString(R.string.shared);
            String offeredProper = ResourcesUtils.access(getActivity()).getString(R.string.offered);


            View layout = view.findViewById(R.id.breakdown_data_view);
            ProgressCircle circle = (ProgressCircle)layout.findViewById(R.id.progress_circle);
            // The title and total of the data total tile are hidden while the tile itself is
            // shown, so only the breakdown content appears there.
            TextView dataTotal = (TextView)myDataTotal.findViewById(R.id.textview_title);
            dataTotal.setText("");
            dataTotal.setVisibility(View.GONE);
            ((TextView)myDataTotal.findViewById(R.id.textview_total)).setVisibility(View.GONE);
            myDataTotal.setVisibility(View.VISIBLE);
            circle.setPieChartMode(true);
            String totalString = ResourcesUtils.access(getActivity()).getString(R.string.total);
            TextView breakDataBase = (TextView) view.findViewById(R.id.breakdown_data_base);
            TextView breakDataOffer = (TextView) view.findViewById(R.id.breakdown_data_offer);
            TextView breakDataRollOver = (TextView) view.findViewById(R.id.breakdown_data_rollover);
            TextView breakDataFriends = (TextView) view.findViewById(R.id.breakdown_data_friends);

            // The centre text is the formatted total over the localized "total" word, for example
            // "2.00 GB" then the word on the next line.
            String translated_string = humanReadiableDataRates(total_data) + "\n" + totalString;
            circle.setCenterText(translated_string);
            circle.setTextColor(ResourcesUtils.access(getActivity()).getColor(R.color.brand_dark_gray));
            circle.clearPiePortions();
            // Portions are added in the order base, rollover, offered, friends; each has its own
            // brand colour matching its label below.
            circle.addPiePortion((float)base_data, ResourcesUtils.access(getActivity()).getColor(R.color.brand_red)); //base
            circle.addPiePortion((float)rollover_data, ResourcesUtils.access(getActivity()).getColor(R.color.brand_color)); //rollover
            circle.addPiePortion((float)offered_data, ResourcesUtils.access(getActivity()).getColor(R.color.brand_green)); //offered
            circle.addPiePortion((float)friend_data, ResourcesUtils.access(getActivity()).getColor(R.color.brand_orange)); //friends
            circle.setClockwise(true);
            circle.setUseText(true);
            circle.invalidate();


            breakDataBase.setText(baseProper + ": " + humanReadiableDataRates(base_data) );
            breakDataOffer.setText(offeredProper + ": " + humanReadiableDataRates(offered_data));
            breakDataRollOver.setText(rolloverProper + ": " + humanReadiableDataRates(rollover_data));
            breakDataFriends.setText(friendsProper + ": " + humanReadiableDataRates(friend_data));
        } catch(Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Rebuilds the plan tiles from M_PLANS. Every tile and the international sections are hidden
     * first, so only plans present in this update end up visible.
     */
    public void AddPlans(final Data data) {


        List<JSONObject> items = data.getArray("M_PLANS");
        myMainData.setVisibility(View.INVISIBLE);
        myMainVoice.setVisibility(View.INVISIBLE);
        myMainMessage.setVisibility(View.INVISIBLE);
        myGlobalMessages.setVisibility(View.GONE);
        myGlobalVoice.setVisibility(View.GONE);
        myInternationalPlans.setVisibility(View.GONE);
        myInterntionalLayout.setVisibility(View.GONE);

        View parentView = null;
        // parentView is reset for each entry. An entry whose type matches no case, such as
        // GLOBAL DATA, hits a null pointer; the catch then skips that entry.
        for(JSONObject plan : items) {
                try {
                    parentView = null;
                    String phone_plan = plan.getString("M_PHONE_PLANe");
                    String type = plan.getString("M_TYPEe");

                    if(phone_plan.equals("MAIN")) {
                        switch(type) {
                            case "VOICE":
                                parentView = myMainVoice;
                                break;
                            case "MESSAGE":
                                parentView = myMainMessage;
                                break;
                            case "DATA":

                                parentView = myMainData;
                                UpdateDataBreakdown(plan, myDataBreakdownView);
                                break;
                        }
                    } else if (phone_plan.equals("GLOBAL")) {
                        // Any GLOBAL entry reveals the international plans and layout and hides
                        // the globe image, even if its type matches no case below.
                        myInternationalPlans.setVisibility(View.VISIBLE);
                        myGlobalImage.setVisibility(View.GONE);
                        myInterntionalLayout.setVisibility(View.VISIBLE);
                        switch(type) {
                            case "VOICE":
                                parentView = myGlobalVoice;
                                break;
                            case "MESSAGE":
                                parentView = myGlobalMessages;
                                break;
                        }
                    } else {
                        continue;
                    }

                    ProgressCircle progress = (ProgressCircle)parentView.findViewById(R.id.progress_circle);
                    // Tapping a circle re-runs AddPlans with the same data, so every tile redraws
                    // in the new used or remaining mode without fetching. Each call sets a fresh
                    // listener on the circle.
                    progress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // toggles between used and remaining display
                            myShowUsedState = !myShowUsedState;
                            AddPlans(data);
                        }
                    });
                    parentView.setVisibility(View.VISIBLE);

                    UpdateView(plan, parentView, myShowUsedState);
                } catch (Exception err) {
                    err.printStackTrace();
                }
        }
    }

    /**
     * Writes the header from PLANS only for non-bundled accounts, then renders the tiles. For
     * bundled accounts the header is left to the SUBSCRIBED_BUNDLE_PLANS callback.
     */
    private void UpdatePlanInfo(final Data data, View view) {
        try {

            if(!myAccountIsBundled) {
                String plan_name = data.getJson().getString("UNIFYING_PLAN_NAMEs");
                TextView plan_name_text = (TextView) view.findViewById(R.id.textview_plan_name);
                plan_name_text.setText(plan_name);

                TextView planPrice = (TextView)view.findViewById(R.id.textview_plan_price);

                // The header price goes through humanReadablePrice.
                double unifying_price_raw = data.getJson().getDouble("UNIFYING_PRICEd");
                String unifyingPrice = String.format(Locale.getDefault(), "%.2f", unifying_price_raw);

                String real_price = myHumanReadableUtil.humanReadablePrice(myResourceUtils, unifying_price_raw);

                planPrice.setText(real_price);
            }

            AddPlans(data);
            myCachedPlanData = data;
        } catch(Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Renders one plan tile: centre text, progress, colours and total. toggle true shows the used
     * amount and false shows the remaining one.
     */
    public void UpdateView(JSONObject plan, View contentView, boolean toggle) {

        Double percentage = 0.0;
        ProgressCircle progress = (ProgressCircle)contentView.findViewById(R.id.progress_circle);



        String title = "";
        String total = "";
        String physical_type = "";
        double total_double = 0d;
        double used_double = 0d;
        double remaining = 0d;
        String remaining_string = "";
        boolean unlimited = false;
        String used_string = "";
        String status_string = "";

        // Keys are read in order, and the first missing one stops the reads, leaving the rest at
        // their defaults. A missing M_PERCENTAGE, for example, leaves title as "".
        try {
            plan.getString("M_TYPEe");
            percentage =  plan.getDouble("M_PERCENTAGE");
            title = plan.getString("M_PLAN_LABEL");
            total = plan.getString("M_TOTAL");

            remaining_string = plan.getString("M_REMAININGs");

            total_double = plan.optDouble("M_TOTALmbf", 0);
            used_double = plan.optDouble("M_USEDmbf", 0);

            used_string = plan.getString("M_USED");
            status_string = plan.getString("M_PLAN_NAME");

            remaining = plan.optDouble("M_REMAININGmbf", 0);

            physical_type = plan.optString("M_PHONE_PLANe", "");


            unlimited = plan.getBoolean("MB_UNLIMITEDmb");

        } catch (Exception err) {
            err.printStackTrace();
        }

        // valueOf sits outside the try, so a title that is not a PlanType constant, including the
        // "" default, throws IllegalArgumentException. AddPlans then catches it and that tile is
        // left without its content.
        FetchPlans.PlanType plan_type = FetchPlans.PlanType.valueOf(title);
        String title_converted = title;
        // Titles of other PlanType constants stay as the raw label text.
        switch(plan_type) {
            case DATA:
                title_converted = myResourceUtils.getString(R.string.dataC);
                break;
            case VOICE:
                title_converted = myResourceUtils.getString(R.string.voiceC);
                break;
            case MESSAGES:
                title_converted = myResourceUtils.getString(R.string.messagesC);
                break;
        }


        // The centre text is drawn in a fixed dark gray at size 40, whatever the plan type.
        progress.setTextColor(Color.argb(255, 53, 53, 53));
        progress.setUseText(true);
        progress.setTextSize(40);

        ((TextView)contentView.findViewById(R.id.textview_title)).setText(title_converted);
        String ofUnlimitedString = myResourceUtils.getString(R.string.of_unlimited);
        String total_converted = unlimited ? ofUnlimitedString : total;
        float progressCircle = percentage.floatValue();

        String usedString = myResourceUtils.getString(R.string.remaining_for_display_plan);
        String usageString = myResourceUtils.getString(R.string.usage_for_display_plan);
        String unlimitedString = myResourceUtils.getString(R.string.unlimited_for_display_plan);


        try {
            String type = plan.getString("M_TYPEe");
            if (type.equals("DATA")) {
                // Expects humanReadableData to return a number and a unit separated by a space.
                // For example, "2.00 GB" becomes "2.00" and "GB" on two lines. A result without a
                // space throws at index 1, and the catch below leaves the rest of the tile
                // unchanged.
                String humanTotal = myHumanReadableUtil.humanReadableData(myResourceUtils, total_double);
                String[] humanDataArray = humanTotal.split(" ");
                total_converted = humanDataArray[0] + "\n" + humanDataArray[1];
                // In remaining mode the progress uses gray with the brand colour as the incomplete
                // part; used mode swaps the colours and switches the label to the usage text.
                if(!toggle) {
                    remaining_string = myHumanReadableUtil.humanReadableData(myResourceUtils, remaining);
                    progress.setProgressColor(myResourceUtils.getColor(R.color.brand_gray));
                    progress.setIncompleteColor(myResourceUtils.getColor(R.color.brand_color));
                } else {
                    remaining_string = myHumanReadableUtil.humanReadableData(myResourceUtils, used_double);
                    progress.setProgressColor(myResourceUtils.getColor(R.color.brand_color));
                    progress.setIncompleteColor(myResourceUtils.getColor(R.color.brand_gray));

                    usedString = usageString;
                }


                // For unlimited data the label gains an LTE prefix, and the total becomes the
                // of_unlimited text over the unit.
                if(unlimited) {
                    usedString = "LTE " + usedString;

                    total_converted = ofUnlimitedString + "\n" + humanDataArray[1];
                }

            } else if (type.equals("MESSAGE")) {


                total_converted += getString(R.string.texts);
                if(!toggle) {
                    progress.setProgressColor(myResourceUtils.getColor(R.color.brand_gray));
                    progress.setIncompleteColor(myResourceUtils.getColor(R.color.brand_orange));
                } else {
                    progress.setProgressColor(myResourceUtils.getColor(R.color.brand_orange));
                    progress.setIncompleteColor(myResourceUtils.getColor(R.color.brand_gray));
                    usedString = usageString;
                    remaining_string = used_string;
                }

                // Unlimited texts shown as remaining display the unlimited label with an empty
                // circle; in used mode the real used count is still shown.
                if(unlimited && !toggle) {

                    remaining_string = unlimitedString;
                    progressCircle = 0;
                }
            } else if (type.equals("VOICE")) {

                total_converted += getString(R.string.mins);

                if(!toggle) {
                    progress.setProgressColor(myResourceUtils.getColor(R.color.brand_gray));
                    progress.setIncompleteColor(myResourceUtils.getColor(R.color.brand_green));
                } else {
                    progress.setProgressColor(myResourceUtils.getColor(R.color.brand_green));
                    progress.setIncompleteColor(myResourceUtils.getColor(R.color.brand_gray));
                    usedString = usageString;
                    remaining_string = used_string;
                }

                if(unlimited && !toggle) {

                    remaining_string =unlimitedString;
                    progressCircle = 0;
                }
            } else {
                // Types other than DATA, MESSAGE and VOICE show the used text with no label line.
                remaining_string = used_string;
                usedString = "";
            }

            // The centre reads value over label, for example a remaining amount above the
            // remaining_for_display_plan text.
            String totalValue = remaining_string + "\n" + usedString;
            progress.setCenterText(totalValue);
            progress.setProgress(progressCircle);

            ((TextView)contentView.findViewById(R.id.textview_total)).setText(total_converted);
            progress.startAnimation();
        } catch(Exception err) {
            err.printStackTrace();
        }

    }


    /**
     * Sends the stored access token to FetchVas as its FETCH_VAS_PARAMS input. A missing token or
     * an unusable ACCESS_DATA entry throws to the caller, which logs it.
     */
    private void callServicesAPI() throws Exception {
        Data myDataToPass = new Data();

        DataExchanger myAccessData = myAccess.getOrCreate("ACCESS_DATA");
        String access_token = myAccessData.get().getJson().getString("M_ACCESS_TOKEN");

        myDataToPass.put("M_ACCESS_TOKEN", access_token);
        FetchVas fetchVas = myBinder.accessCommand(FetchVas.class);
        fetchVas.genOrStoreInput("FETCH_VAS_PARAMS",myDataToPass);
        fetchVas.sysInvoke();
    }

    public void deviceSwtichingProtocol(Data data) {
    }

    /**
     * Forwards only while a listener is attached; onDestroyView clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * onAttach and onCreateView each assign a new helper, so a value set here is replaced at those
     * points.
     */
    public void setHelper(AndroidCentralizedCommandHelper helper) {
        myHelper = helper;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        myHelper = new AndroidCentralizedCommandHelper(context);

        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myResourceUtils = ResourcesUtils.access(getContext());
        myCommonBehaviorUtil = CommonBehaviorUtils.of(null, getActivity());
        myShareUiResponses = SharedUiResponses.of(myResourceUtils);

        myAlertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.timeout_error_msg)
                .setTitle(R.string.device_selection_title)
                .setPositiveButton(ResourcesUtils.access(getActivity())
                                .getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The OK button only closes this dialog.
                                myAlertDialog.dismiss();
                            }
                        })
                .create();

        myProgressDialog = new ProgressDialog(getActivity());
        myProgressDialog.setTitle(R.string.device_selection_title);
        myProgressDialog.setMessage(myResourceUtils.getString(R.string.accessing_device));
        myProgressDialog.setIndeterminate(true);
        // Indeterminate and not cancelable, so the user cannot dismiss the progress dialog with
        // back.
        myProgressDialog.setCancelable(false);

        myProgressHandler = new ProgressDialogHandler(getActivity(), "AccountFragment",
                myProgressDialog, myAlertDialog, 65000L);

        // Called on every fragment creation, before any command is invoked from this screen.
        BaseCentralizedCommand.resetAllProcessesCount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        myCommonBehaviorUtil.reportScreen("ACCOUNT");

        // If the token store throws, the token stays null and null is what goes into the
        // plan-management Bundle.
        String accessToken = null;
        try {
            boolean has_data = myAccess.get("ACCESS_DATA").isValid();
            SharedPreferencesAuthTokenStorage authStorage = new SharedPreferencesAuthTokenStorage(FpopApp.getAppContext());
            accessToken = authStorage.getAccessToken();
        } catch(Exception err) {
            err.printStackTrace();
        }

        myView = inflater.inflate(R.layout.fragment_account, container, false);
        myShareUiResponses.setTargetView(myView);

        myMainPlans = (LinearLayout)myView.findViewById(R.id.main_plans);
        myInternationalPlans = (LinearLayout)myView.findViewById(R.id.international_plans);
        myMainData = myView.findViewById(R.id.main_data);
        myMainVoice = myView.findViewById(R.id.main_voice);
        myMainMessage = myView.findViewById(R.id.main_messages);


        myGlobalVoice = myView.findViewById(R.id.global_voice);
        myGlobalMessages = myView.findViewById(R.id.global_messages);
        myDataTotal = myView.findViewById(R.id.dataTotal);
        myGlobalImage = myView.findViewById(R.id.globe_image);
        myInterntionalLayout = (LinearLayout) myView.findViewById(R.id.international_linearLayout);
        myEarnFreeDataBtn = (Button) myView.findViewById(R.id.earn_free_data_btn);

        myDataBreakdownView = myView.findViewById(R.id.breakdown_data_view);
        myLogoutView = (TextView) myView.findViewById(R.id.tv_logout);
        mySwipeRefresh = (SwipeRefreshLayout) myView.findViewById(R.id.swipe_container);
        myBuildVersion = (TextView)myView.findViewById(R.id.build_version);
        myAdblockLinear = (LinearLayout)myView.findViewById(R.id.adblocker_linearLayout);
        myLastDays = (TextView)myView.findViewById(R.id.account_last_days);

        // Must be built after inflation and before the binder, because the factory wraps this
        // helper and the net-check callback finds views through it.
        myHelper = new AndroidCentralizedCommandHelper(getActivity(), myView);

        myLastDays = (TextView)myHelper.findById(R.id.account_last_days);

        TypedCommandFactory factory = new TypedCommandFactory(myHelper, myNetRequester);
        myBinder = new AndroidBindHelper(factory);

        myBundleManagePlan = new Bundle(4);
        myBundleManagePlan.putString("M_ACCESS_TOKEN", accessToken);
        myBinder.bindClickToActivty(R.id.your_plan_layout, ManagePlanActivity.class, null, myBundleManagePlan);
        myBinder.bindClickToActivty(R.id.btn_manager_plan, ManagePlanActivity.class, null, myBundleManagePlan);

        // The Bundle copy constructor copies the current mappings, so the services screen gets the
        // access token but not the plan flags the account callback adds to myBundleManagePlan
        // later.
        myBundleManagerService = new Bundle(myBundleManagePlan);
        myBinder.bindClickToActivty(R.id.btn_manager_services, ManageServicesActivity.class, null, myBundleManagerService);
        myBinder.bindClickToActivty(R.id.your_services_layout, ManageServicesActivity.class, null, myBundleManagerService);

        // Each web page binding carries a url and title pair read from string resources.
        Bundle for_pp = new Bundle();
        for_pp.putString("url", getString(R.string.privacy_url));
        for_pp.putString("title", getString(R.string.privacy_policy));
        myBinder.bindClickToActivty(R.id.privacy_policy, WebWrapper.class, null, for_pp);

        Bundle for_about_us = new Bundle();
        for_about_us.putString("url", getString(R.string.about_url));
        for_about_us.putString("title", getString(R.string.about_us));
        myBinder.bindClickToActivty(R.id.about_us, WebWrapper.class, null, for_about_us);

        Bundle for_tou = new Bundle();
        for_tou.putString("url", getString(R.string.terms_url));
        for_tou.putString("title", getString(R.string.terms_of_use));
        myBinder.bindClickToActivty(R.id.term_of_use, WebWrapper.class, null, for_tou);

        myBinder.bindClickToActivty(R.id.tv_logout, SipHome.class, true, true, null);

        // A pull resets the account-info command's process count, re-enrolls callbacks and invokes
        // the fetch as a user action; the services callback or a disconnect ends the spinner.
        mySwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseCentralizedCommand.resetProcessCount(FetchAvailableAccountInfo.class);
                reenrollCallbacksCheck();
                myBinder.accessCommand(FetchAvailableAccountInfo.class).userInvoke();
            }
        });

         mySwipeRefresh.setColorSchemeColors(myResourceUtils.getColor(R.color.brand_color));
        // Enrollment must come before checkAndLoadData and the account fetch, or replayed PLANS
        // and ACCOUNT_INFO data would reach no callback.
        reenrollCallbacksCheck();
        checkAndLoadData(myView);

        gatherAccountInfoWithNetCheck();

        try {
            // Shows the installed versionName with a "v" prefix; if the lookup fails the label
            // keeps its layout text.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            myBuildVersion.setText("v" + version);
        } catch(Exception err) {
            err.printStackTrace();
        }


        return myView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Lets the view-bound helper react to the stop along with the fragment.
        myHelper.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binder, helper and behavior util in that order when the fragment itself is
        // destroyed, after its view.
        myBinder.flush();
        myHelper.destroy();
        myCommonBehaviorUtil.OnDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters every enrolled callback and any pending connection waiter, since they
        // reference views of the view being destroyed; a later onCreateView enrolls new ones.
        myDismissRunnable.run();
        if (myPendingNetCallback != null) {
            myAccess.getOrCreate("CONNECTION_STATE").dismissOnChange(myPendingNetCallback);
            myPendingNetCallback = null;
        }
        mListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no requester set nothing is done; otherwise triggerOrInvoke is given a fallback
        // that runs FetchAvailableAccountInfo.
        if (myNetRequester == null) return;

        DataExchanger accountData = myAccess.getOrCreate("ACCOUNT_INFO");
        accountData.triggerOrInvoke(new Runnable() {
            @Override
            public void run() {
                FetchAvailableAccountInfo serv = myBinder.accessCommand(FetchAvailableAccountInfo.class);
                serv.sysInvoke();
            }
        });
    }

    @Override
    public void Modified(DataExchangeModified modified) {

    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
