/*
 * Gives commands a shared lifecycle. invoke checks a debug list and a per-class process count,
 * opens a process, makes sure a helper exists, runs the user or system request and then tells the
 * global invoke listeners. Status changes go through setProcedureStatus, which closes the process
 * on any finishing status and notifies the subclass hook, then per-command listeners, then global
 * listeners. Named data is bound through myExchangers entries backed by the DataExchangeCenter
 * singleton, with mySymbolMap renaming names on lookup. The static lists and the process-count map
 * are shared by every instance in the process.
 */
package com.telvelix.phone.apilib.scs.ccs;

import android.util.Log;
import android.util.Pair;

import com.telvelix.phone.FpopApp;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterEntry;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterKey;
import com.telvelix.phone.apilib.scs.des.DataExchanger;
import com.telvelix.phone.apilib.scs.des.DefaultDataExchanger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

/**
 * This is the default implementation for CentralizedCommand
 *
 */
public abstract class BaseCentralizedCommand implements CentralizedCommand {
    /**
     * Returned by addAnyInvokeListener: first is the listener and second is the list size right
     * after it was added, for example 3 when two listeners were already registered.
     */
    public static class InvokeListenerPair extends Pair<Callbacker<CentralizedCommand>, Integer> {
        public InvokeListenerPair(Callbacker<CentralizedCommand> first, Integer second) {
            super(first, second);
        }
    }

    /**
     * Names compared against getSysName() in invoke. With ourIsDisableList true a listed command
     * is skipped; with false, only listed commands run. Example: the list holds only "Sync" and
     * the flag is false, so a command named "Login" returns from invoke without running.
     */
    public static ArrayList<String> ourDebugCommandList = new ArrayList<>();
    public static boolean ourIsDisableList = true;

    /**
     * Global listeners called after every invoke that starts; each registered copy of a duplicate
     * is called.
     */
    public static ArrayList<Callbacker<CentralizedCommand>> ourOnInvokeCallbackers =
            new ArrayList<>();

    /**
     * The same listener may be added more than once, and each removal takes out one occurrence.
     */
    public static InvokeListenerPair addAnyInvokeListener(Callbacker<CentralizedCommand> onAnyInvoked){
        ourOnInvokeCallbackers.add(onAnyInvoked);
        return new InvokeListenerPair(onAnyInvoked, ourOnInvokeCallbackers.size());
    }

    /**
     * Removes the listener stored in the pair; the Integer is not used as a position, since
     * earlier removals can shift the list.
     */
    public static boolean removeAnyInvokeListener(InvokeListenerPair anyInvoke){
        if(anyInvoke.second != null){
            return ourOnInvokeCallbackers.remove(anyInvoke.first);
        }else{
            return removeAnyInvokeListener(anyInvoke.first);
        }
    }

    /**
     * ArrayList.remove(Object) matches by equals, removes only the first occurrence and returns
     * false when the listener is absent.
     */
    public static boolean removeAnyInvokeListener(Callbacker<CentralizedCommand> onAnyInvoked){
        return ourOnInvokeCallbackers.remove(onAnyInvoked);
    }

    /**
     * Calls every global invoke listener in order; listeners added or removed during the loop
     * take effect on the next call.
     */
    public static void AnyInvokeListenerCallbackTarget(CentralizedCommand command){
        for(Callbacker<CentralizedCommand> action : new ArrayList<>(ourOnInvokeCallbackers)){
            action.Callback(command);
        }
    }

    /**
     * Duplicates are kept, so a symbol added twice stays listed after one removal.
     */
    public static void addToCommandEnableListing(String commandSymbol){
        ourDebugCommandList.add(commandSymbol);
    }

    public static boolean removeToCommandEnableListing(String commandSymbol){
        return ourDebugCommandList.remove(commandSymbol);
    }

    /**
     * true makes ourDebugCommandList a skip list; false makes it the set of the only commands
     * allowed to run.
     */
    public static void setCommandListIsForDisabling(boolean disablesList){
        ourIsDisableList = disablesList;
    }

    /**
     * Global status listeners notified on every status change of every command. The list is
     * iterated directly, so a callback must not add or remove entries here while it is being
     * notified, or the ArrayList iterator throws ConcurrentModificationException.
     */
    public static final ArrayList<CommandCallbacks> ourCommandStatusCallbacks = new ArrayList<>();

