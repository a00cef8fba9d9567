/*
 * Defines the "fetch_entitlements" command with error code FE. It is set up to run on a background
 * thread and to need the network. Its invoke hook is empty, and tickProcedure only casts the
 * helper and returns null, so it sets no status and publishes no data.
 */
package com.telvelix.phone.LibraryDomain.Command;

import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureRequestDelegate;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;

public class FetchEntitlements extends TypedBaseCentralizedCommand<FetchEntitlements> {
    @Override
    protected void sysInvokeRequested() {

    }

    @Override
    public String getErrorCode() {
        return "FE";
    }

    public interface Codes
    {
        String E_CANT_SET_DATA="F_CANT_SET_DATA";
    }
    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public ThreadType getProcedureNeedsThread() {
        return ThreadType.BACKGROUND_THREAD;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean needsNetwork() {
        return true;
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
    public Object tickProcedure(ProcedureRequestDelegate<?> progressDelegate) {
        // The cast assumes the helper is an AndroidCentralizedCommandHelper. Any other helper type
        // throws ClassCastException here.
        AndroidCentralizedCommandHelper typedHelper = (AndroidCentralizedCommandHelper) getTypedHelper();

        return null;
    }

    @Override
    public String getSysName() {
        return "fetch_entitlements";
    }


}
