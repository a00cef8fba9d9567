/*
 * Three update modes: none, forced and suggested.
 */
package com.telvelix.acl2.model;

public enum UpdateType {
	NONE,
	FORCE,
	SUGGEST
}
