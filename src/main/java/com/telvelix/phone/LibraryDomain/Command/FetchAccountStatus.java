package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;

/**
 * Publishes a fixed GOOD standing to the shared ACCOUNT_STATUS exchanger without any network call.
 */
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
	protected void sysInvokeRequested() {

		setProcedureStatus(ProcedureStatus.PROGRESSING);

		// getOrCreate means the exchanger exists even if nobody has subscribed yet, so the set
		// below always has a target.
		DataExchanger exchanger = DataExchangeCenter.access(new DataExchangeCenterFlags().Command()).getOrCreate("ACCOUNT_STATUS");
		Data result = new Data();
		// A failure to set is only printed; status still ends as FINISHED, so listeners cannot see
		// the error.
		try {
			result.put("ACCOUNT_STANDINGe", "GOOD");
			result.put("ACCOUNT_DESCRIPTIONs", "Good Standing");

			exchanger.set(result);
		} catch (Exception e) {
			e.printStackTrace();
		}

		setProcedureStatus(ProcedureStatus.FINISHED);

	}


}
