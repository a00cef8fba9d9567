/*
 * Models one SMS or MMS record, with sender, recipients, body, dates, read and deleted flags, and
 * an optional header describing a multipart message. Identity rests on id alone: equals and
 * hashCode both use only that field. This lets the same message arriving twice collapse into one
 * entry in a set or map.
 */
package com.telvelix.acl2.model;

import com.google.common.base.Objects;

import java.util.Date;
import java.util.List;

public class SmsMessage {

	/**
	 * Non-static inner class, so creating one directly needs an enclosing SmsMessage instance. Its
	 * boxed fields may be null when a message has no header data.
	 */
	public class UserDataHeader {

		public Integer messageId;
		public Integer partNumber;
		public Integer totalParts;

		public Integer getMessageId() {
			return messageId;
		}

		public Integer getPartNumber() {
			return partNumber;
		}

		public Integer getTotalParts() {
			return totalParts;
		}
	}

	public String body;
	public Date date;
	public boolean deleted;
	public String from;
	public String groupId;
	public String id;
	public String mediaFileUrl;
	public Date modificationDate;
	public boolean read;
	public List<String> recipients;
	public String to;
	public UserDataHeader userDataHeader;

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null || SmsMessage.class != obj.getClass()) {
			return false;
		} else {
			SmsMessage that = SmsMessage.class.cast(obj);
			// Guava's Objects.equal treats two nulls as equal, so all messages without an id
			// compare equal to each other.
			return Objects.equal(id, that.id);
		}
	}

	public String getBody() {
		return body;
	}

	public Date getDate() {
		return date;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public String getFrom() {
		return from;
	}

	public String getGroupId() {
		return groupId;
	}

	public String getId() {
		return id;
	}

	public String getMediaFileUrl() {
		return mediaFileUrl;
	}

	public Date getModificationDate() {
		return modificationDate;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public boolean isRead() {
		return read;
	}

	public String getTo() {
		return to;
	}

	public UserDataHeader getUserDataHeader() {
		return userDataHeader;
	}

	@Override
	public int hashCode() {
		// Consistent with equals because it hashes only id. Changing id after the message is in a
		// HashSet or HashMap leaves it unreachable there.
		return Objects.hashCode(id);
	}

}
