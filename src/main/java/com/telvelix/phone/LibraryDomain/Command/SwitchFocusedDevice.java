/*
 * Command that makes a given account the focused device on the server and publishes that account's
 * details. At invocation it reads the account id from the SYM_FOCUSED_DEVICE input and skips the
 * network call when the id equals the one last requested. Otherwise it sends a
 * SwitchAccountRequest. On success the returned account info is written to the SWITCHING exchanger
 * under DEVICE_ID, NAME, PHONE and TYPE before the status becomes FINISHED. Failures end as FAILED
 * with code F01, or as ERROR with code E01 or E02.
 */
package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.acl.common.BaseRequestListener;
import com.telvelix.acl.model.BasicAccountInfo;
import com.telvelix.acl.requests.SwitchAccountRequest;
import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.octo.android.robospice.persistence.exception.SpiceException;

/**After the focused device get changes, this command switch all the network request-related
 * implementation "the focused device."
 */

public class SwitchFocusedDevice extends TypedBaseCentralizedCommand<SwitchFocusedDevice>
        implements Syms.DeviceSwitching {

    /**
     * Account id of the last switch request sent by this instance; it starts empty and is compared
     * with each new input id.
     */
    String myAccountId = "";

    @Override
    protected void sysInvokeRequested() {
        try {

            setProcedureStatus(ProcedureStatus.READY);

            Data data = getData(SYM_FOCUSED_DEVICE);
            final String Z_account_id;
            // getString throws if the key is missing, which lands in the outer catch and ends the
            // command as ERROR E02.
            Z_account_id = data.getJson().getString(M_ACCOUNT_ID);

            AndroidCentralizedCommandHelper centralizedCommandHelper = (AndroidCentralizedCommandHelper)getTypedHelper();

            // A repeat of the same id needs no new request, so the procedure finishes here.
            if(myAccountId.equals(Z_account_id)) {
            setProcedureStatus(ProcedureStatus.FINISHED);
            return;
            }

            // The id is recorded before the request completes and cleared if the request fails, so
            // a failed request is retried for the same id.
            myAccountId = Z_account_id;
            getNetRequester().execute(new SwitchAccountRequest(Z_account_id),
                    new BaseRequestListener<BasicAccountInfo>(centralizedCommandHelper.getContext()) {

                        @Override
                        public void onRequestFailure(SpiceException e) {

                            super.onRequestFailure(e);
                            myAccountId = "";
                            // The exception message is recorded with code F01 beside the FAILED
                            // status.
                            setProcedureStatus(ProcedureStatus.FAILED, "F01", e.getMessage());
                        }

                        @Override
                        public void onRequestSuccess(BasicAccountInfo basicAccountInfo) {

                            try {
                                // The details are set before FINISHED, so the exchanger already
                                // holds them when the status reports completion. An exception here
                                // clears the id, so the next invocation with that id repeats the
                                // request.
                                getExchanger("SWITCHING").set(new Data().put("DEVICE_ID", basicAccountInfo.getAccountId())
                                        .put("NAME", basicAccountInfo.getAccountName())
                                        .put("PHONE", basicAccountInfo.getPhoneNumber())
                                        .put("TYPE", basicAccountInfo.getUseType()));
                                setProcedureStatus(ProcedureStatus.FINISHED);
                            } catch (Exception e1) {
                                myAccountId = "";
                                setProcedureStatus(ProcedureStatus.ERROR, "E01", e1.getMessage());
                                e1.printStackTrace();
                            }

                        }

                    });

        } catch (Exception e) {
            setProcedureStatus(ProcedureStatus.ERROR, "E02", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean isValid() {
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
    public boolean isProcedure() {
        return true;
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

    /**
     * Input keys: the Data named SYM_FOCUSED_DEVICE must carry the account id as a string under
     * M_ACCOUNT_ID.
     */
    public static final String SYM_FOCUSED_DEVICE = "SYM_FOCUSED_DEVICE";
    public static final String M_ACCOUNT_ID = "M_ACCOUNT_ID";
}
