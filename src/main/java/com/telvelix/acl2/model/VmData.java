package com.telvelix.acl2.model;

/**
 * One voicemail of the summary: where its audio is fetched, its ids, caller and time (epoch ms).
 */
public class VmData {

    /**
     * Address of the audio itself, separate from the file and recording ids.
     */
    public String url;
    public String fileId;
    public String recordingSid;
    public String from;
    /**
     * Epoch milliseconds; a missing value reads as 0, never null.
     */
    public long tstamp;

    public String getUrl() {
        return url;
    }

    public String getFileId() {
        return fileId;
    }

    public String getRecordingSid() {
        return recordingSid;
    }

    public String getFrom() {
        return from;
    }

    public long getTstamp() {
        return tstamp;
    }
}
