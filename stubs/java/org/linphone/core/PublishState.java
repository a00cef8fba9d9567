// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// presence publish state; named in CoreListener only.
package org.linphone.core;

/**
 * Has no constants, unlike Linphone's PublishState.
 */
public enum PublishState {

}
