/*
 * Lists value-added services fetched by a FetchVas command, with subscribed services first and an
 * add button on each unsubscribed one. onCreateView builds the dialogs, the command binder and a
 * row adapter, registers a listener on the "ASSIGN_VAS_CALLBACKS" exchanger that runs
 * enrollCallbacks and triggers it, then passes FetchVasListing to the "VAS_LIST" exchanger. The
 * "VAS_LIST" callback rebuilds the mapper list of row maps and resets the adapter; "VAS_IMAGE"
 * sets row icons found by SKU in mySkuToViewMap; "CONNECTION_STATE" enables or disables the whole
 * view. onStop removes these listeners through myRemoveDataExchangeCallbacks, and a purchase or a
 * RESULT_OK from the details screen registers them again and refetches.
 */
package com.telvelix.phone.apilib.ui.fragments.dependent;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.util.AndroidUtil;
import com.telvelix.phone.R;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.apilib.command.FetchVas;
import com.telvelix.phone.apilib.scs.ach.AndroidBindHelper;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ccs.ProcedureAlreadyFinalizedException;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterFlags;
import com.telvelix.phone.apilib.scs.des.DataExchangeModified;
import com.telvelix.phone.apilib.scs.des.DataExchanger;
import com.telvelix.phone.apilib.scs.des.DataExchangerCallback;
import com.telvelix.phone.apilib.ui.activities.DetailsActivity;
import com.telvelix.phone.apilib.utilites.CommonBehaviorUtils;
import com.telvelix.phone.apilib.utilites.HumanReadableUtil;
import com.telvelix.phone.apilib.utilites.ProgressDialogHandler;
import com.telvelix.phone.apilib.utilites.ResourcesUtils;
import com.telvelix.phone.apilib.utilites.StandardServiceActivationProtocol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FpServicesListFragment extends Fragment implements View.OnClickListener {

    public DataExchangerCallback myVasListCallback;
    public Runnable myRemoveDataExchangeCallbacks;
    public AndroidCentralizedCommandHelper myHelper;
    public DataExchangerCallback myConnectionCallback;

    public AlertDialog myAlertDialog;
    public AndroidBindHelper myBinder;
    public List<JSONObject> myServices;
    public DataExchangeCenter myAccess;
    public String myAccessToken;
    public DataExchanger myVasListEx;
    public ResourcesUtils myResourcesUtils;
    public HumanReadableUtil myHumanReadableUtil;
    public CommonBehaviorUtils myCommonBehavior;
    public ProgressDialogHandler myProgressDialogHandler;
    public ProgressDialog myProgressDialog;
    public SwipeRefreshLayout mySwipeRefreshLayout;
    public ArrayAdapter<Map<String, Object>> myServiceListAdapter;
    public ListView myListView;

    public TelveLix mAcl;
    public DataExchangeCenter vas_access;
    public Button goBack;
    public ArrayAdapter<JSONObject> listAdapter;
    /**
     * Backing list of myServiceListAdapter. Each entry's "type" is "subbed", "available" or
     * "item", and only "item" maps carry title, description, sku, subbed, price and VASjson.
     */
    public ArrayList<Map<String, Object>> mapper;
    public DataExchangerCallback vas_list_responder;
    public ArrayList<JSONObject> availJsonList;
    public ArrayList<JSONObject> subJsonList;
    /**
     * Maps a service SKU to the row view that getView last bound for it. Only service rows are
     * recorded, because header rows return before the put.
     */
    public HashMap<String, View> mySkuToViewMap;
    /**
     * Holds the image listener from the previous enrollCallbacks run so it can be dismissed before
     * a new one is enrolled.
     */
    private DataExchangerCallback myVasImageCallback;

    public FpServicesListFragment() {
        // The service handle is taken at construction time, so TelveLixApiService.instance must already
        // hold it when the fragment is created.
        mAcl = TelveLixApiService.instance.getService();
        // mapper is created once here and never replaced, so the adapter built in onCreateView
        // keeps reading the same list that the VAS_LIST callback clears and refills.
        mapper = new ArrayList<>();
        mySkuToViewMap = new HashMap<>();
        myHumanReadableUtil = HumanReadableUtil.of();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Re-registers the data-exchange listeners against the given adapter and the current list view
     * before a refresh that follows a purchase or a details-screen result. It also stores a fresh
     * DataExchangeCenter handle in vas_access.
     */
    private void ListingBindProtocol(ArrayAdapter<Map<String, Object>> adapter) {
        vas_access = DataExchangeCenter.access(
                new DataExchangeCenterFlags().Activity());

        enrollCallbacks(adapter, myListView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final View view = inflater.inflate(R.layout.fragment_fp_services_list,
                container, false);

        myAccess = DataExchangeCenter.access(
                new DataExchangeCenterFlags().Activity());

        myResourcesUtils = ResourcesUtils.access(getActivity());
        myCommonBehavior = CommonBehaviorUtils.of(getActivity());
        myCommonBehavior.OnCreateView();
        myCommonBehavior.reportScreen("MANAGE_SERVICES");

        // getExtras() is dereferenced without a check, so the hosting activity's intent must carry
        // extras. The token is null if the key is absent and is passed on unchanged to fetches,
        // purchases and the details screen.
        myAccessToken =
                getActivity().
                        getIntent().
                        getExtras().
                        getString("M_ACCESS_TOKEN");

        myProgressDialog = new ProgressDialog(getActivity());
        // Handed to ProgressDialogHandler together with the progress dialog and the 65000L
        // argument; its OK button only dismisses it.
        myAlertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.timeout_error_msg)
                .setTitle(R.string.confirm_purchase)
                .setPositiveButton(ResourcesUtils.access(getActivity()).getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        myAlertDialog.dismiss();
                    }
                })
                .create();

        myProgressDialogHandler = new ProgressDialogHandler(getActivity(), "ManageServices", myProgressDialog,
                myAlertDialog, 65000L);
        myHelper = new AndroidCentralizedCommandHelper(getActivity());
        // FetchVasListing gets its FetchVas command from this binder, and row clicks take their
        // context from the helper behind its factory.
        myBinder = new AndroidBindHelper(new com.telvelix.phone.apilib.scs.ccs.TypedCommandFactory<>(myHelper, null));

        mySwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mySwipeRefreshLayout.setColorSchemeColors(myResourcesUtils.getColor(R.color.brand_color));

        goBack = (Button) view.findViewById(R.id.go_back_btn);

        // Pull-to-refresh reruns FetchVasListing, which skips the progress dialog while the swipe
        // spinner is showing.
        mySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FetchVasListing();
            }
        });

        // Picks one of three row kinds by the map's "type": "subbed" shows the my-services
        // divider, "available" shows the available divider, and "item" shows the service info with
        // an add button. Header rows return early, so only item rows get text, a click handler and
        // an entry in mySkuToViewMap.
        myServiceListAdapter = new ArrayAdapter<Map<String, Object>>(getActivity(), R.layout.icon_title_description, mapper) {
            public View getView(int position, View convertView, ViewGroup parent) {
                final LayoutInflater inflater = getActivity().getLayoutInflater();
                final HashMap<String, Object> item = (HashMap<String, Object>) getItem(position);

                // Recycled views are reused as they are, so every branch sets all three sections'
                // visibility to undo whatever the previous row left.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.icon_title_description, null);
                }
                String type = (String) item.get("type");

                if (type.equals("subbed")) {
                    convertView.findViewById(R.id.my_services_divider).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.info).setVisibility(View.GONE);
                    convertView.findViewById(R.id.divider).setVisibility(View.GONE);
                    return convertView;
                } else if (type.equals("available")) {
                    convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.info).setVisibility(View.GONE);
                    convertView.findViewById(R.id.my_services_divider).setVisibility(View.GONE);
                    return convertView;
                } else if (type.equals("item")) {
                    convertView.findViewById(R.id.divider).setVisibility(View.GONE);
                    convertView.findViewById(R.id.my_services_divider).setVisibility(View.GONE);
                    convertView.findViewById(R.id.info).setVisibility(View.VISIBLE);

                    final Button add_button = (Button) convertView.findViewById(R.id.button);

                    // Stored as a Boolean by the VAS_LIST callback; the add button appears only
                    // for services not yet subscribed.
                    final boolean subbed = (boolean) item.get("subbed");

                    if (!subbed) {
                        add_button.setVisibility(View.VISIBLE);
                    } else {
                        add_button.setVisibility(View.GONE);
                    }

                    final String title = (String) item.get("title");

                    add_button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If VASjson cannot be parsed, the stack trace is printed and
                            // purchase_params stays null, which is still passed to the activation
                            // protocol.
                            Data purchase_params = null;
                            try {
                                purchase_params = new Data(new JSONObject((String) item.get("VASjson")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            final String sku = (String) item.get("sku");
                            String human_readable_price =
                                    myHumanReadableUtil
                                            .humanReadablePrice(
                                                    myResourcesUtils,
                                                    (String) item.get("price"));

                            // The protocol receives the SKU, token, title, formatted price and the
                            // add button itself. The Runnable passed to invoke re-registers the
                            // listeners and fetches the list again when the protocol runs it.
                            StandardServiceActivationProtocol svc_activation_procedure =
                                    new StandardServiceActivationProtocol(
                                            purchase_params,
                                            myProgressDialogHandler,
                                            getContext(), myBinder,
                                            sku,
                                            myAccessToken,
                                            (String) item.get("title"),
                                            human_readable_price,
                                            add_button);

                            svc_activation_procedure.invoke(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            ListingBindProtocol(myServiceListAdapter);
                                            FetchVasListing();
                                        }
                                    }
                            );
                        }
                    });
                }
                ((TextView) (convertView.findViewById(R.id.description))).setText((String) item.get("description"));
                ((TextView) (convertView.findViewById(R.id.title))).setText(item.get("title").toString());

                // Opens DetailsActivity with the raw service JSON and the token under request code
                // 2, which onActivityResult checks before refreshing on RESULT_OK.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myBinder.getFactory().getHelper().getContext();
                        Intent intent = new Intent(myBinder.getFactory().getHelper().getContext(),
                                DetailsActivity.class);
                        intent.putExtra("VASjson",
                                item.get("VASjson").toString());

                        intent.putExtra("title", getString(R.string.service_details));

                        intent.putExtra("M_ACCESS_TOKEN",
                                myAccessToken);

                        intent.putExtra("REQUEST_CATEGORY", "SERVICESs");
                        startActivityForResult(intent, 2);
                    }
                });
                mySkuToViewMap.put((String) item.get("sku"), convertView);

                return convertView;
            }
        };

        // This local variable shadows the goBack field assigned earlier; both hold the same
        // button, whose clicks the fragment handles in onClick.
        Button goBack = (Button) view.findViewById(R.id.go_back_btn);
        goBack.setOnClickListener(this);

        myListView = (ListView) view.findViewById(R.id.listview_subscripted);

        // The listener registered here runs enrollCallbacks when the exchanger reports a change.
        // The next line and FetchVasListing both trigger it, so the listeners are registered
        // before each fetch.
        myAccess.getOrCreate("ASSIGN_VAS_CALLBACKS")
                .enrollOnChange(new DataExchangerCallback() {
                    @Override
                    public void Modified(DataExchangeModified modified) {
                        enrollCallbacks(myServiceListAdapter, myListView);
                    }
                });

        myAccess.getOrCreate("ASSIGN_VAS_CALLBACKS").triggerCallbacks();

        myVasListEx = myAccess.getOrCreate("VAS_LIST");
        // FetchVasListing is handed to the VAS_LIST exchanger's triggerOrInvoke as the action to
        // run.
        myVasListEx.triggerOrInvoke(new Runnable() {
            @Override
            public void run() {
                FetchVasListing();
            }
        });

        return view;
    }

    public static FpServicesListFragment createFragment() {
        return new FpServicesListFragment();
    }

    /**
     * Registers the three listeners that drive the screen and builds the runnable that removes
     * them. The CONNECTION_STATE and VAS_LIST listeners go through enrollIfNotFound with the
     * previously stored callback, and the returned callback is saved back into the same field.
     */
    private void enrollCallbacks(ArrayAdapter<Map<String, Object>> adapter, ListView listview) {

        // Reads M_CONNECTEDb from the new data and enables or disables the fragment's whole view
        // tree. A missing key throws, and the exception is printed without changing the views.
        myConnectionCallback = myAccess.getOrCreate("CONNECTION_STATE").enrollIfNotFound(true, myConnectionCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modified) {
                try {
                    boolean enabled =
                            modified.getNew().
                                    getJson().
                                    getBoolean("M_CONNECTEDb");

                    AndroidUtil.setViewAndChildrenEnabled(
                            getView(),
                            enabled
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        myVasListCallback = myAccess.getOrCreate("VAS_LIST").enrollIfNotFound(myVasListCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modified) {
                // The list is cleared before rebuilding; setting the adapter again below makes the
                // list view show the refilled contents.
                mapper.clear();

                List<JSONObject> vasitemlist = modified.getNew().getArray("SERVICES_JA");
                // An empty list hides the has-services layout and shows the no-services one.
                if (vasitemlist.size() == 0) {
                    View has_services_view = getActivity().findViewById(R.id.has_services_layout);
                    View no_services_view = getActivity().findViewById(R.id.no_available_services_layout);
                    has_services_view.setVisibility(View.GONE);
                    no_services_view.setVisibility(View.VISIBLE);
                }
                // Subscribed services come first
                Collections.sort(vasitemlist, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject o1, JSONObject o2) {
                        try {
                            boolean b1 = o1.getBoolean("SUBSCRIPTED_B");
                            boolean b2 = o2.getBoolean("SUBSCRIPTED_B");
                            if (b1 == b2) {
                                return 0;
                            } else if (b1 == true && b2 == false) {
                                return -1;
                            } else if (b1 == false && b2 == true) {
                                return 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }
                });
                // Tracks whether the loop is still in the subscribed group. A "subbed" header goes
                // before the first element if it is subscribed, and an "available" header goes
                // before the first unsubscribed one. Sorted flags [true, true, false] give subbed,
                // item, item, available, item; flags [false, false] give available, item, item.
                boolean in_my_services = true;
                for (int m = 0; m < vasitemlist.size(); m++) {
                    try {
                        JSONObject o = vasitemlist.get(m);

                        if (in_my_services) {
                            if (!o.getBoolean("SUBSCRIPTED_B")) {
                                in_my_services = false;
                                getActivity().getLayoutInflater().inflate(R.layout.available_services_divider, null);
                                HashMap<String, Object> item = new HashMap<>(6);
                                item.put("type", "available");
                                mapper.add(item);
                            } else if (m == 0) {
                                HashMap<String, Object> item = new HashMap<>(6);
                                item.put("type", "subbed");
                                mapper.add(item);
                            }
                        }
                        HashMap<String, Object> item = new HashMap<>(7);
                        item.put("type", "item");
                        item.put("icon", R.drawable.phone_128);
                        // The display title drops the "ExampleMobile " prefix from NAME_S.
                        item.put("title", o.getString("NAME_S").replace("ExampleMobile ", ""));
                        item.put("description", o.getString("DESCRIPTION_S"));
                        item.put("sku", o.getString("SKU_S"));
                        item.put("subbed", o.getBoolean("SUBSCRIPTED_B"));
                        item.put("price", o.getString("PRICE_S"));
                        item.put("VASjson", o.toString());
                        mapper.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                listview.setAdapter(adapter);


                // Once data has arrived, the dialog is closed and the swipe spinner is stopped if
                // it is running.
                myProgressDialogHandler.dismiss();
                if (mySwipeRefreshLayout.isRefreshing()) {
                    mySwipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // Dismisses the earlier image listener so that only the one enrolled below stays
        // registered.
        if (myVasImageCallback != null) {
            myAccess.getOrCreate("VAS_IMAGE").dismissOnChange(myVasImageCallback);
        }
        final DataExchangerCallback vas_image_callback =
                myAccess.getOrCreate("VAS_IMAGE").enrollOnChange(
                        new DataExchangerCallback() {
                            @Override
                            public void Modified(DataExchangeModified modified) {
                                JSONObject jobj;
                                try {
                                    jobj = modified.getNew().getJson();
                                    // The payload carries the SKU and a Base64 image. Rows not yet
                                    // bound have no map entry and are skipped.
                                    String sku = jobj.getString("SKUs");
                                    String image = jobj.getString("BASE64IMAGEb64img");
                                    View row_view = mySkuToViewMap.get(sku);
                                    if (row_view == null) {
                                        return;
                                    }
                                    ImageView img_view =
                                            row_view
                                                    .findViewById(R.id.icon);
                                    byte[] decoded = Base64.decode(image, Base64.NO_PADDING | Base64.NO_WRAP);
                                    // BitmapFactory returns null for bytes that are not a
                                    // decodable image, which clears the icon.
                                    img_view.setImageBitmap(BitmapFactory.decodeByteArray(decoded, 0, decoded.length));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                );

        myVasImageCallback = vas_image_callback;

        // The runnable captures vas_image_callback directly but reads myVasListCallback and
        // myConnectionCallback when it runs. It therefore dismisses whatever those fields hold at
        // onStop.
        myRemoveDataExchangeCallbacks = new Runnable() {
            @Override
            public void run() {
                myAccess.getOrCreate("VAS_LIST")
                        .dismissOnChange(myVasListCallback);

                myAccess.getOrCreate("VAS_IMAGE")
                        .dismissOnChange(vas_image_callback);


                myAccess.getOrCreate("CONNECTION_STATE")
                        .dismissOnChange(myConnectionCallback);


            }
        };

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the details-screen launch in the row click handler.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                ListingBindProtocol(myServiceListAdapter);
                FetchVasListing();
            }
        }
    }

    /**
     * Prepares the shared progress dialog, re-registers the listeners, stores the access token as
     * the FETCH_VAS_PARAMS input and starts the FetchVas command. The list itself is rebuilt later
     * by the VAS_LIST callback.
     */
    public void FetchVasListing() {

        final FetchVas fetchVas =
                myBinder.accessCommand(FetchVas.class);

        myProgressDialog.setMessage(ResourcesUtils
                .access(getActivity())
                .getString(R.string.loading_services));
        myProgressDialog.setTitle("");
        myProgressDialog.setIndeterminate(true);
        myProgressDialog.setCancelable(true);
        myProgressDialogHandler.setProgressDialog(myProgressDialog);

        Data params = new Data();
        params.put("M_ACCESS_TOKEN", myAccessToken);
        try {
            // Triggering first registers the listeners again before the command's input is stored
            // and the command is invoked.
            myAccess.getOrCreate("ASSIGN_VAS_CALLBACKS").triggerCallbacks();
            fetchVas.genOrStoreInput("FETCH_VAS_PARAMS", params);

            fetchVas.userInvoke();
        } catch (Exception e) {
            // A failure while storing input or invoking is only printed; the cancel handler and
            // dialog below are still set up.
            e.printStackTrace();
        }

        // Cancelling stops the spinner, asks FetchVas to cancel, ignores an already finalized
        // procedure, dismisses the dialog and finishes the hosting activity.
        myProgressDialogHandler.setCancel(new Runnable() {
            @Override
            public void run() {
                if (mySwipeRefreshLayout.isRefreshing()) {
                    mySwipeRefreshLayout.setRefreshing(false);
                }

                try {
                    fetchVas.requestProcedureCancel();
                } catch (ProcedureAlreadyFinalizedException e) {
                    e.printStackTrace();
                }
                myProgressDialogHandler.dismiss();
                getActivity().finish();
            }
        });

        // During pull-to-refresh the swipe spinner is the only indicator, so the dialog is shown
        // only for other fetches.
        if (!mySwipeRefreshLayout.isRefreshing()) {
            myProgressDialogHandler.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.go_back_btn) {
            getActivity().finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removes the three data-exchange listeners; they are registered again on the next fetch
        // or purchase refresh.
        myRemoveDataExchangeCallbacks.run();
        myCommonBehavior.OnStop();
        myProgressDialogHandler.onStop();
        myHelper.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        myCommonBehavior.OnResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        myHelper.destroy();
        myCommonBehavior.OnDestroy();
    }
}
