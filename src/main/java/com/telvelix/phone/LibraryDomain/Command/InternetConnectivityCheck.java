/*
 * Checks whether a host can be reached and records the answer as M_CONNECTEDb in the
 * CONNECTION_STATE exchanger of the service data center. tickProcedure runs the probe and keeps
 * the result in myIsConnected. finishProcedure then reads the stored state, adds the flag and
 * writes it back. Only myIsConnected is shared between the two steps, so finishProcedure publishes
 * whatever the last tick left there.
 */
package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.acl.util.AndroidUtil;
import com.telvelix.acl.util.NullContextException;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureRequestDelegate;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;

public class InternetConnectivityCheck extends TypedBaseCentralizedCommand<InternetConnectivityCheck> {

	private DataExchangeCenter access;
	private DataExchanger exchanger;
	private Data data;
	/**
	 * Result of the last probe; when the probe can't run for lack of a Context, it keeps its
	 * previous value, which is false at first.
	 */
	boolean myIsConnected;
	private boolean isConnected;

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public String getErrorCode() {
		return "ICC";
	}

	@Override
	public boolean needsNetwork() {
		return false;
	}

	@Override
	public ThreadType getProcedureNeedsThread() {
		return ThreadType.BACKGROUND_THREAD;
	}

	@Override
	public QueueStyle RequestQueueStyle() {
		return QueueStyle.NO_QUEUE;
	}

	@Override
	public boolean isManager() {
		return false;
	}

	@Override
	public boolean isProcedure() {
		return true;
	}

	@Override
	protected void sysInvokeRequested() {

	}

	@Override
	public String getSysName() {
		return "internet_connectivity_check";
	}


	@Override
	public Object tickProcedure(ProcedureRequestDelegate<?> requestDelegate) {

		AndroidCentralizedCommandHelper typedHelper = (AndroidCentralizedCommandHelper)getTypedHelper();
		try {
			// Probes port 80 on the host, passing 1000 as the timeout argument; a
			// NullContextException is only printed, and myIsConnected is left unchanged.
			myIsConnected = AndroidUtil.ensureInternetReachable(typedHelper.getContext(),"www.phoneco.example",80 , 1000);
		} catch (NullContextException e) {
			e.printStackTrace();
		}
		return super.tickProcedure(requestDelegate);
	}

	@Override
	public void finishProcedure(ProcedureRequestDelegate<?> requestDelegate) {

		access = DataExchangeCenter
				.access(new DataExchangeCenterFlags().Service());

		exchanger = access.getOrCreate("CONNECTION_STATE");
		data = exchanger.get();

		// Building the new Data from the stored JSON keeps the other keys already in
		// CONNECTION_STATE, so only M_CONNECTEDb changes.
		data = new Data(data.getJson());

		try {
			data.getJson().put("M_CONNECTEDb", myIsConnected);

			exchanger.set(data);
			setProcedureStatus(ProcedureStatus.FINISHED);
		} catch (Exception e) {
			setProcedureStatus(ProcedureStatus.ERROR);
			e.printStackTrace();
		}
		// super.finishProcedure runs after the status is set, whether the write succeeded or
		// failed.
		super.finishProcedure(requestDelegate);
	}
}