    public static CommandCallbacks addAnyCommandStatusCallback(CommandCallbacks callbacks) {
        BaseCentralizedCommand.ourCommandStatusCallbacks.add(callbacks);
        return callbacks;
    }

    public static boolean removeAnyCommandStatusCallback(CommandCallbacks callbacks){
        return BaseCentralizedCommand.ourCommandStatusCallbacks.remove(callbacks);
    }

    /**
     * Sets up a default helper commands and events delegation.
     *
     * Used when no helper has been set through setHelper.
     * @param centralizedCommandHelper The standard helper class to catch events.
     */
    public static void setDefaultHelper(CentralizedCommandHelper centralizedCommandHelper) {
        // Fills the fallback used by getHelper() when a command's own myHelper is null.
        BaseCentralizedCommand.ourHelper = centralizedCommandHelper;
    }
    /**
     * invoke creates a new helper only when both this field and the command's myHelper are null.
     */
    public static CentralizedCommandHelper ourHelper;

    public String myInvokeLabel;
    public String myCategory;

    /**
     * Maps a name to the symbol used for lookups; getSymbol returns the name itself when it is
     * unmapped.
     */
    public HashMap<String, String> mySymbolMap = new HashMap<>();
    public ProcedureRequestDelegate<?> myRequestDelegate;
    public NetRequester myNetRequester;
    public QueueStyle myQueueStyle;
    /**
     * Tags and the label apply to one invoke only, because ClearInvokeBindings empties them after
     * a successful run.
     */
    public ArrayList<String> myInvokeTags = new ArrayList<>();
    /**
     * Local status listeners added by enrollNotices; they are notified after the subclass hook and
     * before the global listeners. They must not be dismissed from inside a callback, since this
     * list is iterated directly.
     */
    public ArrayList<CommandCallbacks> myCallbacks = new ArrayList<>();
    public ArrayList<CommandCallbacks> mySetDatas = new ArrayList<>();

    public ArrayList<CommandCallbacks> myInputCallbacks = new ArrayList<>();

    /**
     * Binds names to DataExchangeCenter entries. genOrStoreInput and input store under the raw
     * name, while getExchanger looks up the mapped symbol, so a name that has an assigned symbol
     * is found there only under that symbol.
     */
    public Hashtable<String, DataExchangeCenterEntry> myExchangers = new Hashtable<>();

    /**
     * Open process count per concrete class, shared by all instances of that class; a subclass of
     * a subclass keeps its own count. A missing key reads as zero.
     */
    public static HashMap<Class<?>, Integer> ourProcessCount = new HashMap<>();
    public CentralizedCommandHelper myHelper;
    public boolean myResourcesReleased;
    public boolean myResourcesAreLoaded;
    public boolean myUserInvoked;

    public InvokeType myInvokeStyle;
    /**
     * Set before the constructor runs Init, so the first setProcedureStatus call sees a non-null
     * previous status.
     */
    public ProcedureStatus myProcedureStatus = ProcedureStatus.UNPREPARED;

    public BaseCentralizedCommand() {
        // Init reaches InitRequest and, through setProcedureStatus, getSysName, so subclass
        // overrides run before the subclass's own field initializers and see default values.
        Init();
    }

    /**
     * Only NO_QUEUE commands can start, and only while no process of the same class is open; any
     * other queue style returns false and invoke returns without running. Example: one instance is
     * invoked and stays PROGRESSING, so the count is 1 and a second instance's invoke is refused.
     */
    public static boolean canStartProcess(BaseCentralizedCommand instance) {
        if(instance.RequestQueueStyle() == QueueStyle.NO_QUEUE) {
            return Integer.valueOf(getProcessesCount(instance)) <= 0;
        } else {
            return false;
        }
    }

    /**
     * Decrements with a floor of zero, so a finish status reached without a matching open leaves
     * the count at zero.
     */
    public static int closeProcess(BaseCentralizedCommand instance) {
        int nextProcessCount = Math.max(0, Integer.valueOf(getProcessesCount(instance)) - 1);
        ourProcessCount.put(instance.getClass(), nextProcessCount);
        return nextProcessCount;
    }

