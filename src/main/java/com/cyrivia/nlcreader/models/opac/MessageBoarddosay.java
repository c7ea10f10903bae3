/*
 * Holds only an integer code and an errorMsg string.
 */
package com.cyrivia.nlcreader.models.opac;

public class MessageBoarddosay {
	   public int code;
	    public String errorMsg;
}
