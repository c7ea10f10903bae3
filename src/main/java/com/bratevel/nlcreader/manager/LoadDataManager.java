/*
 * Loads the home-screen ad list, preferring a server response and falling back to a locally cached
 * file. fileHandler.getNeedLoad decides whether to POST to the server at all. If the response is
 * skipped or empty, the file content is used instead. The text is parsed by resultHandler, and
 * only a network response that parses into a non-empty list is written back to the cache file. get
 * and getAdBeans run the same steps.
 */
package com.bratevel.nlcreader.manager;

import android.content.Context;
import android.text.TextUtils;

import com.bratevel.com.afinal.init.AFinalUtil;
import com.bratevel.net.handler.URLHandler;
import com.bratevel.nlcreader.R;
import com.bratevel.nlcreader.bean.ADBean;
import com.bratevel.nlcreader.constant.ConstantUtil;
import com.bratevel.nlcreader.handler.FileHandler;
import com.bratevel.nlcreader.handler.JsonHandler;
import com.bratevel.nlcreader.handler.ResultHandler;
import com.cyrivia.nlcreader.api.ServerConfig;

/**
 * 首页数据加载管理类
 * 
 */
public class LoadDataManager 
{
	/**
	 * 网络请求类
	 */
	private URLHandler urlHandler;
	/**
	 * 解析结果类
	 */
	private ResultHandler resultHandler;
	/**
	 * 文件处理类
	 */
	private FileHandler fileHandler;
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 单例
	 */
	private static LoadDataManager Instance;
	
	/**
	 * The context of the first call is kept for the life of the singleton, and contexts passed to
	 * later calls are ignored.
	 */
	public static LoadDataManager getInstance(Context context)
	{
		if(Instance == null)
		{
			Instance = new LoadDataManager(context);
		}
		return Instance;
	}
	
	private LoadDataManager(Context context)
	{
		this.context = context;
		urlHandler = new URLHandler();
		resultHandler = new ResultHandler();
		fileHandler = new FileHandler();
		//初始化图片下载初始化
		AFinalUtil.needInit(context, ConstantUtil.getImageFloder(), R.drawable.defult_icon);
	}
	
	public ADBean getAdBeans(){
		ADBean adBeans = null;
		String result = null;
		String adpath = ConstantUtil.getADFilePath();

		boolean needLoad = fileHandler.getNeedLoad(adpath);
		
		// Stays -1 when the text comes from the cache file and becomes 0 only for a non-empty
		// network response, so the write-back below never rewrites the file with its own content.
		int resultSort = -1;
		if(needLoad)
		{
			result = urlHandler.getResultByPost(ServerConfig.host() + "/?m=Index&a=getadvertlist&g=Home", JsonHandler.getBaseParameter(context).toString());
		}
		//网络请求结果为空则将本地文件中数据赋值给结果
		if(TextUtils.isEmpty(result))
		{
			result = fileHandler.getContentByFile(adpath);
		}
		else
		{
			resultSort = 0;
		}
		adBeans = resultHandler.getAdBean(result);
		// An empty or unparsable response leaves the cached file as it was, so the last good ad
		// list stays available for the fallback read.
		if(adBeans != null && adBeans.dataLs!=null
				&& adBeans.dataLs.size()>0
				&& resultSort==0)
		{
			//为防止重复写
			fileHandler.writeResultToFile(adpath, result);
		}
		return adBeans;
	} 
	
	public ADBean get()
	{
		ADBean adBeans = null;
		String result = null;
		String adpath = ConstantUtil.getADFilePath();

		boolean needLoad = fileHandler.getNeedLoad(adpath);
		
		int resultSort = -1;
		if(needLoad)
		{
			result = urlHandler.getResultByPost(ServerConfig.host() + "/?m=Index&a=getadvertlist&g=Home", JsonHandler.getBaseParameter(context).toString());
		}
		//网络请求结果为空则将本地文件中数据赋值给结果
		if(TextUtils.isEmpty(result))
		{
			result = fileHandler.getContentByFile(adpath);
		}
		else
		{
			resultSort = 0;
		}
		adBeans = resultHandler.getAdBean(result);
		if(adBeans != null && adBeans.dataLs!=null
				&& adBeans.dataLs.size()>0
				&& resultSort==0)
		{
			//为防止重复写
			fileHandler.writeResultToFile(adpath, result);
		}
		return adBeans;
	}
}
