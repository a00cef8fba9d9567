/*
 * Receiver for RemoteReporting: receiveContext is called right before every reportEvent call on
 * the same reporter.
 */
package com.telvelix.vvm.utils;

import android.content.Context;
import android.os.Bundle;

public interface RemoteReportingInterface {
    public void receiveContext(final Context context);

    public void reportEvent(String event_name);

    public void reportEvent(String event_name, Bundle bundle);
}
