/*
 * Billing screen that shows the account standing and a growing table of billing transactions.
 * onAttach builds the command helper from the activity; onCreateView inflates the layout, hands
 * the view to that helper, builds the command factory and bind helper on top of it, and wires two
 * views to open BillingSettingsActivity. It then enrolls one callback on "ACCOUNT_STATUS", which
 * sets the icon and standing text, and one on "BILLING_TRANSACTION", which appends table rows.
 * After that it runs FetchBillingTransactions for the first page and FetchAccountStatus. The
 * "more" button asks for later pages with the same command object, and onDetach destroys the
 * helper and unenrolls both callbacks.
 */
package com.telvelix.phone.apilib.ui.fragments.root;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvelix.phone.R;
import com.telvelix.phone.apilib.command.FetchAccountStatus;
import com.telvelix.phone.apilib.command.FetchBillingTransactions;
import com.telvelix.phone.apilib.scs.ach.AndroidBindHelper;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ccs.NetRequester;
import com.telvelix.phone.apilib.scs.ccs.TypedCommandFactory;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterFlags;
import com.telvelix.phone.apilib.scs.des.DataExchangeModified;
import com.telvelix.phone.apilib.scs.des.DataExchangerCallback;
import com.telvelix.phone.apilib.system.Syms;

import java.util.List;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BillingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BillingFragment extends Fragment implements Syms.AccountStatus, Syms.BillingTransaction, FetchBillingTransactions.REQUIRED
{
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";
    public DataExchangeCenter myAccess;

    public AndroidCentralizedCommandHelper myHelper;
    public TypedCommandFactory<AndroidCentralizedCommandHelper, NetRequester> myFactor;
    public NetRequester myNetRequester;
    public AndroidBindHelper myBindHelper;

    public DataExchangerCallback myAccountStatusCallback;
    public DataExchangerCallback myTransactionsCallback;

    public Button myMoreTransactionBtn;

    // UI
    public ImageView myAccountIcon;
    public TextView myAccountStanding;
    public TableLayout myTransactions;

    public DataExchangerCallback account_status_callback;
    public String mParam1;
    public String mParam2;

    public OnFragmentInteractionListener mListener;

    public BillingFragment() {
        // Required empty public constructor
    }

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment BillingFragment.
     */
    public static BillingFragment newInstance(NetRequester requester) {
        return new BillingFragment();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The helper must exist before onCreateView, which calls setView on it and builds the
        // factory from it. Creating it here also replaces any helper given through setHelper
        // before attach.
        myHelper = new AndroidCentralizedCommandHelper(activity);
    }

    /**
     * Forwards the uri only while a listener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final LayoutInflater thisInflater = inflater;
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_billing, container, false);
        myMoreTransactionBtn = view.findViewById(R.id.btn_more_transactions);

        myHelper.setView(view);
        // The factory takes the requester held at this moment, so setNetRequester has to be called
        // before the view is created for the commands to use it.
        myFactor = new TypedCommandFactory<>(myHelper, myNetRequester);
        myBindHelper = new AndroidBindHelper(myFactor);

        // References
        myAccountIcon = (ImageView)myHelper.findById(R.id.account_status_icon);
        myAccountStanding = (TextView)myHelper.findById(R.id.account_standing);
        myTransactions = (TableLayout)myHelper.findById(R.id.transaction_table);

        // Bindings
        myBindHelper.bindClickToActivty(R.id.manage_billing_btn, BillingSettingsActivity.class, null);
        myBindHelper.bindClickToActivty(R.id.account_status_icon, BillingSettingsActivity.class, null);

        myAccess = DataExchangeCenter.access(new DataExchangeCenterFlags().Fragment());
        myAccountStatusCallback = new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified update) {

                Data finalStatusData = update.getNew();
                JSONObject jsonObjectStatus = finalStatusData.getJson();
                // Both values start as null. If a key is missing, the exception is printed and
                // that value and any read after it stay null, so a null description may be set as
                // the text.
                String description = null, standing = null;

                try {
                    description = jsonObjectStatus.getString("ACCOUNT_DESCRIPTIONs");
                    standing = jsonObjectStatus.getString("ACCOUNT_STANDINGe");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Icon traced by standing: "GOOD", a null or any unlisted value keep happy,
                // "CANCALLED" gives sad, and "SUSPENDED" gives warning through the separate check
                // below.
                int iconID = R.drawable.happy;
                if (!"GOOD".equals(standing)) {
                    if ("CANCALLED".equals(standing)) {
                        iconID = R.drawable.sad;
                    }
                }

                if ("SUSPENDED".equals(standing)) {
                    iconID = R.drawable.warning;
                }
                myAccountIcon.setImageResource(iconID);
                myAccountStanding.setText(description);
            }
        };
        myAccess.getOrCreate("ACCOUNT_STATUS").enrollOnChange(myAccountStatusCallback);

        myTransactionsCallback = new DataExchangerCallback() {
            // The inflater passed to onCreateView is captured so the callback can build rows when
            // it runs later.
            private final LayoutInflater myInflater = thisInflater;
            public boolean myPressedMore = false;

            @Override
            public void Modified(DataExchangeModified update) {
                List<JSONObject> transactions = update.getNew().getArray("TRANSACTIONSs");

                try {
                    boolean hasMore = update.getNew().getJson().getBoolean("HAS_MOREb");

                    // Only a true flag changes the button; a false or missing flag leaves its
                    // visibility as it was.
                    if (hasMore) {
                        myMoreTransactionBtn.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                JSONObject trans;

                // Each transaction becomes one row appended to the table, so rows from successive
                // pages pile up in the order they arrive. A transaction that lacks "DATEs",
                // "DESCRIPTIONs" or "AMOUNTs" is skipped, and the loop carries on with the next
                // one.
                for (JSONObject obj : transactions) {

                    try {
                        trans = obj;
                        String date = trans.getString("DATEs");
                        String description = trans.getString("DESCRIPTIONs");
                        String amount = trans.getString("AMOUNTs");

                        // With a null parent the row stays detached until addView puts it in the
                        // table.
                        View tableRow = myInflater.inflate(R.layout.row_transactions, null );
                        TextView dateTV = tableRow.findViewById(R.id.date);
                        TextView descriptionTV = tableRow.findViewById(R.id.description);
                        TextView amountTV = tableRow.findViewById(R.id.amount);
                        dateTV.setText(date);
                        descriptionTV.setText(description);
                        amountTV.setText(amount);
                        myTransactions.addView(tableRow);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        };

        // Fetch the first 5 transactions, then 10 more on each press of the button
        final FetchBillingTransactions fetchBillingTransactions = myBindHelper.accessCommand(FetchBillingTransactions.class);
        // The callback is enrolled before the first fetch is invoked, so it is registered by the
        // time the command runs.
        myAccess.getOrCreate("BILLING_TRANSACTION").enrollOnChange(myTransactionsCallback);
        try {
            // Stores the page request as the command's "REQUIRED" input: start 0, length 5.
            fetchBillingTransactions.genOrStoreInput("REQUIRED", new Data().put("STARTING_INDEX_I", 0).put("LENGTH_I", 5));
            fetchBillingTransactions.sysInvoke();
        } catch (Exception e) {
            e.printStackTrace();
        }

        myMoreTransactionBtn.setOnClickListener(new View.OnClickListener() {
            // The next start index lives in the listener. The first press asks for start 5, length
            // 10, and the index then moves to 15, so the second press asks for 15 to 24.
            public int myStartingIndex = 5;
            @Override
            public void onClick(View v) {
                try {
                    fetchBillingTransactions.genOrStoreInput("REQUIRED", new Data().put("STARTING_INDEX_I", myStartingIndex).put("LENGTH_I", 10));
                    fetchBillingTransactions.userInvoke();

                    // The index moves on only when storing the input and invoking both succeed; if
                    // either throws, the next press asks for the same range again.
                    myStartingIndex+=10;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Commands
        myBindHelper.bind(FetchAccountStatus.class)
                .doSysInvoke();


        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        myHelper.destroy();
        // The callbacks dismissed here are the objects made by the last onCreateView; each view
        // creation builds new callback objects.
        myAccess.getOrCreate("ACCOUNT_STATUS").dismissOnChange(myAccountStatusCallback);
        myAccess.getOrCreate("BILLING_TRANSACTION").dismissOnChange(myTransactionsCallback);
        mListener = null;
    }

    /**
     * onAttach replaces this helper, so it only lasts if it is set after attach.
     */
    public void setHelper(AndroidCentralizedCommandHelper helper)
    {
        myHelper = helper;
    }

    /**
     * Must be called before onCreateView; after the factory is built, a new requester does not
     * reach it.
     */
    public void setNetRequester(NetRequester requester)
    {
        myNetRequester = requester;
    }

    /**
     * Allows an interaction in this fragment to be communicated
     * to the containing activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
