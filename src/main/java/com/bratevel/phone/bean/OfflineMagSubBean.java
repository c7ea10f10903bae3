/*
 * Serializable record behind plain getters and setters that neither check nor copy values. Several
 * attributes come twice, once plain and once with a _tuwen suffix (path, state, readProgress,
 * fileSize), and each copy is read and written separately. Nothing keeps the two copies in step,
 * so callers must update whichever one they mean. The only non-zero defaults are the two state
 * fields.
 */
package com.bratevel.phone.bean;

import java.io.Serializable;

public class OfflineMagSubBean implements Serializable {
	/**
	 * Kept fixed so objects serialized earlier still deserialize after compatible field changes;
	 * changing it makes those older streams unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String fileId;
	private String thumbnailURL;
	private String url;
	private String path;
	private String title;
	private String createDate;
	private String issue;
	private String file_tuwen;
	private String xtype_tuwen;
	private String path_tuwen;
	private String superId;
	private String protectKey;
	private String type;
	/**
	 * Starts at -1, not 0, so a freshly built bean can be told apart from one explicitly given
	 * state 0; state_tuwen follows the same rule independently.
	 */
	private int state = -1;
	/**
	 * readProgress and readProgress_tuwen are plain ints with no range check, so any value,
	 * negative included, is kept.
	 */
	private int readProgress;
	private int twRead;
	private int state_tuwen = -1;
	private int fileType;
	private int readProgress_tuwen;
	private int folderId;
	/**
	 * Sizes are long, so values above Integer.MAX_VALUE fit.
	 */
	private long fileSize;
	private long fileSize_tuwen;

	/**
	 * Getters return the stored reference, so a field that was never set comes back as null rather
	 * than an empty string.
	 */
	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getIssue() {
		return issue;
	}

	public void setIssue(String issue) {
		this.issue = issue;
	}

	public String getFile_tuwen() {
		return file_tuwen;
	}

	public void setFile_tuwen(String file_tuwen) {
		this.file_tuwen = file_tuwen;
	}

	public String getXtype_tuwen() {
		return xtype_tuwen;
	}

	public void setXtype_tuwen(String xtype_tuwen) {
		this.xtype_tuwen = xtype_tuwen;
	}

	public String getPath_tuwen() {
		return path_tuwen;
	}

	public void setPath_tuwen(String path_tuwen) {
		this.path_tuwen = path_tuwen;
	}

	public String getSuperId() {
		return superId;
	}

	public void setSuperId(String superId) {
		this.superId = superId;
	}

	public String getProtectKey() {
		return protectKey;
	}

	public void setProtectKey(String protectKey) {
		this.protectKey = protectKey;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getReadProgress() {
		return readProgress;
	}

	public void setReadProgress(int readProgress) {
		this.readProgress = readProgress;
	}

	public int getTwRead() {
		return twRead;
	}

	public void setTwRead(int twRead) {
		this.twRead = twRead;
	}

	public int getState_tuwen() {
		return state_tuwen;
	}

	public void setState_tuwen(int state_tuwen) {
		this.state_tuwen = state_tuwen;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public int getReadProgress_tuwen() {
		return readProgress_tuwen;
	}

	public void setReadProgress_tuwen(int readProgress_tuwen) {
		this.readProgress_tuwen = readProgress_tuwen;
	}

	public int getFolderId() {
		return folderId;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getFileSize_tuwen() {
		return fileSize_tuwen;
	}

	public void setFileSize_tuwen(long fileSize_tuwen) {
		this.fileSize_tuwen = fileSize_tuwen;
	}
}
