/*
 * Stores the signed-in user, device values and reader settings in several private
 * SharedPreferences files, and a reading record in a serialized file. saveUserBean flattens a
 * UserBean, with its enterprise and media, into the "user_info" file. getUserBean, getEnterrise
 * and getMedia rebuild it, treating a non-empty enterprise id and a non-empty media url as the
 * signs that those nested objects exist. The same "user_info" file also holds the re-fetch flag,
 * the Wi-Fi download switch and the keys read by getUserInfo, so clearUserBean resets all of them.
 * The uuid, token, update time, shelf order, reading mode, storage path, font and app-start values
 * live in separate files and survive it. Every preference write uses commit, which saves
 * synchronously before returning.
 */
package com.bratevel.phone.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.bratevel.phone.bean.Enterprise;
import com.bratevel.phone.bean.Media;
import com.bratevel.phone.bean.UserBean;
import com.bratevel.phone.bean.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferencesUtil {
	/**
	 * Boolean kept in user_info and read with a default of true, so a user who never set it, or
	 * whose user_info was cleared, counts as needing a re-fetch.
	 */
	private final static String GET_USER_INFO = "getuserinfo";
	public static final String SAVETIME = "saveTime";
	/**
	 * Name of the preferences file shared by the account fields and several unrelated flags;
	 * clearing it wipes all of them together.
	 */
	public static final String USER_INFO = "user_info";
	public static final String USER_NAME = "username";
	public static final String USER_ID = "user_id";
	public static final String VIP_DES = "vipDes";
	public static final String VIP_STATUS = "vipStatus";
	/**
	 * The balance is a double but SharedPreferences has no double type, so it travels as a string;
	 * see saveUserBean and getUserBean.
	 */
	public static final String ACCOUNTBALANCE = "accountBalance";
	public static final String APPROVED = "approved";
	public static final String ENTERPRISE_ID = "Enterprise_id";
	public static final String ENTERPRISE_LOGO = "Enterprise_logo";
	public static final String ENTERPRISE_HASBOOK = "Enterprise_hasbook";
	public static final String ENTERPRISE_TYPE = "Enterprise_type";
	public static final String ENTERPRISE_NAME = "Enterprise_name";
	/**
	 * MEDIA_URL also serves as the marker that a Media record was saved; readers check it before
	 * reading the other media keys.
	 */
	public static final String MEDIA_URL = "media_url";
	public static final String MEDIA_W = "media_w";
	public static final String MEDIA_H = "media_h";
	public static final String MEDIA_DES = "media_des";
	public static final String MEDIA_MURL = "media_mUrl";
	public static final String MEDIA_TARGET = "media_target";
	public static final String MEDIA_ACTION = "media_action";
	public static final String MEDIA_TYPE = "media_type";

	// 书架排序方式
	private static final String BOOKSELF_RANK = "bookself_rank";
	/**
	 * Keys inside the BOOKSELF_RANK file; both read back as 1 when never saved.
	 */
	private static final String HOME_RANK = "home_rank";
	private static final String MOREN_RANK = "moren_rank";

	// 阅读器
	private static final String SAVE_FONT_SIZE = "font_size";
	private static final String SAVE_FONT_ID = "font_id";
	private static final String SAVE_FONT = "font";

	private static final String SAVE_READ_MODEL_VALUE = "readmodel_value";
	private static final String SAVE_READ_MODEL = "readmodel";
	/**
	 * This is only the file name; the key stored inside that file is the literal "SDCARD_PATH".
	 */
	private static final String SDCARD_PATH = "sdcard_path";

	/**
	 * 保存user信息
	 * 
	 * @param context
	 * @param userBean
	 */
	public static void saveUserBean(Context context, UserBean userBean) {
		// A null bean clears the whole user_info file, not just the account keys.
		if (userBean == null) {
			clearUserBean(context);
		} else {
			SharedPreferences sp = context.getSharedPreferences(USER_INFO,
					Context.MODE_PRIVATE);
			Editor edit = sp.edit();
			edit.putLong(SAVETIME, System.currentTimeMillis());
			edit.putString(USER_ID, userBean.id);
			edit.putString(USER_NAME, userBean.username);
			edit.putString(VIP_DES, userBean.vipDes);
			edit.putInt(VIP_STATUS, userBean.vipStatus);
			edit.putInt(APPROVED, userBean.approved);
			// Concatenation turns the double into text, e.g. 12.5 becomes "12.5", which
			// getUserBean parses back with Double.valueOf.
			edit.putString(ACCOUNTBALANCE, userBean.accountBalance + "");
			// Without an enterprise each enterprise key is set to the empty string, which
			// getUserBean and getEnterrise read as no enterprise.
			edit.putString(ENTERPRISE_ID, userBean.enterprise == null ? ""
					: userBean.enterprise.id);
			edit.putString(ENTERPRISE_LOGO,
					userBean.enterprise == null ? ""
							: userBean.enterprise.logo);
			edit.putString(ENTERPRISE_HASBOOK,
					userBean.enterprise == null ? ""
							: userBean.enterprise.hasbook);
			edit.putString(ENTERPRISE_TYPE,
					userBean.enterprise == null ? ""
							: userBean.enterprise.type);
			edit.putString(ENTERPRISE_NAME,
					userBean.enterprise == null ? ""
							: userBean.enterprise.name);
			// Media is written only when the enterprise carries one.
			if (userBean.enterprise != null && userBean.enterprise.media != null) {
				Media media = userBean.enterprise.media;
				edit.putInt(MEDIA_W, media.w);
				edit.putInt(MEDIA_H, media.h);
				edit.putString(MEDIA_DES, media.des);
				edit.putString(MEDIA_MURL, media.mUrl);
				edit.putString(MEDIA_TARGET, media.target);
				edit.putInt(MEDIA_ACTION, media.action);
				edit.putInt(MEDIA_TYPE, media.type);
				edit.putString(MEDIA_URL, media.url);
			} else {
				// Only the url is removed; other media keys keep earlier values, but every reader
				// checks MEDIA_URL first and ignores them when it is empty.
				edit.remove(MEDIA_URL);
			}
			edit.commit();
		}
	}

	/**
	 * 得到user id
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		// null when no user was saved or after clearUserBean.
		return sp.getString(USER_ID, null);
	}

	/**
	 * 得到vip状态
	 * 
	 * @param context
	 * @return
	 */
	public static int getUserVipStatus(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		return sp.getInt(VIP_STATUS, 0);
	}

	/**
	 * 设置vip状态
	 * 
	 * @param context
	 * @param status
	 */
	public static void setUserVipStatus(Context context, int status) {
		SharedPreferences sp = context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		// Changes only this key and leaves the rest of the saved user as it was.
		edit.putInt(VIP_STATUS, status);
		edit.commit();
	}

	/**
	 * 获取userbean
	 * 
	 * @param context
	 * @return
	 */
	public static UserBean getUserBean(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		String username = sp.getString(USER_NAME, null);
		String userId = sp.getString(USER_ID, null);
		String vipDes = sp.getString(VIP_DES, null);
		// -1 when the key is absent.
		int approved = sp.getInt(APPROVED, -1);
		// Absent balance gives "0" and so 0.0; a stored "12.5" gives 12.5.
		double accountBalance = Double.valueOf(sp.getString(ACCOUNTBALANCE,
				"0"));
		int vipStatus = sp.getInt(VIP_STATUS, 0);
		UserBean userBean = null;
		// A bean is built when at least one of name and id was saved; null is returned only when
		// both are missing.
		if (!(username == null && userId == null)) {
			userBean = new UserBean();
			userBean.id = userId;
			userBean.username = username;
			userBean.accountBalance = accountBalance;
			userBean.vipDes = vipDes;
			userBean.approved = approved;
			userBean.vipStatus = vipStatus;
			// An empty id, as saveUserBean writes when there was no enterprise, leaves
			// userBean.enterprise unset.
			String enterpriseId = sp.getString(ENTERPRISE_ID, "");
			if (!TextUtils.isEmpty(enterpriseId)) {
				Enterprise enterprise = new Enterprise();
				enterprise.id = enterpriseId;
				enterprise.logo = sp.getString(ENTERPRISE_LOGO, "");
				enterprise.hasbook = sp.getString(ENTERPRISE_HASBOOK, "");
				enterprise.type = sp.getString(ENTERPRISE_TYPE, "");
				enterprise.name = sp.getString(ENTERPRISE_NAME, "");
				String mediaUrl = sp.getString(MEDIA_URL, "");
				// Media is attached only when its url was saved.
				if (!TextUtils.isEmpty(mediaUrl)) {
					Media media = new Media();
					media.url = mediaUrl;
					media.w = sp.getInt(MEDIA_W, 0);
					media.h = sp.getInt(MEDIA_H, 0);
					media.des = sp.getString(MEDIA_DES, "");
					media.mUrl = sp.getString(MEDIA_MURL, "");
					media.target = sp.getString(MEDIA_TARGET, "");
					media.action = sp.getInt(MEDIA_ACTION, 0);
					media.type = sp.getInt(MEDIA_TYPE, 0);
					enterprise.media = media;
				}
				userBean.enterprise = enterprise;
			}
		}
		return userBean;
	}

	/**
	 * 获取机构
	 * 
	 * @param context
	 * @return
	 */
	public static JSONObject getEnterrise(Context context) {
		JSONObject json = null;
		try {
			SharedPreferences sp = context.getSharedPreferences(USER_INFO,
					Context.MODE_PRIVATE);
			String enterpriseId = sp.getString(ENTERPRISE_ID, "");
			// Builds an object with the keys id, hasbook, logo, name and type from the stored
			// strings; the result is null when no enterprise id is saved or a put throws.
			if (!TextUtils.isEmpty(enterpriseId)) {
				json = new JSONObject();
				json.put("id", enterpriseId);
				json.put("hasbook", sp.getString(ENTERPRISE_HASBOOK, ""));
				json.put("logo", sp.getString(ENTERPRISE_LOGO, ""));
				json.put("name", sp.getString(ENTERPRISE_NAME, ""));
				json.put("type", sp.getString(ENTERPRISE_TYPE, ""));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}

	/**
	 * 是否购买书籍
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getUserBookbuyed(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		// True only for the exact string "1"; a missing, empty or any other value gives false.
		return sp.getString(ENTERPRISE_HASBOOK, "").equals("1");
	}

	/**
	 * 获取广告
	 * 
	 * @param context
	 * @return
	 */
	public static Media getMedia(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		// Same media rule as getUserBean, but it does not need a saved enterprise id, only a
		// non-empty media url.
		String mediaUrl = sp.getString(MEDIA_URL, "");
		Media media = null;
		if (!TextUtils.isEmpty(mediaUrl)) {
			media = new Media();
			media.url = mediaUrl;
			media.w = sp.getInt(MEDIA_W, 0);
			media.h = sp.getInt(MEDIA_H, 0);
			media.des = sp.getString(MEDIA_DES, "");
			media.mUrl = sp.getString(MEDIA_MURL, "");
			media.target = sp.getString(MEDIA_TARGET, "");
			media.action = sp.getInt(MEDIA_ACTION, 0);
			media.type = sp.getInt(MEDIA_TYPE, 0);
		}
		return media;
	}

	/**
	 * 清空user
	 * 
	 * @param context
	 */
	public static void clearUserBean(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		// Removes every key in user_info, including the re-fetch flag (isNeedLogin returns true
		// again), the Wi-Fi switch and the getUserInfo keys; other files are not touched.
		edit.clear();
		edit.commit();
	}

	/**
	 * 设置是否需要重新获取userinfo信息
	 */
	public static void setNeedLogin(Context context, boolean isNeedlogin) {
		SharedPreferences sp = context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(GET_USER_INFO, isNeedlogin).commit();
	}

	/**
	 * 是否需要重新获取userinfo信息
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNeedLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		return sp.getBoolean(GET_USER_INFO, true);
	}

	/**
	 * 取得uuid
	 * 
	 * @param context
	 * @return
	 */
	public static String getUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("uuid",
				Context.MODE_PRIVATE);
		// Kept in its own file, so clearUserBean does not erase it; null until saveUUID runs.
		return sp.getString("_uuid", null);
	}

	/**
	 * 保存uuid
	 * 
	 * @param context
	 */
	public static void saveUUID(Context context, String uuid) {
		SharedPreferences sp = context.getSharedPreferences("uuid",
				Context.MODE_PRIVATE);
		sp.edit().putString("_uuid", uuid).commit();
	}

	/**
	 * 存储token
	 * 
	 * @param context
	 * @param token
	 */
	public static void saveToken(Context context, String token) {
		SharedPreferences sp = context.getSharedPreferences("token",
				Context.MODE_PRIVATE);
		// Also a separate file, so clearing user_info leaves the token; saving null removes the
		// key, as SharedPreferences treats a null string that way.
		sp.edit().putString("_token", token).commit();
	}

	/**
	 * 获取token
	 * 
	 * @param context
	 * @return
	 */
	public static String getToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("token",
				Context.MODE_PRIVATE);
		return sp.getString("_token", null);
	}

	/**
	 * 获取期刊最新更新时间
	 * 
	 * @param context
	 * @return
	 */
	public static long getUpdateTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences("save_time",
				Context.MODE_PRIVATE);
		// 0 when nothing has been saved.
		return sp.getLong("save_time", 0);
	}

	/**
	 * 保存期刊最新更新时间
	 * 
	 * @param context
	 * @param time
	 */
	public static void saveUpdateTime(Context context, long time) {
		SharedPreferences sp = context.getSharedPreferences("save_time",
				Context.MODE_PRIVATE);
		sp.edit().putLong("save_time", time).commit();
	}

	/**
	 * 期刊书架主页排序
	 * 
	 * @param context
	 * @return
	 */
	public static int getBookselfHomeRank(Context context) {
		SharedPreferences sp = context.getSharedPreferences(BOOKSELF_RANK,
				Context.MODE_PRIVATE);
		return sp.getInt(HOME_RANK, 1);
	}

	/**
	 * 保存期刊主页书架排序方式
	 * 
	 * @param context
	 * @param rank
	 */
	public static void saveBookselfHomeRank(Context context, int rank) {
		SharedPreferences sp = context.getSharedPreferences(BOOKSELF_RANK,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt(HOME_RANK, rank);
		edit.commit();
	}
	
	/**
	 * 获取我的藏书本书架排序方式
	 * @param context
	 * @return
	 */
	public static int getBookselfMorenRank(Context context){
		SharedPreferences sp = context.getSharedPreferences(BOOKSELF_RANK,
				Context.MODE_PRIVATE);
		return sp.getInt(MOREN_RANK, 1);
	}
	

	/**
	 * 保存我的藏书本书架排序方式
	 * 
	 * @param context
	 * @param rank
	 */
	public static void saveBookselfMorenRank(Context context, int rank) {
		SharedPreferences sp = context.getSharedPreferences(BOOKSELF_RANK,
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt(MOREN_RANK, rank);
		edit.commit();
	}

	/**
	 * 保存阅读模式
	 * 
	 * @param context
	 * @param isNight
	 */
	public static void saveReadModel(Context context, boolean isNight) {
		SharedPreferences sp = context.getSharedPreferences(SAVE_READ_MODEL,
				Context.MODE_PRIVATE);
		sp.edit().putBoolean(SAVE_READ_MODEL_VALUE, isNight).commit();
	}

	/**
	 * 获取阅读模式
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getReadModel(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SAVE_READ_MODEL,
				Context.MODE_PRIVATE);
		// Returns the flag passed to saveReadModel, false by default.
		return sp.getBoolean(SAVE_READ_MODEL_VALUE, false);
	}

	/**
	 * 保存wifi下载设置
	 * 
	 * @param context
	 */
	public static void saveWifiDownload(Context context, boolean value) {
		SharedPreferences sp = context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		// Stored in user_info, so clearUserBean resets it to the default false.
		sp.edit().putBoolean("wifi_download", value).commit();
	}

	/**
	 * 获取wifi下载设置
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getWifiDownload(Context context) {
		SharedPreferences sp = context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		return sp.getBoolean("wifi_download", false);
	}

	/**
	 * 保存手机存储路径
	 * 
	 * @param context
	 * @param rootPath
	 */
	public static void saveRootPath(Context context, String rootPath) {
		SharedPreferences sp = context.getSharedPreferences(SDCARD_PATH,
				Context.MODE_PRIVATE);
		sp.edit().putString("SDCARD_PATH", rootPath).commit();
	}

	/**
	 * 获取手机存储路径地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getRootPath(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SDCARD_PATH,
				Context.MODE_PRIVATE);
		// The default comes from the primary external storage directory and is computed on every
		// call, even when a saved path exists.
		String path = sp.getString("SDCARD_PATH", SdcardUtil.getMorenPath());
		return path;
	}

	/**
	 * 保存阅读字体大小
	 * 
	 * @param context
	 * @param font
	 */
	public static void saveFontSize(Context context, int font) {
		SharedPreferences sp = context.getSharedPreferences(SAVE_FONT,
				Context.MODE_PRIVATE);
		sp.edit().putInt(SAVE_FONT_SIZE, font).commit();
	}

	/**
	 * 保存阅读字体
	 * 
	 * @param context
	 * @param rId
	 */
	public static void saveFontRId(Context context, int rId) {
		SharedPreferences sp = context.getSharedPreferences(SAVE_FONT,
				Context.MODE_PRIVATE);
		sp.edit().putInt(SAVE_FONT_ID, rId).commit();
	}

	/**
	 * 获取阅读字体大小
	 * 
	 * @param context
	 * @return
	 */
	public static int getFontSize(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SAVE_FONT,
				Context.MODE_PRIVATE);
		// 18 when no size was saved.
		return sp.getInt(SAVE_FONT_SIZE, 18);
	}

	/**
	 * 获取阅读字体
	 * 
	 * @param context
	 * @return
	 */
	public static int getFontRId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SAVE_FONT,
				Context.MODE_PRIVATE);
		// -1 when no font was saved.
		return sp.getInt(SAVE_FONT_ID, -1);
	}

	/**
	 * "username" is the same key saveUserBean writes; the other four keys are not written by any
	 * method in this class, and each missing value falls back to false or the empty string.
	 */
	public static UserInfo getUserInfo(Context ctx) {
		UserInfo info = new UserInfo();
		SharedPreferences sp = ctx.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		info.autologin = sp.getBoolean("autologin", false);
		info.username = sp.getString("username", "");
		info.password = sp.getString("password", "");
		info.logined = sp.getBoolean("logined", false);
		info.accountType = sp.getString("accountType", "");
		return info;
	}

	public static void setIsMainAppStart(Context context, boolean isStart) {
		// Separate file, so the flag survives clearUserBean; it reads false until set.
		SharedPreferences sp = context.getSharedPreferences("mian_app_status",
				Context.MODE_PRIVATE);
		sp.edit().putBoolean("isStart", isStart).commit();
	}

	public static boolean isMainAppStart(Context context) {
		SharedPreferences sp = context.getSharedPreferences("mian_app_status",
				Context.MODE_PRIVATE);
		return sp.getBoolean("isStart", false);
	}

	/**
	 * 获得阅读记录
	 * 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, String> getActicleReadRecord() {
		// Never returns null: a missing file, a rejected class or any other read error is printed
		// and replaced by an empty HashMap.
		String path = ConstantUtil.getArticleReadRecord();
		Map<String, String> map = null;
		try {
			ObjectInputStream os = openRecordStream(path);
			try {
				Object object = os.readObject();
				if (object != null)
					map = (Map<String, String>) object;
			} finally {
				// Closing in finally releases the file even when readObject throws.
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (map == null) {
			map = new HashMap<String, String>();
		}
		return map;
	}

	/**
	 * Only HashMap, LinkedHashMap and String class descriptors are resolved; any other class in
	 * the stream raises InvalidClassException, which getActicleReadRecord catches, so such a
	 * record reads back as an empty map.
	 */
	private static ObjectInputStream openRecordStream(String path)
			throws IOException {
		return new ObjectInputStream(new FileInputStream(path)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException {
				String name = desc.getName();
				if (!HashMap.class.getName().equals(name)
						&& !LinkedHashMap.class.getName().equals(name)
						&& !String.class.getName().equals(name)) {
					throw new InvalidClassException(name,
							"Unexpected class in read record");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * 保存阅读记录
	 * 
	 * @param map
	 */
	public static void saveArticleReadRecord(Map<String, String> map) {
		String path = ConstantUtil.getArticleReadRecord();
		File f = new File(path);
		// On first save the parent directories are created so the FileOutputStream below can open
		// the file.
		if (!f.exists()) {
			String dir = new File(path).getParent();
			File file = new File(dir);
			file.mkdirs();
		}
		try {
			// Replaces the whole file with the given map; a null map is written as a null object,
			// which the reader turns into an empty map.
			FileOutputStream fos = new FileOutputStream(path);
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(map);
				os.close();
			} finally {
				// os.close has already closed fos; closing a FileOutputStream again does nothing,
				// and this call still releases the file when writeObject throws.
				fos.close();
			}
		} catch (Exception e) {
			// Failures are only printed; the caller gets no signal that the record was not saved.
			e.printStackTrace();
		}
	}
}
