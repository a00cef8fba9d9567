/*
 * An Android Service with fields for a URI delivery object and a message database; onBind returns
 * null, so it offers no binding interface.
 */
package com.telvelix.vvm.fpvoicemailsystem.voicemailhandling;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telvelix.vvm.fpvoicemailsystem.MessageDB;
import com.telvelix.vvm.urideliverysystem.UriDelivery;

public class DatabaseService extends Service {

    public UriDelivery myUriDeliveryCentral = null;
    public MessageDB myMessageDb;


    @Override
    public void onCreate() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
