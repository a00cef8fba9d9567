/*
 * Adapts the command system to Android. It holds the Context, the Activity when that Context is
 * one, and an optional View, and reports the OS as "Android" with the SDK level as its version.
 * Ready background procedures run on an AsyncTask. Both constructors call init, which subscribes a
 * callback to the shared "CONNECTION_STATE" exchanger; each change sets the flag that
 * hasNetworkConnection reads during InvokeNeedsProcedure. Calling destroy or onStop removes that
 * subscription.
 */
package com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureRequestDelegate;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidCentralizedCommandHelper implements CentralizedCommandHelper {


	/**
	 * Holds the value returned by enrollOnChange; that same object must be passed to
	 * dismissOnChange to unsubscribe.
	 */
	private DataExchangerCallback myConnectionCallback;
	private DataExchanger myConnectionState;
	/**
	 * Holds the last connectivity the exchanger reported; it starts true, so commands count as
	 * connected until the first update arrives.
	 */
	boolean myConnection = true;



	public AndroidCentralizedCommandHelper(Context context)
	{
		init(context);
	}
	public AndroidCentralizedCommandHelper(Context context,View view)
	{
		init(context);
		setView(view);
	}
	public void destroy()
	{

		DataExchangeCenterFlags flags = new DataExchangeCenterFlags().Service();
		DataExchangeCenter com = DataExchangeCenter.access(flags);
		myConnectionState.dismissOnChange(myConnectionCallback);
	}
	/**
	 * Prepares the command and loads its resources first. A command that needs the network while
	 * offline gets NoInternetConnectionProtocol and stops there, and non-procedures and managers
	 * also stop after preparation. Only a READY procedure that asks for a background thread is
	 * scheduled; any other status or thread type does nothing here.
	 */
	@Override
	public void InvokeNeedsProcedure(final CentralizedCommand command) {
		command.prepareInvoke();
		if (!command.resourcesLoaded()) {
			command.loadResources();
		}

		if(command.needsNetwork()) {

			if (!hasNetworkConnection()) {
				Log.d("Commands", command.getSysName() + ": needs a network connection but device isn't connected");
				command.NoInternetConnectionProtocol();
				return;
			}
		}
		if(!command.isProcedure())
		{
			return;
		}
		if(command.isManager())
		{
			return ;
		}
		if(command.status() == ProcedureStatus.READY)
		{

			//which thread will be used for this command; only background procedures are run here
			ThreadType threadType = command.getProcedureNeedsThread();

			if(threadType == ThreadType.BACKGROUND_THREAD)
			{

				// onPreExecute runs on the UI thread, attaches the delegate and begins the
				// procedure. doInBackground then calls tickProcedure once, and onPostExecute
				// finishes the procedure and clears the delegate. After a cancel, Android calls
				// onCancelled instead of onPostExecute.
				new AsyncTask()
				{

					//delegate handed to the command while its procedure runs
					ProcedureRequestDelegate<AsyncTask> delegate = new ProcedureRequestDelegate<AsyncTask>(this,command)
					{
						@Override
						public void Cancel() {
							// The flag stops doInBackground from ticking if it has not started
							// yet; cancel(true) also interrupts a tick that is already running.
							setCanceledState(true);
							cancel(true);
						}
						@Override
						public void Pause() {

						}
						@SuppressWarnings("unchecked")
						@Override
						public void PublishProgress(Object progress) {
							Object objects[] = {progress};
							publishProgress(objects);

						}

					};



					@Override
					protected Object doInBackground(Object... params) {


						if(!delegate.isCanceledState()) {

							return command.tickProcedure(delegate);
						}
						return null;
					}
					protected void onProgressUpdate(Object ... progress)
					{


					}
					protected void onPostExecute(Object result)
					{
						command.finishProcedure(delegate);
						command.setRequestProcedureDelegate(null);
					}
					protected void onCancelled()
					{
						command.cancelProcedure(delegate);
					}
					protected void onCancelled(Object result)
					{
						command.cancelProcedure(delegate);
					}

					protected void onPreExecute() {

						//hook the delegate into the command

						command.setRequestProcedureDelegate(delegate);
						command.beginProcedure(delegate);
					}
				}.execute((Void) null);

			}


		}
	}
	@Override
	public String OsSymbol() {
		return myOsSymbol;
	}
	@Override
	public String OsVersion() {
		return myVersionSymbol;
	}
	public Object getOs(String os)
	{
		return null;
	}
	/**
	 * Condition is dot-separated: part 0 is the operator, part 1 must be "Os", part 2 is compared
	 * to the OS symbol and the last part is the version. A string with fewer than two parts
	 * throws.
	 */
	public boolean Run(String condition, Runnable runIt)
	{
		String x[] = condition.split("\\.");
		String oper = x[0];



		// Example: "<=.Os.Android.19" splits into ["<=","Os","Android","19"]. On SDK 21 the
		// version "19" does not match "21", the operator starts with '<', and 19 > 21 fails, so
		// nothing runs and false is returned.
		if(x[1].equals("Os")) {
			String ver = x[x.length-1];
			if(OsSymbol().equals(x[2]))
			{
				// Only operators whose second character is '=' reach the version tests; a
				// one-character operator makes charAt(1) throw.
				if(oper.charAt(1) == '=' || oper.equals("=="))
				{
					if(ver.equals(OsVersion())) {
						runIt.run();
						return true;
					}
					else if(oper.charAt(0) == '<')
					{
						// Versions are compared as numbers.
						if(Integer.parseInt(ver) > myVersionNumber){
							runIt.run();
							return true;
						}
					}else if(oper.charAt(0) == '>')
					{
						// Example: ">=.Os.Android.19" on SDK 21 fails the equality test, then 19 <
						// 21 holds, so runIt runs.
						if(Integer.parseInt(ver) < myVersionNumber){
							runIt.run();
							return true;
						}
					}

				}
			}
			else{
				return true; //this is a satisfied condition with an os so we return true
			}
		}
		return false;
	}


	/**
	 * Searches the View set by setView first, otherwise the Activity, and returns null when there
	 * is neither; the unchecked cast only fails where the caller assigns the result to the wrong
	 * type.
	 */
	public <T> T findById(int id)
	{
		if(myView == null)
		{
			if(!isActivity())
			{
				return null;
			}
			return (T) getActivity().findViewById(id);

		}
		return (T) myView.findViewById(id);
	}
	public Activity getActivity() {
		return myActivity;
	}
	public Context getContext() {
		return myContext;
	}
	public Context getAppContext() {
		return getApp().getBaseContext();
	}
	public Application getApp() {
		return (Application) myContext.getApplicationContext();
	}
	Context myContext;
	Activity myActivity;
	android.view.View myView;
	public boolean isActivity()
	{
		return (myActivity != null);
	}
	public void setView(View view)
	{
		myView = view;
	}

	public boolean hasNetworkConnection()
	{
		return myConnection;
	}
	int myVersionNumber ;
	String myVersionSymbol = "";

	String myOsSymbol = "Android";
	String myBuildSymbol;   	//Os.Android.20
	/**
	 * Records the context and SDK level, then subscribes to connectivity changes. For example, SDK
	 * 21 gives version "21" and build symbol "Os.Android.21". Each call enrolls a new callback.
	 */
	public void init(Context context)
	{
		myContext = context;
		if (myContext instanceof Activity)
			myActivity = (Activity)(myContext);
		myVersionNumber =  Build.VERSION.SDK_INT;

		myBuildSymbol = "Os." + myOsSymbol + "."+ String.valueOf(myVersionNumber);
		myVersionSymbol = String.valueOf(myVersionNumber);

		DataExchangeCenterFlags flags = new DataExchangeCenterFlags().Service();
		DataExchangeCenter com = DataExchangeCenter.access(flags);


		// Every helper fetches the same named exchanger from the Service-flagged center, so all
		// helpers share one connection state.
		myConnectionState = com.getOrCreate("CONNECTION_STATE");
		 myConnectionCallback = new DataExchangerCallback() {

		 @Override
		 public void Modified(DataExchangeModified dataExchangeModified) {
			JSONObject object = dataExchangeModified.getNew().getJson();
			Log.d("connection", "helper got connection callback");

			 // A missing or non-boolean "M_CONNECTEDb" value throws JSONException, which is
			 // printed and leaves myConnection unchanged.
			 try {
				boolean c = object.getBoolean("M_CONNECTEDb");
				 Log.d("connection", "helper set connection "+String.valueOf(c));
				 myConnection = c;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 }
		 };
		 // The value returned by enrollOnChange replaces the callback, and that stored value is
		 // what destroy and onStop dismiss.
		 myConnectionCallback = myConnectionState.enrollOnChange(myConnectionCallback);
	}
	public void onStop() {
		if(myConnectionState!=null) {

			myConnectionState.dismissOnChange(myConnectionCallback);
		}
	}


}
