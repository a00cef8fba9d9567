/*
 * Sends the usePV flag to the service as the incoming-call preference and returns nothing.
 * Equality, hash code and string form all rest on that one flag, so two requests carrying the same
 * value compare equal and hash alike.
 */
package com.telvelix.acl.requests;

import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class SetIncomingCallPrefRequest extends AuthorizedRequest<Void> {

	private final boolean usePV;

	public SetIncomingCallPrefRequest(boolean usePV) {
		super(Void.class);
		this.usePV = usePV;
	}

	@Override
	public Void loadData(String accessToken) {
		getService().setIncomingCallPreference(accessToken, usePV);
		return null;
	}

	public boolean isUsePV() {
		return usePV;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SetIncomingCallPrefRequest that = (SetIncomingCallPrefRequest) o;

		// Objects.equal boxes both booleans, so this gives the same result as comparing them with
		// ==.
		return Objects.equal(this.usePV, that.usePV);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(usePV);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
						  .add("usePV", usePV)
						  .toString();
	}

}
