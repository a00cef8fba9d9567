/*
 * Fetches the user's current voice plan from the server's "/voiceplan" endpoint and publishes it
 * under "SUBSCRIBED_VOICE_PLANS". sysInvokeRequested sets READY. tickProcedure reads the access
 * token and stores the HTTP reply in response on a background thread. finishProcedure validates
 * that reply, remaps the body's id, name, description, price, sku and features into stored keys,
 * and publishes the plan as a one-element OA_PLANS array. finishProcedure depends on tickProcedure
 * having set response first.
 */
package com.telvelix.phone.apilib.command;

import com.telvelix.phone.api.TelveLixApiService;
import android.util.Log;

import com.telvelix.phone.apilib.scs.ccs.ProcedureRequestDelegate;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.QueueStyle;
import com.telvelix.phone.apilib.scs.ccs.ThreadType;
import com.telvelix.phone.apilib.scs.ccs.TypedBaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenter;
import com.telvelix.phone.apilib.scs.des.DataExchangeCenterFlags;
import com.telvelix.phone.apilib.scs.des.DataExchanger;
import com.telvelix.phone.apilib.system.Syms;
import com.telvelix.phone.apilib.utilites.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FetchCurrentVoicePlan extends TypedBaseCentralizedCommand<FetchCurrentVoicePlan> implements Syms.VoicePlans
{
    /**
     * Evaluated at construction, so the API service instance must be initialised before this
     * command is created.
     */
    public final String data_url = TelveLixApiService.instance.getServerUrl() + "/voiceplan";

    @Override
    public QueueStyle RequestQueueStyle()
    {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public void finishProcedure(ProcedureRequestDelegate<?> PRD)
    {
        try
        {
            // A non-OK reply records an error code built from "E01", asks the framework to cancel
            // and skips publishing.
            if (!response.isOK())
            {
                setProcedureStatus(ProcedureStatus.ERROR, response.ResponseCodeStr("E01"), "Response not OK: code" + response.getResponseCode());
                requestProcedureCancel();
                return;
            }
            String body = response.getResponseBody();
            try
            {
                // The arguments pair each stored key with a body field. The result is also flagged
                // with SUBSCRIPTED_B = true.
                myProcessedPlan = Data.transferAsStrings(new JSONObject(body), "M_EXTERNAL_IDs", "id", "NAME_S", "name", "DESCRIPTION_S", "shortDescription", "PRICE_S", "price", "SKU_S", "sku", "FULL_HTML_DESCRIPTIONs", "features").put("SUBSCRIPTED_B", true);


            } catch (Exception ex)
            {
                // A body that fails to parse sets E02 and returns before publishing.
                setProcedureStatus(ProcedureStatus.ERROR, response.ResponseCodeStr("E02"), ex.getMessage());
                ex.printStackTrace();
                return;
            }
            Data data = new Data();
            DataExchanger exchanger = DataExchangeCenter.access(new DataExchangeCenterFlags().Command()).getOrCreate("SUBSCRIBED_VOICE_PLANS");
            // The one plan goes into an array so OA_PLANS keeps a list shape for readers.
            data.put("OA_PLANS", new JSONArray().put(myProcessedPlan));
            exchanger.set(data);
            // Reached only after the exchanger has been updated.
            setProcedureStatus(ProcedureStatus.FINISHED);
        } catch (Exception e)
        {
            e.printStackTrace();
            // Here the outer failure is reported with code E02 and the full stack trace as its
            // message.
            setProcedureStatus(ProcedureStatus.ERROR, "E02",Log.getStackTraceString(e));

        }
        ;
    }

    @Override
    public ThreadType getProcedureNeedsThread()
    {
        return ThreadType.BACKGROUND_THREAD;
    }

    /**
     * Null until a body parses, then it holds the most recent parsed plan.
     */
    public JSONObject myProcessedPlan = null;

    @Override
    public void sysInvokeRequested()
    {
        setProcedureStatus(ProcedureStatus.READY);
    }

    @Override
    public boolean needsNetwork()
    {
        return true;
    }

    @Override
    public boolean isValid()
    {
        return true;
    }

    @Override
    public boolean isManager()
    {
        return false;
    }

    @Override
    public String getErrorCode()
    {
        return "FCVP";
    }

    @Override
    public boolean isProcedure()
    {
        return true;
    }

    @Override
    public String getSysName()
    {
        return "fetch_current_voice_plan";
    }

    /**
     * Set in tickProcedure and consumed by finishProcedure.
     */
    public NetworkUtils.Response response;

    @Override
    public Object tickProcedure(ProcedureRequestDelegate<?> PRD)
    {
        setProcedureStatus(ProcedureStatus.PROGRESSING);
        NetworkUtils networkUtils = NetworkUtils.of();
        Data params = getData(REQUIRED.PARAMS);
        String token = null;
        try
        {
            // Any exception is caught, including a missing key or a null params slot, which leaves
            // token null for the request.
            token = params.getJson().getString(REQUIRED.M_ACCESS_TOKEN);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        response = networkUtils.textBody(data_url, "accessToken", token);
        // The reply is passed on through the response field, not through this return value.
        return null;

    }

    /**
     * This reads the same PARAMS slot name as FetchCurrentDataPlan, so both commands take their
     * token from one shared parameter entry.
     */
    public interface REQUIRED
    {
        public static final String M_ACCESS_TOKEN = "M_ACCESS_TOKEN";
        public static final String PARAMS = "FETCH_CURRENT_SERVICES_PARAMS";
    }

    ;
}
