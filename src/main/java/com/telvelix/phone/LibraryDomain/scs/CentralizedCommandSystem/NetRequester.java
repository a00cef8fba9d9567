/*
 * Sends a request and reports the response to either a BaseRequestListener or a Callbacker; the
 * caller picks both types.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

import com.telvelix.acl.common.BaseRequestListener;

public interface NetRequester {
    <_Request_, _Response_>  void execute(_Request_ request , final BaseRequestListener<_Response_> callback);

    <_Request_, _Response_>  void execute(_Request_ request , Callbacker<_Response_> callback);

}
