/*
 * Push response; unlike the other wrappers, totalResult is a String.
 */
package com.cyrivia.nlcreader.models;

import java.util.List;

public class PushResult {
	public List<Push> items;
	public String totalResult;

}
