/*
 * String constants shared by the package: two fully qualified action names for new and transcribed
 * voicemail, and five short keys for caller id, start and stop time, message id and body.
 */
package com.telvelix.acl2;

public interface IntentMessages {
    String NEW_VOICEMAIL_RECEIVED = "com.telvelix.acl2.NEW_VOICEMAIL_RECEIVED";
    String NEW_TRANSCRIBED_VOICEMAIL_RECEIVED = "com.telvelix.acl2.NEW_TRANSCRIBED_VOICEMAIL_RECEIVED";
    String VOICEMAIL_EXTRA_CALLER_ID = "caller_id";
    String VOICEMAIL_EXTRA_START_TIME = "start_time";
    String VOICEMAIL_EXTRA_STOP_TIME = "stop_time";
    String TRANSCRIBED_VOICEMAIL_ID = "msg_id";
    String TRANSCRIBED_VOICEMAIL_BODY = "body";
}
