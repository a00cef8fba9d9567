/*
 * Contract a reporting backend implements to receive events, exceptions and log lines fanned out
 * by RemoteReporting.
 */
package com.telvelix.acl2.util.reporting;

import android.content.Context;
import android.os.Bundle;

public interface RemoteReportingInterface {
    void reportEvent(Context context, String event_name);

    void reportEvent(Context context, String event_name, Bundle bundle);

    void reportException(Exception e);

    void log(String message);

    void log(int log_level, String tag, String message);
}
