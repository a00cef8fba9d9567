/*
 * Builds an authorized request that deletes or undeletes a batch of calls. The constructor is
 * private, so the static factory chosen fixes which one it is. Nothing comes back, so the result
 * type is Void.
 */
package com.telvelix.acl.requests;

import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.google.common.base.Joiner;

import java.util.List;

public class SetCallDeletedFlagRequest extends AuthorizedRequest<Void> {

	private final List<String> callIds;
	private final boolean delete;

	private SetCallDeletedFlagRequest(List<String> callIds, boolean delete) {
		super(Void.class);

		this.callIds = callIds;
		this.delete = delete;
	}

	public static SetCallDeletedFlagRequest delete(List<String> callIds) {
		return new SetCallDeletedFlagRequest(callIds, true);
	}

	public static SetCallDeletedFlagRequest undelete(List<String> callIds) {
		return new SetCallDeletedFlagRequest(callIds, false);
	}

	@Override
	public Void loadData(String accessToken) {
		// The flag picks the service method, and the ids go as one comma-joined string, e.g.
		// ["a","b"] becomes "a,b".
		if (!delete) {
			getService().undeleteCall(
					accessToken, Joiner.on(",").join(callIds));
		} else {
			getService().deleteCall(
					accessToken, Joiner.on(",").join(callIds));
		}
		return null;
	}
}
