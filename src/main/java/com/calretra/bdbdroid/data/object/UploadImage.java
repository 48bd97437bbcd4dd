package com.calretra.bdbdroid.data.object;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * Simple class representing an image ready for upload, with
 * the imagefile and text, along with what date to upload it to.
 */
public class UploadImage implements Serializable {
	
	/**
	 * All three fields must be serializable for the whole object to serialize; File and Date both
	 * are.
	 */
	private File imageFile;
	private String imageText;
	private Date uploadDate;
	
	public File getImageFile() {
		return imageFile;
	}
	public void setImageFile(File imageFile) {
		this.imageFile = imageFile;
	}
	public String getImageText() {
		return imageText;
	}
	public void setImageText(String imageText) {
		this.imageText = imageText;
	}
	public Date getUploadDate() {
		return uploadDate;
	}
	public void setUploadDate(Date uploadDate) {
		this.uploadDate = uploadDate;
	}
}
