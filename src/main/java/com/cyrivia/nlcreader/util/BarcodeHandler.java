/*
 * Provides a title, info rows, links, a short description and item-click handling for barcode
 * results.
 */
package com.cyrivia.nlcreader.util;

import java.util.ArrayList;
import java.util.HashMap;

public interface BarcodeHandler
{
    public String getTitle();

    public ArrayList<HashMap<String, Object>> getInfos();

    public String[] getLinks();

    public String getShortDesc();

    public void onItemClick(int position);
}
