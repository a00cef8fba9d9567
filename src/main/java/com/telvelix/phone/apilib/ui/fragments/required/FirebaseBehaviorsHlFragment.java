/*
 * Headless fragment that copies an external id from account data into Firebase Analytics as the
 * user id. On attach it makes sure Firebase is initialized and gets the analytics instance, then
 * registers a callback on the shared "ACCOUNT_INFO" exchanger. Each change to that exchanger reads
 * "M_EXTERNAL_IDs" and passes it to setUserId. onDestroy unregisters the callback, so each attach
 * is paired with one destroy. onCreateView returns null, so the fragment adds nothing to the
 * screen.
 */
package com.telvelix.phone.apilib.ui.fragments.required;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telvelix.phone.FpopApp;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterFlags;
import com.telvelix.phone.apilib.scs.des.DataExchangeModified;
import com.telvelix.phone.apilib.scs.des.DataExchanger;
import com.telvelix.phone.apilib.scs.des.DataExchangerCallback;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;

public class FirebaseBehaviorsHlFragment extends Fragment
{
    public static final String ARG_PARAM1 = "param1";
    public static final String ARG_PARAM2 = "param2";

    public DataExchanger dataExchanger;
    public DataExchangerCallback mySetIdCatcher;

    public FirebaseAnalytics myFaInstance = null;

    public String mParam1;
    public String mParam2;

    /**
     * Factory method to create a new instance of this fragment.
     *
     * @return A new instance of fragment FirebaseBehaviorsHlFragment.
     */
    public static FirebaseBehaviorsHlFragment newInstance()
    {
        return new FirebaseBehaviorsHlFragment();
    }

    public FirebaseBehaviorsHlFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context)
    {
        // The null check limits initialization to the first attach of this instance; a fragment
        // that is attached again keeps the analytics instance it already holds.
        if(myFaInstance == null)
        {
            FirebaseApp.initializeApp(FpopApp.getAppContext());
            myFaInstance = FirebaseAnalytics.getInstance(context);
        }
        dataExchanger = DataExchangeCenter.access(new DataExchangeCenterFlags().Fragment()).getOrCreate("ACCOUNT_INFO");

        // Passing the current field lets enrollIfNotFound reuse a callback already enrolled by an
        // earlier attach instead of adding a second one; the returned callback is kept so
        // onDestroy can remove that same object.
        mySetIdCatcher = dataExchanger.enrollIfNotFound(true, mySetIdCatcher, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified update) {
                try
                {
                    // A missing key throws JSONException, which is only printed, so the analytics
                    // user id stays at its previous value.
                    String setId = update.getNew().getJson().getString("M_EXTERNAL_IDs");
                    myFaInstance.setUserId(setId);
                }
                catch(JSONException ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
        {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The stored callback is dismissed before the field is cleared, because dismissOnChange
        // must get the same object that was enrolled; a null field lets the next attach enroll
        // anew.
        dataExchanger.dismissOnChange(mySetIdCatcher);
        mySetIdCatcher = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return null;
    }
}
