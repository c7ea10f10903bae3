package com.bratevel.nlcreader.download;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 公用线程池：下载任务和后台文件操作
 */
public class ThreadPoolExecutorUtil {
	private static ThreadPoolExecutor executor;

	public static synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		if (executor == null) {
			executor = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			executor.allowCoreThreadTimeOut(true);
		}
		return executor;
	}

	public static void doTask(Runnable task) {
		getThreadPoolExecutor().execute(task);
	}
}
