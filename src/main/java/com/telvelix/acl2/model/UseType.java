/*
 * Six use categories with no attached data; their declaration order fixes their ordinal values.
 */
package com.telvelix.acl2.model;

public enum UseType {
	WIRELESS,
	HOME,

	PHONE, PHONE_OTT,
	SIMCARD,
	SIM_DATA
}
