/*
 * Queues FileDownLoad tasks and runs no more than doMaxTask of them at a time on a thread pool
 * from ThreadPoolExecutorUtil. downLists holds every added task in insertion order, and downMaps
 * holds the tasks already handed to the executor, keyed by getKey(). When a task completes, fails
 * or is cancelled it leaves downMaps, and the first listed task that is flagged for download and
 * not running is started in its place. Each FileDownLoad reports back through prepareTask,
 * getprogress, complateTask and loaderror, and the manager passes status on to the two optional
 * listener interfaces. onDestroy cancels everything, empties the static collections and drops the
 * singleton, so the next getInstance builds a fresh manager.
 */
package com.bratevel.common.download;

import android.util.Log;

import com.bratevel.common.threadpool.ThreadPoolExecutorUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 文件下载管理
 */
public class FileDownManager implements FileDownLoad.IFileDownLoad {
	// 文件当前状态
	/** 下载 */
	public static final int DOWN_ING = 1;
	/** 暂停 */
	public static final int DOWN_PAUSE = 0;
	/** 已下载 */
	public static final int DOWN_OVER = 2;
	/** 等待下载 */
	public static final int DOWN_WAIT = 3;
	/** 未加入队列 */
	public static final int DOWN_NONE = -1;

	// 最多只能同时下载两个任务
	private int doMaxTask = 2;

	/**
	 * Set in the constructor and nulled by onDestroy, so a reference held across onDestroy has no
	 * executor; callers should fetch getInstance again.
	 */
	private ThreadPoolExecutor executorService;

	private static FileDownManager fManager;

	// 单例
	private FileDownManager() {
		// The constructor reassigns the static collections, so each new singleton starts with an
		// empty list and map.
		executorService = ThreadPoolExecutorUtil.getThreadPoolExecutor();
		downLists = new LinkedList<FileDownLoad>();
		downMaps = new HashMap<String, FileDownLoad>();
	}

	public static FileDownManager getInstance() {
		log();
		if (fManager == null) {
			fManager = new FileDownManager();
		}
		return fManager;
	}

	public static void log() {
		// The null check is needed because the static list stays null until the first instance is
		// constructed.
		if (downLists != null)
			Log.e("msg", "downList.size" + downLists.size());
	}

	/** 
	 * 所有任务的列表
	 */
	private static LinkedList<FileDownLoad> downLists = null;

	/**
	 * Holds the tasks submitted to the executor. Its size is compared with doMaxTask to decide
	 * whether another task may start, and a key present here is reported as DOWN_ING.
	 */
	private static Map<String, FileDownLoad> downMaps = null;
	/**
	 * Both listeners are optional, and every callback site checks them for null.
	 */
	private  IFileDownManager imanager;
	private  IFileDownManagerComplate icomplate;

	//当activity销毁时，释放相关资源
	public synchronized void onDestroy(){
		// Stopping comes first so running tasks are cancelled and listeners see DOWN_PAUSE while
		// the collections are still filled.
		stopAllTask();
		downLists.clear();
		downMaps.clear();
		executorService=null;
		fManager= null;
	}
	
	public void setIFileDownManager(IFileDownManager manager) {
		imanager = manager;
		Log.e("mg", "setIFileDownManager  imanager..."+manager);
	}

	public void setIFileDownManagerComplate(IFileDownManagerComplate c) {
		icomplate = c;
	}

	/** 
	 * 检测当前下载的状态
	 * @param fd 下载任务数据
	 * @return
	 */
	public synchronized int getTaskStutes(FileDownLoad fd) {
		// A key in downMaps means running; otherwise the needDown flag chooses between DOWN_WAIT
		// and DOWN_PAUSE. DOWN_OVER is sent separately by complateTask.
		if (downMaps.containsKey(fd.getKey())) {
			return DOWN_ING;
		} else {
			if (fd.getNeedDown()) {
				return DOWN_WAIT;
			}
			return DOWN_PAUSE;
		}

	}

	/**
	 * 检测当前线程中是否已经存在该任务
	 * @param fileDownLoad
	 * @return true : 已经存在下载队列中;false : 还未存在下载队列中
	 */
	private synchronized boolean checkTask(FileDownLoad fileDownLoad) {
		// 判断此任务有没有在下载
		if (downMaps.size() >= doMaxTask
				|| downMaps.containsKey(fileDownLoad.getKey())) {
			Log.e("mg",
					"???:" + downMaps.containsKey(fileDownLoad.getKey()) + ""
							+ downMaps.size() + "   kkkk   "
							+ fileDownLoad.getKey());
			// Returns true both when every slot is taken and when the key already runs, so
			// startTask refuses either case and the task stays listed. Example: with doMaxTask 2
			// and two keys in downMaps, a third task is refused here and can be picked up by the
			// refill after one of the two leaves the map.
			return true;
		} else {
			return false;
		}
	}

