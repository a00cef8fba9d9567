/*
 * Deletes or restores text messages by id, in the same way as the call version. The delete and
 * undelete factories fix the flag, and loadData chooses deleteSms or undeleteSms from it. Every id
 * goes into one comma-joined string, such as "m1,m2" for ["m1", "m2"].
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.Joiner;

import java.util.List;

import retrofit2.Call;

public class SetSmsDeletedFlagRequest extends AuthorizedRequest<Void> {

    /**
     * Stores the caller's list itself rather than a copy, so changes to that list before loadData
     * runs change which ids are sent.
     */
    public final List<String> messageIds;
    public final boolean delete;

    public SetSmsDeletedFlagRequest(List<String> messageIds, boolean delete) {
        super(Void.class);
        this.messageIds = messageIds;
        this.delete = delete;
    }

    public static SetSmsDeletedFlagRequest delete(List<String> messageIds) {
        return new SetSmsDeletedFlagRequest(messageIds, true);
    }

    public static SetSmsDeletedFlagRequest undelete(List<String> messageIds) {
        return new SetSmsDeletedFlagRequest(messageIds, false);
    }

    public List<String> getMessageIds() {
        return messageIds;
    }

    @Override
    public Call<Void> loadData(String authToken) {
        Call<Void> call;
        if (delete) {
            call = getService().deleteSms(authToken, Joiner.on(",").join(messageIds));
        } else {
            call = getService().undeleteSms(authToken, Joiner.on(",").join(messageIds));
        }
        // Whichever branch runs, its service call is returned.
        return call;
    }
}
