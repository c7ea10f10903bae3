/*
 * Holds a list of Item objects that starts as an empty ArrayList.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.ArrayList;
import java.util.List;

public class ItemData {

	public List<Item> items = new ArrayList<Item>();

}
