/*
 * Lists the services a user can subscribe to, with subscribed ones first, and lets the user open a
 * service's details or start activating it. onCreateView builds a FetchVas command path through a
 * helper, a SpiceManager-backed requester, a factory and a binder, and registers listeners on the
 * shared DataExchangeCenter. "VAS_LIST" rebuilds the rows in mapper, "VAS_IMAGE" fills in icons by
 * SKU, and "CONNECTION_STATE" enables or disables the whole view. FetchVasListing triggers
 * "ASSIGN_VAS_CALLBACKS", which re-enrolls those listeners, before it invokes the command, and
 * onStop removes them again. A successful activation, or a details screen that returns RESULT_OK,
 * re-enrolls the listeners and fetches again.
 */
package com.telvelix.phone.LibraryDomain.UI.Fragments.Dependent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelix.acl.util.AndroidUtil;
import com.telvelix.phone.LibraryDomain.Command.FetchVas;
import com.telvelix.phone.LibraryDomain.UI.Activities.DetailsActivity;
import com.telvelix.phone.LibraryDomain.Utilites.CommonBehaviorUtils;
import com.telvelix.phone.LibraryDomain.Utilites.HumanReadableUtil;
import com.telvelix.phone.LibraryDomain.Utilites.ProgressDialogHandler;
import com.telvelix.phone.LibraryDomain.Utilites.ResourcesUtils;
import com.telvelix.phone.LibraryDomain.Utilites.StandardServiceActivationProtocol;
import com.telvelix.phone.LibraryDomain.aclApiFoundation.AclApiService;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidBindHelper;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.SpiceManagerNetRequester;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedCommandFactory;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;
import com.telvelix.phone.R;
import com.octo.android.robospice.SpiceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FpServicesListFragment extends Fragment implements View.OnClickListener
{
    private AndroidCentralizedCommandHelper myHelper;
    private SpiceManagerNetRequester myNetRequest;
    /**
     * Built in onCreateView from myHelper and myNetRequest and wrapped by myBinder, which hands
     * out command instances such as FetchVas.
     */
    private TypedCommandFactory<AndroidCentralizedCommandHelper, SpiceManagerNetRequester> myFactory;
    private AndroidBindHelper myBinder;
    private List<JSONObject> myServices;
    private SwipeRefreshLayout mySwipeRefreshLayout;
    private ProgressDialog myProgressDialog;
    private ProgressDialogHandler myProgressDialogHandler;
    private AlertDialog myAlertDialog;
    private ListView myListView;
    private ResourcesUtils myResourcesUtils;
    private CommonBehaviorUtils myCommonBehavior;
    private Button goBack;
    private String myAccessToken;
    /**
     * Backed by mapper, so new data reaches the screen by rebuilding mapper and setting this
     * adapter on the list again.
     */
    private ArrayAdapter<Map<String,Object>> myServiceListAdapter;

    /**
     * Row models for the list. Each map's "type" is "subbed" or "available" for a header row, or
     * "item" for a service carrying its title, description, sku, subbed flag, price and raw JSON
     * under "VASjson".
     */
    private ArrayList<Map<String,Object>> mapper = new ArrayList<Map<String,Object>>();

    private HumanReadableUtil myHumanReadableUtil = HumanReadableUtil.of();
    private DataExchangeCenter myAccess;
    /**
     * The stored callbacks are passed back into enrollIfNotFound on each enrollment, and
     * myRemoveDataExchangeCallbacks dismisses them in onStop.
     */
    private DataExchangerCallback myConnectionCallback;
    private DataExchangeCenter vas_access;
    private DataExchangerCallback myVasListCallback;
    private DataExchanger myVasListEx;
    private DataExchangerCallback vas_list_responder;
    /**
     * Filled by the adapter's getView for service rows and read by the "VAS_IMAGE" callback to
     * find the row whose icon it should set.
     */
    private HashMap<String, View> mySkuToViewMap = new HashMap<String,View>();
    private DataExchangerCallback myVasImageCallback;
    /**
     * Created by enrollCallbacks and run in onStop to unhook the three listeners from their
     * channels.
     */
    private Runnable myRemoveDataExchangeCallbacks;

    /**
     * Re-enrolls the data listeners directly instead of going through "ASSIGN_VAS_CALLBACKS"; both
     * callers follow it with FetchVasListing so the new listing reaches them.
     */
    private void ListingBindProcotol(ArrayAdapter<Map<String,Object>> adapter)
    {
        vas_access = DataExchangeCenter.access(new DataExchangeCenterFlags().Activity());
        enrollCallbacks(adapter, myListView);
    }

    public FpServicesListFragment() {}

    public static FpServicesListFragment createFragment()
    {
        FpServicesListFragment fragment = new FpServicesListFragment();
        return fragment;
    }

    /**
     * Each enrollment stores the returned callback back into its field, so a later call hands the
     * previous one to enrollIfNotFound; the removal runnable built at the end dismisses all three.
     */
    private void enrollCallbacks(final ArrayAdapter<Map<String,Object>> adapter, final ListView listview_sub)
    {
        /*
        * Centralize registration here
        * */
        myConnectionCallback = myAccess.getOrCreate("CONNECTION_STATE").enrollIfNotFound(true, myConnectionCallback, new DataExchangerCallback() {
            @Override public void Modified(DataExchangeModified ev) {
                try
                {
                    // Reads the "M_CONNECTEDb" flag from the new value. False disables every
                    // control in this fragment's view and true enables them again, while a missing
                    // key only prints the stack trace.
                    boolean myConnectedb = ev.getNew().getJson().getBoolean("M_CONNECTEDb");
                    AndroidUtil.setViewAndChildrenEnabled(getView(), myConnectedb);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        myVasListCallback = myAccess.getOrCreate("VAS_LIST").enrollIfNotFound(myVasListCallback, new DataExchangerCallback() {
            @Override public void Modified(DataExchangeModified dee) {

                // mapper is cleared first because it backs the adapter, so each update rebuilds
                // all rows instead of appending to the old ones.
                mapper.clear();
                List subscriptedArray = dee.getNew().getArray("SERVICES_JA");

                // An empty list swaps in the no-services layout; the loop below then adds nothing,
                // but the adapter is still set again and the dialog dismissed.
                if(subscriptedArray.size() == 0)
                {
                    View has_services_layout = getActivity().findViewById(R.id.has_services_layout);
                    View no_available_services_layout = getActivity().findViewById(R.id.no_available_services_layout);

                    has_services_layout.setVisibility(View.GONE);
                    no_available_services_layout.setVisibility(View.VISIBLE);
                }

                // subscribed services first
                Collections.sort(subscriptedArray, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject lhs, JSONObject rhs) {

                        // Subscribed rows sort before unsubscribed ones, and a row lacking
                        // "SUBSCRIPTED_B" compares as equal. Because Collections.sort is stable,
                        // [A unsubscribed, B subscribed, C unsubscribed] becomes [B, A, C].
                        try
                        {
                            boolean l = lhs.getBoolean("SUBSCRIPTED_B");
                            boolean r = rhs.getBoolean("SUBSCRIPTED_B");

                            if(l == r)
                            {
                                return 0;
                            }

                            if(l && (!r))
                            {
                                return -1;
                            }

                            if((!l) && r)
                            {
                                return 1;
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                        return 0;
                    }
                });

                // Becomes true once the "available" header is added, so only one such header is
                // placed, just before the first unsubscribed service.
                boolean inserted = false;

                for(int i = 0; i < subscriptedArray.size(); i++)
                {
                    JSONObject vas = (JSONObject) subscriptedArray.get(i);

                    try
                    {
                        if(!inserted)
                        {
                            if(vas.getBoolean("SUBSCRIPTED_B") == true)
                            {
                                // A "subbed" header is added only when the first sorted service is
                                // subscribed. For example, sorted [B subscribed, A, C] yields
                                // subbed, B, available, A, C, while a list with no subscriptions
                                // starts straight with the available header.
                                if(i == 0)
                                {
                                    //activate a divider
                                    HashMap<String,Object> map = new HashMap<String,Object>(6);
                                    map.put("type", "subbed");
                                    mapper.add(map);
                                }
                            }
                            else
                            {
                                View divider = getActivity().getLayoutInflater().inflate(R.layout.available_services_divider, null);
                                HashMap<String,Object> map = new HashMap<String,Object>(6);
                                map.put("type", "available");
                                mapper.add(map);
                                inserted = true;
                            }
                        }

                        // The row map is added only after every field has been read, so a service
                        // missing any key is left out, though a header already added for it stays.
                        HashMap<String,Object> map = new HashMap<String,Object>(7);
                        map.put("type", "item");
                        map.put("icon", R.drawable.phone_128);
                        // Drops the "TelveLix " prefix from the name, so "TelveLix Voice"
                        // becomes "Voice".
                        map.put("title", vas.getString("NAME_S").replace("TelveLix ", ""));
                        map.put("description", vas.getString("DESCRIPTION_S"));
                        map.put("sku", vas.getString("SKU_S"));
                        map.put("subbed", vas.getBoolean("SUBSCRIPTED_B"));
                        map.put("price", vas.getString("PRICE_S"));
                        // Keeps the whole service JSON as a string so the details screen and the
                        // activation flow can rebuild it later.
                        map.put("VASjson", vas.toString());
                        mapper.add(map);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // Setting the adapter again makes the list show the rebuilt mapper contents.
                listview_sub.setAdapter(adapter);
                myProgressDialogHandler.dismiss();

                // Stops the swipe spinner when the fetch came from a pull, in which case no
                // progress dialog was shown.
                if(mySwipeRefreshLayout.isRefreshing())
                {
                    mySwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // Icons arrive separately by SKU. An SKU whose row is not yet in mySkuToViewMap is
        // skipped.
        final DataExchangerCallback vas_image_callback = myVasImageCallback = myAccess.getOrCreate("VAS_IMAGE").enrollIfNotFound(myVasImageCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified dee) {

                try {
                    // The payload carries its SKU under "SKUs" and the Base64 image under
                    // "BASE64IMAGEb64img". The image is decoded with NO_PADDING and NO_WRAP and
                    // turned straight into the row's icon bitmap, and only a JSONException is
                    // caught.
                    JSONObject v = dee.getNew().getJson();
                    String skuS = v.getString("SKUs");
                    String BASE64IMAGEb64img = v.getString("BASE64IMAGEb64img");
                    View skuView = mySkuToViewMap.get(skuS);
                    if (skuView == null) {
                        return;
                    }
                    ImageView icon = (ImageView) skuView.findViewById(R.id.icon);
                    byte[] decoded_string = Base64.decode(BASE64IMAGEb64img, Base64.NO_PADDING | Base64.NO_WRAP);
                    icon.setImageBitmap(BitmapFactory.decodeByteArray(decoded_string, 0, decoded_string.length));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }});

        // Dismisses the list and connection listeners through their fields, and the image listener
        // through the local captured at enrollment.
        myRemoveDataExchangeCallbacks = new Runnable() {
            @Override
            public void run() {

                myAccess.getOrCreate("VAS_LIST").dismissOnChange(myVasListCallback);
                myAccess.getOrCreate("VAS_IMAGE").dismissOnChange(vas_image_callback);
                myAccess.getOrCreate("CONNECTION_STATE").dismissOnChange(myConnectionCallback);
            }
        };
    }

    /**
     * Requests the service list: it configures the progress dialog and hands it to
     * myProgressDialogHandler, re-enrolls the listeners, passes the access token in as
     * "FETCH_VAS_PARAMS" input and invokes the command. The results come back through the
     * "VAS_LIST" callback, not through a return value.
     */
    public void FetchVasListing()
    {
        final FetchVas getServices = myBinder.accessCommand(FetchVas.class);

        myProgressDialog.setMessage(ResourcesUtils.access(getActivity()).getString(R.string.loading_services));
        myProgressDialog.setTitle("");
        myProgressDialog.setIndeterminate(true);
        // Cancelable so the user can back out; the cancel runnable set below then aborts the
        // command.
        myProgressDialog.setCancelable(true);
        myProgressDialogHandler.setProgressDialog(myProgressDialog);

        Data indata = new Data();
        indata.put("M_ACCESS_TOKEN", myAccessToken);
        try
        {
        // Comes before userInvoke because it runs the enrollCallbacks listener registered in
        // onCreateView, which restores the listeners that onStop removed before the command runs.
        myAccess.getOrCreate("ASSIGN_VAS_CALLBACKS").triggerCallbacks();
        getServices.genOrStoreInput("FETCH_VAS_PARAMS", indata);
        getServices.userInvoke();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Cancelling stops any swipe spinner, asks the command to abandon its procedure, dismisses
        // the dialog and closes the whole host activity, not just this list.
        myProgressDialogHandler.setCancel(new Runnable() {
            @Override
            public void run() {
                if(mySwipeRefreshLayout.isRefreshing())
                {
                    mySwipeRefreshLayout.setRefreshing(false);
                }
                getServices.requestProcedureCancel();
                myProgressDialogHandler.dismiss();
                getActivity().finish();
            }
        });

        // A pull-to-refresh already shows its own spinner, so the dialog is shown only for fetches
        // started from code.
        if(!mySwipeRefreshLayout.isRefreshing())
        {
            myProgressDialogHandler.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 2 is the one the row click passes to startActivityForResult. On RESULT_OK
        // the list is bound and fetched again, and any other result leaves it unchanged.
        if (requestCode == 2)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                ListingBindProcotol(myServiceListAdapter);
                FetchVasListing();
            }
        }
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.go_back_btn)
        {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final View v = inflater.inflate(R.layout.fragment_fp_services_list, container, false);

        myAccess = DataExchangeCenter.access(new DataExchangeCenterFlags().Activity());

        myResourcesUtils = ResourcesUtils.access(getActivity());
        myCommonBehavior = CommonBehaviorUtils.of(getActivity());
        myCommonBehavior.OnCreateView();

        myCommonBehavior.reportScreen("MANAGE_SERVICES");
        // The access token comes from the host activity's intent extras and is passed with each
        // fetch, activation and details request.
        myAccessToken = getActivity().getIntent().getExtras().getString("M_ACCESS_TOKEN");
        myProgressDialog = new ProgressDialog(getActivity());

        myAlertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.timeout_error_msg)
                .setTitle(R.string.confirm_purchase)
                .setPositiveButton(ResourcesUtils.access(getActivity()).getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                myAlertDialog.dismiss();
                            }
                        })
                .create();

        // The handler owns the progress dialog and the timeout alert built above; FetchVasListing
        // and the activation protocol both show and dismiss through it.
        myProgressDialogHandler = new ProgressDialogHandler(getActivity(), "ManageServices", myProgressDialog, myAlertDialog, 65000L);

        // The helper and the SpiceManager-backed requester go into the factory, which the binder
        // wraps. spiceManager is set by a field initializer, so it already exists here even though
        // it is declared further down.
        myHelper = new AndroidCentralizedCommandHelper(getActivity());
        myNetRequest = new SpiceManagerNetRequester(spiceManager, getActivity());
        myFactory = new TypedCommandFactory<>(myHelper, myNetRequest);
        myBinder = new AndroidBindHelper(myFactory);

        mySwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mySwipeRefreshLayout.setColorSchemeColors(myResourcesUtils.getColor(R.color.fp_blue));

        goBack = (Button)v.findViewById(R.id.go_back_btn);

        // A pull refetches the list, and FetchVasListing skips the progress dialog in this case.
        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            public void onRefresh() {
            FetchVasListing();
            }
        });

        myServiceListAdapter = new ArrayAdapter<Map<String,Object>>(getActivity(), R.layout.icon_title_description, mapper)
        {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                // Each row is a mapper entry. Views are reused across row types, so every branch
                // sets the visibility of all three sections.
                final HashMap<String,Object> item = (HashMap<String,Object>)getItem(position);

                if (convertView == null)
                    convertView = layoutInflater.inflate(R.layout.icon_title_description, null);

                String type = (String)item.get("type");

                if(type.equals("subbed"))
                {
                    convertView.findViewById(R.id.my_services_divider).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.info).setVisibility(View.GONE);
                    convertView.findViewById(R.id.divider).setVisibility(View.GONE);
                    return convertView;
                }
                else if(type.equals("available"))
                {
                    convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.info).setVisibility(View.GONE);
                    convertView.findViewById(R.id.my_services_divider).setVisibility(View.GONE);
                    return convertView;
                }
                else if(type.equals("item"))
                {
                    convertView.findViewById(R.id.divider).setVisibility(View.GONE);
                    convertView.findViewById(R.id.my_services_divider).setVisibility(View.GONE);
                    convertView.findViewById(R.id.info).setVisibility(View.VISIBLE);

                    final Button add_button = (Button)convertView.findViewById(R.id.button);

                    // Subscribed services hide the add button, so only unsubscribed ones can be
                    // activated from the list.
                    if((Boolean)item.get("subbed"))
                    {
                        add_button.setVisibility(View.GONE);
                    }
                    else
                    {
                        add_button.setVisibility(View.VISIBLE);
                    }

                    final String title = (String)item.get("title");
                    add_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Data vasItem = null;

                            try {
                                // Rebuilds the service's Data from the stored "VASjson" string for
                                // the activation protocol.
                                vasItem = new Data(new JSONObject((String)item.get("VASjson")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            final String sku = (String)item.get("sku");
                            // The price is formatted for display before it is handed to the
                            // protocol along with the button itself.
                            final String price = myHumanReadableUtil.humanReadablePrice(myResourcesUtils, (String)item.get("price"));

                            StandardServiceActivationProtocol inner = new StandardServiceActivationProtocol(
                                    vasItem,
                                    myProgressDialogHandler,
                                    getContext(),
                                    myBinder,
                                    sku,
                                    myAccessToken,
                                    (String)item.get("title"),
                                    price,
                                    add_button);
                            // After activation the runnable re-enrolls the listeners and
                            // refetches, so the list reflects the new subscription state.
                            inner.invoke(new Runnable()
                            {
                                public void run() {

                                    ListingBindProcotol(myServiceListAdapter);
                                    FetchVasListing();
                                }
                            });
                        }
                    });

                }

                // Header rows have already returned, so only service rows get their title and
                // description filled here.
                TextView description = ((TextView)convertView.findViewById(R.id.description));
                description.setText((String)item.get("description"));

                TextView title = ((TextView)convertView.findViewById(R.id.title));
                title.setText(item.get("title").toString());
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        myBinder.getFactory().getHelper().getContext();
                        // Opens the details screen with the service JSON, a localized title, the
                        // access token and "SERVICESs" as the category; request code 2 routes its
                        // result to onActivityResult.
                        Intent intent = new Intent(myBinder.getFactory().getHelper().getContext(), DetailsActivity.class);
                        intent.putExtra("VASjson", item.get("VASjson").toString());
                        intent.putExtra("title", getString(R.string.service_details));
                        intent.putExtra("M_ACCESS_TOKEN", myAccessToken);
                        intent.putExtra("REQUEST_CATEGORY", "SERVICESs");
                        startActivityForResult(intent, 2);
                    }
                });

                // Keyed by SKU so a later "VAS_IMAGE" update can find this row; header rows return
                // before reaching this line and are never mapped.
                mySkuToViewMap.put((String)item.get("sku"), convertView);

                return convertView;
            }
        };

        Button b = (Button)v.findViewById(R.id.go_back_btn);
        b.setOnClickListener(this);
        myListView = (ListView)v.findViewById(R.id.listview_subscripted);

        // This listener turns each trigger of "ASSIGN_VAS_CALLBACKS" into a call to
        // enrollCallbacks. It is triggered right after registration and again at the start of each
        // fetch.
        myAccess.getOrCreate("ASSIGN_VAS_CALLBACKS").enrollOnChange(new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified ev) {
                enrollCallbacks(myServiceListAdapter, myListView);
            }
        });

        myAccess.getOrCreate("ASSIGN_VAS_CALLBACKS").triggerCallbacks();
        myVasListEx = myAccess.getOrCreate("VAS_LIST");
        // FetchVasListing is handed to triggerOrInvoke on the "VAS_LIST" exchanger as its
        // runnable.
        myVasListEx.triggerOrInvoke(new Runnable() {
            @Override
            public void run() {
                FetchVasListing();
            }
        });

        return v;
    }

    private SpiceManager spiceManager = new SpiceManager(AclApiService.class);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // myHelper is destroyed here, after onStop has already called its onStop.
        myHelper.destroy();
        myCommonBehavior.OnDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        myCommonBehavior.OnResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The SpiceManager is started here and told to stop in onStop, which ties its lifetime to
        // the fragment's start and stop.
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();

        spiceManager.shouldStop();
        // The listeners are dismissed on every stop, which is why FetchVasListing and the result
        // paths re-enroll them before fetching.
        myRemoveDataExchangeCallbacks.run();
        myCommonBehavior.OnStop();
        myProgressDialogHandler.onStop();
        myHelper.onStop();
    }
}
