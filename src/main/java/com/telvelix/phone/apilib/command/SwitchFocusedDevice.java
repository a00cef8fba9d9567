/*
 * Switches the account the app is focused on and publishes the chosen device's details through a
 * shared exchanger. sysInvokeRequested reads the target account id from the SYM_FOCUSED_DEVICE
 * data. If myAccountId already matches, it finishes at once; otherwise it records the id and sends
 * a switch-account request with the stored access token. On success, the returned account's id,
 * name, phone number and use type are written to the SWITCHING exchanger. Each failure inside the
 * callbacks clears myAccountId, so the same account can be requested again.
 */
package com.telvelix.phone.apilib.command;

import android.content.Intent;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.BasicAccountInfo;
import com.telvelix.acl2.requests.SwitchAccountRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.QueueStyle;
import com.telvelix.phone.apilib.scs.ccs.ThreadType;
import com.telvelix.phone.apilib.scs.ccs.TypedBaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchanger;
import com.telvelix.phone.apilib.system.Syms;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Procedure that switches the focused device.
 *
 * Reads the account id from the SYM_FOCUSED_DEVICE data and publishes the new device to the SWITCHING exchanger.
 */
public class SwitchFocusedDevice extends TypedBaseCentralizedCommand<SwitchFocusedDevice> implements Syms.DeviceSwitching {

    /**
     * Data key holding the focused-device input.
     */
    public static final String SYM_FOCUSED_DEVICE = "SYM_FOCUSED_DEVICE";
    /**
     * JSON key for the target account id inside the focused-device input.
     */
    public static final String M_ACCOUNT_ID = "M_ACCOUNT_ID";

    /**
     * Holds the last account id that was requested and starts empty. Example: invoking with "42"
     * stores "42", so a second invocation with "42" finishes at once, even if the first call is
     * still pending. After a failure the field is "" again, so "42" is sent once more.
     */
    public String myAccountId = "";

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
        return ThreadType.NO;
    }

    @Override
    public void sysInvokeRequested() {
        try {

            // READY is set on entry. FINISHED is set once the new device has been published, or
            // right away when there is nothing to switch. FAILED or ERROR are set otherwise.
            setProcedureStatus(ProcedureStatus.READY);

            Data focusedDevice = getData(SYM_FOCUSED_DEVICE);

            // getString throws when the key is missing, which falls through to the outer catch and
            // ends with ERROR E02.
            final String accId = focusedDevice.getJson().getString(M_ACCOUNT_ID);
            final AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper) getTypedHelper();

            // Already focused on this account: nothing to switch.
            if (myAccountId.equals(accId)) {
                setProcedureStatus(ProcedureStatus.FINISHED);
                return;
            }

            // The id is recorded before the call is sent, not when it succeeds.
            this.myAccountId = accId;

            TelveLix api = TelveLixApiService.instance.getService();
            final SwitchAccountRequest request = new SwitchAccountRequest(accId);
            // The token storage is built on the helper's context. The access token goes as the
            // first argument and the request's account id as the second.
            final SharedPreferencesAuthTokenStorage authTokenStorage = new SharedPreferencesAuthTokenStorage(helper.getContext());

            Call<BasicAccountInfo> call = api.switchAccount(authTokenStorage.getAccessToken(), request.getAccountId());
            call.enqueue(new BaseRequestListener<BasicAccountInfo>(helper.getContext()) {
                @Override
                public void onFailure(@NotNull final Call<BasicAccountInfo> call, Throwable t) {
                    DataCounter.enqueueWork(FpopApp.getAppContext(),
                            new Intent(helper.getContext(), DataCounter.class),
                            "SwitchFocusedDevice_SwitchAccountRequest_failure");
                    super.onFailure(call, t);
                    // Clearing the remembered id lets a retry for this account get past the
                    // equality check.
                    SwitchFocusedDevice.this.myAccountId = "";
                    // A transport failure ends with FAILED, code F01 and the throwable's message.
                    setProcedureStatus(ProcedureStatus.FAILED, "F01", t.getMessage());
                }

                @Override
                public void onResponse(@NotNull Call<BasicAccountInfo> call, Response<BasicAccountInfo> response) {
                    // The base handler runs first, and this override only adds the non-2xx check
                    // below.
                    super.onResponse(call, response);
                    // A refused switch (a code outside 2xx) ends the procedure too, so the same
                    // account can be switched to again.
                    if (!response.isSuccessful()) {
                        SwitchFocusedDevice.this.myAccountId = "";
                        setProcedureStatus(ProcedureStatus.FAILED, "F01", response.message());
                    }
                }

                @Override
                public void onSuccess(Call<BasicAccountInfo> call, Response<BasicAccountInfo> response) {
                    DataCounter.enqueueWork(FpopApp.getAppContext(),
                            new Intent(helper.getContext(), DataCounter.class),
                            "SwitchFocusedDevice_SwitchAccountRequest_success");
                    try {
                        // The exchanger is looked up by name, so any component reading SWITCHING
                        // gets this device map.
                        DataExchanger switching = getExchanger("SWITCHING");
                        Data newDevice = new Data();
                        // Every value is taken from the response body, not from the requested id.
                        newDevice.put("DEVICE_ID", response.body().getAccountId());
                        newDevice.put("NAME", response.body().getAccountName());
                        newDevice.put("PHONE", response.body().getPhoneNumber());
                        newDevice.put("TYPE", response.body().getUseType());

                        switching.set(newDevice);
                        // FINISHED is set only after the new device has been stored in the
                        // exchanger.
                        setProcedureStatus(ProcedureStatus.FINISHED);
                    } catch (Exception e) {
                        // A failure while building or publishing the device ends with ERROR E01
                        // and clears the id, so a later switch to this account is not skipped.
                        SwitchFocusedDevice.this.myAccountId = "";
                        setProcedureStatus(ProcedureStatus.ERROR, "E01", e.getMessage());
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            // Reached when the focused-device data or its account id cannot be read.
            setProcedureStatus(ProcedureStatus.ERROR, "E02", e.getMessage());
            e.printStackTrace();
        }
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
    public String getErrorCode() {
        return "SFD";
    }

    @Override
    public String getSysName() {
        return "switch_focused_device";
    }

    @Override
    public boolean needsNetwork() {
        return true;
    }
}
