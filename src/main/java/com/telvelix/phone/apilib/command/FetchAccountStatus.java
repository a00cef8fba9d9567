/*
 * Publishes a fixed account standing to the "ACCOUNT_STATUS" exchanger: every invocation writes
 * standing GOOD with the description "Good Standing" and contacts no server.
 * FetchAvailableAccountInfo fills the same exchanger name with a standing taken from the server's
 * reply.
 */
package com.telvelix.phone.apilib.command;

import com.telvelix.phone.apilib.system.Syms;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.QueueStyle;
import com.telvelix.phone.apilib.scs.ccs.ThreadType;
import com.telvelix.phone.apilib.scs.ccs.TypedBaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterFlags;
import com.telvelix.phone.apilib.scs.des.DataExchanger;

public class FetchAccountStatus extends TypedBaseCentralizedCommand<FetchAccountStatus> implements Syms.AccountStatus {
	@Override
	public QueueStyle RequestQueueStyle() {
		return QueueStyle.NO_QUEUE;
	}

	@Override
	public String getErrorCode() {
		return "FAS";
	}


	@Override
	public ThreadType getProcedureNeedsThread() {
		return ThreadType.NO;
	}

	@Override
	public String getSysName() {
		return "fetch_account_status";
	}

	@Override
	public boolean isManager() {
		return false;
	}

	@Override
	public boolean isProcedure() {
		return false;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean needsNetwork() {
		return true;
	}

	@Override
	public void sysInvokeRequested() {

		setProcedureStatus(ProcedureStatus.PROGRESSING);

		DataExchanger exchanger = DataExchangeCenter.access(new DataExchangeCenterFlags().Command()).getOrCreate("ACCOUNT_STATUS");
		Data result = new Data();
		try {
			result.put("ACCOUNT_STANDINGe", "GOOD");
			result.put("ACCOUNT_DESCRIPTIONs", "Good Standing");

			exchanger.set(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// FINISHED is set even when publishing threw, because the catch only prints the trace.
		setProcedureStatus(ProcedureStatus.FINISHED);

	}


}
