/*
 * Holds one chapter entry: a numeric id, a title and a description.
 */
package com.cyrivia.nlcreader.models.opac;

public class Chapters {
	public long id;
	public String title;
	public String description;//描述
}
