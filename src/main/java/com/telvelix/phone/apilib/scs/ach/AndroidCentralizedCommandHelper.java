/*
 * Adapts the command-helper interface to Android. It keeps the context, an optional activity and
 * an optional view, and records the SDK level as version text. It follows connectivity through a
 * shared "CONNECTION_STATE" exchanger, whose changes update a boolean flag. InvokeNeedsProcedure
 * uses that flag to send network-dependent commands to their no-connection handler, and runs ready
 * background procedures in an AsyncTask that drives the command's begin, tick, finish and cancel
 * hooks through a delegate. onStop and destroy remove the change callback that init registers.
 */
package com.telvelix.phone.apilib.scs.ach;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.telvelix.phone.apilib.scs.ccs.CentralizedCommand;
import com.telvelix.phone.apilib.scs.ccs.CentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ccs.ProcedureRequestDelegate;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.ThreadType;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterFlags;
import com.telvelix.phone.apilib.scs.des.DataExchangeModified;
import com.telvelix.phone.apilib.scs.des.DataExchanger;
import com.telvelix.phone.apilib.scs.des.DataExchangerCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidCentralizedCommandHelper
	implements CentralizedCommandHelper {

	// from context
	public Context myContext;
	public Activity myActivity;
	public View myView;
	public int myVersionNumber;

	public String myOsSymbol = "Android";
	public String myBuildSymbol;
	public String myVersionSymbol = "";

	public DataExchanger myConnectionState;
	public DataExchangerCallback myConnectionCallback;
	public boolean myConnection = true;
	
	public AndroidCentralizedCommandHelper(Context context) {
		init(context);
	}

	public AndroidCentralizedCommandHelper(Context context, View view) {
		init(context);
		setView(view);
	}

	public Object getOs(String resSymbol) {
		return null;
	}

	/**
	 * Without an activity, falls back to the context's application context, cast to Application.
	 */
	public Application getApp() {
		if (myActivity == null)
			return (Application) myContext.getApplicationContext();
		return getActivity().getApplication();
	}

	public Context getAppContext() {
		return getApp().getBaseContext();
	}


	@Override
	public String OsSymbol() {
		return myOsSymbol;
	}

	@Override
	public String OsVersion() {
		return myVersionSymbol;
	}

	@Override
	public boolean Run(String what, Runnable runnable) {
		// The spec is dot-separated: index 0 is the operator, index 1 must be "Os", index 2 must
		// match the OS symbol, and the last part is the version. Fewer than three parts throws.
		String[] specs = what.split("\\.");
		String operator = specs[0];
		if (specs[1].equals("Os")) {

			String osVersion = specs[specs.length - 1];
			// When the spec names a different OS, returns true without running the Runnable.
			if (!OsSymbol().equals(specs[2]))
				return true;
			// operator such as "==", "<=" or ">=", checked against the OS version
			if (operator.charAt(1) == '=' || operator.equals("==")) {
				if (osVersion.equals(OsVersion())) {
					runnable.run();
					return true;
				}
				if (operator.charAt(0) == '<') {
					// Versions are compared as numbers against the device level.
					if (Integer.parseInt(osVersion) > myVersionNumber) {
						runnable.run();
						return true;
					}
				} else if (operator.charAt(0) == '>' && Integer.parseInt(osVersion) < myVersionNumber) {
					runnable.run();
					return true;
				}
			}
		}
		// Reached when the second part is not "Os", the operator's second character is not '=', or
		// no version test passes.
		return false;
	}

	/**
	 * After this, myConnection no longer follows the exchanger.
	 */
	public void destroy() {
		DataExchangeCenter.access(new DataExchangeCenterFlags().Service());
		myConnectionState.dismissOnChange(myConnectionCallback);
	}

	/**
	 * Looks in the view first, then in the activity, and returns null with neither. A wrong T
	 * surfaces as a ClassCastException where the caller assigns the result.
	 */
	@SuppressWarnings("unchecked")
	public <T> T findById(int id) {
		if (myView != null)
			return (T) myView.findViewById(id);
		if (isActivity())
			return (T) getActivity().findViewById(id);
		return null;
	}

	public Activity getActivity() {
		return myActivity;
	}

	public Context getContext() {
		return myContext;
	}

	public void init(Context context) {
		myContext = context;
		if (myContext instanceof Activity)
			myActivity = (Activity) context;
		// On SDK 33 this gives myBuildSymbol "Os.Android.33" and myVersionSymbol "33", which Run
		// compares against.
		myVersionNumber = Build.VERSION.SDK_INT;
		myBuildSymbol = "Os.Android." + String.valueOf(myVersionNumber);
		myVersionSymbol = String.valueOf(myVersionNumber);

		myConnectionState = DataExchangeCenter.access(
				new DataExchangeCenterFlags().Service()).getOrCreate(
				"CONNECTION_STATE");
		myConnectionCallback = myConnectionState.enrollOnChange(
				new DataExchangerCallback() {
					@Override
					public void Modified(DataExchangeModified data) {
						// If "M_CONNECTEDb" is missing or not a boolean, the exception is printed
						// and myConnection keeps its previous value, which starts as true.
						JSONObject json = data.getNew().getJson();
						try {
							boolean connection = json.getBoolean("M_CONNECTEDb");
							myConnection = connection;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Boolean to check if ui is activity
	 * 
	 * @return boolean
	 */
	public boolean isActivity() {
		return myActivity != null;
	}

	public void onStop() {
		if(myConnectionState != null)
			myConnectionState.dismissOnChange(myConnectionCallback);
	}

	public void setView(View stateView) {
		myView = stateView;
	}

	/**
	 * Resources load only when not already loaded. When offline, the command's no-connection
	 * handler runs and nothing starts. Only non-manager procedures that are READY and ask for a
	 * background thread run here.
	 */
	@Override
	public void InvokeNeedsProcedure(final CentralizedCommand command) {

		command.prepareInvoke();
		
		if (!command.resourcesLoaded())
			command.loadResources();

		if(command.needsNetwork()){
			if (!hasNetworkConnection()) {
				command.getSysName();
				command.NoInternetConnectionProtocol();
				return;
			}
		}
		
		if (command.isProcedure() && !command.isManager()) {
			if (command.status() == ProcedureStatus.READY) {
				
				ThreadType procedureType = command.getProcedureNeedsThread();
				if (procedureType == ThreadType.BACKGROUND_THREAD) {
					new AsyncTask<Object, Object, Object>() {

						// Cancel sets the canceled flag before interrupting the task.
						// PublishProgress forwards to publishProgress, whose onProgressUpdate does
						// nothing here.
						ProcedureRequestDelegate<AsyncTask<Object, Object, Object>> delegate = new ProcedureRequestDelegate<AsyncTask<Object, Object, Object>>(
								this, command) {
							
							@Override
							public void Cancel() {
								setCanceledState(true);
								cancel(true);
							}

							@Override
							public void PublishProgress(Object progress) {
								publishProgress(progress);

							}

							@Override
							public void Pause() {
							}
						};

						// Performs a single tickProcedure on the worker thread unless cancellation
						// came first.
						protected Object doInBackground(Object... params) {
							if (!delegate.isCanceledState()) {
								return command.tickProcedure(delegate);
							}
							return null;
						}

						protected void onProgressUpdate(Object... progress) {
						}

						// Runs on the UI thread before doInBackground, so the command holds the
						// delegate and has begun before ticking.
						protected void onPreExecute() {
							command.setRequestProcedureDelegate(delegate);
							command.beginProcedure(delegate);
						}

						protected void onCancelled() {
							command.cancelProcedure(delegate);
						}

						// Both overloads are overridden without super, so on cancel only this one
						// runs and cancelProcedure is called once. onPostExecute is skipped,
						// leaving the delegate set on the command.
						protected void onCancelled(Object result) {
							command.cancelProcedure(delegate);
						}

						protected void onPostExecute(Object result) {
							command.finishProcedure(delegate);
							// Clears the delegate only after finishProcedure has seen it.
							command.setRequestProcedureDelegate(null);
						}
					}.execute((Object) null);
				}
			}

		}

	}

	/**
	 * Returns the cached flag, which stays true until the exchanger reports otherwise.
	 */
	public boolean hasNetworkConnection() {
		return myConnection;
	}

}
