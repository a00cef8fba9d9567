/*
 * Result of an identity submission or lookup. It holds a Status, an optional message, the person's
 * names and identity details, country, and a list of file references. Every field is public and
 * may stay null, so callers check status before trusting the rest.
 */
package com.telvelix.acl2.model;

import java.util.List;

public class UserIdentityResponse {

	/**
	 * INVALID_FILE_TYPE is kept separate from ERROR, so callers can tell a rejected file from
	 * other failures.
	 */
	public enum Status {
		OK, ERROR, INVALID_FILE_TYPE
	}

	public Country country;
	public List<String> files;
	public String firstName;
	public String identityNumber;
	public IdentityType identityType;
	public String lastName;
	public String message;
	public Status status;

	public Country getCountry() { return country; }

	public List<String> getFiles() { return files; }

	public String getFirstName() { return firstName; }

	public String getIdentityNumber() { return identityNumber; }

	public IdentityType getIdentityType() { return identityType; }

	public String getLastName() { return lastName; }

	public String getMessage() { return message; }

	public Status getStatus() { return status; }

}
