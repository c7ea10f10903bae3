package com.artifex.mupdfdemo;

import android.graphics.RectF;

/** Stand-in for the PDF renderer's LinkInfoInternal: a link to a page of the same document. */
public class LinkInfoInternal extends LinkInfo {
	public final int pageNumber;

	public LinkInfoInternal(RectF rect, int pageNumber) {
		super(rect);
		this.pageNumber = pageNumber;
	}

	@Override
	public void acceptVisitor(LinkInfoVisitor visitor) {
		visitor.visitInternal(this);
	}
}
