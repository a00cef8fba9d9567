package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;

/**
 * Non-procedure command with an empty invocation; only its identity and scheduling flags have
 * effect.
 */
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

	/**
	 * Intentionally does nothing when invoked; the command exists only for its system name and
	 * flags.
	 */
	@Override
	protected void sysInvokeRequested() {
	}

}
