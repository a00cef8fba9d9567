/*
 * Keeps a shared registry of analytics reporters and fans each event out to all of them: report
 * gives each reporter the context, then runs the callback on it, and the string overloads wrap
 * reportEvent in that callback.
 */
package com.telvelix.vvm.utils;

import android.content.Context;
import android.os.Bundle;

import com.telvelix.acl2.util.ForEach;

import java.util.Map;
import java.util.TreeMap;

public class RemoteReporting {

    public static RemoteReporting ourRemoteReporting = new RemoteReporting();
    public static RemoteReporting singleton () { return ourRemoteReporting; }

    /**
     * A TreeMap visits reporters in key order and needs keys comparable with each other; reusing a
     * key replaces the earlier reporter.
     */
    public Map<Object,RemoteReportingInterface> ourReporters = new TreeMap<Object, RemoteReportingInterface>();
    public RemoteReportingInterface addReporter(Object key, RemoteReportingInterface reporter) {
        ourReporters.put(key, reporter);
        return reporter;
    }

    public RemoteReportingInterface removeReporter(Object key) { return ourReporters.remove(key); }

    public void report(Context context, ForEach<RemoteReportingInterface> onEach) {
        // receiveContext comes before each callback so a reporter can use the context inside
        // reportEvent.
        for (RemoteReportingInterface rri : ourReporters.values()) {
            rri.receiveContext(context);
            onEach.each(rri);
        }
    }

    public void report(Context context, final String event_name) {
        this.report(context, new ForEach<RemoteReportingInterface>() {
            @Override
            public void each(RemoteReportingInterface rri) {
                rri.reportEvent(event_name);
            }
        });
    }

    public void report(Context context, final String event_name, final Bundle bundle) {
        this.report(context, new ForEach<RemoteReportingInterface>() {
            @Override
            public void each(RemoteReportingInterface rri) {
                rri.reportEvent(event_name, bundle);
            }
        });
    }
}
