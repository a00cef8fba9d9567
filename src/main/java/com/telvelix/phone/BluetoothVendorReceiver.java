package com.telvelix.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluetoothVendorReceiver extends BroadcastReceiver {
    /**
     * A public no-arg constructor lets the system instantiate this receiver.
     */
    public BluetoothVendorReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // TODO: This method is called when the BroadcastReceiver is receiving
        // an Intent broadcast.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
