/*
 * Changes the account's plan with a blocking network call made on a background thread, then turns
 * the response into a final status. The inputs, an access token and an external id, are read from
 * the SWITCH_PLAN data, either in sysInvokeRequested or lazily in tickProcedure. tickProcedure
 * sends the request and stores the response, and finishProcedure maps that stored response to
 * FINISHED or ERROR.
 */
package com.telvelix.phone.apilib.command;

import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.apilib.scs.ccs.ProcedureRequestDelegate;
import com.telvelix.phone.apilib.scs.ccs.ProcedureStatus;
import com.telvelix.phone.apilib.scs.ccs.QueueStyle;
import com.telvelix.phone.apilib.scs.ccs.ThreadType;
import com.telvelix.phone.apilib.scs.ccs.TypedBaseCentralizedCommand;
import com.telvelix.phone.apilib.scs.des.Data;
import com.telvelix.phone.apilib.utilites.NetworkUtils;

public class SwitchPlan extends TypedBaseCentralizedCommand<SwitchPlan> {

    /**
     * Response of the last request. It stays null until tickProcedure sends one.
     */
    public NetworkUtils.Response myResponse;

    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    public interface REQUIRED {
        public static final String PARAMS = "SWITCH_PLAN";
        public static final String ACCESS_TOKENs = "ACCESS_TOKENs";
        public static final String IDs = "M_EXTERNAL_IDs";
    }

    public String myAccessToken;
    public CharSequence myId;
    /**
     * Built once, when the command is constructed, from the service's server URL, so the service
     * instance must already be set up by then.
     */
    public final String API_URL = TelveLixApiService.instance.getServerUrl() + "/plan/change/%s";

    @Override
    public void finishProcedure(ProcedureRequestDelegate<?> delegate) {

        if (myResponse == null) {
            // No response yet, for example because no id was found: the status is left unchanged.
            return;
        }
        if (myResponse.isOK()) {
            setProcedureStatus(ProcedureStatus.FINISHED);
        } else {
            // A non-OK response ends with ERROR, using the code string the response builds from
            // "E02".
            setProcedureStatus(ProcedureStatus.ERROR, myResponse.ResponseCodeStr("E02"), "bad net code");
        }
    }

    @Override
    public ThreadType getProcedureNeedsThread() {
        return ThreadType.BACKGROUND_THREAD;
    }

    @Override
    public void sysInvokeRequested() {

        Data params = getData(REQUIRED.PARAMS);

        try {

            myAccessToken = params.getJson().getString(REQUIRED.ACCESS_TOKENs);
            // getString throws on a missing key, which gives ERROR E01 and leaves the fields as
            // they were.
            myId = params.getJson().getString(REQUIRED.IDs);
        } catch (Exception e) {
            setProcedureStatus(ProcedureStatus.ERROR, "E01", "missing param");
            e.printStackTrace();
        }
    }

    @Override
    public Object tickProcedure(ProcedureRequestDelegate<?> delegate) {

        // The helper starts this tick before sysInvokeRequested, so the inputs may not be read yet.
        if (myId == null) {
            Data params = getData(REQUIRED.PARAMS);
            // optString with a null fallback leaves the field null when the key is missing,
            // instead of throwing.
            myAccessToken = params.getJson().optString(REQUIRED.ACCESS_TOKENs, null);
            myId = params.getJson().optString(REQUIRED.IDs, null);
        }
        if (myId == null) {
            // Without an id nothing is sent on this tick, and myResponse keeps its value.
            return null;
        }
        // Example: an id of "123" turns a path ending "/plan/change/%s" into "/plan/change/123".
        String url = API_URL.replace("%s", myId);
        // This call blocks, which the background thread requested above allows. The token is
        // passed under the name "accessToken".
        myResponse = NetworkUtils.of().textBody(url, "accessToken", myAccessToken);

        return null;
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
        return "SP";
    }

    @Override
    public String getSysName() {
        return null;
    }

    @Override
    public boolean needsNetwork() {
        return false;
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
