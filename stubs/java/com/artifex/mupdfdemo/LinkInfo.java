package com.artifex.mupdfdemo;

import android.graphics.RectF;

/** Stand-in for the PDF renderer's LinkInfo: a link area on a page, handed to a visitor by kind. */
public abstract class LinkInfo {
	public final RectF rect;

	protected LinkInfo(RectF rect) {
		this.rect = rect;
	}

	public abstract void acceptVisitor(LinkInfoVisitor visitor);
}
