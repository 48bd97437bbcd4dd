/*
 * Holds the profile fields of a user or group page as plain values set one by one, without any
 * checks.
 */
package com.calretra.bdbdroid.data.object;

/**
 * Profile of a user or group. friend is 1 when the signed-in user is already a friend.
 */
public class UserOrGroupInfo {
	
	private String username;
	private String displayName;
	private String name;
	private String avatarUrl;
	private int age;
	/**
	 * Gender is kept as a string, exactly as it was set.
	 */
	private String gender;
	private String city;
	private String district;
	private String countryCode;
	/**
	 * premium is a boolean, while friend and watching are ints.
	 */
	private boolean premium;
	private int friend;
	/**
	 * watching is kept as an int, like friend, rather than as a boolean.
	 */
	private int watching;
	
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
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
	public int getAge() {
		return age;
	}
	public void setAge(int age) {
		this.age = age;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	public void setPremium(boolean premium) {
		this.premium = premium;
	}
	public int getFriend() {
		return friend;
	}
	public void setFriend(int friend) {
		this.friend = friend;
	}
	public void setWatching(int watching) {
		this.watching = watching;
	}
}
