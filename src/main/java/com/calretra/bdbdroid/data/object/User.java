package com.calretra.bdbdroid.data.object;

/**
 * A friend or followed user. Sorts like Group: the most new items first, then by display name.
 * userType is 0 for a friend and 1 for a followed user.
 */
public class User implements Comparable<User>, UserOrGroupItem {
	
	private long id;
	private String username;
	private String displayName;
	private String name;
	private String avatarUrl;
	private int newItems;
	private String dayviewsLink;
	private int userType;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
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
	public void setNewItems(int newItems) {
		this.newItems = newItems;
	}
	/**
	 * Users have no members; -1 tells the list adapters this is not a group.
	 */
	public int getNumOfMembers() {
		return -1;
	}
	public String getDayviewsLink() {
		return dayviewsLink;
	}
	public void setDayviewsLink(String dayviewsLink) {
		this.dayviewsLink = dayviewsLink;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
	}
	
	@Override
	public int compareTo(User another) {
		return another.getNewItems() == getNewItems() 
				? this.getDisplayName().compareTo(another.getDisplayName()) : another.getNewItems() - this.getNewItems();
	}
}
