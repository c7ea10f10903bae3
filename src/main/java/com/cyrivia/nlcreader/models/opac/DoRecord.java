/*
 * Carries base, code and docNum strings plus one Record and one Record_en.
 */
package com.cyrivia.nlcreader.models.opac;

public class DoRecord {

	public String base;
    public String code;
    public String docNum;
    public Record record;
    public Record_en record_en;
}
