/*
 * Carries one Present with base, code, errorMsg, and count and set_number held as strings.
 */
package com.cyrivia.nlcreader.models.opac;

public class Dopresent {

	public String base;
    public String code;
    public Present present;
    public String count;
    public String errorMsg;
    public String set_number;
}
