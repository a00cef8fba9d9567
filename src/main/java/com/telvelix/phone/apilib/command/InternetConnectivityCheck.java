/*
 * Checks whether the API server's host and port can be reached and records the result as
 * "M_CONNECTEDb" in the "CONNECTION_STATE" entry of the service-scoped data exchange.
 * tickProcedure runs the probe on a background thread and keeps the answer in myIsConnected.
 * finishProcedure then writes that value into the entry's existing JSON, so other fields stored
 * there are carried along, and hands over to the base class.
 */
package com.telvelix.phone.apilib.command;

import android.net.Uri;

import com.telvelix.acl2.util.AndroidUtil;
import com.telvelix.acl2.util.NullContextException;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ccs.ProcedureRequestDelegate;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.QueueStyle;
import com.telvelix.phone.apilib.scs.ccs.ThreadType;
import com.telvelix.phone.apilib.scs.ccs.TypedBaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterFlags;
import com.telvelix.phone.apilib.scs.des.DataExchanger;

public class InternetConnectivityCheck extends TypedBaseCentralizedCommand<InternetConnectivityCheck> {
	/**
	 * Exchange, entry and data used by the last finishProcedure; each call reassigns all three.
	 */
	public DataExchangeCenter access;
	public DataExchanger exchanger;
	public Data data;
	public boolean isConnected;
	/**
	 * Result of the last probe, read by finishProcedure.
	 */
	public boolean myIsConnected;

	@Override
	public boolean isManager() {
		return false;
	}

	@Override
	public boolean isProcedure() {
		return true;
	}

	@Override
	public boolean needsNetwork() {
		return false;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public String getSysName() {
		return "internet_connectivity_check";
	}

	@Override
	public String getErrorCode() {
		return "ICC";
	}

	@Override
	public QueueStyle RequestQueueStyle() {
		return QueueStyle.NO_QUEUE;
	}

	/**
	 * No input is read; all work happens in tickProcedure and finishProcedure.
	 */
	@Override
	public void sysInvokeRequested() {

	}

	@Override
	public ThreadType getProcedureNeedsThread() {
		return ThreadType.BACKGROUND_THREAD;
	}

	@Override
	public Object tickProcedure(ProcedureRequestDelegate<?> delegate) {
		// The helper must be the Android helper, because the probe needs its context.
		AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper) getTypedHelper();
		try {
			// The API server's host and port (the app's server setting) and a 1000 ms limit are
			// passed to the probe; with a null context myIsConnected keeps its previous value, false
			// on the first run.
			Uri server = Uri.parse(TelveLixApiService.instance.getServerUrl());
			myIsConnected = AndroidUtil.ensureInternetReachable(helper.getContext(), server.getHost(), server.getPort(), 1000);
		} catch (NullContextException e) {
			e.printStackTrace();
		}

		return super.tickProcedure(delegate);

	}

	@Override
	public void finishProcedure(ProcedureRequestDelegate<?> delegate) {
		access = DataExchangeCenter.access(new DataExchangeCenterFlags().Service());
		exchanger = access.getOrCreate("CONNECTION_STATE");
		// Builds on the JSON already held by the entry, so only M_CONNECTEDb changes when it is
		// set back.
		data = new Data(exchanger.get().getJson());
		try {
			data.getJson().put("M_CONNECTEDb", myIsConnected);
			exchanger.set(data);
			// FINISHED is set only when both the put and the set succeed; otherwise the status is
			// ERROR.
			setProcedureStatus(ProcedureStatus.FINISHED);
		} catch (Exception e) {
			setProcedureStatus(ProcedureStatus.ERROR);
			e.printStackTrace();
		}
		super.finishProcedure(delegate);
	}
}
