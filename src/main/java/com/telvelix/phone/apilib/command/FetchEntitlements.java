/*
 * Declares a background, network-requiring procedure named fetch_entitlements. Its
 * sysInvokeRequested sets no status, and its tickProcedure only casts the helper before returning
 * null.
 */
package com.telvelix.phone.apilib.command;

import com.telvelix.phone.apilib.scs.ach.AndroidCentralizedCommandHelper;
import com.telvelix.phone.apilib.scs.ccs.ProcedureRequestDelegate;
import com.telvelix.phone.apilib.scs.ccs.QueueStyle;
import com.telvelix.phone.apilib.scs.ccs.ThreadType;
import com.telvelix.phone.apilib.scs.ccs.TypedBaseCentralizedCommand;

public class FetchEntitlements extends TypedBaseCentralizedCommand<FetchEntitlements>
{

    @Override
    public QueueStyle RequestQueueStyle()
    {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public void sysInvokeRequested()
    {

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
        return "FE";
    }

    @Override
    public boolean isProcedure()
    {
        return true;
    }

    @Override
    public String getSysName()
    {
        return "fetch_entitlements";
    }

    @Override
    public Object tickProcedure(ProcedureRequestDelegate<?> PRD)
    {
        // The cast requires the typed helper to be an AndroidCentralizedCommandHelper, otherwise a
        // ClassCastException is thrown.
        AndroidCentralizedCommandHelper h = (AndroidCentralizedCommandHelper) getTypedHelper();

        return null;
    }

    /**
     * Holds an error code string constant for this command.
     */
    public interface Codes
    {
        String E_CANT_SET_DATA = "F_CANT_SET_DATA";
    }

    @Override
    public ThreadType getProcedureNeedsThread()
    {
        return ThreadType.BACKGROUND_THREAD;
    }
}
