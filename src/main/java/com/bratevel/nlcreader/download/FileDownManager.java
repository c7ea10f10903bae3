/*
 * Queues FileDownLoad tasks and runs at most two at a time on a shared thread pool, acting as the
 * listener of every task it starts. downLists holds every added task in order, while downMaps
 * holds only the started ones, keyed by task key. When a task completes, fails or is cancelled, it
 * leaves downMaps and the first queued task that is wanted and idle is started, so the queue
 * drains itself. Task callbacks come from pool threads and are forwarded to two optional UI
 * listeners.
 */
package com.bratevel.nlcreader.download;

import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

public class FileDownManager implements FileDownLoad.IFileDownLoad{
	private static FileDownManager fManager;
	private IFileDownManager manager;
	private IFileDownManagerComplete completeListener;
	/**
	 * Static, but assigned by the constructor, which getInstance runs once.
	 */
	private static LinkedList<FileDownLoad> downLists;
	private static Map<String, FileDownLoad> downMaps;
	private ThreadPoolExecutor executorService;
	/**
	 * Concurrency limit compared with downMaps.size in checkTask.
	 */
	private int doMaxTask = 2;
	private FileDownManager(){
		executorService = ThreadPoolExecutorUtil.getThreadPoolExecutor();
		downLists = new LinkedList<FileDownLoad>();
		downMaps = new HashMap<String, FileDownLoad>();
	}
	public static FileDownManager getInstance(){
		if(fManager == null){
			fManager = new FileDownManager();
		}
		return fManager;
	}
	public void setIFileDownManager(IFileDownManager newmanager){
		manager = null;
		this.manager = newmanager;
	}
	public void setIFileDownManagerComplate(IFileDownManagerComplete icomplete){
		this.completeListener = icomplete;
	}
	/**
	 * Returns 1 if the key is currently started, else 0; prepareTask forwards this as the status.
	 */
	public int getTaskStutes(FileDownLoad fd){
		if(downMaps.containsKey(fd.getKey())){
			return 1;
		}else
			return 0;
	}
	/**
	 * True means refuse: two tasks already run, or this key already runs.
	 */
	private synchronized boolean checkTask(FileDownLoad fd){
		if(downMaps.size() >= doMaxTask || downMaps.containsKey(fd.getKey())){
			Log.e("mg", "???:"+downMaps.containsKey(fd.getKey())+downMaps.size()+"   kkkk   "+fd.getKey());
			return true;
		}else{
			return false;
		} 
	}
	public synchronized void startTask(FileDownLoad fd){
		// Also refuses a task whose run is still executing, e.g. one just cancelled whose loop has
		// not yet seen isStop.
		if(checkTask(fd) || !fd.isNotDoTaskIng())
			return;
		downMaps.put(fd.getKey(), fd);
		fd.setIFileDownLoad(this);
		// Needed because every finished run leaves isStop true.
		fd.setIsStop(false);
		doTask(fd);
		Log.e("mg", "startTask..." + fd.getKey()+"===>mapSize："+downMaps.size());
	}
	/**
	 * Fills a freed slot from the queue; does nothing when no queued task is wanted and idle.
	 */
	private synchronized void startTask(){
		FileDownLoad fd;
		if((fd = getFileDownLoad())!=null)
			startTask(fd);
	}

	/**
	 * Tries each queued task in order; once two have started, checkTask refuses the rest, which
	 * start later as slots free.
	 */
	public synchronized void startAllTask(){
		if(!downLists.isEmpty()){
			for(FileDownLoad fd : downLists){
				fd.setIsNeedDown(true);
				startTask(fd);
			}
			if(completeListener != null)
				completeListener.updateStartStatus(1);
		}
	}
	/**
	 * Acts only when the queue is non-empty: stops and detaches the running tasks, then forgets
	 * every queued and running task.
	 */
	public synchronized void stopAllTask(){
		if(!downLists.isEmpty()){
			for(FileDownLoad fd : downLists){
				fd.setIsNeedDown(false);
			}
			cancelAllTask();
			if(completeListener != null)
				completeListener.updateStopStatus(0);
			downMaps.clear();
			downLists.clear();
			Log.d("ww", "clear");
		}
	}
	
