/*
 * Read-only SMS record whose identity is its id alone. Two messages with the same id are equal and
 * hash alike even if their bodies, dates or flags differ, so a Set or Map keeps only one of them.
 * Two messages with null ids are also equal.
 */
package com.telvelix.acl.model;

import com.google.common.base.Objects;

import java.util.Date;
import java.util.List;

public class SmsMessage {
	private String id;
	private Date date;
	private String from;
	private String mediaFileUrl;
	private List<String> recipients;
	private UserDataHeader userDataHeader;
	private String body;
	private boolean read;
	private boolean deleted;
	private Date modificationDate;

	public String getId() {
		return id;
	}

	public Date getDate() {
		return date;
	}

	public String getBody() {
		return body;
	}

	public String getMediaFileUrl() {
		return mediaFileUrl;
	}

	public String getFrom() {
		return from;
	}

	public List<String> getRecipients() {
		return recipients;
	}

	public UserDataHeader getUserDataHeader() {
		return userDataHeader;
	}

	public boolean isRead() {
		return read;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public Date getModificationDate() {
		return modificationDate;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The getClass comparison means a subclass instance never equals a plain SmsMessage, even
		// with the same id.
		if (o == null || getClass() != o.getClass()) return false;
		SmsMessage that = (SmsMessage) o;
		return Objects.equal(id, that.id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	/**
	 * Non-static inner class, so each header instance is bound to an enclosing SmsMessage; all
	 * three fields are nullable Integers.
	 */
	private class UserDataHeader {
		private Integer messageId;
		private Integer partNumber;
		private Integer totalParts;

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
}
