/*
 * Sends a request that replaces the account's bundle plan with the plan for one SKU, and reports
 * the result through the command's procedure status. setup stores the SKU as input under PARAMS,
 * and sysInvokeRequested later reads it back from that same key, so the input has to be stored
 * before the command is invoked. The call goes out asynchronously with the stored access token.
 * Its listener ends the command as FAILED on transport errors or refused responses, and as
 * FINISHED or ERROR depending on the success flag in the response body.
 */
package com.telvelix.phone.apilib.command;

import android.content.Intent;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.SwitchBundleResponse;
import com.telvelix.acl2.requests.ReplaceBundlePlanRequest;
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
import com.telvelix.phone.apilib.utilites.NetworkUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Replaces the current bundle plan with the one given by SKU.
 */
public class SwitchBundlePlans extends TypedBaseCentralizedCommand<SwitchBundlePlans> {

    /**
     * JSON key that holds the SKU inside the PARAMS input data.
     */
    public static String SKUs = "SKUs";
    public NetworkUtils.Response myResponse;
    /**
     * Input key that setup stores the arguments under and that sysInvokeRequested reads them from.
     */
    public static String PARAMS = "SWITCH_BUNDLE_PLAN_PARAMS";
    public final String REQUEST = "https://api.carrier.example/api/bundle/plan/replace/{sku}";

    public static SwitchBundlePlans setup(TypedCommandFactory<?, ?> factory, String skuCode) {
        SwitchBundlePlans command = factory.create(SwitchBundlePlans.class);
        Data args = new Data();
        args.put(SKUs, skuCode);
        try {
            // Stores the one-entry input, e.g. {"SKUs": "abc"}, under PARAMS. A failure here is
            // only printed, and the command is returned either way.
            command.genOrStoreInput(PARAMS, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return command;
    }


    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public ThreadType getProcedureNeedsThread() {
        // No worker thread is requested: the method only builds and enqueues the call, and the
        // response arrives later through the listener.
        return ThreadType.NO;
    }

    @Override
    public void sysInvokeRequested() {
        // The status is PROGRESSING while the input is read, then PENDING from just before the
        // call until a listener callback sets a final status.
        setProcedureStatus(ProcedureStatus.PROGRESSING);
        // The cast requires the typed helper to be an AndroidCentralizedCommandHelper. Its
        // activity supplies both the token storage and the listener.
        final AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper) getTypedHelper();
        Data data = getData(PARAMS);
        String SKUs = null;
        try {
            // The local variable shadows the static key, so the key is qualified with the class
            // name here.
            SKUs = data.getJson().getString(SwitchBundlePlans.SKUs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setProcedureStatus(ProcedureStatus.PENDING);

        TelveLix api = TelveLixApiService.instance.getService();
        final ReplaceBundlePlanRequest request = new ReplaceBundlePlanRequest(SKUs);
        final SharedPreferencesAuthTokenStorage authTokenStorage =
                new SharedPreferencesAuthTokenStorage(helper.getActivity());

        // The SKU is the first argument and the access token read from shared preferences is the
        // second.
        Call<SwitchBundleResponse> call = api
                .replaceBundlePlan(request.getSku(), authTokenStorage.getAccessToken());
        call.enqueue(new BaseRequestListener<SwitchBundleResponse>(helper.getActivity()) {
            @Override
            public void onFailure(@NotNull final Call<SwitchBundleResponse> call, Throwable t) {
                // Enqueues a DataCounter work item tagged with this event name before the base
                // listener handles the failure.
                DataCounter.enqueueWork(FpopApp.getAppContext(),
                        new Intent(helper.getContext(), DataCounter.class),
                        "SwitchBundlePlans_ReplaceBundlePlanRequest_failure");
                super.onFailure(call, t);
                // A network or transport failure ends the command as FAILED.
                setProcedureStatus(ProcedureStatus.FAILED);
            }

            @Override
            public void onTelveLixException(Call<SwitchBundleResponse> call, Response<SwitchBundleResponse> response) {
                // A refused switch (4xx, e.g. 402 unpaid) ends the command too, so it can be tried again.
                super.onTelveLixException(call, response);
                setProcedureStatus(ProcedureStatus.FAILED);
            }

            @Override
            public void onSuccess(Call<SwitchBundleResponse> call,
                                  Response<SwitchBundleResponse> response) {
                DataCounter.enqueueWork(FpopApp.getAppContext(),
                        new Intent(helper.getContext(), DataCounter.class),
                        "SwitchBundlePlans_ReplaceBundlePlanRequest_success");
                final SwitchBundleResponse body = response.body();
                // The HTTP call succeeded, but the switch only counts as done when the body
                // reports success. Otherwise the status is ERROR, which sets a refusal reported in
                // the body apart from a failed call (FAILED).
                if (body.isSuccess()) {
                    setProcedureStatus(ProcedureStatus.FINISHED);
                } else {
                    setProcedureStatus(ProcedureStatus.ERROR);
                }
            }
        });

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
    public String getErrorCode() {
        return "SBP";
    }

    @Override
    public String getSysName() {
        return "switch_bundle_plans";
    }

    @Override
    public boolean needsNetwork() {
        return true;
    }
}
