package com.artifex.mupdfdemo;

import android.graphics.RectF;

/** Stand-in for the PDF renderer's LinkInfoRemote: a link to a page of another file. */
public class LinkInfoRemote extends LinkInfo {
	public final String fileSpec;
	public final int pageNumber;

	public LinkInfoRemote(RectF rect, String fileSpec, int pageNumber) {
		super(rect);
		this.fileSpec = fileSpec;
		this.pageNumber = pageNumber;
	}

	@Override
	public void acceptVisitor(LinkInfoVisitor visitor) {
		visitor.visitRemote(this);
	}
}
