// Stand-in for the Linphone SIP/VoIP engine (org.linphone.core, a native library not served here):
// result of a version check; named in CoreListener only.
package org.linphone.core;

/**
 * Has no constants, unlike Linphone's result enum.
 */
public enum VersionUpdateCheckResult {

}
