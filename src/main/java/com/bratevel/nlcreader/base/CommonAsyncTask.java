/*
 * Base background loader. execute takes a URL and a cache file path, and onPreExecute creates the
 * URL, result and file handlers. doInBackground fetches through the subclass's requestData, falls
 * back to the cached file when the reply is empty and caching is on, then parses with the
 * subclass's handlerResult. With caching on, the network is tried only when getNeedLoad says so,
 * and for LIST a fresh non-empty list is written back to the file.
 */
package com.bratevel.nlcreader.base;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.bratevel.net.handler.URLHandler;
import com.bratevel.nlcreader.handler.FileHandler;
import com.bratevel.nlcreader.handler.ResultHandler;

public abstract class CommonAsyncTask<T> extends
		AsyncTask<String, Void, BaseBean<T>> {

	private URLHandler urlHandler;
	private ResultHandler resultHandler;
	private FileHandler fileHandler;
	private Type type = Type.LIST;
	private boolean isCache = true;

	public enum Type {
		LIST, OBJ, ACTION
	}

	public void setType(Type type) {
		this.type = type;
	}

	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		urlHandler = new URLHandler();
		resultHandler = new ResultHandler();
		fileHandler = new FileHandler();
	}

	@Override
	protected BaseBean<T> doInBackground(String... params) {
		BaseBean<T> result = null;
		String url = params[0];
		String filePath = params[1];
		boolean isLoad;
		if (isCache) {
			isLoad = fileHandler.getNeedLoad(filePath);
		} else {
			isLoad = true;
		}

		String content = null;
		boolean isWeb = false;
		if (isLoad)
			content = requestData(urlHandler, url);
		// isWeb is false only when caching is on and the reply is empty. For example, getNeedLoad
		// false gives null content, so the file is read and nothing is rewritten.
		if (TextUtils.isEmpty(content) && isCache) {
			content = fileHandler.getContentByFile(filePath);
		} else {
			isWeb = true;
		}
		switch (type) {
		case LIST:
			result = handlerResult(resultHandler, content);
			if (isCache && result != null && result.dataLs != null && result.dataLs.size() > 0) { // 写入数据到程序目录里面
				if(isWeb) fileHandler.writeResultToFile(filePath, content);
			}
			break;
		case OBJ:
			result = handlerResult(resultHandler, content);
			break;
		case ACTION:
			result = handlerResult(resultHandler, content);
			break;
		default:
			break;
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(BaseBean<T> result) {
		super.onPostExecute(result);
	}

	public abstract BaseBean<T> handlerResult(ResultHandler resultHandler,
			String content);

	public abstract String requestData(URLHandler urlHandler, String url);

}
