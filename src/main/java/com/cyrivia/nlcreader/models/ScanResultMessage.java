/*
 * Holds the data of one scan in public fields, which also have setters. The decoded image is kept
 * as an in-memory Bitmap next to the raw bytes.
 */
package com.cyrivia.nlcreader.models;

import android.graphics.Bitmap;

/**
 * 一次扫码的结果（讲座提醒保存在本地表中）。
 */
public class ScanResultMessage {
	/**
	 * Row id of the local table.
	 */
	public int id;
	public String title;
	public String contents;
	public String format;
	public byte[] rawBytes;
	public Bitmap barcodeImage;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setRawBytes(byte[] rawBytes) {
		this.rawBytes = rawBytes;
	}

	public void setBarcodeImage(Bitmap barcodeImage) {
		this.barcodeImage = barcodeImage;
	}
}
