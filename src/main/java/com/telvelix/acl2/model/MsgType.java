package com.telvelix.acl2.model;

/**
 * Message Type enum for use with SMS display or other apps.
 *
 */
public enum MsgType {
    /**
     * Kinds of message that can be shown.
     */
    PHONE_CALL,
    MISSED_CALL,
    SMS,
    MMS,
    VVM_MSG,
    SETTING,
    NOTIFICATION,
    VVM_TRANSCRIPT,
    SMS_STATUS,
    MARKETING_NOTIFICATION,
}