    /**
     * INVALID is not in this set, so it leaves the count unchanged even though isFinalized treats
     * it as final.
     */
    public static boolean commandIsFinished(ProcedureStatus next) {
        return next == ProcedureStatus.FINISHED ||
                next == ProcedureStatus.CANCELLED ||
                next == ProcedureStatus.ERROR ||
                next == ProcedureStatus.FAILED;
    }

    /**
     * Runs the subclass hook, then local listeners, then global listeners. The status is already
     * stored, so getStatus() inside a callback returns the new status.
     */
    private void doStatusChangeCallbacks(ProcedureStatus prevStatus, ProcedureStatus nextStatus) {
        //TYPE CALL
        this.onStatusChanged( prevStatus, nextStatus );
        //LOCAL LISTENERS
        for(CommandCallbacks callback : myCallbacks) { callback.onStatusChanged(prevStatus, nextStatus, this); }
        //GLOBAL LISTENERS
        for(CommandCallbacks callback : ourCommandStatusCallbacks) { callback.onStatusChanged(prevStatus, nextStatus, this); }
    }

    public static int getProcessesCount(BaseCentralizedCommand instance) {
        Integer count = ourProcessCount.get(instance.getClass());
        return count == null ? 0 : count;
    }

    /**
     * Called only from invoke after canStartProcess passes. The matching decrement comes from a
     * finishing status, not from invoke returning, so other instances of the same class are
     * refused until then.
     */
    public static int openProcess(BaseCentralizedCommand instance) {
        int nextProcessCount = Integer.valueOf(getProcessesCount(instance)) + 1;
        ourProcessCount.put(instance.getClass(), nextProcessCount);
        Data thing = new Data();
        return nextProcessCount;
    }

    /**
     * Every class then reads as zero, so commands that were refused can start again.
     */
    public static void resetAllProcessesCount(){
        ourProcessCount.clear();
    }

    /**
     * Counts are stored under getClass(), so this must be the command's runtime class to have any
     * effect.
     */
    public static void resetProcessCount(Class<? extends BaseCentralizedCommand> topLevel) {
        ourProcessCount.put(topLevel, 0);
    }

    private void updateStatusValue(ProcedureStatus next) {
        myProcedureStatus = next;
    }

    /**
     * Runs at the end of a successful invoke, after the global invoke listeners have seen the tags
     * and label; it is skipped when invoke throws.
     */
    public void ClearInvokeBindings() {
        this.myInvokeTags.clear();
        this.myInvokeLabel = null;
        this.myInvokeStyle = InvokeType.NONE;
    }

    public void Init() {
        InitRequest();
        setProcedureStatus(ProcedureStatus.UNPREPARED);
    }

    /**
     * The subclass hook runs once, through doStatusChangeCallbacks. Every status in
     * commandIsFinished decrements the class count, even
     * when the command is already finished.
     */
    public void setProcedureStatus(ProcedureStatus nextStatus){
        String name = this.getSysName();
        String oldStatusStr = myProcedureStatus.toString();
        String nextStatusStr = nextStatus.toString();
        // Captured before the update so listeners receive both the old and new values. Setting the
        // current status again still notifies everyone.
        ProcedureStatus prevStatus = this.myProcedureStatus;
        boolean procedureIsFinished = commandIsFinished(nextStatus);
        if( procedureIsFinished ) {
            closeProcess(this);
        }
        this.updateStatusValue( nextStatus );
        this.doStatusChangeCallbacks(prevStatus, nextStatus);
        name = this.getSysName();
    }

    /**
     * Subclass hook, called before the local and global listeners.
     */
    public void onStatusChanged( ProcedureStatus from, ProcedureStatus to ) {}

    public void InitRequest() {

    }

    public boolean LoadResourcesRequest() { return true;}

    public boolean ReleaseResourcesRequest() { return true;}

