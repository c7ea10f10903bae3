/*
 * Shows a lecture notice written as NLC:TITLE=...:CONTENT=...:DATE=...:NOTI=...:LOC=...:URL=...
 * text. getInfos splits the text into fields and stores them in splits, which getLinks and
 * onItemClick read afterwards, so getInfos must run first. The buttons open the URL when one is
 * present, and add or cancel a reminder that is passed to the hosting ScanResultMessageActivity.
 */
package com.google.zxing.client.android.history;

import android.content.Context;
import android.util.Log;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TextParsedResult;
import com.cyrivia.nlcreader.NlcReaderApplication;
import com.cyrivia.nlcreader.models.MovieNoticeNotification;
import com.cyrivia.nlcreader.models.ScanResultMessage;
import com.cyrivia.nlcreader.ui.ScanResultMessageActivity;
import com.cyrivia.nlcreader.util.ActivityUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public final class M_NLCMovieNoticeResultHandler extends TextResultHandler implements BarcodeHandler {

	/**
	 * Parses DATE and NOTI values written as year-month-day, a space, then hours, minutes and
	 * seconds with no separators; toFormat renders them with Chinese unit labels and the weekday.
	 */
	private SimpleDateFormat oralFormat = new SimpleDateFormat("yyyy-MM-dd HHmmss");
	private SimpleDateFormat toFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分 E");

	/**
	 * Labels are indexed by split position. The text starts with the NLC:TITLE= marker, so the
	 * split leaves an empty first piece and index 1 is the title.
	 */
	private static final String[] descs = { "", "主题:", "描述:", "时间:", "提醒时间:", "地点:", "链接:" };

	public M_NLCMovieNoticeResultHandler(Context activity, ParsedResult result, Result rawResult) {
		super(activity, result, rawResult);
	}

	private String shortDesc;
	private String content;
	private String[] splits;

	@Override
	public String getShortDesc() {
		return shortDesc;
	}

	@Override
	public ArrayList<HashMap<String, Object>> getInfos() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		TextParsedResult textParsedResult = (TextParsedResult) getResult();
		String text = textParsedResult.getText();
		if (ActivityUtil.isEmpty(text)) {
			return listItem;
		} else {
			// NLC:TITLE=...:CONTENT=...:DATE=...:NOTI=...:LOC=...:URL=...
			splits = text.split("(NLC:TITLE=)|(:CONTENT=)|(:DATE=)|(:NOTI=)|(:LOC=)|(:URL=)");
			// split drops trailing empty pieces, so a notice without a URL yields fewer than
			// seven; for example, NLC:TITLE=A:CONTENT=B gives an empty piece, A and B.
			if (splits == null || splits.length == 0) {
				return listItem;
			}
			for (int i = 0; i < splits.length; i++) {
				// Empty pieces are skipped, but i still follows the piece position, so each value
				// keeps the label at the same index.
				if (ActivityUtil.isEmpty(splits[i])) {
					continue;
				}
				// The first non-empty piece, normally the title, becomes the short description.
				if (ActivityUtil.isEmpty(shortDesc)) {
					shortDesc = splits[i];
				}

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("proper_name", descs[i]);
				// Indexes 3 and 4 are DATE and NOTI. A value that does not parse is shown raw and
				// the error is logged.
				if (i == 3 || i == 4) {
					try {
						map.put("proper_value", toFormat.format(oralFormat.parse(splits[i])));
					} catch (Exception e) {
						map.put("proper_value", splits[i]);
						Log.e("MOVIENOTICE", Log.getStackTraceString(e));
					}
				} else {
					map.put("proper_value", splits[i]);
				}
				listItem.add(map);
			}
			return listItem;
		}
	}

	/**
	 * Reads the text once and caches it in the field; a blank cached value is read again.
	 */
	private String getContent() {
		if (content == null || content.trim().equals("")) {
			TextParsedResult textParsedResult = (TextParsedResult) getResult();
			content = textParsedResult.getText();
		}
		return content;
	}

	@Override
	public String[] getLinks() {
		String content = getContent();
		// splits is filled by getInfos, so this must run after it. The URL piece (index 6) decides
		// whether an open-link button comes first.
		if (splits != null && splits.length > 6 && !ActivityUtil.isEmpty(splits[6])) {
			// The reminder label depends on whether a notification already exists for this exact
			// notice text.
			if (MovieNoticeNotification.hasMovieNoticeNotification(content)) {
				return new String[] { "打开链接", "取消提醒" };
			} else {
				return new String[] { "打开链接", "添加提醒" };
			}
		} else {
			if (MovieNoticeNotification.hasMovieNoticeNotification(content)) {
				return new String[] { "取消提醒" };
			} else {
				return new String[] { "添加提醒" };
			}
		}
	}

	@Override
	public void onItemClick(int position) {
		// This repeats the URL test from getLinks so positions match the buttons shown: 0 opens
		// the link and 1 toggles the reminder.
		if (splits != null && splits.length > 6 && !ActivityUtil.isEmpty(splits[6])) {
			if (position == 0) {// 打开链接
				// With seven pieces, the last one is the URL at index 6.
				openURL(splits[splits.length - 1]);
			} else if (position == 1) {
				// The cast requires the hosting context to be a ScanResultMessageActivity. The
				// content used below is the field that getContent fills while getLinks runs.
				ScanResultMessageActivity qrcodeResultActivity = (ScanResultMessageActivity) activity;
				TextParsedResult textParsedResult = (TextParsedResult) getResult();
				textParsedResult.getText();

				ScanResultMessage scanResultMessage = new ScanResultMessage();
				scanResultMessage.setBarcodeImage(NlcReaderApplication.mBarcodeImage);
				scanResultMessage.setContents(content);
				scanResultMessage.setFormat(textParsedResult.getType().toString());
				scanResultMessage.setRawBytes(content.getBytes());
				// splits[1] is the title piece.
				scanResultMessage.setTitle(splits[1]);
				qrcodeResultActivity.addOrCancelRemind(scanResultMessage);
			}
		} else {
			// Without a URL the reminder is the only button, so any position toggles it.
			TextParsedResult textParsedResult = (TextParsedResult) getResult();
			textParsedResult.getText();

			ScanResultMessageActivity qrcodeResultActivity = (ScanResultMessageActivity) activity;

			ScanResultMessage scanResultMessage = new ScanResultMessage();
			scanResultMessage.setBarcodeImage(NlcReaderApplication.mBarcodeImage);
			scanResultMessage.setContents(content);
			scanResultMessage.setFormat(textParsedResult.getType().toString());
			scanResultMessage.setRawBytes(content.getBytes());
			scanResultMessage.setTitle(splits[1]);
			qrcodeResultActivity.addOrCancelRemind(scanResultMessage);
		}
	}

	@Override
	public String getTitle() {
		return "国图讲座信息";
	}

}
