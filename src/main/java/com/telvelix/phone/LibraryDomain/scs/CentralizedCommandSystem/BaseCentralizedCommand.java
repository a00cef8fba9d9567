/*
 * Base for commands started through invoke, which checks each call against a static debug list and
 * a per-class count of running processes, then hands the command to the helper and to the subclass
 * hooks. Status changes go through setProcedureStatus, which closes the class's process on a
 * finishing status and notifies the command's own listeners in myCallbacks and then the static
 * listeners shared by all commands. Named data is reached through myExchangers, whose entries wrap
 * exchangers held in the DataExchangeCenter singleton, with local names translated by the symbol
 * map. The static fields are shared by every subclass and instance.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

import android.util.Log;
import android.util.Pair;

import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterEntry;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterKey;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DefaultDataExchanger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

@SuppressWarnings("Convert2Diamond")
public abstract class BaseCentralizedCommand implements CentralizedCommand {

    /**
     * Command names checked by invoke; whether a listed name is blocked or is the only kind
     * allowed depends on ourIsDisableList.
     */
    private static ArrayList<String> ourDebugCommandList = new ArrayList<>();
    /**
     * True makes ourDebugCommandList a block list; false makes it an allow list, so an empty list
     * then blocks every command.
     */
    private static boolean ourIsDisableList = true;
    private static ArrayList<Callbacker<CentralizedCommand>> ourOnInvokeCallbackers = new ArrayList<>();

    /**
     * Listeners told of status changes of every command, after each command's own myCallbacks.
     */
    public final static ArrayList<CommandCallbacks> ourCommandStatusCallbacks = new ArrayList<CommandCallbacks>();
    
    /**
     * Running-process count per concrete runtime class, so all instances of one subclass share a
     * count; a missing key counts as zero.
     */
    private static HashMap<Class<?>, Integer> ourProcessCount = new HashMap<>();
    /**
     * Helper returned by getHelper for any command that has no helper of its own.
     */
    private static CentralizedCommandHelper ourHelper;
    /**
     * Maps local names to shared exchanger names; a name without an entry stands for itself.
     */
    private  HashMap<String, String> mySymbolMap = new HashMap<>();
    private ArrayList<String> myInvokeTags = new ArrayList<>();
    private QueueStyle myQueueStyle;
    private NetRequester myNetRequester;
    private CentralizedCommandHelper myHelper;
    private String myCategory;
    private String myInvokeLabel;
    private boolean myUserInvoked;
    private CentralizedCommand.InvokeType myInvokeStyle;
    /**
     * Target that requestProcedureCancel and requestProcedurePause forward to; while null, both do
     * nothing.
     */
    ProcedureRequestDelegate<?> myRequestDelegate;
    boolean myResourcesAreLoaded;
    boolean myResourcesReleased;
    /**
     * Set before the constructor body runs, so the first status log in Init has a previous value
     * to print.
     */
    ProcedureStatus myProcedureStatus = ProcedureStatus.UNPREPARED;
    ArrayList<CommandCallbacks> myCallbacks = new ArrayList<CommandCallbacks>();
    ArrayList<CommandCallbacks> mySetDatas = new ArrayList<CommandCallbacks>();
    ArrayList<CommandCallbacks> myInputCallbacks = new ArrayList<CommandCallbacks>();
    /**
     * Exchangers this command has bound, keyed by the local name given to genOrStoreInput or
     * input.
     */
    Hashtable<String, DataExchangeCenterEntry> myExchangers = new Hashtable<String, DataExchangeCenterEntry>();

    public BaseCentralizedCommand() {
        // Runs during construction, so InitRequest and the status callbacks run before subclass
        // field initializers; myCallbacks is still empty, so only the hook and the static
        // listeners see this UNPREPARED change.
        Init();
    }

    private static void AnyInvokeListenerCallbackTarget(CentralizedCommand self) {
        // Iterates over a copy, so a listener may add or remove listeners during this loop.
        for (Callbacker<CentralizedCommand> callbacker : new ArrayList<>(ourOnInvokeCallbackers)) {
            callbacker.Callback(self);
        }
    }

    public static CommandCallbacks addAnyCommandStatusCallback(CommandCallbacks callback) {
        ourCommandStatusCallbacks.add(callback);
        return callback;
    }

    public static class InvokeListenerPair extends Pair<Callbacker<CentralizedCommand>, Integer>{
        public InvokeListenerPair(Callbacker<CentralizedCommand> first, Integer second) {
            super(first, second);
        }
    }
    public static InvokeListenerPair addAnyInvokeListener(Callbacker<CentralizedCommand> anyInvokeListener) {
        ourOnInvokeCallbackers.add(anyInvokeListener);
        // The second value is the list size right after adding, which is this listener's one-based
        // position at that moment.
        return  new InvokeListenerPair(anyInvokeListener, ourOnInvokeCallbackers.size());
    }

    public static void addToCommandEnableListing(String tag) {
        ourDebugCommandList.add(tag);
    }

    /**
     * Only NO_QUEUE commands start, and only while no instance of the same class holds an open
     * process; a second instance invoked while the first is PROGRESSING sees count 1 and is
     * denied.
     */
    protected static boolean canStartProcess(BaseCentralizedCommand req) {
        if (req.RequestQueueStyle() != QueueStyle.NO_QUEUE) {
            return false;
        } else {
            return getProcessesCount(req) <= 0;
        }
    }

    /**
     * The count does not go below zero, even if a command finishes more than once without a
     * matching open.
     */
    protected static int closeProcess(BaseCentralizedCommand req) {
        int count = getProcessesCount(req);
        count = Math.max(0, count - 1);
        ourProcessCount.put(req.getClass(), count);
        return count;
    }

    /**
     * INVALID is not included, unlike in isFinalized, so moving to INVALID leaves the class's
     * process count open.
     */
    protected static boolean commandIsFinished(ProcedureStatus status) {
        return (
                status == ProcedureStatus.FINISHED ||
                        status == ProcedureStatus.CANCELLED ||
                        status == ProcedureStatus.ERROR ||
                        status == ProcedureStatus.FAILED
        );
    }

    /**
     * Order is the command's own onStatusChanged hook, then per-instance listeners, then global
     * listeners; the status field already holds curr.
     */
    private void doStatusChangeCallbacks(ProcedureStatus prev, ProcedureStatus curr) {
        onStatusChanged(prev, curr);
        for (CommandCallbacks c : myCallbacks) {
            c.onStatusChanged(prev, curr, this);
        }
        for(CommandCallbacks c : ourCommandStatusCallbacks) {
            c.onStatusChanged(prev, curr, this);
        }
    }

    protected static int getProcessesCount(BaseCentralizedCommand req) {
        Integer temp = ourProcessCount.get(req.getClass());

        return (temp != null) ? temp : 0;
    }



    /**
     * Called by invoke before any hook runs; the matching decrement comes from setProcedureStatus
     * on a finishing status or from invoke's exception path.
     */
    protected static int openProcess(BaseCentralizedCommand req) {
        int count = getProcessesCount(req);
        count++;
        ourProcessCount.put(req.getClass(), count);
        Data d = new Data();


        return count;
    }

    public static boolean removeAnyCommandStatusCallback(CommandCallbacks command) {
        return ourCommandStatusCallbacks.remove(command);
    }

    /**
     * The listener in first is removed; the Integer second is not used as an index, since
     * positions shift as listeners are removed.
     */
    public static boolean removeAnyInvokeListener(InvokeListenerPair callbackPair) {
        if(callbackPair.second == null) {
            return removeAnyInvokeListener(callbackPair.first);
        }
        return removeAnyInvokeListener(callbackPair.first);
    }

    public static boolean removeAnyInvokeListener(Callbacker<CentralizedCommand> anyInvokeListener) {
        return ourOnInvokeCallbackers.remove(anyInvokeListener);
    }

    public static boolean removeToCommandEnableListing(String tag) {
        return ourDebugCommandList.remove(tag);
    }

    public static void resetAllProcessesCount() {
        ourProcessCount.clear();
    }

    /**
     * Sets the count to zero instead of removing the key; getProcessesCount reads both the same
     * way.
     */
    public static void resetProcessCount(Class<? extends BaseCentralizedCommand> type) {
        ourProcessCount.put(type, 0);
    }

    public static void setCommandListIsForDisabling(boolean isForDisabling) {
        ourIsDisableList = isForDisabling;
    }

    public static void setDefaultHelper(CentralizedCommandHelper helper) {
        ourHelper = helper;
    }

    private void updateStatusValue(ProcedureStatus curr) {
        myProcedureStatus = curr;
    }

    /**
     * Runs after each invoke that returns normally, so tags, label and invoke type from one invoke
     * do not carry into the next, and getInvokeType reads NONE afterward; a blocked, denied or
     * throwing invoke leaves them in place.
     */
    public void ClearInvokeBindings() {
        myInvokeTags.clear();
        myInvokeLabel = null;
        myInvokeStyle = InvokeType.NONE;
    }

    void Init() {
        InitRequest();
        setProcedureStatus(ProcedureStatus.UNPREPARED);
    }

    protected void InitRequest() {
    }

    public void NoInternetConnectionProtocol() {
        // Commands that do not need the network are left unchanged; the others move to ERROR with
        // code C99, which also closes their process.
        if (needsNetwork()) {
            setProcedureStatus(ProcedureStatus.ERROR, "C99", "no internet");
        }
    }

    protected boolean LoadResourcesRequest() {
        return true;
    }

    protected boolean ReleaseResourcesRequest() {
        return true;
    }

    public CentralizedCommand addInvokeTag(String tag) {
        myInvokeTags.add(tag);
        return this;
    }

    public CentralizedCommand addInvokeTag(String... tags) {
        myInvokeTags.addAll(Arrays.asList(tags));
        return this;
    }

    public void assignSymbol(String localName, String symbol) {
        mySymbolMap.put(localName, symbol);
    }

    public Object beginProcedure(ProcedureRequestDelegate<?> tiq) {
        return null;
    }

    public void cancelProcedure(ProcedureRequestDelegate<?> tiq) {
    }

    public void dismissInput(CommandCallbacks input) {
        myInputCallbacks.remove(input);
    }

    public void dismissNotices(CommandCallbacks s) {
        myCallbacks.remove(s);
    }

    public void dismissSetData(CommandCallbacks callback) {
        mySetDatas.remove(callback);
    }

    public void enrollInput(CommandCallbacks input) {
        myInputCallbacks.add(input);
    }

    public CommandCallbacks enrollNotices(CommandCallbacks commandCallbacks) {
        myCallbacks.add(commandCallbacks);
        return commandCallbacks;
    }

    public void enrollSetData(CommandCallbacks callback) {
        mySetDatas.add(callback);
    }

    public void finishProcedure(ProcedureRequestDelegate<?> tiq) {
    }

    /**
     * A name already bound keeps its entry; only a new name gets a new exchanger and key.
     */
    public DataExchangeCenterEntry genOrStoreInput(String array, Data input) throws Exception {
        DataExchangeCenterEntry result = null;
        if (myExchangers.containsKey(array)) {
            result = myExchangers.get(array);
            receiveInput(array, result);
        } else {
            // A new name gets a fresh exchanger registered in the shared center under a random
            // UUID, so two commands binding the same name get separate entries.
            DataExchanger localIo = new DefaultDataExchanger(array, new Data());
            UUID uuid = UUID.randomUUID();
            result = DataExchangeCenter.singleton().put(uuid, localIo);
            myExchangers.put(array, result);
            receiveInput(array, result);
        }
        // Stored after receiveInput, so the hook sees the entry's previous contents; an exception
        // from set propagates and leaves the name bound with its old data.
        result.getExchanger().set(input);
        return result;
    }

    public List<CentralizedCommand> getChildren() {
        return null;
    }

    protected Data getData(String key) {
        return getData(key, true);
    }

    protected Data getData(String key, boolean autoCreateExchanger) {
        DataExchanger exchanger;
        // getExchanger translates the name again, so the key is mapped twice: with symbols a to b
        // and b to c, getData("a") reads the exchanger found under c.
        exchanger = getExchanger(getSymbol(key), autoCreateExchanger);
        return exchanger.get();

    }
    
    public DataExchangeCenterEntry getDataEntry(String key) {
        return myExchangers.get(key);
    }
    public String getDisplayName() {
        return getSysName();
    }

    protected DataExchanger getExchanger(String key) {
        return getExchanger(key, true);
    }
    protected DataExchanger getExchanger(String key, boolean autoCreate) {
        
        DataExchangeCenterEntry entry = null;
        DataExchanger exchanger;
        String trueKey = getSymbol(key);
        // This command's own bindings are checked first under the translated name, then the shared
        // center by that name, which creates an exchanger there only when autoCreate is true.
        entry = myExchangers.get(trueKey);
        if (entry != null) {
            exchanger = entry.getExchanger();
        } else {
            if (!autoCreate) {
                exchanger = DataExchangeCenter.singleton().get(trueKey);
            } else {
                exchanger = DataExchangeCenter.singleton().getOrCreate(trueKey);
            }
        }
        return exchanger;
    }

    public CentralizedCommandHelper getHelper() {
        // An instance helper set through setHelper takes precedence over the static default.
        if (myHelper == null) return ourHelper;
        return myHelper;
    }
    
    public String getInvokeCategory() {
        return myCategory;
    }

    public String getInvokeLabel() {
        return myInvokeLabel;
    }

    public String[] getInvokeTags() {
        return (myInvokeTags.toArray(new String[myInvokeTags.size()]));
    }

    public InvokeType getInvokeType() {
        return myInvokeStyle;
    }

    public NetRequester getNetRequester() {
        return myNetRequester;
    }

    public CentralizedCommand getParent() {
        return null;
    }

    public ProcedureStatus getStatus() {
        return myProcedureStatus;
    }

    protected String getSymbol(String localName) {

        String symbol = mySymbolMap.get(localName);
        if (symbol != null) return symbol;
        else return localName;
    }

    /**
     * Returns getHelper(), with its default fallback; the cast is unchecked.
     */
    @SuppressWarnings("unchecked") public <_TYPE_ extends CentralizedCommandHelper> _TYPE_ getTypedHelper() {
        return (_TYPE_)getHelper();
    }

    public String getUniqueId() {
        return getSysName();
    }

    /**
     * receiveInput gets the new entry bound under the name.
     */
    public void input(String arrayName, DataExchangeCenterKey nameKey) {
        DataExchanger exchanger = DataExchangeCenter.singleton().get(nameKey);
        DataExchangeCenterEntry entry = new DataExchangeCenterEntry(nameKey, exchanger);
        myExchangers.put(arrayName, entry);
        receiveInput(arrayName, entry);
    }

    public void invoke(CentralizedCommand.InvokeType type) {
        if (type != InvokeType.USER) {
           Log.d("Commands", getSysName() + ": sys invoke");
        } else {
            Log.d("Commands", getSysName() + ": user invoke");
        }
        // For example, with list ["A"], block mode stops A and lets B run, while allow mode runs A
        // and logs B as blocked.
        boolean listContains = false;
        listContains = ourDebugCommandList.contains(getSysName());
        // the debug list either blocks the listed commands or allows only them
        if (!(ourIsDisableList && listContains)
                && !(!ourIsDisableList && !listContains)) {

            boolean opened = false;
            try {
                // A denied request returns without opening a process and without clearing invoke
                // bindings.
                if (!canStartProcess(this)) {
                    Log.d("Commands", getSysName() + " command denied the request");
                    return;
                } else {
                    // The process is opened before the helper is called; an exception after
                    // this point closes it again.
                    openProcess(this);
                    opened = true;
                    getHelper().InvokeNeedsProcedure(this);
                    // The invoke type is recorded after the helper call and before the hooks, so
                    // hooks can read it through getInvokeType; type NONE runs neither hook.
                    setInvokedStyle(type);
                    if (type != InvokeType.USER) {
                        if (type == InvokeType.SYS) sysInvokeRequested();
                    } else {
                        userInvokeRequest();
                    }
                    Log.d("Commands", getSysName() + ": invoke finished");
                    Log.d("Commands", getSysName() + ": any invoke callbacks starting");
                    // Global invoke listeners run only after the hook has returned normally.
                    AnyInvokeListenerCallbackTarget(this);
                    Log.d("Commands", getSysName() + ": any invoke callbacks finished");

                }
            } catch (Exception e) {
                Log.d("Commands", getSysName() + ": exception\n" + Log.getStackTraceString(e));
                // If the hook already set a finishing status, this is a second close for the same
                // open; closeProcess stops the count at zero.
                if (opened) closeProcess(this);
                throw e;
            }
            ClearInvokeBindings();
        }
        else {
            Log.d("Commands", getSysName() + ": blocked");
        }
    }

    public boolean isFinalized() {
        ProcedureStatus stat = getStatus();
        return stat == ProcedureStatus.FINISHED
                || stat == ProcedureStatus.ERROR
                || stat == ProcedureStatus.FAILED
                || stat == ProcedureStatus.CANCELLED
                || stat == ProcedureStatus.INVALID;
    }

    public boolean isSuccessful() {
        ProcedureStatus stat = getStatus();
        return ProcedureStatus.FINISHED == stat;
    }

    public boolean isWorking() {
        ProcedureStatus stat = getStatus();
        return (stat == ProcedureStatus.PENDING || stat == ProcedureStatus.PROGRESSING);
    }

    public boolean loadResources() {
        // READY is set only on success; a failed load leaves the status unchanged.
        myResourcesAreLoaded = LoadResourcesRequest();
        if (myResourcesAreLoaded) setProcedureStatus(ProcedureStatus.READY);
        return myResourcesAreLoaded;
    }

    public void onStatusChanged(ProcedureStatus prev, ProcedureStatus now) {

    }
    public void onStatusChangedWithCode(ProcedureStatus prev, ProcedureStatus now, String code, String description) {

    }
    public Data output(String key) {

        // Looks up the raw key, not its symbol; outputRequested may substitute the entry before
        // its exchanger's data is read.
        return outputRequested(key, myExchangers.get(key)).getExchanger().get();
    }
    protected  DataExchangeCenterEntry outputRequested(String key, DataExchangeCenterEntry entry) {
        return entry;
    }
    public void pauseProcedure(ProcedureRequestDelegate<?> tiq) {
    }
    public void prepareInvoke() {
        setProcedureStatus(ProcedureStatus.READY);
    }
    protected void receiveInput(String key, DataExchangeCenterEntry io) {

    }

    public CentralizedCommand removeInvokeTag(String tag) {
        myInvokeTags.remove(tag);
        return this;
    }

    public CentralizedCommand removeInvokeTags(String... tags) {
        myInvokeTags.removeAll(Arrays.asList(tags));
        return this;
    }

    public void requestProcedureCancel() {
        if (myRequestDelegate != null) myRequestDelegate.Cancel();
    }

    public void requestProcedurePause() {
        if (myRequestDelegate != null) myRequestDelegate.Pause();
    }

    public void requestProcedureReport() {

    }

    public boolean resourcesLoaded() {
        return myResourcesAreLoaded;
    }

    public boolean resourcesRelease() {
        // A successful release clears the loaded flag and returns the command to UNPREPARED; the
        // return value is the release result.
        myResourcesAreLoaded = !ReleaseResourcesRequest();
        if (!myResourcesAreLoaded) setProcedureStatus(ProcedureStatus.UNPREPARED);
        return !myResourcesAreLoaded;
    }
    public boolean resourcesReleased() {
        return myResourcesReleased;
    }


    protected void sendDataFetchStart(String fetchKey) {
        // Announces the fetch on the shared DATA_FETCH exchanger, creating it if needed; a failing
        // set is printed and not passed on.
        DataExchanger exchanger = DataExchangeCenter.singleton().getOrCreate("DATA_FETCH");
        Data data = new Data();
        data.put("FETCH_KEYs", fetchKey);
        data.put("PROCESSes", "STARTED");
        try {
            exchanger.set(data);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

   
    public void setHelper(CentralizedCommandHelper cch) {
        myHelper = cch;
    }


    public CentralizedCommand setInvokeCategory(String category) {
        myCategory = category;
        return this;
    }

    public CentralizedCommand setInvokeLabel(String label) {
        myInvokeLabel = label;
        return this;
    }

    protected void setInvokedStyle(InvokeType style) {
        myInvokeStyle = style;
    }


    public void setNetRequester(NetRequester helper) {
        myNetRequester = helper;
    }

    /**
     * The onStatusChanged hook runs once, in doStatusChangeCallbacks.
     */
    protected void setProcedureStatus(ProcedureStatus curr) {
        Log.d("Commands", getSysName() + ": status " + myProcedureStatus.toString() + " -> " + curr.toString() );
        ProcedureStatus prev = myProcedureStatus;
        // Closing happens before the status field changes, and on every finishing status,
        // including when the command was already finished.
        if (commandIsFinished(curr)) {
            closeProcess(this);
        }
        updateStatusValue(curr);
        doStatusChangeCallbacks(prev, curr);
        Log.d("Commands", getSysName() + ": status callbacks finished");
    }

    protected void setProcedureStatus(ProcedureStatus curr, String statusCodePrimary, String statusMessage) {
        Log.d("Commands", getSysName() + ": status " + myProcedureStatus.toString() + " -> " + curr.toString() );
        // The hook runs while myProcedureStatus still holds the old value and before the process
        // is closed.
        onStatusChangedWithCode(myProcedureStatus, curr, statusCodePrimary, statusMessage);
        if (commandIsFinished(curr)) {
            closeProcess(this);
        }
        Log.d("Commands", getSysName() + " code: " + getErrorCode() + "-" + statusCodePrimary + " | " + statusMessage);
        ProcedureStatus prevStat = myProcedureStatus;
        updateStatusValue(curr);
        doStatusChangeCallbacks(prevStat, curr);
        // Coded notices follow the plain notices already sent by doStatusChangeCallbacks, so each
        // listener gets two calls for one change.
        for (CommandCallbacks c : myCallbacks) {
            c.onStatusChangeWithCode(prevStat, curr, this, statusCodePrimary, statusMessage);
        }
        for (CommandCallbacks c : ourCommandStatusCallbacks) {
            c.onStatusChangeWithCode(prevStat, curr, this, statusCodePrimary, statusMessage);
        }
        Log.d("Commands", getSysName() + ": status callbacks finished");
    }


    public void setRequestProcedureDelegate(ProcedureRequestDelegate<?> tiq) {
        myRequestDelegate = tiq;
    }
    public ProcedureStatus status() {
        return myProcedureStatus;
    }

    public void sysInvoke() {
        invoke(CentralizedCommand.InvokeType.SYS);
    }

    /**
     * Subclass work for an invoke; it runs after openProcess, and the class's count stays taken
     * until a finishing status is set.
     */
    protected abstract void sysInvokeRequested();

    public Object tickProcedure(ProcedureRequestDelegate<?> tiq) {
        return null;
    }

    public void userInvoke() {
        invoke(CentralizedCommand.InvokeType.USER);
    }

    protected void userInvokeRequest() {

        // By default a user invoke does the same work as a system invoke.
        sysInvokeRequested();

    }
}
