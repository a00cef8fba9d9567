/*
 * Shared constants: a day in milliseconds (86,400,000), a key name, and the scheme and host path
 * that request URLs are built from.
 */
package com.telvelix.vvm.network;

public interface Constants {

    public static final int ONE_DAY = 1000 * 60 * 60 * 24;

	public static final String checkVVMEntitlement= "checkVVMEntitlement_time_passed";

	public static final String PATH_PROTOCOL = "https";

	public static final String PATH_BASE_URL = "api.voicemail-service.example/api";
}
