/*
 * Sends events, exceptions and log messages to every registered RemoteReportingInterface. Each
 * public entry point wraps its arguments in a ForEach callback and hands it to report(Context,
 * ForEach), which calls it on each value in ourReporters in key order. Reporters are added and
 * removed by key, and one shared instance is reached through singleton().
 */
package com.telvelix.acl2.util.reporting;

import android.content.Context;
import android.os.Bundle;

import com.telvelix.acl2.util.ForEach;

import java.util.Map;
import java.util.TreeMap;

public class RemoteReporting {
    public static RemoteReporting ourRemoteReporting = new RemoteReporting();

    public static RemoteReporting singleton() {
        return ourRemoteReporting;
    }

    /**
     * TreeMap with natural ordering, so all keys must be mutually Comparable; a null key or keys
     * that cannot be compared throw.
     */
    public Map<Object,RemoteReportingInterface> ourReporters = new TreeMap<Object, RemoteReportingInterface>();

    /**
     * The context is not passed on here, since reportException takes only the exception.
     */
    public void exception(final Context context,final Exception e) {
        report(context,new ForEach<RemoteReportingInterface>(){
            @Override
            public void each(RemoteReportingInterface remoteReportingInterface) {
                remoteReportingInterface.reportException(e);
            }
        });
    }


    public void log(final Context context,final String message) {
        report(context,new ForEach<RemoteReportingInterface>(){
            @Override
            public void each(RemoteReportingInterface remoteReportingInterface) {
                remoteReportingInterface.log(message);
            }
        });
    }

    public void log(final Context context, final int log_level,final String tag, final String message) {
        report(context,new ForEach<RemoteReportingInterface>(){
            @Override
            public void each(RemoteReportingInterface remoteReportingInterface) {
                remoteReportingInterface.log(log_level,tag,message);
            }
        });
    }

    public void report(final Context context,final String event_name) {
        report(context,new ForEach<RemoteReportingInterface>(){
            @Override
            public void each(RemoteReportingInterface remoteReportingInterface) {
                remoteReportingInterface.reportEvent(context,event_name);
            }
        });
    }

    public void report(final Context context, final String event_name, final Bundle bundle) {
        report(context,new ForEach<RemoteReportingInterface>(){
            @Override
            public void each(RemoteReportingInterface remoteReportingInterface) {
                remoteReportingInterface.reportEvent(context,event_name,bundle);
            }
        });
    }


    /**
     * The context is not used by this loop itself. With no reporters nothing happens, and if one
     * reporter throws, the reporters after it are skipped.
     */
    public void report(Context context, ForEach<RemoteReportingInterface> forEach) {
        for( RemoteReportingInterface r : ourReporters.values() ) {
            forEach.each(r);
        }
    }

    /**
     * Replaces any reporter already stored under an equal key; returns the argument so callers can
     * keep it.
     */
    public RemoteReportingInterface addReporter(Object object, RemoteReportingInterface remoteReporting) {
        ourReporters.put(object,remoteReporting);
        return remoteReporting;
    }

    /**
     * Returns the removed reporter, or null when no reporter was stored under that key.
     */
    public RemoteReportingInterface removeReporter(Object object) {
        return ourReporters.remove(object);
    }
}
