/*
 * Extends Result with a single integer score field.
 */
package com.cyrivia.nlcreader.models.opac;

import com.cyrivia.nlcreader.models.Result;

public class CommendScoreResult extends Result {
	public int score;
}
