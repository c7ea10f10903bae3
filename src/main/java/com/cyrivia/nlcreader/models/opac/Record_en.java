/*
 * Holds one record's fields on top of Result, with six String lists that start as empty
 * ArrayLists. Most String fields start as "", but format, publishYear, publishHouse, docNum,
 * ora_title and ora_isbn start null.
 */
package com.cyrivia.nlcreader.models.opac;

import com.cyrivia.nlcreader.models.Result;

import java.util.ArrayList;
import java.util.List;

public class Record_en extends Result {
	public List<String> fujiakuanxiangList = new ArrayList<String>();
	public List<String> wenzhaiList = new ArrayList<String>();
	public List<String> subject_LC = new ArrayList<String>();
	public List<String> ISBN = new ArrayList<String>();
	public List<String> commonNoteList = new ArrayList<String>();
	public List<String> subject_MeSH = new ArrayList<String>();
	public String sysNO = "";
	public String title = "";
	public String version = "";
	public String zhuyaokuanmu = "";
	public String publish = "";
	public String des = "";
	public String bookindex = "";
	public String congbian = "";
	public String paper = "";
	public String zhongtufeileihao = "";
	public String content = "";
	public String subject = "";
	public String tuanduizhuti = "";
	public String gerenzhuti = "";
	public String format;
	public String publishYear ;
    public String publishHouse ;
    public String docNum;
    public String ora_title;
    public String ora_isbn;
    public String item_data_str = "";
    public String titleAndSubject = "";

	/**
	 * Shows only ora_title, the ISBN list and des. Because ora_title starts null, an unset title
	 * prints as "null". ISBN prints in list form, so two entries x and y appear as "ISBN:[x, y]".
	 */
	@Override
	public String toString() {
		return ora_title + "   ISBN:" + ISBN + "   描述:" + des;
	}

}
