/*
 * Wraps one private SharedPreferences file named NCLCONFIG that holds settings, login state, a
 * stored uuid and user info. The constructor opens the file. Each getter or setter then reads or
 * writes a single key, taken from ConstantUtil or given as a literal. A ConfigManager therefore
 * has to be constructed before any other call. Setters use commit, which writes to disk on the
 * calling thread before it returns.
 */
package com.bratevel.nlcreader.constant;

import android.content.Context;
import android.content.SharedPreferences;

import com.bratevel.nlcreader.bean.UserBean;

public class ConfigManager {

	private SharedPreferences mSharedPreferences;

	/**
	 * Reads true until setUse stores a value, so an install that never called setUse counts as
	 * first use.
	 */
	public boolean isFirstUse(Context context) {
		return mSharedPreferences.getBoolean(ConstantUtil.USE, true);
	}

	public void setUse(boolean isUsed) {
		mSharedPreferences.edit().putBoolean(ConstantUtil.USE, isUsed).commit();
	}

	public boolean isLogin(Context context) {
		return mSharedPreferences.getBoolean(ConstantUtil.LOGINED, false);
	}

	public void setIsLogin(boolean isUsed) {
		mSharedPreferences.edit().putBoolean(ConstantUtil.LOGINED, isUsed)
				.commit();
	}

	public ConfigManager(Context context) {
		if (mSharedPreferences == null) {
			mSharedPreferences = context.getSharedPreferences("NCLCONFIG",
					Context.MODE_PRIVATE);
		}
	}

	/***
	 * 配置音质
	 * 
	 * @param isOpen
	 */
	public void configHighAudioQuality(boolean isOpen) {
		mSharedPreferences.edit().putBoolean(ConstantUtil.AUDIO_QUALITY, isOpen)
				.commit();
	}

	/***
	 * 得到是否是高清音质
	 * 
	 * @return
	 */
	public boolean getAudioQuality() {
		return mSharedPreferences.getBoolean(ConstantUtil.AUDIO_QUALITY, false);
	}

	/***
	 * 配置仅用WiFi配置
	 * 
	 * @param isOpen
	 */
	public void configWifiOnly(boolean isOpen) {
		mSharedPreferences.edit().putBoolean(ConstantUtil.WIFI_ONLY, isOpen)
				.commit();
	}

	/***
	 * 得到仅WiFi状态
	 * 
	 * @return
	 */
	public boolean isWifiOnly() {
		// Defaults to true: with nothing stored, wifi-only mode is on.
		return mSharedPreferences.getBoolean(ConstantUtil.WIFI_ONLY, true);
	}
	
	/***
	 * 得到是否是连续播放状态
	 * 
	 * @return
	 */
	public boolean isContinue() {
		return mSharedPreferences.getBoolean(ConstantUtil.CONTINUE, false);
	}
	
	/***
	 * 设置是否是连续播放状态
	 * 
	 * @param isOpen
	 */
	public void setIsContinue(boolean isOpen) {
		mSharedPreferences.edit().putBoolean(ConstantUtil.CONTINUE, isOpen)
		.commit();
	}

	public String getUUID() {
		// Returns null until saveUUID has been called.
		return mSharedPreferences.getString("_uuid", null);
	}

	public void saveUUID(String uuid) {
		mSharedPreferences.edit().putString("_uuid", uuid).commit();
	}

	/***
	 * 保存用户信息
	 * 
	 * @param bean
	 */
	public void saveUserInfo(UserBean bean) {
		// Each field goes through its own edit and commit, so saving costs two disk writes.
		mSharedPreferences.edit().putString("username", bean.userName).commit();
		mSharedPreferences.edit().putString("cardnumber", bean.cardNum)
				.commit();
	}

	/***
	 * 获取用户信息
	 * 
	 * @return
	 */
	public UserBean getUserInfo() {
		// Always returns a new bean, never null. A field is null if that value was never saved.
		UserBean bean = new UserBean();
		bean.userName = mSharedPreferences.getString("username", null);
		bean.cardNum = mSharedPreferences.getString("cardnumber", null);
		return bean;
	}
}
