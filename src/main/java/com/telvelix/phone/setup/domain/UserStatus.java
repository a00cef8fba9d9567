/*
 * Enumerates user setup states, including a separate server-error value.
 */
package com.telvelix.phone.setup.domain;

public enum UserStatus {
	CAN_CONFIG,
	CAN_ACTIVATE,
	CAN_BYOD,
	CAN_OTT,
	SERVER_ERROR;
}
