package com.telvelix.acl2.model;

import java.util.List;

/**
 * Object model for responses from SMS endpoints.
 *
 */
public class ListSmsResponse {
    /**
     * The messages list is null when the response leaves it out.
     */
    public List<SmsMessage> messages;

    public List<SmsMessage> getMessages() {
        return this.messages;
    }
}
