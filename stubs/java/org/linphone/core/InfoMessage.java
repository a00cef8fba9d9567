// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// a SIP INFO message. The stand-in produces none; the app only names the type in listener signatures.
package org.linphone.core;

public class InfoMessage {
}
