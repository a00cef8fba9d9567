// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// a chat room. The app receives none (the stand-in has no instant messaging); it only names the type.
package org.linphone.core;

public class ChatRoom {
    /**
     * Has no constants here, unlike the engine's enum.
     */
    public enum State {
    }
}
