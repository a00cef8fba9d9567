/*
 * Holds the group, media and message identifiers returned for a sent SMS, and normalises the
 * message id when it is read.
 */
package com.telvelix.acl2.model;

public class SendSmsResponse {

	public String groupId;
	public String mediaFileUrl;
	public String messageId;

	public String getGroupId() {
		return groupId;
	}

	public String getMediaFileUrl() { return mediaFileUrl; }

	public String getMessageId() {
		// Strips every hyphen on each call, so "ab-12-cd" reads as "ab12cd". The public field
		// keeps the raw form, and the call throws NullPointerException if messageId was never set.
		return messageId.replace("-", "");
	}

}
