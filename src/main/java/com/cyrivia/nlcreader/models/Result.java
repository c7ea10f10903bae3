/*
 * Base reply with status code, error message and a raw params map; the status constants are static
 * but not final.
 */
package com.cyrivia.nlcreader.models;

import java.util.HashMap;
import java.util.Map;

public class Result {
	public static int SUCCESS = 0;
	public static int ERROR =1;
	public static int NOT_PAIED=2;
	public static int OTHER=9;
	public int code;
	public String errorMsg = "";
	public Map params = new HashMap();
}
