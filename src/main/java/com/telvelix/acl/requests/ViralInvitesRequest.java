/*
 * Sends a Contacts object to the service's viral-invites call and returns the PlainJsonStatus it
 * answers with. Equality and hashing delegate to that Contacts object, so they are only as strict
 * as its own equals and hashCode.
 */
package com.telvelix.acl.requests;

import com.telvelix.acl.model.Contacts;
import com.telvelix.acl.model.PlainJsonStatus;
import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class ViralInvitesRequest extends AuthorizedRequest<PlainJsonStatus> {

	private final Contacts contacts;

	/**
	 * A null contacts value is stored without a check and handed to the service as is.
	 */
	public ViralInvitesRequest(Contacts contacts) {
		super(PlainJsonStatus.class);

		this.contacts = contacts;
	}

	@Override
	public PlainJsonStatus loadData(String accessToken) {
		return getService().sendViralInvites(accessToken, contacts);
	}

	public Contacts getContacts() {
		return contacts;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ViralInvitesRequest that = (ViralInvitesRequest) o;

		return Objects.equal(this.contacts, that.contacts);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(contacts);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
						  .add("contacts", contacts)
						  .toString();
	}

}
