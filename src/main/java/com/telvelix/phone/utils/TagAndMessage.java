/*
 * Pairs a log message with a tag prefixed by the creating thread's id, e.g. [tid:12]Net.
 */
package com.telvelix.phone.utils;

public class TagAndMessage {

    public String tag;
    public String message;

    public TagAndMessage(String tag, String message) {
        this.tag = String.format("[tid:%d]%s", Thread.currentThread().getId(), tag);
        this.message = message;
    }
}
