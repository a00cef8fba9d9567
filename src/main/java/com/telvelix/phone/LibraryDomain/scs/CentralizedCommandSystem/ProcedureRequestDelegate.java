/*
 * Pairs a handler with the command it serves and keeps a canceled flag that callers set. Progress,
 * cancel and pause behaviour is left to subclasses.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

public abstract class ProcedureRequestDelegate<_TYPE_> {
    private _TYPE_ myHandler;
    private CentralizedCommand myCommand;
    /**
     * Starts false and changes only through setCanceledState, so Cancel leaves it alone unless a
     * subclass sets it.
     */
    private boolean myCanceledState;

    /**
     * Stores the handler and the command, which getCommand returns.
     */
    public ProcedureRequestDelegate(_TYPE_ handler, CentralizedCommand command) {
        myHandler = handler;
        myCommand = command;
    }

    public abstract void PublishProgress(Object value);

    public abstract void Cancel();

    public abstract void Pause();

    public _TYPE_ getHandler() {
        return myHandler;
    }
    public boolean isCanceledState() {
        return myCanceledState;
    }

    public void setCanceledState(boolean canceledState) {
        myCanceledState = canceledState;
    }

    public CentralizedCommand getCommand() {
        return myCommand;
    }
}
