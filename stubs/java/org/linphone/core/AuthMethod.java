// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// authentication method of a challenge; named in CoreListener only.
package org.linphone.core;

/**
 * Has no constants here, unlike the engine's enum.
 */
public enum AuthMethod {

}
