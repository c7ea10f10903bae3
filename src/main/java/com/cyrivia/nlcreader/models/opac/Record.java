/*
 * Holds one full bibliographic record as public fields on top of Result. authors1, authors2 and
 * subjects start as empty ArrayLists, so entries can be added without a null check. Every String
 * field has no initializer and so starts null.
 */
package com.cyrivia.nlcreader.models.opac;

import com.cyrivia.nlcreader.models.Result;

import java.util.ArrayList;
import java.util.List;

public class Record extends Result {
	public String ID;
	public List<String> authors1 = new ArrayList<String>();
	public List<String> authors2 = new ArrayList<String>();
	public List<String> subjects = new ArrayList<String>();
	public String ISBN;
	public String ISSN;
	public String commonData;
	public String congbianxiang;
	public String description;
	public String generalNote;
	public String language;
	public String publishItem;
	public String publishHouse;
	public String publishYear;
	public String relativeNote;
	public String shangLian;
	public String suoshuhao;
	public String timingAndzerenJS;
	public String titleAndResponsibility;
	public String toubiaoqu;
	public String type;
	public String zaitixingtai;
	public String zhongtufenlei;
	public String authorJS;
	public String sencondAuthorJS;
	public String subjectJS;
    public String ora_title;
    public String ora_isbn;
    public String item_data_str;
    public String docNum;

	/**
	 * Prints ID, ISBN, ISSN, the two author lists, subjects and most text fields in a fixed order.
	 * It leaves out publishHouse, publishYear, timingAndzerenJS, authorJS, sencondAuthorJS,
	 * subjectJS, ora_title, ora_isbn, item_data_str and docNum. Unset Strings appear as "null"
	 * through concatenation, and lists print in bracket form: authors1 holding A and B prints as
	 * "authors1=[A, B]".
	 */
	@Override
	public String toString() {
		return "Record [ID=" + ID + ", ISBN=" + ISBN + ", ISSN=" + ISSN
				+ ", authors1=" + authors1 + ", authors2=" + authors2
				+ ", commonData=" + commonData + ", congbianxiang="
				+ congbianxiang + ", description=" + description
				+ ", generalNote=" + generalNote + ", language=" + language
				+ ", publishItem=" + publishItem + ", relativeNote="
				+ relativeNote + ", shangLian=" + shangLian + ", subjects="
				+ subjects + ", suoshuhao=" + suoshuhao
				+ ", titleAndResponsibility=" + titleAndResponsibility
				+ ", toubiaoqu=" + toubiaoqu + ", type=" + type
				+ ", zaitixingtai=" + zaitixingtai + ", zhongtufenlei="
				+ zhongtufenlei + "]";
	}

}
