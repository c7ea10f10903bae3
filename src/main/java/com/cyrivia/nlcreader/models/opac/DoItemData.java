/*
 * Groups base, code and docNum strings with a list of ItemData blocks.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class DoItemData {

	public String base;
    public String code;
    public String docNum;
    public List<ItemData> itemData;

}
