/*
 * Shows the account screen, with the phone number, days left and logout label, plan usage circles,
 * the bundle name and price, the services count and cost, and the build version. All data passes
 * through named exchangers from one DataExchangeCenter: the callbacks enrolled in enrollCallbacks
 * react to changes and drive a chain where an ACCOUNT_INFO change invokes FetchPlans, and a PLANS
 * change renders the circles and invokes FetchVas. onCreate must run first because it builds the
 * resource helpers the callbacks use. onCreateView then builds the command helper and binder,
 * enrolls the callbacks and requests account info, either at once or after CONNECTION_STATE
 * reports a connection. onDestroyView removes every listener this fragment enrolled.
 */
package com.telvelix.phone.LibraryDomain.UI.Fragments.Root;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelix.acl.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.LibraryDomain.Command.FetchAvailableAccountInfo;
import com.telvelix.phone.LibraryDomain.Command.FetchBundleInfo;
import com.telvelix.phone.LibraryDomain.Command.FetchPlans;
import com.telvelix.phone.LibraryDomain.Command.FetchVas;
import com.telvelix.phone.LibraryDomain.Command.WebSafeVpn;
import com.telvelix.phone.LibraryDomain.UI.Activities.ManagePlanActivity;
import com.telvelix.phone.LibraryDomain.UI.Activities.ManageServicesActivity;
import com.telvelix.phone.LibraryDomain.UI.Activities.WebWrapper;
import com.telvelix.phone.LibraryDomain.UI.Views.ProgressCircle;
import com.telvelix.phone.LibraryDomain.Utilites.AndroidUtil;
import com.telvelix.phone.LibraryDomain.Utilites.CommonBehaviorUtils;
import com.telvelix.phone.LibraryDomain.Utilites.HumanReadableUtil;
import com.telvelix.phone.LibraryDomain.Utilites.ProcessCounter;
import com.telvelix.phone.LibraryDomain.Utilites.ProgressDialogHandler;
import com.telvelix.phone.LibraryDomain.Utilites.ResourcesUtils;
import com.telvelix.phone.LibraryDomain.Utilites.SharedUiResponses;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidBindHelper;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.BaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.NetRequester;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.SimpleCommandCallbacks;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedCommandFactory;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;
import com.telvelix.phone.R;
import com.telvelix.phone.ui.SipHome;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DataExchangerCallback, but its own Modified is empty; every real reaction comes from
 * the anonymous callbacks held in the fields below.
 */
public class AccountFragment extends Fragment implements DataExchangerCallback {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Built in onCreate from the progress dialog, the timeout alert and the value 65000L.
     */
    private ProgressDialogHandler myProgressHandler;
    private ProgressDialog myProgressDialog;
    /**
     * Each callback field holds the listener last returned by enrollIfNotFound, so the next enroll
     * call receives it and the dismiss runnable can remove it.
     */
    private DataExchangerCallback myAccountCallback;
    DataExchangerCallback myPlansCallback;
    private DataExchangerCallback myServicesCallback;
    private DataExchangerCallback myCurrentBundleCallback;
    private ResourcesUtils myResourceUtils;
    private View myPlanViewToUse;
    /**
     * Last plan Data rendered by UpdatePlanInfo; it is assigned only after AddPlans returns.
     */
    private Data myCachedPlanData;

    /**
     * true shows used amounts in the circles and false shows remaining amounts; tapping any circle
     * flips it and redraws all plans.
     */
    private boolean myShowUsedState = true;
    /**
     * Copied from M_IS_BUNDLE in the ACCOUNT_INFO callback before FetchPlans runs; when true,
     * UpdatePlanInfo leaves the plan name and price to the SUBSCRIBED_BUNDLE_PLANS callback.
     */
    private boolean myAccountIsBundled;
    /**
     * Shown when M_HAS_VOICE_PLANb is "YES" or a GLOBAL plan exists; AddPlans hides it again at
     * the start of every render.
     */
    private LinearLayout myInterntionalLayout;
    private final HumanReadableUtil myHumanReadableUtil = HumanReadableUtil.of();
    private final ProcessCounter myProcessCounter = new ProcessCounter();

    private SwipeRefreshLayout mySwipeRefresh;
    private TextView myLogoutView;

    private TextView myBuildVersion;
    /**
     * Null until enrollCallbacks has run, which onCreateView does before returning; onDestroyView
     * runs it.
     */
    private Runnable myDismissRunnable;

    private OnFragmentInteractionListener mListener;
    DataExchanger planData = null;

    private View myView;
    private CommonBehaviorUtils myCommonBehaviorUtil;
    private AndroidCentralizedCommandHelper myHelper;
    private NetRequester myNetRequester;
    private AndroidBindHelper myBinder;
    /**
     * Extras for ManagePlanActivity: onCreateView puts the access token, and the ACCOUNT_INFO
     * callback later adds the voice, bundle and type flags to this same instance.
     */
    private Bundle myBundleManagePlan;
    /**
     * Copied from myBundleManagePlan right after the token is put, so the flags later added to
     * myBundleManagePlan are not in it.
     */
    private Bundle myBundleManagerService;

