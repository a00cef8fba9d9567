/*
 * Billing screen fragment that shows the account standing as an icon and description, and lists
 * billing transactions in a table that grows page by page. On view creation it builds a command
 * factory from the helper and net requester. It then enrolls callbacks on the "ACCOUNT_STATUS" and
 * "BILLING_TRANSACTION" exchangers and triggers a first transactions fetch of 5 entries plus the
 * account status fetch. The "more" button requests further pages of 10. Data reaches the views
 * only through the two callbacks, and onDetach destroys the helper and dismisses both.
 */
package com.telvelix.phone.LibraryDomain.UI.Fragments.Root;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.telvelix.phone.LibraryDomain.Command.FetchAccountStatus;
import com.telvelix.phone.LibraryDomain.Command.FetchBillingTransactions;
import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidBindHelper;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.NetRequester;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedCommandFactory;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;
import com.telvelix.phone.R;

import java.util.List;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BillingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BillingFragment extends Fragment implements Syms.AccountStatus, Syms.BillingTransaction, FetchBillingTransactions.REQUIRED
{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private AndroidBindHelper myBindHelper;
    /**
     * Created in onAttach from the activity unless replaced through setHelper; onCreateView gives
     * it the inflated view and onDetach destroys it.
     */
    private AndroidCentralizedCommandHelper myHelper;
    /**
     * Set only by setNetRequester; onCreateView passes whatever it holds into the command factory,
     * so it must be set before the view is created to take effect.
     */
    private NetRequester myNetRequester;
    private ImageView myAccountIcon;
    private TextView myAccountStanding;
    private DataExchangeCenter myAccess;
    /**
     * Kept so onDetach can dismiss the same callback instances that onCreateView enrolled.
     */
    private DataExchangerCallback myAccountStatusCallback;
    private DataExchangerCallback myTransactionsCallback;
    private TypedCommandFactory<AndroidCentralizedCommandHelper, NetRequester> myFactor;
    private TableLayout myTransactions;
    private Button myMoreTransactionBtn;
    private DataExchangerCallback account_status_callback;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment BillingFragment.
     */
    public static BillingFragment newInstance(NetRequester net)
    {
        BillingFragment fragment = new BillingFragment();

        return fragment;
    }

    public BillingFragment()
    {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        myHelper = new AndroidCentralizedCommandHelper(activity);
    }

    /**
     * Forwards the uri only when a listener has been set.
     */
    public void onButtonPressed(Uri uri)
    {
        if (mListener != null)
        {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_billing, container, false);
        myMoreTransactionBtn = (Button)v.findViewById(R.id.btn_more_transactions);
        // The helper needs the view before the findById calls below can resolve anything.
        myHelper.setView(v);
        myFactor = new TypedCommandFactory<>(myHelper, myNetRequester);
        myBindHelper = new AndroidBindHelper(myFactor);
        myAccountIcon = (ImageView)myHelper.findById(R.id.account_status_icon);
        myAccountStanding = (TextView)myHelper.findById(R.id.account_standing);
        myTransactions = (TableLayout)myHelper.findById(R.id.transaction_table);
        // Both the manage button and the status icon open BillingSettingsActivity.
        myBindHelper.bindClickToActivty(R.id.manage_billing_btn, BillingSettingsActivity.class, null);
        myBindHelper.bindClickToActivty(R.id.account_status_icon, BillingSettingsActivity.class, null);


        myAccess = DataExchangeCenter.access(new DataExchangeCenterFlags().Fragment());
        DataExchangerCallback x = new DataExchangerCallback()
        {
            @Override
            public void Modified(DataExchangeModified k)
            {
                // Both start null. If reading the description throws, neither is set; if only the
                // standing read throws, the description still shows.
                String accountDesc = null;
                String accountStanding= null;
                JSONObject v = k.getNew().getJson();

                try
                {
                    accountDesc = v.getString("ACCOUNT_DESCRIPTIONs");
                    accountStanding = v.getString("ACCOUNT_STANDINGe");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Starts at happy, and each later line overrides only on an exact match, so a null
                // or unrecognised standing keeps happy. For example, "SUSPENDED" passes the first
                // two lines unchanged and becomes warning.
                int accountImage= R.drawable.happy;
                accountImage =  "GOOD".equals(accountStanding)           ?   R.drawable.happy   :   accountImage;
                accountImage =  "CANCALLED".equals(accountStanding)      ?   R.drawable.sad    :   accountImage;
                accountImage =  "SUSPENDED".equals(accountStanding)      ?   R.drawable.warning :   accountImage;
                myAccountIcon.setImageResource(accountImage);
                // A null description leaves the TextView showing empty text.
                myAccountStanding.setText(accountDesc);
            }
        };
                                        //1. Register for status info
        myAccountStatusCallback = x;
        myAccess.getOrCreate("ACCOUNT_STATUS").enrollOnChange(x);
            //2. Register for Generic Transactions
        DataExchangerCallback f = new DataExchangerCallback()
        {
            boolean myPressedMore = false;
            @Override
            public void Modified(final DataExchangeModified k)
            {

                List<JSONObject> transactions = k.getNew().getArray("TRANSACTIONSs");
                try
                {
                    // This only ever shows the button; a false flag leaves its current visibility
                    // as it is.
                    if(k.getNew().getJson().getBoolean("HAS_MOREb"))
                    {
                        myMoreTransactionBtn.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Rows are appended to the table, so each update adds below earlier pages instead
                // of replacing them. A malformed entry is skipped by its own catch while the rest
                // still render.
                for(JSONObject c : transactions)
                {
                    try
                    {
                        String date  = c.getString("DATEs");
                        String description = c.getString("DESCRIPTIONs");
                        String amount = c.getString("AMOUNTs");
                        // Inflated with no parent because the row is added to the table a few
                        // lines later.
                        View tr = inflater.inflate(R.layout.row_transactions, null);
                        TextView date_field=(TextView)tr.findViewById(R.id.date);
                        TextView description_field=(TextView)tr.findViewById(R.id.description);
                        TextView amount_field=(TextView)tr.findViewById(R.id.amount);
                        date_field.setText(date);
                        description_field.setText(description);
                        amount_field.setText(amount);
                        myTransactions.addView(tr);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The same command instance serves the first load and every "more" click, each of which
        // stores new "REQUIRED" input before invoking.
        final FetchBillingTransactions fetchBillingTransactions = myBindHelper.accessCommand(FetchBillingTransactions.class);
        myTransactionsCallback = f;
        // Enrolled before the fetches below are triggered, so the updates they produce find this
        // callback in place.
        myAccess.getOrCreate("BILLING_TRANSACTION").enrollOnChange(f);
        //3. Trigger Start to load transactions
        try
        {
            // The first page asks for 5 entries starting at index 0.
            fetchBillingTransactions.genOrStoreInput("REQUIRED", new Data().put("STARTING_INDEX_I",0).put("LENGTH_I",5));
            fetchBillingTransactions.sysInvoke();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        myMoreTransactionBtn.setOnClickListener(new View.OnClickListener()
        {
            // The first "more" page starts at 5, right after the initial 5 entries. Each
            // successful click asks for 10 and then advances by 10, so successive clicks fetch 5
            // to 14, 15 to 24, and so on. If storing input or invoking throws, the index is not
            // advanced and the next click asks for the same page.
            private int myStartingIndex = 5;
            @Override
            public void onClick(View v)
            {
                try
                {
                    fetchBillingTransactions.genOrStoreInput("REQUIRED", new Data().put("STARTING_INDEX_I", myStartingIndex).put("LENGTH_I", 10));
                    fetchBillingTransactions.userInvoke();
                    myStartingIndex+=10;

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });


        //4. Trigger Account Status Load!
        myBindHelper.bind(  FetchAccountStatus.class).doSysInvoke();


        return v;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // The helper is destroyed and both exchanger callbacks dismissed, so later status or
        // transaction updates no longer touch this fragment's views.
        myHelper.destroy();
        myAccess.getOrCreate("ACCOUNT_STATUS").dismissOnChange(myAccountStatusCallback);
        myAccess.getOrCreate("BILLING_TRANSACTION").dismissOnChange(myTransactionsCallback);
        mListener = null;
    }

    /**
     * Replaces the helper created in onAttach; calling it after onCreateView leaves the factory
     * and bind helper using the earlier helper.
     */
    public void setHelper(AndroidCentralizedCommandHelper helper)
    {
        myHelper = helper;
    }

    public void setNetRequester(NetRequester netRequester)
    {
        myNetRequester = netRequester;
    }

    /**
     * Callback for interaction events of this fragment.
     */
    public interface OnFragmentInteractionListener
    {
        void onFragmentInteraction(Uri uri);
    }
}