	/**
	 * Queues without starting; the task runs through startAllTask, startTask(key) or when a slot
	 * frees.
	 */
	public synchronized void addNormalTask(FileDownLoad fd){
		downLists.add(fd);
		Log.e("mg", "addNormalTask : " + downLists.size());
	}
	/**
	 * If the start is refused, the task simply stays queued.
	 */
	public synchronized void addTask(FileDownLoad fd){
		downLists.add(fd);
		startTask(fd);
	}
	/**
	 * A running task is stopped and detached, so its later callbacks go nowhere, and its cleared
	 * wanted flag keeps the queue scan from picking it again.
	 */
	public synchronized void cancelTask(String key){
		FileDownLoad down = downMaps.get(key);
		if(down != null){
			down.cancelTask();
			down.setIFileDownLoad(null);
		}
		removeMapTask(key);
		startTask();
	}
	/**
	 * Marks a queued task wanted again and tries to start it, which resumes a cancelled or failed
	 * task.
	 */
	public void startTask(String key){
		FileDownLoad down = getFileDownLoad(key);
		if(down != null){
			down.setIsNeedDown(true);
			startTask(down);
		}
	}
	private void doTask(Runnable task){
		executorService.execute(task);
	}
	/**
	 * Only called from stopAllTask, which holds the lock.
	 */
	private void cancelAllTask(){
		if(!downMaps.isEmpty()){
			Collection<FileDownLoad> collect = downMaps.values();
			for(FileDownLoad dl : collect){
				dl.cancelTask();
				dl.setIFileDownLoad(null);
			}
			downMaps.clear();
		}
	}
	public boolean checkIsDown(String key){
		return downMaps.containsKey(key);
	}
	
	/**
	 * Runs as the task begins, after startTask put it in downMaps, so the status sent is normally
	 * 1.
	 */
	@Override
	public void prepareTask(FileDownLoad fd,String key) {
		int flag = getTaskStutes(fd);
		if(manager != null)
			manager.changeStatus(key, flag);
		if(completeListener != null)
			completeListener.changeStatus(key, flag);
	}
	@Override
	public void getprogress(String key, int progress, String tsize) {
		if(manager != null)
			manager.getProgress(key, progress, tsize);
	}
	/**
	 * The task leaves both collections before the next queued one starts.
	 */
	@Override
	public synchronized void onComplete(FileDownLoad fd) {
		String key = fd.getKey();
		if(completeListener != null)
			completeListener.downSucceed(key);
		if(manager != null)
			manager.changeStatus(key,2);
		removeListTask(fd);
		removeMapTask(fd.getKey());
		startTask();
	}
	/**
	 * The task stays in downLists; cancelTask removes it from downMaps and starts the next one.
	 */
	@Override
	public synchronized void loaderror(FileDownLoad fd, String error) {
		Log.e("mg", "loaderror:  " + error);
		if(completeListener !=null)
			completeListener.changeStatus(fd.getKey(),0);
		if(manager != null){
			manager.loadError(fd.getKey());
		}
		cancelTask(fd.getKey());
	}
	/**
	 * First task in list order that is wanted and not running, or null.
	 */
	private FileDownLoad getFileDownLoad(){
		FileDownLoad fd = null;
		for(FileDownLoad task:downLists){
			if(task.getNeedDown()&&task.isNotDoTaskIng()){
				fd = task;
				break;
			}
		}
		return fd;
	}
	
	public synchronized void removeListTask(FileDownLoad fd){
		downLists.remove(fd);
	}
	public synchronized void removeMapTask(String key){
		downMaps.remove(key);
	}
	
	public synchronized void removeListTask(String key){
		FileDownLoad tfd = getFileDownLoad(key);
		if(tfd != null)
			removeListTask(tfd);
	}
	/**
	 * Linear search by key, returning the first match or null.
	 */
	public synchronized FileDownLoad getFileDownLoad(String key){
		FileDownLoad fd = null;
		for(FileDownLoad task:downLists){
			if(task.getKey().equals(key)){
				fd = task;
				break;
			}
		}
		return fd;
	}
	
	/**
	 * Status values sent to changeStatus: 0 idle or failed, 1 running, 2 finished.
	 */
	public interface IFileDownManager{
		public void getProgress(String key,int progress,String tsize);
		public void loadError(String key);
		public void changeStatus(String key,int status);
	}
	/**
	 * updateStartStatus receives 1 from startAllTask and updateStopStatus receives 0 from
	 * stopAllTask.
	 */
	public interface IFileDownManagerComplete{
		public void changeStatus(String key,int status);
		public void updateStartStatus(int status);
		public void updateStopStatus(int status);
		public void downSucceed(String key);
	}
	
}
