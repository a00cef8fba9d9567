/*
 * Runs as an unqueued procedure on no separate thread and completes within its own invocation,
 * moving straight from PENDING to FINISHED. It reads its parameters under the "REQUIRED" key and
 * casts the helper to the Android helper, but in the shown code neither value feeds a later step,
 * and no request is sent.
 */
package com.telvelix.phone.apilib.command;

import com.telvelix.phone.apilib.system.Syms;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.QueueStyle;
import com.telvelix.phone.apilib.scs.ccs.ThreadType;
import com.telvelix.phone.apilib.scs.ccs.TypedBaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchanger;

public class ActivateAd extends TypedBaseCentralizedCommand<ActivateAd> implements Syms.AdService {


	/**
	 * When run, pushes data into the ex exchanger and prints any exception instead of passing it
	 * on; both fields must be set before it runs.
	 */
	private Runnable setData = new Runnable() {
		public void run() {
			try {
				ex.set(data);
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	};
	private Data data;
	private DataExchanger ex;


	@Override
	public QueueStyle RequestQueueStyle() {
		return QueueStyle.NO_QUEUE;
	}


	public String getErrorCode() {
		return "AA";
	}

	@Override
	public ThreadType getProcedureNeedsThread() {
		return ThreadType.NO;
	}

	@Override
	public String getSysName() {
		return "activate_ad";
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
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean needsNetwork() {
		return true;
	}

	@Override
	public void sysInvokeRequested() {
		Data params = getData(REQUIRED.REQUIRED);
		AndroidCentralizedCommandHelper help = ((AndroidCentralizedCommandHelper) getTypedHelper());
		setProcedureStatus(ProcedureStatus.PENDING);


		setProcedureStatus(ProcedureStatus.FINISHED);

	}


	public interface REQUIRED {
		public final static String REQUIRED = "REQUIRED";
		public final static String FP_ACCOUNT_IDs = "FP_ACCOUNT_IDs";

	}
}
