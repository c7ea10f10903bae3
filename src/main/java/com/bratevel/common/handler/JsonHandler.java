/*
 * Builds the JSON request bodies for the app's server calls. Most public builders start from
 * getBaseParameter, which holds device and app identification fields, and add request-specific
 * fields to it. Purchase, recharge and VIP requests put their inner payload through DES.encryptDES
 * as "content" and add an "account" object holding the stored user id. The private helpers build
 * the inner objects and return null if a put throws. Errors are handled by printing the stack
 * trace.
 */
package com.bratevel.common.handler;

import com.cyrivia.nlcreader.api.ServerConfig;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bratevel.phone.bean.AdBean;
import com.bratevel.phone.bean.FollowInfoEntrySubBean;
import com.bratevel.phone.bean.InfoEntrySubBean;
import com.bratevel.phone.des.DES;
import com.bratevel.phone.util.CommonBaseUtil;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.PreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHandler {

	/**
	 * Adds the seven identification fields from CommonBaseUtil. If one put throws, the remaining
	 * fields are skipped, but the object is still returned and is never null.
	 */
	public static JSONObject getBaseParameter(Context act) {
		JSONObject baseParameter = new JSONObject();
		try {
			baseParameter.put("udid", CommonBaseUtil.getUdid(act));
			baseParameter.put("platform", CommonBaseUtil.getPlatform(act));
			baseParameter.put("os", CommonBaseUtil.getOs(act));
			baseParameter.put("osType", CommonBaseUtil.getOsType(act));
			baseParameter.put("appId", CommonBaseUtil.getAppId(act));
			baseParameter.put("version", CommonBaseUtil.getVersion(act));
			baseParameter.put("bundleId", CommonBaseUtil.getBundleId(act));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baseParameter;
	}
	
	/**
	 * Builds the nested credentials object, or returns null if a put throws.
	 */
	private static JSONObject getAccount(String username,String password,String email){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("username", username);
			jsonObject.put("password", password);
			jsonObject.put("email", email);
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	public static JSONObject getUserLoginJson(Context mContext,String username,String password,String email){
		// The result is the base fields plus a nested "account" object.
		JSONObject baseParameter = getBaseParameter(mContext);
		JSONObject account = getAccount(username, password, email);
		try {
			baseParameter.put("account", account);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baseParameter;
	}
	
	
	/**
	 * 获取购买杂志时的请求json数据
	 * 
	 * @param mContext
	 *            上下文对象
	 * @return 购买杂志时的请求json串
	 */
	public static String getBuyJsonData(Context mContext,String orderId,String type,String id,int month) {
		// The result holds the base fields, "content" as the encrypted text of {orderId,
		// shopcar:[{type, id, month}], timestamp}, and "account" as {accountId}. With month 3 the
		// shopcar element carries "month":3; with month 0 the field is left out.
		JSONObject buyJsonObject = JsonHandler.getBaseParameter(mContext);
		String data = JsonHandler.getBuyInfo(orderId,type,id,month)
				.toString();
		
		try {
			buyJsonObject.put("content",
					DES.encryptDES(data));
			buyJsonObject.put("account",
					JsonHandler.getAccountId(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Logs the finished body, including the encrypted content.
		Log.e("ww", "obj:  "+buyJsonObject.toString());
		return buyJsonObject.toString();
	}
	
	
	/**
	 * 获取充值时的请求json数据
	 * 
	 * @param mContext
	 *            上下文对象
	 * @param amount
	 *            充值的金额
	 * @return 充值时的请求json数据
	 */
	public static String getRechargeJsonData(Context mContext, String amount) {
		// This public overload wraps the private one-argument getRechargeJsonData, which builds
		// {amount, timestamp}, where amount stays a string.
		JSONObject rechargeJsonObject = JsonHandler
				.getBaseParameter(mContext);
		String data = JsonHandler.getRechargeJsonData(amount).toString();
		try {
			rechargeJsonObject.put("content",
					DES.encryptDES(data));
			rechargeJsonObject.put("account",
					JsonHandler.getAccountId(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rechargeJsonObject.toString();
	}
	
	public static String buyVip(Context mContext){
		// Same layout as the purchase request, but the encrypted payload comes from getBuyVip.
		JSONObject base = JsonHandler.getBaseParameter(mContext);
		String json = JsonHandler.getBuyVip().toString();
		try {
			base.put("content", DES.encryptDES(json));
			base.put("account", JsonHandler.getAccountId(mContext));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("mg", "obj:  "+base.toString());
		return base.toString();
	}
	
	/**
	 * 获取购买VIP时的json
	 * @return 购买VIP时的json
	 */
	private static JSONObject getBuyVip(){
		JSONObject buyjJson = null;
		try {
			buyjJson = new JSONObject();
			// Unlike getBuyInfo, shopcar here is a single object rather than an array, and its id
			// is the fixed value set in getBuyVipJson.
			buyjJson.put("shopcar", getBuyVipJson());
			// Concatenation stores the timestamp as a string.
			buyjJson.put("timestamp", ConstantUtil.getTimestamp() + "");
		} catch (Exception e) {
			e.printStackTrace();
			buyjJson = null;
		}
		return buyjJson;
	}
	
	/**
	 * 获取shopcar的json
	 * @return shopcar的json
	 */
	private static JSONObject getBuyVipJson(){
		JSONObject buyJson = null;
		try {
			buyJson = new JSONObject();
			buyJson.put("id","vip12");
		} catch (Exception e) {
			e.printStackTrace();
			buyJson = null;
		}
		return buyJson;
	}
	
	/**
	 * 获取充值时要传递的json
	 * 
	 * @param amount
	 *            需要充值的钱数
	 * @return 充值时需要传递的json
	 */
	private static JSONObject getRechargeJsonData(String amount) {
		JSONObject rechargeJson = null;
		try {
			rechargeJson = new JSONObject();
			rechargeJson.put("amount", amount);
			rechargeJson.put("timestamp", ConstantUtil.getTimestamp() + "");
		} catch (Exception e) {
			e.printStackTrace();
			rechargeJson = null;
		}
		return rechargeJson;
	}
	
	/**
	 * 获取内容为Account对象的json
	 * 
	 * @param mContext
	 *            上下文对象
	 * @return 内容为Account对象的json
	 */
	private static JSONObject getAccountId(Context mContext) {
		JSONObject accountIdJson = null;
		try {
			accountIdJson = new JSONObject();
			// The user id is read from PreferencesUtil on every call, so it reflects the currently
			// stored user.
			accountIdJson.put("accountId", PreferencesUtil.getUserId(mContext));
		} catch (Exception e) {
			e.printStackTrace();
			accountIdJson = null;
		}
		return accountIdJson;
	}
	
	/**
	 * 获取内容为购买杂志时的json对象
	 * 
	 * @return 内容为购买杂志时的json对象
	 */
	private static JSONObject getBuyInfo(String orderId,String type,String id,int month) {
		JSONObject buyInfoJson = null;
		try {
			buyInfoJson = new JSONObject();
			buyInfoJson.put("orderId",orderId);
			// The shopcar array comes from getMultiple.
			buyInfoJson.put("shopcar",JsonHandler.getMultiple(type,id,month));
			buyInfoJson.put("timestamp", ConstantUtil.getTimestamp() + "");
		} catch (Exception e) {
			e.printStackTrace();
			buyInfoJson = null;
		}
		return buyInfoJson;
	}
	
	/**
	 * 获取内容是shopcar对象的json数组
	 * 
	 * @return 内容是shopcar对象的json数组
	 */
	private static JSONArray getMultiple(String type,String id,int month) {
		// Builds a one-element array. month is added only when it is above 0, which lets callers
		// such as getFavJson pass -1 to omit it.
		JSONArray multipleArray = null;
		try {
			multipleArray = new JSONArray();
			JSONObject multipleJson = new JSONObject();
			multipleJson.put("type",type);
			multipleJson.put("id",id);
			if(month > 0){
				multipleJson.put("month", month);
			}
			multipleArray.put(multipleJson);
		} catch (Exception e) {
			e.printStackTrace();
			multipleArray = null;
		}
		return multipleArray;
	}
	
	/**
	 * A flat object that is not wrapped in the base parameters.
	 */
	public static JSONObject getCommnetJson(String id,String type,int handle,String content){
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("id", id);
			json.put("type", type);
			json.put("handle", handle);
			json.put("content", content);
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		
		return json;
	}
	
	
	public static JSONObject getFavJson(String id,String type,int handle){
		JSONObject json = null;
		try {
			json = new JSONObject();
			// The shape is {"data":[{type, id}], handle}, with no month field.
			JSONArray jArray = getMultiple(type,id,-1);
			json.put("data", jArray);
			json.put("handle", handle);
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		
		return json;
	}
	
	
	public static String getFavParams(Context mContext,String magazineId,String brandId){
		// Adds a token from CommonBaseUtil.getAlias, the two ids and the stored username to the
		// base fields, and returns the result as a string. Only JSONException is caught here.
		JSONObject  favParams = getBaseParameter(mContext);
		try {
			favParams.put("token", CommonBaseUtil.getAlias(mContext));
			favParams.put("magazineId", magazineId);
			favParams.put("brandId", brandId);
			favParams.put("username", PreferencesUtil.getUserInfo(mContext).username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return favParams.toString();
	}
	
	
	/** 获取收藏操作的json
	 * @param list 要操作的刊物列表
	 * @param handle 操作类型
	 * @return json结果
	 */
	public static JSONObject getFavJson(List<InfoEntrySubBean> list,int handle,Context act){
		JSONObject main = getBaseParameter(act);
		JSONArray ja = new JSONArray();
		try {
			//赋值ID循环
			for(InfoEntrySubBean isb : list){
				JSONObject son = new JSONObject();
				// Each bean adds one element: a "book" bean uses bookId, a "mag" bean uses
				// magazineId, and any other type adds an empty object, so the array length always
				// equals the list size. Example: [book b1, mag m2] gives data
				// [{"id":b1,"type":"book"},{"id":m2,"type":"mag"}].
				if("book".equals(isb.issueType)){
					son.put("id", isb.bookId);
					son.put("type", "book");
				}
				if("mag".equals(isb.issueType)){
					son.put("id", isb.magazineId);
					son.put("type", "mag");
				}
				ja.put(son);
			}
			main.put("data", ja);
			main.put("handle", handle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return main;
	}
	
	
	public static JSONObject getFollowJson(ArrayList<FollowInfoEntrySubBean> brandIds,
			int handle,Context context) {
		JSONObject object = null;
		JSONArray array = new JSONArray();
		try {
			for (FollowInfoEntrySubBean bean : brandIds) {
				array.put(bean.getBrandId());
			}
			// The base object is built inside the try, so a failure returns null rather than a
			// partial object.
			object = getBaseParameter(context);
			object.put("brandList", array);
			object.put("handle", handle);
		} catch (Exception e) {
			e.printStackTrace();
			object = null;
		}
		return object;
	}
	
	
	public static JSONObject getFollowJson(String brandId,int handle){
		JSONObject follow = null;
		try {
			follow = new JSONObject();
			// Builds a single-brand variant without the base parameters.
			follow.put("brandId", brandId);
			follow.put("handle", handle);
		} catch (Exception e) {
			e.printStackTrace();
			follow = null;
		}
		
		return follow;
		
	}
	
	public static JSONObject postAddComment(String id,String type,String content){
		JSONObject json = null;
		try {
			// The id is sent as a number. A non-numeric id throws NumberFormatException, which is
			// caught, and null is returned.
			int idValue = Integer.parseInt(id);
			json = new JSONObject();
			json.put("id", idValue);
			json.put("type", type);
			// handle is fixed at 1 for this request.
			json.put("handle", 1);
			json.put("content", content);
		} catch (Exception e) {
			e.printStackTrace();
			json = null;
		}
		return json;
	}
	
	public static AdBean getAdBean(){
		// Returns a fixed ad with type 1 and no url, whose target is produced by
		// ServerConfig.host.
		AdBean adbean = new AdBean();
		adbean.type = 1;
		adbean.url = null;
		adbean.target = ServerConfig.host("http://www.magreader.example");
		return adbean;
	}
	
	/**
	 * 获取post添加评论时的参数
	 * @param id
	 * @param type
	 * @param handle
	 * @param content
	 * @param commentId
	 * @return
	 */
	public static String getCommentParams(String id,String type,int handle,String content,String commentId){
		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("id", id);
			json.put("type", type);
			json.put("handle", handle);
			json.put("content", content);
			json.put("commentId", commentId);
		} catch (JSONException e) {
			e.printStackTrace();
			// Returns an empty string on failure, whereas the other builders return null.
			return "";
		}
		
		return json.toString();
	}
	
	public static String getVersonUpdateParameter(Activity act){
		// Holds the same seven fields as getBaseParameter plus a timestamp. Here the timestamp
		// comes from CommonBaseUtil and is stored as returned, not converted to a string.
		JSONObject params = new JSONObject(); 
		try {
			params.put("udid",CommonBaseUtil.getUdid(act));
			params.put("platform",CommonBaseUtil.getPlatform(act));
			params.put("os",CommonBaseUtil.getOs(act));
			params.put("osType",CommonBaseUtil.getOsType(act));
			params.put("appId",CommonBaseUtil.getAppId(act));
			params.put("version",CommonBaseUtil.getVersion(act));
			params.put("bundleId",CommonBaseUtil.getBundleId(act));
			params.put("timestamp",CommonBaseUtil.getTimestamp());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params.toString();
	}
	
}
