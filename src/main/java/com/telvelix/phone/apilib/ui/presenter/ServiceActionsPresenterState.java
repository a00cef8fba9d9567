/*
 * Keeps a list of trigger listeners and broadcasts trigger events to them. Callers register
 * ActionsCallbacks subclasses under a key through addCallback. Invoke wraps its arguments in a
 * single TriggerObject and hands it to each registered callback in registration order. A callback
 * can later be removed either by instance or by the key stored when it was registered.
 */
package com.telvelix.phone.apilib.ui.presenter;

import java.util.ArrayList;
import java.util.EnumSet;

/*
    Presenter states
 */
public class ServiceActionsPresenterState {

    public enum ActivityFlags
    {
        Vpn
    }
    public enum TriggerOptionsFlag
    {
        One,
        Two
    }
    public enum Trigger
    {
        RefreshActivities
    }
    public enum TriggerState
    {
        Instant,
        Started,
        Finished
    }
    public enum Invoker
    {
        User,
        Sys
    }

    /**
     * Non-static inner class, so each instance is bound to an enclosing
     * ServiceActionsPresenterState; Invoke supplies it implicitly. Its fields are public and
     * mutable.
     */
    public class TriggerObject
    {
        public Trigger myTrigger;
        public Invoker myInvoker;
        public TriggerState myTriggerState;
        public EnumSet<TriggerOptionsFlag> myOptionsFlag;

        public TriggerObject(Trigger trigger, Invoker invoker, TriggerState triggerState, EnumSet<TriggerOptionsFlag> optionsFlag)
        {
            myTrigger = trigger;
            myInvoker = invoker;
            myTriggerState = triggerState;
            myOptionsFlag = optionsFlag;
        }

        public Invoker getInvoker() {
            return myInvoker;
        }

        public EnumSet<TriggerOptionsFlag> getOptionsFlag() {
            return myOptionsFlag;
        }

        public Trigger getTrigger() {
            return myTrigger;
        }

        public TriggerState getTriggerState() {
            return myTriggerState;
        }
    }

    /************************************ START CALLBACK CLASS EXTENSION *********************************************/
    public static class ActionsCallbacks
    {
        public Object myKey;

        /**
         * Static helper that writes the key onto the given callbacks, so the key travels with the
         * callback object.
         */
        public static void __setKey(Object key, ActionsCallbacks callbacks)
        {
            callbacks.myKey = key;
        }

        public Object getKey()
        {
            return myKey;
        }

        /**
         * Does nothing by default; subclasses override it to react to Invoke.
         */
        public void onTrigger(TriggerObject to)
        {
            return;
        }
    }
    /************************************ END CALLBACK CLASS EXTENSION *********************************************/

    public ArrayList<ActionsCallbacks> myCallbacks = new ArrayList<ActionsCallbacks>();

    public EnumSet<ActivityFlags> myActivity;

    /**
     * Every callback receives the same TriggerObject, so a change one makes to its public fields
     * is seen by those called after it.
     */
    public void Invoke(Trigger trigger, Invoker invoker, TriggerState triggerState, EnumSet<TriggerOptionsFlag> options)
    {
        TriggerObject to = new TriggerObject(trigger,invoker,triggerState,options);
        for (ActionsCallbacks act : myCallbacks)
            act.onTrigger(to);
    }

    /**
     * No duplicate check: the same callback or key can be added twice and then gets Invoke once
     * per entry. Returns the argument so it can be kept for removeCallback.
     */
    public ActionsCallbacks addCallback(Object key, ActionsCallbacks callbacks) {
        ActionsCallbacks.__setKey(key, callbacks);
        myCallbacks.add(callbacks);
        return callbacks;
    }

    /**
     * Matches with the callback's equals, which ActionsCallbacks leaves as identity, and removes
     * only the first occurrence; returns false if it is absent.
     */
    public boolean removeCallback(ActionsCallbacks callbacks)
    {
        return myCallbacks.remove(callbacks);
    }

    public boolean removeCallback(Object key)
    {
        // Matches the first registered callback whose key equals the given one
        return myCallbacks.remove(new ServiceActionsPresenterState.ActionsCallbacks() {
            @Override
            public boolean equals(Object o) {
                ServiceActionsPresenterState.ActionsCallbacks callbacks = (ServiceActionsPresenterState.ActionsCallbacks)o;
                if (callbacks != null)
                    return callbacks.getKey().equals(key);
                return false;
            }
        });
    }
}
