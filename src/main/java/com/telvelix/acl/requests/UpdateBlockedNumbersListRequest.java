/*
 * Sends a string of phone numbers to the service's blocked-list update and returns its
 * BlockedNumberResponse. Equality, hash code and string form rest only on that number string.
 */
package com.telvelix.acl.requests;

import android.content.Context;

import com.telvelix.acl.model.BlockedNumberResponse;
import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

public class UpdateBlockedNumbersListRequest extends AuthorizedRequest<BlockedNumberResponse> {

	private final String phoneNumbersToAdd;

	/**
	 * The string is passed to updateCallBlockedList unchanged, with no splitting or checks here,
	 * and a null value is kept as given. The context argument is not stored.
	 */
	public UpdateBlockedNumbersListRequest(Context context, String phoneNumbersToAdd) {
		super(BlockedNumberResponse.class);
		this.phoneNumbersToAdd = phoneNumbersToAdd;
	}

	@Override
	public BlockedNumberResponse loadData(String accessToken) {
		return getService().updateCallBlockedList(accessToken, phoneNumbersToAdd);
	}

	public String getPhoneNumbersToAdd() {
		return phoneNumbersToAdd;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		UpdateBlockedNumbersListRequest that = (UpdateBlockedNumbersListRequest) o;

		return Objects.equal(this.phoneNumbersToAdd, that.phoneNumbersToAdd);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(phoneNumbersToAdd);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
						  .add("phoneNumbersToAdd", phoneNumbersToAdd)
						  .toString();
	}

}
