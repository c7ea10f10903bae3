/*
 * Downloads one URL to a local file as a Runnable and reports start, progress, completion and
 * errors to a single listener. run creates the parent directory, then takes one of two paths: the
 * whole-body path buffers everything in memory and writes the file once, while the resume path
 * appends to the existing file using an HTTP Range request. The volatile isStop flag is checked
 * between buffer reads, so another thread can end a transfer through cancelTask; both paths set it
 * back to true when they finish. doTaskIng is 1 while run executes and 0 otherwise, and
 * isNotDoTaskIng exposes this to the manager.
 */
package com.bratevel.nlcreader.download;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载任务
 */
public class FileDownLoad implements Runnable {
	private String url;
	private String fileName;
	private String tag;
	private int timeOut;
	/**
	 * Chooses the branch run takes: true appends to whatever is already on disk, false rewrites
	 * the file from the start.
	 */
	private boolean isResume;
	private IFileDownLoad listener;
	/**
	 * Read by the download loop on the worker thread and written from other threads, hence
	 * volatile.
	 */
	private volatile boolean isStop = false;
	/**
	 * Tells the manager whether the task is still wanted; it is cleared on cancel and after every
	 * reported error.
	 */
	private boolean isNeedDown = true;
	private int doTaskIng = 0;
	public FileDownLoad(String key,String url,String fileName,boolean isResume,int timeOut){
		tag = key;
		this.url = url;
		this.fileName = fileName;
		this.isResume = isResume;
		this.timeOut = timeOut;
		setIsStop(false);
		setIsNeedDown(true);
		doTaskIng = 0;
		Log.e("mg", "fileName:   " + fileName+ "url:" + this.url);
	}
	/**
	 * Only raises flags; a running loop sees isStop at its next read and returns without reporting
	 * completion.
	 */
	public void cancelTask(){
		setIsStop(true);
		setIsNeedDown(false);
	}
	public void setIFileDownLoad(IFileDownLoad listener){
		this.listener = listener;
	}
	public void setIsNeedDown(boolean isNeedDown){
		this.isNeedDown = isNeedDown;
	}
	public void setIsStop(boolean isStop){
		this.isStop = isStop;
	}
	public boolean getNeedDown(){
		return isNeedDown;
	}
	public boolean getTaskStatus() {
		return !isStop;
	}
	public String getKey(){
		return tag;
	}
	public boolean isNotDoTaskIng(){
		return (doTaskIng == 0)?true:false;
	}
	@Override
	public void run() {
		// While this is 1, FileDownManager.startTask and its queue scan skip the task.
		doTaskIng = 1;
		FileUtils.creatFile(fileName);
		if(isResume)
			downResumeFile();
		else
			downNormalFile();
		doTaskIng = 0;

	}
	/**
	 * 下载不支持断点续传的文件 
	 */
	public void downNormalFile(){
		HttpURLConnection httpConnection = null;
		FileOutputStream fileOutputStream = null;
		ByteArrayOutputStream outStream = null; 
		BufferedInputStream bis = null;
		long temp = 0;
		long fileLength = 0;
		boolean flag = false;
		startTask();
		try {
			outStream = new ByteArrayOutputStream();
			// Each read takes up to 512 KB.
			byte[] buffer = new byte[1024 * 512];
			httpConnection = getHttpURLConnection(url);
			// The announced total, used both for progress and for the final completeness check.
			fileLength = httpConnection.getContentLength();
			fileOutputStream = new FileOutputStream(fileName);
			bis = new BufferedInputStream(httpConnection.getInputStream());
			int len = 0;
			int tprogress = -1;
			while(!isStop){
				if ((len = bis.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
					temp += len;
					int progress = getProgress(temp, fileLength);
					String tsize = transitionSize(temp, fileLength);
					// Progress is sent only when the whole percentage changes, e.g. 2621440 of
					// 10485760 bytes gives 25 and further reads stay silent until 26.
					if(progress != tprogress){
						loadprogress(tag, progress, tsize);
						tprogress = progress;
					}
				}else
					break;
					
			}
			// Whatever was received is written even when stopped, so a cancelled download leaves a
			// partial file.
			fileOutputStream.write(outStream.toByteArray());
			fileOutputStream.flush(); 
			bis.close();
			fileOutputStream.close();
			
			// A stopped task returns without a callback; the finally block still runs.
			if(isStop)
				return;
			// A short body is reported as an error carrying the sizes text, e.g. 3145728 of
			// 10485760 bytes gives "3.0M/10.0M".
			if(fileLength <= temp)
				completeTask();
			else
				loaderror(transitionSize(temp, fileLength));
		} catch (Exception e) {
			e.printStackTrace();
			loaderror(e.getMessage());
		}finally{
			if(flag){
				httpConnection.disconnect();
			}
			closeQuietly(bis);
			closeQuietly(fileOutputStream);
			// Every run ends stopped, so a later start must clear the flag, as
			// FileDownManager.startTask does.
			isStop = true;
		}

	}
	/**
	 * Runs after the explicit closes in the try; a null stream is skipped and any exception is
	 * only printed.
	 */
	private void closeQuietly(Closeable c){
		if(c == null)
			return;
		try {
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The wanted flag is cleared after the listener call, so the manager's queue scan will not
	 * restart this task on its own.
	 */
	private void loaderror(String message){
		if(listener != null)
			listener.loaderror(this,message);
		setIsNeedDown(false);
	}
	private void completeTask(){
		if(listener!=null){
			listener.onComplete(this);
		}
	}
	private void loadprogress(String key,int progress,String size){
		if(listener!=null)
			listener.getprogress(key,progress, size);
	}
	private void startTask(){
		if(listener != null)
			listener.prepareTask(this,tag);
	}
	/**
	 * 下载支持断点续传的功能
	 */
	public void downResumeFile(){
		HttpURLConnection httpConnection = null;
		RandomAccessFile fileOutputStream = null;
		InputStream is = null;
		startTask();
		try {
			// The current file length is both the resume offset and the bytes already counted,
			// e.g. 4 MB on disk sends bytes=4194304-.
			fileOutputStream = new RandomAccessFile(new File(fileName), "rw");
			long fileLength;
			long temp;
			fileLength = temp = fileOutputStream.length();
			fileOutputStream.seek(temp);
			httpConnection = getHttpURLConnection(url);
			httpConnection.setRequestProperty("User-Agent", "NetFox");
			String sProperty = "bytes=" + temp + "-";
			httpConnection.setRequestProperty("RANGE", sProperty);
			byte[] buffer = new byte[1024 * 512];
			is = httpConnection.getInputStream();
			// A 200 reply to a ranged request carries the whole body, so the file is truncated and
			// counting restarts at zero instead of appending a second copy.
			if (temp > 0 && httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				fileOutputStream.setLength(0);
				fileLength = temp = 0;
			}

			// This is the remaining length plus what is on disk. A length of -1 means the size is
			// unknown, so the loop reads to the end and total follows temp.
			boolean noLength = httpConnection.getContentLength() < 0;
			long total = httpConnection.getContentLength() + fileLength;
			int progress = 0;
			int tprogress = -1;
			String tsize = null;
			if (temp <= total || noLength) {
				while (!isStop) {
					int len = is.read(buffer);
					if (len == -1)
						break;
					fileOutputStream.write(buffer, 0, len);
					temp += len;
					if (noLength)
						total = temp;
					progress = getProgress(temp, total);
					tsize = transitionSize(temp, total);
					// Stops once more than the expected total has arrived, e.g. 10.1 MB read
					// against 10 MB gives 101.
					if (progress > 100)
						break;
					if (progress != tprogress) {
						loadprogress(tag, progress, tsize);
						tprogress = progress;
					}
				}
				Log.e("mg", "stop...progress" + progress);
			} else {
				tsize = transitionSize(total, total);
				loadprogress(tag, 100, tsize);
			}
			is.close();
			fileOutputStream.close();
			if(isStop)
				return;
			// With an unknown length total tracks temp, so reading to the end of the stream counts
			// as complete.
			if(total <= temp)
				completeTask();
			else
				loaderror(tsize);
		} catch (Exception e) {
			e.printStackTrace();
			loaderror(e.getMessage());
		}finally{
			if (httpConnection != null) { 
				httpConnection.disconnect();
				
			}
			closeQuietly(is);
			closeQuietly(fileOutputStream);
			isStop = true;
		}
		Log.w("mg", "thread..over");
	}
	
	/**
	 * Simulates a download without network: reports 0 to 99, sleeping 200 ms times the numeric key
	 * per step, and completes only if step 99 is reached. A key that is not an integer throws, and
	 * that is reported as a load error.
	 */
	public void testDown(){
		int tmp = 0;
		startTask();
		try {
			if(isStop)
				return;
			for(int i = 0; i < 100; i++){
				loadprogress(tag, i, i / 100.0f +"");
				Thread.sleep(200 * (Integer.valueOf(tag)));
				if(isStop)
					break;
				tmp = i;
			}
		} catch (Exception e) {
			e.printStackTrace();
			loaderror(e.getMessage());
		}finally{
			isStop = true;
		}
		if(tmp == 99)
			completeTask();
		Log.w("mg", "thread..over");
		
	}
	
	/**
	 * Truncates, e.g. 999 of 1000 bytes gives 99.
	 */
	private int getProgress(long downSize,long fileLength){
		return (int)((downSize * 1.0f / fileLength)*100);
	}
	/**
	 * timeOut is in seconds and is used for both the connect and the read timeout.
	 */
	private HttpURLConnection getHttpURLConnection(String url) throws Exception{
		URL downUrl = new URL(url);  
		HttpURLConnection httpConnect = (HttpURLConnection) downUrl
				.openConnection();
		httpConnect.setConnectTimeout(timeOut*1000);  
		httpConnect.setReadTimeout(timeOut*1000);  
		return httpConnect;
	}
	
	public String transitionSize(long curr,long total){
		return FileUtils.transitionSize(curr, total);
	}
	/**
	 * Callbacks arrive on the worker thread: prepareTask before any request, getprogress on each
	 * percentage change, then onComplete or loaderror, or neither if the task is stopped between
	 * reads.
	 */
	interface IFileDownLoad{
		public void getprogress(String key,int progress,String size);
		public void onComplete(FileDownLoad fd);
		public void loaderror(FileDownLoad fd,String error);
		public void prepareTask(FileDownLoad fd,String key);
	}
	
}
