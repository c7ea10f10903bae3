/*
 * Holder with private fields behind plain getters and setters. None of them validate, copy or
 * default values, so the ints start at zero and the String fields and paths list start null.
 */
package com.bratevel.phone.bean;

import java.util.List;

public class FolderBean {
	private int _id;
	private int parentId;
	private int rank;
	private int num;
	private String content;
	private String name;
	private String createDate;
	/**
	 * getPaths and setPaths hand over the list itself, not a copy, so edits through either
	 * reference show up in the bean.
	 */
	private List<String> paths;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public List<String> getPaths() {
		return paths;
	}

	public void setPaths(List<String> paths) {
		this.paths = paths;
	}
}
