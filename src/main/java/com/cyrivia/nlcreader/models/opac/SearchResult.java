/*
 * Carries a search reply: base, count, set_number, code, errorMsg, one Present and a list of
 * MutiBaseSearchResult entries.
 */
package com.cyrivia.nlcreader.models.opac;

import java.util.List;

public class SearchResult {

    public String base;
    public int count ;
    public String code;
    public String errorMsg;
    public Present present;
    public List<MutiBaseSearchResult> results;
    public int set_number;
}
