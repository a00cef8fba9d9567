/*
 * Command that changes a plan by sending an access token to the plan-change endpoint for a given
 * id. sysInvokeRequested only reads the token and id from the SWITCH_PLAN input into fields.
 * tickProcedure, run on a background thread, makes the network call and keeps the response.
 * finishProcedure turns that response into the final status.
 */
package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.phone.LibraryDomain.Utilites.NetworkUtils;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureRequestDelegate;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;

public class SwitchPlan extends TypedBaseCentralizedCommand<SwitchPlan>
{
    final String API_URL = "https://api.carrier.example/api/plan/change/%s";
    private String myAccessToken;
    private CharSequence myId;

    private NetworkUtils.Response myResponse;
    public interface REQUIRED {
        String PARAMS = "SWITCH_PLAN";
        String IDs  = "M_EXTERNAL_IDs";
        String ACCESS_TOKENs = "ACCESS_TOKENs";
    }

    @Override
    protected void sysInvokeRequested() {
        final Data params = getData(REQUIRED.PARAMS);

        // The token is read first, so a missing key of either kind leaves myId null. tickProcedure
        // then skips the request and finishProcedure finds no response, so the ERROR E01 set below
        // stays the final status.
        try {
            myAccessToken = params.getJson().getString(REQUIRED.ACCESS_TOKENs);
            myId = params.getJson().getString(REQUIRED.IDs);
        } catch (Exception e) {
            setProcedureStatus(ProcedureStatus.ERROR, "E01", "missing param");
            e.printStackTrace();
        }

    }

    @Override
    public Object tickProcedure(ProcedureRequestDelegate<?> procedureRequestDelegate) {
        if (myId == null) {
            return null;
        }
        // String.replace swaps the literal %s for the id, so an id of 42 puts 42 where %s stood.
        myResponse = NetworkUtils .of() .textBody(API_URL.replace("%s", myId), "accessToken", myAccessToken);
        return null;
    }

    @Override
    public void finishProcedure(ProcedureRequestDelegate<?> procedureRequestDelegate) {

        if (myResponse == null) {
            return;
        }
        if (!myResponse.isOK()) {
            // A non-OK response ends as ERROR, with a code that the response builds from E02.
            setProcedureStatus(ProcedureStatus.ERROR, myResponse.ResponseCodeStr("E02"), "bad net code");
            return;
        }
        setProcedureStatus(ProcedureStatus.FINISHED);
    }

    @Override
    public boolean isValid() {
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
    public boolean isProcedure() {
        return true;
    }

    @Override
    public ThreadType getProcedureNeedsThread() {
        return ThreadType.BACKGROUND_THREAD;
    }

    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public boolean needsNetwork() {
        return false;
    }

    @Override
    public boolean isManager() {
        return false;
    }
}
