/*
 * Groups OlccLibrary entries in olcclibraryItem with base and code strings.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class OlccLibrarys {
	 public List<OlccLibrary> olcclibraryItem;
     public String base;
     public String code;
}
