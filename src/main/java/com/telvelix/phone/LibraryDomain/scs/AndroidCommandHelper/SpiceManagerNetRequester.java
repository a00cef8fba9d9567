/*
 * Sends requests through a RoboSpice SpiceManager and keeps a Context for building listeners. Both
 * execute methods cast the request to SpiceRequest, so any other type throws ClassCastException.
 * The Callbacker form wraps the callback in a BaseRequestListener that forwards only successful
 * responses. onStart and onStop start and stop the manager, printing any failure instead of
 * rethrowing it.
 */
package com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper;

import android.content.Context;

import com.telvelix.acl.common.BaseRequestListener;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.Callbacker;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.NetRequester;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.SpiceRequest;

public class SpiceManagerNetRequester implements NetRequester {

    SpiceManager mySpiceManager;

    Context myContext;
    public SpiceManagerNetRequester(SpiceManager spiceManager, Context context)
    {
        mySpiceManager = spiceManager;
        myContext = context;

    }


    @Override
    public <_Request_, _Response_> void execute(_Request_ request, BaseRequestListener<_Response_> listener) {
        SpiceRequest spiceRequest = (SpiceRequest)request;
        mySpiceManager.execute(spiceRequest,listener);
    }
    public <_Request_,_Response_> void execute(_Request_ request, final Callbacker<_Response_> onSuccess)
    {
        SpiceRequest spiceRequest = (SpiceRequest)request;

        // Only onRequestSuccess is overridden; failures go to BaseRequestListener's own handling.
        BaseRequestListener<_Response_> listener = new BaseRequestListener<_Response_>(myContext){

            @Override
            public void onRequestSuccess(_Response_ response){
                onSuccess.Callback(response);
            }
        };
        mySpiceManager.execute(spiceRequest,(listener));
    }

    public Context getContext() {
        return myContext;
    }
    public SpiceManager getSpiceManager() {
        return mySpiceManager;
    }

    public void onStart() {

        try {
            // Starting binds the manager to the stored Context.
            getSpiceManager().start(getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void onStop() {
        try {
            getSpiceManager().shouldStop();
        } catch (Exception e) {
            e.printStackTrace();
        }



    }
}
