/*
 * Fetches the user's current data plan from the server's "/plan" endpoint and publishes it for
 * other code to read. sysInvokeRequested marks the command READY. tickProcedure runs on a
 * background thread, reads the access token from the PARAMS data and stores the HTTP reply in the
 * response field. finishProcedure then checks that reply, copies selected body fields under new
 * keys and writes the result under "SUBSCRIBED_DATA_PLANS". tickProcedure must run first, because
 * finishProcedure reads the response field that it sets.
 */
package com.telvelix.phone.apilib.command;

import com.telvelix.phone.api.TelveLixApiService;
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
import org.json.JSONException;
import org.json.JSONObject;

public class FetchCurrentDataPlan extends TypedBaseCentralizedCommand<FetchCurrentDataPlan> implements Syms.DataPlans
{
    /**
     * Built once when the command is constructed, so TelveLixApiService.instance must already
     * exist at that point.
     */
    public final String data_url = TelveLixApiService.instance.getServerUrl() + "/plan";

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
            // A non-OK reply sets an error code derived from "E01", requests cancellation and
            // returns before any parsing.
            if (!response.isOK())
            {
                setProcedureStatus(ProcedureStatus.ERROR, response.ResponseCodeStr("E01"), "Response not OK: code" + response.getResponseCode());
                requestProcedureCancel();
                return;
            }
            String body = response.getResponseBody();
            try
            {
                // transferAsStrings takes key pairs that link each stored key to a body field such
                // as id, price or features. SUBSCRIPTED_B is then set to true on the result.
                myProcessedPlan = Data.transferAsStrings(new JSONObject(body), "M_EXTERNAL_IDs", "id", "NAME_S", "name", "DESCRIPTION_S", "shortDescription", "PRICE_S", "price", "SKU_S", "sku", "FULL_HTML_DESCRIPTIONs", "features").put("SUBSCRIPTED_B", true);


            } catch (Exception ex)
            {
                ex.printStackTrace();
                // A parse failure ends the procedure here with an E02 status, so nothing is
                // published.
                setProcedureStatus(ProcedureStatus.ERROR, "E02", ex.getMessage());
                return;
            }
            Data data = new Data();
            // Other code that looks up "SUBSCRIBED_DATA_PLANS" in the same exchange center reads
            // what is set here.
            DataExchanger exchanger = DataExchangeCenter.access(new DataExchangeCenterFlags().Command()).getOrCreate("SUBSCRIBED_DATA_PLANS");
            // The single plan is wrapped in a one-element array, so readers of OA_PLANS always get
            // a list.
            data.put("OA_PLANS", new JSONArray().put(myProcessedPlan));
            exchanger.set(data);
            // FINISHED is set only after the exchanger holds the new data.
            setProcedureStatus(ProcedureStatus.FINISHED);
        } catch (Exception e)
        {
            // This catches failures such as a null response when tickProcedure never ran, or an
            // exchanger error. The status is set to ERROR without a code.
            setProcedureStatus(ProcedureStatus.ERROR);
            e.printStackTrace();
        }
        ;
    }

    @Override
    public ThreadType getProcedureNeedsThread()
    {
        return ThreadType.BACKGROUND_THREAD;
    }

    /**
     * Stays null until finishProcedure parses a body successfully, and keeps the last parsed plan
     * after that.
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
        return "FCDP";
    }

    @Override
    public boolean isProcedure()
    {
        return true;
    }

    @Override
    public String getSysName()
    {
        return "fetch_current_services";
    }

    /**
     * Written by tickProcedure and read by finishProcedure.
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
            // If the key is missing, getString throws and is caught below, so token stays null and
            // the request is still sent.
            token = params.getJson().getString(REQUIRED.M_ACCESS_TOKEN);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        response = networkUtils.textBody(data_url, "accessToken", token);
        // Returns nothing, because the result reaches finishProcedure only through the response
        // field.
        return null;

    }

    /**
     * PARAMS names the data slot to read, and M_ACCESS_TOKEN is the key inside that slot's JSON.
     */
    public interface REQUIRED
    {
        public static final String M_ACCESS_TOKEN = "M_ACCESS_TOKEN";
        public static final String PARAMS = "FETCH_CURRENT_SERVICES_PARAMS";
    }

    ;
}
