/*
 * Extends Result with serializable search-set fields; toString joins set_number, no_records,
 * no_entries, session_id and base with ", " in that order.
 */
package com.cyrivia.nlcreader.models.opac;

import com.cyrivia.nlcreader.models.Result;

import java.io.Serializable;

public class Find extends Result implements Serializable {

    public int no_entries;
    public int no_records;
    public int set_number;
    public String session_id;
    public String base;

	@Override
	public String toString() {
		return set_number + ", " + no_records + ", " + no_entries + ", "
				+ session_id + ", " + base;
	}

}
