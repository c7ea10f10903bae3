/*
 * Defines what the result screens need from a decoded barcode: labeled rows, action button labels,
 * a click handler, a title and a short summary.
 */
package com.google.zxing.client.android.history;

import java.util.ArrayList;
import java.util.HashMap;

public interface BarcodeHandler {

	public ArrayList<HashMap<String, Object>> getInfos();

	public String[] getLinks();

	public void onItemClick(int position);

	public String getTitle();

	public String getShortDesc();

}
