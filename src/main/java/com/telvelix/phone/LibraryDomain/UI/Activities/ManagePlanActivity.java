/*
 * Shows the user's subscribed plans and the voice, data and bundle plans they can switch to in one
 * sectioned list, and lets them open a plan's details or switch to it. RefreshListing builds a
 * fresh adapter and registers data-exchange callbacks for six plan keys. InvokePlansProtocol then
 * works out, from intent extras or a fetched account record, which fetch commands getPlanInfo
 * starts. Each plan payload that arrives is parsed into its own list and lowers a shared counter.
 * When the counter reaches zero, progressFinishCheck rebuilds the row list with section dividers,
 * hides the spinner or dialog and binds the adapter, or closes the screen if a fetch failed.
 * Switching a plan, swiping to refresh or getting RESULT_OK back from the details screen reruns
 * RefreshListing with the cached plan data cleared.
 */
package com.telvelix.phone.LibraryDomain.UI.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelix.phone.LibraryDomain.Command.FetchAvailableAccountInfo;
import com.telvelix.phone.LibraryDomain.Command.FetchAvailableDataPlans;
import com.telvelix.phone.LibraryDomain.Command.FetchAvailableVoicePlans;
import com.telvelix.phone.LibraryDomain.Command.FetchBundleInfo;
import com.telvelix.phone.LibraryDomain.Command.FetchCurrentDataPlan;
import com.telvelix.phone.LibraryDomain.Command.FetchCurrentVoicePlan;
import com.telvelix.phone.LibraryDomain.Command.FetchPlans;
import com.telvelix.phone.LibraryDomain.Command.SwitchBundlePlans;
import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.Utilites.AndroidUtil;
import com.telvelix.phone.LibraryDomain.Utilites.CommonBehaviorUtils;
import com.telvelix.phone.LibraryDomain.Utilites.HumanReadableUtil;
import com.telvelix.phone.LibraryDomain.Utilites.ProgressDialogHandler;
import com.telvelix.phone.LibraryDomain.Utilites.ResourcesUtils;
import com.telvelix.phone.LibraryDomain.Utilites.StandardPlanSwitchProtocol;
import com.telvelix.phone.LibraryDomain.aclApiFoundation.AclApiService;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidBindHelper;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.SpiceManagerNetRequester;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.SimpleCommandCallbacks;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedCommandFactory;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;
import com.telvelix.phone.R;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Syms to reach Syms.AccountInfo.TYPEe.OTT, which getPlanInfo compares against the
 * account type from the intent.
 */
public class ManagePlanActivity extends AppCompatActivity implements Syms
{

    /**
     * These values are written to the "type" key of every JSON row, divider rows included, and
     * getView and the plan-click handlers branch on them. For example, an available voice plan is
     * tagged VOICE_PLAN, which is 4.
     */
    private static final int CURRENT_PLAN_DIVIDER = 0;
    private static final int DATA_PLAN_DIVIDER = CURRENT_PLAN_DIVIDER + 1;
    private static final int VOICE_PLAN_DIVIDER = DATA_PLAN_DIVIDER + 1;
    private static final int DATA_PLAN = VOICE_PLAN_DIVIDER + 1;
    private static final int VOICE_PLAN = DATA_PLAN + 1;
    private static final int BUNDLE_PLAN_DIVIDER = VOICE_PLAN + 1;
    private static final int BUNDLE_PLAN = BUNDLE_PLAN_DIVIDER + 1;
    /**
     * The adapter wraps this list directly, so refreshList rebuilds it in place instead of
     * replacing it.
     */
    private ArrayList<JSONObject> myPlanList = new ArrayList<>();
    /**
     * Each of these six lists is replaced whole by readyPlanJsons whenever its data-exchange key
     * reports a change. Subscribed and available plans of one kind carry the same type tag and are
     * told apart only by which list holds them.
     */
    private ArrayList<JSONObject> myDataPlans = new ArrayList<>();
    private ArrayList<JSONObject> myCurrentDataPlans = new ArrayList<>();
    private ArrayList<JSONObject> myVoicePlans = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> myCurrentVoicePlans = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> myBundlePlans = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> myCurrentBundlePlans = new ArrayList<JSONObject>();
    ListView myListViewPlans;
    private String myAccessToken;
    private AndroidBindHelper myBinder;
    private ArrayAdapter<JSONObject> myPlanAdapter;
    private String myAnswer;
    private boolean myIsBundle;
    /**
     * Divider rows built in onCreate. Their only key is "type".
     */
    private JSONObject myCURRENT_PLAN_OBJ = null;
    private JSONObject myDATA_PLAN_OBJ = null;
    private JSONObject myVOICE_PLAN_OBJ = null;
    private JSONObject myBUNDLE_PLAN_OBJ = null;
    /**
     * Started in onStart and stopped in onStop. Network requests made through myNetRequester
     * depend on that pairing.
     */
    private SpiceManager mySpiceManager = new SpiceManager(AclApiService.class);
    private AndroidCentralizedCommandHelper myHelper;
    private SpiceManagerNetRequester myNetRequester;
    private TypedCommandFactory<AndroidCentralizedCommandHelper, SpiceManagerNetRequester> myFactory;
    private final HumanReadableUtil myHumanReadableUtil = HumanReadableUtil.of();
    private ProgressDialogHandler myProgressDialogHandler;
    private ProgressDialog myProgressDialog;
    private DataExchangerCallback myVoicePlanCallback;
    private DataExchangerCallback myDataPlanCallback;
    private DataExchangerCallback myCurrentDataPlanCallback;
    private DataExchangerCallback myCurrentVoicePlanCallback;
    private DataExchangerCallback myCurrentBundlePlanCallback;
    private DataExchangerCallback myAvailableBundlePlanCallback;
    /**
     * Batch counter for outstanding fetches. -1 means no batch is open, and 0 or more is the
     * number still expected. It starts at 0 as the Java default, so the first check sees an open
     * batch with nothing pending.
     */
    private int myProgressFinishTrigger;
    /**
     * Set only by finishProcessIfError and read by shouldFinish once the batch closes.
     */
    private boolean myFinishedDueToError;
    private DataExchangerCallback myInternetCallback;
    SwipeRefreshLayout myRefreshSwipeContainer;
    View myNoInternetDisplay;

