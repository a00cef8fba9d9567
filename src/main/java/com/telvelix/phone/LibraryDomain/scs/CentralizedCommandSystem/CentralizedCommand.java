/*
 * Contract for commands driven by the command system: invocation by user or system, status queries
 * and listeners, procedure steps given a request delegate, resource loading, and named data
 * exchanged by key. BaseCentralizedCommand implements most of it, leaving the name, the
 * predicates, and the queue, thread and error-code queries to subclasses.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterEntry;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterKey;

import java.util.List;

public interface CentralizedCommand {
	
	public static final String SYM_INVALID = "SYM_INVALID";

	/**
	 * NONE is the value read when no invoke is bound; SYS and USER choose which hook invoke runs.
	 */
	public static enum InvokeType {
		NONE, SYS, USER
	}

	/**
	 * In BaseCentralizedCommand this name is matched against the debug list and also serves as
	 * display name and unique id.
	 */
	public String getSysName();

	public boolean isProcedure();

	public boolean isValid();

	public boolean needsNetwork();

	public void NoInternetConnectionProtocol();

	public ThreadType getProcedureNeedsThread();

	public boolean isManager();

	/**
	 * Only NO_QUEUE lets BaseCentralizedCommand.invoke start the command.
	 */
	public QueueStyle RequestQueueStyle();

	public CentralizedCommand addInvokeTag(String tag);

	public CentralizedCommand addInvokeTag(String... tags);

	public void assignSymbol(String localName, String symbol);

	public Object beginProcedure(ProcedureRequestDelegate<?> tiq);

	public void cancelProcedure(ProcedureRequestDelegate<?> tiq);

	public void dismissInput(CommandCallbacks input);

	public void dismissNotices(CommandCallbacks command);
	public void dismissSetData(CommandCallbacks callback);

	public void enrollInput(CommandCallbacks input);

	public CommandCallbacks enrollNotices(CommandCallbacks command);
	public void enrollSetData(CommandCallbacks callback);

	public void finishProcedure(ProcedureRequestDelegate<?> tiq);

    /**
     * Binds data under a local name, reusing an existing binding; it may throw when the exchanger
     * rejects the data.
     */
    public DataExchangeCenterEntry genOrStoreInput(String array, Data input) throws Exception;

	public List<CentralizedCommand> getChildren();

	public DataExchangeCenterEntry getDataEntry(String key);

	public String getDisplayName();

	public CentralizedCommandHelper getHelper();

	public String getInvokeCategory();

	public String getInvokeLabel();

	public String[] getInvokeTags();

	public CentralizedCommand.InvokeType getInvokeType();

	public NetRequester getNetRequester();

	public CentralizedCommand getParent();

	public ProcedureStatus getStatus();

	public String getUniqueId();

	public void input(String arrayName, DataExchangeCenterKey nameKey);

	public boolean isFinalized();

	public boolean isSuccessful();

	public boolean isWorking();

	public boolean loadResources();

	/**
	 * Reads the current data of the entry bound under the key.
	 */
	public Data output(String key);

	public void pauseProcedure(ProcedureRequestDelegate<?> tiq);

	public void prepareInvoke();

	void requestProcedureCancel();

	public void requestProcedurePause();

	public void requestProcedureReport();

	public boolean resourcesLoaded();
	
	public boolean resourcesRelease();

	public boolean resourcesReleased();

	public void setHelper(CentralizedCommandHelper cch);

	public CentralizedCommand setInvokeCategory(String category);

	public CentralizedCommand setInvokeLabel(String label);

	public void setNetRequester(NetRequester helper);

	public void setRequestProcedureDelegate(ProcedureRequestDelegate<?> tiq);

	public ProcedureStatus status();

	CentralizedCommand removeInvokeTag(String tag);

	CentralizedCommand removeInvokeTags(String... tags);

	public void sysInvoke();

	public Object tickProcedure(ProcedureRequestDelegate<?> tiq);

	public void userInvoke();

	/**
	 * Logged next to the status code whenever a status is set with a code.
	 */
	public String getErrorCode();

}
