/*
 * Defines an unqueued command that declares itself valid, network-dependent and not a procedure,
 * with an empty invocation hook, so invoking it sets no status and publishes no data.
 */
package com.telvelix.phone.apilib.command;

import com.telvelix.phone.apilib.system.Syms;
import com.telvelix.phone.apilib.scs.ccs.QueueStyle;
import com.telvelix.phone.apilib.scs.ccs.ThreadType;
import com.telvelix.phone.apilib.scs.ccs.TypedBaseCentralizedCommand;

public class AutoLogin extends TypedBaseCentralizedCommand<AutoLogin> implements Syms.AccessUserData {

	@Override
	public QueueStyle RequestQueueStyle() {
		return QueueStyle.NO_QUEUE;
	}

	public String getErrorCode() {
		return "AL";
	}

	@Override
	public ThreadType getProcedureNeedsThread() {
		return ThreadType.NO;
	}

	@Override
	public String getSysName() {
		return "auto_login";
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
	}

}
