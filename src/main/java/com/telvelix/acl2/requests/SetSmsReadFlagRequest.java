package com.telvelix.acl2.requests;

import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.Joiner;

import java.util.List;

import retrofit2.Call;

/**
 * Authorized request that sets the read flag on a batch of text messages.
 */
public class SetSmsReadFlagRequest extends AuthorizedRequest<Void> {

    public final List<String> messageIds;
    public final boolean read;

    public SetSmsReadFlagRequest(List<String> messageIds, boolean read) {
        super(Void.class);
        this.messageIds = messageIds;
        this.read = read;
    }

    public static SetSmsReadFlagRequest read(List<String> messageIds) {
        return new SetSmsReadFlagRequest(messageIds, true);
    }

    public static SetSmsReadFlagRequest unread(List<String> messageIds) {
        return new SetSmsReadFlagRequest(messageIds, false);
    }

    public List<String> getMessageIds() {
        return messageIds;
    }

    @Override
    public Call<Void> loadData(String authToken) {
        // The ids are sent comma-joined, and an empty list sends "". Null is returned instead of
        // the call.
        getService().markSmsAsRead(authToken, Joiner.on(",").join(messageIds), read);
        return null;
    }
}
