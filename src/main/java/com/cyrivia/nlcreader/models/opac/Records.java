/*
 * Pairs base and docNum strings with one Record and one Record_en.
 */
package com.cyrivia.nlcreader.models.opac;

public class Records {

	public String base;
    public String docNum;
    public Record record;
    public Record_en record_en;
}