    /**
     * Every named exchanger in this class is looked up through this one center.
     */
    private DataExchangeCenter myAccess;
    private DataExchangerCallback mySwitching;
    private DataExchangerCallback myNetCheckCallback;
    /**
     * The one-shot connection waiter from RegAccountInfoWithNetConnection; it is non-null only
     * while a fetch waits for a connection.
     */
    private DataExchangerCallback myPendingNetCallback;
    private DataExchangerCallback myEnabledServices;
    private DataExchangerCallback myChildSafeCallback;
    private SharedUiResponses myShareUiResponses;
    private LinearLayout myAdblockLinear;
    private DataExchangerCallback myAdServiceCallback;

    private boolean myEnrolledCalled = false;
    private View myMainData;
    private View myMainVoice;
    private View myMainMessage;
    private LinearLayout myMainPlans;

    private Bundle for_plan_manager;
    private Bundle for_service_manager;

    private Button myEarnFreeDataBtn;
    private View myGlobalMessages;
    private View myGlobalVoice;
    private LinearLayout myInternationalPlans;
    private View myDataTotal;
    private View myGlobalImage;

    private String myEarnFreeDataText;
    private AlertDialog myAlertDialog;
    private String myDeviceType;
    private View myDataBreakdownView;
    private TextView myLastDays;


    /**
     * myAccess is created here rather than in onCreate, so it already exists when newInstance
     * returns and in every lifecycle method.
     */
    public AccountFragment() {
        myAccess = DataExchangeCenter.access(new DataExchangeCenterFlags().Fragment());
    }

