/*
 * Holder with private fields and plain accessors; number is a double, status is an int and the
 * remaining four fields are Strings.
 */
package com.bratevel.phone.bean;

public class VersionBean {
	private String description;
	private String download_url;
	private String release_time;
	private String error;
	/**
	 * Stored as a double, so 1.10 and 1.1 are the same value and trailing zeros are lost.
	 */
	private double number;
	private int status;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getRelease_time() {
		return release_time;
	}

	public void setRelease_time(String release_time) {
		this.release_time = release_time;
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public double getNumber() {
		return number;
	}

	public void setNumber(double number) {
		this.number = number;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
