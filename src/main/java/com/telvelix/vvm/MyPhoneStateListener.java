/*
 * Subclasses PhoneStateListener and keeps the Context given at construction. Each of its eight
 * telephony callbacks, from call state and cell location to data activity, service state and
 * signal strength, only passes its argument to the superclass, so none of them adds behaviour.
 */
package com.telvelix.vvm;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

public class MyPhoneStateListener extends PhoneStateListener
{
	/**
	 * Set once by the constructor and public, so any holder of the listener can read or replace
	 * it.
	 */
	public Context context = null;

	public MyPhoneStateListener(Context context)
	{
		this.context = context;
	}

    public void onCallForwardingIndicatorChanged(boolean cfi)
    {
		super.onCallForwardingIndicatorChanged(cfi);
    }

    public void onCallStateChanged(int state, String incomingNumber)
    {

		super.onCallStateChanged(state, incomingNumber);
    }

    public void onCellLocationChanged(CellLocation location)
    {
		super.onCellLocationChanged(location);
    }

    public void onDataActivity(int direction)
    {
		super.onDataActivity(direction);
    }

    public void onDataConnectionStateChanged(int state)
    {
        super.onDataConnectionStateChanged(state);
    }

    public void onMessageWaitingIndicatorChanged(boolean mwi)
    {
    	super.onMessageWaitingIndicatorChanged(mwi);
    }

    public void onServiceStateChanged(ServiceState serviceState)
    {
    	super.onServiceStateChanged(serviceState);
    }

    public void onSignalStrengthChanged(int asu)
    {
		super.onSignalStrengthChanged(asu);
    }

}
