/*
 * Builds an authorized request that deletes or undeletes a batch of SMS messages by id. The
 * private constructor leaves the static factories as the only way to choose which. The result type
 * is Void, so loadData returns null after the service call.
 */
package com.telvelix.acl.requests;

import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.google.common.base.Joiner;

import java.util.List;

public class SetSmsDeletedFlagRequest extends AuthorizedRequest<Void> {

	private final List<String> messageIds;
	private final boolean      delete;

	private SetSmsDeletedFlagRequest(List<String> messageIds, boolean delete) {
		super(Void.class);

		this.messageIds = messageIds;
		this.delete = delete;
	}

	public static SetSmsDeletedFlagRequest delete(List<String> messageIds) {
		return new SetSmsDeletedFlagRequest(messageIds, true);
	}

	public static SetSmsDeletedFlagRequest undelete(List<String> messageIds) {
		return new SetSmsDeletedFlagRequest(messageIds, false);
	}

	@Override
	public Void loadData(String accessToken) {
		// Message ids travel as one comma-joined string, and the flag picks which service method
		// receives it.
		if (!delete) {
			getService().undeleteSms(
					accessToken, Joiner.on(",").join(messageIds));
		} else {
			getService().deleteSms(
					accessToken, Joiner.on(",").join(messageIds));
		}
		return null;
	}

}
