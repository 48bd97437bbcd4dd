package com.calretra.bdbdroid.data.object;

/**
 * A comment on an image. A reply has the id of the comment it answers as parentCommentId; a
 * top-level comment has 0. time is in seconds.
 */
public class Comment {
	
	private long commentId;
	private long parentCommentId;
	private long userId;
	private String text;
	private long time;
	private String displayName;
	private String avatarUrl;
	private boolean unseen;
	
	public long getCommentId() {
		return commentId;
	}
	public void setCommentId(long commentId) {
		this.commentId = commentId;
	}
	public long getParentCommentId() {
		return parentCommentId;
	}
	public void setParentCommentId(long parentCommentId) {
		this.parentCommentId = parentCommentId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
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
	public void setUnseen(boolean unseen) {
		this.unseen = unseen;
	}
}
