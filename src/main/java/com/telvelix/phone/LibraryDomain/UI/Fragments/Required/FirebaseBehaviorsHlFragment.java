/*
 * Headless fragment that ties the signed-in account to Firebase Analytics. When attached, it gets
 * the analytics instance and subscribes to the "ACCOUNT_INFO" exchanger. Each change to that data
 * pushes its "M_EXTERNAL_IDs" value as the analytics user id. The subscription lasts from onAttach
 * until onDestroy dismisses it.
 */
package com.telvelix.phone.LibraryDomain.UI.Fragments.Required;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;

public class FirebaseBehaviorsHlFragment extends Fragment
{

	/**
	 * Assigned in onAttach before the callback is enrolled, because the callback reads it on every
	 * account change.
	 */
	private FirebaseAnalytics myFaInstance = null;
	private DataExchanger dataExchanger;
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	/**
	 * Holds the callback returned by enrollIfNotFound; onDestroy must pass this same object to
	 * dismissOnChange to stop updates.
	 */
	private DataExchangerCallback mySetIdCatcher;


	public static FirebaseBehaviorsHlFragment newInstance()
	{
		return new FirebaseBehaviorsHlFragment();
	}

	public FirebaseBehaviorsHlFragment()
	{
		// Required empty public constructor
	}

	@Override
	public void onAttach(Context activity)
	{
		myFaInstance = FirebaseAnalytics.getInstance(activity);
		dataExchanger = DataExchangeCenter.access(new DataExchangeCenterFlags().Fragment()).get("ACCOUNT_INFO");
		// Keeps the analytics user id in sync with the account's external id
		mySetIdCatcher = dataExchanger.enrollIfNotFound(true,mySetIdCatcher,new DataExchangerCallback()
		{
			@Override
			public void Modified(DataExchangeModified k)
			{
				try
				{
					// If the key is missing, getString throws JSONException, the trace is printed,
					// and the user id set earlier stays in place.
					String id = k.getNew().getJson().getString("M_EXTERNAL_IDs");
					myFaInstance.setUserId(id);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});

		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Arguments are read only when present; newInstance sets none, so both fields stay null on
		// that path.
		if (getArguments() != null)
		{
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		// Headless fragment, no layout
		return null;
	}



	@Override
	public void onDestroy()
	{
		super.onDestroy();
		dataExchanger.dismissOnChange(mySetIdCatcher);
		// Cleared after dismissal, so a later onAttach passes null to enrollIfNotFound rather than
		// the dismissed callback.
		mySetIdCatcher = null;
	}
}
