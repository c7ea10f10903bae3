package com.cyrivia.nlcreader.models.opac;

import java.util.List;

/**
 * items starts null, and totalResult is not derived from it.
 */
public class QiKanItemsList {
	 public String lastUpdateTime;
	    public int totalResult;
	    public List<QiKanItems> items;

}
