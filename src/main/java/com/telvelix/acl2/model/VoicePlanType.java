package com.telvelix.acl2.model;

/**
 * MAIN and GLOBAL kinds of voice plan.
 */
public enum VoicePlanType {
	MAIN,
	GLOBAL
}