    /**
     * Order: the coded hook runs, the count is closed on a finishing status, the status is stored,
     * the plain status callbacks run, and then each local and global listener also gets
     * onStatusChangeWithCode. A listener therefore receives two calls for each coded change.
     */
    public void setProcedureStatus(ProcedureStatus nextStatus, String errcode, String errorDetails) {
        String name = this.getSysName();
        String oldStatusStr = myProcedureStatus.toString();
        String nextStatusStr = nextStatus.toString();
        // Runs before the status is stored, so getStatus() inside the hook still returns the
        // previous value.
        onStatusChangedWithCode(this.myProcedureStatus, nextStatus, errcode, errorDetails);

        if(commandIsFinished(nextStatus)) {
            closeProcess(this);
        }

        name = getSysName();
        String errorCode = getErrorCode();

        ProcedureStatus prevStatus = this.myProcedureStatus;
        this.updateStatusValue( nextStatus );

        this.doStatusChangeCallbacks(prevStatus, nextStatus);
        //LOCAL LISTENERS
        for( CommandCallbacks callback : myCallbacks ){
            callback.onStatusChangeWithCode(prevStatus, nextStatus, this, errcode, errorDetails);
        }
        //GLOBAL LISTENERS
        for(CommandCallbacks callback : ourCommandStatusCallbacks) { callback.onStatusChangeWithCode(prevStatus, nextStatus, this, errcode, errorDetails); }

        name = getSysName();
    }

    public void onStatusChangedWithCode(ProcedureStatus prev, ProcedureStatus next, String errcode, String errorDetails){ }

    @Override
    public void NoInternetConnectionProtocol(){
        // Only commands whose needsNetwork() is true move to ERROR, with code "C99" and detail "no
        // internet"; as a finishing status, ERROR also closes the process count.
        if( this.needsNetwork() ){
            setProcedureStatus(ProcedureStatus.ERROR, "C99", "no internet");
        }
    }

    @Override
    public CentralizedCommand addInvokeTag(String tag) {
        myInvokeTags.add(tag);
        return this;
    }

    @Override
    public void assignSymbol(String name, String symbol) {
        mySymbolMap.put(name, symbol);
    }

    @Override
    public void dismissInput(CommandCallbacks callback) {
        myInputCallbacks.remove(callback);
    }

    @Override
    public void dismissNotices(CommandCallbacks callback) {
        myCallbacks.remove(callback);
    }

    @Override
    public void dismissSetData(CommandCallbacks callbacks) {
        this.mySetDatas.remove(callbacks);
    }

    @Override
    public void enrollInput(CommandCallbacks callback) {
        myInputCallbacks.add(callback);
    }

    @Override
    public CommandCallbacks enrollNotices(CommandCallbacks callbackSpecs) {
        myCallbacks.add(callbackSpecs);
        return callbackSpecs;
    }

    @Override
    public void enrollSetData(CommandCallbacks callbackSpecs) {
        this.mySetDatas.add(callbackSpecs);
    }

    /**
     * Hook given the entry bound to a name. In genOrStoreInput it runs before the new data is set,
     * so the exchanger still holds the previous value, or an empty Data for a new name.
     */
    public void receiveInput(String entryName, DataExchangeCenterEntry wasInserted) {

    }

    /**
     * @implNote : not intended to ever throw an exception.
     * If any is thrown, it maybe have been the fault of a bad DES access,
     * or improper SYM key provisions.
     */
    @Override
    public DataExchangeCenterEntry genOrStoreInput(String entryName, Data input) throws Exception {
        DataExchangeCenterEntry dexEntry;
        DataExchanger inputExch;
        // A name with no binding yet gets a fresh exchanger under a random UUID.
        if(!myExchangers.containsKey(entryName)) {
            inputExch = new DefaultDataExchanger(entryName, new Data());
            // Registered in the singleton center under a fresh random UUID, so each new name gets
            // a distinct entry even when names repeat across commands.
            dexEntry = DataExchangeCenter.singleton().put(UUID.randomUUID(), inputExch);
            myExchangers.put(entryName, dexEntry);
            this.receiveInput(entryName, dexEntry);

        } else {
            // A name already bound keeps its entry, and the new input is set on its exchanger.
            dexEntry = myExchangers.get(entryName);
            this.receiveInput(entryName, dexEntry);
        }
        inputExch = dexEntry.getExchanger();
        // Runs after receiveInput. Any exception from set reaches the caller with the binding
        // already stored.
        inputExch.set(input);
        return dexEntry;
    }

    public Data getData(String name) {
        return getData(name, true);
    }

    @Override
    public DataExchangeCenterEntry getDataEntry(String name) {
        return myExchangers.get(name);
    }

