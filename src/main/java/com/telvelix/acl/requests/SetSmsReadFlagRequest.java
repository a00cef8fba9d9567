/*
 * Builds an authorized request that marks a batch of SMS messages read or unread, with the factory
 * used setting the flag. That flag is passed to one service method, and the request carries no
 * result, so loadData returns null.
 */
package com.telvelix.acl.requests;

import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.google.common.base.Joiner;

import java.util.List;

public class SetSmsReadFlagRequest extends AuthorizedRequest<Void> {

    private final List<String> messageIds;
    private final boolean read;

    private SetSmsReadFlagRequest(List<String> messageIds, boolean read) {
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

    @Override
    public Void loadData(String accessToken) {
        // Message ids are comma-joined, e.g. ["7","9"] is sent as "7,9".
        getService().markSmsAsRead(
                accessToken, Joiner.on(",").join(messageIds), read);
        return null;
    }

}
