/*
 * Builds an authorized request that marks a batch of calls read or unread, with the static factory
 * used setting the flag. Unlike the delete requests, a single service method takes the flag
 * directly.
 */
package com.telvelix.acl.requests;

import com.telvelix.acl.requests.auth.AuthorizedRequest;
import com.google.common.base.Joiner;

import java.util.List;

public class SetCallReadFlagRequest extends AuthorizedRequest<Void> {

	private final List<String> callIds;
	private final boolean read;

	private SetCallReadFlagRequest(List<String> callIds, boolean read) {
		super(Void.class);
		this.callIds = callIds;
		this.read = read;
	}

	public static SetCallReadFlagRequest read(List<String> callIds) {
		return new SetCallReadFlagRequest(callIds, true);
	}

	public static SetCallReadFlagRequest unread(List<String> callIds) {
		return new SetCallReadFlagRequest(callIds, false);
	}

	@Override
	public Void loadData(String accessToken) {
		// Ids are comma-joined into one string; an empty list gives an empty string.
		getService().markCallAsRead(
				accessToken, Joiner.on(",").join(callIds), read);
		return null;
	}

}
