/*
 * Asks the service to switch to another account, given either an account id or a BasicAccountInfo,
 * and yields the BasicAccountInfo for it. Unlike the acl requests, loadData builds and returns a
 * retrofit2 Call rather than the loaded value. Equality and hashing rest on the account id alone.
 */
package com.telvelix.acl2.requests;

import com.telvelix.acl2.model.BasicAccountInfo;
import com.telvelix.acl2.requests.auth.AuthorizedRequest;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import retrofit2.Call;

public class SwitchAccountRequest extends AuthorizedRequest<BasicAccountInfo> {

	private final String accountId;

	/**
	 * A null or empty id throws IllegalArgumentException, so accountId is always non-empty once
	 * construction succeeds.
	 */
	public SwitchAccountRequest(String accountId) {
		super(BasicAccountInfo.class);
		Preconditions.checkArgument(!Strings.isNullOrEmpty(accountId), "Account id can't be empty. " +
				"You have to pass a valid id for the account you want to switch to");
		this.accountId = accountId;
	}

	/**
	 * A null accountInfo throws NullPointerException before getAccountId runs, and the id it
	 * returns then goes through the same empty check.
	 */
	public SwitchAccountRequest(BasicAccountInfo accountInfo) {
		this(Preconditions.checkNotNull(accountInfo, "Account info can't be null. " +
				"You have to pass the account you want to switch to.").getAccountId());
	}

	@Override
	public Call<BasicAccountInfo> loadData(String accessToken) {
		return getService().switchAccount(accessToken, accountId);
	}

	public String getAccountId() {
		return accountId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		SwitchAccountRequest that = (SwitchAccountRequest) o;

		return Objects.equal(this.accountId, that.accountId);

	}

	@Override
	public int hashCode() {
		return Objects.hashCode(accountId);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
						  .add("accountId", accountId)
						  .toString();
	}

}
