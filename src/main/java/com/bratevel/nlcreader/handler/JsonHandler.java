/*
 * Builds the JSON request bodies the app posts to its server, returning each as a string. Every
 * builder starts from getBaseParameter, which takes the user's name and card number from
 * ConfigManager and the device details from CommonBaseUtil, then adds its own fields and
 * serialises the object. Exceptions are printed and swallowed, so a body can still be sent holding
 * only the fields put before the failure.
 */
package com.bratevel.nlcreader.handler;

import android.content.Context;

import com.bratevel.nlcreader.constant.ConfigManager;
import com.bratevel.nlcreader.utils.CommonBaseUtil;

import org.json.JSONObject;

public class JsonHandler {

	/**
	 * Returns a new object on each call, so builders can add fields without affecting one another.
	 * If any step throws, the remaining fields are skipped and the partly filled object is still
	 * returned.
	 */
	public static JSONObject getBaseParameter(Context ctx) {
		JSONObject params = new JSONObject();
		try {
			ConfigManager configManager = new ConfigManager(ctx);
			params.put("username", configManager.getUserInfo().userName);
			params.put("cardnumber", configManager.getUserInfo().cardNum);
			params.put("udid", CommonBaseUtil.getUdid(ctx));
			params.put("osType", CommonBaseUtil.getOsType(ctx));
			params.put("platform", CommonBaseUtil.getPlatform(ctx));
			params.put("version", CommonBaseUtil.getVersionCode(ctx));
			params.put("appkey", CommonBaseUtil.getAppKey(ctx));
			params.put("os", CommonBaseUtil.getOs(ctx));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}

	/**
	 * Full book list query, which the shorter overloads delegate to. org.json's put removes the
	 * key when the value is null, so a null title or author is left out of the body instead of
	 * being sent as null.
	 */
	public static String getPostBookJSON(Context ctx, int id,
			int is_recommend, int pagesize, String title, String author,
			String studio, String summary, String timestamp) {
		JSONObject params = getBaseParameter(ctx);
		try {
			params.put("sort_id", id);
			params.put("is_recommend", is_recommend);
			params.put("pagesize", pagesize);
			params.put("title", title);
			params.put("author", author);
			params.put("studio", studio);
			params.put("summary", summary);
			params.put("timestamp", timestamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Text-only query with no sort_id, is_recommend or pagesize fields.
	 */
	public static String getPostBookJSON(Context ctx, String title,
			String author, String studio, String summary, String timestamp) {
		JSONObject params = getBaseParameter(ctx);
		try {
			params.put("title", title);
			params.put("author", author);
			params.put("studio", studio);
			params.put("summary", summary);
			params.put("timestamp", timestamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Empty strings fill the unused text fields; for example (ctx, 3, 1, 20) sends sort_id 3,
	 * is_recommend 1, pagesize 20 and five empty text fields.
	 */
	public static String getPostBookJSON(Context ctx, int id,
			int is_recommend, int pagesize) {
		return getPostBookJSON(ctx, id, is_recommend, pagesize, "", "", "", "",
				"");
	}

	public static String getPostBookJSON(Context ctx, int id,
			int is_recommend) {
		// Same as the overload above, with pagesize fixed at 500.
		return getPostBookJSON(ctx, id, is_recommend, 500, "", "", "", "", "");
	}

	public static String getPostBookDetailJSON(Context ctx, int id) {
		JSONObject params = getBaseParameter(ctx);
		try {
			params.put("id", id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Unlike the full overload, this body carries no is_recommend or text fields.
	 */
	public static String getPostBookJSON(Context ctx, int id, int pagesize,
			String timestamp) {
		JSONObject params = getBaseParameter(ctx);
		try {
			params.put("sort_id", id);
			params.put("pagesize", pagesize);
			params.put("timestamp", timestamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	public static String getPostAudioJSON(Context ctx, int l_id,
			int pagesize, String timestamp) {
		JSONObject params = getBaseParameter(ctx);
		try {
			// Pages audio entries by l_id, using the same pagesize and timestamp pair as the book
			// queries.
			params.put("l_id", l_id);
			params.put("pagesize", pagesize);
			params.put("timestamp", timestamp);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * 获取收藏列表json
	 */
	public static String getPostStarJSON(Context ctx, int type) {
		JSONObject params = getBaseParameter(ctx);
		try {
			// MyStarFragment passes type 1 here.
			params.put("type", type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * 取消收藏json
	 */
	public static String getPostCancelStarJSON(Context ctx, int type, int ts_id,String ctype) {
		JSONObject params = getBaseParameter(ctx);
		try {
			params.put("type", type);
			// ts_id is sent as a number, so a caller holding a string id must convert it first, as
			// MyStarFragment does.
			params.put("ts_id", ts_id);
			params.put("ctype", ctype);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	/**
	 * Carries the same type and ts_id fields as the cancel body, with optype in place of ctype.
	 */
	public static String getPostCountJSON(Context ctx, String optype,int type,int ts_id) {
		JSONObject params = getBaseParameter(ctx);
		try {
			params.put("type", type);
			params.put("optype", optype);
			params.put("ts_id", ts_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}

	public static String getDownUrlJSON(Context ctx, String id, int type) {
		JSONObject params = getBaseParameter(ctx);
		try {
			// Here the id stays a string, unlike ts_id in the other builders.
			params.put("id", id);
			params.put("type", type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}
}
