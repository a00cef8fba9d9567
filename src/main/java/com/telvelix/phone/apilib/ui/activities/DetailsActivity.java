/*
 * Shows one purchasable item (a service, plan or bundle) described by the launching Intent, and
 * lets the user activate it or, when already subscribed, open an external management page.
 * onCreate reads the "REQUEST_CATEGORY" extra to decide where the item's fields come from. It
 * fills the text views and a WebView with the item's HTML, and wires the activate button to one of
 * three purchase flows that end with RESULT_OK and finish(). The command helper and binder are
 * created near the end of onCreate, just before the connection-state listener that toggles an
 * offline banner. onStop and onDestroy forward to the helper, the progress handler and the shared
 * behaviour object.
 */
package com.telvelix.phone.apilib.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.ResourceHelper;
import com.telvelix.acl2.util.AndroidUtil;
import com.telvelix.phone.R;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.apilib.command.FetchVasDetails;
import com.telvelix.phone.apilib.command.SwitchBundlePlans;
import com.telvelix.phone.apilib.scs.ach.AndroidBindHelper;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ach.SpiceManagerNetRequester;
import com.telvelix.phone.apilib.scs.ccs.BaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.ccs.CentralizedCommand;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.SimpleCommandCallbacks;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterFlags;
import com.telvelix.phone.apilib.scs.des.DataExchangeModified;
import com.telvelix.phone.apilib.scs.des.DataExchangerCallback;
import com.telvelix.phone.apilib.system.Syms;
import com.telvelix.phone.apilib.utilites.CommonBehaviorUtils;
import com.telvelix.phone.apilib.utilites.HumanReadableUtil;
import com.telvelix.phone.apilib.utilites.ManageApiLevel;
import com.telvelix.phone.apilib.utilites.NetworkUtils;
import com.telvelix.phone.apilib.utilites.ProgressDialogHandler;
import com.telvelix.phone.apilib.utilites.ResourcesUtils;
import com.telvelix.phone.apilib.utilites.StandardPlanSwitchProtocol;
import com.telvelix.phone.apilib.utilites.StandardServiceActivationProtocol;

import org.json.JSONObject;

