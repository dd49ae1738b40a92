package com.beltenor.base.util;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Constants of the service's own content provider (MessageItemsProvider).
 */
public final class ConstPart {

	/**
	 * MessageItemsProvider matches URIs against this authority.
	 */
	public static final String AUTHORITY = "com.beltenor.base.messages";

	private ConstPart() {
	}

	/**
	 * The chat log: one row per chat message sent or received.
	 */
	public static final class MessageItems implements BaseColumns {

		/**
		 * Only this exact path matches the provider. A URI with a row id appended is rejected by
		 * query and insert.
		 */
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/messages");

		public static final String SENDER = "sender";
		public static final String RECIPIENT = "recipient";
		public static final String SUBJECT = "subject";
		public static final String BODY = "body";
		/**
		 * System.currentTimeMillis() when the message was sent.
		 */
		public static final String DATE_SENT = "date_sent";
		/**
		 * 0 unread, 1 read.
		 */
		public static final String READ = "read";
		/**
		 * Message type, e.g. "chat".
		 */
		public static final String TYPE = "type";
		/**
		 * "sent" or "received".
		 */
		public static final String STATUS = "status";

		private MessageItems() {
		}
	}
}
