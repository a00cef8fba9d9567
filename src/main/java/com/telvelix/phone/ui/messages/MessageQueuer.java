package com.telvelix.phone.ui.messages;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * This class deals with the queuing of sending messages.  The object holds a list of message objects and
 * iterates through them.  It is a global, constant object that is used to store and handle the Message objects.
 */
public class MessageQueuer {
    public static ConcurrentLinkedQueue messageList = new ConcurrentLinkedQueue();

    /**
     * Enqueues at the tail. The queue is unbounded and lock-free, so callers on any thread may add
     * without synchronising.
     */
    public static void addToQueue(Message _sms) {
        messageList.add(_sms);
    }

    /**
     * Only peeks: the head stays queued until removeMessage is called, and this returns null when
     * the queue is empty.
     */
    public static Message getNextMessage() {
        return (Message)messageList.peek();
    }

    public static int getSize() {
        return messageList.size();
    }

    public static boolean hasNext() {
        return !messageList.isEmpty();
    }

    public static void removeAll() {
        if (messageList != null) {
            messageList.clear();
        }
    }

    /**
     * Drops the head after a send. It does nothing on an empty queue.
     */
    public static void removeMessage() {
        messageList.poll();
    }
}
