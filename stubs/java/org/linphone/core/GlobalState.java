// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// global state of the core; named in CoreListener only, no state is read by the app.
package org.linphone.core;

/**
 * Has no constants, unlike Linphone's GlobalState (Off, Startup, On and more).
 */
public enum GlobalState {

}
