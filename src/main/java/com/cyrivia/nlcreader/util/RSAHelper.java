/*
 * Declares an empty class with no fields or methods.
 */
package com.cyrivia.nlcreader.util;

public class RSAHelper {
}
