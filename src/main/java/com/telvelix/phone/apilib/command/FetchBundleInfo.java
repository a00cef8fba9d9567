/*
 * Fetches the subscribed bundle plan, the available bundle plans, or both, through the shared API
 * service, and publishes each result as an OA_PLANS list to its own exchanger. setup stores two
 * flags as input, and sysInvokeRequested reads them, counts the requests it will start in
 * myProcessCount, and enqueues them asynchronously. Each callback records its outcome in
 * myFinalStatus through setStatus and decrements the counter in checkProcessFinished, and the
 * command's status is set only when the last callback arrives. convert gives both results the same
 * key layout as the other plan commands; the two differ only in SUBSCRIPTED_B.
 */
package com.telvelix.phone.apilib.command;

import android.content.Intent;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.BundlePlanInfo;
import com.telvelix.acl2.requests.AvailableBundleInfoRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.QueueStyle;
import com.telvelix.phone.apilib.scs.ccs.ThreadType;
import com.telvelix.phone.apilib.scs.ccs.TypedBaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.ccs.TypedCommandFactory;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchanger;
import com.telvelix.phone.apilib.scs.des.InOut;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FetchBundleInfo extends TypedBaseCentralizedCommand<FetchBundleInfo> {
    /**
     * PARAMS names the input Data; CURRENT and AVAILABLE are the boolean fields in its JSON that
     * select the two requests.
     */
    public static String PARAMS = "FETCH_BUNDLE_INFO_PARAMS";
    public static String CURRENT = "P_CURRENT";
    public static String CURRENT_URL = "https://api.telvelix.com/api/bundle/plan/current";
    public static String AVAILABLE = "P_AVAILABLE";
    public static String AVAILABLE_URL = "https://api.telvelix.com/api/bundle/plan/available";

    /**
     * Creates the command through the factory and stores the two flags as its input, so
     * sysInvokeRequested finds them under PARAMS. A failure while storing is only logged, and the
     * command is returned anyway.
     */
    public static FetchBundleInfo setup(TypedCommandFactory<?, ?> factory, boolean fetchCurrent, boolean fetchAvailable) {
        FetchBundleInfo fetchBundleInfo = factory.create(FetchBundleInfo.class);
        Data data = new Data();
        try {
            data.getJson().put(CURRENT, fetchCurrent);
            data.getJson().put(AVAILABLE, fetchAvailable);
            fetchBundleInfo.genOrStoreInput(PARAMS, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fetchBundleInfo;
    }

    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public ThreadType getProcedureNeedsThread() {
        return ThreadType.NO;
    }

    @Override
    public boolean needsNetwork() {
        return true;
    }

    /**
     * Fills pRequestedReturnJson with the plan's fields under the shared upper-case keys. The puts
     * run in order, so an exception, such as one from a null price, stops the copy midway and the
     * object keeps only the keys already written.
     */
    private void convert(JSONObject pRequestedReturnJson, BundlePlanInfo info, boolean subscribed) {
        try {
            pRequestedReturnJson.put("NAME_S", info.getName());
            pRequestedReturnJson.put("FULL_HTML_DESCRIPTIONs", info.getFeatures());
            pRequestedReturnJson.put("SKU_S", info.getSku());
            pRequestedReturnJson.put("PERIOD_S", info.getPeriod());
            pRequestedReturnJson.put("DESCRIPTION_S", info.getShortDescription());
            pRequestedReturnJson.put("PRICE_S", info.getPrice().toString());
            pRequestedReturnJson.put("SUBSCRIPTED_B", subscribed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ProcedureStatus myFinalStatus;

    /**
     * ERROR and FAILED are sticky: once either is recorded, later outcomes are ignored. Example:
     * if the current-plan call fails (FAILED) and the available-plans call then succeeds
     * (FINISHED), the final status stays FAILED. In the other order, FAILED overwrites FINISHED,
     * so either way a single failure decides the result.
     */
    private void setStatus(ProcedureStatus pStatus) {
        if (myFinalStatus == ProcedureStatus.ERROR || myFinalStatus == ProcedureStatus.FAILED) {
            return;
        }
        myFinalStatus = pStatus;
    }

    /**
     * Called once from every callback, and only the call that brings the count to zero applies
     * myFinalStatus. With both requests running, the status is published after the second reply,
     * whichever request answers first.
     */
    private void checkProcessFinished() {
        myProcessCount--;
        if (myProcessCount == 0) {
            setProcedureStatus(myFinalStatus);
        }

    }

    public int myProcessCount;

    @Override
    public void sysInvokeRequested() {
        setProcedureStatus(ProcedureStatus.PROGRESSING);
        Data data = getData(PARAMS);
        AndroidCentralizedCommandHelper typedHelper = getTypedHelper();
        boolean fetchCurrent = false;
        boolean fetchAvailable = false;

        // If a flag is missing, getBoolean throws; a flag read before the failure keeps its value
        // and the rest stay false.
        try {
            fetchCurrent = data.getJson().getBoolean(CURRENT);
            fetchAvailable = data.getJson().getBoolean(AVAILABLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The counter is set before any request is enqueued, because the callbacks decrement it.
        // Example: with both flags true it becomes 2.
        myProcessCount = 0;
        if (fetchAvailable) {
            myProcessCount++;
        }
        if (fetchCurrent) {
            myProcessCount++;
        }
        setProcedureStatus(ProcedureStatus.PENDING);

        // CURRENT

        final TelveLix service = TelveLixApiService.instance.getService();

        if (fetchCurrent) {
            // The access token comes from shared preferences for the helper's context; the reply
            // arrives later in one of the listener's callbacks.
            service.getCurrentBundlePlan(new SharedPreferencesAuthTokenStorage
                    (typedHelper.getContext()).getAccessToken())
                    .enqueue(
                            new BaseRequestListener<BundlePlanInfo>(typedHelper.getContext()) {
                                @Override
                                public void onFailure(@NotNull Call<BundlePlanInfo> call, Throwable t) {
                                    // Work is enqueued for DataCounter with a tag naming the call
                                    // and its outcome, on failure as well as on success.
                                    DataCounter.enqueueWork(FpopApp.getAppContext(),new Intent(typedHelper.getContext(),DataCounter.class),"FetchBundleInfo_getCurrentBundlePlan_failure");
                                    super.onFailure(call, t);
                                    setStatus(ProcedureStatus.FAILED);
                                    checkProcessFinished();
                                }

                                @Override
                                public void onSuccess(Call<BundlePlanInfo> call, Response<BundlePlanInfo> response) {
                                    DataCounter.enqueueWork(FpopApp.getAppContext(),new Intent(typedHelper.getContext(),DataCounter.class),"FetchBundleInfo_getCurrentBundlePlan_success");
                                    JSONObject converted = new JSONObject();
                                    // The single current plan is marked subscribed and wrapped in
                                    // a one-element list, so this exchanger holds OA_PLANS as a
                                    // list, like the available-plans exchanger.
                                    convert(converted, response.body(), true);
                                    Data oaData = new Data();
                                    oaData.putCollection("OA_PLANS", Collections.singletonList(converted));
                                    DataExchanger exchanger = getExchanger("SUBSCRIBED_BUNDLE_PLANS", true);
                                    try {
                                        exchanger.set(oaData);
                                        setStatus(ProcedureStatus.FINISHED);
                                    } catch (Exception e) {
                                        // A failure to publish records ERROR, but the counter is
                                        // still decremented below, so the command can still
                                        // finish.
                                        setStatus(ProcedureStatus.ERROR);
                                        e.printStackTrace();
                                    }
                                    checkProcessFinished();
                                }
                            }
                    );
        }

        if (fetchAvailable) {
            new AvailableBundleInfoRequest();

            service.getAvailableBundlePlans(new SharedPreferencesAuthTokenStorage
                    (typedHelper.getContext()).getAccessToken())
                    .enqueue(
                            new BaseRequestListener<List<BundlePlanInfo>>(typedHelper.getContext()) {

                                @Override
                                public void onFailure(@NotNull Call<List<BundlePlanInfo>> call, Throwable t) {
                                    DataCounter.enqueueWork(FpopApp.getAppContext(),new Intent(typedHelper.getContext(),DataCounter.class),"FetchBundleInfo_AvailableBundleInfoRequest_failure");
                                    super.onFailure(call, t);
                                    setStatus(ProcedureStatus.FAILED);
                                    checkProcessFinished();
                                }

                                @Override
                                public void onSuccess(Call<List<BundlePlanInfo>> call, Response<List<BundlePlanInfo>> response) {
                                    DataCounter.enqueueWork(FpopApp.getAppContext(),new Intent(typedHelper.getContext(),DataCounter.class),"FetchBundleInfo_AvailableBundleInfoRequest_success");
                                    Data oaData = new Data();
                                    // The InOut callback converts each plan in the response body
                                    // and marks it not subscribed.
                                    oaData.putCollection("OA_PLANS", response.body(), new InOut<BundlePlanInfo, JSONObject>() {
                                        @Override
                                        public JSONObject call(BundlePlanInfo org) {
                                            JSONObject converted = new JSONObject();
                                            convert(converted, org, false);
                                            return converted;
                                        }
                                    });
                                    DataExchanger exchanger = getExchanger("AVAILABLE_BUNDLE_PLANS", true);
                                    try {
                                        exchanger.set(oaData);
                                        setStatus(ProcedureStatus.FINISHED);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        setStatus(ProcedureStatus.ERROR);
                                    }
                                    checkProcessFinished();
                                }
                            }
                    );
        }

        // With neither flag set, no callback will ever run, so the command finishes here directly
        // instead of through checkProcessFinished.
        if (!fetchCurrent && !fetchAvailable) {
            setProcedureStatus(ProcedureStatus.FINISHED);
        }
    }

    @Override
    public boolean isManager() {return false;}
    @Override
    public boolean isProcedure() {
        return false;
    }

    @Override
    public String getSysName() {
        return "fetch_bundle_info";
    }

    @Override
    public String getErrorCode() {
        return "FBI";
    }

    @Override
    public boolean isValid() {
        return true;
    }


}