    @Override
    public String getDisplayName() {
        return getSysName();
    }

    public DataExchanger getExchanger(String name) {
        return getExchanger(name, true);
    }

    @Override
    public CentralizedCommandHelper getHelper() {
        return (myHelper != null) ? myHelper : ourHelper;
    }

    @Override
    public String getInvokeCategory() {
        return myCategory;
    }

    @Override
    public String getInvokeLabel() {
        return myInvokeLabel;
    }

    @Override
    public String[] getInvokeTags() {
        // Returns a new array, so changing it does not alter the tag list.
        return myInvokeTags.toArray(new String[myInvokeTags.size()]);
    }

    @Override
    public InvokeType getInvokeType() {
        return this.myInvokeStyle;
    }

    @Override
    public NetRequester getNetRequester() {
        return myNetRequester;
    }

    @Override
    public ProcedureStatus getStatus() {
        return this.myProcedureStatus;
    }

    /**
     * Example: after assignSymbol("id", "USER_ID"), getSymbol("id") returns "USER_ID" and
     * getSymbol("x") returns "x". getData maps the name and getExchanger maps it again, so chains
     * apply twice: with a mapped to b and b mapped to c, getData("a") reads the exchanger for "c".
     */
    public String getSymbol(String name) {
        String symbolFound = mySymbolMap.get(name);
        if(symbolFound == null) {
            symbolFound = name;
        }
        return symbolFound;
    }

    /**
     * Unchecked cast of the helper from getHelper; a wrong target type fails with
     * ClassCastException at the caller's assignment, not here.
     */
    public  <_TYPE_ extends CentralizedCommandHelper> _TYPE_  getTypedHelper(){
        return (_TYPE_)getHelper();
    }

    @Override
    public String getUniqueId() {
        return getSysName();
    }

    /**
     * receiveInput is given the new entry bound under the name.
     */
    @Override
    public void input(String name, DataExchangeCenterKey key) {
        // Replaces any earlier binding for the name with an entry built from the key and the
        // exchanger the center holds for that key.
        DataExchanger exch = DataExchangeCenter.singleton().get(key);
        DataExchangeCenterEntry entry = new DataExchangeCenterEntry(key, exch);
        DataExchangeCenterEntry swapped = myExchangers.put(name, entry);
        this.receiveInput(name, entry);
    }

    /**
     * Executes internals of invoking a procedure/command.
     *
     * ONLY Call Through {@code sysInvoke} and {@code userInvoke}
     * @param invokeMethod whether the system or the user invoked the command
     */
    public void invoke(InvokeType invokeMethod) {
        if( invokeMethod == InvokeType.USER )
            this.getSysName();
        else
            this.getSysName();

        // Example: with the flag true and the name listed, or the flag false and the name not
        // listed, invoke returns early with no status change, no count change and no listener
        // call.
        boolean enable_check = ourIsDisableList;
        boolean command_in_list = ourDebugCommandList.contains(this.getSysName());
        if( (enable_check && command_in_list) || (!enable_check && !command_in_list)) {
            String command = this.getSysName();
            return;
        }

        boolean queued = false;
        try {
            // queued is true only when canStartProcess allows a start; the catch uses it to undo
            // only a count that this call opened.
            queued = canStartProcess(this);

            // Opens the process before the helper and invoke requests run; a request that
            // throws closes it again in the catch below.
            if(queued) {
                openProcess(this);
                // getHelper() falls back to ourHelper, so a new AndroidCentralizedCommandHelper is
                // created and stored as myHelper only when both are null.
                if(this.getHelper() == null) {
                    //If no helper was specified, then set the helper to use for events to this.
                    this.setHelper(new AndroidCentralizedCommandHelper(FpopApp.getAppContext()));
                    this.getHelper().InvokeNeedsProcedure(this);
                } else {
                    //Notify the helper to do anything with this procedure.
                    this.getHelper().InvokeNeedsProcedure(this);
                }

                this.setInvokedStyle(invokeMethod);
                // InvokeType.NONE runs neither request, yet the process stays open and the invoke
                // listeners are still called.
                if (invokeMethod == InvokeType.USER) {
                    userInvokeRequest();
                } else { //If a user didn't invoke this request,
                    if (invokeMethod == InvokeType.SYS) {
                        //then assume the system did.
                        sysInvokeRequested();
                    }
                }
                this.getSysName();
                String name = this.getSysName();
                // Global invoke listeners run after the request method returns and before
                // ClearInvokeBindings.
                AnyInvokeListenerCallbackTarget(this);
                name = this.getSysName();
            } else {
                String named = this.getSysName();
                return;
            }
        } catch(Exception e) {
            String anyString = this.getSysName();
            String stackTrace = Log.getStackTraceString(e);
            if(queued) {
                closeProcess(this);
            }
            // The binding clear below is skipped on this path, so the tags and label remain for
            // the next invoke.
            throw e;
        }
        this.ClearInvokeBindings();
    }

