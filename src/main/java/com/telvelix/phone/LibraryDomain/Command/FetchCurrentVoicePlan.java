/*
 * Fetches the subscribed voice plan and publishes it for other parts of the app. When invoked, the
 * command is only marked READY. tickProcedure, on a background thread, reads an access token from
 * the caller's params and posts it as the "accessToken" text body to the voice-plan endpoint,
 * keeping the response in a field. finishProcedure reads that field, so it depends on
 * tickProcedure having run first. It maps the response JSON into a plan object flagged as
 * subscribed, wraps it in a one-element array and sets it on the "SUBSCRIBED_VOICE_PLANS"
 * exchanger.
 */
package com.telvelix.phone.LibraryDomain.Command;

import android.util.Log;

import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.Utilites.NetworkUtils;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureRequestDelegate;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchCurrentVoicePlan extends TypedBaseCentralizedCommand<FetchCurrentVoicePlan>
        implements Syms.VoicePlans
{
    /**
     * Written by tickProcedure and read by finishProcedure. It stays null until a tick has run,
     * and that null is caught by finishProcedure's outer handler.
     */
    private NetworkUtils.Response response;
    private final String data_url="https://api.phoneservice.example/api/voiceplan";
    /**
     * Built in finishProcedure from the response body and then published as the only element of
     * "OA_PLANS".
     */
    private JSONObject myProcessedPlan;

    @Override
    protected void sysInvokeRequested()
    {
        setProcedureStatus(ProcedureStatus.READY);
    }

    @Override
    public String getErrorCode()
    {
        return "FCVP";
    }

    @Override
    public QueueStyle RequestQueueStyle()
    {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public ThreadType getProcedureNeedsThread()
    {
        return ThreadType.BACKGROUND_THREAD;
    }

    @Override
    public boolean isValid()
    {
        return true;
    }

    @Override
    public boolean needsNetwork()
    {
        return true;
    }

    @Override
    public boolean isManager()
    {
        return false;
    }

    @Override
    public boolean isProcedure()
    {
        return true;
    }

    @Override
    public Object tickProcedure(ProcedureRequestDelegate<?> progressDelegate)
    {
        // The status is moved to PROGRESSING before the blocking network call, so it reads as in
        // flight while the request runs.
        setProcedureStatus(ProcedureStatus.PROGRESSING);
        NetworkUtils n = NetworkUtils.of();
        Data p = getData(REQUIRED.PARAMS);
        // If the params are missing, are not JSON, or lack the token key, the exception is only
        // printed. The token then stays null and the request is still sent with it.
        String token_val = null;
        try
        {
            token_val = p.getJson().getString(REQUIRED.M_ACCESS_TOKEN);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // The request runs synchronously on this background thread. Its result is kept for
        // finishProcedure rather than returned, which is why the method returns null.
        response = n.textBody(data_url, "accessToken", token_val);
        return null;
    }

    /**
     * Keys the caller must supply: the name of the data entry that holds the params, and the token
     * key inside its JSON.
     */
    public interface REQUIRED
    {
        String PARAMS="FETCH_CURRENT_SERVICES_PARAMS";
        String M_ACCESS_TOKEN="M_ACCESS_TOKEN";
    }

    @Override
    public String getSysName()
    {
        return "fetch_current_voice_plan";
    }

    @Override
    public void finishProcedure(ProcedureRequestDelegate<?> delegate)
    {
        try
        {
            // A response that is not OK ends the command before the body is read. The error code
            // comes from ResponseCodeStr with "E01", the message carries the response code, and a
            // cancel is requested.
            if (!response.isOK())
            {
                setProcedureStatus(ProcedureStatus.ERROR, response.ResponseCodeStr("E01"), "Response not OK: code" + response.getResponseCode());
                requestProcedureCancel();
                return;
            }
            final String body = response.getResponseBody();
            try {
                JSONObject _j = new JSONObject(body);
                // Each pair links a plan key to a response field such as "name" or "price", copied
                // as strings. SUBSCRIPTED_B is then added as true, because this endpoint only
                // returns the current plan.
                myProcessedPlan = Data.transferAsStrings(
                                        _j,
                                       "M_EXTERNAL_IDs" , "id",
                                       "NAME_S" , "name",
                                       "DESCRIPTION_S" , "shortDescription",
                                       "PRICE_S" , "price",
                                       "SKU_S" , "sku",
                                       "FULL_HTML_DESCRIPTIONs", "features")
                        .put("SUBSCRIPTED_B",true);
            } catch (Exception e)
            {
                // A parse failure records E02 and ends the command with a cancel request, before
                // anything is published.
                setProcedureStatus(ProcedureStatus.ERROR, response.ResponseCodeStr("E02"), e.getMessage());
                e.printStackTrace();
                requestProcedureCancel();
                return;
            }
            Data not_params = new Data();
            // The exchanger is looked up with command flags and created if it does not exist yet,
            // so publishing works even before any listener has registered.
            DataExchanger n = DataExchangeCenter.access(new DataExchangeCenterFlags().Command()).getOrCreate("SUBSCRIBED_VOICE_PLANS");
            not_params.put("OA_PLANS", new JSONArray().put(myProcessedPlan));
            // Status becomes FINISHED only after the exchanger has been set, so anything watching
            // for FINISHED can already read the new plan.
            n.set(not_params);
            setProcedureStatus(ProcedureStatus.FINISHED);
        } catch (Exception e)
        {
            e.printStackTrace();
            // This catches anything else, including a null response when no tick ran. It records
            // the plain code "E02", not passed through ResponseCodeStr, with the full stack trace.
            // Unlike the inner failures, it makes no cancel request.
            setProcedureStatus(ProcedureStatus.ERROR, "E02", Log.getStackTraceString(e));
        }

    }
}