	/** 
	 * 实际执行操作数据的子线程
	 * @param fd
	 */
	public synchronized void startTask(FileDownLoad fd) {
		// 检测是否重复下载，且旧线程已结束
		if (!checkTask(fd) && fd.isNotDoTaskIng()) {
			// The map entry is made under the lock before the task is submitted, so the next
			// checkTask already counts this slot.
			downMaps.put(fd.getKey(), fd);
			fd.setIFileDownLoad(this);
			fd.setIsStop(false);
			doTask(fd);
		}
	}

	/**
	 * Refills one freed slot with the first waiting listed task; it is called after a task has
	 * been removed from downMaps.
	 */
	private void startTask() {
		FileDownLoad fd = getFileDownLoad();
		if (fd != null) {
			startTask(fd);
		}
	}

	/** 
	 * 开始所有任务
	 */
	public synchronized void startAllTask() {
		// Each listed task not yet running is shown as waiting, flagged and offered to startTask.
		// Tasks beyond the limit are refused there but stay flagged, so the refill starts them as
		// slots free up.
		if (!downLists.isEmpty()) {
			for (FileDownLoad fd : downLists) {
				// 检测任务是否已经
				if (!checkTaskStart(fd.getKey())) {
					// 显示界面内容
					if (icomplate != null) {
						icomplate.updateStartStatus(fd.getKey(),
								FileDownManager.DOWN_WAIT);
					}
					// 去开始下载
					fd.setIsNeedDown(true);
					startTask(fd);
				}
			}
		}
	}

	/** 
	 * 检查任务是否已经开始或者存在
	 * @param key 每个任务key值
	 * @return ture : 已经存在当前进程中;false : 尚未存在当前进程中
	 */
	private boolean checkTaskStart(String key) {
		return downMaps.containsKey(key);
	}

	/**
	 * 清除所有任务
	 */
	public synchronized void removeAllTask() {
		// Running tasks are cancelled through downMaps before the list that holds them is emptied.
		stopAllTask();
		downLists.clear();
	}

	/**
	 * 停止所有任务
	 */
	public synchronized void stopAllTask() {
		if (!downLists.isEmpty()) {
			for (FileDownLoad fd : downLists) {
				// Clearing the flag keeps getFileDownLoad() from picking these tasks up again as
				// slots free.
				fd.setIsNeedDown(false);
				// 显示界面内容
				if (icomplate != null) {
					icomplate.updateStopStatus(fd.getKey(),
							FileDownManager.DOWN_PAUSE);
				}

			}
			// cancelAllTask starts no replacement, and since every listed flag is now cleared,
			// none would qualify anyway.
			cancelAllTask();
		}
	}

	/**
	 * Only appends. The task begins through startAllTask, startTask(key), or the refill once its
	 * needDown flag is set.
	 */
	public synchronized void addNormalTask(FileDownLoad fd) {
		downLists.add(fd);
		Log.e("mg", "addNormalTask : " + downLists.size());
	}

	/** 
	 * 添加一项到数据中
	 * @param fd 具体下载的数据对象
	 */
	public synchronized void addTask(FileDownLoad fd) {
		
		// 不检测重复，可允许重复添加
		downLists.add(fd);

		// 添加需要下载的内容
		startTask(fd);
		
	}

	/**
	 * 将已经开始下载的任务删除
	 */
	public void deleteTask(String key) {
		// 任务列表将其删除
		removeListTask(key);
		// 下载列表停止任务
		cancelTask(key);
	}

	/** 
	 * 停止一项任务，根据查找的key值,内容并不删除，状态改变为停止
	 * @param key 所要停止的任务唯一识别码key
	 */
	public synchronized void cancelTask(String key) {

		// A running task is cancelled, detached from this manager so its later callbacks no longer
		// reach it, removed from the map, and its slot is refilled. A task that is only listed
		// just has its flag cleared.
		FileDownLoad fd = downMaps.get(key);
		if (fd != null) {
			fd.cancelTask();
			fd.setIFileDownLoad(null);
			removeMapTask(key);
			startTask();
		} else {
			 FileDownLoad fdl=getFileDownLoad(key);
			 if(fdl != null){
				 fdl.setIsNeedDown(false);
			 }
		}
	}

	public synchronized void startTask(String key) {
		// A key that is not in downLists does nothing.
		FileDownLoad fd = getFileDownLoad(key);
		if (fd != null) {
			fd.setIsNeedDown(true);
			startTask(fd);
		}
	}

	private void doTask(Runnable doTask) {
		executorService.execute(doTask);
	}

	/**
	 * 停止所有正在下载的任务，内容并不删除
	 */
	private void cancelAllTask() {
		// All running tasks are cancelled and detached, then the map is emptied in one step.
		if (!downMaps.isEmpty()) {
			Collection<FileDownLoad> collect = downMaps.values();
			// 清除所有队列流程操作
			for (FileDownLoad fd : collect) {
				fd.cancelTask();
				fd.setIFileDownLoad(null);
			}
			// 附其初值
			downMaps.clear();
		}

	}

