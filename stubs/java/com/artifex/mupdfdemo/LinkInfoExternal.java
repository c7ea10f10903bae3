package com.artifex.mupdfdemo;

import android.graphics.RectF;

/** Stand-in for the PDF renderer's LinkInfoExternal: a link to a URL. */
public class LinkInfoExternal extends LinkInfo {
	public final String url;

	public LinkInfoExternal(RectF rect, String url) {
		super(rect);
		this.url = url;
	}

	@Override
	public void acceptVisitor(LinkInfoVisitor visitor) {
		visitor.visitExternal(this);
	}
}
