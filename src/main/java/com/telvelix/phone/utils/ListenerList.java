/*
 * Holds listeners of one type and delivers an event to each through a FireHandler callback.
 */
package com.telvelix.phone.utils;

import java.util.ArrayList;
import java.util.List;

public class ListenerList<L>{
	public List<L> listenerList = new ArrayList<L>();
	
	public static interface FireHandler<L>
	{
		void fireEvent(L listener);
	}
	
	public void add(L l) {listenerList.add(l);}
	public void remove(L l) {listenerList.remove(l);}
	public List<L> getListenerList()  {return listenerList;}
	
	
	public void fireEvent(FireHandler<L> eventDelegate)
	{
		// Iterating a copy lets a listener add or remove listeners during dispatch; those changes
		// apply from the next fire.
		List<L> listeners = new ArrayList<L>(listenerList);
		for (L l : listeners)
			eventDelegate.fireEvent(l);
	}
}
