/*
 * Holds one image's ids, caption, links, unseen counts and location as plain fields with getters
 * and setters, without any checks.
 */
package com.calretra.bdbdroid.data.object;

/**
 * An image in a diary. Timestamps are in seconds. Latitude and longitude are null and accuracy is
 * -1 when the image has no location.
 */
public class Image {
	
	private long uploaderId;
	private long imageId;
	private long uploadedTimestamp;
	private long uploadedToDateTimestamp;
	private String text;
	private String imageUrl;
	/**
	 * ImagesAdapter loads this URL into each grid cell.
	 */
	private String thumbnailUrl;
	/**
	 * Each rendition size has its own URL, separate from imageUrl and thumbnailUrl.
	 */
	private String image720x480Url;
	private String image1260x840Url;
	private String image1900x1000Url;
	/**
	 * A count, not a flag, unlike the boolean unseen on Comment and Message.
	 */
	private int unseen;
	/**
	 * CommentedImagesAdapter shows this number on each thumbnail.
	 */
	private int unseenComments;
	private String dayviewsLink;
	/**
	 * Latitude and longitude are kept as strings, so a caller must parse them before doing any
	 * arithmetic.
	 */
	private String latitude;
	private String longitude;
	private int accuracy;
	
	public long getUploaderId() {
		return uploaderId;
	}
	public void setUploaderId(long uploaderId) {
		this.uploaderId = uploaderId;
	}
	public long getImageId() {
		return imageId;
	}
	public void setImageId(long imageId) {
		this.imageId = imageId;
	}
	public void setUploadedTimestamp(long uploadedTimestamp) {
		this.uploadedTimestamp = uploadedTimestamp;
	}
	public long getUploadedToDateTimestamp() {
		return uploadedToDateTimestamp;
	}
	public void setUploadedToDateTimestamp(long uploadedToDateTimestamp) {
		this.uploadedToDateTimestamp = uploadedToDateTimestamp;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}
	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	public void setImage720x480Url(String image720x480Url) {
		this.image720x480Url = image720x480Url;
	}
	public String getImage1260x840Url() {
		return image1260x840Url;
	}
	public void setImage1260x840Url(String image1260x840Url) {
		this.image1260x840Url = image1260x840Url;
	}
	public void setImage1900x1000Url(String image1900x1000Url) {
		this.image1900x1000Url = image1900x1000Url;
	}
	public int getUnseen() {
		return unseen;
	}
	public void setUnseen(int unseen) {
		this.unseen = unseen;
	}
	public int getUnseenComments() {
		return unseenComments;
	}
	public void setUnseenComments(int unseenComments) {
		this.unseenComments = unseenComments;
	}
	public String getDayviewsLink() {
		return dayviewsLink;
	}
	public void setDayviewsLink(String dayviewsLink) {
		this.dayviewsLink = dayviewsLink;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public int getAccuracy() {
		return accuracy;
	}
	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}
}
