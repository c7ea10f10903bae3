package com.artifex.mupdfdemo;

/** Stand-in for the PDF renderer's LinkInfoVisitor: one method per kind of link. */
public interface LinkInfoVisitor {
	void visitInternal(LinkInfoInternal li);

	void visitExternal(LinkInfoExternal li);

	void visitRemote(LinkInfoRemote li);
}
