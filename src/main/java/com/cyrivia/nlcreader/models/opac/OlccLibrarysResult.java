/*
 * Carries OlccLibrary entries with an int code and a base string; errorMsg starts as "", and the
 * static SUCCESS is 0.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class OlccLibrarysResult {
	public static int SUCCESS = 0;
	
	public String errorMsg = "";
	public int code;
	public String base;
	public List<OlccLibrary> olccLibrarys;
}
