/*
 * Rebuilds a zxing Result from stored scan fields, parses it, and picks a BarcodeHandler by the
 * parsed type. Text that starts with NLC:, in any letter case, gets the lecture-notice handler.
 * Every type not matched by a branch falls back to the plain text handler.
 */
package com.google.zxing.client.android.history;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;

public class BarcodeHandlerFactory {

	public static BarcodeHandler getBarcodeHandler(Context activity, byte[] rawBytes,
			String type, String contents, String format) {
		// Missing or empty raw bytes are replaced by the platform-default encoding of contents, so
		// contents must not be null when rawBytes is absent.
		if (rawBytes == null || rawBytes.length == 0) {
			rawBytes = contents.getBytes();
		}
		BarcodeFormat bf = null;
		// A null, blank or unknown format name leaves bf null instead of failing. valueOf throws
		// for names that are not enum constants, and the empty catch discards that.
		if (format != null && !format.trim().equals("")) {
			try {
				bf = BarcodeFormat.valueOf(format);
			} catch (Exception e) {
			}
		}
		Result rawResult = new Result(contents, rawBytes, null, bf);
		return makeResultHandler(activity, rawResult);
	}

	private BarcodeHandlerFactory() { }

	public static BarcodeHandler makeResultHandler(Context activity, Result rawResult) {
		ParsedResult result = parseResult(rawResult);
		ParsedResultType type = result.getType();
		if (type.equals(ParsedResultType.ADDRESSBOOK)) {
			return new M_AddresssBookResultHandler(activity, result);
		} else if (type.equals(ParsedResultType.EMAIL_ADDRESS)) {
			return new M_EmailAddressResultHandler(activity, result);
		} else if (type.equals(ParsedResultType.URI)) {
			return new M_URIResultHandler(activity, result);
		} else if (type.equals(ParsedResultType.TEL)) {
			return new M_TelResultHandler(activity, result);
		} else if (type.equals(ParsedResultType.SMS)) {
			return new M_SMSResultHandler(activity, result);
		} else if (isMovieNotice(type, rawResult)) {
			return new M_NLCMovieNoticeResultHandler(activity, result, rawResult);
		} else if (type.equals(ParsedResultType.TEXT)) {
			return new M_TextResultHandler(activity, result, rawResult);
		} else {
			return new M_TextResultHandler(activity, result, rawResult);
		}
	}

	public static boolean isMovieNotice(ParsedResultType type, Result rawResult) {
		// The upper-casing lets lower-case prefixes match too, for example text starting with
		// nlc:TITLE= counts as a notice.
		return type.equals(ParsedResultType.TEXT) && rawResult.getText() != null
				&& rawResult.getText().toUpperCase().startsWith("NLC:");
	}

	private static ParsedResult parseResult(Result rawResult) {
		return ResultParser.parseResult(rawResult);
	}

}
