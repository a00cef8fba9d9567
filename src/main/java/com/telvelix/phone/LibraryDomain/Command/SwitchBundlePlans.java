/*
 * Command that asks the carrier service to replace a bundle's plan, which it identifies by a SKU
 * string. setup creates the command through a factory and stores the SKU string as input Data
 * under PARAMS. sysInvokeRequested later reads the string back, sends a ReplaceBundlePlanRequest
 * and leaves the outcome to the listener. The listener ends the command as FAILED on a transport
 * failure, ERROR when the response reports no success, and FINISHED otherwise.
 */
package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.acl.common.BaseRequestListener;
import com.telvelix.acl.model.SwitchBundleResponse;
import com.telvelix.acl.requests.ReplaceBundlePlanRequest;
import com.telvelix.phone.LibraryDomain.Utilites.NetworkUtils;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedCommandFactory;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.json.JSONException;

/**Replace the plan belonging to a Bundle.
 */
public class SwitchBundlePlans extends TypedBaseCentralizedCommand<SwitchBundlePlans>
{
    private NetworkUtils.Response myResponse;
    private final String REQUEST = "https://api.carrier.exampleapi/bundle/plan/replace/{sku}";

    public static String SKUs = "SKUs";

    public static String PARAMS = "SWITCH_BUNDLE_PLAN_PARAMS";

    /**
     * Errors while storing the input are printed and swallowed, so the caller gets a command back
     * even if it carries no PARAMS data.
     */
    public static SwitchBundlePlans setup(TypedCommandFactory<?, ?> factory, String SKUs)
    {
        SwitchBundlePlans target  = factory.create(SwitchBundlePlans.class);

        Data data = new Data();
        // The class-qualified key is needed because the parameter SKUs shadows the static key
        // field.
        data.put(SwitchBundlePlans.SKUs, SKUs);
        try {
            target.genOrStoreInput(SwitchBundlePlans.PARAMS, data);
        } catch ( Exception e) {
            e.printStackTrace();
        }

        return target;
    }

    @Override
    protected void sysInvokeRequested() {
        setProcedureStatus(ProcedureStatus.PROGRESSING);

        AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper)getTypedHelper();
        Data parameters = getData(PARAMS);

        // If the stored JSON lacks the key, the exception is printed and SKUstr stays null, and
        // that null is what the request receives.
        String SKUstr = null;
        try {
            SKUstr = parameters.getJson().getString(SKUs);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // PENDING marks the wait for the asynchronous reply; from here on, only the listener moves
        // the status.
        setProcedureStatus(ProcedureStatus.PENDING);
        getNetRequester().execute(new ReplaceBundlePlanRequest(SKUstr),
                new BaseRequestListener<SwitchBundleResponse>(helper.getActivity()) {
                    @Override
                    public void onRequestFailure(SpiceException e) {
                        super.onRequestFailure(e);
                        setProcedureStatus(ProcedureStatus.FAILED);
                    }

                    @Override
                    public void onRequestSuccess(SwitchBundleResponse response) {
                        // A delivered response can still be a refusal, so a successful transport
                        // alone does not finish the command.
                        if(!response.isSuccess()) {
                            setProcedureStatus(ProcedureStatus.ERROR);
                        } else {
                            setProcedureStatus(ProcedureStatus.FINISHED);
                        }
                    }
                });
    }

    @Override
    public boolean isValid() {
        return true;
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
    public boolean isProcedure() {
        return false;
    }

    @Override
    public ThreadType getProcedureNeedsThread() {
        return ThreadType.NO;
    }

    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public boolean needsNetwork() {
        return true;
    }

    @Override
    public boolean isManager() {
        return false;
    }


}
