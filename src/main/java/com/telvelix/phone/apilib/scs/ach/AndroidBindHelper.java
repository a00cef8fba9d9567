/*
 * Binds commands and data-exchange entries to Android views. Commands come from the factory and
 * are cached by key in myCommands as Entry objects; each Entry pairs a command with the
 * DataExchangeCenter entry for the same key and with its invoker and displayer interactors. bind
 * starts a fluent chain through DyBinding and DyPutting: pick a view, attach it as invoker or
 * displayer, map symbols, and fill Data to store as command input. Other methods attach click
 * listeners that start activities, or data callbacks that copy a boolean or text field from an
 * exchange entry into a view. flush undoes the enrollments and empties both caches.
 */
package com.telvelix.phone.apilib.scs.ach;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvelix.phone.apilib.scs.ccs.TypedBaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.ccs.TypedCommandFactory;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterEntry;
import com.telvelix.phone.apilib.scs.des.DataExchangeModified;
import com.telvelix.phone.apilib.scs.des.DataExchanger;
import com.telvelix.phone.apilib.scs.des.DataExchangerCallback;
import com.telvelix.phone.apilib.scs.ui.AbUiInteractor;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class AndroidBindHelper {

	/**
	 * Supplies new commands and, through its helper, the activity and views that bindings look up.
	 */
	public TypedCommandFactory<AndroidCentralizedCommandHelper, ?> myFactory;
	/**
	 * A Hashtable, so a null key or value throws NullPointerException.
	 */
	public Hashtable<Object,Entry> myCommands = new Hashtable<Object, AndroidBindHelper.Entry>();

	/**
	 * Holds one data callback per key for the bindDataSymbol methods; flush unenrolls them.
	 */
	public Hashtable<Object,DataExchangerCallback> myDataExchanger = new Hashtable<Object, DataExchangerCallback>();
	
	public AndroidBindHelper(TypedCommandFactory<AndroidCentralizedCommandHelper, ?> pFactory) {
		myFactory = pFactory;
	}
	
	/**
	 * Returns the cached entry, or on a miss creates and caches one. Any exception, including
	 * NullPointerException from a null key or an error in the factory, is printed and becomes a
	 * null return, so callers must check for null.
	 */
	public <_TYPE_ extends TypedBaseCentralizedCommand ,_KEY_> Entry<_TYPE_> access(_KEY_ pKey,Class<_TYPE_> pCurrentClass) 
	{
		try {
			Entry<_TYPE_> e = myCommands.get(pKey);
			
			if(e == null)
			{
				e = genCommand(pKey, pCurrentClass);
				
			}
			
			
			return e;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
	}
	
	/**
	 * Uses the class itself as the cache key, so access(Foo.class) and access(Foo.class,
	 * Foo.class) share one entry.
	 */
	public <_TYPE_ extends TypedBaseCentralizedCommand> Entry<_TYPE_> access(Class<_TYPE_> pCurrentClass)
	{
		return access(pCurrentClass, pCurrentClass);
	}
	
	/**
	 * Unlike access, this lets exceptions propagate and returns only the command. On a miss,
	 * genCommand creates the entry and caches it under the class.
	 */
	public <_TYPE_ extends TypedBaseCentralizedCommand ,_KEY_> _TYPE_ accessCommand(Class<_TYPE_> pCurrentClass) 
	{
		TypedBaseCentralizedCommand command = getCommand(pCurrentClass);
		
		if(command == null)
		{
			return genCommand(pCurrentClass, pCurrentClass).getCommand();
		}
		else
		{
			return (_TYPE_) command;
		}
	}
	
	/**
	 * Always replaces whatever is cached under pKey, flushing the replaced entry. The command's
	 * UI_REPORT input is pointed at the shared exchange entry for the same key, so the UI sees its
	 * reports.
	 */
	@SuppressWarnings("unchecked")
	private <_TYPE_ extends TypedBaseCentralizedCommand ,_KEY_> Entry<_TYPE_> genCommand(_KEY_ pKey,Class<_TYPE_> pCurrentClass) 
	{
		// create must return a command, because input is called on the result right away.
		_TYPE_ currentCommand = getFactory().create(pCurrentClass);
		DataExchangeCenterEntry entry = DataExchangeCenter.singleton().getOrCreateEntry(pKey);
		currentCommand.input("UI_REPORT", entry.getKey());
		Entry subEntry = new Entry(entry,currentCommand);
		Entry replaced = myCommands.put(pKey, subEntry);
		if(replaced != null)
			replaced.flush();
		return subEntry;
	}
	
	/**
	 * A non-static inner class that is also given its binder explicitly; each fluent method
	 * changes this one object and returns it.
	 */
	public class  DyBinding<_COMMAND_ extends TypedBaseCentralizedCommand> 
	{
		public Entry entry;
		public _COMMAND_ command;
		public Object myUiObj;
		public AndroidBindHelper binder;
		public DataExchanger exchanger;
		public Data data;
		
		/**
		 * Set by uiTarget and used as the key under which forInvoke and forDisplay register their
		 * interactor; without uiTarget, myUiObj is null and the key is 0.
		 */
		public int myId;
		
		public DyBinding(_COMMAND_ pCommand,AndroidBindHelper pBinder,Entry pEntry) {
			command = pCommand;
			binder = pBinder;
			entry = pEntry;
		}
		
		public DyBinding<_COMMAND_> uiTarget(int pId)
		{
			// findViewById returns null when the activity has no such view; the null is kept, and
			// forInvoke then attaches no click listener.
			myUiObj = binder.getFactory().getHelper().getActivity().findViewById(pId);
			
			myId = pId;
			return this;
		}
		
		public DyBinding<_COMMAND_> forInvoke()
		{
			
			
			AndroidUiInteractor i = new AndroidUiInteractor(myUiObj);
			// Registering the same id again replaces the earlier invoker in the Hashtable.
			entry.getInvokers().put(myId, i);
			
			// Any View accepts a click listener.
			if(myUiObj instanceof View)
			{
				((View)myUiObj).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Goes through entry instead of the command field; bind gives both the
						// same command.
						entry.getCommand().userInvoke();
						
					}
				});
			}
			
			return this;
		}
		
		public DyBinding<_COMMAND_> forDisplay()
		{
			
			AndroidUiInteractor i = new AndroidUiInteractor(myUiObj);
			entry.getDisplayers().put(myId, i);
			// Enrolls for changes so the displayer refreshes whenever the exchange entry changes.
			// The entry's flush unenrolls it.
			entry.getEntry().getExchanger().enrollOnChange(i);
			return this;
		}
		
		public DyBinding<_COMMAND_> mapSymbol(String pSymbol,String pMap)
		{
			command.assignSymbol(pSymbol, pMap);
			return this;
		}
		
		public DyBinding<_COMMAND_> doSysInvoke()
		{
			command.sysInvoke();
			return this;
		}
		
		/**
		 * Each call starts a new Data and replaces the data field; values put through the returned
		 * DyPutting go into it until genOrStore hands it to the command.
		 */
		public DyPutting<_COMMAND_> newData()
		{
			data = new Data();
			return new DyPutting<_COMMAND_>(this, data);
		}
		
		
		public Entry getEntry() {
			return entry;
		}
		
		public _COMMAND_ getCommand() {
			return command;
		}
		
	}
	
	public class DyPutting<_COMMAND_ extends TypedBaseCentralizedCommand> 
	{
		public DyBinding<_COMMAND_> binding;
		public DataExchanger exchanger;
		public Data data;
		
		public DyPutting(DyBinding pBinding,Data pData) {
			binding = pBinding;
			data = pData;
		}
		
		
		/**
		 * Passes the collected Data to the command's genOrStoreInput under pKey; on failure the
		 * error is printed and the chain still returns the binding.
		 */
		public DyBinding genOrStore(String pKey)
		{
			try {
				binding.getEntry().getCommand().genOrStoreInput(pKey, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return binding;
		}
		
		/**
		 * Writes into the Data's JSON object; a rejected value, such as a non-finite number, is
		 * printed and skipped while the chain continues.
		 */
		public <T> DyPutting put(String pKey,T value)
		{
			try {
				data.getJson().put(pKey, value);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return this;
		}
		
	}
	
	
	
	/**
	 * Shorthand that neither finishes the current activity nor clears the stack.
	 */
	public <_ACTIVITY_,_COM_KEY_> AndroidBindHelper bindClickToActivty (int pId,Class<_ACTIVITY_> pActivityOn,_COM_KEY_ command)
	{
		return bindClickToActivty(pId, pActivityOn, false,false, command);
	}
	
	public <_ACTIVITY_,_COM_KEY_> AndroidBindHelper bindClickToActivty (int pId,final Class<_ACTIVITY_> pActivityOn,final boolean finish,final boolean clear, final _COM_KEY_ command)
	{
		final Class _activityOn = pActivityOn;
		
		// The id must resolve to an existing view, otherwise setOnClickListener throws
		// NullPointerException at bind time.
		View item = (View) getFactory().getHelper().findById(pId);
		item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The key must already be cached through bind or access, because getCommand
				// returns null for unknown keys.
				if(command != null)
				{
					getCommand(command).sysInvoke();
				}
				
				Context context = getFactory().getHelper().getContext();
				
				Intent intent = new Intent(getFactory().getHelper().getContext(),_activityOn);
				
				// finish applies only when the helper's context is an Activity, and CLEAR_TOP is
				// set only together with finish, so clear on its own has no effect. The activity
				// is finished before startActivity, which still launches through its context.
				if(finish && context instanceof Activity)
				{
					if(clear)
					{
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
					}
					((Activity)context).finish();
				}
				
				context.startActivity(intent);
			}
		});
		
		return this;
	}
	
	public <_ACTIVITY_,_COM_KEY_> AndroidBindHelper bindClickToActivty (int pId,final Class<_ACTIVITY_> pActivityOn,final _COM_KEY_ command,final Bundle data)
	{
		final Class _activityOn = pActivityOn;
		
		View item = (View) getFactory().getHelper().findById(pId);
		item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(command != null)
				{
					getCommand(command).sysInvoke();
				}
				
				Context context = getFactory().getHelper().getContext();
				
				Intent intent = new Intent(getFactory().getHelper().getContext(),_activityOn);
				
				// Extras are copied only when a bundle is given; this overload never finishes the
				// current activity.
				if(data != null)
				{
					intent.putExtras(data);
				}
				
				context.startActivity(intent);
			}
		});
		
		return this;
	}
	
	/**
	 * Always creates a new command and replaces any entry cached under pKey, whereas access reuses
	 * the cached one.
	 */
	public <_TYPE_ extends TypedBaseCentralizedCommand,_KEY_> DyBinding<_TYPE_> bind(_KEY_ pKey,Class<_TYPE_> pCurrentClass) 
	{
		Entry<_TYPE_> entry = genCommand(pKey,pCurrentClass);
		return new DyBinding<_TYPE_>(entry.getCommand(),this,entry);
	}
	
	public <_TYPE_ extends TypedBaseCentralizedCommand> DyBinding<_TYPE_> bind(Class<_TYPE_> pTypeClass)
	{
		return bind(pTypeClass,pTypeClass);
	}
	
	public <_TYPE_> AndroidBindHelper bindDataSymbolBoolean (_TYPE_ pKey,final String data_name,int id)
	{
		
		// The view is looked up once, at bind time; the callback keeps writing to that same
		// object.
		final View view = (View)myFactory.getHelper().findById(id);
		
		DataExchangerCallback callback = new DataExchangerCallback() {
			
			@Override
			public void Modified(DataExchangeModified modification) {
				
				try {
					// getBoolean accepts a boolean or the strings "true"/"false" and throws
					// otherwise or when the key is missing; the error is printed and the view's
					// activated state is left unchanged.
					boolean booleanData = modification.getNew().getJson().getBoolean(data_name);
					view.setActivated(booleanData);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		// Only one callback is kept per key, so a second binding on the same key replaces the
		// earlier one, which is unenrolled from the exchanger.
		DataExchangerCallback replaced = getDataCallback().put(pKey, callback);
		if(replaced != null)
			DataExchangeCenter.singleton().getOrCreate(pKey).dismissOnChange(replaced);
		
		DataExchangeCenter.singleton().getOrCreate(pKey).enrollOnChange(callback);
		
		return this;
	}
	
	public <_TYPE_> AndroidBindHelper bindDataSymbolText (_TYPE_ pKey,final String data_name,int id,final String format)
	{
		
		final TextView item = (TextView)myFactory.getHelper().findById(id);
		
		DataExchangerCallback callback = new DataExchangerCallback() {
			
			@Override
			public void Modified(DataExchangeModified modification) {
				
				try {
					// getString turns non-string values into text and throws on a missing key,
					// which leaves the text unchanged. With the format "%s MB", the value "12"
					// shows as "12 MB".
					String stringData = modification.getNew().getJson().getString(data_name);
					
					if(format != null)
					{
						stringData = String.format(format, stringData);
					}
					
					item.setText(stringData);
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		// Shares its map with bindDataSymbolBoolean, so a text binding on a key also replaces a
		// boolean binding on that key, and the reverse.
		DataExchangerCallback replaced = getDataCallback().put(pKey, callback);
		if(replaced != null)
			DataExchangeCenter.singleton().getOrCreate(pKey).dismissOnChange(replaced);
		
		DataExchangeCenter.singleton().getOrCreate(pKey).enrollOnChange(callback);
		
		return this;
	}
	
	
	/**
	 * Unenrolls the stored callbacks from their exchangers and clears them. It then flushes and
	 * drops every cached entry, so later lookups create new commands.
	 */
	public void flush()
	{
		// Looks each callback up again by key while enumerating; the map is cleared only after the
		// loop, so the enumeration is not disturbed.
		for (Enumeration<Object> keys = getDataCallback().keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			DataExchangeCenter.singleton().getOrCreate(key).dismissOnChange(getDataCallback().get(key));
		}
		getDataCallback().clear();
		
		for (Enumeration<Entry> enumeration = myCommands.elements(); enumeration.hasMoreElements();) {
			Entry entry = enumeration.nextElement();

			entry.flush();

		}
		myCommands.clear();
	}
	


	/**
	 * Binds the command type as a generic parameter. The displayer table is what flush walks to
	 * unenroll change listeners, while invokers serve only as a lookup.
	 */
	public class Entry <_T_ extends TypedBaseCentralizedCommand>
	{
		public _T_ myCommand;
		
		public Hashtable<Object,AbUiInteractor<?>> myInvokers = new Hashtable<Object,AbUiInteractor<?>>();
		public Hashtable<Object,AbUiInteractor<?>> myDisplayers = new Hashtable<Object,AbUiInteractor<?>>();
		
		public DataExchangeCenterEntry myEntry;
		
		public Entry(DataExchangeCenterEntry pEntry,_T_ pCommand) {
			myEntry = pEntry;
			myCommand = pCommand;
		}
		
		public _T_ getCommand() 
		{
			return myCommand;
		}
		
		public Dictionary<Object, AbUiInteractor<?>> getInvokers() {
			return myInvokers;
		}
		
		public Dictionary<Object, AbUiInteractor<?>> getDisplayers() {
			return myDisplayers;
		}
		
		
		public DataExchangeCenterEntry getEntry() {
			return myEntry;
		}
		
		/**
		 * Dismisses only the displayers, because forInvoke never enrolls invokers with the
		 * exchanger; both tables are left filled.
		 */
		public void flush()
		{
			for (Enumeration<AbUiInteractor<?>> displayers = myDisplayers.elements(); displayers.hasMoreElements();)
				myEntry.getExchanger().dismissOnChange(displayers.nextElement());
		}
		
		
	}
	
	public Hashtable<Object,DataExchangerCallback> getDataCallback() {
		return myDataExchanger;
	}
	
	public TypedCommandFactory<AndroidCentralizedCommandHelper, ?> getFactory() {
		return myFactory;
	}
	
	/**
	 * Returns null for an unknown key; a null key throws NullPointerException from the Hashtable.
	 */
	public <_KEY_> TypedBaseCentralizedCommand getCommand (_KEY_ pKey)
	{
		Entry entry  =myCommands.get(pKey);
		
		return entry != null ? entry.getCommand() : null;
	}

}
