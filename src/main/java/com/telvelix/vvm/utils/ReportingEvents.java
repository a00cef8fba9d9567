/*
 * Event names and parameter keys passed to RemoteReporting; interface fields are implicitly
 * public, static and final, and indented constants are the parameter keys or values paired with
 * the event above them.
 */
package com.telvelix.vvm.utils;

public interface ReportingEvents {
     String VOICEMAIL_CALLOUT = "voicemail_callout";
     String VOICEMAIL_TEXT = "voicemail_text";
     String VOICEMAIL_CONTACT_VIEWED = "voicemail_contact_viewed";
     String VOICEMAIL_CONTACT_ADD = "voicemail_contact_added";
    public String VOICEMAIL_DOWNLOADED = "voicemail_downloaded";
        /**
         * Parameter key for VOICEMAIL_DOWNLOADED, with "finished" or "began" as its value.
         */
        String VOICEMAIL_DOWNLOADED_STATUS_PARAM = "status";
        String VOICEMAIL_DOWNLOADED_STATUS_FINISHED = "finished";
        String VOICEMAIL_DOWNLOADED_STATUS_BEGAN = "began";
    String CLICK_NOTIFICATION = "";
    String TRANSCRIPTION_COPIED = "";
    String VOICEMAIL_TRANSCRIPTION_COPIED = "transcription_copied";
    String NEVER_OPENED_DELETE = "";
    String VOICEMAIL_CHECKED = "voicemail_checked";
        /**
         * Parameter key for VOICEMAIL_CHECKED; the five values below name how the message was
         * checked.
         */
        String VOICEMAIL_CHECKED_METHOD_PARAM = "method";
        String VOICEMAIL_CHECKED_METHOD_RAISE = "raise-to_listen";
        String VOICEMAIL_CHECKED_METHOD_SPEAKER = "speaker";
        String VOICEMAIL_CHECKED_METHOD_BLUETOOTH = "bluetooth";
        String VOICEMAIL_CHECKED_METHOD_PLAY = "play";
        String VOICEMAIL_CHECKED_METHOD_TRANSCRIPT = "transcript";
    public String VOICEMAIL_DELETE_REQUEST = "voicemail_delete_request";
    /**
     * Same key string as VOICEMAIL_CHECKED_METHOD_PARAM, paired here with "swipe" or "button".
     */
    public String VOICEMAIL_DELETE_METHOD_PARAM = "method";
        String VOICEMAIL_DELETE_METHOD_SWIPE = "swipe";
        String VOICEMAIL_DELETE_METHOD_BUTTON = "button";
    String DELETE_SWIPE_REQUEST = "";
    String DELETE_SWIPE_FINISH = "";
    String DELETE_BUTTON_REQUEST = "";
    String DELETE_BUTTON_FINISH = "";
    String DELETE_ERROR = "";
    /**
     * Outcome events for a delete, with "success" and "check" as their parameter keys.
     */
    String VOICEMAIL_DELETE_SUCCESS = "voicemail_delete_success";
    String VOICEMAIL_DELETE_FAIL = "voicemail_delete_fail";
    String VOICEMAIL_DELETE_SUCCESS_PARAM = "success";
        String VOICEMAIL_DELETE_CHECKED_PARAM = "check";
    /**
     * Reported by the delete responder in VoicemailInitialize: ID_NULL when the request has no
     * msgId, DB_NULL when no row matches it.
     */
    String VOICEMAIL_DELETE_ID_NULL = "voicemail_id_null";
    String VOICEMAIL_DELETE_DB_NULL = "voicemail_db_null";
    /**
     * Chosen after the row is deleted: NEVER_SAVED when the file is absent and its saved timestamp
     * is not positive, MISSING when absent with a positive timestamp, CANNOT when File.delete
     * returns false.
     */
    String VOICEMAIL_DELETE_FILE_NEVER_SAVED = "voicemail_delete_file_never_saved";
    String VOICEMAIL_DELETE_FILE_MISSING = "voicemail_delete_file_missing";
    String VOICEMAIL_DELETE_FILE_CANNOT = "voicemail_delete_file_cannot";

    public String PROXIMITY_SENSOR = "";
    public String EAR_SPEAKER = "";
    public String LOUD_SPEAKER = "";
    public String BLUETOOTH_SPEAKER = "";

    //TODO fix all these
    public String AUTO_LOGIN_SINGLE_SUCCESS = "";
    public String AUTO_LOGIN_SINGLE_FAILURE = "";
    public String AUTO_LOGIN_DUAL_SUCCESS = "";
    public String AUTO_LOGIN_DUAL_FAILURE = "";
    public String MANUAL_LOGIN = "";

    public String AUTH_FAILED = "login_success";
    public String AUTH_SUCCESSFUL = "login_success";
        public String AUTH_TYPE_PARAM = "type";
        public String AUTH_TYPE_DUAL_SIM = "dual-sim";
        public String AUTH_TYPE_SIM = "sim";
        public String AUTH_TYPE_DEVICE = "device";
        public String AUTH_TYPE_MANUAL = "manual";

    // These next three all have the same event prefix "vvm_int_"
    public String INT_DISPLAY = "vvm_int_display";
    public String INT_TRY_TAP = "vvm_int_try_tap";
    public String INT_CANCEL_TAP = "vvm_int_cancel_tap";

        public String DLG_OTT_UPSELL = "vvm_dlg_ott-upsell_display";
            String DLG_OTT_UPSELL_OK = "vvm_dlg_ott-upsell_display";

        public String GREETING_RECORDED = "greeting_recorded";
        public String GREETING_UPLOAD_SUCCESS = "greeting_upload_success";
        public String GREETING_UPLOAD_FAIL_PARTIAL = "greeting_upload_fail_";

        public String CUSTOM_GREETING_ACTIVITY = "";
        public String CUSTOM_GREETING_SENDING = "";
        public String CUSTOM_GREETING_SENT = "";

    public String TRANSCRIPTION_NOT_AVAILABLE = "transcription_not_available";

}
