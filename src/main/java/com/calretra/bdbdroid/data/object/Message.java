/*
 * Holds one private message and the sender's identity and avatar as plain fields filled through
 * setters, without any checks.
 */
package com.calretra.bdbdroid.data.object;

/**
 * A private message. userId and username are the sender's; timePosted is in seconds.
 */
public class Message {
	
	private long messageId;
	private long userId;
	private String username;
	private String displayName;
	private String avatarUrl;
	private String message;
	/**
	 * Multiply by 1000 to get milliseconds for Android's date utilities, as CommentsAdapter does
	 * with comment times.
	 */
	private long timePosted;
	/**
	 * A boolean flag, whereas Image keeps a count of unseen items.
	 */
	private boolean unseen;
	
	public void setMessageId(long messageId) {
		this.messageId = messageId;
	}
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public long getTimePosted() {
		return timePosted;
	}
	public void setTimePosted(long timePosted) {
		this.timePosted = timePosted;
	}
	public void setUnseen(boolean unseen) {
		this.unseen = unseen;
	}
}
