package com.telvelix.phone.apilib.scs.ccs;

import com.telvelix.phone.api.BaseRequestListener;

 /**
  * Executes a net request and reports the response to the given listener or callbacker.
  *
  * @see {@link CentralizedCommandHelper}, {@link CentralizedCommand}}
  *
  */
 public interface NetRequester {
	 
	 <_Request_, _Response_> void execute(_Request_ request, BaseRequestListener<_Response_> netReceiver);
	 <_Request_, _Response_> void execute(_Request_ request, Callbacker<_Response_> netReceiver);
	 
 }
