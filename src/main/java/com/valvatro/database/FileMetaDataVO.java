/*
 * Holds one stored row as three strings with plain getters and setters and no checks, so any field
 * stays null until it is set.
 */
package com.valvatro.database;

/**
 * Metadata of a locked file as kept in the file store: its path, a Base64 thumbnail
 * and whether it is an image ("IS_IMAGE" or "IS_NOT_IMAGE").
 */
public class FileMetaDataVO {
	private String filePath;
	private String imageData;
	/**
	 * Kept and compared as text, such as "IS_IMAGE", not as a boolean.
	 */
	private String isImage;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getImageData() {
		return imageData;
	}

	public void setImageData(String imageData) {
		this.imageData = imageData;
	}

	public String getIsImage() {
		return isImage;
	}

	public void setIsImage(String isImage) {
		this.isImage = isImage;
	}
}