public class DetailsActivity extends AppCompatActivity implements Syms.ServiceDetailsActivity,
        FetchVasDetails.INPUT, Syms.VasDetails {
    public TelveLix mAcl;
    public DataExchangeCenter myAccess;
    public final HumanReadableUtil myHumanReadable = HumanReadableUtil.of();
    /**
     * Built from this activity when the object is constructed, before onCreate; it supplies
     * prices, period text and dialog strings throughout the screen.
     */
    public final ResourcesUtils myResourcesUtils = ResourcesUtils.access(this);
    public CommonBehaviorUtils myCommonBehavior;
    /**
     * The progress and timeout dialogs are created in onCreate and handed to
     * myProgressDialogHandler, which every purchase flow shares; the bundle flow swaps in its own
     * progress dialog before showing it.
     */
    public ProgressDialog myProgressDialog;
    public AlertDialog myAlertDialog;
    public ProgressDialogHandler myProgressDialogHandler;
    /**
     * myBinder and myHelper are still null while the button listeners are attached in onCreate;
     * they are assigned at the end of onCreate, before any click can be delivered.
     */
    public AndroidBindHelper myBinder;
    public SpiceManagerNetRequester netRequester;
    public AndroidCentralizedCommandHelper myHelper;
    public DataExchangeCenter data_access;

    public DataExchangerCallback myVasDetailsCallback;
    public DataExchangerCallback myConnectionCallback;

    /**
     * Assigned from the TelveLixApiService singleton at construction, before any lifecycle
     * callback runs.
     */
    public DetailsActivity() {
        mAcl = TelveLixApiService.instance.getService();
    }

    /**
     * Runs the plan-switch flow with the shared progress handler and binder. The Runnable given to
     * invoke sets RESULT_OK and closes the screen, so the caller learns of success through the
     * result code; StandardPlanSwitchProtocol decides when that Runnable runs.
     */
    private void PlanSwitchProtocoal(Data data, String sku, String token, String title, String price, final Button btn) {
        new StandardPlanSwitchProtocol(data, myProgressDialogHandler, this, myBinder, sku, token, title,
                price, btn).invoke(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    /**
     * Same shape as the plan-switch flow but for a service activation through
     * StandardServiceActivationProtocol; its Runnable also reports RESULT_OK and finishes.
     */
    private void ServicesActivationProtocol(Data data, String sku, String token, String title, String price, final Button btn) {
        new StandardServiceActivationProtocol(data, myProgressDialogHandler, this, myBinder, sku, token, title,
                price, btn).invoke(new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        });

    }

    /**
     * Registers a listener on the "CONNECTION_STATE" exchanger of myAccess. The current field
     * value is passed in and the returned callback is stored back, so a repeated call hands over
     * the callback already held. It must run after myHelper is set, because the listener finds the
     * offline banner through myHelper.
     */
    public void enrollCallbacks() {
        myConnectionCallback = myAccess.getOrCreate("CONNECTION_STATE").enrollIfNotFound(
                true, myConnectionCallback, new DataExchangerCallback() {
                    @Override
                    public void Modified(DataExchangeModified data_) {
                        try {
                            // The new value's JSON must carry the boolean "M_CONNECTEDb"; if that
                            // key is missing or a view lookup fails, the exception is printed and
                            // the screen is left as it was.
                            JSONObject jso_ = data_.getNew().getJson();
                            boolean isConnected = jso_.getBoolean("M_CONNECTEDb");
                            View v = (View) myHelper.findById(R.id.no_internet_display);
                            // Connected hides the banner and re-enables every view under the decor
                            // view; disconnected shows the banner and disables them.
                            v.setVisibility(isConnected ? View.GONE : View.VISIBLE);
                            AndroidUtil.setViewAndChildrenEnabled(getWindow().getDecorView(), isConnected);
                        } catch (Exception x_) {
                            x_.printStackTrace();
                        }
                    }
                });


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_details);

        // Portrait is forced only below API 26; on newer releases the activity keeps the
        // orientation the system and manifest give it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Activity-scoped access to the data exchange center; enrollCallbacks registers on it, so
        // it must be set before that call.
        myAccess = DataExchangeCenter.access(new DataExchangeCenterFlags().Activity());

        myCommonBehavior = CommonBehaviorUtils.of(this);

        myCommonBehavior.OnCreateView();

        // Only "SERVICESs", "PLANs" and "BUNDLEs" are acted on below. If the extra is absent, the
        // reported screen name becomes "DETAIL_null". The first equals call then throws, and the
        // inner catch absorbs it, leaving the detail views empty.
        String TYPE = getIntent().getStringExtra("REQUEST_CATEGORY");

        myCommonBehavior.reportScreen("DETAIL_" + TYPE);

        myProgressDialog = new ProgressDialog(this);
        myProgressDialog.setMessage(ResourcesUtils.access(this).
                getString(R.string.loading_services));
        myProgressDialog.setTitle("");
        myProgressDialog.setIndeterminate(true);
        // Its OK button only dismisses it; the dialog is handed to the progress handler together
        // with the progress dialog.
        myAlertDialog = new AlertDialog.Builder(this).
                setMessage(R.string.timeout_error_msg).setTitle(R.string.confirm_purchase).
                setPositiveButton(ResourcesUtils.access(this).getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myAlertDialog.dismiss();
                    }
                }).create();
        // The handler's limit is always 10000 above the network default; a default of 30000 gives
        // 40000.
        myProgressDialogHandler = new ProgressDialogHandler(
                this,
                "DetailsActivity",
                myProgressDialog,
                myAlertDialog,
                NetworkUtils.getDefaultTimeout() + 10000);
        try {
            String VAS;
            String ACCESSTOKEN;
            String TITLE;

            // The access token and toolbar title are read from extras in every category; missing
            // ones are null.
            ACCESSTOKEN = getIntent().getStringExtra("M_ACCESS_TOKEN");
            VAS = getIntent().getStringExtra("VASjson");
            TITLE = getIntent().getStringExtra("title");

            try {
                boolean SUBSCRIPTED_B;
                String NAME_S;
                String FULL_HTML_DESCRIPTIONs;
                String PERIOD_S;
                String PRICE_S;
                String displayPrice;
                String M_EXTERNAL_IDs;
                final String SKU_S;

                // Services arrive as one JSON string in "VASjson". NAME_S, FULL_HTML_DESCRIPTIONs,
                // SKU_S and SUBSCRIPTED_B are required and throw if missing, which skips the rest
                // of the view setup. The external id, period and price default to empty strings.
                if (TYPE.equals("SERVICESs"))
                {

                    JSONObject js = new JSONObject(VAS);

                    M_EXTERNAL_IDs = js.optString("M_EXTERNAL_IDs", "");
                    NAME_S = js.getString("NAME_S");
                    FULL_HTML_DESCRIPTIONs = js.getString("FULL_HTML_DESCRIPTIONs");
                    PERIOD_S = js.optString("PERIOD_S", "");
                    PRICE_S = js.optString("PRICE_S", "");
                    SKU_S = js.getString("SKU_S");
                    displayPrice = myHumanReadable.humanReadablePrice(myResourcesUtils, PRICE_S);
                    SUBSCRIPTED_B = js.getBoolean("SUBSCRIPTED_B");
                }//service access block
                else
                {
                    // Every category other than services reads each field from its own extra;
                    // absent strings are null and SUBSCRIPTED_B defaults to false.
                    Intent r_ = getIntent();
                    M_EXTERNAL_IDs = r_.getStringExtra("M_EXTERNAL_IDs");
                    NAME_S = r_.getStringExtra("NAME_S");
                    FULL_HTML_DESCRIPTIONs = r_.getStringExtra("FULL_HTML_DESCRIPTIONs");
                    PRICE_S = r_.getStringExtra("PRICE_S");
                    PERIOD_S = r_.getStringExtra("PERIOD_S");
                    displayPrice = myHumanReadable.humanReadablePrice(myResourcesUtils, PRICE_S);
                    SUBSCRIPTED_B = r_.getBooleanExtra("SUBSCRIPTED_B", false);
                    SKU_S = r_.getStringExtra("SKU_S");
                }

                // Converts the raw period value into display text through ResourceHelper before it
                // is shown.
                String PERIOD_S_ = ResourceHelper.getHumanText(myResourcesUtils.getContext(), PERIOD_S);

                final TextView title = (TextView) findViewById(R.id.title);
                title.setText(NAME_S);
                ((TextView) findViewById(R.id.price)).setText(displayPrice);
                ((TextView) findViewById(R.id.period)).setText(PERIOD_S_);

                TextView textView = (TextView) findViewById(R.id.textview_includes);

                final Button activate_btn = (Button) findViewById(R.id.btn_activate);
                final Button cancel_btn = (Button) findViewById(R.id.btn_cancel_service);

                final String background = "#FAFAFA";

                // A one-element array lets the anonymous ManageApiLevel write the colour back,
                // because a plain local variable cannot be assigned from inside it.
                final String S[] = {""};


                // doHighest chooses which override runs: on23 yields "#FAFAFA;" and fallback
                // yields "#EFEFEF;". The trailing semicolon ends the CSS declaration inserted
                // below, for example style="background-color:#FAFAFA;".
                new ManageApiLevel() {
                    @Override
                    public boolean fallback() {
                        S[0] = "#EFEFEF;";
                        return true;
                    }

                    @Override
                    public boolean on23() {
                        S[0] = background + ";";
                        return true;
                    }
                }.doHighest();

                WebView includes = (WebView) findViewById(R.id.web_view);
                // The item's HTML description is placed between the body tags as is, so it is
                // rendered as markup.
                String summary = "<html>\n" +
                        "<body style=\"background-color:" + S[0] + "\">\n" +
                        "\n" +
                        FULL_HTML_DESCRIPTIONs +
                        "\n" +
                        "</body>\n" +
                        "</html>\n";

                // With a null base URL the WebView uses about:blank as the page origin; the page
                // is passed as UTF-8 text.
                includes.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
                title.setText(NAME_S);
                // Subscribed items hide the activate button and keep only cancel, which opens the
                // telvelix_url string in whatever app handles ACTION_VIEW for it.
                if (SUBSCRIPTED_B) {
                    activate_btn.setVisibility(View.GONE);
                    cancel_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent manageIntent = new Intent(Intent.ACTION_VIEW);
                            manageIntent.setData(Uri.parse(ResourcesUtils.access(DetailsActivity.this).getString(R.string.telvelix_url)));
                            startActivity(manageIntent);

                        }
                    });
                }
                else {
                    // Unsubscribed items hide cancel. The values below are copied into finals so
                    // the click listener can capture them.
                    cancel_btn.setVisibility(View.GONE);
                    final String price = myHumanReadable.humanReadablePrice(myResourcesUtils, PRICE_S);
                    final String title1 = NAME_S;
                    final String token = ACCESSTOKEN;
                    final String NAME_S_ = NAME_S;
                    final String macStr = M_EXTERNAL_IDs;
                    activate_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Each category is tested on its own, so a category other than the
                            // three listed does nothing on click. The plan flow is given the
                            // external id (macStr) in the position where the service flow uses
                            // SKU_S.
                            Data XYZ = new Data();

                            if (TYPE.equals("SERVICESs"))
                                ServicesActivationProtocol(XYZ, SKU_S, token, NAME_S_, price, activate_btn);
                            if (TYPE.equals("PLANs"))
                                PlanSwitchProtocoal(XYZ, macStr, token, NAME_S_, price, activate_btn);
                            // Bundles first ask for confirmation with the title and price; only
                            // the positive button starts the switch.
                            if (TYPE.equals("BUNDLEs")) {
                                String title = myResourcesUtils.getString(R.string.confirm_purchase);
                                String msg = myResourcesUtils.getString(R.string.confirm_purchase_message, title1, price);
                                myCommonBehavior.makeSimpleOkAlert(title, msg, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == AlertDialog.BUTTON_POSITIVE) {
                                            // The bundle command is built from the binder's
                                            // factory with the item's SKU.
                                            BaseCentralizedCommand plan_switch_command = SwitchBundlePlans.setup(myBinder.getFactory(), SKU_S);
                                            // Listeners are enrolled before sysInvoke so that no
                                            // status change is missed. Only a finalized command is
                                            // acted on. If the previous status was FINISHED, the
                                            // progress dialog closes and the OK button of the
                                            // success alert returns RESULT_OK. Any other ending
                                            // calls dismiss(true).
                                            plan_switch_command.enrollNotices(new SimpleCommandCallbacks() {
                                                @Override
                                                public void onStatusChanged(ProcedureStatus status, ProcedureStatus prev_status,
                                                                            CentralizedCommand origin_cmd) {
                                                    if (origin_cmd.isFinalized()) {
                                                        if (prev_status == ProcedureStatus.FINISHED) {
                                                            myProgressDialogHandler.dismiss();
                                                            String title = myResourcesUtils.getString(R.string.purchase_confirmation);
                                                            String msg = myResourcesUtils.getString(R.string.plan_add_successful, title1);
                                                            myCommonBehavior.makeSimpleOkAlert(title, msg, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    setResult(RESULT_OK);
                                                                    finish();

                                                                }
                                                            }).show();
                                                        } else
                                                            myProgressDialogHandler.dismiss(true);

                                                    }

                                                }

                                            });
                                            // A non-cancelable dialog for this switch replaces the
                                            // handler's dialog and is shown before the command
                                            // starts.
                                            ProgressDialog pd = new ProgressDialog(DetailsActivity.this);
                                            pd.setTitle(myResourcesUtils.getString(R.string.switching_plan_for_prompt));
                                            pd.setMessage(myResourcesUtils.getString(R.string.switching_plan) + "\n" + title1);
                                            pd.setCancelable(false);
                                            myProgressDialogHandler.setProgressDialog(pd);
                                            myProgressDialogHandler.show();
                                            plan_switch_command.sysInvoke();
                                        }
                                    }
                                }).show();
                            }

                        }
                    });
                }
            } catch (Exception s) {
                s.printStackTrace();
            }

            // Toolbar setup sits outside the inner try, so it still runs when reading the item
            // failed; the navigation icon just closes the screen.
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setTitle(TITLE);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        } catch (Exception x) {
            // Any exception reaching this point is discarded, and onCreate carries on to the
            // command setup below.
            x.getMessage();
        }

        // Prepares a FetchVasDetails command whose "REQUIRE_DATA" input is a Data with SKU_S set
        // to "1"; an error while storing that input is printed and ignored.
        BaseCentralizedCommand fetch_vas = new FetchVasDetails();
        Data data = new Data();
        data.put("SKU_S", "1");
        // The binder wraps a TypedCommandFactory over myHelper. Its factory is what the bundle
        // flow uses, and the binder itself is passed to both protocol flows.
        myHelper = new AndroidCentralizedCommandHelper(this);
        myBinder = new AndroidBindHelper(new com.telvelix.phone.apilib.scs.ccs.TypedCommandFactory<>(myHelper, null));

        try {
            fetch_vas.genOrStoreInput("REQUIRE_DATA", data);
        } catch (Exception setup_exc2) {
            setup_exc2.printStackTrace();
        }
        // Called last because the connection listener needs myHelper.
        enrollCallbacks();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the command helper after the framework's own onDestroy, then the shared
        // behaviour object.
        myHelper.destroy();
        myCommonBehavior.OnDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        myCommonBehavior.OnResume();
    }

    @Override
    public void onStart() {
        super.onStart();

    }


    @Override
    public void onStop() {
        super.onStop();
        // Forwards the stop to the shared behaviour, the progress handler and the command helper
        // so each can react while the screen is not visible.
        myCommonBehavior.OnStop();
        myProgressDialogHandler.onStop();
        myHelper.onStop();
    }
}
