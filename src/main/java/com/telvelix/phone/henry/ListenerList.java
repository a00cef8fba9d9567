/*
 * Keeps listeners in order and calls a handler on each of them.
 */
package com.telvelix.phone.henry;

import java.util.ArrayList;
import java.util.List;

class ListenerList<L> {
	private List<L> listenerList = new ArrayList<L>();

	public interface FireHandler<L> {
		void fireEvent(L listener);
	}

	public void add(L listener) {
		listenerList.add(listener);
	}

	public void fireEvent(FireHandler<L> fireHandler) {
		List<L> temp;
		// Dispatches over a copy, so handlers may add or remove listeners without disturbing this
		// loop.
		temp = new ArrayList<L>(listenerList);
		for (L l : temp) {
			fireHandler.fireEvent(l);
		}
	}

	public List<L> getListenerList() {
		return listenerList;
	}

	public void remove(L listener) {
		listenerList.remove(listener);
	}
}