    public abstract void sysInvokeRequested();

    /**
     * NOTE: It is best to override userInvokeRequest for user specific requests.
     */
    public void userInvokeRequest() {
        // The default user path runs the system request, so a subclass only has to implement
        // sysInvokeRequested.
        this.sysInvokeRequested();
    }

    @Override
    public boolean isFinalized() {
        ProcedureStatus currentStatus = this.getStatus();
        // Adds INVALID to the statuses in commandIsFinished; READY and UNPREPARED are not final.
        return  currentStatus == ProcedureStatus.FINISHED ||
                currentStatus == ProcedureStatus.ERROR ||
                currentStatus == ProcedureStatus.FAILED ||
                currentStatus == ProcedureStatus.CANCELLED ||
                currentStatus == ProcedureStatus.INVALID;
    }

    @Override
    public boolean isSuccessful() {
        ProcedureStatus currentStatus = this.getStatus();
        return  ProcedureStatus.FINISHED == currentStatus;
    }

    @Override
    public boolean isWorking() {
        ProcedureStatus currentStatus = this.getStatus();
        // READY counts as neither working nor finalized.
        return  currentStatus == ProcedureStatus.PENDING ||
                currentStatus == ProcedureStatus.PROGRESSING;
    }

    @Override
    public boolean loadResources() {
        // Stores the request result. The status moves to READY only when the result is true;
        // otherwise it stays unchanged.
        boolean loaded = (myResourcesAreLoaded = this.LoadResourcesRequest());
        if(loaded) {
            setProcedureStatus(ProcedureStatus.READY);
        }
        return myResourcesAreLoaded;
    }

    @Override
    public Data output(String dataSymbolName) {
        DataExchangeCenterEntry entry = this.myExchangers.get(dataSymbolName);
        // The hook may replace the entry. With the default hook, an unbound name gives a null
        // entry, and getExchanger() then throws NullPointerException.
        entry = this.outputRequested(dataSymbolName, entry);
        DataExchanger exch = entry.getExchanger();
        Data found = exch.get();
        return found;
    }

    public DataExchangeCenterEntry outputRequested(String symbol, DataExchangeCenterEntry entry) {return entry;}

    @Override
    public void prepareInvoke() {
        this.setProcedureStatus( ProcedureStatus.READY );
    }

    @Override
    public CentralizedCommand removeInvokeTag(String tag) {
        // Removes only the first occurrence of the tag.
        myInvokeTags.remove(tag);
        return this;
    }

    @Override
    public CentralizedCommand removeInvokeTags(String... tags) {
        // Removes every occurrence of each given tag.
        myInvokeTags.removeAll(Arrays.asList(tags));
        return this;
    }

    @Override
    public void requestProcedureCancel() throws ProcedureAlreadyFinalizedException {
        // Example: after FINISHED, a cancel throws instead of notifying again. Otherwise the
        // delegate, if any, is cancelled before CANCELLED is set, which also closes the process
        // count.
        if(!isFinalized()) {
            if (myRequestDelegate != null) {
                myRequestDelegate.Cancel();
            }
            this.setProcedureStatus(ProcedureStatus.CANCELLED);
        } else{
            throw new ProcedureAlreadyFinalizedException();
        }
    }

    @Override
    public void requestProcedurePause() {
        // Like cancel, this skips the delegate when none is assigned.
        if (myRequestDelegate != null) {
            myRequestDelegate.Pause();
        }
    }

    @Override
    public void requestProcedureReport() {}

