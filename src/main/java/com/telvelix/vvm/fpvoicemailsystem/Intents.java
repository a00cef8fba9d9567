/*
 * Collects string constants, implicitly public, static and final because they sit in an interface,
 * that name downloader broadcasts (message, update, requested, started, all finished), the extra
 * that carries a broadcast message, and downloader request keys for a message id, message loading,
 * voicemail update and a download count.
 */
package com.telvelix.vvm.fpvoicemailsystem;

public interface Intents {
    String EXTRA_BROADCASTED_MESSAGE = "com.telvelix.fpvvm.EXTRA_BROADCASTED_MESSAGE";
    String BROADCAST_DOWNLOADER_MSG = "com.telvelix.fpvvm.DOWNLOADER_MESSAGE";
    String BROADCAST_DOWNLOADER_UPDATE = "com.telvelix.fpvvm.DOWNLOADER_UPDATE";
    String BROADCAST_DOWNLOADER_REQUESTED = "com.telvelix.fpvvm.BROADCAST_REQUESTED";
    String BROADCAST_DOWNLOADER_STARTED = "com.telvelix.fpvvm.BROADCAST_STARTED";
    String DOWNLOADER_REQUEST = "com.telvelix.fpvvm.download.request";
    String DOWNLOADER_MSG_ID = "com.telvelix.fpvvm.download.msg_id";
    String DOWNLOADER_REQUEST_LOAD_MESSAGES = "com.telvelix.fpvvm.download.load_messages";
    String DOWNLOADER_REQUEST_UPDATE_VM = "com.telvelix.fpvvm.download.update_vm";
    String DOWNLOADER_DOWNLOAD_COUNT = "com.telvelix.download.count";
    String BROADCAST_DOWNLOADER_ALL_FINISHED = "com.telvelix.fpvvm.DOWNLOADER_ALL_FINISHED";
}