    /**
     * Waits for CONNECTION_STATE to report M_CONNECTEDb true, then runs gatherAccountInfo once and
     * unregisters itself. Any earlier waiter is dismissed first, so at most one waits at a time. A
     * missing or non-boolean field is swallowed, which leaves the waiter enrolled for the next
     * change.
     */
    private void RegAccountInfoWithNetConnection() {
        final DataExchanger dt = myAccess.getOrCreate("CONNECTION_STATE");
        if (myPendingNetCallback != null) {
            dt.dismissOnChange(myPendingNetCallback);
        }
        // The one-element array lets the anonymous callback refer to the object enrollOnChange
        // returns, which only exists after the call finishes.
        final DataExchangerCallback[] callback = new DataExchangerCallback[1];
        callback[0] = dt.enrollOnChange(new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modified) {
                Data newData = modified.getNew();
                try {
                    boolean connected = newData.getJson().getBoolean("M_CONNECTEDb");
                    if (connected) {
                        gatherAccountInfo();
                        // The waiter is dismissed and cleared, so later reconnects do not fetch
                        // again and onDestroyView finds nothing left to remove.
                        dt.dismissOnChange(callback[0]);
                        myPendingNetCallback = null;
                    }
                } catch (Exception e) {
                }

            }
        });
        myPendingNetCallback = callback[0];
    }

    /**
     * For a non-bundled account, writes the name and price from the UNIFYING_ fields, then renders
     * the circles through AddPlans. All of this shares one try, so a missing UNIFYING_PLAN_NAMEs
     * skips AddPlans and leaves myCachedPlanData unchanged.
     */
    private void UpdatePlanInfo(Data accountInfo, View target) {
        try {

            //Regular single plan user.
            if (!myAccountIsBundled) {
                String planName = accountInfo.getJson().getString("UNIFYING_PLAN_NAMEs");
                ((TextView) target.findViewById(R.id.textview_plan_name)).setText(planName);
                TextView tvPrice = ((TextView) target.findViewById(R.id.textview_plan_price));
                double totalMB = accountInfo.getJson().getDouble("UNIFYING_PRICEd");
                String.format(Locale.getDefault(), "%.2f", totalMB);
                tvPrice.setText(myHumanReadableUtil.humanReadablePrice(myResourceUtils,totalMB));
            }
            AddPlans(accountInfo);
            myCachedPlanData = accountInfo;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the token currently stored in ACCESS_DATA and starts FetchVas with it under
     * FETCH_VAS_PARAMS. Any failure reading the token propagates to the PLANS callback, which
     * catches it.
     */
    private void callServicesAPI() throws Exception {
        Data tmpData = new Data();
        DataExchanger accessTokenData = myAccess.getOrCreate("ACCESS_DATA");

        tmpData.put("M_ACCESS_TOKEN", accessTokenData.get().getJson().getString("M_ACCESS_TOKEN"));

        FetchVas vas = myBinder.accessCommand(FetchVas.class);

        vas.genOrStoreInput("FETCH_VAS_PARAMS", tmpData);
        vas.sysInvoke();

    }

    /**
     * Makes sure the exchangers this screen uses exist, then calls triggerIfValid on PLANS, so
     * stored plan data can reach the PLANS callback without a new fetch.
     */
    private void checkAndLoadData(View target) {

        myAccess.getOrCreate("ACCOUNT_INFO");
        myAccess.getOrCreate("ACCESS_DATA");
        DataExchanger plansExchanger = myAccess.getOrCreate("PLANS");

        myAccess.getOrCreate("VAS_LIST");
        myAccess.getOrCreate("AD_SERVICE");

        //Trigger if plans stored
        plansExchanger.triggerIfValid();
    }

    /**
     * Registers this fragment's listeners on the shared exchangers and builds the runnable that
     * removes them. Each enrollIfNotFound call gets the callback stored from the previous call,
     * and its result replaces the field. This is what lets onCreateView and every swipe refresh
     * call this method again.
     */
    private void enrollCallbacks() {

        myEnabledServices = myAccess.getOrCreate("ENABLED_SERVICESae").enrollIfNotFound(true, myEnabledServices, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modified) {
                handleEnabledServices(modified);
            }
        });

        // The order matters here. The account text is drawn first, and then the bundle flags are
        // stored, both in myBundleManagePlan and in myAccountIsBundled, before FetchPlans is
        // invoked, because UpdatePlanInfo reads myAccountIsBundled when the plans arrive.
        myAccountCallback = myAccess.getOrCreate("ACCOUNT_INFO").enrollIfNotFound(myAccountCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modified) {
                final Data accountInfo = modified.getNew();
                updateAccountInfo(accountInfo, myView);
                try {

                    //START THE PLANS RELATED COMMAND HERE
                    final boolean is_bundled = accountInfo.getJson().getBoolean("M_IS_BUNDLE");

                    String hasVoice = accountInfo.getJson().getString("M_HAS_VOICE_PLANb"); //BUNDLE LOGIC
                    // This is the same Bundle instance that onCreateView passed to
                    // bindClickToActivty for the plan buttons.
                    myBundleManagePlan.putString("M_HAS_VOICE_PLANb",hasVoice);
                    myBundleManagePlan.putBoolean("M_IS_BUNDLE", is_bundled);
                    myBundleManagePlan.putString("M_TYPEe",accountInfo.getJson().getString("M_TYPEe"));

                    myAccountIsBundled = is_bundled;

                    FetchPlans plans = myBinder.accessCommand(FetchPlans.class);
                    // FetchBundleInfo runs only once the plan command reports finalized and the
                    // account is bundled. is_bundled is a final local, so later account changes do
                    // not alter this listener.
                    plans.enrollNotices(new SimpleCommandCallbacks() {
                        @Override
                        public void onStatusChanged(ProcedureStatus o, ProcedureStatus n, CentralizedCommand cmd) {

                            if (cmd.isFinalized() && is_bundled) {
                                FetchBundleInfo fetch_curr_bundle = FetchBundleInfo.setup(myBinder.getFactory(),true, false);
                                fetch_curr_bundle.sysInvoke();
                            }
                        }
                    });

                    plans.sysInvoke();


                } catch (JSONException je) {
                    je.printStackTrace();
                }
            }
        });
        // When connected, enables the whole swipe container. When disconnected, stops any refresh
        // spinner and disables the container, passing main_messages, main_voice and main_data as
        // an id list.
        final DataExchanger connectionState = myAccess.getOrCreate("CONNECTION_STATE");
        myNetCheckCallback = connectionState.enrollIfNotFound(myNetCheckCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modified) {
                try {

                    final Data data = modified.getNew();
                    final boolean connected = data.getJson().getBoolean("M_CONNECTEDb");
                    final View target = (View) myHelper.findById(R.id.swipe_container);
                    if (connected) {
                        AndroidUtil.setViewAndChildrenEnabled(target, true);
                    } else {
                        if (mySwipeRefresh.isRefreshing()) {
                            mySwipeRefresh.setRefreshing(false);
                        }
                        AndroidUtil.setViewAndChildrenEnabled(target, false, true, new int[]{R.id.main_messages, R.id.main_voice, R.id.main_data}, null, null);
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Runs the new listener once against the current connection state through
        // triggerOnThisIfValid, so the enabled state is set before any change arrives.
        connectionState.triggerOnThisIfValid(myNetCheckCallback);
        // Renders the plans and then starts the services fetch. The Runnable is run inline on the
        // same thread, so it only wraps callServicesAPI in its own try/catch.
        myPlansCallback = myAccess.getOrCreate("PLANS").enrollIfNotFound(myPlansCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modified) {
                final Data planData = modified.getNew();
                UpdatePlanInfo(planData, myView);

                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callServicesAPI();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                r.run();
            }
        });

        // Takes the first OA_PLANS entry as the current bundle. A missing or empty array returns
        // early, which leaves the name and price views as they were.
        myCurrentBundleCallback = myAccess.getOrCreate("SUBSCRIBED_BUNDLE_PLANS").enrollIfNotFound(myCurrentBundleCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modified) {
                try {
                    TextView tv = (TextView) (myView.findViewById(R.id.textview_plan_name)); //Current bundle name
                    TextView tvPrice = (TextView) (myView.findViewById(R.id.textview_plan_price)); //Current bundle price

                    Data bundle_data = modified.getNew();

                    JSONObject current_bundle = null;
                    try {
                        current_bundle = bundle_data.getArray("OA_PLANS").get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    String bundle_name = current_bundle.getString("NAME_S");
                    tv.setText(bundle_name);

                    String current_price = current_bundle.getString("PRICE_S");

                    tvPrice.setText(myHumanReadableUtil.humanReadablePrice(myResourceUtils,current_price));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Services are the last step of the account, plans and services chain, so the refresh
        // spinner stops here.
        myServicesCallback = myAccess.getOrCreate("VAS_LIST").enrollIfNotFound(myServicesCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modified) {
                processServices(modified.getNew());
                mySwipeRefresh.setRefreshing(false);
            }
        });
        myAdServiceCallback = myAccess.getOrCreate("AD_SERVICE").enrollIfNotFound(myAdServiceCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modified) {
                try {
                    Data ad_data = modified.getNew();
                    ad_data.getJson().getBoolean("M_CONNECTEDb");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        myChildSafeCallback = myAccess.getOrCreate("VPN_STATEie").enrollIfNotFound(myChildSafeCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modified) {
            }
        });


        // Built here so onDestroyView can unregister the listeners this fragment enrolled;
        // enrollCallbacks enrolls them again when the view is recreated.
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
     * When triggerIfValid on ACCOUNT_INFO returns true, it also triggers FOCUSED_DEVICES and
     * SWITCHING. Otherwise it invokes FetchAvailableAccountInfo to load the account.
     */
    private void gatherAccountInfo() {
        DataExchanger ds;
        boolean think = (ds = myAccess.getOrCreate("ACCOUNT_INFO")).triggerIfValid();
        if (think) {
            myAccess.getOrCreate("FOCUSED_DEVICES").triggerIfValid();
            myAccess.getOrCreate("SWITCHING").triggerIfValid();
        } else {
            FetchAvailableAccountInfo fai = myBinder.accessCommand(FetchAvailableAccountInfo.class);
            fai.enrollNotices(new SimpleCommandCallbacks() {
                @Override
                public void onStatusChanged(ProcedureStatus o, ProcedureStatus n, final CentralizedCommand cmd) {
                    cmd.isSuccessful();
                }
            });

            Log.d("connection", "calling fetch");
            fai.sysInvoke();
        }

    }

    /**
     * Fetches at once only when CONNECTION_STATE is valid and M_CONNECTEDb is true; an invalid
     * state or false registers the one-shot waiter instead. Any exception, such as a missing
     * field, is swallowed, and then nothing is fetched or registered.
     */
    private void gatherAccountInfoWithNetCheck() {
        try {
            DataExchanger connectionState = myAccess.getOrCreate("CONNECTION_STATE");


            if (!connectionState.isValid()) {
                RegAccountInfoWithNetConnection();
            } else {
                if (!connectionState.get().getJson().getBoolean("M_CONNECTEDb")) {
                    RegAccountInfoWithNetConnection();
                } else {
                    gatherAccountInfo();
                }
            }

        } catch (Exception e) {
        }

    }

    private void handleEnabledServices(DataExchangeModified modified) {
        try {
            Data newData = modified.getNew();

            List<String> enabledServices = newData.getTypedArray(String.class, "ENABLED_SERVICESae");

            boolean parentalControlEn = enabledServices.contains(WebSafeVpn.Services.PARENTAL_CONTROL.getServiceName());

            View planLayout = (View) myHelper.findById(R.id.your_plan_linearlayout);
            View servicesLayout = (View) myHelper.findById(R.id.your_services_linearlayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The requester set here is handed to TypedCommandFactory in onCreateView, so it has to be set
     * before the view is created.
     */
    public static AccountFragment newInstance(NetRequester netRequester) {
        AccountFragment fragment = new AccountFragment();
        fragment.setNetRequester(netRequester);
        return fragment;
    }

    /**
     * Counts the subscribed entries in SERVICES_JA and sums their PRICEd. For example, with three
     * entries of which two are subscribed at 2.5 and 4.0, the count text uses
     * service_count_for_account with 2 and the cost is 6.5. With none subscribed, the text shows
     * the number available through service_avail_for_account.
     */
    private void processServices(Data serviceList) {

        final TextView serviceCost = (TextView) myView.findViewById(R.id.services_total_text);
        final TextView serviceCount = (TextView) myView.findViewById(R.id.services_count_text);

        serviceCost.setVisibility(View.VISIBLE);
        serviceCount.setVisibility(View.VISIBLE);

        List<JSONObject> alist = serviceList.getArray("SERVICES_JA");

        try {
            int purchasedCount = 0;
            int unpurchasedCount = 0;
            double totalCost = 0.0;

            for (final JSONObject serviceValue : alist) {
                // A missing SUBSCRIPTED_B on any entry, or a missing PRICEd on a subscribed one,
                // ends the loop, and the catch then hides both texts.
                boolean purchased = serviceValue.getBoolean("SUBSCRIPTED_B");

                if (!purchased) {
                    unpurchasedCount++;
                    continue;
                }
                final double currCost = serviceValue.getDouble("PRICEd");

                totalCost += currCost;

                purchasedCount++;
            }


            if (purchasedCount <= 0) {
                serviceCount.setText(myResourceUtils.getString(R.string.service_avail_for_account, unpurchasedCount));
            } else {
                serviceCount.setText(myResourceUtils.getString(R.string.service_count_for_account, purchasedCount));
            }
            //A zero total is passed on as -1.0
            serviceCost.setText(myHumanReadableUtil.humanReadablePrice(myResourceUtils,totalCost != 0 ? totalCost : -1.0));

        } catch (JSONException jex) {
            jex.printStackTrace();
            serviceCost.setVisibility(View.INVISIBLE);
            serviceCount.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Called from onCreateView and from the refresh listener; calling it again works because
     * enrollIfNotFound receives the stored callbacks.
     */
    private void reenrollCallbacksCheck() {
        enrollCallbacks();
    }

    /**
     * Fills the days-left text and the logout label, which is the logout string followed by
     * M_EMAILs. It toggles the international section and shows the formatted phone number only
     * when one is present. The required fields are all read before any text is set, so a missing
     * one aborts the whole update through the outer catch.
     */
    private void updateAccountInfo(Data userInfo, final View target) {

        try {

            TextView planPhoneNumber = (TextView) (target.findViewById(R.id.plan_phone_number));
            TextView lastDaysPlan = (TextView) (target.findViewById(R.id.account_last_days));
            // optString with a null fallback means a missing number hides the view rather than
            // aborting the update.
            String phoneNumber = userInfo.getJson().optString("M_PHONE_NUMBER", null);
            String hasVoice = userInfo.getJson().getString("M_HAS_VOICE_PLANb");
            String userName = userInfo.getJson().getString("M_EMAILs");
            String daysCount = userInfo.getJson().getString("M_DAYS_BEFORE_BILLING");
            String planName = userInfo.getJson().getString("PLAN_NAME");

            lastDaysPlan.setText(myResourceUtils.getString(R.string.days_left, daysCount));

            String temp = myResourceUtils.getString(R.string.logout);
            temp += userName;
            myLogoutView.setText(temp);

            //BUNDLE LOGIC
            try {
                String voiceValidation = userInfo.getJson().getString("M_HAS_VOICE_PLANb");
                // Only the exact string "YES" shows the section; AddPlans may hide or show it
                // again when the plans render.
                if (voiceValidation.equals("YES"))
                    myInterntionalLayout.setVisibility(View.VISIBLE);
                else
                    myInterntionalLayout.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both null and the empty string hide the number view.
            if (null == phoneNumber || phoneNumber.equals("")) {
                planPhoneNumber.setVisibility(View.GONE);
            } else {
                /* formatted mobile number */
                planPhoneNumber.setVisibility(View.VISIBLE);
                planPhoneNumber.setText(myResourceUtils.getFormatPhoneNumber(phoneNumber));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }



    /**
     * Hides every plan view, then for each M_PLANS entry picks a view by M_PHONE_PLANe and
     * M_TYPEe, shows it and fills it through UpdateView. MAIN entries map DATA, MESSAGE and VOICE
     * to the main views; GLOBAL entries reveal the international section and map VOICE and
     * MESSAGE. Any other plan kind is logged and skipped, and a failure on one entry does not stop
     * the others.
     */
    public void AddPlans(Data plansData) {

        List<JSONObject> plans;

        plans = plansData.getArray("M_PLANS");

        // The main views use INVISIBLE, which keeps their layout space, while the global views use
        // GONE.
        myMainData.setVisibility(View.INVISIBLE);
        myMainVoice.setVisibility(View.INVISIBLE);
        myMainMessage.setVisibility(View.INVISIBLE);

        myGlobalMessages.setVisibility(View.GONE);
        myGlobalVoice.setVisibility(View.GONE);
        myInternationalPlans.setVisibility(View.GONE);
        myInterntionalLayout.setVisibility(View.GONE);

        // target is reset for each entry, so an unknown M_TYPEe inside a known M_PHONE_PLANe
        // hits a null view, which the catch absorbs.
        View target = null;

        for (JSONObject plan : plans) {
            try {
                target = null;
                String phonePlan = plan.getString("M_PHONE_PLANe");
                String type = plan.getString("M_TYPEe");


                switch (phonePlan) {
                    case "MAIN":

                        switch (type) {
                            case "DATA":
                                target = myMainData;
                                //For private custom way of showing data
                                UpdateDataBreakdown(plan, myDataBreakdownView);
                                break;

                            case "MESSAGE":
                                target = myMainMessage;
                                break;

                            case "VOICE":
                                target = myMainVoice;
                                break;

                            default:
                                break;
                        }
                        break;

                    case "GLOBAL":
                        myInternationalPlans.setVisibility(View.VISIBLE);
                        myGlobalImage.setVisibility(View.GONE);
                        myInterntionalLayout.setVisibility(View.VISIBLE);

                        switch (type) {
                            case "VOICE":
                                target = myGlobalVoice;
                                break;

                            case "MESSAGE":
                                target = myGlobalMessages;
                                break;

                            default:
                                break;
                        }
                        break;

                    default:
                        Log.d("Add Plans", "Missing phone plan Type - will skip this information");
                        continue;
                }
                // Each click listener captures the whole plansData, so one tap flips
                // myShowUsedState and redraws every plan, not only the tapped one.
                final Data data = plansData;

                ((ProgressCircle) target.findViewById(R.id.progress_circle))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                myShowUsedState = !myShowUsedState;
                                AddPlans(data);
                            }
                        });


                target.setVisibility(View.VISIBLE);
                UpdateView(plan, target, myShowUsedState);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void Modified(DataExchangeModified modified) {

    }

    /**
     * Draws the data pie in the breakdown view: the total in the center and four slices for base,
     * rollover, offered and shared-with-friends data in red, blue, green and orange, with one text
     * line per slice. It also blanks and hides the title and total of myDataTotal while making
     * that view visible. A missing data field aborts the method before anything is drawn.
     */
    void UpdateDataBreakdown(JSONObject plan, View view) {

        try {

            double totalMB = plan.getDouble("M_TOTALmbf");
            double baseMB = plan.getDouble("M_DATA_BASEmbf");
            double friendsMB = plan.getDouble("M_DATA_FRIENDmbf");
            double offerMB = plan.getDouble("M_DATA_OFFEREDmbf");
            double rolloverMB = plan.getDouble("M_DATA_ROLLOVERmbf");

            ResourcesUtils accessor = ResourcesUtils.access(getActivity());

            String baseLabel = accessor.getString(R.string.base);
            String rollLabel = accessor.getString(R.string.rollover);
            String sharedLabel = accessor.getString(R.string.shared);
            String offeredLabel = accessor.getString(R.string.offered);

            //get progress circle
            ProgressCircle progressCircle = (ProgressCircle) view.findViewById(R.id.breakdown_data_view).findViewById(R.id.progress_circle);
            View hideTitle = myDataTotal.findViewById(R.id.textview_title);
            ((TextView) hideTitle).setText("");
            hideTitle.setVisibility(View.GONE);

            View hideTotal = myDataTotal.findViewById(R.id.textview_total);
            hideTotal.setVisibility(View.GONE);

            myDataTotal.setVisibility(View.VISIBLE);
            progressCircle.setPieChartMode(true);

            String text = ResourcesUtils.access(getActivity()).getString(R.string.total);

            //get data breakdown text views
            final TextView dataBase = (TextView) view.findViewById(R.id.breakdown_data_base);
            final TextView dataOffers = (TextView) view.findViewById(R.id.breakdown_data_offer);
            final TextView dataRollover = (TextView) view.findViewById(R.id.breakdown_data_rollover);
            final TextView dataFriend = (TextView) view.findViewById(R.id.breakdown_data_friends);

            progressCircle.setCenterText(humanReadiableDataRates(totalMB) + "\n" + text);
            progressCircle.setTextColor(ResourcesUtils.access(getActivity()).getColor(R.color.fp_dark_gray));

            // Old slices are cleared first, because every tap on a circle redraws the breakdown
            // through AddPlans.
            progressCircle.clearPiePortions();
            progressCircle.addPiePortion((float) baseMB, ResourcesUtils.access(getActivity()).getColor(R.color.fp_red));
            progressCircle.addPiePortion((float) rolloverMB, ResourcesUtils.access(getActivity()).getColor(R.color.fp_blue));
            progressCircle.addPiePortion((float) offerMB, ResourcesUtils.access(getActivity()).getColor(R.color.fp_green));
            progressCircle.addPiePortion((float) friendsMB, ResourcesUtils.access(getActivity()).getColor(R.color.fp_orange));
            progressCircle.setClockwise(true);
            progressCircle.setUseText(true);
            progressCircle.invalidate();

            dataBase.setText(baseLabel + ": " + humanReadiableDataRates(baseMB));
            dataOffers.setText(offeredLabel + ": " + humanReadiableDataRates(offerMB));
            dataRollover.setText(rollLabel + ": " + humanReadiableDataRates(rolloverMB));
            dataFriend.setText(sharedLabel + ": " + humanReadiableDataRates(friendsMB));
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Fills one plan's circle and total text. The reads share one try, so when one field is
     * missing, it and the fields read after it keep their empty or zero defaults.
     */
    void UpdateView(JSONObject plan, View view, boolean usedState) {
        String type = "";
        Double percent = 0.0;
        String total = "";
        String used = "";
        String remaining = "";
        String title = "";
        String name = "";
        String phonePlanType = "";
        double totalMB = 0.0, usedMB = 0.0, remainingMB = 0.0;
        boolean unlimitedPlan = false;


        try {
            type = plan.getString("M_TYPEe");
            percent = plan.getDouble("M_PERCENTAGE");
            title = plan.getString("M_PLAN_LABEL");
            total = plan.getString("M_TOTAL");
            remaining = plan.getString("M_REMAININGs");
            totalMB = plan.optDouble("M_TOTALmbf", 0.0);
            usedMB = plan.optDouble("M_USEDmbf", 0.0);
            used = plan.getString("M_USED");
            name = plan.getString("M_PLAN_NAME");
            remainingMB = plan.optDouble("M_REMAININGmbf", 0.0);
            phonePlanType = plan.optString("M_PHONE_PLANe", "");
            unlimitedPlan = plan.getBoolean("MB_UNLIMITEDmb");
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        ProgressCircle pc;

        // valueOf throws for any M_PLAN_LABEL that does not name a PlanType constant, including
        // the empty default; the exception leaves this method and is caught for that entry in
        // AddPlans.
        switch (FetchPlans.PlanType.valueOf(title)) {
            case DATA:
                title = myResourceUtils.getString(R.string.dataC);
                break;
            case VOICE:
                title = myResourceUtils.getString(R.string.voiceC);
                break;
            case MESSAGES:
                title = myResourceUtils.getString(R.string.messagesC);
                break;
            default:
                break;
        }

        pc = (ProgressCircle) view.findViewById(R.id.progress_circle);
        pc.setTextColor(Color.argb(0xFF, 0x35, 0x35, 0x35));
        pc.setUseText(true);
        pc.setTextSize(40);
        ((TextView) view.findViewById(R.id.textview_title)).setText(title);

        //BUNDLE LOGIC
        String unlimited = myResourceUtils.getString(R.string.of_unlimited);
        // Unlimited replaces the total here; for DATA the total is rebuilt from totalMB, so the
        // unlimited branch below applies it again.
        if (unlimitedPlan) {
            total = unlimited;
        }

        float currPercent = percent.floatValue();
        String remDisplayPlan = myResourceUtils.getString(R.string.remaining_for_display_plan);
        String usageDisplayPlan = myResourceUtils.getString(R.string.usage_for_display_plan);
        String unlimitedDisplayPlan = myResourceUtils.getString(R.string.unlimited_for_display_plan);

        try {
            switch (plan.getString("M_TYPEe")) {
                case "DATA":
                    // The formatted size is split on spaces so the amount sits above the unit; for
                    // example, "1.5 GB" becomes "1.5" over "GB".
                    String[] parts = myHumanReadableUtil.humanReadableData(myResourceUtils,totalMB).split(" ");
                    total = parts[0] + "\n" + parts[1]; //Amount on top, unit below

                    // Used mode shows the used amount with blue progress over gray; remaining mode
                    // shows the remaining amount with the colors swapped and the remaining
                    // caption.
                    if (usedState == true) {
                        used = myHumanReadableUtil.humanReadableData(myResourceUtils, usedMB);
                        pc.setProgressColor(myResourceUtils.getColor(R.color.fp_blue));
                        pc.setIncompleteColor(myResourceUtils.getColor(R.color.fp_gray));
                    } else {
                        used = myHumanReadableUtil.humanReadableData(myResourceUtils, remainingMB);
                        pc.setProgressColor(myResourceUtils.getColor(R.color.fp_gray));
                        pc.setIncompleteColor(myResourceUtils.getColor(R.color.fp_blue));
                        usageDisplayPlan = remDisplayPlan;
                    }

                    //Unlimited Data rendering changes:
                    if ( unlimitedPlan) {
                        // For unlimited data, the used or remaining figure stays, the caption gets
                        // the "LTE " prefix, and the unlimited text replaces the amount above the
                        // unit.
                        usageDisplayPlan = "LTE " + usageDisplayPlan;
                        total = unlimited + "\n" + parts[1]; //Simply puts unlimited on top
                    }
                    break;
                case "VOICE":
                    total += getString(R.string.mins); //(i.e. "20 mins")
                    if (usedState == true) {
                        pc.setProgressColor(myResourceUtils.getColor(R.color.fp_green));
                        pc.setIncompleteColor(myResourceUtils.getColor(R.color.fp_gray));
                    } else {
                        pc.setProgressColor(myResourceUtils.getColor(R.color.fp_gray));
                        pc.setIncompleteColor(myResourceUtils.getColor(R.color.fp_green));
                        usageDisplayPlan = remDisplayPlan;
                        used = remaining;
                    }

                    // For unlimited voice in remaining mode, the circle shows the unlimited
                    // caption at 0 progress; used mode still shows M_USED at M_PERCENTAGE.
                    if (unlimitedPlan && (usedState == false)) {
                        used = unlimitedDisplayPlan;
                        currPercent = 0.0f;
                    }
                    break;
                case "MESSAGE":
                    total += getString(R.string.texts); //(i.e. "30 texts")

                    if (usedState == true) {
                        pc.setProgressColor(myResourceUtils.getColor(R.color.fp_orange));
                        pc.setIncompleteColor(myResourceUtils.getColor(R.color.fp_gray));
                    } else {
                        pc.setProgressColor(myResourceUtils.getColor(R.color.fp_gray));
                        pc.setIncompleteColor(myResourceUtils.getColor(R.color.fp_orange));
                        usageDisplayPlan = remDisplayPlan;
                        used = remaining;
                    }

                    if (unlimitedPlan && (usedState == false)) {
                        used = unlimitedDisplayPlan;
                        currPercent = 0.0f;
                    }
                    break;
                default:
                    usageDisplayPlan = "";
                    break;
            }

            // The center shows the value on top and the caption below it.
            pc.setCenterText(used + "\n" + usageDisplayPlan);

            // Progress is M_PERCENTAGE as a float, or 0 in the unlimited remaining case.
            pc.setProgress(currPercent);
            ((TextView) view.findViewById(R.id.textview_total)).setText(total);

            pc.startAnimation();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }



    public void deviceSwtichingProtocol(Data switchingDev) {

    }


    /**
     * HELPER FUNCTIONS
     */
    public String humanReadiableDataRates(double dataRateMB) {
        String output = "%.0f MB";

        if (dataRateMB >= 1023.9) {
            dataRateMB = dataRateMB / 1024.0;
            output = "%.2f GB";
        }

        // This check runs after the GB conversion, but any value converted there stays far above
        // 0.01.
        if (dataRateMB <= 0.01) {
            output = ResourcesUtils.access(getActivity()).getString(R.string.Cnone);
        }

        return String.format(output, dataRateMB);
    }

    /**
     * Fragment Communication Listener
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        myHelper = new AndroidCentralizedCommandHelper(context);
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() +
                    " must implement OnFragmentInteractionListener");
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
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
                .setPositiveButton(ResourcesUtils.access(getActivity()).getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myAlertDialog.dismiss();
                    }
                }).create();

        myProgressDialog = new ProgressDialog(getActivity());
        myProgressDialog.setTitle(R.string.device_selection_title);
        myProgressDialog.setMessage(myResourceUtils.getString(R.string.accessing_device));
        myProgressDialog.setIndeterminate(true);
        myProgressDialog.setCancelable(false);

        myProgressHandler = new ProgressDialogHandler(getActivity(), "AccountFragment", myProgressDialog, myAlertDialog, 65000L);


        BaseCentralizedCommand.resetAllProcessesCount();
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myCommonBehaviorUtil.reportScreen("ACCOUNT");

        String accessToken = null;
        try {
            myAccess.get("ACCESS_DATA").isValid();
            // The token comes from the shared-preference token storage; if that throws, the plan
            // and service extras carry a null token.
            accessToken = new SharedPreferencesAuthTokenStorage(FpopApp.getAppContext()).getAccessToken();
        } catch (Exception e) {
            e.printStackTrace();
            accessToken = null;
        }

        // Inflate the layout for this fragment
        myView = inflater.inflate(R.layout.fragment_account, container, false);

        myShareUiResponses.setTargetView(myView);

        myMainPlans = (LinearLayout) myView.findViewById(R.id.main_plans);
        myInternationalPlans = (LinearLayout) myView.findViewById(R.id.international_plans);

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

        myBuildVersion = (TextView) myView.findViewById(R.id.build_version);
        myAdblockLinear = (LinearLayout) myView.findViewById(R.id.adblocker_linearLayout);

        myLastDays = (TextView) myView.findViewById(R.id.account_last_days);

        // This replaces the helper from onAttach with one bound to myView; the connection listener
        // looks up the swipe container through it.
        myHelper = new AndroidCentralizedCommandHelper(getActivity(), myView);
        myLastDays = (TextView) myHelper.findById(R.id.account_last_days);

        // myBinder must exist before enrollCallbacks, because the callbacks get their commands
        // through it.
        TypedCommandFactory factory = new TypedCommandFactory(myHelper, myNetRequester);

        myBinder = new AndroidBindHelper(factory);

        myBundleManagePlan = new Bundle(4);
        myBundleManagePlan.putString("M_ACCESS_TOKEN", accessToken);

        // Both plan click targets share myBundleManagePlan, which the account callback fills
        // further once account data arrives.
        myBinder.bindClickToActivty(R.id.your_plan_layout, ManagePlanActivity.class, null, myBundleManagePlan);
        myBinder.bindClickToActivty(R.id.btn_manager_plan, ManagePlanActivity.class, null, myBundleManagePlan);

        myBundleManagerService = new Bundle(myBundleManagePlan);

        myBinder.bindClickToActivty(R.id.btn_manager_services, ManageServicesActivity.class, null, myBundleManagerService);
        myBinder.bindClickToActivty(R.id.your_services_layout, ManageServicesActivity.class, null, myBundleManagerService);



        Bundle pac = new Bundle();
        pac.putString("url", getString(R.string.privacy_url));
        pac.putString("title", getString(R.string.privacy_policy));
        myBinder.bindClickToActivty(R.id.privacy_policy, WebWrapper.class, null, pac);

        Bundle uac = new Bundle();
        uac.putString("url", getString(R.string.about_url));
        uac.putString("title", getString(R.string.about_us));
        myBinder.bindClickToActivty(R.id.about_us, WebWrapper.class, null, uac);

        Bundle tac = new Bundle();
        tac.putString("url", getString(R.string.terms_url));
        tac.putString("title", getString(R.string.terms_of_use));
        myBinder.bindClickToActivty(R.id.term_of_use, WebWrapper.class, null, tac);

        myBinder.bindClickToActivty(R.id.tv_logout, SipHome.class, true, true, null);

        // A pull resets the process count for FetchAvailableAccountInfo, enrolls the callbacks
        // again and invokes the fetch as a user action. The spinner stops in the VAS_LIST callback
        // or when the connection drops.
        mySwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseCentralizedCommand.resetProcessCount(FetchAvailableAccountInfo.class);
                reenrollCallbacksCheck();
                FetchAvailableAccountInfo fai = myBinder.accessCommand(FetchAvailableAccountInfo.class);
                fai.userInvoke();
            }
        });
        mySwipeRefresh.setColorSchemeColors(myResourceUtils.getColor(R.color.fp_blue));

        reenrollCallbacksCheck();
        checkAndLoadData(myView);
        gatherAccountInfoWithNetCheck();

        //Update the version for the build
        try {
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;

            // Shown as "v" followed by the package versionName; a lookup failure leaves the text
            // as inflated.
            myBuildVersion.setText("v" + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        myBinder.flush();
        myHelper.destroy();
        myCommonBehaviorUtil.OnDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        myDismissRunnable.run();
        if (myPendingNetCallback != null) {
            myAccess.getOrCreate("CONNECTION_STATE").dismissOnChange(myPendingNetCallback);
            myPendingNetCallback = null;
        }
        mListener = null;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DataExchanger planExchanger = myAccess.getOrCreate("ACCOUNT_INFO");
        planExchanger.triggerOrInvoke(new Runnable() {
            @Override
            public void run() {
                FetchAvailableAccountInfo info = myBinder.accessCommand(FetchAvailableAccountInfo.class);

                info.sysInvoke();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        myHelper.onStop();


    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }


    /**
     * Interface used by the host for communication.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    /**
     * Both onAttach and onCreateView assign myHelper themselves, so a helper set here is replaced
     * when those run.
     */
    public void setHelper(AndroidCentralizedCommandHelper helper) {
        this.myHelper = helper;
    }

    /**
     * Only a requester set before onCreateView reaches the TypedCommandFactory.
     */
    public void setNetRequester(NetRequester netRequester) {
        this.myNetRequester = netRequester;
    }
}