    /**
     * Called on every RefreshListing. It replaces the adapter and makes sure one callback per plan
     * key is registered.
     */
    private void CreateListingProtocol(final String M_ACCESS_TOKENs)
    {
        // A new adapter is built on each refresh. progressFinishCheck binds it to the ListView
        // only once the batch completes.
        myPlanAdapter = new ArrayAdapter<JSONObject>(this, R.layout.icon_title_description, myPlanList)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {

                // A recycled row may last have shown either a divider or a plan. That is why both
                // displayers set the visibility of the info and divider areas every time.
                if (convertView == null)
                {
                    convertView = getLayoutInflater().inflate(R.layout.icon_title_description, null);
                }

                JSONObject jPlan = getItem(position);
                // A row without a "type" reads as -1, falls to default and returns the recycled or
                // freshly inflated view unchanged.
                switch (jPlan.optInt("type", -1))
                {
                    case CURRENT_PLAN_DIVIDER:
                        try
                        {
                            dividerDisplayer(convertView, R.string.my_plans);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    case DATA_PLAN_DIVIDER:
                        try
                        {
                            dividerDisplayer(convertView, R.string.available_data_plans);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    case VOICE_PLAN_DIVIDER:
                        try
                        {
                            dividerDisplayer(convertView, R.string.available_voice_plans);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    case DATA_PLAN:
                        try
                        {
                            planDisplayer(convertView, jPlan, M_ACCESS_TOKENs);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    case VOICE_PLAN:
                        try
                        {
                            planDisplayer(convertView, jPlan, M_ACCESS_TOKENs);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    case BUNDLE_PLAN_DIVIDER:
                        try
                        {
                            dividerDisplayer(convertView, R.string.available_bundle_plans);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            break;
                        }
                        // no break: continues into the bundle plan case
                    case BUNDLE_PLAN:
                        try
                        {
                            planDisplayer(convertView, jPlan, M_ACCESS_TOKENs);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                return convertView;
            }
        };
        // Uses the same Activity flags as myAccess, so these callbacks listen on the store that
        // getPlanInfo triggers.
        DataExchangeCenter access = DataExchangeCenter.access(new DataExchangeCenterFlags().Activity());
        // The callback stored from the previous call is passed back in and the result is kept in
        // the same field, so repeated RefreshListing calls always hand over the latest registered
        // instance.
        myVoicePlanCallback = access.getOrCreate("AVAILABLE_VOICE_PLANS").enrollIfNotFound(myVoicePlanCallback, new DataExchangerCallback()
        {
            @Override
            public void Modified(DataExchangeModified modified)
            {
                JsonCallbackProtocol(modified, VOICE_PLAN, myVoicePlans, myPlanAdapter);
            }
        });
        myDataPlanCallback = access.getOrCreate("AVAILABLE_DATA_PLANS").enrollIfNotFound(myDataPlanCallback, new DataExchangerCallback()
        {
            @Override
            public void Modified(DataExchangeModified modified)
            {
                JsonCallbackProtocol(modified, DATA_PLAN, myDataPlans, myPlanAdapter);
            }
        });
        // Subscribed data plans get the DATA_PLAN tag just like available ones, so their rows get
        // a switch button only when SUBSCRIPTED_B is false.
        myCurrentDataPlanCallback = access.getOrCreate("SUBSCRIBED_DATA_PLANS").enrollIfNotFound(myCurrentDataPlanCallback, new DataExchangerCallback()
        {
            @Override
            public void Modified(final DataExchangeModified modified)
            {
                JsonCallbackProtocol(modified, DATA_PLAN, myCurrentDataPlans, myPlanAdapter);
            }
        });
        myCurrentVoicePlanCallback = access.getOrCreate("SUBSCRIBED_VOICE_PLANS").enrollIfNotFound(myCurrentVoicePlanCallback, new DataExchangerCallback()
        {
            @Override
            public void Modified(final DataExchangeModified modified)
            {
                JsonCallbackProtocol(modified, VOICE_PLAN, myCurrentVoicePlans, myPlanAdapter);
            }
        });
        myCurrentBundlePlanCallback = access.getOrCreate("SUBSCRIBED_BUNDLE_PLANS").enrollIfNotFound(myCurrentBundlePlanCallback, new DataExchangerCallback()
        {
            @Override
            public void Modified(DataExchangeModified modified)
            {
                // Both bundle lists are tagged BUNDLE_PLAN, and their switch buttons take the
                // confirmation-dialog path.
                JsonCallbackProtocol(modified, BUNDLE_PLAN, myCurrentBundlePlans, myPlanAdapter);
            }
        });
        myAvailableBundlePlanCallback = access.getOrCreate("AVAILABLE_BUNDLE_PLANS").enrollIfNotFound(myAvailableBundlePlanCallback, new DataExchangerCallback()
        {
            @Override
            public void Modified(DataExchangeModified modified)
            {
                JsonCallbackProtocol(modified, BUNDLE_PLAN, myBundlePlans, myPlanAdapter);
            }
        });
    }

    /**
     * Starts the plan fetches once it is known whether the account has voice plans and whether it
     * is a bundle account.
     */
    private void InvokePlansProtocol(String M_ACCESS_TOKEN, String M_HAS_VOICE_PLANb, boolean M_IS_BUNDLE, final String M_TYPEe)
    {
        try
        {
            // Only "YES" and "NO" lead to a fetch. Any other non-null answer starts nothing and
            // leaves the batch counter unchanged.
            if (M_HAS_VOICE_PLANb != null)
            {
                if (M_HAS_VOICE_PLANb.equals("YES"))
                {
                    getPlanInfo(M_ACCESS_TOKEN, true, M_IS_BUNDLE, M_TYPEe);
                }
                else if (M_HAS_VOICE_PLANb.equals("NO"))
                {
                    getPlanInfo(M_ACCESS_TOKEN, false, M_IS_BUNDLE, M_TYPEe);
                }
            }
            else
            {
                // No answer came with the intent, so the account record is fetched first, and its
                // fields choose the plan fetches.
                final FetchAvailableAccountInfo fetch_account_info = myBinder.accessCommand(FetchAvailableAccountInfo.class);
                // Backing out of the loading dialog at this stage cancels the account fetch and
                // closes the screen.
                myProgressDialogHandler.setCancel(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        fetch_account_info.requestProcedureCancel();
                        finish();
                    }
                });
                // Account info is read from the store with Command flags, which is separate from
                // the Activity-flagged store that holds plan data.
                final DataExchangeCenter data_center = DataExchangeCenter.access(new DataExchangeCenterFlags().Command());
                // An anonymous callback cannot refer to the variable it is being assigned to. This
                // holder lets the callback reach and remove itself after it runs.
                class Wrapper
                {
                    public DataExchangerCallback callback;
                }
                final Wrapper callback_wrapper = new Wrapper();
                callback_wrapper.callback = data_center
                        .getOrCreate("ACCOUNT_INFO")
                        .enrollOnChange(new DataExchangerCallback()
                        {

                            @Override
                            public void Modified(DataExchangeModified modified)
                            {
                                Data new_data = modified.getNew();
                                JSONObject account = new_data.getJson();
                                try
                                {
                                    // If either key is missing, the JSONException is caught and no
                                    // plan fetch starts, but the callback below still unregisters.
                                    String has_voice_ans = account.getString("M_HAS_VOICE_PLANb");
                                    boolean is_bundle = account.getBoolean("M_IS_BUNDLE");
                                    boolean has_voice = has_voice_ans.equals("YES");
                                    getPlanInfo(M_ACCESS_TOKEN, has_voice, is_bundle, M_TYPEe);
                                }
                                catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                // Unregistering on the first change makes this a one-shot
                                // listener, so later account updates do not start another round of
                                // plan fetches.
                                data_center
                                        .getOrCreate("ACCOUNT_INFO")
                                        .dismissOnChange(callback_wrapper.callback);
                            }
                        });
                // Invoked only after the listener is registered, so the change produced by this
                // fetch is not missed.
                fetch_account_info.sysInvoke();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Turns a recycled row into a section header: the plan area is hidden and the divider is shown
     * with the given string resource as its title.
     */
    private void dividerDisplayer(View convertView, int id_str)
    {
        View info_view = convertView.findViewById(R.id.info);
        info_view.setVisibility(View.GONE);
        View divider = convertView.findViewById(R.id.divider);
        divider.setVisibility(View.VISIBLE);
        TextView dividerTitle = (TextView) convertView.findViewById(R.id.dividerTitleText);
        dividerTitle.setText(id_str);
    }

    /**
     * DESCRIPTION_S, NAME_S and SUBSCRIPTED_B are required. If one is missing, a JSONException
     * goes up to getView, which prints it, and the row keeps whatever the recycled view showed
     * before.
     */
    private void planDisplayer(View convertView, final JSONObject jPlan, final String M_ACCESS_TOKEN) throws JSONException
    {
        final String DESCRIPTION_S = jPlan.getString("DESCRIPTION_S");
        final String NAME_S = jPlan.getString("NAME_S");
        final boolean SUBSCRIPTED_B = jPlan.getBoolean("SUBSCRIPTED_B");
        convertView.findViewById(R.id.info).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.divider).setVisibility(View.GONE);
        final TextView tTitle = (TextView) convertView.findViewById(R.id.title);
        final TextView tDescription = (TextView) convertView.findViewById(R.id.description);
        tTitle.setText(NAME_S);
        tDescription.setText(DESCRIPTION_S);
        final Button tButton = (Button) convertView.findViewById(R.id.button);
        // The listener is replaced on each bind, so a recycled row always opens the plan it
        // currently shows.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper) myBinder.getFactory().getHelper();
                final Context context = helper.getContext();
                Intent i = new Intent(context, DetailsActivity.class);
                try
                {
                    jPlan.toString();
                    i.putExtra("title", getString(R.string.plan_details));
                    // M_EXTERNAL_IDs and PRICE_S default to empty strings. Every other key is
                    // required: if one is missing, the catch skips the extras after it, but the
                    // details screen is still launched.
                    i.putExtra("M_EXTERNAL_IDs", jPlan.optString("M_EXTERNAL_IDs", ""));
                    i.putExtra("NAME_S", jPlan.getString("NAME_S"));
                    i.putExtra("FULL_HTML_DESCRIPTIONs", jPlan.getString("FULL_HTML_DESCRIPTIONs"));
                    i.putExtra("PRICE_S", jPlan.optString("PRICE_S", ""));
                    i.putExtra("SUBSCRIPTED_B", jPlan.getBoolean("SUBSCRIPTED_B"));
                    i.putExtra("SKU_S", jPlan.getString("SKU_S"));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                i.putExtra("M_ACCESS_TOKEN", M_ACCESS_TOKEN);
                String category = null;
                // A missing type counts as a bundle. For example, type 3 (DATA_PLAN) or 4
                // (VOICE_PLAN) gives category "PLANs", type 6 gives "BUNDLEs", and any other type
                // gives a null category.
                switch (jPlan.optInt("type", BUNDLE_PLAN))
                {
                    case DATA_PLAN:
                        category = "PLANs";
                        break;
                    case VOICE_PLAN:
                        category = "PLANs";
                        break;
                    case BUNDLE_PLAN:
                        category = "BUNDLEs";
                        break;
                    default:
                        break;
                }
                i.putExtra("REQUEST_CATEGORY", category);
                // Request code 4 is what onActivityResult checks before refreshing.
                startActivityForResult(i, 4);
            }
        });
        // Plans that are already subscribed show no switch button. Only unsubscribed plans get a
        // click handler.
        if (SUBSCRIPTED_B)
        {
            tButton.setVisibility(View.GONE);
        }
        else
        {
            tButton.setVisibility(View.VISIBLE);
            tButton.setText(R.string.switch_statement);
            tButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // The type picks the switch flow: bundles go through a confirmation dialog
                        // and SwitchBundlePlans, and any other type goes through
                        // StandardPlanSwitchProtocol.
                        int type = jPlan.getInt("type");
                        switch (type)
                        {
                            case BUNDLE_PLAN:
                                // This local BUNDLE_PLAN holds the dialog title string and hides
                                // the int constant for the rest of this case block.
                                final String BUNDLE_PLAN = myResourceUtil.getString(R.string.confirm_purchase);
                                final String SKU_S = jPlan.getString("SKU_S");
                                final String NAME_S = jPlan.getString("NAME_S");
                                String PRICE_S = jPlan.getString("PRICE_S");
                                // PRICE_S is passed as the format argument of currency_symbol, and
                                // the result is then used as an argument of the confirmation
                                // message.
                                String priceString = myResourceUtil.getString(R.string.currency_symbol, PRICE_S);
                                String dialogMessage = myResourceUtil.getString(R.string.confirm_purchase_message, NAME_S, priceString);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // Only the positive button starts the switch. Any other
                                        // button just closes the dialog.
                                        if (which == DialogInterface.BUTTON_POSITIVE)
                                        {
                                            SwitchBundlePlans switch_plans = SwitchBundlePlans.setup(myBinder.getFactory(), SKU_S);
                                            // Notices are registered before sysInvoke so that the
                                            // final status is seen.
                                            switch_plans.enrollNotices(new SimpleCommandCallbacks()
                                            {
                                                @Override
                                                public void onStatusChanged(ProcedureStatus oldStatus, ProcedureStatus newStatus, CentralizedCommand com)
                                                {
                                                    // Only final statuses matter here. Any final status
                                                    // other than FINISHED just dismisses the progress
                                                    // dialog through dismiss(true).
                                                    if (com.isFinalized())
                                                    {
                                                        if (newStatus != ProcedureStatus.FINISHED)
                                                        {
                                                            myProgressDialogHandler.dismiss(true);
                                                        }
                                                        else
                                                        {
                                                            // On success the cached plan data is cleared and
                                                            // refetched, so the new bundle moves into the
                                                            // subscribed section.
                                                            RefreshListing(true);
                                                            myProgressDialogHandler.dismiss();
                                                            String title = myResourceUtil.getString(R.string.purchase_confirmation);
                                                            String message = myResourceUtil.getString(R.string.plan_add_successful, NAME_S);
                                                            String ok = myResourceUtil.getString(android.R.string.ok);
                                                            AlertDialog alterView = myCommonBehavior.makeSimpleOkAlert(title, message);
                                                            // A null listener means OK only closes the success
                                                            // alert.
                                                            alterView.setButton(AlertDialog.BUTTON_POSITIVE, ok, (DialogInterface.OnClickListener) null);
                                                            alterView.show();
                                                        }
                                                    }
                                                }
                                            });
                                            switch_plans.sysInvoke();
                                            // This dialog cannot be cancelled. It is handed to the
                                            // shared handler, which shows it and closes it when
                                            // the switch reaches a final status.
                                            ProgressDialog dialog1 = new ProgressDialog(ManagePlanActivity.this);
                                            dialog1.setTitle(myResourceUtil.getString(R.string.switching_plan_for_prompt));
                                            dialog1.setMessage(myResourceUtil.getString(R.string.switching_plan) + "...\n" + NAME_S);
                                            dialog1.setCancelable(false);
                                            myProgressDialogHandler.setProgressDialog(dialog1);
                                            myProgressDialogHandler.show();
                                        }
                                    }
                                };
                                AlertDialog confirm_buy = myCommonBehavior.makeSimpleOkAlert(BUNDLE_PLAN, dialogMessage, listener);
                                confirm_buy.show();
                                break;
                            // Data and voice plans take this path. Here PRICE_S and M_EXTERNAL_IDs
                            // are both required, unlike on the details intent.
                            default:
                                String planName = jPlan.getString("NAME_S");
                                String price = myHumanReadableUtil.humanReadablePrice(myResourceUtil, jPlan.getString("PRICE_S"));
                                final String M_EXTERNAL_IDs = jPlan.getString("M_EXTERNAL_IDs");
                                Data input_data = new Data();
                                // Input carries the access token under "ACCESS_TOKENs", which is a
                                // different key from the "M_ACCESS_TOKEN" used for the fetch
                                // commands.
                                input_data.getJson().put("M_EXTERNAL_IDs", M_EXTERNAL_IDs).put("ACCESS_TOKENs", M_ACCESS_TOKEN);
                                // When the switch completes, the runnable clears the cache,
                                // refetches this screen's lists and also runs FetchPlans.
                                new StandardPlanSwitchProtocol(input_data, myProgressDialogHandler, ManagePlanActivity.this, myBinder, M_EXTERNAL_IDs, M_ACCESS_TOKEN, planName, price, tButton).invoke(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        RefreshListing(true);
                                        myBinder.accessCommand(FetchPlans.class).sysInvoke();
                                    }
                                });
                                break;
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Starts the fetches for the non-bundle or the bundle plan lists and opens a batch on the
     * counter sized to the number of payloads expected.
     */
    private void getPlanInfo(final String M_ACCESS_TOKEN, final boolean has_voice_plans, boolean is_bundle, final String M_TYPEe) throws Exception
    {
        Data data = new Data();
        // The same Data object is stored as input for all four commands. Both current-plan
        // commands read it under the same key.
        data.put("M_ACCESS_TOKEN", M_ACCESS_TOKEN);
        if (!is_bundle)
        {
            final CentralizedCommand data_plans_command = myBinder.accessCommand(FetchAvailableDataPlans.class);
            data_plans_command.genOrStoreInput("FETCH_AVAILABLE_DATA_PLANS", data);
            final CentralizedCommand voice_plans_command = myBinder.accessCommand(FetchAvailableVoicePlans.class);
            voice_plans_command.genOrStoreInput("FETCH_AVAILABLE_VOICE_PLANS", data);
            final FetchCurrentDataPlan fetchCurrentDataPlan = myBinder.accessCommand(FetchCurrentDataPlan.class);
            fetchCurrentDataPlan.genOrStoreInput("FETCH_CURRENT_SERVICES_PARAMS", data);
            final FetchCurrentVoicePlan fetchCurrentVoicePlan = myBinder.accessCommand(FetchCurrentVoicePlan.class);
            fetchCurrentVoicePlan.genOrStoreInput("FETCH_CURRENT_SERVICES_PARAMS", data);
            // The cancel action cancels exactly the commands this call starts: data fetches unless
            // the account is OTT, voice fetches only with has_voice_plans.
            myProgressDialogHandler.setCancel(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!M_TYPEe.equals(Syms.AccountInfo.TYPEe.OTT))
                    {
                        data_plans_command.requestProcedureCancel();
                        fetchCurrentDataPlan.requestProcedureCancel();
                    }
                    if (has_voice_plans)
                    {
                        fetchCurrentVoicePlan.requestProcedureCancel();
                        voice_plans_command.requestProcedureCancel();
                    }
                    finish();
                }
            });
            // The count must equal the number of fetches that will report back. Two per plan kind:
            // data is skipped for OTT and voice without has_voice_plans. For example, non-OTT with
            // voice gives 4. With no voice plans the count is 2; OTT then starts no fetch, so the
            // batch completes at once.
            if (!has_voice_plans)
            {
                if (M_TYPEe.equals(Syms.AccountInfo.TYPEe.OTT))
                    progressFinishCheck();
                else
                    ProcessStarted(2);
            }
            else
            {
                if (M_TYPEe.equals(Syms.AccountInfo.TYPEe.OTT))
                    ProcessStarted(2);
                else
                    ProcessStarted(4);
            }

            if (!M_TYPEe.equals(Syms.AccountInfo.TYPEe.OTT))
            {
                // The runnable only registers the error notice and starts the command. On success
                // the count drops in this key's callback, registered in CreateListingProtocol.
                myAccess.getOrCreate("SUBSCRIBED_DATA_PLANS").triggerOrInvoke(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        fetchCurrentDataPlan.enrollNotices(finishProcessIfError);
                        fetchCurrentDataPlan.sysInvoke();
                    }
                });
                myAccess.getOrCreate("AVAILABLE_DATA_PLANS").triggerOrInvoke(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        data_plans_command.enrollNotices(finishProcessIfError);
                        data_plans_command.sysInvoke();
                    }
                });
            }
            if (has_voice_plans)
            {
                myAccess.getOrCreate("SUBSCRIBED_VOICE_PLANS").triggerOrInvoke(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        fetchCurrentVoicePlan.enrollNotices(finishProcessIfError);
                        fetchCurrentVoicePlan.sysInvoke();
                    }
                });
                myAccess.getOrCreate("AVAILABLE_VOICE_PLANS").triggerOrInvoke(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        voice_plans_command.enrollNotices(finishProcessIfError);
                        voice_plans_command.sysInvoke();
                    }
                });
            }
            // finishedOpenProcesses has a side effect: at count 0 it closes the batch. The dialog
            // is skipped during a swipe refresh because the swipe spinner shows progress then.
            if (!myProgressDialogHandler.isShowing() && !finishedOpenProcesses() && !myRefreshSwipeContainer.isRefreshing())
            {
                myProgressDialogHandler.show();
            }
        }
        else
        {
            new Runnable()
            {
                @Override
                public void run()
                {
                    // Each call returns true when its key already holds valid data, and then no
                    // fetch is needed for that key. Only missing keys are counted.
                    boolean current_info = myAccess.getOrCreate("SUBSCRIBED_BUNDLE_PLANS").triggerIfValid();
                    boolean available_info = myAccess.getOrCreate("AVAILABLE_BUNDLE_PLANS").triggerIfValid();
                    int count = 0;
                    if (!current_info)
                        count++;
                    if (!available_info)
                        count++;
                    // With both keys valid no batch opens, and the triggered callbacks take the
                    // no-batch branch of progressFinishCheck.
                    if (count > 0)
                    {
                        // The negated flags tell the command which lists to fetch. For example,
                        // cached current plans but no available plans give (false, true) and a
                        // count of 1.
                        FetchBundleInfo fetch_bundle_info = FetchBundleInfo.setup(myBinder.getFactory(), !current_info, !available_info);
                        fetch_bundle_info.enrollNotices(finishProcessIfError);
                        fetch_bundle_info.sysInvoke();
                        ProcessStarted(count);
                        if (!myProgressDialogHandler.isShowing() && !finishedOpenProcesses() && !myRefreshSwipeContainer.isRefreshing())
                        {
                            myProgressDialogHandler.show();
                        }
                    }
                }
            }.run();
        }
    }

    /**
     * getJSONArray runs first, so a payload without "OA_PLANS" throws before dest is cleared and
     * leaves the old list in place. Each plan object is tagged with its type in place.
     */
    private void readyPlanJsons(JSONObject jPlans, int divider, ArrayList<JSONObject> dest) throws JSONException
    {
        JSONArray jsonArray = jPlans.getJSONArray("OA_PLANS");
        dest.clear();
        dest.ensureCapacity(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++)
        {
            JSONObject jObj = jsonArray.getJSONObject(i);
            jObj.put("type", divider);
            dest.add(jObj);
        }
    }

    /**
     * The count drops only when parsing succeeds. A payload that fails to parse leaves the batch
     * waiting for a fetch it will not count.
     */
    private void readyPlanJsons(JSONObject jPlans, int divider, ArrayList<JSONObject> dest, ArrayAdapter<JSONObject> adapter)
    {
        try
        {
            readyPlanJsons(jPlans, divider, dest);
            ProcessFinishedTrigger(adapter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the row list in this order: subscribed plans, available voice, available data, then
     * bundles, each section under its divider row.
     */
    private void refreshList()
    {

        try
        {
            myPlanList.clear();
            myPlanList.ensureCapacity(myDataPlans.size() + myVoicePlans.size() + myCurrentVoicePlans.size() + myCurrentDataPlans.size() + 3);
            // The subscribed section appears if any of the three subscribed lists is non-empty. It
            // lists voice first, then data, then bundle.
            if ( myCurrentBundlePlans.size() > 0 || myCurrentDataPlans.size() > 0 || myCurrentVoicePlans.size() > 0)
            {
                myPlanList.add(myCURRENT_PLAN_OBJ);
                myPlanList.addAll(myCurrentVoicePlans);
                myPlanList.addAll(myCurrentDataPlans);
                myPlanList.addAll(myCurrentBundlePlans);
            }
            if (myVoicePlans.size() > 0)
            {
                // ArrayList.remove calls the filter's equals on each element. That removes the
                // first available plan with the same M_EXTERNAL_IDs; for example, subscribed plan
                // 12 removes available plan 12. The removal changes myVoicePlans itself.
                for (JSONObject jsonObject : myCurrentVoicePlans)
                {
                    Object filter = createFilter(jsonObject.getInt("M_EXTERNAL_IDs"));
                    myVoicePlans.remove(filter);
                }
                // The voice header is added only if some available plans are left after the
                // subscribed ones are filtered out.
                if (myVoicePlans.size() > 0)
                {
                    myPlanList.add((myVOICE_PLAN_OBJ));
                    myPlanList.addAll(myVoicePlans);
                }
            }
            if (myDataPlans.size() > 0)
            {
                for (JSONObject jsonObject : myCurrentDataPlans)
                {
                    Object filter = createFilter(jsonObject.getInt("M_EXTERNAL_IDs"));
                    myDataPlans.remove(filter);
                }
                if (myDataPlans.size() > 0)
                {
                    myPlanList.add(myDATA_PLAN_OBJ);
                    myPlanList.addAll(myDataPlans);
                }
            }
            // Available bundle plans are shown as received, without being filtered against the
            // subscribed bundles.
            if (myBundlePlans.size() > 0)
            {
                myPlanList.add((myBUNDLE_PLAN_OBJ));
                myPlanList.addAll(myBundlePlans);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_plan);
        myListViewPlans = (ListView) findViewById(R.id.listview_plans);
        myRefreshSwipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        myNoInternetDisplay = findViewById(R.id.no_internet_display);
        myCommonBehavior.OnCreateView();
        myCommonBehavior.reportScreen("MANAGE_PLANS");
        // The access token, bundle flag, voice-plan answer and account type all come from the
        // launching intent.
        myAccessToken = getIntent().getExtras().getString("M_ACCESS_TOKEN");
        myIsBundle = getIntent().getExtras().getBoolean("M_IS_BUNDLE");
        myAnswer = getIntent().getExtras().getString("M_HAS_VOICE_PLANb");
        myTYPEe = getIntent().getExtras().getString("M_TYPEe");
        // finish only schedules the close, so the rest of onCreate still runs after it.
        if (myAccessToken == null)
        {
            //Leave
            finish();
        }
        myProgressDialog = new ProgressDialog(ManagePlanActivity.this);
        myProgressDialog.setIndeterminate(true);
        myProgressDialog.setMessage(myResourceUtil.getString(R.string.loading_plans) + "...\n" + myResourceUtil.getString(R.string.please_wait));
        // If loading times out, this dialog is shown, and its OK button closes the screen.
        AlertDialog timeoutDialog = new AlertDialog.Builder(ManagePlanActivity.this).setMessage(ResourcesUtils.access(ManagePlanActivity.this).getString(R.string.timeout_error_msg)).setTitle(ResourcesUtils.access(ManagePlanActivity.this).getString(R.string.loading_plans)).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        }).create();
        // The handler shows myProgressDialog for loading and switches to timeoutDialog after 65000
        // ms, which is 65 seconds.
        myProgressDialogHandler = new ProgressDialogHandler(this, "ManagePlans", myProgressDialog, timeoutDialog, 65000L);
        // Helper, request sender, factory and binder are set up in this order. myBinder hands out
        // every command used on this screen.
        myHelper = new AndroidCentralizedCommandHelper(this);
        myNetRequester = new SpiceManagerNetRequester(mySpiceManager, this);
        myFactory = new TypedCommandFactory<AndroidCentralizedCommandHelper, SpiceManagerNetRequester>(myHelper, myNetRequester);
        myBinder = new AndroidBindHelper(myFactory);
        Toolbar myToolbar = (Toolbar) myHelper.findById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setTitleTextColor(Color.WHITE);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        try
        {
            // org.json accepts the unquoted key, so each divider is a one-key object. For example,
            // the data divider parses to {"type":1}.
            myCURRENT_PLAN_OBJ = new JSONObject("{type:" + Integer.toString(CURRENT_PLAN_DIVIDER) + "}");
            myDATA_PLAN_OBJ = new JSONObject("{type:" + Integer.toString(DATA_PLAN_DIVIDER) + "}");
            myVOICE_PLAN_OBJ = new JSONObject("{type:" + Integer.toString(VOICE_PLAN_DIVIDER) + "}");
            myBUNDLE_PLAN_OBJ = new JSONObject("{type:" + Integer.toString(BUNDLE_PLAN_DIVIDER) + "}");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // false keeps the stored plan data, so cached lists can be shown without fetching them
        // again.
        RefreshListing(false);
        myRefreshSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                RefreshListing(true);
            }
        });
        myRefreshSwipeContainer.setColorSchemeColors(myResourceUtil.getColor(R.color.fp_blue));
        // The connection state enables or disables the whole swipe area and swaps in the
        // no-internet view. It also dismisses any loading dialog that is showing.
        myInternetCallback = myAccess.getOrCreate("CONNECTION_STATE").enrollIfNotFound(myInternetCallback, new DataExchangerCallback()
        {
            @Override
            public void Modified(DataExchangeModified modified)
            {
                try
                {
                    boolean connected = modified.getNew().getJson().getBoolean("M_CONNECTEDb");
                    if (myProgressDialogHandler.getProgressDialog().isShowing())
                        myProgressDialogHandler.dismiss();
                    AndroidUtil.setViewAndChildrenEnabled(myRefreshSwipeContainer, connected);
                    myNoInternetDisplay.setVisibility(connected ? View.GONE : View.VISIBLE);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reruns the whole load. nowRefresh decides whether the stored plan data is cleared first,
     * which forces fresh fetches.
     */
    private void RefreshListing(boolean nowRefresh)
    {
        if (nowRefresh)
        {
            // All six plan keys are cleared in pairs, so the triggerOrInvoke and triggerIfValid
            // calls in getPlanInfo see no valid cached data.
            myAccess.clearDataOptional(new String[]{"AVAILABLE_DATA_PLANS", "SUBSCRIBED_DATA_PLANS"});
            myAccess.clearDataOptional(new String[]{"AVAILABLE_VOICE_PLANS", "SUBSCRIBED_VOICE_PLANS"});
            myAccess.clearDataOptional(new String[]{"AVAILABLE_BUNDLE_PLANS", "SUBSCRIBED_BUNDLE_PLANS"});
        }
        // Callbacks are registered before the fetches start so that their results reach the plan
        // lists.
        CreateListingProtocol(myAccessToken);
        InvokePlansProtocol(myAccessToken, myAnswer, myIsBundle, myTYPEe);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the details screen started with request code 4 triggers a refresh, and only when it
        // reports RESULT_OK.
        if (requestCode == 4)
        {
            if (resultCode == RESULT_OK)
            {
                RefreshListing(true);
            }
        }
    }

    /**
     * Builds an object whose equals matches a JSONObject by its integer M_EXTERNAL_IDs.
     * refreshList passes it to ArrayList.remove.
     */
    @NonNull
    private Object createFilter(final int element)
    {
        return new Object()
        {
            @Override
            public boolean equals(Object o)
            {
                if ((o instanceof JSONObject))
                    try
                    {
                        // getInt also accepts a numeric string, so an ID of "12" matches an
                        // element of 12.
                        return (element == ((JSONObject) o).getInt("M_EXTERNAL_IDs"));
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        return false;
                    }
                return false;
            }
        };
    }

    /**
     * Common handler for all six plan keys. It passes the new payload to the counting
     * readyPlanJsons overload.
     */
    private void JsonCallbackProtocol(DataExchangeModified modified, int divider, ArrayList<JSONObject> dest, ArrayAdapter<JSONObject> adapter)
    {
        Data data = modified.getNew();
        JSONObject jPlans = data.getJson();
        readyPlanJsons(jPlans, divider, dest, adapter);
    }

    /**
     * Counts one payload as arrived, then checks whether the batch is complete.
     */
    private void ProcessFinishedTrigger(ArrayAdapter<JSONObject> adapter)
    {
        ProcessFinished();
        progressFinishCheck();
    }

    /**
     * Returns the raw counter. -1 means no batch is open.
     */
    synchronized int NumberOfProcesses()
    {
        return myProgressFinishTrigger;
    }

    /**
     * The counter is lowered only while a batch is open, so late payloads cannot push it below -1.
     * From 0 it goes to -1.
     */
    synchronized void ProcessFinished()
    {
        if (hasOpenProcesses())
            --myProgressFinishTrigger;
    }

    /**
     * Opening from the idle value -1 starts at 0. For example, ProcessStarted(2) from -1 gives 2,
     * and ProcessStarted(2) from 3 gives 5.
     */
    synchronized void ProcessStarted(int n)
    {
        if (myProgressFinishTrigger == -1)
            myProgressFinishTrigger = 0;
        myProgressFinishTrigger += n;
    }

    /**
     * Returns true when no batch is open. When a batch has reached 0, it also closes the batch by
     * setting -1, so only one caller sees it complete.
     */
    synchronized boolean finishedOpenProcesses()
    {
        if (!hasOpenProcesses())
        {
            return true;
        }
        else if (myProgressFinishTrigger == 0)
        {
            myProgressFinishTrigger = -1;
            return true;
        }
        return false;
    }

    /**
     * These methods are synchronized on the activity, so each read or update of the counter is
     * atomic.
     */
    synchronized boolean hasOpenProcesses()
    {
        return myProgressFinishTrigger > -1;
    }

    /**
     * Closes the screen if any fetch in this load reported an error.
     */
    private boolean shouldFinish()
    {
        if (myFinishedDueToError)
        {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Completes a load: refreshes the rows, stops the swipe spinner or dismisses the dialog, and
     * either binds the adapter or finishes after an error.
     */
    private void progressFinishCheck()
    {
        if (hasOpenProcesses())
        {
            // Runs only when this call sees the batch reach 0, which closes it. Earlier payloads
            // in the batch do nothing here.
            if (finishedOpenProcesses())
            {
                refreshList();
                // A swipe refresh shows its own spinner, so the dialog is dismissed only when no
                // swipe is in progress.
                if (myRefreshSwipeContainer.isRefreshing())
                {
                    myRefreshSwipeContainer.setRefreshing(false);
                }
                else
                {
                    myProgressDialogHandler.dismiss();
                }
                // The newest adapter from CreateListingProtocol is bound here, which is how a
                // rebuilt adapter replaces the old one.
                if (shouldFinish())
                    finish();
                else
                    myListViewPlans.setAdapter(myPlanAdapter);
            }
        }
        else
        {
            refreshList();
            if (myRefreshSwipeContainer.isRefreshing())
            {
                myRefreshSwipeContainer.setRefreshing(false);
            }
            else
            {
                myProgressDialogHandler.dismiss();
            }
            if (shouldFinish())
                finish();
            else
                myListViewPlans.setAdapter(myPlanAdapter);
        }
    }

    /**
     * A failed fetch counts as finished so the batch can close. The flag is set before
     * progressFinishCheck runs, so the screen closes once the batch completes.
     */
    private SimpleCommandCallbacks finishProcessIfError = new SimpleCommandCallbacks()
    {

        @Override
        public void onStatusChanged(ProcedureStatus oldStatus, ProcedureStatus newStatus, CentralizedCommand cmd)
        {
            // Only ERROR and FAILED count here. A successful fetch lowers the count through its
            // data callback.
            if ((newStatus == ProcedureStatus.ERROR) || (newStatus == ProcedureStatus.FAILED))
            {
                myFinishedDueToError = true;
                ProcessFinished();
                progressFinishCheck();
            }
        }
    };
    /**
     * Field initializers run before onCreate, so these helpers are ready when onCreate first uses
     * them.
     */
    private String myTYPEe = "";
    /**
     * Uses the same Activity-flagged store as the callbacks from CreateListingProtocol, so a
     * trigger here reaches those callbacks.
     */
    private DataExchangeCenter myAccess = DataExchangeCenter.access(new DataExchangeCenterFlags().Activity());
    private final ResourcesUtils myResourceUtil = ResourcesUtils.access(this);
    private CommonBehaviorUtils myCommonBehavior = CommonBehaviorUtils.of(this);

    @Override
    protected void onDestroy()
    {
        // Releases the command helper and the shared behavior helper when the activity is
        // destroyed.
        super.onDestroy();
        myHelper.destroy();
        myCommonBehavior.OnDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        myCommonBehavior.OnResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Starts the request service, which must be paired with shouldStop in onStop.
        mySpiceManager.start(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Stops network requests and lets the progress handler and command helper react to the
        // activity stopping.
        mySpiceManager.shouldStop();
        myCommonBehavior.OnStop();
        myProgressDialogHandler.onStop();
        myHelper.onStop();
    }
}
