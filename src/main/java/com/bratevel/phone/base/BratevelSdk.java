/*
 * Static entry point for the SDK. init sets the root path, configures the bitmap loader, starts
 * JPush with a per-device alias, loads the regular and bold typefaces from assets, and marks the
 * main app as started. destroy stops downloads and clears that flag. The getters return null until
 * the matching init method has run.
 */
package com.bratevel.phone.base;

import android.content.Context;
import android.graphics.Typeface;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.download.FileDownManager;
import com.bratevel.mobileforcamera.reader.R;
import com.bratevel.phone.util.CommonBaseUtil;
import com.bratevel.phone.util.ConstantUtil;
import com.bratevel.phone.util.Log;
import com.bratevel.phone.util.PreferencesUtil;

import java.util.Set;

public class BratevelSdk {

	private static Typeface mTypeface;
	private static Typeface mBoldTypeface;
	public static boolean isAppStart;

	/**
	 * 初始化sdk
	 * 
	 * @param appContext
	 *            应用上下文
	 * @param rootPath
	 *            根目录路径
	 */
	public static void init(Context appContext, String rootPath) {
		// 初始化根目录
		initRootPath(rootPath);

		// 初始化图片加载工具
		BitmapLoadUtil.needInit(appContext.getApplicationContext(),
				ConstantUtil.getImageFloder(), R.drawable.default_image);

		// 初始化jpush
		initJpush(appContext.getApplicationContext());
		// 初始化字体库
		initType(appContext.getApplicationContext());
		initBoldType(appContext.getApplicationContext());

		PreferencesUtil.setIsMainAppStart(appContext, true);
	}

	/**
	 * 释放资源,在应用完全退出时调用
	 * 
	 * @param context
	 *            应用上下文
	 */
	public static void destroy(Context context) {
		// Stops FileDownManager's downloads, then clears the started flag that init set.
		FileDownManager.getInstance().onDestroy();
		PreferencesUtil.setIsMainAppStart(context, false);
	}

	private static void initJpush(Context appContext) {
		// 激活极光推送
		JPushInterface.setDebugMode(true); // 设置开启日志
		JPushInterface.init(appContext); // 初始化 JPush

		// 设置极光推送别名
		final String Alias = CommonBaseUtil.getAlias(appContext);
		// The alias comes from CommonBaseUtil. The callback only logs the result code, so a failed
		// alias is not retried.
		JPushInterface.setAlias(appContext, Alias, new TagAliasCallback() {
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
				Log.debug("setAlias-->gotResult  arg0:" + arg0 + "  arg1:"
						+ arg1 + "  arg2:" + arg2);
			}
		});
	}

	/**
	 * 设置根目录
	 * 
	 * @param rootPathName
	 *            新的根路径名
	 */
	private static void initRootPath(String rootPathName) {
		ConstantUtil.setBASE(rootPathName);
	}

	/**
	 * 初始化字体
	 * 
	 * @param context
	 */
	public static void initType(Context context) {
		// Each font file is read from assets at most once per process; later calls keep the cached
		// Typeface.
		if (mTypeface == null) {
			mTypeface = Typeface.createFromAsset(context.getAssets(),
					"bratevel/fonts/FZLanTingHei-R-GBK.TTF");
		}
	}

	/**
	 * 初始化粗体字体
	 * 
	 * @param context
	 */
	public static void initBoldType(Context context) {
		if (mBoldTypeface == null) {
			mBoldTypeface = Typeface.createFromAsset(context.getAssets(),
					"bratevel/fonts/FZLanTingHei-DB-GBK.TTF");
		}
	}

	/**
	 * 获取字体
	 */
	public static Typeface getTypeface() {
		// Null until initType or init has run.
		return mTypeface;
	}

	/**
	 * 获取粗体字体样式
	 */
	public static Typeface getBoldTypeface() {
		return mBoldTypeface;
	}

}
