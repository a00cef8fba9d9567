/*
 * Declares what a command offers: resource loading and release, status queries and listeners,
 * invoke tags and labels, named data in and out through exchange-center entries, and hooks for
 * procedures driven by a request delegate. BaseCentralizedCommand supplies most of it and leaves
 * getErrorCode, needsNetwork, RequestQueueStyle, getProcedureNeedsThread, getSysName, isManager,
 * isProcedure and isValid to subclasses.
 */
package com.telvelix.phone.apilib.scs.ccs;

import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterEntry;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterKey;

import java.util.List;

/**
 * Object Capable Of Executing A Centralized Command
 *
 */
public interface CentralizedCommand {

    /**
     * This indicates that a symbol is not valid (yet), but may have use in some cases
     */
    String SYM_INVALID = "SYM_INVALID";
    /**
     * NONE marks that no invoke is in progress; BaseCentralizedCommand resets to it after each
     * successful invoke.
     */
    enum InvokeType { NONE, SYS, USER };

    public String getDisplayName();

    boolean resourcesLoaded();

    boolean loadResources();

    boolean resourcesReleased();

    boolean resourcesRelease();

    public boolean isSuccessful();

    public boolean isFinalized();

    public boolean isWorking();

    void prepareInvoke();

    String[] getInvokeTags();

    String getInvokeCategory();

    String getInvokeLabel();

    void setRequestProcedureDelegate(ProcedureRequestDelegate<?> request_delegate);

    /**
     * Throws when the command is already finalized.
     */
    void requestProcedureCancel() throws ProcedureAlreadyFinalizedException;

    void requestProcedurePause();

    void requestProcedureReport();

    void NoInternetConnectionProtocol();

    void setNetRequester(NetRequester requester);

    NetRequester getNetRequester();

    String getErrorCode();

    boolean needsNetwork();

    CentralizedCommand setInvokeLabel(String label);

    CentralizedCommand setInvokeCategory(String category);

    void setHelper(CentralizedCommandHelper helper);

    CentralizedCommandHelper getHelper();

    /**
     * In BaseCentralizedCommand only NO_QUEUE lets invoke start.
     */
    QueueStyle RequestQueueStyle();

    ThreadType getProcedureNeedsThread();

    void dismissInput(CommandCallbacks input);

    void enrollInput(CommandCallbacks input);

    void dismissSetData(CommandCallbacks callback);

    void enrollSetData(CommandCallbacks setData);

    void dismissNotices(CommandCallbacks callback);

    CommandCallbacks enrollNotices(CommandCallbacks callback);

    /**
     * status and getStatus return the same field in BaseCentralizedCommand.
     */
    ProcedureStatus status();

    ProcedureStatus getStatus();

    public void input(String name, DataExchangeCenterKey key);

    public Data output(String name);

    /**
     * Creates a binding for an unknown name or reuses the existing one, then stores the data.
     */
    DataExchangeCenterEntry genOrStoreInput(String name, Data input) throws Exception;

    DataExchangeCenterEntry getDataEntry(String name);

    public void assignSymbol(String name, String symbol);

    public void sysInvoke();

    public void userInvoke();

    InvokeType getInvokeType();

    CentralizedCommand addInvokeTag(String tag);

    CentralizedCommand addInvokeTag(String... tags);

    CentralizedCommand removeInvokeTag(String tag);

    CentralizedCommand removeInvokeTags(String... tags);

    /**
     * The base class matches this against its debug list and also uses it as the display name and
     * unique id.
     */
    String getSysName();

    String getUniqueId();

    boolean isManager();

    boolean isProcedure();

    boolean isValid();

    Object beginProcedure(ProcedureRequestDelegate<?> requester);

    Object tickProcedure(ProcedureRequestDelegate<?> requester);

    void pauseProcedure(ProcedureRequestDelegate<?> requester);

    void cancelProcedure(ProcedureRequestDelegate<?> requester);

    void finishProcedure(ProcedureRequestDelegate<?> requester);

    List<CentralizedCommand> getChildren();

    CentralizedCommand getParent();
}
