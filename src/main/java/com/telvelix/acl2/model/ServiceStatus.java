/*
 * Three states a service can report: not found, pending or complete.
 */
package com.telvelix.acl2.model;

public enum ServiceStatus {
	NOT_FOUND,
	PENDING,
	COMPLETE
}
