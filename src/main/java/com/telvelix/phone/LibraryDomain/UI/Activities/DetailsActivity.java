/*
 * Shows one purchasable item (a service, a plan or a bundle) from data passed in the launching
 * Intent, and lets the user activate it or, if already subscribed, open a cancellation web page.
 * onCreate reads the REQUEST_CATEGORY extra, fills the title, price and HTML description views,
 * and wires the activate button to a flow chosen by that category. Each flow runs through
 * myBinder, which onCreate builds from a command helper, a SpiceManager-backed net requester and a
 * typed factory. A successful activation sets RESULT_OK and finishes. A CONNECTION_STATE listener
 * shows an offline banner and disables the whole window while offline.
 */
package com.telvelix.phone.LibraryDomain.UI.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.telvelix.acl.util.AndroidUtil;
import com.telvelix.phone.LibraryDomain.Command.FetchVasDetails;
import com.telvelix.phone.LibraryDomain.Command.SwitchBundlePlans;
import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.Utilites.CommonBehaviorUtils;
import com.telvelix.phone.LibraryDomain.Utilites.HumanReadableUtil;
import com.telvelix.phone.LibraryDomain.Utilites.ManageApiLevel;
import com.telvelix.phone.LibraryDomain.Utilites.NetworkUtils;
import com.telvelix.phone.LibraryDomain.Utilites.ProgressDialogHandler;
import com.telvelix.phone.LibraryDomain.Utilites.ResourcesUtils;
import com.telvelix.phone.LibraryDomain.Utilites.StandardPlanSwitchProtocol;
import com.telvelix.phone.LibraryDomain.Utilites.StandardServiceActivationProtocol;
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

import org.json.JSONObject;

/**
 * Screen for a single item's details; the flows it starts report success to the caller through
 * setResult(RESULT_OK).
 */
public class DetailsActivity extends AppCompatActivity implements Syms.ServiceDetailsActivity, FetchVasDetails.INPUT, Syms.VasDetails  {

    AndroidBindHelper myBinder;
    DataExchangeCenter data_access;
    DataExchangerCallback myVasDetailsCallback;

    AndroidCentralizedCommandHelper myHelper;
    SpiceManagerNetRequester netRequester;
    TypedCommandFactory<AndroidCentralizedCommandHelper, SpiceManagerNetRequester> myFactory;
    /**
     * Network request manager bound to AclApiService; onStart starts it and onStop asks it to
     * stop, so requests only run while the screen is visible.
     */
    SpiceManager spiceManager = new SpiceManager(AclApiService.class);

    private AlertDialog myAlertDialog;
    /**
     * Owns whichever progress dialog is current; the bundle flow swaps in its own dialog through
     * setProgressDialog.
     */
    private ProgressDialogHandler myProgressDialogHandler;
    private CommonBehaviorUtils myCommonBehavior;
    private ProgressDialog myProgressDialog;

    private DataExchangeCenter myAccess;
    /**
     * Kept so enrollIfNotFound receives the previously enrolled callback and can reuse it rather
     * than enrolling a second listener.
     */
    private DataExchangerCallback myConnectionCallback;

    private final HumanReadableUtil myHumanReadable = HumanReadableUtil.of();
    private final ResourcesUtils myResourcesUtils = ResourcesUtils.access(this);


