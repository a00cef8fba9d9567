/*
 * Shows the user's current and available voice, data and bundle plans in a swipe-to-refresh list,
 * and lets the user open a plan's details or switch to a plan they do not hold. onCreate reads the
 * token and account flags from the launching intent. RefreshListing then registers data-exchange
 * callbacks and starts the fetch commands through getPlanInfo; when the intent carries no
 * voice-plan answer, it fetches account info first. Each callback parses a response into one of
 * six plan lists and lowers a shared counter that ProcessStarted raised. When the counter runs
 * down, progressFinishCheck merges the lists into myPlanList through refreshList and attaches the
 * adapter. A fetch that ends in error or failure also lowers the counter, and it makes the
 * activity close.
 */
package com.telvelix.phone.apilib.ui.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvelix.acl2.TelveLix;
import com.telvelix.phone.R;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.apilib.command.FetchAvailableAccountInfo;
import com.telvelix.phone.apilib.command.FetchAvailableDataPlans;
import com.telvelix.phone.apilib.command.FetchAvailableVoicePlans;
import com.telvelix.phone.apilib.command.FetchBundleInfo;
import com.telvelix.phone.apilib.command.FetchCurrentDataPlan;
import com.telvelix.phone.apilib.command.FetchCurrentVoicePlan;
import com.telvelix.phone.apilib.command.FetchPlans;
import com.telvelix.phone.apilib.command.SwitchBundlePlans;
import com.telvelix.phone.apilib.scs.ach.AndroidBindHelper;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ach.SpiceManagerNetRequester;
import com.telvelix.phone.apilib.scs.ccs.BaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.ccs.CentralizedCommand;
import com.telvelix.phone.apilib.scs.ccs.ProcedureAlreadyFinalizedException;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.SimpleCommandCallbacks;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterFlags;
import com.telvelix.phone.apilib.scs.des.DataExchangeModified;
import com.telvelix.phone.apilib.scs.des.DataExchangerCallback;
import com.telvelix.phone.apilib.system.Syms;
import com.telvelix.phone.apilib.utilites.AndroidUtil;
import com.telvelix.phone.apilib.utilites.CommonBehaviorUtils;
import com.telvelix.phone.apilib.utilites.HumanReadableUtil;
import com.telvelix.phone.apilib.utilites.ProgressDialogHandler;
import com.telvelix.phone.apilib.utilites.ResourcesUtils;
import com.telvelix.phone.apilib.utilites.StandardPlanSwitchProtocol;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The counter methods below are synchronized on this activity, so every read and update of
 * myProgressFinishTrigger goes through one lock, whichever callback makes it.
 */
public class ManagePlanActivity extends AppCompatActivity implements Syms {

    /**
     * Backing list of myPlanAdapter. refreshList clears it and refills it with divider objects and
     * plan objects, so it only mirrors the six source lists below.
     */
    public ArrayList<JSONObject> myPlanList = new ArrayList<>();
    /**
     * Each of these six lists holds the parsed OA_PLANS entries of one data-exchange key, and
     * readyPlanJsons replaces its contents on every update. The available voice and data lists
     * also lose any entries that match current plans inside refreshList.
     */
    public ArrayList<JSONObject> myDataPlans = new ArrayList<>();
    public ArrayList<JSONObject> myCurrentDataPlans = new ArrayList<>();
    public ArrayList<JSONObject> myVoicePlans = new ArrayList<>();
    public ArrayList<JSONObject> myCurrentVoicePlans = new ArrayList<>();

    public ArrayList<JSONObject> myBundlePlans = new ArrayList<>();
    public ArrayList<JSONObject> myCurrentBundlePlans = new ArrayList<>();

    /**
     * Recreated on each RefreshListing by CreateListingProtocol, always over the same myPlanList
     * instance.
     */
    public ArrayAdapter<JSONObject> myPlanAdapter;
    /**
     * Open-fetch counter. ProcessStarted adds to it, ProcessFinished subtracts from it, and
     * finishedOpenProcesses turns a zero into -1. Its default of 0 counts as open with nothing
     * pending, so the first progressFinishCheck at 0 rebuilds the list.
     */
    public int myProgressFinishTrigger;
    public ProgressDialog myProgressDialog;
    public ProgressDialogHandler myProgressDialogHandler;
    public ListView myListViewPlans;
    public SwipeRefreshLayout myRefreshSwipeContainer;
    public View myNoInternetDisplay;
    /**
     * Each callback field is passed back into enrollIfNotFound and replaced by its result, so
     * every RefreshListing hands in the callback from the previous call for the same key.
     */
    public DataExchangerCallback myDataPlanCallback, myCurrentDataPlanCallback,myVoicePlanCallback, myCurrentVoicePlanCallback, myCurrentBundlePlanCallback, myAvailableBundlePlanCallback, myInternetCallback;
    public SpiceManagerNetRequester myNetRequester;
    public AndroidCentralizedCommandHelper myHelper;
    public AndroidBindHelper myBinder;
    /**
     * Divider rows built in onCreate as one-field objects whose type picks the header text in
     * getView. refreshList inserts each one ahead of its non-empty group.
     */
    public JSONObject myCURRENT_PLAN_OBJ = null, myDATA_PLAN_OBJ = null, myVOICE_PLAN_OBJ = null, myBUNDLE_PLAN_OBJ = null;
    /**
     * Set only by finishProcessIfError and never reset. Once it is true, the next
     * progressFinishCheck that gets through closes the activity instead of attaching the adapter.
     */
    public boolean myFinishedDueToError;
    /**
     * Copied from the launching intent in onCreate and reused by every RefreshListing.
     * InvokePlansProtocol acts only on a myAnswer of null, "YES" or "NO".
     */
    public String myAnswer, myAccessToken, myTYPEe = "";
    public boolean myIsBundle;
    public TelveLix mAcl = TelveLixApiService.instance.getService();
    public final HumanReadableUtil myHumanReadableUtil = HumanReadableUtil.of();
    /**
     * Activity-flagged exchange center used for the plan keys and for connection state. The
     * account-info lookup goes through a Command-flagged center instead.
     */
    public DataExchangeCenter myAccess = DataExchangeCenter.access(new DataExchangeCenterFlags().Activity());


