/*
 * Contract for a scanned barcode's content: a title, a short description, book entries with
 * matching links, and item-click handling by position.
 */
package nl.siegmann.epublib.util;

import java.util.ArrayList;
import java.util.HashMap;

public interface BarcodeHandler {
	/**
	 * barcode 中书的图书的简述
	 */
	public String getShortDesc();

	public String getTitle();

	/**
	 * 返回该条码包含的所有图书列表
	 */
	public ArrayList<HashMap<String, Object>> getInfos();

	/**
	 * 获取点击每本书的uri
	 */
	public String[] getLinks();

	/**
	 * 处理列表中某一项的点击
	 * 
	 * @param position
	 */
	public void onItemClick(int position);
}
