/*
 * Read-only accessors shared by user and group entries; Group implements it.
 */
package com.calretra.bdbdroid.data.object;

public interface UserOrGroupItem {
	public long getId();
	public String getDisplayName();
	public String getUsername();
	public int getNewItems();
	public int getNumOfMembers();
	public String getAvatarUrl();
}