    /**
     * Enrolled on every fetch command. An ERROR or FAILED status counts that fetch as finished, so
     * the counter can still reach zero, and the error flag makes progressFinishCheck close the
     * activity. Other statuses are ignored here, because a success is counted by the data
     * callbacks.
     */
    public SimpleCommandCallbacks finishProcessIfError = new SimpleCommandCallbacks() {
        @Override
        public void onStatusChanged(ProcedureStatus oldStatus, ProcedureStatus newStatus, CentralizedCommand command) {
            if(newStatus == ProcedureStatus.ERROR || newStatus == ProcedureStatus.FAILED){
                myFinishedDueToError = true;
                ProcessFinished();
                progressFinishCheck();
            }
        }
    };




    /**
     * Builds a fresh adapter over myPlanList and registers six callbacks, one per plan key. Each
     * callback routes updates into its own list and stamps its own row type. RefreshListing calls
     * this before InvokePlansProtocol, so the callbacks are in place before any fetch starts.
     */
    private void CreateListingProtocol(final String access_token) {
        myPlanAdapter = new ArrayAdapter<JSONObject>(this, R.layout.icon_title_description, myPlanList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // If convertView is null, create a new view
                if(convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.icon_title_description, null);
                }
                // The row's type picks its look. A missing type gives -1, which matches no case,
                // so the view comes back unchanged. A JSONException from a plan that lacks a
                // required field is logged, and the row is returned as far as it was filled.
                JSONObject object = getItem(position);
                try {
                    switch(object.optInt("type", -1)){
                        case CURRENT_PLAN_DIVIDER:
                            dividerDisplayer(convertView, R.string.my_plans);
                            break;
                        case DATA_PLAN_DIVIDER:
                            dividerDisplayer(convertView, R.string.available_data_plans);
                            break;
                        case VOICE_PLAN_DIVIDER:
                            dividerDisplayer(convertView, R.string.available_voice_plans);
                            break;
                        // Data and voice rows differ only in their type code; both render through
                        // planDisplayer.
                        case DATA_PLAN:
                            planDisplayer(convertView, object, access_token);
                            break;
                        case VOICE_PLAN:
                            planDisplayer(convertView, object, access_token);
                            break;
                        case BUNDLE_PLAN_DIVIDER:
                            dividerDisplayer(convertView, R.string.available_bundle_plans);
                        case BUNDLE_PLAN:
                            planDisplayer(convertView, object, access_token);
                            break;
                    }
                }
                catch(Exception e){ e.printStackTrace(); }
                return convertView;
            }
        };

        DataExchangeCenter access_center;
        access_center = DataExchangeCenter.access(new DataExchangeCenterFlags().Activity());

        // Available and subscribed voice plans share VOICE_PLAN as their row type. Which list an
        // entry lands in, not its type, decides whether it counts as current or available.
        myVoicePlanCallback = access_center.getOrCreate("AVAILABLE_VOICE_PLANS")
                .enrollIfNotFound(
                        myVoicePlanCallback,
                        new DataExchangerCallback(){
                            @Override
                            public void Modified(DataExchangeModified modifier) {
                                JsonCallbackProtocol(modifier, VOICE_PLAN, myVoicePlans, myPlanAdapter);
                            }
                        }
                );

        myDataPlanCallback = access_center.getOrCreate("AVAILABLE_DATA_PLANS")
                .enrollIfNotFound(
                        myDataPlanCallback,
                        new DataExchangerCallback(){
                            @Override
                            public void Modified(DataExchangeModified modifier) {
                                JsonCallbackProtocol(modifier, DATA_PLAN, myDataPlans, myPlanAdapter);
                            }
                        }
                );

        myCurrentDataPlanCallback = access_center.getOrCreate("SUBSCRIBED_DATA_PLANS")
                .enrollIfNotFound(
                        myCurrentDataPlanCallback,
                        new DataExchangerCallback(){
                            @Override
                            public void Modified(DataExchangeModified modifier) {
                                JsonCallbackProtocol(modifier, DATA_PLAN, myCurrentDataPlans, myPlanAdapter);
                            }
                        }
                );

        myCurrentVoicePlanCallback = access_center.getOrCreate("SUBSCRIBED_VOICE_PLANS")
                .enrollIfNotFound(
                        myCurrentVoicePlanCallback,
                        new DataExchangerCallback(){
                            @Override
                            public void Modified(DataExchangeModified modifier) {
                                JsonCallbackProtocol(modifier, VOICE_PLAN, myCurrentVoicePlans, myPlanAdapter);
                            }
                        }
                );


        // Both bundle keys stamp BUNDLE_PLAN. The switch button in planDisplayer tests for that
        // value to choose the bundle purchase path.
        myCurrentBundlePlanCallback = access_center.getOrCreate("SUBSCRIBED_BUNDLE_PLANS")
                .enrollIfNotFound(
                        myCurrentBundlePlanCallback,
                        new DataExchangerCallback(){
                            @Override
                            public void Modified(DataExchangeModified modifier) {
                                JsonCallbackProtocol(modifier, BUNDLE_PLAN, myCurrentBundlePlans, myPlanAdapter);
                            }
                        }
                );

        myAvailableBundlePlanCallback = access_center.getOrCreate("AVAILABLE_BUNDLE_PLANS")
                .enrollIfNotFound(
                        myAvailableBundlePlanCallback,
                        new DataExchangerCallback(){
                            @Override
                            public void Modified(DataExchangeModified modifier) {
                                JsonCallbackProtocol(modifier, BUNDLE_PLAN, myBundlePlans, myPlanAdapter);
                            }
                        }
                );
    }

    /**
     * Parses only the key's new value from the modifier; the previous value is not read.
     */
    private void JsonCallbackProtocol(DataExchangeModified modifier, int PLAN_TYPE, ArrayList<JSONObject> plan_list, ArrayAdapter<JSONObject> plan_adapter){
        Data data = modifier.getNew();
        JSONObject json = data.getJson();
        readyPlanJsons(json, PLAN_TYPE, plan_list, plan_adapter);
    }


    /**
     * Resolves whether voice plans exist before loading. A null answer fetches account info and
     * takes both flags from its response. "YES" and "NO" go straight to getPlanInfo with the
     * bundle flag from the intent. Any other string loads nothing.
     */
    private void InvokePlansProtocol(final String access_token, String answer, boolean bundle, final String account_type){
        try {
            if (answer == null) {
                // Cancelling the loading dialog at this stage cancels only the account-info fetch,
                // then closes the activity.
                final FetchAvailableAccountInfo fetch_account_info = myBinder.accessCommand(FetchAvailableAccountInfo.class);
                myProgressDialogHandler.setCancel(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fetch_account_info.requestProcedureCancel();
                        } catch (ProcedureAlreadyFinalizedException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                });

                final DataExchangeCenter data_center = DataExchangeCenter.access(new DataExchangeCenterFlags().Command());
                // The holder lets the anonymous callback reach its own reference and unregister
                // itself. A local variable cannot be read inside the initializer that creates it,
                // but a field of a final holder set afterwards can.
                final class Wrapper{public DataExchangerCallback callback;};
                final Wrapper callback_wrapper = new Wrapper();
                callback_wrapper.callback = data_center.getOrCreate("ACCOUNT_INFO")
                        .enrollOnChange(new DataExchangerCallback() {
                            @Override
                            public void Modified(DataExchangeModified modifier) {
                                boolean bundle;
                                boolean answer;

                                JSONObject json = modifier.getNew().getJson();
                                try {
                                    // The voice answer arrives as the string "YES"/"NO", while
                                    // M_IS_BUNDLE arrives as a boolean, and that response value
                                    // overrides the bundle flag from the intent. If either key is
                                    // missing, the error is logged and no plans are loaded.
                                    String set_answer = json.getString("M_HAS_VOICE_PLANb");
                                    bundle = json.getBoolean("M_IS_BUNDLE");
                                    answer = set_answer.equals("YES");
                                    getPlanInfo(access_token, answer, bundle, account_type);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs outside the try, so the callback unregisters after its
                                // first change whether or not parsing worked, and later
                                // ACCOUNT_INFO changes do not restart the load.
                                data_center.getOrCreate("ACCOUNT_INFO").dismissOnChange(callback_wrapper.callback);
                            }
                        });

                // Invoked after the callback is enrolled, so a response cannot arrive before
                // anything listens for it.
                fetch_account_info.sysInvoke();
            } else if (answer.equals("YES")) {
                getPlanInfo(access_token, true, bundle, account_type);
            } else if (answer.equals("NO")) {
                getPlanInfo(access_token, false, bundle, account_type);
            }
        }
        catch(Exception e){ e.printStackTrace(); }
    }


    /**
     * Called once per successful parse. It counts one fetch as done, then rebuilds the list if
     * that fetch was the last one pending.
     */
    private void ProcessFinishedTrigger(ArrayAdapter<JSONObject> plan_adapter){
        ProcessFinished();
        progressFinishCheck();
    }

    /**
     * Reloads every plan group. With clear_cache true, the cached available and subscribed entries
     * of all three kinds are cleared first. With false, as in onCreate, they stay in place for the
     * trigger calls in getPlanInfo.
     */
    private void RefreshListing(boolean clear_cache){

        if(clear_cache){
            myAccess.clearDataOptional(new String[]{"AVAILABLE_DATA_PLANS", "SUBSCRIBED_DATA_PLANS"});
            myAccess.clearDataOptional(new String[]{"AVAILABLE_VOICE_PLANS", "SUBSCRIBED_VOICE_PLANS"});
            myAccess.clearDataOptional(new String[]{"AVAILABLE_BUNDLE_PLANS", "SUBSCRIBED_BUNDLE_PLANS"});
        }
        // Callbacks are registered before the fetches start, so responses always find a listener
        // that counts them.
        CreateListingProtocol(myAccessToken);
        InvokePlansProtocol(myAccessToken, myAnswer, myIsBundle, myTYPEe);
    }

    /* Counts the open fetch processes; -1 means that none are open. */
    synchronized public void ProcessFinished(){
        // Decrements only while the counter is open, so 0 drops to -1 and -1 stays put. Example:
        // after ProcessStarted(2) from -1, two calls give 1 and then 0.
        if(hasOpenProcesses()) {
            myProgressFinishTrigger--;
        }
    }

    /**
     * Reopens a closed counter at 0 before adding, so -1 plus 2 gives 2, not 1.
     */
    synchronized public void ProcessStarted(int processes){
        if(myProgressFinishTrigger == -1) {
            myProgressFinishTrigger = 0;
        }
        myProgressFinishTrigger += processes;
    }

    /**
     * Returns true when nothing is pending. As a side effect it closes a counter at 0 by setting
     * it to -1. A positive count returns false and is left alone, so callers that only mean to
     * test, such as the dialog checks in getPlanInfo, can close the counter too.
     */
    synchronized public boolean finishedOpenProcesses(){
        if(hasOpenProcesses()){
            if(myProgressFinishTrigger == 0){
                myProgressFinishTrigger = -1;
                return true;
            }
            else return false;
        }
        return true;
    }

    /**
     * -1 means closed. 0 and above mean open, including 0 with nothing pending.
     */
    synchronized public boolean hasOpenProcesses(){
        return myProgressFinishTrigger > -1;
    }

    public synchronized int NumberOfProcesses(){
        return myProgressFinishTrigger;
    }

    /**
     * Rebuilds only when finishedOpenProcesses returns true: a count of 0 is closed and rebuilt, a
     * count already at -1 rebuilds again, and a positive count does nothing. Example: at count 1,
     * a callback lowers it to 0, this call sets it to -1 and the list is rebuilt.
     */
    private void progressFinishCheck(){
        if(hasOpenProcesses() && finishedOpenProcesses()){
            refreshList();
            // A swipe shows its own spinner, so that spinner is stopped. Otherwise the loading
            // dialog is the indicator and is dismissed.
            if(!myRefreshSwipeContainer.isRefreshing()) myProgressDialogHandler.dismiss(); else myRefreshSwipeContainer.setRefreshing(false);
            if(!shouldFinish()) myListViewPlans.setAdapter(myPlanAdapter); else finish();
        }
        else if(finishedOpenProcesses()){
            refreshList();
            if(!myRefreshSwipeContainer.isRefreshing()) myProgressDialogHandler.dismiss(); else myRefreshSwipeContainer.setRefreshing(false);
            if(!shouldFinish()) myListViewPlans.setAdapter(myPlanAdapter); else finish();
        }
    }

    /**
     * Returns the error flag set by finishProcessIfError and calls finish() when the flag is set.
     */
    private boolean shouldFinish(){
        if(myFinishedDueToError){
            finish();
            return true;
        }
        return false;
    }

    @NonNull
    private Object createFilter(final int cur_id) {
        return new Object(){
            @Override
            public boolean equals(Object o) {
                if(o instanceof JSONObject){
                    try {
                        if(cur_id == ((JSONObject)o).getInt("M_EXTERNAL_IDs"))
                            return true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return false;
                }
                return false;
            }
        };
    }


    /*
    Builds the shown list: the current voice, data and bundle plans, then the available
    voice, data and bundle plans, each group under its divider. Available voice and data
    plans the user already has are left out.
     */
    private void refreshList() {

        try {
            myPlanList.clear();
            myPlanList.ensureCapacity(myDataPlans.size() + myVoicePlans.size() + myCurrentVoicePlans.size() + myCurrentDataPlans.size() + 3);
            if(myCurrentBundlePlans.size() > 0 || myCurrentDataPlans.size() > 0 || myCurrentVoicePlans.size() > 0) {
                myPlanList.add(myCURRENT_PLAN_OBJ);
                myPlanList.addAll(myCurrentVoicePlans);
                myPlanList.addAll(myCurrentDataPlans);
                myPlanList.addAll(myCurrentBundlePlans);
            }

            if(myVoicePlans.size() > 0){
                // Removal changes myVoicePlans itself, so the filtered plans stay out until the
                // next update refills the list from its key.
                for(JSONObject current_voice: myCurrentVoicePlans ){
                    Object filter = createFilter( current_voice.getInt("M_EXTERNAL_IDs"));
                    myVoicePlans.remove(filter);
                }
                if(myVoicePlans.size() > 0) {
                    myPlanList.add(myVOICE_PLAN_OBJ);
                    myPlanList.addAll(myVoicePlans);
                }
            }

            if(myDataPlans.size() > 0){
                for(JSONObject current_data: myCurrentDataPlans ){
                    Object filter = createFilter( current_data.getInt("M_EXTERNAL_IDs"));
                    myDataPlans.remove(filter);
                }
                if(myDataPlans.size() > 0) {
                    myPlanList.add(myDATA_PLAN_OBJ);
                    myPlanList.addAll(myDataPlans);
                }
            }

            // Available bundle plans are added without filtering against the subscribed ones.
            if(myBundlePlans.size() > 0){
                myPlanList.add(myBUNDLE_PLAN_OBJ);
                myPlanList.addAll(myBundlePlans);
            }
        }catch(Exception e) { e.printStackTrace();}
    }

    /**
     * Only a parse that succeeds reaches ProcessFinishedTrigger. A JSONException is logged and
     * leaves the counter as it was.
     */
    private void readyPlanJsons(JSONObject data_structure, int PLAN_TYPE, ArrayList<JSONObject> plan_list, ArrayAdapter<JSONObject> plan_adapter)  {
        try {
            readyPlanJsons(data_structure, PLAN_TYPE, plan_list);
            ProcessFinishedTrigger(plan_adapter);
        }
        catch(Exception e){ e.printStackTrace(); }
    }

    /**
     * Replaces the list's contents with the entries of the OA_PLANS array and writes the row type
     * into each parsed object in place. A missing OA_PLANS throws before the clear, so the old
     * entries survive. A bad element throws after the clear, keeping only the entries before it.
     */
    private void readyPlanJsons(JSONObject data_structure, int PLAN_TYPE, ArrayList<JSONObject> plan_list) throws JSONException {

        JSONArray packed_json = data_structure.getJSONArray("OA_PLANS");
        JSONObject unpacked_json;
        plan_list.clear();
        plan_list.ensureCapacity(packed_json.length());
        for(int index = 0; index < packed_json.length(); index++){
            unpacked_json = packed_json.getJSONObject(index);
            unpacked_json.put("type", PLAN_TYPE);
            plan_list.add(unpacked_json);
        }
    }

    /**
     * Starts the fetches the account needs and raises the counter to match. Bundle accounts use
     * one FetchBundleInfo command for the keys that still need loading. Other accounts use up to
     * four separate commands, gated by the OTT type and the voice answer.
     */
    private void getPlanInfo(final String accessToken, boolean answer, boolean bundle, final String TYPEe) throws Exception{

        Data input = new Data();
        input.put("M_ACCESS_TOKEN", accessToken);

        if(bundle) {
            // The anonymous Runnable runs at once on the calling thread; it only groups the bundle
            // steps.
            new Runnable(){
                @Override
                public void run() {
                    // Each key whose triggerIfValid returns false adds one pending fetch and is
                    // requested from FetchBundleInfo. Example: a true for subscribed and a false
                    // for available give a load_count of 1 and setup(factory, false, true).
                    boolean subscribed_loaded = myAccess.getOrCreate("SUBSCRIBED_BUNDLE_PLANS").triggerIfValid(); boolean available_loaded = myAccess.getOrCreate("AVAILABLE_BUNDLE_PLANS").triggerIfValid();
                    int load_count = 0;
                    if(!subscribed_loaded) ++load_count; if(!available_loaded ) ++load_count;
                    if(load_count > 0) {
                        BaseCentralizedCommand bundle_fetch = FetchBundleInfo.setup(myBinder.getFactory(), !subscribed_loaded, !available_loaded);
                        bundle_fetch.enrollNotices(finishProcessIfError);
                        bundle_fetch.sysInvoke();
                        ProcessStarted(load_count);

                        // The dialog opens only if it is not already showing, fetches are still
                        // pending, and no swipe spinner already shows progress.
                        if (!myProgressDialogHandler.isShowing() && finishedOpenProcesses() == false && myRefreshSwipeContainer.isRefreshing() == false)
                            myProgressDialogHandler.show();
                    }
                }
            }.run();
        }
        else{

            // All four commands get the same input, which holds only the access token. Both
            // current-plan commands store it under the same input name.
            final CentralizedCommand data_plans_command = myBinder.accessCommand(FetchAvailableDataPlans.class);
            data_plans_command.genOrStoreInput("FETCH_AVAILABLE_DATA_PLANS", input);
            final CentralizedCommand voice_plans_command = myBinder.accessCommand(FetchAvailableVoicePlans.class);
            voice_plans_command.genOrStoreInput("FETCH_AVAILABLE_VOICE_PLANS", input);
            final FetchCurrentDataPlan fetchCurrentDataPlan = myBinder.accessCommand(FetchCurrentDataPlan.class);
            fetchCurrentDataPlan.genOrStoreInput("FETCH_CURRENT_SERVICES_PARAMS", input);
            final FetchCurrentVoicePlan fetchCurrentVoicePlan = myBinder.accessCommand(FetchCurrentVoicePlan.class);
            fetchCurrentVoicePlan.genOrStoreInput("FETCH_CURRENT_SERVICES_PARAMS", input);
            final boolean has_voice_plans = answer;

            // Cancelling the dialog cancels the same commands the counting and trigger steps
            // start, chosen by the same OTT and voice conditions, then closes the activity.
            myProgressDialogHandler.setCancel(new Runnable(){
                @Override
                public void run() {
                    try {
                        if(!TYPEe.equals(Syms.AccountInfo.TYPEe.OTT)) {
                            data_plans_command.requestProcedureCancel();
                            fetchCurrentDataPlan.requestProcedureCancel();
                        }
                        if(has_voice_plans) {
                            fetchCurrentVoicePlan.requestProcedureCancel();
                            voice_plans_command.requestProcedureCancel();
                        }
                    } catch (ProcedureAlreadyFinalizedException e) {
                        e.printStackTrace();
                    }
                    finish();
                }
            });

            // With voice plans and a non-OTT account there are four fetches: current and
            // available, for both data and voice. An OTT account without voice plans starts none
            // and completes at once; every other case counts two. The count is raised
            // before any trigger, so a fetch that completes right away cannot leave it unbalanced.
            if(has_voice_plans) if(!TYPEe.equals(Syms.AccountInfo.TYPEe.OTT)) ProcessStarted(4); else ProcessStarted(2);
            else if(!TYPEe.equals(Syms.AccountInfo.TYPEe.OTT)) ProcessStarted(2); else progressFinishCheck();

            // OTT accounts skip data plans. Each Runnable handed to triggerOrInvoke enrolls
            // finishProcessIfError and starts its command. Success is counted by the matching
            // callback from CreateListingProtocol.
            if(!TYPEe.equals(Syms.AccountInfo.TYPEe.OTT)) {
                myAccess.getOrCreate("SUBSCRIBED_DATA_PLANS").triggerOrInvoke(new Runnable() {
                    @Override
                    public void run() {
                        fetchCurrentDataPlan.enrollNotices(finishProcessIfError);
                        fetchCurrentDataPlan.sysInvoke();
                    }
                });
                myAccess.getOrCreate("AVAILABLE_DATA_PLANS").triggerOrInvoke(new Runnable() {
                    @Override
                    public void run() {
                        data_plans_command.enrollNotices(finishProcessIfError);
                        data_plans_command.sysInvoke();
                    }
                });
            }
            // Voice plans are loaded only when the account answered that it has them.
            if(has_voice_plans) {
                myAccess.getOrCreate("SUBSCRIBED_VOICE_PLANS").triggerOrInvoke(new Runnable() {
                    @Override
                    public void run() {
                        fetchCurrentVoicePlan.enrollNotices(finishProcessIfError);
                        fetchCurrentVoicePlan.sysInvoke();
                    }
                });
                myAccess.getOrCreate("AVAILABLE_VOICE_PLANS").triggerOrInvoke(new Runnable() {
                    @Override
                    public void run() {
                        voice_plans_command.enrollNotices(finishProcessIfError);
                        voice_plans_command.sysInvoke();
                    }
                });
            }

            // Evaluated after every trigger, so the dialog appears only when fetches are still
            // pending at this point. If the count is 0 here, finishedOpenProcesses closes it as a
            // side effect.
            if(!myProgressDialogHandler.isShowing() && finishedOpenProcesses() == false && myRefreshSwipeContainer.isRefreshing() == false)
                myProgressDialogHandler.show();
        }
    }


    /**
     * Row type codes stored under "type" in every list entry; getView switches on them. The
     * literal 6 in planDisplayer equals BUNDLE_PLAN.
     */
    public static final int CURRENT_PLAN_DIVIDER = 0;
    public static final int DATA_PLAN_DIVIDER = 1;
    public static final int VOICE_PLAN_DIVIDER = 2;
    public static final int DATA_PLAN = 3;
    public static final int VOICE_PLAN = 4;
    public static final int BUNDLE_PLAN_DIVIDER = 5;
    public static final int BUNDLE_PLAN = 6;


    /**
     * Rows are reused between plans and dividers, so both the info and divider sections are set
     * explicitly on every bind.
     */
    private void dividerDisplayer(View convertView, int divider_id) {
        convertView.findViewById(R.id.info).setVisibility(View.GONE);
        convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
        ((TextView)convertView.findViewById(R.id.dividerTitleText)).setText(divider_id);
    }

    /**
     * Fills a plan row and wires two actions. Tapping the row opens DetailsActivity for the plan.
     * The switch button, shown only when SUBSCRIPTED_B is false, buys a bundle or switches a voice
     * or data plan. NAME_S, DESCRIPTION_S and SUBSCRIPTED_B are required; a missing one throws to
     * getView before any listener is set.
     */
    private void planDisplayer(View convertView, final JSONObject object, final String access_token) throws JSONException {

        String description = object.getString("DESCRIPTION_S");
        String title = object.getString("NAME_S");

        final boolean subscripted = object.getBoolean("SUBSCRIPTED_B");
        convertView.findViewById(R.id.info).setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.divider).setVisibility(View.GONE);
        TextView title_text = (TextView) convertView.findViewById(R.id.title);
        TextView description_text = (TextView) convertView.findViewById(R.id.description);

        title_text.setText(title);
        description_text.setText(description);

        final Button btn = (Button)convertView.findViewById(R.id.button);


        // A missing required field stops filling extras at that point, but the details screen
        // still opens, because the token and category are added after the try.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidCentralizedCommandHelper helper = myBinder.getFactory().getHelper();
                Context context = helper.getContext();
                Intent intent = new Intent(context, DetailsActivity.class);
                try {
                    object.toString();


                    intent.putExtra("title", getString(R.string.plan_details));
                    intent.putExtra("M_EXTERNAL_IDs", object.optString("M_EXTERNAL_IDs", ""));
                    intent.putExtra("NAME_S", object.getString("NAME_S"));
                    intent.putExtra("FULL_HTML_DESCRIPTIONs", object.getString("FULL_HTML_DESCRIPTIONs"));
                    intent.putExtra("PRICE_S", object.optString("PRICE_S", ""));
                    intent.putExtra("PERIOD_S", object.getString("PERIOD_S"));
                    intent.putExtra("SUBSCRIPTED_B", object.getBoolean("SUBSCRIPTED_B"));
                    intent.putExtra("SKU_S", object.getString("SKU_S"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("M_ACCESS_TOKEN", access_token);
                String request_category = null;
                // A row without a type defaults to 6, BUNDLE_PLAN, so its category is "BUNDLEs". A
                // divider type leaves the category null.
                switch(object.optInt("type",6)){
                    case DATA_PLAN:
                    case VOICE_PLAN:
                        request_category = "PLANs";
                        break;
                    case BUNDLE_PLAN:
                        request_category = "BUNDLEs";
                        break;
                }
                intent.putExtra("REQUEST_CATEGORY", request_category);

                // Request code 4 is matched in onActivityResult, where RESULT_OK reloads the list
                // with the caches cleared.
                startActivityForResult(intent, 4);
            }
        });

        // Rows are reused, so the button's visibility and listener are set again on each bind.
        if(!subscripted) {
            btn.setVisibility(View.VISIBLE);
            btn.setText(R.string.switch_statement);
            btn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    try {
                        // Bundle rows confirm the purchase in a dialog with the formatted price
                        // before running SwitchBundlePlans. Voice and data rows go through
                        // StandardPlanSwitchProtocol.
                        if (object.getInt("type") == 6) {
                            String title = myResourceUtil.getString(R.string.confirm_purchase);
                            final String sku = object.getString("SKU_S");
                            final String plan_name = object.getString("NAME_S");
                            String price_digits = object.getString("PRICE_S");
                            // The raw PRICE_S digits are wrapped by the currency_symbol format
                            // resource, and the result is used in the confirmation text.
                            String price_full = myResourceUtil.getString(R.string.currency_symbol, price_digits);
                            String period = object.getString("PERIOD_S");

                            String confirm_str = myResourceUtil.getString(R.string.confirm_purchase_message, plan_name, price_full);

                            myCommonBehavior.makeSimpleOkAlert(
                                    title, confirm_str,
                                    new DialogInterface.OnClickListener(){
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the positive button starts the purchase; any
                                            // other button does nothing here.
                                            if(which == DialogInterface.BUTTON_POSITIVE){
                                                final BaseCentralizedCommand command = SwitchBundlePlans.setup(myBinder.getFactory(), sku);
                                                command.enrollNotices(new SimpleCommandCallbacks() {
                                                    @Override
                                                    public void onStatusChanged(ProcedureStatus oldStatus, ProcedureStatus newStatus, final CentralizedCommand command) {
                                                        // Acts only once the command is finalized. FINISHED
                                                        // reloads with the caches cleared and shows a
                                                        // success alert. Any other final status closes the
                                                        // dialog through dismiss(true).
                                                        if(command.isFinalized()){
                                                            if(newStatus == ProcedureStatus.FINISHED){

                                                                RefreshListing(true);

                                                                myProgressDialogHandler.dismiss();

                                                                String success_title = myResourceUtil.getString(R.string.purchase_confirmation);
                                                                String success_str = myResourceUtil.getString(R.string.plan_add_successful, plan_name);

                                                                String btnText = myResourceUtil.getString(android.R.string.ok);
                                                                AlertDialog alert = myCommonBehavior.makeSimpleOkAlert(success_title, success_str);
                                                                alert.setButton(DialogInterface.BUTTON_POSITIVE, btnText, (DialogInterface.OnClickListener) null);
                                                                alert.show();
                                                            } else {
                                                                myProgressDialogHandler.dismiss(true);
                                                            }
                                                        }
                                                    }
                                                });
                                                // The switching dialog is built after the command
                                                // starts, cannot be cancelled by the user, and is
                                                // handed to myProgressDialogHandler before show().
                                                command.sysInvoke();

                                                String message = myResourceUtil.getString(R.string.switching_plan);
                                                String message_prompt = myResourceUtil.getString(R.string.switching_plan_for_prompt);
                                                ProgressDialog progressDialog = new ProgressDialog(ManagePlanActivity.this);
                                                progressDialog.setTitle(message_prompt);
                                                progressDialog.setMessage(message + "...\n" + plan_name);
                                                progressDialog.setCancelable(false);
                                                myProgressDialogHandler.setProgressDialog(progressDialog);
                                                myProgressDialogHandler.show();
                                            }

                                        }
                                    }).show();
                        } else {
                            // The price is made readable with humanReadablePrice. The Runnable
                            // passed to invoke reloads with the caches cleared and also runs
                            // FetchPlans.
                            String plan_name = object.getString("NAME_S");
                            String price_digits = object.getString("PRICE_S");
                            String price_type = myHumanReadableUtil.humanReadablePrice(myResourceUtil, price_digits);
                            String external_id = object.getString("M_EXTERNAL_IDs");

                            Data command_data = new Data();
                            JSONObject command_json = command_data.getJson();
                            command_json.put("M_EXTERNAL_IDs", external_id).put("ACCESS_TOKENs", access_token);

                            new StandardPlanSwitchProtocol(command_data, myProgressDialogHandler, ManagePlanActivity.this, myBinder,external_id, access_token, plan_name, price_type, btn).invoke(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            RefreshListing(true);

                                            // Refresh data from server
                                            myBinder.accessCommand(FetchPlans.class).sysInvoke();
                                        }
                                    }
                            );
                        }

                    }
                    catch(Exception e){ e.printStackTrace(); }
                }
            } );
        } else {
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * Field initializers run at construction, before onCreate, with this as the context.
     */
    public final ResourcesUtils myResourceUtil = ResourcesUtils.access(this);
    public CommonBehaviorUtils myCommonBehavior = CommonBehaviorUtils.of(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_plan);

        // Portrait is forced only on API levels below 26.
        if(Build.VERSION.SDK_INT < 26)
            setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        myListViewPlans = (ListView)findViewById(R.id.listview_plans);
        myRefreshSwipeContainer = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        myNoInternetDisplay = findViewById(R.id.no_internet_display);

        myCommonBehavior.OnCreateView();
        myCommonBehavior.reportScreen("MANAGE_PLANS");

        // The token, bundle flag, voice answer and account type all come from the launching intent
        // and drive every later reload.
        myAccessToken = getIntent().getExtras().getString("M_ACCESS_TOKEN");
        myIsBundle = getIntent().getExtras().getBoolean("M_IS_BUNDLE");
        myAnswer = getIntent().getExtras().getString("M_HAS_VOICE_PLANb");
        myTYPEe = getIntent().getExtras().getString("M_TYPEe");

        if(myAccessToken == null){ finish(); }

        myProgressDialog = new ProgressDialog(this);
        myProgressDialog.setIndeterminate(true);
        myProgressDialog.setMessage(myResourceUtil.getString(R.string.loading_plans) + "...\n" + myResourceUtil.getString(R.string.please_wait));

        AlertDialog myProgressAlert = new AlertDialog.Builder(ManagePlanActivity.this)
                .setMessage(ResourcesUtils.access(ManagePlanActivity.this).getString(R.string.timeout_error_msg))
                .setTitle(ResourcesUtils.access(ManagePlanActivity.this).getString(R.string.loading_plans))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();

        // 65 × 1000 ms gives 65 000 ms, or 65 seconds. The value is passed to
        // ProgressDialogHandler together with the timeout alert, whose OK button closes the
        // activity.
        long LOAD_TIMEOUT = 65*1000l;
        myProgressDialogHandler = new ProgressDialogHandler(this, "ManagePlans", myProgressDialog, myProgressAlert, LOAD_TIMEOUT);

        // The helper and binder must exist before RefreshListing, because every fetch command is
        // obtained through myBinder.
        myHelper = new AndroidCentralizedCommandHelper(this);
        myBinder = new AndroidBindHelper(new com.telvelix.phone.apilib.scs.ccs.TypedCommandFactory<>(myHelper, null));


        Toolbar toolbar = (Toolbar) myHelper.findById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManagePlanActivity.this.finish();
            }
        });


        try {
            // org.json accepts the unquoted key, so CURRENT_PLAN_DIVIDER yields {"type":0}. Each
            // divider object is created once and reused on every rebuild.
            myCURRENT_PLAN_OBJ = new JSONObject("{" + "type" + ":" + Integer.toString(CURRENT_PLAN_DIVIDER) + "}");
            myDATA_PLAN_OBJ = new JSONObject("{" + "type" + ":" + Integer.toString(DATA_PLAN_DIVIDER) + "}");
            myVOICE_PLAN_OBJ = new JSONObject("{" + "type" + ":" + Integer.toString(VOICE_PLAN_DIVIDER) + "}");
            myBUNDLE_PLAN_OBJ = new JSONObject("{" + "type" + ":" + Integer.toString(BUNDLE_PLAN_DIVIDER) + "}");
        }catch(Exception e){ e.printStackTrace(); }

        // The first load keeps cached entries; only swipes, detail results and plan switches clear
        // them.
        RefreshListing(false);

        // A swipe always clears the caches, so it fetches fresh data instead of reusing entries.
        myRefreshSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RefreshListing(true);
            }
        });

       myRefreshSwipeContainer.setColorSchemeColors(myResourceUtil.getColor(R.color.brand_color));


        // Reacts to every connection change: while offline, the list container and its children
        // are disabled and the no-internet view is shown.
        myInternetCallback = myAccess.getOrCreate("CONNECTION_STATE").enrollIfNotFound(
                myInternetCallback,
                new DataExchangerCallback() {
                    @Override
                    public void Modified(DataExchangeModified modifier) {
                        try {
                            Data connection_state = modifier.getNew();
                            JSONObject json = connection_state.getJson();
                            boolean connected = json.getBoolean("M_CONNECTEDb");

                            // An open loading dialog is dismissed on every connection change,
                            // whichever way the state moved.
                            if(myProgressDialogHandler.getProgressDialog().isShowing()) {
                                myProgressDialogHandler.dismiss();
                            }

                            AndroidUtil.setViewAndChildrenEnabled(myRefreshSwipeContainer, connected);

                            myNoInternetDisplay.setVisibility(connected? View.GONE: View.VISIBLE);
                        }
                        catch(Exception e){ e.printStackTrace(); }
                    }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to
        if (requestCode == 4) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // Only a successful result from the details screen triggers a reload, which clears
                // the caches.
                RefreshListing(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the command helper created in onCreate after the platform's own teardown.
        myHelper.destroy();
        myCommonBehavior.OnDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        myCommonBehavior.OnResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        myCommonBehavior.OnStop();
        // Stop is passed on to the dialog handler and the command helper, after the common
        // behavior has handled it.
        myProgressDialogHandler.onStop();
        myHelper.onStop();
    }



}