	/**
	 * 检查当前的key值是否已经开始下载
	 * @param key 任务key值
	 * @return true:任务此时是下载状态;false:任务此时未开始下载状态
	 */
	public synchronized boolean checkIsDown(String key) {
		// True only when the task is running and still flagged for download.
		return downMaps.containsKey(key) ? (downMaps.get(key).getNeedDown()) : false;
	}

	/**
	 * 准备任务回调，通知当前任务的状态
	 * @param fd 具体下载的数据bean
	 * @param key 任务的唯一识别key值
	 */
	@Override
	public void prepareTask(FileDownLoad fd, String key) {
		// The status is computed from the manager's own collections and sent to both listeners.
		int flag = getTaskStutes(fd);
		if (imanager != null) {
			imanager.changeStatus(key, flag);
		}
		if (icomplate != null) {
			icomplate.changeStatus(key, flag);
		}
	}

	/** 
	 * 获取当前的下载进度 
	 * @param progress 当前进度值
	 * @param key 当前任务唯一识别key值
	 */
	@Override
	public void getprogress(String key, int progress, String tsize) {
		// 首先检查当前的任务是否存在
		// 并且检测任务是否还是下载
		// 更新进度条内容
		if (imanager != null && checkIsDown(key)) {
			// Progress goes only to imanager, and only while checkIsDown holds, so reports from a
			// cancelled or unflagged task are dropped.
			imanager.getProgress(key, progress, tsize);
		}
	}

	/** 
	 * 下载完成回调事件
	 * @param fd 具体下载的数据bean
	 */
	@Override
	public synchronized void complateTask(FileDownLoad fd) {
		// Listeners are told first, then the task leaves both collections and the freed slot is
		// refilled.
		String key = fd.getKey();
		// 更新界面状态 刷新content
		if (icomplate != null) {
			icomplate.downSucceed(key);
		}
		if (imanager != null) {
			imanager.changeStatus(key, DOWN_OVER);
		}

		// 从任务列表中移除
		removeListTask(fd);
		// 从正在下载的集合中移除
		removeMapTask(fd.getKey());

		// 检测是否还有需要下载的任务，继续开始
		startTask();
	}

	@Override
	public synchronized void loaderror(FileDownLoad fd, String tsize) {
		// 回调错误
		Log.e("mg", "loaderror:  "+tsize);
		// The listener sees DOWN_PAUSE, then cancelTask frees the slot and starts the next waiting
		// task.
		if (icomplate != null) {
			icomplate.changeStatus(fd.getKey(), DOWN_PAUSE);
		}
		if (imanager != null) {
			imanager.loadError(fd.getKey(), tsize);
		}
		cancelTask(fd.getKey());
	}

	private FileDownLoad getFileDownLoad() {

		// The first match in insertion order wins, so earlier-added tasks resume first.
		for (FileDownLoad fd : downLists) {
			// 找出需要下载且尚未开始执行的任务
			if (fd.getNeedDown() && fd.isNotDoTaskIng()) {
				return fd;
			}
		}
		return null;
	}

	public synchronized boolean getStartDown() {
		// The null guard covers calls made before the first instance has created the map.
		int size = downMaps == null ? 0 : downMaps.size();
		return size < doMaxTask;
	}

	/**
	 * 根据FileDownLoad移除列表中存在的此条
	 * @param fd
	 */
	public synchronized void removeListTask(FileDownLoad fd) {
		// LinkedList.remove drops only the first entry equal to fd.
		downLists.remove(fd);
	}

	/**
	 * 根据key值移除MAP集合中存在的此条目
	 * @param key
	 */
	public synchronized void removeMapTask(String key) {

		downMaps.remove(key);
	}

	/**
	 * 根据key值任务删除List集合中存在的此条目
	 * @param key
	 */
	public synchronized void removeListTask(String key) {
		// The list is searched by key, so only the first entry with that key is removed.
		FileDownLoad tfd = getFileDownLoad(key);
		if (tfd != null) {
			removeListTask(tfd);
		}

	}

	/**
	 * 根据key值获取FileDownLoad对象
	 * @param key
	 * @return
	 */
	public synchronized FileDownLoad getFileDownLoad(String key) {
		FileDownLoad tfd = null;
		// Linear search returning the first entry whose key matches, or null. addTask allows
		// duplicates, and later duplicates are never found here.
		for (FileDownLoad fd : downLists) {
			if (fd.getKey().equals(key)) {

				tfd = fd;
				break;
			}
		}
		return tfd;

	}

	/**
	 * Receives UI updates: per-task status, success, and the start and stop notices sent by the
	 * bulk operations.
	 */
	public interface IFileDownManagerComplate {
		public void changeStatus(String key, int value);

		public void downSucceed(String key);

		public void updateStartStatus(String key, int value);

		public void updateStopStatus(String key, int value);
	}

	/**
	 * Receives per-task status, progress reports and load errors.
	 */
	public interface IFileDownManager {
		public void changeStatus(String key, int value);

		public void getProgress(String key, int progress, String tsize);

		public void loadError(String key, String tsize);
	}
}
