/*
 * Holds one group's id, display name, avatar, upload rates, unseen-item count, member count and
 * upload permission, filled through setters by a parser. It implements UserOrGroupItem for shared
 * user/group handling. Its natural order puts groups with more new items first and breaks ties by
 * display name.
 */
package com.calretra.bdbdroid.data.object;

public class Group implements Comparable<Group>, UserOrGroupItem {
	
	private long id;
	private String name;
	private String username;
	private int imagesPerWeek;
	private int imagesPerDay;
	private String avatarUrl;
	private int newItems;
	private int numberOfMembers;
	private boolean allowedToUpload;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getDisplayName() {
		return name;
	}
	public String getUsername() {
		return username;
	}
	public void setDisplayName(String name) {
		this.name = name;
	}
	public int getImagesPerWeek() {
		return imagesPerWeek;
	}
	public void setImagesPerWeek(int imagesPerWeek) {
		this.imagesPerWeek = imagesPerWeek;
	}
	public int getImagesPerDay() {
		return imagesPerDay;
	}
	public void setImagesPerDay(int imagesPerDay) {
		this.imagesPerDay = imagesPerDay;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	public int getNewItems() {
		return newItems;
	}
	/**
	 * Satisfies UserOrGroupItem; it reads the same field as getNumberOfMembers.
	 */
	public int getNumOfMembers() {
		return numberOfMembers;
	}
	public void setNewItems(int newItems) {
		this.newItems = newItems;
	}
	public boolean isAllowedToUpload() {
		return allowedToUpload;
	}
	public void setAllowedToUpload(boolean allowedToUpload) {
		this.allowedToUpload = allowedToUpload;
	}
	
	@Override
	public int compareTo(Group another) {
		// Orders by new items, highest first: if this has 2 and another has 5, the result is 5 - 2
		// = 3, so this sorts after. On equal counts it uses case-sensitive String order of the
		// display names, so both names must be non-null.
		return another.getNewItems() == getNewItems() 
				? this.getDisplayName().compareTo(another.getDisplayName()) : another.getNewItems() - this.getNewItems();
	}
	public int getNumberOfMembers() {
		return numberOfMembers;
	}
	public void setNumberOfMembers(int numberOfMembers) {
		this.numberOfMembers = numberOfMembers;
	}
}