    /**
     * Plan flow: StandardPlanSwitchProtocol does the work using myBinder; its completion Runnable
     * sets RESULT_OK and closes the screen.
     */
    private void PlanSwitchProtocoal(final Data db, final String sku, final String accessToken, final String serviceName,
                                     final String finalPrice, final Button activate_btn) {
        new StandardPlanSwitchProtocol(db, myProgressDialogHandler, this, myBinder,
                sku, accessToken, serviceName, finalPrice, activate_btn)
                .invoke(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                });
    }

    /**
     * Service flow, built like the plan flow but on StandardServiceActivationProtocol, with the
     * same RESULT_OK and finish on completion.
     */
    private void ServicesActivationProtocol(final Data db, final String sku, final String accessToken, final String serviceName,
                                            final String finalPrice, final Button activate_btn) {
        new StandardServiceActivationProtocol(db, myProgressDialogHandler, this, myBinder,
                sku, accessToken, serviceName, finalPrice, activate_btn)
                .invoke(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();

                    }
                });
    }


    /**
     * Listens on the shared CONNECTION_STATE exchanger. A false M_CONNECTEDb shows the no-internet
     * view and disables every view under the window's decor view, and true reverses both. A
     * missing key or a non-boolean value throws, which is only logged and leaves the views as they
     * were.
     */
    public void enrollCallbacks(){

        myConnectionCallback = myAccess.getOrCreate("CONNECTION_STATE")
                .enrollIfNotFound(true, myConnectionCallback, new DataExchangerCallback() {
                    @Override
                    public void Modified(DataExchangeModified changes) {
                        try {
                            boolean connected = changes.getNew().getJson().getBoolean("M_CONNECTEDb");
                            ((View) myHelper.findById(R.id.no_internet_display)).setVisibility(connected ? View.GONE : View.VISIBLE);
                            AndroidUtil.setViewAndChildrenEnabled(getWindow().getDecorView(), connected);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_details);
        // Created first because enrollCallbacks, called at the end of onCreate, registers on this
        // exchange center.
        myAccess = DataExchangeCenter.access(new DataExchangeCenterFlags().Activity());
        myCommonBehavior = CommonBehaviorUtils.of(this);

		/**
		 * set the behaviors
		 */
        myCommonBehavior.OnCreateView();

        // Category that selects the behaviour: "SERVICESs" reads the item from a JSON extra, and
        // "SERVICESs", "PLANs" and "BUNDLEs" each pick an activation flow. It also names the
        // reported screen, e.g. "PLANs" gives "DETAIL_PLANs".
        final String TYPE = getIntent().getStringExtra("REQUEST_CATEGORY");

        myCommonBehavior.reportScreen("DETAIL_" + TYPE);

        // Default indeterminate progress dialog handed to the handler below; only the bundle flow
        // replaces it.
        myProgressDialog = new ProgressDialog(this);
        myProgressDialog.setMessage(ResourcesUtils.access(this).getString(R.string.loading_services));
        myProgressDialog.setTitle("");
        myProgressDialog.setIndeterminate(true);

        // This alert is handed to the progress handler along with the progress dialog; its OK
        // button only dismisses it.
        myAlertDialog = new AlertDialog.Builder(this).setMessage(R.string.timeout_error_msg)
                .setTitle(R.string.confirm_purchase)
                .setPositiveButton(ResourcesUtils.access(this).getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                myAlertDialog.dismiss();
                            }
                        }).create();

        // The handler's timeout is 10000 more than NetworkUtils' default timeout, giving the
        // network call its own timeout before the handler gives up.
        myProgressDialogHandler = new ProgressDialogHandler(this, "DetailsActivity", myProgressDialog, myAlertDialog,
                NetworkUtils.getDefaultTimeout() + 10000);


        try {
            final String vas_json_val = getIntent().getStringExtra("VASjson");
            final String title = getIntent().getStringExtra("title");
            final String access_token = getIntent().getStringExtra("M_ACCESS_TOKEN");

            // Any failure in here, such as a required JSON key missing, is logged, and the views
            // stay unfilled with no click listeners. The toolbar setup after this block still
            // runs.
            try {

                String name;
                String sku;
                String price;
                String full_desc;
                String external_id = "";
                String humanPrice;
                boolean subscripted;

                // Categories other than "SERVICESs" carry each field as its own Intent extra; the
                // services category carries them packed in the VASjson extra.
                if (!TYPE.equals("SERVICESs")) {
                    Intent intent = getIntent();
                    external_id = intent.getStringExtra("M_EXTERNAL_IDs");
                    name = intent.getStringExtra("NAME_S");
                    full_desc = intent.getStringExtra("FULL_HTML_DESCRIPTIONs");
                    price = intent.getStringExtra("PRICE_S");
                    humanPrice = myHumanReadable.humanReadablePrice(myResourcesUtils, price);
                    subscripted = intent.getBooleanExtra("SUBSCRIPTED_B", false);
                    sku = intent.getStringExtra("SKU_S");

                } else {

                    JSONObject vas_json = new JSONObject(vas_json_val);
                    // In the JSON form only M_EXTERNAL_IDs and PRICE_S are optional and default to
                    // "". NAME_S, FULL_HTML_DESCRIPTIONs, SKU_S and SUBSCRIPTED_B are read with
                    // getters that throw JSONException when the key is missing.
                    external_id = vas_json.optString("M_EXTERNAL_IDs", "");
                    name = vas_json.getString("NAME_S");
                    full_desc = vas_json.getString("FULL_HTML_DESCRIPTIONs");
                    price = vas_json.optString("PRICE_S", "");
                    sku = vas_json.getString("SKU_S");
                    humanPrice = myHumanReadable.humanReadablePrice(myResourcesUtils, price);
                    subscripted = vas_json.getBoolean("SUBSCRIPTED_B");
                }

                TextView name_txt = ((TextView) findViewById(R.id.title));
                name_txt.setText(name);

                TextView price_txt = ((TextView) findViewById(R.id.price));
                price_txt.setText(humanPrice);

                TextView vas_txt = ((TextView) findViewById(R.id.textview_includes));

                // Final so the click listener can hand it to the protocols.
                final Button activate_btn = ((Button) findViewById(R.id.btn_activate));

                Button cancel_service = ((Button) findViewById(R.id.btn_cancel_service));

                // One-element array so the anonymous ManageApiLevel below can write the colour; a
                // plain local could not be assigned from inside it.
                final String[] bgcolor_var = { "" };

                ManageApiLevel manageApiLevel = new ManageApiLevel() {
                    @Override public boolean fallback() {
                        // The trailing semicolon ends the CSS declaration inside the style
                        // attribute built below.
                        bgcolor_var[0] = "#EFEFEF;";
                        return true;
                    }

                    @Override public boolean on23() {
                        bgcolor_var[0] = "#FAFAFA;";
                        return true;
                    }
                };

                // Runs the override doHighest picks, which stores either "#EFEFEF;" or "#FAFAFA;"
                // as the page background.
                manageApiLevel.doHighest();

                WebView webView = ((WebView) findViewById(R.id.web_view));

                // Wraps the description HTML in a body with that background, e.g.
                // style="background-color:#FAFAFA;", so the page blends with the screen.
                String summary = "<html>\n<body style=\"background-color:" + bgcolor_var[0] + "\">\n\n" + full_desc
                        + "\n</body>\n</html>\n";
                // A null base URL, so the description is loaded as a self-contained UTF-8 HTML
                // string.
                webView.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);

                name_txt.setText(name);
                price_txt.setText(humanPrice);

                // A service that is not subscribed can be activated. A subscribed one only offers
                // cancellation, which opens the web page from the telvelix_url string.
                if (!subscripted) {
                    assert cancel_service != null;
                    cancel_service.setVisibility(View.GONE);
                    // Same formatted price as humanPrice, held in a final local so the listener
                    // can capture it.
                    final String finalPrice = myHumanReadable.humanReadablePrice(myResourcesUtils, price);

                    // external_id is reassigned above, so the listener can't capture it; this
                    // final copy is what it captures.
                    final String id = external_id;

                    assert activate_btn != null;
                    activate_btn.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // A fresh Data object for each click, so repeated attempts don't share
                            // state.
                            final Data db = new Data();
                            if (TYPE.equals("SERVICESs")) {
                                ServicesActivationProtocol(db, sku, access_token, name, finalPrice, activate_btn);
                            }

                            if (TYPE.equals("PLANs")) {
                                // The plan flow gets the external id in the sku position, where
                                // the services flow gets SKU_S.
                                PlanSwitchProtocoal(db, id, access_token, name, finalPrice, activate_btn);
                            }

                            // Bundles ask for confirmation first; only the positive button starts
                            // the switch.
                            if (TYPE.equals("BUNDLEs")) {

                                String title = myResourcesUtils.getString(R.string.confirm_purchase);
                                String msg = myResourcesUtils.getString(R.string.confirm_purchase_message, name, finalPrice);

                                myCommonBehavior.makeSimpleOkAlert(title, msg, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        if (which == DialogInterface.BUTTON_POSITIVE) {

                                            // Built on myBinder's factory. myBinder is assigned
                                            // later in onCreate, which is fine because this only
                                            // runs when the user clicks, after onCreate has
                                            // returned.
                                            final SwitchBundlePlans plans = SwitchBundlePlans.setup(myBinder.getFactory(), sku);
                                            plans.enrollNotices(new SimpleCommandCallbacks() {
                                                @Override
                                                public void onStatusChanged(ProcedureStatus now, ProcedureStatus before, CentralizedCommand which) {
                                                    // Acts only when the command has finalized. If the
                                                    // status before the final one wasn't FINISHED, the
                                                    // flow takes the dismiss(true) path and shows no
                                                    // success alert. Otherwise it shows the success
                                                    // alert, whose OK sets RESULT_OK and finishes.
                                                    if (which.isFinalized()) {
                                                        if (before != ProcedureStatus.FINISHED) {
                                                            myProgressDialogHandler.dismiss(true);

                                                        } else {
                                                            myProgressDialogHandler.dismiss();
                                                            String msg_title = myResourcesUtils.getString(R.string.purchase_confirmation);
                                                            String msg = myResourcesUtils.getString(R.string.plan_add_successful, name);

                                                            myCommonBehavior.makeSimpleOkAlert(msg_title, msg, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog,
                                                                                    int which) {
                                                                    setResult(RESULT_OK);
                                                                    finish();

                                                                }
                                                            }).show();
                                                        }
                                                    }
                                                }
                                            });

                                            // A non-cancelable dialog naming the bundle replaces
                                            // the handler's default one for the length of the
                                            // switch.
                                            ProgressDialog progressDialog = new ProgressDialog(DetailsActivity.this);
                                            progressDialog.setTitle(myResourcesUtils.getString(R.string.switching_plan_for_prompt));
                                            progressDialog.setMessage(myResourcesUtils.getString(R.string.switching_plan) + "\n" + name);

                                            progressDialog.setCancelable(false);

                                            myProgressDialogHandler.setProgressDialog(progressDialog);
                                            myProgressDialogHandler.show();

                                            // Runs the command only after its callbacks are
                                            // enrolled and the dialog is shown, so the final
                                            // status always finds a dialog to dismiss.
                                            plans.sysInvoke();

                                        }

                                    }
                                })
                                        .show();

                            }

                        }
                    });

                } else {
                    assert activate_btn != null;
                    // A subscribed item can't be bought again, so only the cancel button stays.
                    activate_btn.setVisibility(View.GONE);

                    assert cancel_service != null;
                    cancel_service.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Opens the cancellation URL from the string resources with a standard
                            // VIEW intent, i.e. in whatever app handles that link.
                            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(ResourcesUtils.access(DetailsActivity.this).getString(R.string.telvelix_url)));
                            startActivity(viewIntent);

                        }

                    });

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs even when reading the item failed. The title comes from the "title" extra, and
            // the navigation icon just closes the screen.
            Toolbar t_bar1 = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(t_bar1);

            t_bar1.setTitleTextColor(Color.WHITE);
            t_bar1.setTitle(title);

            t_bar1.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        } catch (Exception e) {
            e.getMessage();
        }

        FetchVasDetails fetchVasDetails = new FetchVasDetails();

        Data details_db = new Data();
        // Input for FetchVasDetails, stored under the REQUIRE_DATA key.
        details_db.put("SKU_S", "1");

        // Command chain: helper and net requester (wrapping spiceManager) feed the typed factory,
        // and the binder wraps the factory. The protocols and SwitchBundlePlans reach the network
        // through this binder.
        myHelper = new AndroidCentralizedCommandHelper(this);
        netRequester = new SpiceManagerNetRequester(spiceManager, this);
        myFactory = new TypedCommandFactory<>(myHelper, netRequester);
        myBinder = new AndroidBindHelper(myFactory);
        try {
            fetchVasDetails.genOrStoreInput("REQUIRE_DATA", details_db);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called last so myHelper exists before the connection callback can call
        // myHelper.findById.
        enrollCallbacks();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Releases the command helper created in onCreate.
        myHelper.destroy();
        myCommonBehavior.OnDestroy();
    }

    @Override
    protected void onResume(){
        super.onResume();
        myCommonBehavior.OnResume();

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Paired with shouldStop in onStop.
        spiceManager.start(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        spiceManager.shouldStop();
        myCommonBehavior.OnStop();
        // Lets the handler and the helper react to the screen stopping, for example while a
        // progress dialog is up.
        myProgressDialogHandler.onStop();
        myHelper.onStop();
    }


}
