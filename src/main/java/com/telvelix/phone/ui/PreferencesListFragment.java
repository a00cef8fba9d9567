/*
 * Shows a preference hierarchy from an XML resource inside an androidx ListFragment by driving the
 * framework PreferenceManager through reflection on its non-public constructor and methods.
 * onCreate builds the manager, inflates a detached ListView, inflates the XML into a
 * PreferenceScreen and posts a bind request. onCreateView then places that same list below the
 * title bar of a settings layout. bindPreferences, run from the handler, attaches the screen to
 * the list. Stop, destroy and activity-result events are forwarded to the manager, and the XML
 * resource id survives recreation through the saved-instance bundle.
 */
package com.telvelix.phone.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.telvelix.phone.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

@SuppressLint("ValidFragment")
public class PreferencesListFragment extends ListFragment {
	/**
	 * Binding is deferred through this handler rather than done inline, so it runs after the
	 * current lifecycle callback has finished and the list has been attached.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_BIND_PREFERENCES) {
				bindPreferences();
			}
		}
	};
	public ListView preferencesList;

	public PreferenceManager mPreferenceManager;

	public static final int FIRST_REQUEST_CODE = 100;

	public static final int MSG_BIND_PREFERENCES = 0;

	/**
	 * Set by the one-argument constructor, or restored from the "xml" bundle key in onCreate; with
	 * the no-argument constructor and no saved state it stays 0.
	 */
	public int xmlResID;

	public ImageView backbtn;

	public TextView titleTV;

	public PreferencesListFragment(int xmlResID) {
		this.xmlResID = xmlResID;
	}
	
	/**
	 * The framework uses this constructor when it recreates the fragment, and in that case
	 * xmlResID comes back from the saved state.
	 */
	public PreferencesListFragment() {
		super();
	}

	private void bindPreferences() {
		final PreferenceScreen preferenceScreen = getPreferenceScreen();
		// The screen is null when inflation or a reflective call failed, and the list is null
		// after onDestroy, so a late bind message does nothing in either case.
		if (preferenceScreen != null && preferencesList != null) {
			preferenceScreen.bind(preferencesList);
		}
	}

	/**
	 * Calls the hidden (Activity, int) constructor, passing FIRST_REQUEST_CODE as the request
	 * code. On any failure it returns null, so findPreference returns null and every later
	 * reflective call ends in its catch block.
	 */
	private PreferenceManager onCreatePreferenceManager() {
		try {
			Constructor<PreferenceManager> c = PreferenceManager.class
					.getDeclaredConstructor(Activity.class, int.class);
			c.setAccessible(true);
			return c.newInstance(getActivity(), FIRST_REQUEST_CODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private void postBindPreferences() {
		// onCreate, onCreateView and setPreferenceScreen can each ask for a bind; at most one
		// message is queued at a time, so repeated requests collapse into a single bind.
		if (mHandler.hasMessages(MSG_BIND_PREFERENCES))
			return;
		mHandler.obtainMessage(MSG_BIND_PREFERENCES).sendToTarget();
	}

	@SuppressWarnings("unused")
	public void addPreferencesFromResource(int preferencesResId) {
		try {
			Method m = PreferenceManager.class.getDeclaredMethod("inflateFromResource",
							Context.class, int.class, PreferenceScreen.class);
			m.setAccessible(true);
			// The current screen, which is null on the first call, is passed as the root argument
			// of inflateFromResource, and the result becomes the manager's screen.
			PreferenceScreen screen = (PreferenceScreen) m.invoke(mPreferenceManager,
					getActivity(), preferencesResId, getPreferenceScreen());
			setPreferenceScreen(screen);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Preference findPreference(CharSequence key) {
		if (mPreferenceManager == null) {
			return null;
		}
		return mPreferenceManager.findPreference(key);
	}

	@SuppressWarnings("unused")
	public PreferenceManager getPreferenceManager() {
		return mPreferenceManager;
	}

	@SuppressWarnings("unused")
	public PreferenceScreen getPreferenceScreen() {
		try {
			// Returns null whenever reflection fails, so callers must check for null.
			Method m = PreferenceManager.class.getDeclaredMethod("getPreferenceScreen");
			m.setAccessible(true);
			return (PreferenceScreen) m.invoke(mPreferenceManager);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			Method m = PreferenceManager.class.getDeclaredMethod("dispatchActivityResult",
							int.class, int.class, Intent.class);
			m.setAccessible(true);
			// Forwards results to the manager so that preferences which started an activity
			// through it receive the reply.
			m.invoke(mPreferenceManager, requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restore from a previous, saved state
		if (savedInstanceState != null) {
			// A restored value overrides whatever the constructor set.
			xmlResID = savedInstanceState.getInt("xml");
		}

		mPreferenceManager = onCreatePreferenceManager();
		// The list is inflated once, with no parent, and reused across view recreations, which is
		// why onCreateView and onDestroyView detach it from any old parent.
		preferencesList = (ListView) LayoutInflater.from(getActivity()).inflate(
				R.layout.preference_list_content, null);
		preferencesList.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		addPreferencesFromResource(xmlResID);
		postBindPreferences();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.settings, null);
		// A view can have only one parent, and addView throws IllegalStateException if the list is
		// still attached to the previous layout.
		ViewParent oldParent = preferencesList.getParent();
		if (oldParent != null) {
			((ViewGroup) oldParent).removeView(preferencesList);
		}
		RelativeLayout topLayout = (RelativeLayout) v.findViewById(R.id.topLayout);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Keeps the list under the title bar inside the RelativeLayout.
		lp.addRule(RelativeLayout.BELOW, R.id.title_layout);
		preferencesList.setLayoutParams(lp);
		topLayout.addView(preferencesList);
		backbtn = (ImageView) v.findViewById(R.id.back_image);
		backbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The back button finishes the whole host activity instead of popping only this
				// fragment.
				getActivity().finish();

			}
		});
		// Posts a bind again so that the screen binds to the list once it sits in the new
		// hierarchy.
		postBindPreferences();
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the list makes any bind message still pending skip its work through the null
		// check in bindPreferences.
		preferencesList = null;
		try {
			Method m = PreferenceManager.class
					.getDeclaredMethod("dispatchActivityDestroy");
			m.setAccessible(true);
			m.invoke(mPreferenceManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching here lets the next onCreateView add the same list instance again.
		ViewParent oldParent = preferencesList.getParent();
		if (oldParent != null) {
			((ViewGroup) oldParent).removeView(preferencesList);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written under the same "xml" key that onCreate reads back.
		outState.putInt("xml", xmlResID);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			Method m = PreferenceManager.class.getDeclaredMethod("dispatchActivityStop");
			m.setAccessible(true);
			m.invoke(mPreferenceManager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setPreferenceScreen(PreferenceScreen screen) {
		try {
			Method m = PreferenceManager.class.getDeclaredMethod("setPreferences",
							PreferenceScreen.class);
			m.setAccessible(true);
			// setPreferences reports whether the screen changed; a bind is requested only for a
			// real, non-null change.
			boolean result = (Boolean) m.invoke(mPreferenceManager, screen);
			if (result && screen != null) {
				postBindPreferences();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
