/*
 * Holds one classification entry: a numeric id, a title and a description.
 */
package com.cyrivia.nlcreader.models.opac;

/**
 *  全部分类的对象
 */

public class AllClassification {

	public long id;
	public String title;
	public String description;//描述


	
}
