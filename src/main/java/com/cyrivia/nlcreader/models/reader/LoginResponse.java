/*
 * Result subclass carrying a ReaderInfo in userInfo beside the inherited result fields.
 */
package com.cyrivia.nlcreader.models.reader;

import com.cyrivia.nlcreader.models.Result;

public class LoginResponse extends Result {

	public ReaderInfo userInfo;

}
