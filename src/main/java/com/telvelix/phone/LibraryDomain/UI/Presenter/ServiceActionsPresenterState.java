/*
 * Holds an ordered list of key-tagged ActionsCallbacks and sends trigger events to them. Invoke
 * packs its four arguments into one TriggerObject and passes it to each registered callback in
 * turn. Callbacks join through addCallback, which stamps the key on them, and leave through
 * removeCallback, either by instance or by key.
 */
package com.telvelix.phone.LibraryDomain.UI.Presenter;

import java.util.ArrayList;
import java.util.EnumSet;

public class ServiceActionsPresenterState  {

    public enum Trigger {
            RefreshActivities;
    }

    public enum Invoker {
        User,
        Sys;
    }

    public enum TriggerOptionsFlag
    {
        One,
        Two;
    }

    public enum TriggerState
    {
        Instant,
        Started,
        Finished;
    }

    /**
     * This is a non-static inner class, so each instance needs an enclosing state object, which
     * Invoke supplies. There are no setters, but the flag set is kept by reference.
     */
    public class TriggerObject
    {
        private Trigger myTrigger;
        private Invoker myInvoker;
        private TriggerState myTriggerState;
        private EnumSet<TriggerOptionsFlag> myOptionsFlag;

        public TriggerObject(final Trigger trigger, final Invoker invoker, final TriggerState triggerState, final EnumSet<TriggerOptionsFlag> optionsFlag)
        {
            myTrigger = trigger; myInvoker = invoker; myTriggerState = triggerState; myOptionsFlag = optionsFlag;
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

    EnumSet<ActivityFlags> myActivity;

    public enum ActivityFlags
    {
        Vpn,
    }

    /**
     * Callbacks run in the order they were added. Duplicates are allowed because add does no
     * check.
     */
    ArrayList<ActionsCallbacks> myCallbacks = new ArrayList<ActionsCallbacks>();


    public ServiceActionsPresenterState()
    {
    }

    public static class ActionsCallbacks
    {
        public void onTrigger(final TriggerObject in)
        {
        }

        private Object myKey;

        /**
         * Sets the key the same way addCallback does, but does not register the callback.
         */
        public static void __setKey(final Object key, final ActionsCallbacks callbacks)
        {
            callbacks.myKey = key;
        }

        public Object getKey() {
            return myKey;
        }
    }

    /**
     * Every callback gets the same TriggerObject instance. A callback that adds or removes
     * callbacks inside onTrigger makes the for-each iterator throw
     * ConcurrentModificationException.
     */
    public void Invoke(final Trigger trigger, final Invoker invoker, final TriggerState triggerState, final EnumSet<TriggerOptionsFlag> optionsFlags)
    {
        TriggerObject tobj = new TriggerObject(trigger, invoker, triggerState, optionsFlags);
        for (ActionsCallbacks call : myCallbacks)
        {
            call.onTrigger(tobj);
        }
    }

    public ActionsCallbacks addCallback(final Object key, final ActionsCallbacks toAdd)
    {
        toAdd.myKey = key;
        myCallbacks.add(toAdd);
        return toAdd;
    }

    /**
     * ActionsCallbacks does not override equals, so only the same instance matches. Only its first
     * occurrence is removed.
     */
    public boolean removeCallback(final ActionsCallbacks toRemove)
    {
        return myCallbacks.remove(toRemove);
    }

    public boolean removeCallback(final Object key)
    {
        // Matcher that equals the first registered callback carrying the given key
        return myCallbacks.remove(new ActionsCallbacks()
        {
            // ArrayList.remove calls this matcher's equals with each list element in turn, so
            // removing stops at the first element whose key equals the argument.
            @Override
            public boolean equals(Object to)
            {
                ActionsCallbacks toCheck = (ActionsCallbacks)to;
                if (toCheck == null)
                {
                    return false;
                }

                return toCheck.getKey().equals(key);
            }
        });
    }


}
