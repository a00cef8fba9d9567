package com.telvelix.phone.utils;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.CallLog;

import androidx.core.content.ContextCompat;

import com.telvelix.phone.models.CallerInfo;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.linphone.core.Call;

/**
 * Turns an ended VoIP call into a row for the phone's call history.
 */
public class CallLogHelper {
    /**
     * Weak keys: an entry goes once the library's CallLog object is no longer referenced. While it
     * lives, a second call for the same call gets null.
     */
    private static final Set<org.linphone.core.CallLog> logged = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * The call-history row for the call, or null when there is nothing to write: no call log, a call
     * already written, or no permission to write the call history.
     */
    public static ContentValues getContentValues(Context context, Call call) {
        if (call == null || call.getCallLog() == null) return null;
        // Checked before the log is marked, so a call skipped for missing permission is not
        // entered in logged.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        org.linphone.core.CallLog log = call.getCallLog();
        // Check and add happen under one lock, so of two concurrent callers for the same log only
        // one gets values.
        synchronized (logged) {
            if (!logged.add(log)) return null;
        }

        boolean incoming = log.getDir() == Call.Dir.Incoming;
        // The remote party is the caller for incoming calls and the callee for outgoing ones.
        org.linphone.core.Address remote = incoming ? log.getFromAddress() : log.getToAddress();
        String number = remote != null ? remote.getUsername() : null;

        // Outgoing calls are OUTGOING whatever their status. Incoming calls other than Success or
        // Declined count as missed.
        int type;
        if (!incoming) {
            type = CallLog.Calls.OUTGOING_TYPE;
        } else if (log.getStatus() == Call.Status.Success) {
            type = CallLog.Calls.INCOMING_TYPE;
        } else if (log.getStatus() == Call.Status.Declined) {
            type = CallLog.Calls.REJECTED_TYPE;
        } else {
            type = CallLog.Calls.MISSED_TYPE;
        }

        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number != null ? number : "");
        // The start date is in seconds and the call history takes milliseconds: 1000 s becomes
        // 1000000.
        values.put(CallLog.Calls.DATE, log.getStartDate() * 1000L);
        values.put(CallLog.Calls.DURATION, log.getDuration());
        values.put(CallLog.Calls.TYPE, type);
        // Only missed calls are flagged new.
        values.put(CallLog.Calls.NEW, type == CallLog.Calls.MISSED_TYPE ? 1 : 0);
        if (number != null) {
            // Looked up by the username part of the remote SIP address.
            CallerInfo info = CallerInfo.getCallerInfoFromSipUri(context, number, null);
            if (info.contactExists) {
                values.put(CallLog.Calls.CACHED_NAME, info.name);
                values.put(CallLog.Calls.CACHED_NUMBER_LABEL, info.numberLabel);
            }
        }
        return values;
    }
}
