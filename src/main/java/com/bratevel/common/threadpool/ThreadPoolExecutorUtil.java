package com.bratevel.common.threadpool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** 共用的线程池 */
public class ThreadPoolExecutorUtil {
	private static ThreadPoolExecutor executor;

	public static synchronized ThreadPoolExecutor getThreadPoolExecutor() {
		if (executor == null) {
			executor = new ThreadPoolExecutor(5, 5, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
			executor.allowCoreThreadTimeOut(true);
		}
		return executor;
	}

	public static void doTask(Runnable task) {
		getThreadPoolExecutor().execute(task);
	}
}
