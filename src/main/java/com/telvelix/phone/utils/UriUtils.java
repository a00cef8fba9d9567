/*
 * Helpers for handling nullable Uris and for pulling a number or SIP-style address out of an
 * incoming intent. extractNumberFromIntent first asks the platform's PhoneNumberUtils. When that
 * yields nothing, it parses the intent data by action and scheme, and finally trims contact-app
 * suffixes.
 */
package com.telvelix.phone.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

public class UriUtils {

	public static final String SCHEME_IMTO = "imto";
	public static final String AUTHORITY_SKYPE = "skype";
	public static final String AUTHORITY_SIP = "sip";
	public static final String AUTHORITY_CSIP = "csip";

	public static final String SCHEME_TEL = "tel";
	public static final String SCHEME_SMSTO = "smsto";

	/**
	 * @param uri the uri
	 * @return true if the uri is a sip similar style
	 */
	public static boolean isUriNumber(String uri) {
		// Example: alice%40host counts as an address, since %40 is the URL-encoded form of @.
		return uri != null && (uri.contains("@") || uri.contains("%40"));
	}

	public static String uriToString(Uri uri) {
		return uri == null ? null : uri.toString();
	}

	public static Uri parseUriOrNull(String uriAsString) {
		return uriAsString == null ? null : Uri.parse(uriAsString);
	}

	/**
	 * Two nulls count as equal; exactly one null does not.
	 */
	public static boolean areEqual(Uri a, Uri b) {
		if (a == null && b == null) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		return a.equals(b);
	}

	public static String extractNumberFromIntent(Intent intent, Context context) {
		if (intent == null) {
			return null;
		}

		String action = intent.getAction();
		Uri data = intent.getData();
		String number = null;
		if (data != null && action != null) {
			number = PhoneNumberUtils.getNumberFromIntent(intent, context);
		}
		if (number == null) {
			// all other syntaxes and subtypes
			if (action != null && data != null) {
				String scheme = data.getScheme();
				if (scheme != null) {
					scheme = scheme.toLowerCase();
				}
				// SENDTO with imto takes the last path segment only for sip, csip or skype
				// authorities; smsto takes the number without separators; any other scheme leaves
				// number null.
				if (action.equalsIgnoreCase(Intent.ACTION_SENDTO)) {
					if (SCHEME_IMTO.equals(scheme)) {
						String authority = data.getAuthority();
						if (AUTHORITY_CSIP.equals(authority) ||
								AUTHORITY_SIP.equals(authority) ||
								AUTHORITY_SKYPE.equals(authority)) {
							number = data.getLastPathSegment();
							// forget the case "pass more than one"
						}
						// forget the case "pass nobody"
					} else {
						if (SCHEME_SMSTO.equals(scheme)) {
							number = PhoneNumberUtils.stripSeparators(data.getSchemeSpecificPart());
						}
						// forget the case "pass nobody"
					}
				} else {
					// Any other action takes the whole scheme-specific part with separators kept,
					// e.g. tel:555-1234 gives 555-1234.
					number = data.getSchemeSpecificPart();
				}
				// forget the case "pass nobody"
			}
		} else {
			if (action != null && data != null) {
				String scheme = data.getScheme();
				if (scheme != null) {
					scheme = scheme.toLowerCase();
					// A number found by the platform has its separators stripped only for smsto
					// and tel schemes.
					if (SCHEME_SMSTO.equals(scheme) || SCHEME_TEL.equals(scheme)) {
						number = PhoneNumberUtils.stripSeparators(number);
					}
				}
			}
		}
		//	contacts VOIP split
		if (number != null && number.contains("other")) {
			// A number containing other keeps only its first space-separated word, e.g. 5551234
			// other becomes 5551234.
			number = number.split(" ")[0];
		}
		return number;
	}
}