    @Override
    public boolean resourcesLoaded() {
        return this.myResourcesAreLoaded;
    }

    @Override
    public boolean resourcesRelease() {
        // The loaded flag is the inverse of the release result. On success the status returns to
        // UNPREPARED and true is returned.
        myResourcesAreLoaded = !this.ReleaseResourcesRequest();
        if(!myResourcesAreLoaded) {
            this.setProcedureStatus(ProcedureStatus.UNPREPARED);
        }
        return !myResourcesAreLoaded;
    }

    @Override
    public boolean resourcesReleased() {
        return this.myResourcesReleased;
    }

    public void sendDataFetchStart(String fetchKey) {
        // Publishes to the shared "DATA_FETCH" exchanger, replacing its data with the fetch key
        // and a started marker. Failures from set are printed and not rethrown.
        DataExchanger exchanger = DataExchangeCenter.singleton().getOrCreate("DATA_FETCH");
        Data data = new Data();
        data.put("FETCH_KEYs", fetchKey);
        data.put("PROCESSes","STARTED");
        try {
            exchanger.set(data);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setHelper(CentralizedCommandHelper myHelper) {
        this.myHelper = myHelper;
    }

    @Override
    public CentralizedCommand setInvokeCategory(String category) {
        this.myCategory = category;
        return this;
    }

    @Override
    public CentralizedCommand setInvokeLabel(String label) {
        this.myInvokeLabel = label;
        return this;
    }

    public void setInvokedStyle(InvokeType myInvokeStyle) {
        this.myInvokeStyle = myInvokeStyle;
    }

    @Override
    public void setNetRequester(NetRequester networkRequester) {
        myNetRequester = networkRequester;
    }

    @Override
    public void setRequestProcedureDelegate(ProcedureRequestDelegate<?> request_delegate) {
        this.myRequestDelegate = request_delegate;
    }

    @Override
    public ProcedureStatus status() {
        return myProcedureStatus;
    }

    @Override
    public void sysInvoke() {
        invoke(InvokeType.SYS);
    }

    @Override
    public void userInvoke() {
        invoke(InvokeType.USER);
    }

// OVERRIDES

    @Override
    public CentralizedCommand addInvokeTag(String... tags) {
        // Duplicates are kept.
        myInvokeTags.addAll(Arrays.asList(tags));
        return this;
    }

    @Override
    public Object beginProcedure(ProcedureRequestDelegate<?> requester) {
        return null;
    }

    @Override
    public void cancelProcedure(ProcedureRequestDelegate<?> requester) {

    }

    /**
     * Returns null rather than an empty list, so callers must check before iterating.
     */
    @Override
    public List<CentralizedCommand> getChildren() {
        return null;
    }

    @Override
    public CentralizedCommand getParent() {
        // Returns null, so callers must handle a command with no parent.
        return null;
    }

    @Override
    public void finishProcedure(ProcedureRequestDelegate<?> requester) {

    }

    public Data getData(String name, boolean create) {
        name = this.getSymbol(name);
        DataExchanger found = getExchanger(name, create);
        //This may throw a NPE, BEWARE!
        Data data = found.get();
        return data;
    }

    /**
     * Attempts to find the exchanger via direct symbol name, or it refer the DEX
     * if that wasn't found.
     *
     * @param _symbol the symbol to search up
     * @param create if the symbol wasn't found in the DEX, then it shall create it.
     * @return the found/created exchanger.
     */
    public DataExchanger getExchanger(String _symbol, boolean create) {
        // A local binding in myExchangers wins over the singleton center; the center is queried by
        // the symbol string only when there is none.
        _symbol = this.getSymbol(_symbol);
        DataExchanger exch;
        DataExchangeCenterEntry entry = myExchangers.get(_symbol);

        if(entry == null) {
            if(create) {
                exch = DataExchangeCenter.singleton().getOrCreate(_symbol);
            } else {
                exch = DataExchangeCenter.singleton().get(_symbol);
            }
        } else{
            exch = entry.getExchanger();
        }
        return exch;
    }

    @Override
    public Object tickProcedure(ProcedureRequestDelegate<?> progressRequester) {
        return null;
    }

    @Override
    public void pauseProcedure(ProcedureRequestDelegate<?> pauseRequester) {

    }
}
