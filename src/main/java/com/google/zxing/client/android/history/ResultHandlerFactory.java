/*
 * Turns a scanned barcode Result into a ParsedResult and branches on its type to choose a handler.
 * In the shown code every branch, and the fallback after them, returns null, so callers receive no
 * handler for any scan.
 */
package com.google.zxing.client.android.history;

import android.content.Context;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.ResultHandler;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

public final class ResultHandlerFactory {
  /**
   * Private constructor: the class is used only through its static method.
   */
  private ResultHandlerFactory() {}

  /**
   * Callers must handle a null return, because no path through this method produces a handler.
   */
  public static ResultHandler makeResultHandler(Context activity, Result rawResult) {
    ParsedResult result = parseResult(rawResult);
    // No handler is provided for any result type.
    ParsedResultType type = result.getType();
    if (type.equals(ParsedResultType.ADDRESSBOOK)) {
      return null;
    } else if (type.equals(ParsedResultType.EMAIL_ADDRESS)) {
      return null;
    } else if (type.equals(ParsedResultType.PRODUCT)) {
      // Falls through to the default result below.
    } else if (type.equals(ParsedResultType.URI)) {
      return null;
    } else if (type.equals(ParsedResultType.WIFI)) {
      return null;
    } else if (type.equals(ParsedResultType.GEO)) {
      return null;
    } else if (type.equals(ParsedResultType.TEL)) {
      return null;
    } else if (type.equals(ParsedResultType.SMS)) {
      return null;
    } else if (type.equals(ParsedResultType.CALENDAR)) {
      return null;
    } else if (type.equals(ParsedResultType.ISBN)) {
      return null;
    } else if (type.equals(ParsedResultType.TEXT)) {
      return null;
    }
    return null;
  }

  /**
   * Delegates to ZXing's ResultParser, which chooses the ParsedResult type from the decoded text.
   */
  private static ParsedResult parseResult(Result rawResult) {
    return ResultParser.parseResult(rawResult);
  }

}
