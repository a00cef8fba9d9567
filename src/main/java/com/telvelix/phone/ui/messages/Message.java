/*
 * Holds one message's data as a plain mutable record: message body, recipient, full sender,
 * attachment path and group ID, plus a time-based id assigned when the object is built.
 */
package com.telvelix.phone.ui.messages;

/**
 *         This class holds the info about one message.  Everything that human might want to see is in here.
 *         from/to, body, attached files, etc.
 */
public class Message {
    public String attachedFileLocation;
    public String callee;
    public String messageBody;
    public String groupID;
    public long id;
    public String fullFrom;

    /**
     * Every field takes its matching argument as given, so a null argument leaves that field null;
     * the empty-string and zero defaults set first are always overwritten a few lines later.
     */
    public Message(String message, String callee, String from, String attachedFileLocation, String groupID) {
        super();
        this.messageBody = "";
        this.callee = "";
        this.attachedFileLocation = "";
        this.groupID = "";
        this.id = 0;
        this.messageBody = message;
        this.callee = callee;
        this.attachedFileLocation = attachedFileLocation;
        this.groupID = groupID;
        // The id is the creation time in milliseconds, so two messages built within the same
        // millisecond share an id; no setter writes it or groupID, though both fields are public.
        this.id = System.currentTimeMillis();
        this.fullFrom = from;
    }

    public String getAttachedFileLocation() {
        return this.attachedFileLocation;
    }

    public String getCallee() {
        return this.callee;
    }

    public String getFullFrom() {
        return this.fullFrom;
    }

    public String getGroupID() {
        return this.groupID;
    }

    public long getId() {
        return this.id;
    }

    public String getMessageBody() {
        return this.messageBody;
    }

    public void setAttachedFileLocation(String attachedFileLocation) {
        this.attachedFileLocation = attachedFileLocation;
    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    public void setFullFrom(String from) {
        this.fullFrom = from;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

}
